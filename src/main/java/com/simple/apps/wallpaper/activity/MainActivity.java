/*
 * An Android screen that lets the user pick a GIF, a set of images, a background image (optionally
 * cropped) or an audio track, shows them in a GifSurfaceView, and tunes scale, speed, delay,
 * rotation and effect through five spinners. The spinners are built from mResArray, and their
 * positions index the lookup arrays mScale, mSpeed, mDelay and mRotate. Those values are pushed to
 * the surface view as they change and stamped onto the saved media entries. Picks arrive through
 * onActivityResult, which loads them on worker threads and returns to the UI thread. Each load
 * sends handler message 2 before the work and message 3 after it. Saving in goWallPaper copies
 * every selected file into a temporary or private directory, commits the settings, then opens the
 * wallpaper flow or shows a toast.
 */
package com.simple.apps.wallpaper.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ZoomControls;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.simple.apps.wallpaper.R;
import com.simple.apps.wallpaper.cropper.util.CropConfig;
import com.simple.apps.wallpaper.cropper.util.CropUtils;
import com.simple.apps.wallpaper.effect.BitmapFilter;
import com.simple.apps.wallpaper.preference.CommonObj;
import com.simple.apps.wallpaper.preference.MediaObj;
import com.simple.apps.wallpaper.util.AdmobUtil;
import com.simple.apps.wallpaper.util.CommonUtil;
import com.simple.apps.wallpaper.util.DialogUtil;
import com.simple.apps.wallpaper.util.DisplayUtil;
import com.simple.apps.wallpaper.util.FileUtil;
import com.simple.apps.wallpaper.util.ImageUtil;
import com.simple.apps.wallpaper.util.ImageWorker;
import com.simple.apps.wallpaper.util.StorageUtil;
import com.simple.apps.wallpaper.util.media.MediaScanUtil;
import com.simple.apps.wallpaper.util.media.MediaStoreItem;
import com.simple.apps.wallpaper.util.media.MediaStoreUtil;
import com.simple.apps.wallpaper.widget.GifSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends PermissionActivity implements AdapterView.OnItemSelectedListener {

    private static final String TAG = "MainActivity";
    /**
     * Each row holds a spinner view id, its prompt string and its entries array. The row order
     * fixes the spinner's index in mSpinners and the case number in onItemSelected: 0 scale, 1
     * speed, 2 delay, 3 rotate, 4 effect.
     */
    final int mResArray[][] = {
            {
                    R.id.spinner_scale, R.string.prompt_scale, R.array.scale
            },
            {
                    R.id.spinner_speed, R.string.prompt_speed, R.array.speed
            },
            {
                    R.id.spinner_delay, R.string.prompt_speed, R.array.delay
            },
            {
                    R.id.spinner_rotate, R.string.prompt_rotate, R.array.rotate
            },
            {
                    R.id.spinner_effect, R.string.prompt_effect, R.array.effect
            }
    };
    /**
     * Indexed by the scale spinner's position, so the count must match the entries in
     * R.array.scale. Position 2 gives frame scale 2. Zooming is only allowed at position 0.
     */
    private int mScale[] = {
            0, 1, 2, 3, 4
    };
    /**
     * Indexed by the speed spinner's position. Position 0, the default, gives 1, and position 2
     * gives 4. The count must match R.array.speed or the lookup goes out of range.
     */
    private float mSpeed[] = {
            1f, 8, 4, 2, 0.5f, 0.25f, 0.125f
    };
    /**
     * Indexed by the delay spinner's position. Entry 0 is also applied directly when a multi-image
     * set contains no GIF.
     */
    private long mDelay[] = {
            1000, 3000, 5000, 10000, 30000, 60000
    };
    /**
     * Quarter-turn angles indexed by the rotate spinner's position, passed to setFrameRotate and
     * saved with each entry.
     */
    private int mRotate[] = {
            0, 90, 180, 270
    };
    /**
     * Holds the spinners in the same order as mResArray. The last one is the effect spinner, which
     * stays disabled and is changed only through the btn_effect dialog.
     */
    ArrayList<Spinner> mSpinners;
    /**
     * Non-null while the setting dialog is showing, which stops showSettingDialog from opening a
     * second copy. It is cleared by the cancel button and by the colour and image buttons.
     */
    private AlertDialog alert;
    /**
     * Created on the first image-background menu pick. Its aspect fields are overwritten by each
     * ratio choice, and getCropConfig returns it, or null before that first pick.
     */
    private CropConfig mCropParams;
    /**
     * The audio surface callback currently registered. It is kept so a new audio pick can remove
     * the old callback before adding its own, leaving only one to play and pause.
     */
    private SurfaceHolder.Callback mainCallback;
    private float userX;
    private float userY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_all);

        // The analytics instance is fetched only for its side of initialising; the returned object
        // is not kept.
        FirebaseAnalytics.getInstance(getApplicationContext());
        // Nothing waits on ad initialisation, since the completion callback is empty.
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(final InitializationStatus initializationStatus) {
            }
        });

        // toolbar
        final Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setLogo(R.drawable.ic_launcher_48dp);
        setSupportActionBar(toolbar);
        final TextView textView = findViewById(R.id.txt_title);
        String title = getResources().getString(R.string.app_name);
        // The app name may contain line breaks, and they become spaces so the toolbar title stays
        // on one line.
        title = title.replace("\n", " ");
        textView.setText(title);

        findViewById(R.id.btn_effect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // mSpinners is only assigned further down, but this runs at click time, after
                // onCreate has filled it. The effect spinner is the last one.
                final Spinner mSpinner = mSpinners.get(mResArray.length - 1);
                new AlertDialog.Builder(MainActivity.this).setTitle(R.string.prompt_effect)
                        .setSingleChoiceItems(R.array.effect, mSpinner.getSelectedItemPosition(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Setting the spinner's selection hands the choice to
                                        // onItemSelected through the spinner's listener, so the
                                        // filter runs there and not here.
                                        mSpinner.setSelection(which);
                                        dialog.dismiss();
                                    }
                                }).create().show();
            }
        });

        mSpinners = new ArrayList<>();
        // Every spinner gets its own adapter instance, which is what lets onItemSelected work out
        // which spinner fired by comparing adapters.
        for (int i = 0; i < mResArray.length; i++) {
            final Spinner spinner = findViewById(mResArray[i][0]);
            spinner.setPromptId(mResArray[i][1]);
            final ArrayAdapter<CharSequence> adapter =
                    ArrayAdapter.createFromResource(this, mResArray[i][2], R.layout.simple_spinner_item);
            // The closed spinner uses the app's item layout, while the open list uses the platform
            // drop-down layout.
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(this);
            spinner.setSelection(0);
            // The effect spinner is disabled so it can only change through the effect dialog
            // opened by btn_effect.
            if (i == mResArray.length - 1) {
                spinner.setEnabled(false);
            }
            mSpinners.add(spinner);
        }

        // Draws the initial background from imgMap using the same two-argument call that initBg
        // uses.
        onChagedBackground(imgMap, true);

        final ZoomControls zoomControls = findViewById(R.id.zoomControls);
        zoomControls.setOnZoomInClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Zooming in works only when a file is selected and the scale spinner is at
                // position 0. Below 1 the zoom is multiplied by 1.25, and from 1 up it grows by
                // 0.125, so 0.8 becomes 1.0 and 1.0 becomes 1.125.
                if (mCommonObj.isFileSelected() && mSpinners.get(0).getSelectedItemPosition() == 0) {
                    final GifSurfaceView gSurfaceView = findViewById(R.id.ExSurfaceView);
                    if (gSurfaceView.getFrameZoom() < 1) {
                        gSurfaceView.setFrameZoom(gSurfaceView.getFrameZoom() * 1.25f);
                    } else {
                        gSurfaceView.setFrameZoom(gSurfaceView.getFrameZoom() + 0.125f);
                    }
                }
            }
        });

        zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (mCommonObj.isFileSelected() && mSpinners.get(0).getSelectedItemPosition() == 0) {
                    final GifSurfaceView gSurfaceView = findViewById(R.id.ExSurfaceView);
                    // Zooming out stops once the zoom is at or below 0.01. Above 1 it steps down
                    // by 0.125, and otherwise it is divided by 1.25, so 1.125 goes to 1.0 and then
                    // to 0.8, mirroring zoom in.
                    if (gSurfaceView.getFrameZoom() <= 0.01f) {
                        return;
                    }
                    if (gSurfaceView.getFrameZoom() > 1) {
                        gSurfaceView.setFrameZoom(gSurfaceView.getFrameZoom() - 0.125f);
                    } else {
                        gSurfaceView.setFrameZoom(gSurfaceView.getFrameZoom() / 1.25f);
                    }
                }
            }
        });
    }


    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    /**
     * Restyles the chosen spinner's label, finds which spinner fired, and applies the value that
     * its position maps to on the surface view.
     */
    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The first TextView child of the spinner, its shown label, is styled red, bold, centred
        // and single-line with marquee. Any exception while doing so is printed and ignored.
        try {
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                if (child instanceof TextView) {
                    ((TextView) child).setGravity(Gravity.CENTER);
                    ((TextView) child).setTextColor(Color.RED);
                    ((TextView) child).setSingleLine(true);
                    ((TextView) child).setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    ((TextView) child).setTypeface(null, Typeface.BOLD);
                    break;
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        for (int k = 0; k < mSpinners.size(); k++) {
            // The adapter instance identifies the spinner, and k is its row index in mResArray.
            if (mSpinners.get(k).getAdapter() == parent.getAdapter()) {
                final GifSurfaceView gSurfaceView = findViewById(R.id.ExSurfaceView);
                switch (k) {
                    case 0: {
                        final ZoomControls zoomControls = findViewById(R.id.zoomControls);
                        // Any scale other than position 0 disables both zoom buttons and resets
                        // zoom to 1, so a manual zoom never combines with a preset scale. Position
                        // 0 re-enables them.
                        if (position > 0) {
                            zoomControls.setIsZoomInEnabled(false);
                            zoomControls.setIsZoomOutEnabled(false);
                            gSurfaceView.setFrameZoom(1);
                        } else {
                            zoomControls.setIsZoomInEnabled(true);
                            zoomControls.setIsZoomOutEnabled(true);
                        }
                        // For example, position 3 sets frame scale mScale[3] = 3.
                        gSurfaceView.setFrameScale(mScale[position]);
                        break;
                    }
                    case 1: {
                        // Position 4, for example, sets frame speed 0.5.
                        gSurfaceView.setFrameSpeed(mSpeed[position]);
                        break;
                    }
                    case 2: {
                        gSurfaceView.setFrameDelay(mDelay[position]);
                        break;
                    }
                    case 3: {
                        gSurfaceView.setFrameRotate(mRotate[position]);
                        break;
                    }
                    // The effect label is restyled white and normal, overriding the red bold style
                    // set at the top of this method.
                    case 4: {
                        try {
                            final int childCount = parent.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                final View child = parent.getChildAt(i);
                                if (child instanceof TextView) {
                                    ((TextView) child).setGravity(Gravity.CENTER);
                                    ((TextView) child).setTextColor(Color.WHITE);
                                    ((TextView) child).setSingleLine(true);
                                    ((TextView) child).setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                    ((TextView) child).setTypeface(null, Typeface.NORMAL);
                                    break;
                                }
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }

                        // Filters need a source bitmap. Any earlier filtered copy in tmpMap is
                        // released first so only one filtered bitmap is alive at a time.
                        if (imgMap != null) {
                            ImageUtil.clearBitmap(tmpMap);
                            tmpMap = null;

                            mCommonObj.setEffect(position);
                            // Position 0 shows the unfiltered imgMap directly, without a worker
                            // thread.
                            if (position == 0) {
                                onChagedBackground(imgMap);
                            } else {
                                // Message 2 is sent before the filter starts, and message 3 is
                                // sent after it finishes on both the success and the failure path.
                                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The filter runs off the UI thread. tmpMap is assigned
                                        // here and read only inside the runUiThread block that
                                        // follows.
                                        tmpMap = BitmapFilter.changeStyle(
                                                MainActivity.this, imgMap, position, false);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A null result resets the stored effect and the
                                                // effect spinner to 0 and shows a toast. The spinner
                                                // change then re-enters this case with position 0
                                                // and redraws imgMap.
                                                if (tmpMap != null) {
                                                    onChagedBackground(tmpMap);
                                                } else {
                                                    mCommonObj.setEffect(0);
                                                    mSpinners.get(mResArray.length - 1).setSelection(0);
                                                    Toast.makeText(MainActivity.this,
                                                            R.string.toast_msg_rs_runtime,
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler,
                                                        3), 100);
                                            }
                                        });
                                    }
                                }).start();
                            }
                        } else {
                            // Without a loaded image the effect is forced back to 0, whatever was
                            // chosen.
                            mCommonObj.setEffect(0);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Dispatches on the view id through independent checks. Menu handlers also call it with these
     * button views so they share the same confirmation dialogs.
     */
    public void onClick(final View view) {
        if (view.getId() == R.id.btn_search) {
            final Intent intent = new Intent(this, MultiPhotoSelectorActivity.class);
            // The selector is limited to GIFs, and its result returns as
            // PICK_GIF_IMAGE_FROM_ALBUM.
            intent.putExtra("EXTRA_HAS_GIF_ONLY", true);
            startActivityForResult(intent, DialogUtil.PICK_GIF_IMAGE_FROM_ALBUM);
        }
        if (view.getId() == R.id.btn_save) {
            // The confirmation text depends on isServ, and goWallPaper runs only after the user
            // confirms.
            DialogUtil.showDialog(this,
                    R.string.popup_title_noti,
                    isServ ? R.string.popup_msg_save : R.string.popup_msg_prev,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            goWallPaper();
                        }
                    });
        }
        if (view.getId() == R.id.btn_init) {
            DialogUtil.showDialog(this,
                    R.string.popup_title_noti,
                    R.string.popup_msg_init,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            initBg();
                        }
                    });
        }

        if (view.getId() == R.id.btn_option) {
            openOptionsMenu();
        }

        if (view.getId() == R.id.btn_remove) {
            final GifSurfaceView gSurfaceView = findViewById(R.id.ExSurfaceView);
            // The surface view drops its current frame first. The matching preference entry is
            // then removed so the saved list follows the view.
            final MediaStoreItem mediaStoreItem = gSurfaceView.removeCurrentFrame();
            if (mediaStoreItem == null) {
                return;
            }
            final ArrayList<MediaObj> mPrefList = mCommonObj.getPrefList();
            if (mPrefList == null) {
                return;
            }
            // An entry matches by file path when the removed item has one, and otherwise by URI
            // string. If the item has neither a path nor a URI string, every entry is skipped and
            // the list is unchanged.
            for (MediaObj mediaObj : mPrefList) {
                String imageUriStr;
                String filePath = mediaStoreItem.getFilePath();
                if (TextUtils.isEmpty(filePath)) {
                    final Uri uri = mediaStoreItem.getUri();
                    if (uri == null) {
                        continue;
                    }
                    imageUriStr = uri.toString();
                    if (TextUtils.isEmpty(imageUriStr)) {
                        continue;
                    }
                    if (imageUriStr.equals(mediaObj.getFileUri())) {
                        // Only the first match is removed, and the loop stops at once, so the list
                        // is never iterated after it has been changed.
                        mPrefList.remove(mediaObj);
                        break;
                    }
                } else {
                    if (filePath.equals(mediaObj.getFilePath())) {
                        mPrefList.remove(mediaObj);
                        break;
                    }
                }
            }
            // Once a single entry remains the remove button is hidden, so the last frame cannot be
            // removed through it.
            if (mPrefList.size() == 1) {
                findViewById(R.id.btn_remove).setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A return from the wallpaper screen only sets the ad flag. It is handled before the
        // result-code check, so it applies whether that screen reports success or not.
        if (requestCode == CommonUtil.REQUEST_WALLPAPER_CODE) {
            AdmobUtil.isFullAdLoading = true;
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Every other request is ignored unless it returned RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        final ImageButton removeButton = findViewById(R.id.btn_remove);
        switch (requestCode) {
            case DialogUtil.PICK_GIF_IMAGE_FROM_ALBUM: {
                // The selector returns its picks under "KEY_MULTI_IMAGES", and a missing or empty
                // list leaves everything as it was.
                final ArrayList<MediaStoreItem> items = data.getParcelableArrayListExtra("KEY_MULTI_IMAGES");
                if (items == null || items.size() == 0) {
                    return;
                }
                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);
                removeButton.setVisibility(View.GONE);
                // A GIF pick shows the speed spinner and hides the delay spinner, which is the
                // reverse of the multi-image case 103.
                mSpinners.get(1).setVisibility(View.VISIBLE);
                mSpinners.get(2).setVisibility(View.GONE);
                loadAnimatedImage(items, new ProcessingListener() {
                    @Override
                    public void onProcessDone() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The GIF flag is set only after loadAnimatedImage has finished.
                                // Its initBg call clears mCommonObj first, so setting the flag
                                // earlier would be lost.
                                mCommonObj.setGif(true);
                                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
                            }
                        });
                    }
                });
                break;
            }
            case MediaStoreUtil.REQUEST_IMAGE: {
                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);
                // The item starts from the stored background URI and path, and then a URI returned
                // in the result intent replaces the stored one.
                final MediaStoreItem mediaStoreItem = new MediaStoreItem();
                final String uriStr = mCommonObj.getBgImageUri();
                if (!TextUtils.isEmpty(uriStr)) {
                    mediaStoreItem.setUri(Uri.parse(uriStr));
                }
                mediaStoreItem.setFilePath(mCommonObj.getBgImagePath());
                if (data != null) {
                    mediaStoreItem.setUri(data.getData());
                }
                new ImageWorker(this, mediaStoreItem, requestCode, data, new ImageWorker.OnImageWorkerListener() {
                    @Override
                    public void OnProcessDone(Bitmap mBitmap, String path) {
                        // A null path means the worker produced nothing. Message 3 is still sent
                        // so the pair started by message 2 is closed.
                        if (path == null) {
                            m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
                            return;
                        }
                        // A web address is not set as the background. Its bitmap is recycled and
                        // the address is opened in a viewer, with a toast about downloading the
                        // image.
                        if (path.toLowerCase().startsWith("http")) {
                            if (mBitmap != null && !mBitmap.isRecycled()) {
                                mBitmap.recycle();
                                System.gc();
                            }
                            m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
                            Toast.makeText(MainActivity.this, R.string.toast_msg_download_image, Toast.LENGTH_LONG).show();
                            final Uri uri = Uri.parse(path);
                            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            return;
                        }
                        // The previous background bitmap is recycled before the new one takes its
                        // place, and any filtered copy is released, since it was made from the old
                        // image.
                        if (imgMap != null && !imgMap.isRecycled()) {
                            imgMap.recycle();
                            imgMap = null;
                            System.gc();
                        }
                        imgMap = mBitmap;
                        ImageUtil.clearBitmap(tmpMap);
                        tmpMap = null;
                        final Uri resultUri = mediaStoreItem.getUri();
                        if (resultUri != null) {
                            mCommonObj.setBgImageUri(resultUri.toString());
                        }
                        mCommonObj.setBgImagePath(path);
                        // A null bitmap means decoding failed. The stored URI and path are cleared
                        // again so a later save does not point at an image that was never shown.
                        if (imgMap == null) {
                            mCommonObj.setBgImageUri(null);
                            mCommonObj.setBgImagePath(null);
                            Toast.makeText(MainActivity.this,
                                    R.string.toast_msg_out_of_memory, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        onChagedBackground(imgMap);
                        ((View) findViewById(R.id.btn_effect).getParent()).setVisibility(View.VISIBLE);
                        // Resetting the effect spinner means a new image starts unfiltered.
                        mSpinners.get(mResArray.length - 1).setSelection(0);
                        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
                    }
                }).execute();
                break;
            }
            case 103: {
                // Request 103 comes from the multi-photo menu entries, where the selector is
                // opened without the GIF-only extra.
                final ArrayList<MediaStoreItem> items = data.getParcelableArrayListExtra("KEY_MULTI_IMAGES");
                if (items == null || items.size() == 0) {
                    return;
                }
                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);
                // Loading starts after a 500 delay on the handler, not straight away.
                m_CommonHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (items.size() > 1) {
                            removeButton.setVisibility(View.VISIBLE);
                        }
                        loadAnimatedImage(items, new ProcessingListener() {
                            @Override
                            public void onProcessDone() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Image sets show the delay spinner and hide the speed
                                        // spinner.
                                        mSpinners.get(1).setVisibility(View.GONE);
                                        mSpinners.get(2).setVisibility(View.VISIBLE);
                                        final GifSurfaceView gSurfaceView = findViewById(R.id.ExSurfaceView);
                                        mCommonObj.setGif(false);
                                        // The GIF flag is set only for a single item whose path,
                                        // or URI string when the path is null, ends in ".gif" in
                                        // any case. For example, one item "a.GIF" counts as a GIF,
                                        // while two GIFs together do not.
                                        if (items.size() == 1) {
                                            final MediaStoreItem item = items.get(0);
                                            String imgFullPath = item.getFilePath();
                                            if (imgFullPath == null) {
                                                final Uri uri = item.getUri();
                                                if (uri != null) {
                                                    imgFullPath = uri.toString();
                                                }
                                            }
                                            if (imgFullPath != null && imgFullPath.toLowerCase().endsWith(".gif")) {
                                                mCommonObj.setGif(true);
                                            }
                                        }
                                        // Non-GIF sets have their frame delay set to mDelay[0],
                                        // which matches the delay spinner's reset position.
                                        if (!mCommonObj.isGif()) {
                                            gSurfaceView.setFrameDelay(mDelay[0]);
                                        }
                                        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
                                    }
                                });
                            }
                        });
                    }
                }, 500);
                break;
            }
            case MediaStoreUtil.REQUEST_AUDIO: {
                final Uri uri = data.getData();
                if (uri != null) {
                    int permissionFlags;
                    // Read plus persistable access is requested first. If the system refuses that
                    // combination with IllegalArgumentException, plain read access is granted
                    // instead, and a SecurityException is only printed.
                    try {
                        permissionFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION;
                        grantUriPermission(getPackageName(), uri, permissionFlags);
                    } catch (final IllegalArgumentException ie) {
                        permissionFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                        grantUriPermission(getPackageName(), uri, permissionFlags);
                    } catch (final SecurityException e) {
                        e.printStackTrace();
                    }
                    try {
                        int takeFlags = data.getFlags();
                        // Only the read and write grant bits carried by the result intent are kept
                        // when taking persistable permission. Any failure is printed and the audio
                        // is still used.
                        takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        getContentResolver().takePersistableUriPermission(uri, takeFlags);
                    } catch (final SecurityException e) {
                        e.printStackTrace();
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    final String path = FileUtil.getAudioPath(getApplicationContext(), uri);
                    final MediaStoreItem item = new MediaStoreItem();
                    item.setUri(uri);
                    item.setFilePath(path);
                    // The audio is used only if the item is valid. Its URI and path go both into
                    // mCommonObj and into the committed preferences, so they are stored even
                    // before a save.
                    if (MediaStoreItem.isValid(item)) {
                        String uriStr = null;
                        if (uri != null) {
                            uriStr = uri.toString();
                            mCommonObj.setBgAudioUri(uriStr);
                        }
                        mCommonObj.setBgAudioPath(path);
                        CommonObj pref = prefGet();
                        pref.setBgAudioUri(uriStr);
                        pref.setBgAudioPath(path);
                        prefCommit(pref);
                        final GifSurfaceView gSurfaceView = findViewById(R.id.ExSurfaceView);
                        gSurfaceView.setAudioItem(item);
                        SurfaceHolder surfaceHolder = gSurfaceView.getHolder();
                        // Any earlier audio callback is removed first, so surface creation starts
                        // and destruction pauses only the newest track.
                        if (mainCallback != null) {
                            surfaceHolder.removeCallback(mainCallback);
                        }
                        mainCallback = new SurfaceHolder.Callback() {
                            @Override
                            public void surfaceCreated(SurfaceHolder holder) {
                                gSurfaceView.audioPlay();
                            }

                            @Override
                            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                            }

                            @Override
                            public void surfaceDestroyed(SurfaceHolder holder) {
                                gSurfaceView.audioPause();
                            }
                        };
                        surfaceHolder.addCallback(mainCallback);
                        // Posts the same long toast twice on the main looper, at delays 0 and
                        // 3000.
                        for (int i = 0; i < 2; i++) {
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(),
                                            R.string.toast_msg_audio_bg,
                                            Toast.LENGTH_LONG).show();
                                }
                            }, i * 3000);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is always consumed. The first press sets isExit, shows a toast and sends message 0
        // to _Handler after 1000, and a press while isExit is still true finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isExit) {
                finish();
            } else {
                isExit = true;
                Toast.makeText(this, R.string.toast_msg_exit, Toast.LENGTH_SHORT).show();
                _Handler.sendEmptyMessageDelayed(0, 1000);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        // The ad flag is reset, and initBg releases the bitmaps and clears mCommonObj before the
        // activity goes away.
        AdmobUtil.isFullAdLoading = false;
        AdmobUtil.onDestroy();
        initBg();

        // Glide's clearDiskCache must not run on the main thread, so it gets its own thread, with
        // the application's context, as this activity is going away.
        final Context appContext = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(appContext).clearDiskCache();
            }
        }).start();

        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                // The first app task whose base intent belongs to this package is excluded from
                // recents. Any failure, such as a task without a component, is printed and
                // teardown goes on.
                List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
                if (tasks != null && tasks.size() > 0) {
                    for (ActivityManager.AppTask task : tasks) {
                        String basePackageName = task.getTaskInfo().baseIntent.getComponent().getPackageName();
                        if (getPackageName().equals(basePackageName)) {
                            task.setExcludeFromRecents(true);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // super.onDestroy runs last, after all the cleanup above.
        super.onDestroy();
    }


    /**
     * Replaces the whole selection with items and pushes them to the surface view on a worker
     * thread. onProcessingListener is called on that worker thread, even when setImage threw, so
     * callers move their UI work onto the UI thread themselves.
     */
    private void loadAnimatedImage(final ArrayList<MediaStoreItem> items, final ProcessingListener onProcessingListener) {
        // initBg clears mCommonObj and the background bitmaps, so anything a caller sets on
        // mCommonObj must come after this method's listener fires.
        initBg();
        // if set multi images
        if (items.size() > 1) {
            findViewById(R.id.btn_remove).setVisibility(View.VISIBLE);
        }
        // The shared list is rebuilt from scratch, one entry per item holding its URI string and
        // path, and is then stored on mCommonObj.
        mPrefList.clear();
        for (final MediaStoreItem item : items) {
            final MediaObj mediaObject = new MediaObj();
            final Uri imageUri = item.getUri();
            if (imageUri != null) {
                mediaObject.setFileUri(imageUri.toString());
            }
            mediaObject.setFilePath(item.getFilePath());
            mPrefList.add(mediaObject);
        }
        mCommonObj.setPrefList(mPrefList);
        for (int i = 0; i < mSpinners.size(); i++) {
            final Spinner spinner = mSpinners.get(i);
            if (spinner == null) {
                continue;
            }
            // All spinners except the last, the effect spinner, are set back to position 0.
            if (i < mSpinners.size() - 1) {
                spinner.setSelection(0);
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final GifSurfaceView gSurfaceView = findViewById(R.id.ExSurfaceView);
                    gSurfaceView.setImage(items);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Point point = DisplayUtil.getScreenSize(MainActivity.this);
                            // The frame ratio is the view height divided by the screen height, so
                            // a 1600-pixel view on a 2000-pixel screen gives 0.8. It is posted
                            // before the listener's own UI work, so it is queued ahead of it.
                            final float scr_rate = (float) gSurfaceView.getHeight() / point.y;
                            gSurfaceView.setFrameRatio(scr_rate);
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                }

                if (onProcessingListener != null) {
                    onProcessingListener.onProcessDone();
                }
            }
        }).start();
    }


    /**
     * Message 2 goes out through the handler. The copying and committing run on a worker thread,
     * and the UI step at the end sends message 3 and picks wallpaper or toast.
     */
    private void goWallPaper() {
        m_CommonHandler.post(new Runnable() {
            @Override
            public void run() {
                m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = CommonUtil.getTemporaryDir(getApplicationContext()).getAbsolutePath() + "/";
                final File folder = new File(path);
                folder.mkdirs();
                // Earlier copies are cleared out first. A plain file is deleted only if its name
                // has a dot after the first character and ends in gif, png, jpg, jpeg or tif in
                // any case. So "a.JPG" is deleted, while ".gif" and "notes.txt" are kept.
                for (final File file : folder.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(final File dir, final String filename) {
                        if (filename.lastIndexOf('.') > 0) {
                            final String ext = filename.substring(filename.lastIndexOf('.') + 1);
                            if ("gif".equalsIgnoreCase(ext)
                                    || "png".equalsIgnoreCase(ext)
                                    || "jpg".equalsIgnoreCase(ext)
                                    || "jpeg".equalsIgnoreCase(ext)
                                    || "tif".equalsIgnoreCase(ext)) {
                                return true;
                            }
                        }
                        return false;
                    }
                })) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }

                if (mCommonObj.getPrefList() != null) {
                    for (final MediaObj mediaObj : mCommonObj.getPrefList()) {
                        final GifSurfaceView gSurfaceView = findViewById(R.id.ExSurfaceView);
                        // Each entry gets its own copied file, but every entry receives the same
                        // spinner values, zoom and user offsets that are current at save time.
                        mediaObj.setInternalFilePath(getInnerPath(MediaObj.getMediaStoreItem(mediaObj)));
                        mediaObj.setScale(mScale[mSpinners.get(0).getSelectedItemPosition()]);
                        mediaObj.setSpeed(mSpeed[mSpinners.get(1).getSelectedItemPosition()]);
                        mediaObj.setDelay(mDelay[mSpinners.get(2).getSelectedItemPosition()]);
                        mediaObj.setRotate(mRotate[mSpinners.get(3).getSelectedItemPosition()]);
                        mediaObj.setZoom(gSurfaceView.getFrameZoom());
                        mediaObj.setUserX(gSurfaceView.getUserX());
                        mediaObj.setUserY(gSurfaceView.getUserY());
                    }
                }

                // The background image is copied with the path replacement turned on, unlike the
                // frame entries.
                mCommonObj.setInternalBgImagePath(getInnerPath(CommonObj.getMediaStoreItem(mCommonObj), true));

                // The Samsung flag is only ever set to true here, never cleared.
                if (IS_SAMSUNG()) {
                    mCommonObj.setSamsung(true);
                }
                // Everything is committed before the wallpaper screen is opened, so that screen
                // reads the copied paths.
                prefCommit(mCommonObj);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
                        // Outside service mode, isServ false, the wallpaper screen always opens.
                        // In service mode only Samsung devices open it, and other devices just get
                        // a saved toast.
                        if (!isServ) {
                            CommonUtil.goWallPaper(MainActivity.this);
                            Toast.makeText(MainActivity.this,
                                    R.string.toast_msg_prev, Toast.LENGTH_SHORT).show();
                        } else {
                            if (IS_SAMSUNG()) {
                                CommonUtil.goWallPaper(MainActivity.this);
                            } else {
                                Toast.makeText(MainActivity.this,
                                        R.string.toast_msg_save, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Copies a frame entry's media without the storage-path replacement.
     */
    private String getInnerPath(MediaStoreItem item) {
        return getInnerPath(item, false);
    }

    /**
     * Copies the item's media into the temporary directory under a name derived from its source,
     * and returns the new path. It returns null for an invalid item, and the original path when
     * copying fails partway.
     */
    private String getInnerPath(MediaStoreItem item, boolean repalceScreen) {
        String imgFullPath;
        try {
            if (!MediaStoreItem.isValid(item)) {
                return null;
            }
            imgFullPath = item.getFilePath();
            // From API 24 on, when asked, the "/external_files" segment of the path is replaced by
            // the external storage directory. The result is also written back into the item so the
            // copy below reads the rewritten path.
            if (repalceScreen && Build.VERSION.SDK_INT >= 24 && !TextUtils.isEmpty(imgFullPath)) {
                imgFullPath = imgFullPath.replace("/external_files", StorageUtil.getExternalStorageDirectory(getApplicationContext()));
                item.setFilePath(imgFullPath);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
        File dir;
        String innerFileName;
        String cacheFullPath;
        try {
            // When the item reports no size, the file's length is used instead, which is 0 for a
            // missing file.
            long size = item.getFileSize();
            if (size <= 0) {
                try {
                    final File file = new File(imgFullPath);
                    size = file.length();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            if (size > StorageUtil.getExternalStorageMemorySize(getApplicationContext(), false, true)) {
                CommonUtil.getInternalMemorySize();
            }
            String ext = MediaStoreItem.getExtension(getApplicationContext(), item);
            // An empty extension stays empty, so the copy has no extension instead of a bare
            // trailing dot.
            if (!TextUtils.isEmpty(ext)) {
                ext = "." + ext;
            }
            // The name hashes the file path, or the URI string when there is no path. The same
            // source therefore always maps to the same name, such as an MD5 hex string followed by
            // ".gif", and repeat saves overwrite one file.
            String md5OrgStr = imgFullPath;
            if (TextUtils.isEmpty(imgFullPath)) {
                final Uri uri = item.getUri();
                if (uri != null) {
                    md5OrgStr = uri.toString();
                }
            }
            innerFileName = String.format(Locale.US, CommonUtil.getMD5(md5OrgStr) + ext);
            // Without a temporary directory the target is the source path itself, and the delete
            // step below is skipped so the source is not removed.
            dir = CommonUtil.getTemporaryDir(getApplicationContext());
            // without a temporary folder the original path is used as target
            cacheFullPath = dir != null ? dir.getAbsolutePath() + "/" + innerFileName : imgFullPath;
        } catch (final Exception e) {
            e.printStackTrace();
            return imgFullPath;
        }
        try {
            // An existing copy is deleted before the new one is written.
            if (dir != null) {
                File file = new File(cacheFullPath);
                if (file.exists()) {
                    file.delete();
                }
            }
            // A successful direct write returns the temporary path at once, and the stream copy
            // below only runs if it fails.
            if (MediaStoreUtil.write(getApplicationContext(), item, cacheFullPath)) {
                return cacheFullPath;
            }
            // direct write failed: copy the stream into a private file
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                inputStream = MediaStoreUtil.getInputStream(getApplicationContext(), item);
                if (inputStream != null) {
                    // The fallback copy goes to the app's private files under the same name, in
                    // 1024-byte chunks, and that path is returned.
                    outputStream = openFileOutput(innerFileName, Context.MODE_PRIVATE);
                    final byte[] buf = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buf)) != -1) {
                        outputStream.write(buf, 0, len);
                    }
                    // If no input stream could be opened, nothing is copied and the temporary path
                    // computed above is returned as it is.
                    cacheFullPath = getFileStreamPath(innerFileName).getAbsolutePath();
                }
            } catch (final Exception e) {
                e.printStackTrace();
                return imgFullPath;
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // Reached after a fallback copy or after an error in the copy step, and returns whichever
        // path was last set.
        return cacheFullPath;
    }


    /**
     * Returns the screen to an empty state. It is called on reset confirmation, at the start of
     * every load and in onDestroy.
     */
    private void initBg() {

        if (mCommonObj != null) {
            mCommonObj.clear();
        }

        // Both the source and the filtered bitmap are released, and their fields are set to null
        // so they are never reused after recycling.
        ImageUtil.clearBitmap(imgMap);
        imgMap = null;
        ImageUtil.clearBitmap(tmpMap);
        tmpMap = null;

        onChagedBackground(imgMap, true);

        ((View) findViewById(R.id.btn_effect).getParent()).setVisibility(View.GONE);
        // Resetting every spinner to position 0 goes back through onItemSelected. That enables
        // zoom again and, with imgMap now null, sets the effect back to 0.
        for (final Spinner spinner : mSpinners) {
            spinner.setSelection(0);
        }
        // Hiding the remove button and enabling the zoom controls matches the state onCreate
        // starts with.
        findViewById(R.id.btn_remove).setVisibility(View.GONE);

        final ZoomControls zoomControls = findViewById(R.id.zoomControls);
        zoomControls.setIsZoomInEnabled(true);
        zoomControls.setIsZoomOutEnabled(true);
    }

    /**
     * Opens the background settings dialog, at most one at a time. Its buttons act by handing the
     * matching options-menu item to onOptionsItemSelected.
     */
    @SuppressLint("InflateParams")
    public void showSettingDialog() {
        if (alert != null) {
            return;
        }
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.input_edit_setting, null);

        // The scrolling option's row is hidden on Samsung devices.
        if (IS_SAMSUNG()) {
            layout.findViewById(R.id.layoutSCR).setVisibility(View.GONE);
        }

        final Button btnColor = layout.findViewById(R.id.btnColor);
        btnColor.setTransformationMethod(null);
        btnColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog is dismissed and alert is cleared before handing over to the menu
                // item, so the settings dialog can be opened again later.
                if (alert != null) {
                    alert.dismiss();
                    alert = null;
                }
                // The menu items come from optionsMenu. Until the options menu has been created,
                // these buttons do nothing.
                if (optionsMenu == null) {
                    return;
                }
                final MenuItem item = optionsMenu.findItem(R.id.menu_color_bg);
                onOptionsItemSelected(item);
            }
        });

        final Button btnImg = layout.findViewById(R.id.btnImg);
        btnImg.setTransformationMethod(null);
        btnImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (alert != null) {
                    alert.dismiss();
                    alert = null;
                }
                if (optionsMenu == null) {
                    return;
                }
                final MenuItem item = optionsMenu.findItem(R.id.menu_image_bg);
                onOptionsItemSelected(item);
            }
        });

        // The audio button does the same through the audio menu item.
        final Button btnBGM = layout.findViewById(R.id.btnBGM);
        btnBGM.setTransformationMethod(null);
        btnBGM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (optionsMenu == null) {
                    return;
                }
                final MenuItem item = optionsMenu.findItem(R.id.menu_audio_bg);
                onOptionsItemSelected(item);
            }
        });

        // The toggle starts from the stored preferences, not from mCommonObj.
        final CommonObj pref = prefGet();

        final ToggleButton btnSCR = layout.findViewById(R.id.btnSCR);
        btnSCR.setChecked(pref.isScrolling());
        // Each change is written both to mCommonObj and to a freshly read preference object, which
        // is then committed, so the setting persists at once.
        btnSCR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                final CommonObj pref = prefGet();

                mCommonObj.setScrolling(isChecked);
                pref.setScrolling(mCommonObj.isScrolling());
                prefCommit(pref);
            }
        });

        if (alert == null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.menu_setting_bg);
            builder.setView(layout);
            // The dialog cannot be cancelled with back or an outside touch, so alert is only
            // cleared by the paths that set it to null.
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.btn_name_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int whichButton) {
                    alert = null;
                }
            });
            alert = builder.create();
            alert.show();
        }
    }


    /**
     * Handles each menu id through independent checks. Clear, pick-GIF and accept delegate to
     * onClick with the matching buttons so they share the confirmation dialogs. Only the
     * image-background item returns true; everything else falls through to super.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
            String subject = getResources().getString(R.string.app_name);
            subject = subject.replace("\n", " ");
            // The share text is the one-line app name in brackets followed by the store listing
            // address for this package.
            final String message = String.format(Locale.US,
                    "[%s]\nhttps://play.google.com/store/apps/details?id=%s",
                    subject, getPackageName());
            CommonUtil.sendMsg(this, message);
        }
        if (item.getItemId() == R.id.menu_clear) {
            onClick(findViewById(R.id.btn_init));
        }
        if (item.getItemId() == R.id.menu_select_gif) {
            onClick(findViewById(R.id.btn_search));
        }
        // The multi-photo selector opens without the GIF-only extra, and its result is handled as
        // request 103.
        if (item.getItemId() == R.id.menu_select_multi) {
            startActivityForResult(new Intent(this, MultiPhotoSelectorActivity.class), 103);
        }
        if (item.getItemId() == R.id.menu_accept) {
            onClick(findViewById(R.id.btn_save));
        }
        if (item.getItemId() == R.id.menu_setting
                || item.getItemId() == R.id.menu_setting_bg) {
            showSettingDialog();
        }

        if (item.getItemId() == R.id.menu_image_bg) {
            if (mCropParams == null) {
                mCropParams = new CropConfig(this);
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.popup_title_select_rate);
            builder.setItems(R.array.popup_rate_list, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Choice 0 clears the aspect to 0 by 0 and picks an image directly without
                    // cropping. Choice 1 locks the crop to the screen size, for example 1080 by
                    // 2400. Any other choice keeps the aspect from the previous pick, or the
                    // CropConfig defaults the first time.
                    if (which == 0) {
                        mCropParams.aspectX = 0;
                        mCropParams.aspectY = 0;
                        MediaStoreUtil.getImage(MainActivity.this);
                    } else {
                        if (which == 1) {
                            final Point point = DisplayUtil.getScreenSize(MainActivity.this);
                            mCropParams.aspectX = point.x;
                            mCropParams.aspectY = point.y;
                        }
                        final Intent intent = CropUtils.buildCropFromGalleryIntent(MainActivity.this, mCropParams);
                        // Crop results come back through onImageCropped, which forwards them as
                        // REQUEST_IMAGE.
                        startActivityForResult(intent, REQUEST_CROP);
                    }
                }
            }
            );
            builder.setNegativeButton(R.string.btn_name_cancel, null);
            builder.create();
            builder.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onImageCropped(final Uri uri, final boolean isFinalized) {
        // A finalized crop is scanned into the media store and fed into onActivityResult as
        // REQUEST_IMAGE with RESULT_OK, so crop and direct pick share one path.
        if (isFinalized) {
            new MediaScanUtil(getApplicationContext(), uri.getPath());
            final Intent intent = new Intent();
            intent.setData(uri);
            onActivityResult(MediaStoreUtil.REQUEST_IMAGE, RESULT_OK, intent);
        }
    }

    @Override
    public void onImageCanceled() {
    }

    @Override
    public void onImageFailed(final String msg) {
    }

    /**
     * The on-screen counterpart of onOptionsItemSelected for views that use the same ids. The
     * overflow view opens the options menu through btn_option.
     */
    public void onMenuClick(final View v) {
        final int id = v.getId();
        if (id == R.id.menu_clear) {
            onClick(findViewById(R.id.btn_init));
        }
        if (id == R.id.menu_select_gif) {
            onClick(findViewById(R.id.btn_search));
        }
        if (id == R.id.menu_select_multi) {
            startActivityForResult(new Intent(this, MultiPhotoSelectorActivity.class), 103);
        }
        if (id == R.id.menu_accept) {
            onClick(findViewById(R.id.btn_save));
        }
        if (id == R.id.menu_overflow) {
            onClick(findViewById(R.id.btn_option));
        }
    }

    /**
     * Returns null until the image-background menu has been used once.
     */
    @Override
    public CropConfig getCropConfig() {
        return mCropParams;
    }

    /**
     * Called by loadAnimatedImage on its worker thread once setImage has returned or failed.
     */
    public interface ProcessingListener {
        void onProcessDone();
    }
}
