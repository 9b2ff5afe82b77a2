/*
 * Lists file paths as dialog rows, each with an icon on the left. Image files get a thumbnail from
 * a ThumbCreator that is built on first use, and every other file gets the generic file icon. On a
 * cache miss the creator is handed the whole list, and its handler message calls
 * notifyDataSetChanged, so rows are drawn again and pick up cached bitmaps. setStopThumbCreator
 * cancels and drops the creator, and the next miss builds a new one.
 */
package com.simple.apps.wallpaper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.simple.apps.wallpaper.R;
import com.simple.apps.wallpaper.utils.CommonUtils;
import com.simple.apps.wallpaper.utils.FileManager;
import com.simple.apps.wallpaper.utils.ThumbCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class FileArrayAdapter extends ArrayAdapter<String> {

    private Context _Context;
    private ArrayList<String> _FileList;
    private FileManager _FileMag;
    /**
     * Null until the first image row is drawn and again after setStopThumbCreator.
     */
    private ThumbCreator _ThumbCreator;

    /**
     * The row count and getView both read _FileList, which set_FileList replaces.
     */
    public FileArrayAdapter(Context context, int resource, ArrayList<String> fileList, FileManager fileMag) {
        // Rows use android.R.id.text1 as the text view, matching the id getView looks up.
        super(context, resource, android.R.id.text1, fileList);
        _Context = context;
        _FileList = fileList;
        _FileMag = fileMag;
    }

    public FileArrayAdapter(Context context, int resource, int textViewResourceId,
                            ArrayList<String> fileList, FileManager fileMag) {
        super(context, resource, textViewResourceId, fileList);
        _Context = context;
        _FileList = fileList;
        _FileMag = fileMag;
    }

    public void set_FileList(ArrayList<String> fileList) {
        // Observers aren't notified here; the list shows the new paths after the next
        // notifyDataSetChanged.
        this._FileList = fileList;
    }

    @Override
    public int getCount() {
        return _FileList.size();
    }

    public void setStopThumbCreator() {
        if(_ThumbCreator != null) {
            // Cancels pending thumbnails before the reference is dropped.
            _ThumbCreator.setCancelThumbnails(true);
            _ThumbCreator = null;
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        String path = "";
        String perms = "";
        View view = convertView;

        if (view == null) {
            LayoutInflater vi = (LayoutInflater) _Context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Recycled rows keep their inflated layout; only new ones are inflated, with no
            // parent.
            view = vi.inflate(android.R.layout.select_dialog_item, null);
        }

        path = _FileList.get(position);

        File file = new File(path);

        if (file.isDirectory()) perms = perms + "-d";
        else perms = perms + "-";

        if (file.canRead()) perms = perms + "r";
        if (file.canWrite()) perms = perms + "w";

        if (file.isFile()) {
            double fileSize = (double)file.length();
            if (fileSize > 1073741824.0) {
                String.format(Locale.US, "%.2f GB ", (fileSize / 1073741824.0));
            }
            else if (fileSize < 1073741824.0 && fileSize > 1048576.0) {
                String.format(Locale.US, "%.2f MB ", (fileSize / 1048576.0));
            }
            else if (fileSize < 1048576.0 && fileSize > 1024.0) {
                String.format(Locale.US, "%.2f KB ", (fileSize / 1024.0));
            }
            else {
                String.format(Locale.US, "%.2f bytes ", fileSize);
            }

            file.isHidden();
        }

        TextView txtView = (TextView) view.findViewById(android.R.id.text1);

        // The row text is the full path, not just the file name.
        txtView.setText(path);
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        txtView.setCompoundDrawablesWithIntrinsicBounds(getThumbnail(file), null, null, null);

        // 5 dp in pixels, rounded: density 2.0 gives 10.5, truncated to 10.
        int dip = (int)((5f * _Context.getResources().getDisplayMetrics().density) + 0.5f);
        txtView.setPadding(dip, dip, dip, dip);
        txtView.setCompoundDrawablePadding(dip);

        return view;
    }


    private Bitmap getThumbOfImageFile(File file) {

        if (_ThumbCreator == null) {
            // The thumbnail is an 80 dp square, e.g. 160 by 160 px at density 2.0.
            int thumbSize = (int) ((80f * _Context.getResources().getDisplayMetrics().density) + 0.5f);
            _ThumbCreator = new ThumbCreator(thumbSize, thumbSize);
        }

        // A non-null result is a thumbnail already built for this path.
        Bitmap res = _ThumbCreator.isBitmapCached(file.getPath());
        if (res == null) {
            // Built in getView on the UI thread, so notifyDataSetChanged runs there for any
            // message the creator sends.
            Handler handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    notifyDataSetChanged();
                    return true;
                }
            });
            // The whole list is queued, not just this file.
            _ThumbCreator.createNewThumbnail(_FileList, handler);
            // start is skipped while the creator thread is alive.
            if(!_ThumbCreator.isAlive()) _ThumbCreator.start();
        }

        // On a miss this is null, and the caller wraps the null until the refresh.
        return res;
    }


    private Drawable getThumbnail(File file) {
        String fileExt = ""; int i = -1;
        Drawable iconDrawable;

        if (file != null && file.isFile()) {
            String fileName = file.toString();
            // With no dot, i is -1 and the whole path is compared, so "photo" isn't treated as an
            // image; "b.JPG" gives "JPG", which matches ignoring case.
            i = fileName.lastIndexOf(".");

            fileExt = fileName.substring(i + 1);

            if ((fileExt.equalsIgnoreCase("jpeg") || fileExt.equalsIgnoreCase("jpg") ||
                    fileExt.equalsIgnoreCase("png") || fileExt.equalsIgnoreCase("gif") ||
                    fileExt.equalsIgnoreCase("tiff"))) {

                // Empty image files fall through to the generic icon.
                if (file.length() != 0) {
                    try {
                        iconDrawable = new BitmapDrawable(_Context.getResources(),
                                getThumbOfImageFile(file));
                        return iconDrawable;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The version check picks Context.getDrawable where it exists, and Resources.getDrawable
        // on older systems.
        if (CommonUtils.hasLolliPop()){
            return  _Context.getDrawable(R.drawable.file_icon);
        }else{
            return _Context.getResources().getDrawable(R.drawable.file_icon);
        }
    }}
