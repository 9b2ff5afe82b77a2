/*
 * Checks when LockScreenReceiver starts LockScreenActivity, how that start and the ringer affect
 * the wallpaper's music, what the lock screen shows, and what its controls do. wallpaper stores
 * GIF settings, optionally with a song from the media store, then starts the wallpaper engine and
 * waits for the decoder; lock takes the next started activity, checks that it is the lock screen
 * and builds it from that intent. shown samples a surface's centre pixel over looper time, and
 * assertInOrder checks those colours cycle through the GIF's three frames.
 */
package com.simple.apps.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.simple.apps.wallpaper.activity.LockScreenActivity;
import com.simple.apps.wallpaper.activity.MainActivity;
import com.simple.apps.wallpaper.preference.CommonObj;
import com.simple.apps.wallpaper.receiver.LockScreenReceiver;
import com.simple.apps.wallpaper.service.WallPaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.frakbot.glowpadbackport.GlowPadView;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * JUnit makes a new test instance for each method, so each test gets its own session.
     */
    private final AppSession s = new AppSession();

    /** The wallpaper as the main screen saved it, running, with music when a song is given. */
    private android.service.wallpaper.WallpaperService.Engine wallpaper(Uri song) throws Exception {
        // The song URI is set on the settings before they are stored, so the engine finds it when
        // it starts.
        CommonObj settings = WallpaperTest.settings(true, WallpaperTest.item(s.gif("anim.gif"), 3, 1f));
        if (song != null) settings.setBgAudioUri(song.toString());
        s.store(settings);
        android.service.wallpaper.WallpaperService.Engine engine = s.startWallpaper();
        // Waits until the service's shared decoder has read all three frames, so later frame and
        // music checks do not run ahead of the load.
        s.waitFor(() -> WallPaperService.decoder != null && WallPaperService.decoder.getFrameCount() == 3);
        return engine;
    }

    private Uri song() throws Exception {
        return FakeMediaStore.add(s.gallery, "song.mp3", new byte[]{1}, "audio/mpeg");
    }

    private ActivityController<LockScreenActivity> lock() {
        // Consumes the next started activity, so two calls in a row need two starts; fails if the
        // start is not the lock screen.
        Intent started = shadowOf(s.app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LockScreenActivity.class, started).setup();
    }

    private void ringer(int mode) {
        ((AudioManager) s.app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
    }

    // job 20
    @Test
    public void eachActionTheReceiverChecksIsRegisteredAndBootStartsTheLockScreen() {
        // For each action, the package manager's first receiver in this app must be
        // LockScreenReceiver; a real boot broadcast then has to start the lock screen.
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED,
                Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF}) {
            assertEquals(action, LockScreenReceiver.class.getName(), s.app.getPackageManager()
                    .queryBroadcastReceivers(new Intent(action).setPackage(s.app.getPackageName()), 0).get(0).activityInfo.name);
        }
        s.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(s.app.getPackageName()));
        s.idle(100);
        Intent started = shadowOf(s.app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        // The start comes from a non-activity context, which needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(WallPaperService.isScreenOff);
    }

    @Test
    public void screenOffAndUpdateStartItScreenOnDoesNotAndNothingStartsDuringACall() {
        LockScreenReceiver receiver = new LockScreenReceiver();
        // Calling onReceive directly runs the receiver at once, with no looper idling; a package
        // update starts the lock screen.
        receiver.onReceive(s.app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        lock();
        // Screen off sets the flag and starts the lock screen again.
        receiver.onReceive(s.app, new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(WallPaperService.isScreenOff);
        lock();
        // Screen on clears the flag, and the null check shows nothing was started.
        receiver.onReceive(s.app, new Intent(Intent.ACTION_SCREEN_ON));
        assertFalse(WallPaperService.isScreenOff);
        assertNull(shadowOf(s.app).getNextStartedActivity());

        // While a call is ringing, neither an update nor screen off starts anything.
        shadowOf((TelephonyManager) s.app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        receiver.onReceive(s.app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        receiver.onReceive(s.app, new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(shadowOf(s.app).getNextStartedActivity());
    }

    @Test
    public void bootInSilentModeLeavesTheMusicPaused() throws Exception {
        wallpaper(song());
        // Music plays once the wallpaper runs with a song; with the ringer silent, the boot start
        // pauses it.
        assertTrue(WallPaperService.audioPlayer.isPlaying());
        ringer(AudioManager.RINGER_MODE_SILENT);
        new LockScreenReceiver().onReceive(s.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(WallPaperService.audioPlayer.isPlaying());
    }

    /** The colours the surface shows at its centre over two seconds, each change once. */
    private java.util.List<Integer> shown(DeviceDisplay.BitmapHolder holder) {
        java.util.List<Integer> shown = new java.util.ArrayList<>();
        // Forty samples 50 ms apart cover two seconds of looper time; only changes are kept, so a
        // steady colour gives a one-item list.
        for (int i = 0; i < 40; i++) {
            s.idle(50);
            int color = holder.bitmap.getPixel(holder.bitmap.getWidth() / 2, holder.bitmap.getHeight() / 2);
            if (shown.isEmpty() || shown.get(shown.size() - 1) != color) shown.add(color);
        }
        return shown;
    }

    /** After the first colour (the wallpaper's frame of the moment), the GIF's frames in their order. */
    private static void assertInOrder(java.util.List<Integer> shown) {
        // The three frame colours in the GIF's order; each expected colour is the one after its
        // predecessor in this cycle, wrapping from the last back to the first.
        java.util.List<Integer> frames = java.util.Arrays.asList(0xFFE53935, 0xFF43A047, 0xFF1E88E5);
        // More than four changes means the loop wrapped past the third frame at least once.
        assertTrue(shown.toString(), shown.size() > 4);
        // Checking starts at the step into the third colour, so neither the first colour nor the
        // step into the second is checked. For example, if the second colour is the list's middle
        // one, the third must be the last.
        for (int i = 2; i < shown.size(); i++) {
            assertEquals(shown.toString(), frames.get((frames.indexOf(shown.get(i - 1)) + 1) % 3), shown.get(i));
        }
    }

    // job 21
    @Test
    public void lockScreenShowsClockDateBatteryAndTheWallpapersFrames() throws Exception {
        // the keyguard shows the wallpaper behind the translucent lock screen, so both play the frames
        android.service.wallpaper.WallpaperService.Engine engine = wallpaper(null);
        // Sticky broadcast the lock screen reads: level 57 of scale 200 is 28.5 percent, shown
        // below as 28%.
        s.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 200));
        new LockScreenReceiver().onReceive(s.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        LockScreenActivity lock = lock().get();
        s.idle(100);

        // Clock and date are expected as the current time in the h:mm pattern and in the app's
        // date format string.
        assertEquals(new SimpleDateFormat("h:mm").format(new Date()), ((TextView) lock.findViewById(R.id.txt_hour)).getText().toString());
        assertEquals(new SimpleDateFormat(lock.getString(R.string.text_date_format)).format(new Date()),
                ((TextView) lock.findViewById(R.id.txt_date)).getText().toString());
        assertEquals("28%", ((TextView) lock.findViewById(R.id.txt_battery)).getText().toString());
        // The lock screen's own surface and the wallpaper engine's surface must both cycle through
        // the frames.
        assertInOrder(shown(DeviceDisplay.holderOf((SurfaceView) lock.findViewById(R.id.GifSurfaceView))));
        assertInOrder(shown(DeviceDisplay.holderOf(engine)));
    }

    @Test
    public void clockButtonHidesAndShowsTheClockAndItIsRemembered() {
        new LockScreenReceiver().onReceive(s.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ActivityController<LockScreenActivity> first = lock();
        // The first lock screen hides the clock; the next one, built without an intent after the
        // first is destroyed, starts with it hidden, so the choice is remembered, and a click
        // shows it again.
        s.waitFor(() -> first.get().findViewById(R.id.time).getVisibility() == View.VISIBLE);
        first.get().findViewById(R.id.btn_clock).performClick();
        s.waitFor(() -> first.get().findViewById(R.id.time).getVisibility() == View.INVISIBLE);
        first.pause().stop().destroy();

        LockScreenActivity next = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        s.waitFor(() -> next.findViewById(R.id.time).getVisibility() == View.INVISIBLE);
        next.findViewById(R.id.btn_clock).performClick();
        s.waitFor(() -> next.findViewById(R.id.time).getVisibility() == View.VISIBLE);
    }

    private static void drag(GlowPadView pad, int target) {
        // Touches down at the pad centre and moves straight sideways to the ring, 24 dp inside the
        // smaller half-side; target 0 lies to the right, any other to the left. A 400x600 pad at
        // density 2 gives a ring of 200 - 48 = 152, so target 0 ends at x 352.
        float cx = pad.getWidth() / 2f, cy = pad.getHeight() / 2f;
        float ring = Math.min(pad.getWidth(), pad.getHeight()) / 2f - 24 * pad.getResources().getDisplayMetrics().density;
        float x = target == 0 ? cx + ring : cx - ring;
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, cy, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, cy, 0));
    }

    @Test
    public void glowPadTargetsOpenTheCameraOrCloseAndOtherClicksOpenTheApp() {
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        drag(lock.findViewById(R.id.glow_pad_view), 0);
        // The right target opens a store page and finishes; the left one finishes without starting
        // anything.
        assertEquals("market://details?id=com.simple.apps.camera.continous", shadowOf(lock).getNextStartedActivity().getDataString());
        assertTrue(lock.isFinishing());

        lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        drag(lock.findViewById(R.id.glow_pad_view), 1);
        assertNull(shadowOf(lock).getNextStartedActivity());
        assertTrue(lock.isFinishing());

        lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        // Back is consumed (onKeyDown returns true) without finishing the lock screen.
        assertTrue(lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(lock.isFinishing());
        // A click on the time area opens the main screen and finishes.
        lock.findViewById(R.id.time).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void lockScreenMusicFollowsTheRinger() throws Exception {
        wallpaper(song());
        // In vibrate mode a new lock screen leaves the music paused; after switching to normal,
        // the ringer-change broadcast plus idling lets the lock screen resume it.
        ringer(AudioManager.RINGER_MODE_VIBRATE);
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        assertFalse(WallPaperService.audioPlayer.isPlaying());
        ringer(AudioManager.RINGER_MODE_NORMAL);
        lock.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        s.idle(100);
        assertTrue(WallPaperService.audioPlayer.isPlaying());
    }
}
