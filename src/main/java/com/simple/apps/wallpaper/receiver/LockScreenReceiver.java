/*
 * Reacts to package-replaced, boot-completed, screen-on and screen-off broadcasts by driving the
 * static audio state of WallPaperService and opening LockScreenActivity. On the first handled
 * broadcast it registers a call-state listener whose isPhoneIdle flag gates all later work, so
 * nothing happens while a call rings or is active. Boot and package replacement start audio, retry
 * once if needed, apply the ringer mode and open the lock screen. Screen-off marks the service as
 * screen-off and opens the lock screen; every other handled action clears that mark.
 */
package com.simple.apps.wallpaper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.simple.apps.wallpaper.activity.LockScreenActivity;
import com.simple.apps.wallpaper.service.WallPaperService;
import com.simple.apps.wallpaper.util.LogUtil;

public class LockScreenReceiver extends BroadcastReceiver {

    public static String TAG = LockScreenReceiver.class.getSimpleName();

    private TelephonyManager telephonyManager = null;
    /**
     * Starts true, so until the listener reports a call state the receiver behaves as if no call
     * is active.
     */
    private boolean isPhoneIdle = true;
    //전화 온 것을 체크하는 Listener
    private PhoneStateListener mPhoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // RINGING and OFFHOOK both count as busy; any other state value leaves the flag
            // unchanged.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    isPhoneIdle = true;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    isPhoneIdle = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    isPhoneIdle = false;
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only these four actions are handled; a null intent, a null action or any other action is
        // ignored.
        if (intent != null && intent.getAction() != null && (intent.getAction().equals("android.intent.action.MY_PACKAGE_REPLACED")
                || intent.getAction().equals("android.intent.action.SCREEN_ON")
                || intent.getAction().equals("android.intent.action.SCREEN_OFF")
                || intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))) {
            // The listener is registered once per receiver instance, on the first handled
            // broadcast.
            if (telephonyManager == null) {
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
            // Skips everything, including the screen-off handling, while a call is ringing or
            // active.
            if (isPhoneIdle) {
                //전화 중에 실행 안 할 거
                if (intent.getAction().equals("android.intent.action.MY_PACKAGE_REPLACED") || intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

                    //패키지 갱신 또는 부팅 완료
                    WallPaperService.playAudio();
                    // Second attempt if the first playAudio() did not mark the service as playing.
                    // A player that is actually running only gets the flag corrected; otherwise
                    // the player is released and cleared before playAudio() is called again.
                    if (WallPaperService.isPlaying == false) {
                        if (WallPaperService.audioPlayer != null && WallPaperService.audioPlayer.isPlaying()) {
                            //재생중
                            WallPaperService.isPlaying = true;
                        } else {
                            //멈춰있음
                            WallPaperService.audioRelease();
                            WallPaperService.playAudio();
                        }
                    }
                    // Ringer mode decides the audio: silent and vibrate mute and pause the shared
                    // player only if it is playing; normal restores volume 1 and calls playAudio()
                    // only if a player exists.
                    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    switch (am.getRingerMode()) {
                        case AudioManager.RINGER_MODE_SILENT:
                            LogUtil.i(TAG, "진동 모드입니다");
                            if (WallPaperService.audioPlayer != null && WallPaperService.audioPlayer.isPlaying()) {
                                WallPaperService.audioPlayer.setVolume(0);
                                WallPaperService.audioPlayer.pause();
                            }
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            LogUtil.i(TAG, "진동 모드입니다");
                            if (WallPaperService.audioPlayer != null && WallPaperService.audioPlayer.isPlaying()) {
                                WallPaperService.audioPlayer.setVolume(0);
                                WallPaperService.audioPlayer.pause();
                            }
                            break;
                        case AudioManager.RINGER_MODE_NORMAL:
                            LogUtil.i(TAG, "벨소리 모드입니다");
                            if (WallPaperService.audioPlayer != null) {
                                WallPaperService.audioPlayer.setVolume(1);
                                WallPaperService.playAudio();
                            }
                            break;
                        default:
                            break;
                    }
                    // Boot and package replacement are treated as screen-on before the lock screen
                    // is shown.
                    WallPaperService.isScreenOff = false;
                    Intent activityIntent = new Intent(context, LockScreenActivity.class);
                    // NEW_TASK is required to start an activity from a receiver's context;
                    // SINGLE_TOP reuses an instance already on top instead of stacking a new one.
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(activityIntent);
                }
                //screen off
                if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                    WallPaperService.isScreenOff = true;
                    // The lock screen is started while the screen is off.
                    Intent activityIntent = new Intent(context, LockScreenActivity.class);
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(activityIntent);
                } else {
                    WallPaperService.isScreenOff = false;
                }
            }
        }
    }

    /**
     * 삼성 단말 체크
     */
    protected boolean isSamsung() {
        // True when either the brand or the manufacturer contains "samsung" in any letter case;
        // any exception while reading them gives false.
        boolean result = false;
        try {
            result = Build.BRAND.toLowerCase().contains("samsung") || Build.MANUFACTURER.toLowerCase().contains("samsung");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
