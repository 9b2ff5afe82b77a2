/*
 * Holds the settings for one media entry (location, scale, speed, delay, rotation, zoom and user
 * offset) with Lombok-generated accessors, and converts its URI and path into a MediaStoreItem.
 */
package com.simple.apps.wallpaper.preference;

import android.net.Uri;
import android.text.TextUtils;

import com.simple.apps.wallpaper.util.media.MediaStoreItem;

import lombok.Data;

@Data
public class MediaObj {
    String fileUri;
    String filePath;
    String internalFilePath;
    int scale = 0;
    float speed;
    long delay;
    int rotate;
    float zoom;
    float userX;
    float userY;

    public MediaObj() {
        // Speed and zoom start at 1.0, while delay and the user offsets keep Java's default of 0.
        this.speed = 1.0f;
        this.rotate = 0;
        this.zoom = 1.0f;
    }

    public static MediaStoreItem getMediaStoreItem(MediaObj mediaPref) {
        MediaStoreItem mediaStoreItem = new MediaStoreItem();
        String fileUri = mediaPref.getFileUri();
        // An empty URI leaves uri unset, and the path is always copied.
        if (!TextUtils.isEmpty(fileUri)) {
            mediaStoreItem.setUri(Uri.parse(fileUri));
        }
        mediaStoreItem.setFilePath(mediaPref.getFilePath());
        return mediaStoreItem;
    }
}
