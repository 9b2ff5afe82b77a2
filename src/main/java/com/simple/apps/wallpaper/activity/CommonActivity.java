/*
 * Shared behaviour for the app's screens: a progress dialog driven by messages to a main-thread
 * handler, string storage in a private preferences file, a two-button confirm dialog and a
 * multiple-permission launcher. A subclass shows or hides the dialog by sending what 2 or 3 to
 * m_CommonHandler, and asks for permissions by setting callback before launching
 * requestPermissionsLauncher. onDestroy drops any queued show request and closes an open dialog,
 * so neither outlives the screen.
 */
package com.simple.apps.wallpaper.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.simple.apps.wallpaper.R;

import java.util.Map;

/**
 * Base of the app's screens: the progress dialog driven by m_CommonHandler (message 2 shows it,
 * 3 hides it), string preferences, a confirm dialog and the permission request launcher.
 */
public class CommonActivity extends AppCompatActivity {

    public boolean isFullAds;
    public boolean isAdmobShow;

    /** Set by whoever launches requestPermissionsLauncher; gets RESULT_OK and true when all were granted. */
    public ActivityForResultCallback callback;

    public ActivityResultLauncher<String[]> requestPermissionsLauncher;

    private ProgressDialog progressDialog;

    /**
     * Bound to the main looper, so messages sent from any thread create and dismiss the dialog on
     * the UI thread.
     */
    public Handler m_CommonHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // Skips when the screen is closing, and when a dialog is already up, so
                    // several 2 messages in a row show only one dialog.
                    if (isFinishing() || (progressDialog != null && progressDialog.isShowing())) {
                        break;
                    }
                    progressDialog = new ProgressDialog(CommonActivity.this);
                    progressDialog.setMessage(getString(R.string.popup_msg_processing));
                    // Not cancelable, so only a 3 message or onDestroy closes it.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    break;
                case 3:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because a launcher must be registered before the activity is
        // started.
        requestPermissionsLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        // An empty map counts as denied; for example {CAMERA: true,
                        // READ_EXTERNAL_STORAGE: false} gives false, so the callback gets
                        // RESULT_CANCELED and false as data.
                        boolean granted = !result.isEmpty() && !result.containsValue(false);
                        if (callback != null) {
                            callback.callback(granted ? RESULT_OK : RESULT_CANCELED, granted);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Removes a show request still in the queue, which would otherwise build a dialog for a
        // destroyed screen.
        m_CommonHandler.removeMessages(2);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    public String loadString(String key) {
        // Returns null when the key was never saved.
        return getPreferences().getString(key, null);
    }

    public void saveString(String key, String value) {
        // commit writes synchronously and blocks the calling thread until the file is written.
        getPreferences().edit().putString(key, value).commit();
    }

    private SharedPreferences getPreferences() {
        // Uses the same file name that the default shared preferences use.
        return getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public AlertDialog confirm(final int msgId, final int negativeId, final int positiveId,
                               DialogInterface.OnClickListener negativeListener,
                               DialogInterface.OnClickListener positiveListener) {
        // show() both builds and displays the dialog, and the returned dialog can be dismissed by
        // the caller; either button also closes it.
        return new AlertDialog.Builder(this)
                .setMessage(msgId)
                .setNegativeButton(negativeId, negativeListener)
                .setPositiveButton(positiveId, positiveListener)
                .show();
    }

    public interface ActivityForResultCallback {
        void callback(int resultCode, Object data);
    }
}
