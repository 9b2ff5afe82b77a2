/*
 * Holds the wallpaper's shared settings: background color, background image and audio locations,
 * flags, an effect number and a list of MediaObj entries. Lombok's @Data generates the getters and
 * setters that the methods below call. init and clear both reset to a black, empty state.
 * getMediaStoreItem turns the stored image URI and path into a MediaStoreItem.
 */
package com.simple.apps.wallpaper.preference;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.simple.apps.wallpaper.util.media.MediaStoreItem;

import java.util.ArrayList;

import lombok.Data;

@Data
public class CommonObj {
    private int color;
    private String bgImageUri;
    private String bgImagePath;
    private String internalBgImagePath;
    private String bgAudioUri;
    private String bgAudioPath;
    private boolean scrolling;
    private boolean isSamsung;
    private boolean isGif;
    private ArrayList<MediaObj> prefList;
    private int effect = 0;

    public CommonObj() {
        // Black is the starting color, the same value that init and clear restore.
        this.color = Color.BLACK;
        this.isGif = false;
    }

    /**
     * Unlike clear, this keeps scrolling and effect.
     */
    public void init() {
        setColor(Color.BLACK);
        setBgImageUri(null);
        setBgImagePath(null);
        setInternalBgImagePath(null);
        setBgAudioUri(null);
        setBgAudioPath(null);
        setSamsung(false);
        setGif(false);
        setPrefList(null);
    }

    public boolean isFileSelected() {
        // A null list, as left by init or clear, and an empty list both count as no file selected.
        return this.prefList != null && this.prefList.size() != 0;
    }

    public void clear() {
        setColor(Color.BLACK);
        setBgImageUri(null);
        setBgImagePath(null);
        setInternalBgImagePath(null);
        setBgAudioUri(null);
        setBgAudioPath(null);
        setScrolling(false);
        setSamsung(false);
        setGif(false);
        setPrefList(null);
        // Beyond what init resets, clear also turns scrolling off and sets effect back to 0.
        setEffect(0);
    }

    public static MediaStoreItem getMediaStoreItem(CommonObj commonObj) {
        MediaStoreItem mediaStoreItem = new MediaStoreItem();
        String fileUri = commonObj.getBgImageUri();
        // A null or empty URI leaves the item's uri unset instead of parsing it, while the path is
        // copied either way, even if null.
        if (!TextUtils.isEmpty(fileUri)) {
            mediaStoreItem.setUri(Uri.parse(fileUri));
        }
        mediaStoreItem.setFilePath(commonObj.getBgImagePath());
        return mediaStoreItem;
    }
}
