package com.simple.apps.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.service.wallpaper.WallpaperService;

import com.simple.apps.wallpaper.activity.LockScreenActivity;
import com.simple.apps.wallpaper.receiver.LockScreenReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: runs the app under Robolectric the way a user starts it and writes a
 * picture of each step to target/launch/. Surefire's default includes skip it; the README gives
 * the command. -Dlaunch=wallpaper goes on to the live wallpaper, -Dlaunch=lock to the lock screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        String option = System.getProperty("launch", "main");
        AppSession session = new AppSession();
        session.startMain();
        step("main screen started, consent asked", AppSession.screen(session.main), "1-consent.png");
        session.startMainAgreed();
        step("agreed and permissions granted", AppSession.screen(session.main), "2-main.png");
        if (option.equals("main")) return;

        session.pickGif();
        ((android.widget.Spinner) session.main.findViewById(R.id.spinner_scale)).setSelection(3);
        session.idle(1000);
        step("GIF picked from the gallery, preview playing, fitted to the screen", AppSession.screen(session.main), "3-gif.png");
        session.save();
        step("saved; live wallpaper chooser asked for " + session.started(session.main).intent.getAction(),
                AppSession.screen(session.main), "4-saved.png");

        WallpaperService.Engine engine = session.startWallpaper();
        session.waitFor(() -> DeviceDisplay.holderOf(engine).posted > 2);
        step("live wallpaper: service, engine and surface created, visible", DeviceDisplay.holderOf(engine).bitmap, "5-wallpaper.png");
        if (option.equals("wallpaper")) return;

        // the system's sticky battery state, which the lock screen reads
        session.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        new LockScreenReceiver().onReceive(session.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent next = shadowOf(session.app).getNextStartedActivity();
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, next).setup().get();
        session.waitFor(() -> DeviceDisplay.holderOf((android.view.SurfaceView) lock.findViewById(R.id.GifSurfaceView)).posted > 2);
        step("boot completed: lock screen started", AppSession.screen(lock), "6-lock.png");
    }

    private static void step(String what, android.graphics.Bitmap picture, String name) throws Exception {
        System.out.println("LaunchApp: " + what + " -> " + AppSession.write(picture, name));
    }
}
