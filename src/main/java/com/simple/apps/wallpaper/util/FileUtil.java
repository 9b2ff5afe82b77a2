package com.simple.apps.wallpaper.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class FileUtil {

    /**
     * The file path behind an audio uri: a file uri's own path, or the media store's data column
     * of a content uri. Null when the provider tells no path.
     */
    public static String getAudioPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (column >= 0) {
                    return cursor.getString(column);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The mime type for the url's extension, e.g. "image/gif" for "a/b.GIF"; null when unknown.
     */
    public static String getMimeTypeFromUrl(String url) {
        if (TextUtils.isEmpty(url) || url.lastIndexOf('.') < 0) {
            return null;
        }
        String extension = url.substring(url.lastIndexOf('.') + 1).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
