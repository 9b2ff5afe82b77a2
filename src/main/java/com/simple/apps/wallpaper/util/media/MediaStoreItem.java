package com.simple.apps.wallpaper.util.media;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import lombok.Getter;
import lombok.Setter;

/**
 * One picked medium: its content uri and/or file path, and its size in bytes (0 when unknown).
 */
@Getter
@Setter
public class MediaStoreItem implements Parcelable {

    private Uri uri;
    private String filePath;
    private long fileSize;

    public MediaStoreItem() {
    }

    protected MediaStoreItem(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        filePath = in.readString();
        fileSize = in.readLong();
    }

    public static final Creator<MediaStoreItem> CREATOR = new Creator<MediaStoreItem>() {
        @Override
        public MediaStoreItem createFromParcel(Parcel in) {
            return new MediaStoreItem(in);
        }

        @Override
        public MediaStoreItem[] newArray(int size) {
            return new MediaStoreItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(filePath);
        dest.writeLong(fileSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * An item points at something when it has a uri or a file path.
     */
    public static boolean isValid(MediaStoreItem item) {
        return item != null && (item.uri != null || !TextUtils.isEmpty(item.filePath));
    }

    /**
     * The lower-case extension without the dot, from the file path, else from the uri's mime type
     * or its path; "" when none is known.
     */
    public static String getExtension(Context context, MediaStoreItem item) {
        String extension = extensionOf(item.filePath);
        if (extension.isEmpty() && item.uri != null) {
            String type = context.getContentResolver().getType(item.uri);
            extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            if (TextUtils.isEmpty(extension)) {
                extension = extensionOf(item.uri.getPath());
            }
        }
        return extension.toLowerCase();
    }

    private static String extensionOf(String name) {
        if (name == null || name.lastIndexOf('.') <= name.lastIndexOf('/')) {
            return "";
        }
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
