/*
 * Runs a caller-supplied job on an AsyncTask background thread and then a follow-up on the UI
 * thread. doInBackground calls the listener's OnBackground, and onPostExecute calls its
 * OnPostExecute, then dismisses the progress dialog if one is set. The listener must be supplied
 * through a constructor or setOnFileListener before execute, because both callbacks dereference it
 * without a check.
 */
package com.simple.apps.wallpaper.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.simple.apps.wallpaper.R;

public class DialogWorker extends AsyncTask<Void, Void, Void>
{
    public static final int SEARCH_TYPE = 0; // 검색용

    public interface OnDialogListener
    {
        void OnPostExecute();
        void OnBackground();
    }

    private ProgressDialog _PrgDialog = null;
    protected Context _Context = null;
    /**
     * Default title and message resources, which the four-argument constructor replaces.
     */
    protected int _Title = R.string.popup_title_noti;
    protected int _Message = R.string.popup_msg_processing;
    private OnDialogListener _OnDialogListener;

    public DialogWorker(Context context, OnDialogListener onDialogListener)
    {
        _Context = context;
        _OnDialogListener = onDialogListener;
    }

    public DialogWorker(Context context, int title, int msg, OnDialogListener onDialogListener)
    {
        _Context = context;
        _Title = title;
        _Message = msg;
        _OnDialogListener = onDialogListener;
    }

    public OnDialogListener getOnFileListener()
    {
        return _OnDialogListener;
    }

    public void setOnFileListener(OnDialogListener onDialogListener)
    {
        _OnDialogListener = onDialogListener;
    }

    @Override
    protected void onPreExecute()
    {
    }

    @Override
    protected Void doInBackground(Void... Params)
    {
        _OnDialogListener.OnBackground();

        return null;
    }

    @Override
    protected void onPostExecute(Void noval)
    {
        // Runs on the UI thread only after OnBackground has returned, so it can update views with
        // the work's results.
        _OnDialogListener.OnPostExecute();

        if (_PrgDialog != null)
        {
            _PrgDialog.dismiss();
        }
    }
}
