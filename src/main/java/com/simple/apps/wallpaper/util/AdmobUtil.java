/*
 * Manages one shared banner and interstitial ads, and uses shared-preference values to decide when
 * ads are shown or hidden for the day. makeAdver attaches the static banner from initAdmob to an
 * activity's admob_layout. showFullAdver gates interstitials by dev mode or an hourly interval and
 * then calls showAdmob, which shows the ad as soon as it loads. Both kinds of ad record a click
 * time, and a close more than five seconds after that click stores today's date, so hasAdver
 * reports suppression until the date changes. connect reads a package list on a background thread
 * and may show an update dialog on the UI thread before reporting through ConnectListener.
 */
package com.simple.apps.wallpaper.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.simple.apps.wallpaper.MyApplication;
import com.simple.apps.wallpaper.R;
import com.simple.apps.wallpaper.activity.BaseActivity;
import com.simple.apps.wallpaper.activity.CommonActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AdmobUtil {
    /**
     * The one banner shared across activities. makeAdver replaces it when it belongs to another
     * activity, and onDestroy and the banner's failure callback reset it to null.
     */
    public static AdView admobView;
    /**
     * The last loaded interstitial. It is set when a load succeeds and cleared on load failure, on
     * show failure, or on a dismissal that followed a click.
     */
    public static InterstitialAd interstitialAds;
    /**
     * Set true when showFullAdver schedules handler message 2. After the load result it stays true
     * only if MyApplication does not report the app as in the foreground.
     */
    public static boolean isFullAdLoading = false;

    /**
     * The interstitial unit id read by showAdmob. hasAdver and showFullAdver overwrite it with
     * DEV_ADMOB_ID1 under dev mode, and the overwrite lasts for the rest of the process.
     */
    public static String ADMOB_ID1 = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    /**
     * The banner unit id read by initAdmob. It is replaced by DEV_ADMOB_ID2 under dev mode in the
     * same way.
     */
    public static String ADMOB_ID2 = "YOUR_BANNER_AD_UNIT_ID";
    /**
     * connect downloads the package list JSON from this address before falling back to the stored
     * update_json string.
     */
    public static String ADMOB_URL = "https://updates.example/update.html";
    public static String DEV_ADMOB_ID1 = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String DEV_ADMOB_ID2 = "YOUR_BANNER_AD_UNIT_ID";
    /**
     * Preference key for the dev-mode flag, written by setDevMode. When true, it switches the unit
     * ids, turns off daily suppression in hasAdver and onAdClosed, and sends showFullAdver down
     * its branch with no interval check.
     */
    public static String KEY_DEV_MODE = "DEV_MODE";

    /**
     * Loads an interstitial and shows it the moment the load finishes. When hasAdver reports ads
     * suppressed today, it returns at once and neither listener method is ever called.
     */
    public static void showAdmob(Activity activity, OnAdLoadedListener onAdLoadedListener) {
        if (hasAdver(activity)) return;
        // Catching NoClassDefFoundError ends the call with a printed stack trace when ads library
        // classes cannot be loaded at run time. In that case the listener is not called.
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(activity, ADMOB_ID1, adRequest, new InterstitialAdLoadCallback() {
                // Becomes true only after a click. A dismissal without a click therefore leaves
                // daily suppression alone and keeps interstitialAds set.
                private boolean isLoaded = false;

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    LogUtil.d("TAG", "The ad was loaded.");
                    // The listener hears of the load before show is called on the ad.
                    if (onAdLoadedListener != null) {
                        onAdLoadedListener.OnAdLoaded();
                    }
                    interstitialAds = interstitialAd;
                    interstitialAds.show(activity);
                    interstitialAds.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            LogUtil.d("TAG", "The ad was shown.");
                        }

                        @Override
                        public void onAdClicked() {
                            LogUtil.d("TAG", "The ad was clicked.");
                            // Records the click time, which onAdClosed later compares with the
                            // close time.
                            AdmobUtil.onAdClicked(activity);
                            isLoaded = true;
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            LogUtil.d("TAG", "The ad was dismissed.");
                            // Without a prior click this only logs. After a click, onAdClosed may
                            // suppress ads for the day, and the stored ad is dropped.
                            if (!isLoaded) return;
                            AdmobUtil.onAdClosed(activity);
                            interstitialAds = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            LogUtil.d("TAG", "The ad failed to show.");
                            interstitialAds = null;
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    LogUtil.d("TAG", "The ad failed to load.");
                    // Reports failure so that showFullAdver still sends handler message 3, just as
                    // it does after a successful load.
                    if (onAdLoadedListener != null) {
                        onAdLoadedListener.OnAdFailed();
                    }
                    interstitialAds = null;
                }
            });
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adaptive banner and starts its load, returning before any ad has arrived. It
     * returns null when ads are suppressed today, and makeAdver then adds nothing to the layout.
     */
    public static AdView initAdmob(Activity activity, OnAdLoadedListener onAdLoadedListener) {
        if (hasAdver(activity)) return null;
        AdView adView = new AdView(activity);
        adView.setAdUnitId(ADMOB_ID2);
        adView.setAdSize(getAdSize(activity));
        adView.setAdListener(new AdListener() {
            // Set by a click and checked on close, which gives banners the same click-then-close
            // rule as interstitials.
            private boolean isLoaded = false;

            @Override
            public void onAdLoaded() {
                LogUtil.i("TAG", "onAdLoaded");
                if (onAdLoadedListener != null) {
                    onAdLoadedListener.OnAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                LogUtil.i("TAG", "onAdFailedToLoad");
                if (onAdLoadedListener != null) {
                    onAdLoadedListener.OnAdFailed();
                }
            }

            @Override
            public void onAdOpened() {
                LogUtil.i("TAG", "onAdOpened");
            }

            @Override
            public void onAdClicked() {
                LogUtil.i("TAG", "onAdClicked");
                AdmobUtil.onAdClicked(activity);
                isLoaded = true;
            }

            @Override
            public void onAdClosed() {
                LogUtil.i("TAG", "onAdClosed");
                // A close that was not preceded by a click does not count toward suppression.
                if (!isLoaded) return;
                AdmobUtil.onAdClosed(activity);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * Converts the display width from pixels to density-independent units, which the adaptive size
     * call takes. For example, 1080 px at density 2.75 gives (int) 392.7 = 392.
     */
    private static AdSize getAdSize(final Activity activity) {
        //Determine the screen width to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Stores the click time in the same preference file every method here uses. commit writes
     * synchronously, so the value is in place before any later close reads it.
     */
    private static void onAdClicked(final Activity activity) {
        long currTime = System.currentTimeMillis();
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("receivedTime", currTime);
        editor.commit();
    }

    // Closing an ad more than 5 seconds after clicking it hides ads for the rest of the day.
    private static void onAdClosed(final Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Activity.MODE_PRIVATE);
        // Dev mode never suppresses ads.
        if (prefs.getBoolean(KEY_DEV_MODE, false)) return;

        long currTime = System.currentTimeMillis();
        // Defaulting to the current time makes a missing click record fail the test below, so
        // nothing is suppressed.
        long receivedTime = prefs.getLong("receivedTime", currTime);

        // Passes only when more than 5000 ms have elapsed since the click. A click stored at t and
        // a close at t+6000 qualifies; a close at t+4000 does not.
        if (receivedTime < currTime - 5000) {
            Date currentDate = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String currentDateStr = formatter.format(currentDate);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("receivedTime", currTime);
            // Today is stored as a yyyyMMdd number in the default time zone and locale. hasAdver
            // compares it with the same format, so suppression lasts until the formatted date
            // changes.
            editor.putLong("receivedDate", Long.parseLong(currentDateStr));
            editor.commit();

            int layoutId[] = {R.id.admob_layout };
            // Hides the banner container in this activity; onDestroy then releases the shared
            // banner.
            LinearLayout layout = activity.findViewById(layoutId[0]);
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
            onDestroy();
        }
    }

    /**
     * Attaches the single static banner to this activity's R.id.admob_layout, moving it out of its
     * previous layout. A banner built for another activity is released and a new one is built, so
     * the static field holds no other activity.
     */
    public static void makeAdver(final Activity activity) {
        // Resumes any existing banner before deciding whether it can be reused.
        onResume();
        try {
            int layoutId[] ={R.id.admob_layout};
            final LinearLayout layoutAdmob = activity.findViewById(layoutId[0]);
            if (layoutAdmob != null) {
                if (admobView != null && admobView.getContext() != activity) onDestroy();
                if (admobView == null) {
                    // This listener reveals the container only once an ad has actually loaded.
                    admobView = initAdmob(activity, new OnAdLoadedListener() {
                        @Override
                        public void OnAdLoaded() {
                            layoutAdmob.setVisibility(View.VISIBLE);
                            activity.onWindowFocusChanged(true);
                        }

                        @Override
                        public void OnAdFailed() {
                            // On failure the banner is detached, destroyed and cleared, so the
                            // next makeAdver call builds a fresh one.
                            if (admobView != null) {
                                if (admobView.getParent() != null) ((ViewGroup) admobView.getParent()).removeView(admobView);
                                admobView.destroy();
                                admobView = null;
                            }
                        }
                    });
                } else if (admobView != null && admobView.getParent() != null) {
                    // A reused banner that is still attached is pulled from its old parent. A view
                    // may have only one parent, and addView below throws for a child that already
                    // has one.
                    layoutAdmob.setVisibility(View.VISIBLE);
                    ((ViewGroup) admobView.getParent()).removeView(admobView);
                }
                // Adds both a freshly built banner and a reused one. A reused banner with no
                // parent is added without changing the container's visibility.
                if (admobView != null) layoutAdmob.addView(admobView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also called at the start of makeAdver; it does nothing when no banner exists.
     */
    public static void onResume() {
        if (admobView != null) admobView.resume();
    }

    /**
     * Does nothing when no banner exists.
     */
    public static void onPause() {
        if (admobView != null) admobView.pause();
    }

    /**
     * Hides the banner's container, detaches and destroys the banner, then clears the field even
     * if a step throws. Later calls therefore start from null.
     */
    public static void onDestroy() {
        if (admobView != null) {
            try {
                if (admobView.getParent() != null) {
                    ((ViewGroup) admobView.getParent()).setVisibility(View.GONE);
                    ((ViewGroup) admobView.getParent()).removeView(admobView);
                }
                admobView.destroy();
            } catch (Exception ignored) {

            }
            admobView = null;
        }
    }

    // Returns true when ads are suppressed for today.
    public static boolean hasAdver(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        boolean isDevMode = prefs.getBoolean(KEY_DEV_MODE, false);
        if (isDevMode) {
            // The dev unit ids are selected here as a side effect, so this check also fixes the
            // ids that the following load uses.
            ADMOB_ID1 = DEV_ADMOB_ID1;
            ADMOB_ID2 = DEV_ADMOB_ID2;
            return false;
        }
        Date currentDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String currentDateStr = formatter.format(currentDate);

        // A missing date reads as 0, which never equals a yyyyMMdd value. Ads therefore show until
        // a click-then-close has stored today's date.
        if (prefs.getLong("receivedDate", 0) == Long.parseLong(currentDateStr)) {
            // Reporting suppression also releases the shared banner, so this check has a side
            // effect beyond its result.
            onDestroy();
            return true;
        }
        return false;
    }

    /**
     * Keeps the hourly interval instead of forcing an ad.
     */
    public static void showFullAdver(CommonActivity activity) {
        showFullAdver(activity, false);
    }

    /**
     * Decides whether to request an interstitial for a CommonActivity and signals its handler
     * around the load: message 2 before the request, and message 3 after success or failure. Both
     * messages are sent 100 ms ahead.
     */
    public static void showFullAdver(final CommonActivity activity, boolean forceAds) {
        final SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        Date currentDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        final String currentDateStr = formatter.format(currentDate);

        boolean isDevMode = prefs.getBoolean(KEY_DEV_MODE, false);
        if (isDevMode) {
            ADMOB_ID1 = DEV_ADMOB_ID1;
            ADMOB_ID2 = DEV_ADMOB_ID2;
        }

        if (isDevMode) {
            // Under dev mode hasAdver always returns false, so this branch always marks the
            // activity and schedules message 2.
            if (!hasAdver(activity)) {
                activity.isFullAds = true;
                activity.m_CommonHandler.sendMessageDelayed(Message.obtain(activity.m_CommonHandler, 2), 100);
                isFullAdLoading = true;
            }
            showAdmob(activity, new OnAdLoadedListener() {
                @Override
                public void OnAdLoaded() {
                    SharedPreferences.Editor editor = prefs.edit();
                    // Stores today's date under the key date after a load; nothing in this class
                    // reads it back.
                    editor.putString("date", currentDateStr);
                    editor.commit();
                    activity.m_CommonHandler.sendMessageDelayed(Message.obtain(activity.m_CommonHandler, 3), 100);
                    boolean isForeground = false;
                    try {
                        if (activity.getApplication() instanceof MyApplication) {
                            isForeground = ((MyApplication) (activity.getApplication())).isForeground();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The flag stays true only when the app is reported as not in the foreground.
                    // If the application is not MyApplication, or the check throws, isForeground
                    // stays false and the flag stays true.
                    isFullAdLoading = !isForeground;
                }

                @Override
                public void OnAdFailed() {
                    activity.m_CommonHandler.sendMessageDelayed(Message.obtain(activity.m_CommonHandler, 3), 100);
                    boolean isForeground = false;
                    try {
                        if (activity.getApplication() instanceof MyApplication) {
                            isForeground = ((MyApplication) (activity.getApplication())).isForeground();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isFullAdLoading = !isForeground;
                }
            });
        } else {
            final long currTime = System.currentTimeMillis();
            long lastTime = prefs.getLong("lastTime", 0);
            // The very first call only records the time and requests nothing, so the hourly
            // interval starts from first use.
            if (lastTime == 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("lastTime", currTime);
                editor.commit();
            } else if (forceAds || lastTime < currTime - (1000 * 60 * 60 * 1)) {
                // When ads are suppressed today, message 2 is skipped. showAdmob then returns
                // without calling either listener method, so message 3 is not sent either.
                if (!hasAdver(activity)) {
                    activity.isFullAds = true;
                    activity.m_CommonHandler.sendMessageDelayed(Message.obtain(activity.m_CommonHandler, 2), 100);
                    isFullAdLoading = true;
                }
                showAdmob(activity, new OnAdLoadedListener() {
                    @Override
                    public void OnAdLoaded() {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("lastTime", currTime);
                        editor.commit();
                        activity.m_CommonHandler.sendMessageDelayed(Message.obtain(activity.m_CommonHandler, 3), 100);
                        boolean isForeground = false;
                        try {
                            if (activity.getApplication() instanceof MyApplication) {
                                isForeground = ((MyApplication) (activity.getApplication())).isForeground();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        isFullAdLoading = !isForeground;
                    }

                    @Override
                    public void OnAdFailed() {
                        activity.m_CommonHandler.sendMessageDelayed(Message.obtain(activity.m_CommonHandler, 3), 100);
                        boolean isForeground = false;
                        try {
                            if (activity.getApplication() instanceof MyApplication) {
                                isForeground = ((MyApplication) (activity.getApplication())).isForeground();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        isFullAdLoading = !isForeground;
                    }
                });
            }
        }
    }

    /**
     * Turns on dev mode only when passwd equals the fixed master value. Any other input, including
     * null, leaves preferences untouched.
     */
    public static void setDevMode(Context context, String passwd) {
        final String master_pass = "12345678910";
        if (!master_pass.equals(passwd)) return;
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_DEV_MODE, true);
        editor.commit();
    }

    /**
     * Fetches the package list on a new thread. If an entry matches this app's package, it decides
     * on the UI thread whether to show an update dialog.
     */
    public static void connect(final BaseActivity activity, final ConnectListener connectListener) {
        new Thread(new Runnable() {
            // Written by the UI-thread entry task and read by the final callback; both tasks are
            // posted in order, so the entry task runs first. It is cleared once the version and
            // date tests pass and the activity is not finishing.
            private String translateUrl = null;
            @Override
            public void run() {
                try {
                    String strPage;
                    AdmobList admobList = null;
                    try {
                        // Any download or parse error is printed and leaves admobList null, which
                        // triggers the fallback below.
                        strPage = CommonUtil.downloadUrl(ADMOB_URL);
                        admobList = new GsonBuilder().create().fromJson(strPage, new TypeToken<AdmobList>(){}.getType());

                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    if (admobList == null) {
                        // Falls back to the JSON text saved under update_json. If that is also
                        // missing or unparsable, Gson or the getDataList use throws, and the outer
                        // catch ends the lookup.
                        strPage = activity.loadString("update_json");
                        admobList = new GsonBuilder().create().fromJson(strPage, new TypeToken<AdmobList>(){}.getType());
                    }

                    ArrayList<AdmobList.Data> list = admobList.getDataList();
                    for (final AdmobList.Data data : list) {
                        LogUtil.e("AdmobUtils", data.toString());
                        // Only the first entry whose package name equals this app's is handled.
                        if (activity.getPackageName().equals(data.getPackageName())) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final String moveingName = data.getMoveingName();
                                    final String versionCode = data.getVersionCode();
                                    data.getDownloadPkg();
                                    data.getDownloadApi();
                                    translateUrl = data.getTranslateUrl();

                                    // An empty or missing versionCode skips the update check, but
                                    // keeps translateUrl for the callback.
                                    if (versionCode != null && !"".equals(versionCode)) {
                                        try {
                                            final SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
                                            final String lastTime = prefs.getString("download", "");
                                            Date currentDate = new Date();
                                            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                                            final String currentDateStr = formatter.format(currentDate);
                                            boolean isForce = false;
                                            // A non-empty moveingName forces the prompt. The
                                            // version and date tests are skipped, the market opens
                                            // for moveingName instead of this app, and the
                                            // activity finishes after the choice.
                                            if (moveingName != null && !"".equals(moveingName)) {
                                                isForce = true;
                                            }

                                            final int currentVersionCode = CommonUtil.getVersionCode(activity);
                                            // trim lets surrounding spaces through. Non-numeric
                                            // text throws into the catch below and leaves
                                            // translateUrl set.
                                            int remoteVersionCode = Integer.parseInt(versionCode.trim());
                                            // For example, installed version 12 with remote 13
                                            // prompts, while remote 12 does not unless forced.
                                            if (isForce || currentVersionCode < remoteVersionCode) {
                                                // A normal prompt returns the same day only if it
                                                // was not accepted. Accepting stores today's date
                                                // under download, and cancel merely dismisses.
                                                if (!isForce && lastTime.equals(currentDateStr)) return;
                                                final boolean finalIsForce = isForce;
                                                DialogInterface.OnClickListener continueWatchingOnClickListener = new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id){
                                                        String packageName = activity.getPackageName();

                                                        if (finalIsForce) packageName = moveingName;
                                                        CommonUtil.goMarket(activity, packageName);
                                                        if (finalIsForce) {
                                                            activity.finish();
                                                        } else {
                                                            SharedPreferences.Editor editor = prefs.edit();
                                                            editor.putString("download", currentDateStr);
                                                            editor.commit();
                                                        }
                                                    }
                                                };

                                                // A finishing activity gets no dialog and keeps
                                                // translateUrl for the callback.
                                                if (activity.isFinishing()) return;
                                                String isAgree = activity.loadString("agree");
                                                // The dialog is built only when agree is Y.
                                                // Otherwise no dialog shows, but translateUrl is
                                                // still cleared below.
                                                if ("Y".equals(isAgree)) {
                                                    AlertDialog.Builder continueWatchingDialogBuilder = new AlertDialog.Builder(activity);
                                                    continueWatchingDialogBuilder.setTitle(R.string.popup_title_noti);
                                                    continueWatchingDialogBuilder.setMessage(R.string.popup_msg_update);
                                                    continueWatchingDialogBuilder.setCancelable(false);
                                                    continueWatchingDialogBuilder.setPositiveButton(R.string.btn_name_ok, continueWatchingOnClickListener);
                                                    // The dialog is not cancelable. In forced mode both
                                                    // buttons run the same listener, so either one opens
                                                    // the market and finishes the activity.
                                                    continueWatchingDialogBuilder.setNegativeButton(R.string.btn_name_cancel, isForce ? continueWatchingOnClickListener : null);
                                                    AlertDialog dialog = continueWatchingDialogBuilder.create();
                                                    if (dialog != null && !activity.isFinishing()) {
                                                        dialog.show();
                                                    }
                                                }
                                                translateUrl = null;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            // Stops after posting the first matching entry.
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether the lookup succeeded or threw. The caller gets onFinish on the
                    // UI thread, with a null URL when no entry matched or the list could not be
                    // read.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (connectListener != null) connectListener.onFinish(translateUrl);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Receives the matched entry's translateUrl, or null as set by connect.
     */
    public interface ConnectListener {
        void onFinish(String translateUrl);
    }

    /**
     * Neither method is called when hasAdver suppresses ads before loading.
     */
    public interface OnAdLoadedListener {
        void OnAdLoaded();
        void OnAdFailed();
    }
}
