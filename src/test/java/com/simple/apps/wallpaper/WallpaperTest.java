/*
 * Robolectric tests that run the wallpaper app end to end and check what the live wallpaper engine
 * shows, plays and scrolls. Each test either drives the main screen through the shared AppSession
 * and saves, or builds a CommonObj with the settings and item helpers and stores it directly, then
 * starts a WallpaperService.Engine. Results are read from WallPaperService's static fields
 * (bgImage, decoder, audioPlayer, xPixelOffset and the VALUE_ settings) and from the bitmap the
 * engine posts to a DeviceDisplay.BitmapHolder. Several tests assert right after a store, so
 * settings stored while an engine runs must reach it at once.
 */
package com.simple.apps.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.widget.ListView;

import com.simple.apps.wallpaper.activity.SettingsActivity;
import com.simple.apps.wallpaper.effect.BitmapFilter;
import com.simple.apps.wallpaper.preference.CommonObj;
import com.simple.apps.wallpaper.preference.MediaObj;
import com.simple.apps.wallpaper.service.WallPaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /**
     * JUnit creates a new instance for each test method, so every test starts with its own
     * AppSession.
     */
    private final AppSession s = new AppSession();

    private void store(CommonObj settings) {
        s.store(settings);
    }

    /**
     * Builds one list entry for a media file; the delay is fixed at 1000 ms for every item, the
     * value the image-list test expects back from the decoder.
     */
    static MediaObj item(File file, int scale, float speed) {
        MediaObj item = new MediaObj();
        item.setFilePath(file.getPath());
        item.setScale(scale);
        item.setSpeed(speed);
        item.setDelay(1000);
        return item;
    }

    static CommonObj settings(boolean gif, MediaObj... items) {
        CommonObj settings = new CommonObj();
        settings.setGif(gif);
        // The items are copied into an ArrayList because Arrays.asList alone is fixed-size, and
        // the image-list test later removes an entry from this list.
        settings.setPrefList(new ArrayList<>(java.util.Arrays.asList(items)));
        return settings;
    }

    private File gif(String name) throws Exception {
        return s.gif(name);
    }

    /**
     * Adds a solid-colour image of the given size to the FakeMediaStore and returns the file
     * behind that entry, so its path can go straight into a MediaObj or the background setting.
     */
    private File png(String name, int color, int width, int height) throws Exception {
        return FakeMediaStore.entryFile(s.addImage(name, color, width, height));
    }

    // job 16
    @Test
    public void engineDrawsWhatTheMainScreenSaved() throws Exception {
        // The main screen is opened and a GIF picked before the background is chosen, so the saved
        // settings hold both an animation and a background picture.
        s.startMainAgreed();
        s.pickGif();
        // a portrait photo stored sideways, as a camera does: EXIF says to turn it by 90 degrees
        File photo = new File(s.gallery, "photo.jpg");
        // Stored 60 wide by 20 high in a uniform grey of 200 per channel; after the EXIF turn the
        // engine should see 20 by 60, and inverting gives 255 - 200 = 55 per channel, which the
        // asserts below check.
        Bitmap sideways = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        sideways.eraseColor(Color.rgb(200, 200, 200));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            sideways.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        s.menu(R.id.menu_image_bg);
        s.clickDialogItem(0);
        // Answers the picker the main screen started with RESULT_OK and the photo's file Uri;
        // imgMap is filled later, so the next line waits for it.
        s.answer(s.main, s.started(s.main), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        s.waitFor(() -> s.main.imgMap != null);
        s.main.findViewById(R.id.btn_effect).performClick();
        // Dialog entries follow the FilterType enum order, so the ordinal of INVERT picks the
        // invert filter.
        s.clickDialogItem(BitmapFilter.FilterType.INVERT.ordinal());
        s.waitFor(() -> s.main.tmpMap != null);
        s.save();

        WallpaperService.Engine engine = s.startWallpaper();
        DeviceDisplay.BitmapHolder holder = DeviceDisplay.holderOf(engine);
        // Waits until the engine has posted more than three frames before the static fields are
        // read.
        s.waitFor(() -> holder.posted > 3);
        assertEquals("turned upright", 20, WallPaperService.bgImage.getWidth());
        assertEquals(60, WallPaperService.bgImage.getHeight());
        // (10, 30) lies inside the upright 20 by 60 picture; the inverted grey of 55 passes the
        // under-100 check, while an uninverted 200 would fail it.
        int background = WallPaperService.bgImage.getPixel(10, 30);
        assertTrue("inverted", Color.red(background) < 100);
        assertEquals(3, WallPaperService.decoder.getFrameCount());
        java.util.Set<Integer> shown = new java.util.HashSet<>();
        // Ten samples 100 ms apart cover 1000 ms, more than one 600 ms loop of the three frames,
        // so every frame colour should appear at least once.
        for (int i = 0; i < 10; i++) {
            s.idle(100);
            shown.add(holder.bitmap.getPixel(holder.bitmap.getWidth() / 2, holder.bitmap.getHeight() / 2));
        }
        assertTrue(shown.contains(0xFFE53935) && shown.contains(0xFF43A047) && shown.contains(0xFF1E88E5));
        // The corner at (2, 2) lies outside the drawn frame, so it shows the background: 55,
        // within a tolerance of 10.
        assertEquals("the inverted background around the frame", 55, Color.red(holder.bitmap.getPixel(2, 2)), 10);

        // Saving again while the engine runs must update the service's background colour straight
        // away, with no restart.
        CommonObj changed = s.main.mCommonObj;
        changed.setColor(Color.MAGENTA);
        store(changed);
        assertEquals(Color.MAGENTA, WallPaperService.VALUE_COLOR_BG);
    }

    @Test
    public void engineDrawsAnImageListOverThePictureTheCropAppHandedBack() throws Exception {
        s.startMainAgreed();
        s.addImage("a.png", Color.RED, 20, 20);
        s.addImage("b.png", Color.BLUE, 20, 20);
        s.main.findViewById(R.id.menu_select_multi).performClick();
        s.select(s.started(s.main), 0, 1);
        s.waitFor(() -> s.preview().getFrameBitmap() != null);
        // The crop app hands back its own 36 by 64 magenta image; the second dialog entry plus
        // that Uri makes it the background.
        Uri own = s.cropAppImage(Color.MAGENTA, 36, 64);
        s.menu(R.id.menu_image_bg);
        s.clickDialogItem(1);
        s.answer(s.main, s.started(s.main), Activity.RESULT_OK, new Intent().setData(own));
        s.waitFor(() -> s.main.imgMap != null);
        s.save();

        // The saved settings must point at a non-empty internal file for the background.
        assertTrue(new File(s.stored().getInternalBgImagePath()).length() > 0);
        WallpaperService.Engine engine = s.startWallpaper();
        DeviceDisplay.BitmapHolder holder = DeviceDisplay.holderOf(engine);
        s.waitFor(() -> holder.posted > 1);
        // The corner pixel comes from the magenta background, not from the images drawn over it.
        assertEquals(Color.MAGENTA, holder.bitmap.getPixel(2, 2));
    }

    @Test
    public void frameDelayIsTheGifsTimesTheSpeed() throws Exception {
        File anim = gif("anim.gif");
        store(settings(true, item(anim, 0, 1f)));
        WallpaperService.Engine engine = s.startWallpaper();
        DeviceDisplay.BitmapHolder holder = DeviceDisplay.holderOf(engine);
        s.waitFor(() -> holder.posted > 1);
        int start = holder.posted;
        // The frames of anim.gif last 100, 200 and 300 ms, a 600 ms loop, so 6000 ms at speed 1
        // gives 10 loops of 3 frames, about 30 posts.
        s.idle(6000);
        int atNormal = holder.posted - start;

        // the speed is changed on the main screen while the wallpaper is hidden
        engine.onVisibilityChanged(false);
        // A speed of 0.5 halves each delay to 50, 100 and 150 ms, a 300 ms loop, so the same 6000
        // ms should post about 60 frames; the store happens while hidden and must still apply once
        // visible.
        store(settings(true, item(anim, 0, 0.5f)));
        engine.onVisibilityChanged(true);
        // Gives the engine 300 ms to resume drawing after it becomes visible, before counting
        // starts.
        s.idle(300);
        start = holder.posted;
        s.idle(6000);
        int atDouble = holder.posted - start;
        assertEquals("100, 200 and 300 ms frames", 30, atNormal, 2);
        assertEquals(60, atDouble, 3);
    }

    @Test
    public void gifFramesAreReusedOnlyWhileTheSourceIsUnchanged() throws Exception {
        File first = gif("first.gif");
        CommonObj settings = settings(true, item(first, 0, 1f));
        store(settings);
        s.startWallpaper();
        // Waits until all three frames are decoded, so the captured decoder is the finished one.
        s.waitFor(() -> WallPaperService.decoder != null && WallPaperService.decoder.getFrameCount() == 3);
        Object decoder = WallPaperService.decoder;
        // Only the background colour changes and the GIF path stays the same, so the same decoder
        // instance must be kept; a different file below must produce a new one.
        settings.setColor(Color.GREEN);
        store(settings);
        assertSame(decoder, WallPaperService.decoder);
        store(settings(true, item(gif("second.gif"), 0, 1f)));
        assertNotSame(decoder, WallPaperService.decoder);
    }

    @Test
    public void imageListTurnsScrollingOffAndTheLastItemsSettingsApply() throws Exception {
        // Two still images with different scale and speed; for an image list scrolling is turned
        // off even though setScrolling(true) asks for it, and the second item's scale 4 and speed
        // 2 take effect.
        CommonObj settings = settings(false, item(png("a.png", Color.RED, 10, 10), 1, 1f), item(png("b.png", Color.BLUE, 10, 10), 4, 2f));
        settings.setScrolling(true);
        store(settings);
        s.startWallpaper();
        s.idle(300);
        assertFalse(WallPaperService.VALUE_GIF_SCROLL);
        assertEquals(4, WallPaperService.VALUE_GIF_SCALE);
        assertEquals(2f, WallPaperService.VALUE_GIF_SPEED, 0);
        s.waitFor(() -> WallPaperService.decoder != null && WallPaperService.decoder.getFrameCount() == 2);
        // Each still image is one frame with the item's 1000 ms delay set by item().
        assertEquals("the saved delay for every image", 1000, WallPaperService.decoder.getDelay(1));

        // With one image left, the stored scroll setting applies again.
        settings.getPrefList().remove(1);
        store(settings);
        assertTrue("one image scrolls", WallPaperService.VALUE_GIF_SCROLL);
    }

    // job 17
    @Test
    public void musicPlaysWhileVisiblePausesHiddenAndFollowsTheRinger() throws Exception {
        CommonObj settings = settings(true, item(gif("anim.gif"), 0, 1f));
        // A one-byte audio entry in the FakeMediaStore; its Uri becomes the background music.
        Uri song = FakeMediaStore.add(s.gallery, "song.mp3", new byte[]{1}, "audio/mpeg");
        settings.setBgAudioUri(song.toString());
        store(settings);
        WallpaperService.Engine engine = s.startWallpaper();
        s.idle(300);
        assertTrue(WallPaperService.audioPlayer.isPlaying());

        engine.onVisibilityChanged(false);
        s.idle(300);
        assertFalse(WallPaperService.audioPlayer.isPlaying());
        // hidden, neither the ringer back to normal nor a save from the main screen starts it
        s.app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        // The ringer mode is still normal here, so this only checks that the broadcast does not
        // restart music while hidden.
        s.idle(100);
        assertFalse(WallPaperService.audioPlayer.isPlaying());
        settings.setColor(Color.GREEN);
        store(settings);
        // The store may leave no player at all, so null counts as not playing.
        assertFalse(WallPaperService.audioPlayer != null && WallPaperService.audioPlayer.isPlaying());
        engine.onVisibilityChanged(true);
        s.idle(300);
        assertTrue(WallPaperService.audioPlayer.isPlaying());

        AudioManager audio = (AudioManager) s.app.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate mode must pause the music even while visible, and switching back to normal must
        // resume it.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        s.app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        s.idle(100);
        assertFalse(WallPaperService.audioPlayer.isPlaying());
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        s.app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        s.idle(100);
        assertTrue(WallPaperService.audioPlayer.isPlaying());

        // closed right after it shows again, it plays nothing
        engine.onVisibilityChanged(false);
        s.idle(300);
        engine.onVisibilityChanged(true);
        // Destroying right after becoming visible must cancel the playback that visibility would
        // start.
        engine.onDestroy();
        s.idle(300);
        assertFalse(WallPaperService.audioPlayer != null && WallPaperService.audioPlayer.isPlaying());
    }

    // job 18
    @Test
    public void launcherOffsetsShiftAWidePicture() throws Exception {
        CommonObj settings = settings(true, item(gif("anim.gif"), 0, 1f));
        settings.setBgImagePath(png("wide.png", Color.GRAY, 400, 100).getPath());
        settings.setScrolling(true);
        store(settings);
        WallpaperService.Engine engine = s.startWallpaper();
        s.waitFor(() -> WallPaperService.bgImage != null);
        // With an xOffsetStep of 0.25 the launcher has five pages; offsets 0 and 1 are the two
        // ends, so their pixel difference is the whole scroll range.
        engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
        float left = WallPaperService.xPixelOffset;
        engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
        float right = WallPaperService.xPixelOffset;
        int screen = s.app.getResources().getDisplayMetrics().widthPixels;
        int height = s.app.getResources().getDisplayMetrics().heightPixels;
        // The 400 by 100 picture is scaled to the screen height, making it 400 × height / 100
        // wide; for example, a screen 480 wide and 800 high gives 3200 - 480 = 2720 pixels of
        // travel.
        assertEquals("the part wider than the screen", 400f * height / 100 - screen, left - right, 2);
    }

    @Test
    public void onSamsungDragsAcrossTheScreenScroll() throws Exception {
        // Build.BRAND is a static final field, so it is set by reflection and reset at the end of
        // the test.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "samsung");
        CommonObj settings = settings(true, item(gif("anim.gif"), 0, 1f));
        settings.setBgImagePath(png("wide.png", Color.GRAY, 400, 100).getPath());
        settings.setScrolling(true);
        settings.setSamsung(true);
        store(settings);
        // the preview is made first and closed while the wallpaper keeps running
        WallpaperService.Engine preview = s.startWallpaper();
        // A second engine on the same service, reached through its static service field;
        // destroying the preview afterwards must not stop the background from loading.
        WallpaperService.Engine engine = s.startEngine(ReflectionHelpers.getStaticField(WallPaperService.class, "service"));
        preview.onDestroy();
        s.waitFor(() -> WallPaperService.bgImage != null);
        int screen = s.app.getResources().getDisplayMetrics().widthPixels;
        // Gives the engine a surface as wide as the screen before the offset and the drag.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 1, screen, 100);
        engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
        float middle = WallPaperService.xPixelOffset;
        long t = SystemClock.uptimeMillis();
        // The drag runs from 10 pixels inside the right edge to 10 pixels past the left edge, a
        // full screen width, and must move the offset below the middle value.
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, screen - 10, 50, 0));
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, -10, 50, 0));
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, -10, 50, 0));
        assertTrue("one screen to the right", WallPaperService.xPixelOffset < middle);
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "robolectric");
    }

    // job 19
    @Test
    public void wallpaperNamesItsSettingsScreenWhichOpens() throws Exception {
        // Finds the app's own wallpaper service with its meta-data, from which WallpaperInfo reads
        // the settings activity name.
        ResolveInfo service = s.app.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(s.app.getPackageName()), PackageManager.GET_META_DATA).get(0);
        WallpaperInfo info = new WallpaperInfo(s.app, service);
        assertEquals(SettingsActivity.class.getName(), info.getSettingsActivity());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.findViewById(android.R.id.list);
        // The settings screen must list exactly one entry.
        assertEquals(1, list.getAdapter().getCount());
    }
}
