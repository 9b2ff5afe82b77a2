/*
 * Static helpers that share no state: launching the live-wallpaper picker, the store page and the
 * share sheet, each catching a missing handler; hashing text to hex; reading free storage, the
 * version code and the API level; and fetching a URL's body through streamToBytes. The one shared
 * constant, REQUEST_WALLPAPER_CODE, is the request code for both launches in goWallPaper.
 */
package com.simple.apps.wallpaper.util;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.simple.apps.wallpaper.service.WallPaperService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

public class CommonUtil {

    /**
     * Results of the goWallPaper launches come back to that activity's onActivityResult with this
     * code.
     */
    public static final int REQUEST_WALLPAPER_CODE = 1000;

    /**
     * Opens the system's preview of this app's live wallpaper, or its live wallpaper list where
     * there is no preview.
     */
    public static void goWallPaper(Activity activity) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // Names this app's WallPaperService, so the system opens that service's preview directly.
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(activity, WallPaperService.class));
        try {
            activity.startActivityForResult(intent, REQUEST_WALLPAPER_CODE);
        } catch (ActivityNotFoundException e) {
            try {
                // Falls back to the general live-wallpaper list; if neither screen exists, only a
                // stack trace is printed.
                activity.startActivityForResult(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), REQUEST_WALLPAPER_CODE);
            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * The store page of the package, in the store app or else in the browser.
     */
    public static void goMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same intent, flags included, is retried with the web address when no app handles
            // the market scheme.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * The folder the wallpaper's media are copied to; null if it cannot be made.
     */
    public static File getTemporaryDir(Context context) {
        File dir = new File(context.getFilesDir(), "temp");
        // The folder is made only when missing; a failed mkdirs returns null, so callers must
        // check.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    public static String getMD5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder builder = new StringBuilder();
            // A null text hashes as the string "null"; each of the 16 digest bytes becomes two
            // lower-case hex digits, 32 characters in all.
            for (byte b : digest.digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8))) {
                builder.append(String.format(Locale.US, "%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Without MD5 the result is the decimal String hashCode, a different format from the
            // hex digest.
            return String.valueOf(String.valueOf(text).hashCode());
        }
    }

    /**
     * Free bytes of the internal storage.
     */
    public static long getInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes();
    }

    /**
     * Shares the message through the app the user chooses.
     */
    public static void sendMsg(Activity activity, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The body of the page at the url, read as UTF-8.
     */
    public static String downloadUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each give up after 10000 ms, ending in an IOException for the
        // caller.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // The stream closes before finally disconnects; an error response makes getInputStream
        // throw, and that exception reaches the caller.
        try (InputStream in = connection.getInputStream()) {
            return new String(streamToBytes(in), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 when the package info cannot be found.
            return 0;
        }
    }

    public static boolean hasLolliPop() {
        // True on API level 21 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static byte[] streamToBytes(InputStream inputStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        try {
            // Reads 8 KB chunks until read returns -1; the stream is left open for the caller to
            // close.
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // A read error is only printed, so the bytes read so far are returned as if complete.
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
