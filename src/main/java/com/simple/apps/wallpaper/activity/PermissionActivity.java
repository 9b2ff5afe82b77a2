/*
 * Keeps the activity behind a consent dialog and then runtime permission checks. On each resume,
 * unless isPassiveChecked is set, it either checks permissions, when the stored "agree" value is
 * "Y", or shows a three-button consent dialog whose Yes button saves consent and requests the
 * whole list. checkPermissions posts a delayed hasPermissions call with isRequired true. That call
 * either requests permissions or, after an earlier denial, shows a dialog that leads to a system
 * settings screen. Denied results set isRequestDenied and run the check again, and
 * permissionDialog holds the one dialog in use so dialogs don't stack.
 */
package com.simple.apps.wallpaper.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.simple.apps.wallpaper.R;

/**
 * 권한 처리 관련 화면
 */
public class PermissionActivity  extends BaseActivity {

    /**
     * Used only when the app details screen can't be opened and the general app list is launched
     * instead; onActivityResult treats it the same as REQUEST_PERMISSIONS.
     */
    public static final int REQUEST_APP_SETTINGS = 192;
    /**
     * Shared by runtime permission requests and by the settings screens goSettings opens, so
     * onRequestPermissionsResult and onActivityResult both match on it.
     */
    public static final int REQUEST_PERMISSIONS = 168;

    /**
     * When true, onResume skips both consent and permission handling, and only onActivityResult
     * runs the check again after a settings screen returns.
     */
    public boolean isPassiveChecked = false;
    /** Set once a request was answered with a denial; a new request would be denied silently. */
    private boolean isRequestDenied = false;
    /**
     * It is dismissed and cleared before a new dialog is assigned, and hasPermissions reads
     * isShowing() on it to avoid stacking dialogs.
     */
    private AlertDialog permissionDialog = null;

