/*
 * Runs a file-name search off the UI thread as an AsyncTask: onPreExecute shows a progress dialog,
 * doInBackground asks the FileManager to search its current directory for the first execute
 * argument, and onPostExecute passes the list to the OnFileListener or shows a not-found toast.
 * Action types other than SEARCH_TYPE do nothing.
 */
package com.simple.apps.wallpaper.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.simple.apps.wallpaper.R;

import java.io.File;
import java.util.ArrayList;

/**
 * worker thread
 */
public class FileWorker extends AsyncTask<String, Void, ArrayList<String>> {

	public static final int SEARCH_TYPE = 0;
	private int _ActionType;
	private FileManager _FileMag;
	private String _FileName;
	private ProgressDialog _PrgDialog;
	private Context _Context;

	public interface OnFileListener {
		public void OnSelectedFile(File file);

		public void OnSearchDone(ArrayList<String> fileList);
	}

	public FileWorker(Context context, int actionType, FileManager fileMag,
			OnFileListener OnFileListener) {
		_Context = context;
		_ActionType = actionType;
		_FileMag = fileMag;
		_OnFileListener = OnFileListener;
	}

	@Override
	protected void onPreExecute() {
		// Only SEARCH_TYPE creates the dialog, and only SEARCH_TYPE dismisses it in onPostExecute.
		if (_ActionType == SEARCH_TYPE) {
			String title = _Context.getResources().getString(
					R.string.popup_title_noti);
			String message = _Context.getResources().getString(
					R.string.popup_msg_searching);
			// Indeterminate and not cancelable, so the user waits until onPostExecute runs.
			_PrgDialog = ProgressDialog
					.show(_Context, title, message, true, false);
		}
	}

	@Override
	protected ArrayList<String> doInBackground(String... params) {
		ArrayList<String> fileList = null;

		switch (_ActionType) {
		case SEARCH_TYPE:
			// execute must be given at least one argument, the name to search for, or this index
			// throws.
			_FileName = params[0];
			fileList = _FileMag.searchInDirectory(_FileName,
					_FileMag.getCurrentDir(), true);
			break;
		default:
			break;
		}
		return fileList;
	}

	@Override
	protected void onPostExecute(ArrayList<String> fileList) {
		switch (_ActionType) {
		case SEARCH_TYPE:
			// A null result is treated as not found, and the listener is not called.
			if(fileList != null) {
				_OnFileListener.OnSearchDone(fileList);
			} else {
				Toast.makeText(_Context, R.string.toast_msg_not_find, Toast.LENGTH_SHORT).show();
			}
			_PrgDialog.dismiss();
			break;
		default:
			break;
		}
	}

	private OnFileListener _OnFileListener;

	public OnFileListener getOnFileListener() {
		return _OnFileListener;
	}

	public void setOnFileListener(OnFileListener _OnFileListener) {
		this._OnFileListener = _OnFileListener;
	}
}
