package com.simple.apps.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.simple.apps.wallpaper.activity.MainActivity;
import com.simple.apps.wallpaper.activity.MultiPhotoSelectorActivity;
import com.simple.apps.wallpaper.service.WallPaperService;
import com.simple.apps.wallpaper.widget.GifSurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Does Android's part for the tests and the launcher: starts the app's screens and service,
 * answers the screens they start the way the device's apps would, and runs the main thread.
 */
public class AppSession {

    public static final String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WAKE_LOCK, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.SET_WALLPAPER, Manifest.permission.VIBRATE};

    public final Application app = ApplicationProvider.getApplicationContext();
    public final File gallery = new File(Environment.getExternalStorageDirectory(), "DCIM");
    public ActivityController<MainActivity> controller;
    public MainActivity main;

    public AppSession() {
        FakeMediaStore.install();
        // any music the tests pick plays for ten seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /** Runs what the main thread has queued and what falls due within the time given. */
    public void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main thread until the condition holds, giving the app's worker threads time too. */
    public void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    public MainActivity startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.onWindowFocusChanged(true);
        idle(500);
        return main;
    }

    /** Starts the main screen, agrees to the consent dialog and grants the permissions asked. */
    public MainActivity startMainAgreed() {
        startMain();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        shadowOf(app).grantPermissions(PERMISSIONS);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        int[] granted = new int[request.requestedPermissions.length];
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        shadowOf(main).clearNextStartedActivities();
        idle(500);
        return main;
    }

    /** Picks the item of the main screen's options menu. */
    public void menu(int id) {
        main.onOptionsItemSelected(main.optionsMenu.findItem(id));
        idle(300);
    }

    public GifSurfaceView preview() {
        return main.findViewById(R.id.ExSurfaceView);
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public void clickDialogButton(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        idle(300);
    }

    /** Picks the given entry of the latest dialog's list. */
    public void clickDialogItem(int position) {
        AlertDialog dialog = (AlertDialog) dialog();
        ListView list = dialog.getListView();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle(300);
    }

    /** The last screen the activity started for a result, which Android would now show. */
    public ShadowActivity.IntentForResult started(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The started screen returns: the activity stops meanwhile and gets the result on its way back. */
    public void answer(Activity activity, ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        View surface = activity.findViewById(R.id.ExSurfaceView);
        if (surface != null) DeviceDisplay.holderOf((android.view.SurfaceView) surface).destroy();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        if (surface != null) DeviceDisplay.holderOf((android.view.SurfaceView) surface).create();
        idle(300);
    }

    /** Opens the image selector the main screen started, checks the given rows and taps Done. */
    public void select(ShadowActivity.IntentForResult started, int... rows) {
        ActivityController<MultiPhotoSelectorActivity> selector = Robolectric.buildActivity(MultiPhotoSelectorActivity.class, started.intent).setup();
        ListView list = selector.get().findViewById(R.id.list_images);
        for (int row : rows) {
            list.setItemChecked(row, true);
        }
        selector.get().findViewById(R.id.btn_select_done).performClick();
        Intent result = shadowOf(selector.get()).getResultIntent();
        if (result != null) {
            // the result crosses to the other screen in a parcel, as on a device
            android.os.Parcel parcel = android.os.Parcel.obtain();
            result.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            result = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
        }
        answer(main, started, shadowOf(selector.get()).getResultCode(), result);
    }

    /** Stores the settings as the main screen's save does. */
    public void store(com.simple.apps.wallpaper.preference.CommonObj settings) {
        app.getSharedPreferences(app.getPackageName() + "_preferences", android.content.Context.MODE_PRIVATE).edit()
                .putString("COMMON_PREF", new com.google.gson.Gson().toJson(settings)).commit();
        idle(300);
    }

    /** The settings as the main screen last stored them. */
    public com.simple.apps.wallpaper.preference.CommonObj stored() {
        String json = app.getSharedPreferences(app.getPackageName() + "_preferences", android.content.Context.MODE_PRIVATE).getString("COMMON_PREF", null);
        return new com.google.gson.Gson().fromJson(json, com.simple.apps.wallpaper.preference.CommonObj.class);
    }

    public File gif(String name) throws Exception {
        return FakeMediaStore.entryFile(FakeMediaStore.add(gallery, name, FakeMediaStore.resource("anim.gif"), "image/gif"));
    }

    public Uri addGif() throws Exception {
        return FakeMediaStore.add(gallery, "anim.gif", FakeMediaStore.resource("anim.gif"), "image/gif");
    }

    public Uri addImage(String name, int color, int width, int height) throws Exception {
        return FakeMediaStore.add(gallery, name, png(color, width, height), "image/png");
    }

    /** A picture the crop app keeps to itself and hands back by its own uri. */
    public Uri cropAppImage(int color, int width, int height) throws Exception {
        return FakeMediaStore.addOwn("crop.app", app.getDir("crop", 0), "crop.png", png(color, width, height), "image/png");
    }

    private static byte[] png(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The gallery's GIF in the preview, through the main screen's GIF button and the selector. */
    public void pickGif() throws Exception {
        addGif();
        main.findViewById(R.id.btn_search).performClick();
        select(started(main), 0);
        waitFor(() -> main.mCommonObj.isGif() && preview().getFrameBitmap() != null);
    }

    /** Saves through the main screen's save button and its confirm dialog. */
    public void save() {
        main.findViewById(R.id.btn_save).performClick();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
    }

    /** What the system's wallpaper picker does: creates the service and an engine, shows its surface. */
    public WallpaperService.Engine startWallpaper() {
        return startEngine(Robolectric.setupService(WallPaperService.class));
    }

    /** One more engine of the running service, as the picker's preview beside the live wallpaper. */
    public WallpaperService.Engine startEngine(WallPaperService service) {
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 1, 0, 0);
        engine.onVisibilityChanged(true);
        idle(300);
        return engine;
    }

    /** Draws the activity's window and, if showing, the latest dialog over it. */
    public static Bitmap screen(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null && dialog.isShowing()) {
            canvas.drawColor(Color.argb(0x99, 0, 0, 0));
            View view = dialog.getWindow().getDecorView();
            canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
        }
        return bitmap;
    }

    public static File write(Bitmap bitmap, String name) throws Exception {
        File dir = new File(System.getProperty("basedir", "."), "target/launch");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
