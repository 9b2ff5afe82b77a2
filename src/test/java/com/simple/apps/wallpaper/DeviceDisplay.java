package com.simple.apps.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The host's part, in the test scope: stands in for the device's display, which Robolectric does
 * not have (its surfaces give no canvas). A surface here is a bitmap the size of its view (of the
 * screen for a wallpaper engine); what the app draws and posts stays in it, and a SurfaceView
 * shows it when the window is drawn.
 */
public class DeviceDisplay {

    public static class BitmapHolder implements SurfaceHolder {
        private final Set<Callback> callbacks = new LinkedHashSet<>();
        private final SurfaceView view;
        public Bitmap bitmap;
        /** How many frames the app has posted. */
        public int posted;

        BitmapHolder(SurfaceView view) {
            this.view = view;
        }

        private int width() {
            return view != null ? Math.max(1, view.getWidth()) : metrics().widthPixels;
        }

        private int height() {
            return view != null ? Math.max(1, view.getHeight()) : metrics().heightPixels;
        }

        private static android.util.DisplayMetrics metrics() {
            return android.content.res.Resources.getSystem().getDisplayMetrics();
        }

        /** What the system does when the surface comes up: created, then its size. */
        public void create() {
            for (Callback callback : new LinkedHashSet<>(callbacks)) {
                callback.surfaceCreated(this);
                callback.surfaceChanged(this, PixelFormat.RGBA_8888, width(), height());
            }
        }

        public void destroy() {
            for (Callback callback : new LinkedHashSet<>(callbacks)) {
                callback.surfaceDestroyed(this);
            }
        }

        @Override
        public Canvas lockCanvas() {
            if (bitmap == null || bitmap.getWidth() != width() || bitmap.getHeight() != height()) {
                bitmap = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
            }
            return new Canvas(bitmap);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            posted++;
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, width(), height());
        }

        @Override
        public Surface getSurface() {
            return null;
        }
    }

    @Implements(SurfaceView.class)
    public static class ShadowDisplaySurfaceView extends ShadowSurfaceView {
        @RealObject
        private SurfaceView realView;
        private BitmapHolder holder;

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            if (holder == null) holder = new BitmapHolder(realView);
            return holder;
        }

        /** A SurfaceView draws nothing itself, so the window's drawing only dispatches to it. */
        @Implementation
        protected void dispatchDraw(Canvas canvas) {
            if (holder != null && holder.bitmap != null) {
                canvas.drawBitmap(holder.bitmap, null, new Rect(0, 0, realView.getWidth(), realView.getHeight()), null);
            }
        }
    }

    @Implements(WallpaperService.Engine.class)
    public static class ShadowDisplayEngine {
        private final BitmapHolder holder = new BitmapHolder(null);
        private boolean visible;

        @Implementation
        protected SurfaceHolder getSurfaceHolder() {
            return holder;
        }

        /** What the system reports to the engine, as it does before calling onVisibilityChanged. */
        @Implementation
        protected void onVisibilityChanged(boolean visible) {
            this.visible = visible;
        }

        @Implementation
        protected boolean isVisible() {
            return visible;
        }

        /** The engine shows on the home screen, not in the picker's preview. */
        @Implementation
        protected boolean isPreview() {
            return false;
        }
    }

    public static BitmapHolder holderOf(SurfaceView view) {
        return (BitmapHolder) view.getHolder();
    }

    public static BitmapHolder holderOf(WallpaperService.Engine engine) {
        return (BitmapHolder) engine.getSurfaceHolder();
    }
}
