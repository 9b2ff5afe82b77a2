/*
 * Drives MainActivity through an AppSession made fresh before each test, and checks what each user
 * action leaves in the activity, the preview, the stored settings and the started intents. Pickers
 * are handled by reading the intent started for result, checking its request code, then answering
 * it through the session with result data. The test then waits or idles the looper until the
 * asynchronous load shows. message reads a dialog's message text, and firstSeekBar with collect
 * finds the colour picker's seek bars.
 */
package com.simple.apps.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ZoomControls;

import androidx.appcompat.app.AlertDialog;

import com.simple.apps.wallpaper.activity.MainActivity;
import com.simple.apps.wallpaper.cropper.util.CropConfig;
import com.simple.apps.wallpaper.preference.CommonObj;
import com.simple.apps.wallpaper.service.WallPaperService;
import com.simple.apps.wallpaper.util.CommonUtil;
import com.simple.apps.wallpaper.util.DisplayUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private AppSession s;

    /**
     * Runs before each test, so session state from one test never reaches the next.
     */
    @Before
    public void setUp() {
        s = new AppSession();
    }

    /**
     * Null when the dialog has no standard message view, as in a custom layout; the equality
     * checks then fail.
     */
    private static String message(android.app.Dialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    // job 1
    @Test
    public void startShowsTitleAndSizedPreviewAsksConsentThenPermissions() {
        MainActivity main = s.startMain();
        assertEquals("GIF Live Wallpaper", ((TextView) main.findViewById(R.id.txt_title)).getText().toString());
        assertTrue("interstitial asked for", main.isAdmobShow);
        Point screen = DisplayUtil.getScreenSize(main);
        View root = main.findViewById(R.id.ResizLayout);
        // The preview width keeps the screen's aspect at the root's height: a 1000 px root on a
        // 1080x1920 screen gives 1000 * 1080 / 1920 = 562 by integer division.
        assertEquals(root.getHeight() * screen.x / screen.y, s.preview().getLayoutParams().width);
        // The first dialog is the consent; agreeing stores agree as Y and then requests
        // permissions.
        assertEquals(main.getString(R.string.popup_msg_agree_msg), message(AppSession.dialog()));

        s.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Y", main.loadString("agree"));
        assertNotNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void aPermissionDeniedForGoodLeadsToTheSettingsDialog() {
        MainActivity main = s.startMain();
        s.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        shadowOf(s.app).grantPermissions(AppSession.PERMISSIONS);
        shadowOf(s.app).denyPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Zeros mean granted and -1 means denied, as in PackageManager; only the image permission
        // is denied, at whatever index the request listed it.
        int[] results = new int[request.requestedPermissions.length];
        results[java.util.Arrays.asList(request.requestedPermissions).indexOf(android.Manifest.permission.READ_MEDIA_IMAGES)] = -1;
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // After the delay the settings dialog appears, and its positive button opens this app's
        // details screen.
        s.idle(300);
        assertEquals(main.getString(R.string.popup_msg_permission), message(AppSession.dialog()));
        s.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, s.started(main).intent.getAction());
    }

    @Test
    public void unreadableSettingsStartAsNoneSaved() {
        // A cut-off JSON value under the settings key; the activity must still come up with a
        // settings object.
        s.app.getSharedPreferences(s.app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString("COMMON_PREF", "{\"color\":").commit();
        assertNotNull(s.startMain().mCommonObj);
    }

    @Test
    public void interstitialIsAskedForAnHourAfterTheFirstStartAndNoneComes() {
        // The last start is set two hours back, past the one-hour gap, so a full-screen ad is
        // asked for; none loads, so the ad stays null and the loading flag ends false.
        s.app.getSharedPreferences(s.app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putLong("lastTime", System.currentTimeMillis() - 2 * 60 * 60 * 1000).commit();
        MainActivity main = s.startMain();
        assertTrue(main.isFullAds);
        assertNull(com.simple.apps.wallpaper.util.AdmobUtil.interstitialAds);
        assertFalse("the failed load is over", com.simple.apps.wallpaper.util.AdmobUtil.isFullAdLoading);
    }

    @Test
    public void consentOffersPolicyAndNoCloses() {
        MainActivity main = s.startMain();
        // Neutral opens the policy page as a view intent ending with this package's id.
        s.clickDialogButton(AlertDialog.BUTTON_NEUTRAL);
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertTrue(policy.getDataString().endsWith("id=" + main.getPackageName()));

        s.controller.pause().resume();
        // After a pause and resume, negative finishes the activity and leaves agree unset.
        s.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
        assertNull(main.loadString("agree"));
    }

    @Test
    public void offlineStartShowsNetworkDialogWhoseOkCloses() {
        ConnectivityManager cm = (ConnectivityManager) s.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing every network and the active network info makes the device look offline.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = s.startMain();
        AlertDialog network = null;
        // More than one dialog can be shown at start, so the network one is found by its message.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (main.getString(R.string.popup_msg_network).equals(message(dialog))) network = (AlertDialog) dialog;
        }
        assertNotNull(network);
        network.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        s.idle(100);
        assertTrue(main.isFinishing());
    }

    // job 2
    @Test
    public void pickedGifPlaysInThePreview() throws Exception {
        s.startMainAgreed();
        s.addGif();
        s.addImage("newer.png", Color.RED, 20, 20);
        s.main.findViewById(R.id.btn_search).performClick();
        ShadowActivity.IntentForResult started = s.started(s.main);
        // The search button asks for GIFs only, with request code 5.
        assertEquals(5, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("EXTRA_HAS_GIF_ONLY", false));
        // The assertions below show that row 0 yields anim.gif, though newer.png was added after
        // it.
        s.select(started, 0);
        s.waitFor(() -> s.preview().getFrameBitmap() != null);

        assertTrue(s.main.mCommonObj.isGif());
        assertEquals(1, s.main.mCommonObj.getPrefList().size());
        assertTrue(s.main.mCommonObj.getPrefList().get(0).getFilePath().endsWith("anim.gif"));
        DeviceDisplay.BitmapHolder holder = DeviceDisplay.holderOf(s.preview());
        // Counts the frames posted to the preview surface while sampling its centre over 800 ms;
        // more than two new posts and two different frame colours show the GIF playing.
        int posted = holder.posted;
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            s.idle(100);
            colors.add(holder.bitmap.getPixel(holder.bitmap.getWidth() / 2, holder.bitmap.getHeight() / 2));
        }
        assertTrue(holder.posted > posted + 2);
        assertTrue("frames change", colors.contains(0xFFE53935) && colors.contains(0xFF43A047));
    }

    // job 3
    @Test
    public void pickedImagesPlayAsSlideshowAndRemoveStopsAtOne() throws Exception {
        s.startMainAgreed();
        s.addImage("a.png", Color.RED, 20, 20);
        s.addImage("b.png", Color.GREEN, 20, 20);
        s.addImage("c.png", Color.BLUE, 20, 20);
        s.main.findViewById(R.id.menu_select_multi).performClick();
        ShadowActivity.IntentForResult started = s.started(s.main);
        // The multi-select menu uses request code 103; the delay spinner showing marks the
        // slideshow as loaded.
        assertEquals(103, started.requestCode);
        s.select(started, 0, 1, 2);
        s.waitFor(() -> s.main.findViewById(R.id.spinner_delay).getVisibility() == View.VISIBLE);

        assertFalse(s.main.mCommonObj.isGif());
        ((Spinner) s.main.findViewById(R.id.spinner_delay)).setSelection(3);
        s.idle(100);
        // Delay position 3 gives a frame delay of 10000 ms.
        assertEquals(10000, s.preview().getFrameDelay());
        View remove = s.main.findViewById(R.id.btn_remove);
        assertEquals(View.VISIBLE, remove.getVisibility());
        // Each click removes one picture; at two it stays visible, and at one it is gone, so
        // removing stops there.
        remove.performClick();
        assertEquals(2, s.main.mCommonObj.getPrefList().size());
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        assertEquals(1, s.main.mCommonObj.getPrefList().size());
        assertEquals(View.GONE, remove.getVisibility());
    }

    @Test
    public void cancelledPickChangesNothing() throws Exception {
        s.startMainAgreed();
        s.pickGif();
        s.main.findViewById(R.id.menu_select_multi).performClick();
        // A cancelled result with no data leaves the earlier GIF, its one item and its frame as
        // they were.
        s.answer(s.main, s.started(s.main), Activity.RESULT_CANCELED, null);
        assertTrue(s.main.mCommonObj.isGif());
        assertEquals(1, s.main.mCommonObj.getPrefList().size());
        assertNotNull(s.preview().getFrameBitmap());
    }

    // job 4
    @Test
    public void spinnersZoomAndDragChangeThePreview() throws Exception {
        s.startMainAgreed();
        s.pickGif();
        ZoomControls zoom = s.main.findViewById(R.id.zoomControls);
        // Child 1 zooms in and child 0 zooms out: one in from 1 gives 1.125, and two outs after
        // that give 0.8.
        zoom.getChildAt(1).performClick();
        assertEquals(1.125f, s.preview().getFrameZoom(), 1e-6);
        zoom.getChildAt(0).performClick();
        zoom.getChildAt(0).performClick();
        assertEquals(0.8f, s.preview().getFrameZoom(), 1e-6);

        ((Spinner) s.main.findViewById(R.id.spinner_speed)).setSelection(2);
        ((Spinner) s.main.findViewById(R.id.spinner_rotate)).setSelection(1);
        ((Spinner) s.main.findViewById(R.id.spinner_scale)).setSelection(1);
        s.idle(100);
        // Speed position 2 gives 4, rotate position 1 gives 90 degrees and scale position 1 gives
        // scale 1; a preset scale sets zoom back to 1 and the zoom button then leaves it there.
        assertEquals(4f, s.preview().getFrameSpeed(), 0);
        assertEquals(90, s.preview().getFrameRotate());
        assertEquals(1, s.preview().getFrameScale());
        assertEquals(1f, s.preview().getFrameZoom(), 0);
        zoom.getChildAt(1).performClick();
        assertEquals("no zoom with a preset scale", 1f, s.preview().getFrameZoom(), 0);

        long t = SystemClock.uptimeMillis();
        // A drag of 30 px right and 60 px down; userY times the frame ratio gives the 60 px back
        // in screen units.
        s.preview().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        s.preview().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 130, 160, 0));
        s.preview().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 130, 160, 0));
        assertEquals(60f, s.preview().getUserY() * s.preview().getFrameRatio(), 0.01);
    }

    // job 5
    @Test
    public void galleryImageBecomesTheBackground() throws Exception {
        s.startMainAgreed();
        Uri image = s.addImage("bg.png", Color.YELLOW, 30, 50);
        s.menu(R.id.menu_image_bg);
        s.clickDialogItem(0);
        ShadowActivity.IntentForResult started = s.started(s.main);
        // Item 0 opens the gallery with request code 102; imgMap turns non-null once the chosen
        // image is decoded.
        assertEquals(102, started.requestCode);
        s.answer(s.main, started, Activity.RESULT_OK, new Intent().setData(image));
        s.waitFor(() -> s.main.imgMap != null);

        assertEquals(image.toString(), s.main.mCommonObj.getBgImageUri());
        assertTrue(s.main.mCommonObj.getBgImagePath().endsWith("bg.png"));
        // Pixel (5,5) of the 30x50 image carries its fill colour.
        assertEquals(Color.YELLOW, s.main.imgMap.getPixel(5, 5));
        // The effect button's row shows once a background image is set.
        assertEquals(View.VISIBLE, ((View) s.main.findViewById(R.id.btn_effect).getParent()).getVisibility());
    }

    @Test
    public void croppedImageBecomesTheBackground() throws Exception {
        s.startMainAgreed();
        s.menu(R.id.menu_image_bg);
        s.clickDialogItem(1);
        ShadowActivity.IntentForResult started = s.started(s.main);
        assertEquals(312, started.requestCode);
        Point screen = DisplayUtil.getScreenSize(s.main);
        // The crop asks for the screen's own aspect, for example 1080 by 1920.
        assertEquals(screen.x, started.intent.getIntExtra("aspectX", 0));
        assertEquals(screen.y, started.intent.getIntExtra("aspectY", 0));

        // the gallery writes the crop where it was asked to
        CropConfig config = s.main.getCropConfig();
        // A 36x64 cyan PNG goes to the path in the crop config's URI before an empty result comes
        // back, so the activity has to read the crop from that path, not from the result.
        Bitmap crop = Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888);
        crop.eraseColor(Color.CYAN);
        try (FileOutputStream out = new FileOutputStream(config.uri.getPath())) {
            crop.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        s.answer(s.main, started, Activity.RESULT_OK, new Intent());
        s.waitFor(() -> s.main.imgMap != null);
        assertEquals(config.uri.getPath(), s.main.mCommonObj.getBgImagePath());
        assertEquals(Color.CYAN, s.main.imgMap.getPixel(3, 3));

        // the next crop app hands back its own picture: the earlier crop's file does not win
        Uri own = s.cropAppImage(Color.MAGENTA, 36, 64);
        s.menu(R.id.menu_image_bg);
        s.clickDialogItem(2);
        s.answer(s.main, s.started(s.main), Activity.RESULT_OK, new Intent().setData(own));
        s.waitFor(() -> s.main.imgMap != null && s.main.imgMap.getPixel(3, 3) == Color.MAGENTA);
        assertEquals(own.toString(), s.main.mCommonObj.getBgImageUri());
    }

    // job 7
    @Test
    public void withoutAFrameTheColourPickerOpensAtOnceAndItsColourIsDrawn() {
        s.startMainAgreed();
        s.menu(R.id.menu_color_bg);
        // With no frame to pick from, the menu goes straight to the colour picker.
        assertTrue(AppSession.dialog() instanceof com.simple.apps.wallpaper.util.ColorPickerDialog);
        // Index 1 takes the second seek bar in tree order, treated here as red; a progress of 10
        // gives argb(255, 10, 0, 0).
        android.widget.SeekBar red = firstSeekBar(AppSession.dialog().getWindow().getDecorView(), 1);
        red.setProgress(10);
        s.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Color.argb(255, 10, 0, 0), s.main.mCommonObj.getColor());
        // The picked colour reaches both the settings and the preview's background.
        assertEquals(Color.argb(255, 10, 0, 0), s.preview().getBgColor());
    }

    @Test
    public void colourCanBePickedFromTheFrame() throws Exception {
        s.startMainAgreed();
        s.pickGif();
        s.menu(R.id.menu_color_bg);
        s.clickDialogItem(0);
        View image = AppSession.dialog().findViewById(R.id.show_image);
        long t = SystemClock.uptimeMillis();
        // An up touch at (5,5) on the frame image picks the colour there, which may be any of the
        // three frame colours, depending on the frame showing.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        s.idle(100);
        int picked = ((com.simple.apps.wallpaper.util.ColorPickerDialog) AppSession.dialog()).getColor();
        assertTrue(picked == 0xFFE53935 || picked == 0xFF43A047 || picked == 0xFF1E88E5);
        s.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(picked, s.main.mCommonObj.getColor());
    }

    /**
     * Returns the seek bar at index skip in tree order; ArrayList.get throws if fewer were found.
     */
    private static android.widget.SeekBar firstSeekBar(View view, int skip) {
        List<View> found = new ArrayList<>();
        collect(view, found);
        return (android.widget.SeekBar) found.get(skip);
    }

    /**
     * Depth-first with each parent before its children, so the order follows the layout tree.
     */
    private static void collect(View view, List<View> found) {
        if (view instanceof android.widget.SeekBar) found.add(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    // job 8
    @Test
    public void chosenMusicIsStoredAndPlaysWithThePreviewThenRemoved() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records every media player shadow as it is created; the last one is checked for STARTED.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        s.startMainAgreed();
        Uri song = FakeMediaStore.add(s.gallery, "song.mp3", new byte[]{1, 2, 3}, "audio/mpeg");
        s.menu(R.id.menu_audio_bg);
        s.clickDialogItem(0);
        ShadowActivity.IntentForResult started = s.started(s.main);
        assertEquals(106, started.requestCode);
        // Music is picked through ACTION_OPEN_DOCUMENT with request code 106; one second of looper
        // time lets the player prepare and start.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
        s.answer(s.main, started, Activity.RESULT_OK, new Intent().setData(song));
        s.idle(1000);

        assertEquals(song.toString(), s.stored().getBgAudioUri());
        assertTrue(s.stored().getBgAudioPath().endsWith("song.mp3"));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());

        s.menu(R.id.menu_audio_bg);
        // Item 1 removes the music from both the stored and the in-memory settings.
        s.clickDialogItem(1);
        assertNull(s.stored().getBgAudioUri());
        assertNull(s.main.mCommonObj.getBgAudioPath());
    }

    @Test
    public void musicPickerOpensOnceItsPermissionIsGranted() {
        s.startMainAgreed();
        shadowOf(s.app).denyPermissions(android.Manifest.permission.READ_MEDIA_AUDIO);
        s.menu(R.id.menu_audio_bg);
        s.clickDialogItem(0);
        // With the audio permission denied, no picker starts yet; READ_MEDIA_AUDIO is requested
        // first.
        assertNull(s.started(s.main));
        ShadowActivity.PermissionsRequest request = shadowOf(s.main).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.READ_MEDIA_AUDIO, request.requestedPermissions[0]);
        // A zero-filled result array means every permission was granted, after which the picker
        // opens with 106.
        s.main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        assertEquals(106, s.started(s.main).requestCode);
    }

    // jobs 9 and 10
    @Test
    public void scrollingFromMenuAndSettingsDialogIsStored() {
        s.startMainAgreed();
        s.menu(R.id.menu_scrolling);
        // Item 0 turns scrolling on and stores it; the settings dialog's toggle opens checked and
        // one click stores it off.
        s.clickDialogItem(0);
        assertTrue(s.stored().isScrolling());

        s.menu(R.id.menu_setting_bg);
        ToggleButton toggle = AppSession.dialog().findViewById(R.id.btnSCR);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(s.stored().isScrolling());

        AppSession.dialog().findViewById(R.id.btnColor).performClick();
        // The colour button leads to the colour picker after a short idle.
        s.idle(300);
        assertTrue(AppSession.dialog() instanceof com.simple.apps.wallpaper.util.ColorPickerDialog);
    }

    // job 11
    @Test
    public void saveCopiesMediaStoresSettingsAndOpensTheChooser() throws Exception {
        s.startMainAgreed();
        s.pickGif();
        ((Spinner) s.main.findViewById(R.id.spinner_rotate)).setSelection(2);
        // Rotate position 2 is stored as 180 degrees.
        s.idle(100);
        s.main.findViewById(R.id.menu_accept).performClick();
        s.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Saving runs after the confirmation, asynchronously, so the test waits for the chooser to
        // be started for result.
        s.waitFor(() -> shadowOf(s.main).peekNextStartedActivityForResult() != null);

        CommonObj saved = s.stored();
        assertTrue(saved.isGif());
        String source = saved.getPrefList().get(0).getFilePath();
        File copy = new File(saved.getPrefList().get(0).getInternalFilePath());
        // The GIF is copied into the temporary dir under the MD5 of its source path plus .gif,
        // with the source's length.
        assertEquals(new File(CommonUtil.getTemporaryDir(s.app), CommonUtil.getMD5(source) + ".gif"), copy);
        assertEquals(new File(source).length(), copy.length());
        assertEquals(180, saved.getPrefList().get(0).getRotate());
        ShadowActivity.IntentForResult chooser = s.started(s.main);
        assertEquals(CommonUtil.REQUEST_WALLPAPER_CODE, chooser.requestCode);
        // The chooser names WallPaperService as the live wallpaper component, and the preview
        // toast follows.
        assertEquals(WallPaperService.class.getName(), ((android.content.ComponentName) chooser.intent
                .getParcelableExtra(android.app.WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());
        assertEquals(s.main.getString(R.string.toast_msg_prev), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withThisWallpaperSetSaveOnlyToasts() throws Exception {
        shadowOf(s.app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        // With WallPaperService already set as the wallpaper before the start, the button reads
        // save and saving only toasts, with no chooser.
        android.app.WallpaperManager.getInstance(s.app).setWallpaperComponent(
                new android.content.ComponentName(s.app, WallPaperService.class));
        s.startMainAgreed();
        assertEquals(s.main.getString(R.string.btn_name_save), ((TextView) s.main.findViewById(R.id.btn_save)).getText().toString());
        s.pickGif();
        s.main.findViewById(R.id.btn_save).performClick();
        assertEquals(s.main.getString(R.string.popup_msg_save), message(AppSession.dialog()));
        s.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        s.waitFor(() -> s.main.getString(R.string.toast_msg_save).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(s.started(s.main));
        assertTrue(s.stored().isGif());
    }

    // job 12
    @Test
    public void clearResetsEverything() throws Exception {
        s.startMainAgreed();
        // A GIF, a background image, music and a changed speed give the clear something to reset
        // in each place.
        s.pickGif();
        s.menu(R.id.menu_image_bg);
        s.clickDialogItem(0);
        s.answer(s.main, s.started(s.main), Activity.RESULT_OK, new Intent().setData(s.addImage("bg.png", Color.CYAN, 30, 50)));
        s.menu(R.id.menu_audio_bg);
        s.clickDialogItem(0);
        s.answer(s.main, s.started(s.main), Activity.RESULT_OK,
                new Intent().setData(FakeMediaStore.add(s.gallery, "song.mp3", new byte[]{1}, "audio/mpeg")));
        ((Spinner) s.main.findViewById(R.id.spinner_speed)).setSelection(3);
        s.main.findViewById(R.id.btn_init).performClick();
        s.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // After confirmation the selection, the preview frame and the speed spinner are all back
        // to empty or position 0.
        assertFalse(s.main.mCommonObj.isFileSelected());
        assertNull(s.preview().getFrameBitmap());
        assertEquals(0, ((Spinner) s.main.findViewById(R.id.spinner_speed)).getSelectedItemPosition());

        // a GIF saved after the clear has neither the old background nor the old music
        s.pickGif();
        // Saving a new GIF after the clear must store neither the old background URI nor the old
        // music URI.
        s.save();
        assertNull(s.stored().getBgImageUri());
        assertNull(s.stored().getBgAudioUri());
    }

    // job 13
    @Test
    public void systemWallpaperResetConfirmsThenToasts() {
        s.startMainAgreed();
        s.menu(R.id.menu_initi_bg);
        // The system wallpaper reset confirms first, then the toast arrives asynchronously, so the
        // test waits for it.
        s.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        s.waitFor(() -> s.main.getString(R.string.toast_msg_init_bg).equals(ShadowToast.getTextOfLatestToast()));
    }

    // job 14
    @Test
    public void linksOpenTheirPages() {
        s.startMainAgreed();
        s.menu(R.id.menu_share);
        // Share wraps a send intent in a chooser; the inner text holds this package's store id.
        Intent share = shadowOf(s.main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + s.main.getPackageName()));
        // Each menu, or its dialog item, opens a fixed page; the wallpaper menu starts the chooser
        // with the wallpaper request code.
        s.menu(R.id.menu_image_search);
        s.clickDialogItem(2);
        assertEquals("https://unsplash.com/", shadowOf(s.main).getNextStartedActivity().getDataString());
        s.menu(R.id.menu_making);
        s.clickDialogItem(1);
        assertEquals("market://details?id=com.simple.apps.video.to.gif", shadowOf(s.main).getNextStartedActivity().getDataString());
        s.menu(R.id.menu_apps);
        s.clickDialogItem(3);
        assertEquals("market://details?id=com.simple.apps.lockscreen", shadowOf(s.main).getNextStartedActivity().getDataString());
        s.menu(R.id.menu_more_apps);
        assertTrue(shadowOf(s.main).getNextStartedActivity().getDataString().startsWith("http://play.google.com/store/search"));
        s.menu(R.id.menu_privacy_policy);
        assertTrue(shadowOf(s.main).getNextStartedActivity().getDataString().endsWith("id=" + s.main.getPackageName()));
        s.menu(R.id.menu_wallpaper);
        assertEquals(CommonUtil.REQUEST_WALLPAPER_CODE, s.started(s.main).requestCode);
        // The overflow button opens the toolbar's overflow menu once the looper idles.
        s.main.findViewById(R.id.menu_overflow).performClick();
        s.idle(100);
        assertTrue(((androidx.appcompat.widget.Toolbar) s.main.findViewById(R.id.toolBar)).isOverflowMenuShowing());
    }

    // job 15
    @Test
    public void backTwiceExitsButNotAfterTheToastPassed() {
        s.startMainAgreed();
        // The first back only shows the exit toast. After 1100 ms the window has passed, so the
        // next back does not finish, and a third one right after does.
        s.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(s.main.getString(R.string.toast_msg_exit), ShadowToast.getTextOfLatestToast());
        s.idle(1100);
        s.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(s.main.isFinishing());
        s.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(s.main.isFinishing());
        s.controller.pause().stop().destroy();
        // Destroying the activity sets the item list to null.
        assertNull(s.main.mCommonObj.getPrefList());
    }
}
