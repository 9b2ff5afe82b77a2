package com.simple.apps.wallpaper.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.simple.apps.wallpaper.util.media.MediaStoreItem;
import com.simple.apps.wallpaper.util.media.MediaStoreUtil;

/**
 * Loads a picked image off the main thread, bounded by the screen size and turned upright, and
 * hands it on with its path: the file's path, or the uri itself when no file is known, so an
 * http link comes back as the link. A null path means nothing was picked.
 */
public class ImageWorker extends AsyncTask<Void, Void, Bitmap> {

    public interface OnImageWorkerListener {
        void OnProcessDone(Bitmap mBitmap, String path);
    }

    private final Activity activity;
    private final MediaStoreItem item;
    private final Intent data;
    private final OnImageWorkerListener listener;
    private String path;

    public ImageWorker(Activity activity, MediaStoreItem item, int requestCode, Intent data, OnImageWorkerListener listener) {
        this.activity = activity;
        this.item = item;
        this.data = data;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Uri uri = data != null && data.getData() != null ? data.getData() : item.getUri();
        if (uri != null) {
            // a newly picked uri replaces the path stored for the previous pick
            String filePath = FileUtil.getAudioPath(activity, uri);
            item.setUri(uri);
            item.setFilePath(filePath);
            path = TextUtils.isEmpty(filePath) ? uri.toString() : filePath;
        } else {
            path = item.getFilePath();
        }
        if (path == null || path.toLowerCase().startsWith("http")) {
            return null;
        }
        try {
            Point size = DisplayUtil.getScreenSize(activity);
            Bitmap bitmap = MediaStoreUtil.getBitmap(activity, item, size.x, size.y);
            return ImageUtil.getRotatedBitmap(bitmap, MediaStoreUtil.getOrientation(activity, item));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (listener != null && !activity.isFinishing()) {
            listener.OnProcessDone(bitmap, path);
        }
    }
}