    /**
     * Install-time permissions such as INTERNET report granted and pass the check, and
     * hasPermissions skips entries that don't apply to the running SDK level.
     */
    public final String[] requiredPermissions = new String[]{  // 필요한 권한 리스트
            android.Manifest.permission.INTERNET
            , android.Manifest.permission.ACCESS_NETWORK_STATE
            , android.Manifest.permission.WAKE_LOCK
            , android.Manifest.permission.READ_MEDIA_IMAGES
            , android.Manifest.permission.READ_MEDIA_AUDIO
            , android.Manifest.permission.READ_EXTERNAL_STORAGE
            , android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            , android.Manifest.permission.SET_WALLPAPER
            , android.Manifest.permission.VIBRATE
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        if(!isPassiveChecked) {
            // Any value other than "Y", including none saved yet, leads to the consent dialog.
            if("Y".equals(loadString("agree"))) {
                checkPermissions(); //permission check
            }else{
                // Resuming again while the consent dialog is up would otherwise leave two dialogs
                // on screen.
                if(permissionDialog != null) {
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
                (permissionDialog = confirm(R.string.popup_msg_agree_msg, R.string.btn_name_no, R.string.menu_privacy_policy, R.string.btn_name_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String displayLanguage = getResources().getConfiguration().locale.getLanguage();
                            Uri u = Uri.parse("http://privacy.example/2?id="+PermissionActivity.this.getPackageName());
                            // Korean locales get a separate policy page, and every other language
                            // gets the default one.
                            if ("ko".equalsIgnoreCase(displayLanguage)) {
                                u=   Uri.parse("http://privacy.example/1?id="+PermissionActivity.this.getPackageName());
                            }
                            Intent i = new Intent(Intent.ACTION_VIEW, u);
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saved before the request so the resume that follows the system
                        // permission dialog goes to checkPermissions rather than showing consent
                        // again.
                        saveString("agree", "Y");
                        ActivityCompat.requestPermissions(PermissionActivity.this, requiredPermissions, REQUEST_PERMISSIONS);  // 권한 요청
                    }
                })).setTitle(R.string.popup_msg_agree_tit);
            }
        }
        super.onResume();
    }

    /**
     * 권한 체크
     */
    public void checkPermissions(){
        checkPermissions(requiredPermissions);
    }

    /**
     * 권한 체크
     */
    public void checkPermissions(final String[] permissions){
        // The check runs on the main thread 250 ms later. Its boolean result is dropped, and any
        // exception is only printed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    hasPermissions(permissions, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 250);
    }


    /**
     * 권한 체크
     */
    public boolean hasPermissions(){
        // Passive form: it reports the state without requesting anything or showing a dialog.
        return hasPermissions(requiredPermissions, false);
    }

    /**
     * 권한 체크
     */
    public boolean hasPermissions(final String[] permissions, boolean isRequired) {
        // Below API 23 runtime permissions are granted at install time, so the method returns true
        // without looking at the list.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){ // SDK 버전이 마시멜로 이상부터 권한 체크
            for (String p : permissions) {
                // Skipped when absent on this SDK or replaced on it: ACCESS_MEDIA_LOCATION below
                // 30, notification and media-read permissions below 33, and legacy storage
                // permissions from 33 up. On API 34, READ_EXTERNAL_STORAGE is skipped but
                // READ_MEDIA_IMAGES is checked.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.R && Manifest.permission.ACCESS_MEDIA_LOCATION.equals(p)) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && (Manifest.permission.POST_NOTIFICATIONS.equals(p) || Manifest.permission.READ_MEDIA_IMAGES.equals(p) || Manifest.permission.READ_MEDIA_VIDEO.equals(p) || Manifest.permission.READ_MEDIA_AUDIO.equals(p))) || (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 && (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(p) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(p)))) {
                    // 현재 SDK 버전에서 필요 없는 권한은 건너뜀
                } else if(Manifest.permission.SYSTEM_ALERT_WINDOW.equals(p)){
                    // These special permissions are toggled in settings, not granted by
                    // checkSelfPermission. Their result returns at once, so the entries after them
                    // are not examined.
                    return Settings.canDrawOverlays(getApplicationContext());
                } else if(Manifest.permission.WRITE_SETTINGS.equals(p)){
                    return Settings.System.canWrite(getApplicationContext());
                } else if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(PermissionActivity.this, p) != PackageManager.PERMISSION_GRANTED){
                    // A rationale flag, or a denied request without one (denied for good), means
                    // the user denied before, so they are sent to the settings dialog instead of a
                    // new request. It is skipped while a dialog is showing, so dialogs don't stack.
                    if (isRequestDenied || ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, p)) {
                        // With isRequired false, the method only reports false and shows nothing.
                        if(isRequired) {
                            if (!(permissionDialog != null && permissionDialog.isShowing())) {
                                goSettings(null, true);
                            }
                        }
                    } else {
                        if(isRequired) {
                            // The whole array is requested, not only p; entries already granted
                            // come back as granted in the result.
                            ActivityCompat.requestPermissions(PermissionActivity.this, permissions, REQUEST_PERMISSIONS);  // 권한 요청
                        }
                    }
                    // Stops at the first missing permission.
                    return false;
                }
            }
        }
        // Reached when every entry is skipped or granted, when the array is empty, or when the SDK
        // is below 23.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, as with an interrupted request, is ignored. One denial sets the
        // flag, so the check that follows routes to the settings dialog instead of requesting
        // again; if every permission is granted, nothing more happens.
        if( requestCode == REQUEST_PERMISSIONS && grantResults.length > 0 ) {
            for(int i = 0; i <grantResults.length; i++){
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    isRequestDenied = true;
                    checkPermissions();
                    return;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes come back from settings screens started by goSettings.
        if(requestCode == REQUEST_PERMISSIONS || requestCode == REQUEST_APP_SETTINGS) {
            // When isPassiveChecked is false, onResume already runs the check after returning, so
            // it is repeated here only for passive mode.
            if(isPassiveChecked) {
                checkPermissions();
            }
        }
    }

    /**
     * isDlg true shows an Exit/Move dialog first, and false opens settings at once; p selects
     * which settings screen, with null meaning the app details page.
     */
    private void goSettings(String p, boolean isDlg) {
        if(isDlg) {
            if (permissionDialog != null) {
                permissionDialog.dismiss();
                permissionDialog = null;
            }
            // Kept in permissionDialog so hasPermissions won't open a second dialog while this one
            // is showing.
            permissionDialog = confirm(R.string.popup_msg_permission, R.string.btn_name_exit, R.string.btn_name_move, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    goSettings(p);
                }
            });
        }else{
            goSettings(p);
        }
    }

    /**
     * 권한이 없을 경우 설정 화면으로 이동
     */
    private void goSettings(String p){
        try {
            // Default screen: this package's app details page, which later branches replace for
            // special permissions.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(p)) {
                intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            } else if (Manifest.permission.WRITE_SETTINGS.equals(p)) {
                intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
            } else if(Manifest.permission.POST_NOTIFICATIONS.equals(p)){
                // Notification settings get their own try block. If launching fails, the app
                // details page is opened instead, and the return skips the shared launch below.
                try {
                    intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivityForResult(intent, REQUEST_PERMISSIONS);
                } catch (Exception e){
                    e.printStackTrace();
                    goSettings(null);
                }
                return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, REQUEST_PERMISSIONS);
        }catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // Falls back to the general app list when the details screen can't be found, using
            // REQUEST_APP_SETTINGS.
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, REQUEST_APP_SETTINGS);
        }
    }

    /**
     * 다이얼로그
     */
    @Override
    public AlertDialog confirm(final int msgId, final int negativeId, final int positiveId, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.popup_title_noti);
        builder.setMessage(msgId);
        builder.setNegativeButton(negativeId, negativeListener);
        builder.setPositiveButton(positiveId, positiveListener);
        // Not cancelable, so the user must press a button to close it.
        builder.setCancelable(false);

        // Shown before it is returned, so callers can keep it to dismiss later.
        AlertDialog dlgConfirmTB = builder.create();
        if (dlgConfirmTB != null) {
            dlgConfirmTB.show();
        }
        return dlgConfirmTB;
    }

    /**
     * 다이얼로그
     */
    public AlertDialog confirm(final int msgId, final int negativeId, final int neutralId, final int positiveId, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener neutralListener, DialogInterface.OnClickListener positiveListener) {
        // Three-button form used by the consent dialog; it has the same title and is not
        // cancelable either.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.popup_title_noti);
        builder.setMessage(msgId);
        builder.setNegativeButton(negativeId, negativeListener);
        builder.setNeutralButton(neutralId, neutralListener);
        builder.setPositiveButton(positiveId, positiveListener);
        builder.setCancelable(false);

        AlertDialog dlgConfirmTB = builder.create();
        if (dlgConfirmTB != null) {
            dlgConfirmTB.show();
        }
        return dlgConfirmTB;
    }
    
}
