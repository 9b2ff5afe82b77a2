/*
 * Static helpers that build and show AlertDialogs on a given Activity: a one-button notice, an
 * OK/cancel prompt, a single-choice list, a color picker and an image source menu. Every method
 * first returns without showing anything when the activity is null or finishing, since a dialog
 * cannot be attached to such a window. Callers get the user's choices through the DialogInterface
 * listeners they pass in. The image menu instead starts another activity, so its result comes back
 * through the activity's onActivityResult under a request code declared here.
 */
package com.simple.apps.wallpaper.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import com.simple.apps.wallpaper.R;
import com.simple.apps.wallpaper.util.media.MediaStoreUtil;

import java.io.File;

public class DialogUtil
{
    /**
     * Request codes for startActivityForResult; showImagePicker passes PICK_IMAGE_FROM_CAMERA so
     * that onActivityResult can tell the camera result apart from other requests.
     */
    public static final int PICK_IMAGE_FROM_CAMERA = 0;
    public static final int PICK_IMAGE_FROM_ALBUM = 1; // 이미지 앨범에서 가져오기
    public static final int CROP_IMAGE_FROM_CAMERA = 2; // 카메라에서 자르기
    public static final int PICK_VIDEO_FROM_ALBUM = 3;
    public static final int PICK_AUDIO_FROM_ALBUM = 4;
    public static final int PICK_GIF_IMAGE_FROM_ALBUM = 5; // gif 이미지 앨범에서 가져오기
    public static final int PICK_MULTI_IMAGE_FROM_ALBUM = 6; // 멀티 이미지 앨범에서 가져오기

    /* (non-Javadoc) 단일 버튼 메시지 팝업 */
    public static void showMsg(final Activity activity, int resId, DialogInterface.OnClickListener listener)
    {
        if (activity == null || activity.isFinishing())
        {
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(R.string.popup_title_noti);
        alert.setMessage(resId);
        // Not cancelable, so back or an outside tap cannot close it; the OK button is the only way
        // out, and a null listener simply dismisses the dialog.
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.btn_name_ok, listener);
        alert.show();
    }

    /* (non-Javadoc) 양쪽 버튼 메시지 팝업 */
    public static void showDialog(final Activity activity, int title_resId, int msg_resId)
    {
        // With a null OK listener the four-argument overload adds no cancel button, so this shows
        // a single OK button.
        showDialog(activity, title_resId, msg_resId, null);
    }

    public static void showDialog(final Activity activity, int title_resId, int msg_resId, DialogInterface.OnClickListener listener)
    {
        showDialog(activity, title_resId, msg_resId, listener, null);
    }

    public static void showDialog(final Activity activity, int title_resId, int msg_resId, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener)
    {
        if (activity == null || activity.isFinishing())
        {
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(title_resId);
        alert.setMessage(msg_resId);
        alert.setPositiveButton(R.string.btn_name_ok, listener);
        // The cancel button depends on the OK listener: passing only cancelListener, with a null
        // listener, shows OK alone and cancelListener is never attached.
        if (listener != null)
        {
            alert.setNegativeButton(R.string.btn_name_cancel, cancelListener);
        }
        alert.show();
    }

    /**
     * itemsId names an array resource and checkedItem is the preselected index (-1 preselects
     * none). Tapping an item calls listener with that index but does not close the dialog; the
     * cancel button closes it without a callback.
     */
    public static void showDialog(final Activity activity, int itemsId, int title_resId, int checkedItem, DialogInterface.OnClickListener listener)
    {
        if (activity == null || activity.isFinishing())
        {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title_resId);
        builder.setSingleChoiceItems(itemsId, checkedItem, listener);
        builder.setNegativeButton(R.string.btn_name_cancel, null);
        builder.show();
    }

    public static ColorPickerDialog showColorPicker(final Activity activity, int initialColor, DialogInterface.OnClickListener listener)
    {
        return showColorPicker(activity, initialColor, listener, null);
    }

    /**
     * Returns the shown dialog, or null when the activity is null or finishing, so callers must
     * null-check the result before using it; cancelLister may be null.
     */
    public static ColorPickerDialog showColorPicker(final Activity activity, int initialColor, final DialogInterface.OnClickListener listener, final DialogInterface.OnClickListener cancelLister)
    {
        if (activity == null || activity.isFinishing())
        {
            return null;
        }

        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(activity, initialColor);
        colorPickerDialog.setAlphaSliderVisible(true);
        colorPickerDialog.setTitle(R.string.menu_color_bg);
        colorPickerDialog.setButton(ColorPickerDialog.BUTTON_POSITIVE, activity.getString(R.string.btn_name_ok), listener);
        colorPickerDialog.setButton(ColorPickerDialog.BUTTON_NEGATIVE, activity.getString(R.string.btn_name_cancel), cancelLister);
        colorPickerDialog.show();

        return colorPickerDialog;
    }

    public static void showImagePicker(final Activity activity)
    {
        showImagePicker(activity, null);
    }

    /**
     * filePath is where the camera writes its capture. The one-argument overload passes null, and
     * the camera then hands back only a small bitmap in its result.
     */
    public static void showImagePicker(final Activity activity, final String filePath)
    {
        if (activity == null || activity.isFinishing())
        {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.popup_title_select_menu);
        builder.setItems(R.array.camera, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // which is the tapped row of R.array.camera: row 0 launches the camera, row 1
                // hands off to MediaStoreUtil.getImage, and any other row does nothing.
                switch(which)
                {
                case 0:
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With a path, the capture is written to that file, and the caller reads it
                    // from filePath when PICK_IMAGE_FROM_CAMERA comes back.
                    if (filePath != null) intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
                    activity.startActivityForResult(intent, PICK_IMAGE_FROM_CAMERA);
                    break;
                case 1:
                    MediaStoreUtil.getImage(activity);
                    break;
                }
            }
        });
        builder.setNegativeButton(R.string.btn_name_cancel, null);
        builder.show();
    }

}
