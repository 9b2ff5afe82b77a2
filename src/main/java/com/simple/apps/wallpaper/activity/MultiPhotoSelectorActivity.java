/*
 * Queries the media store once in onCreate for images, newest first, optionally limited to the GIF
 * MIME type, and fills two parallel lists: MediaStoreItem records and their display names. The
 * names feed a single-choice list for GIFs or a multiple-choice list otherwise. The done button
 * maps the checked positions back to the items at the same indexes and returns them, or
 * RESULT_CANCELED when none are checked.
 */
package com.simple.apps.wallpaper.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.simple.apps.wallpaper.R;
import com.simple.apps.wallpaper.util.media.MediaStoreItem;

import java.util.ArrayList;

/**
 * Lists the device's images, newest first (only GIFs, one of them, with EXTRA_HAS_GIF_ONLY), and
 * returns the checked ones as KEY_MULTI_IMAGES.
 */
public class MultiPhotoSelectorActivity extends AppCompatActivity {

    public static final String EXTRA_HAS_GIF_ONLY = "EXTRA_HAS_GIF_ONLY";
    public static final String KEY_MULTI_IMAGES = "KEY_MULTI_IMAGES";

    /**
     * Kept in step with the names list so that list position i is items.get(i).
     */
    private final ArrayList<MediaStoreItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_photo_selector);
        boolean gifOnly = getIntent().getBooleanExtra(EXTRA_HAS_GIF_ONLY, false);

        ArrayList<String> names = new ArrayList<>();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE};
        // try-with-resources closes the cursor; a null cursor leaves both lists empty.
        try (Cursor cursor = getContentResolver().query(images, projection,
                gifOnly ? MediaStore.Images.Media.MIME_TYPE + "=?" : null,
                gifOnly ? new String[]{"image/gif"} : null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // The column indexes follow the projection order: 0 _ID, 1 DISPLAY_NAME, 2 DATA, 3
            // SIZE.
            while (cursor != null && cursor.moveToNext()) {
                MediaStoreItem item = new MediaStoreItem();
                // The content uri is the images collection uri with the row id appended.
                item.setUri(ContentUris.withAppendedId(images, cursor.getLong(0)));
                item.setFilePath(cursor.getString(2));
                item.setFileSize(cursor.getLong(3));
                items.add(item);
                names.add(cursor.getString(1));
            }
        } catch (Exception e) {
            // A query failure is only logged, and the screen lists whatever rows were read before
            // it.
            e.printStackTrace();
        }

        final ListView list = findViewById(R.id.list_images);
        list.setChoiceMode(gifOnly ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, gifOnly ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));

        findViewById(R.id.btn_select_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<MediaStoreItem> selected = new ArrayList<>();
                // In single-choice mode this holds at most one position; entries never checked
                // read as false.
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < items.size(); i++) {
                    if (checked != null && checked.get(i)) {
                        selected.add(items.get(i));
                    }
                }
                if (selected.isEmpty()) {
                    setResult(RESULT_CANCELED);
                } else {
                    // Putting the list in a parcelable extra needs MediaStoreItem to be
                    // Parcelable.
                    setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(KEY_MULTI_IMAGES, selected));
                }
                finish();
            }
        });
    }
}
