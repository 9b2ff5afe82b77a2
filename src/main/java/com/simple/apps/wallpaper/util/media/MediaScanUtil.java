/*
 * Asks the Android media scanner to index one file and reports completion once. The constructor
 * connects at once; on connection, an existing file is both broadcast for scanning and passed to
 * scanFile with a MIME type from FileUtil, while a missing file goes straight to onScanCompleted
 * with a null path. onScanCompleted notifies the listener, clears it and disconnects. The static
 * helpers delete MediaStore video, audio or image rows whose data column equals each given path.
 */
package com.simple.apps.wallpaper.util.media;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.simple.apps.wallpaper.util.FileUtil;

import java.io.File;

public class MediaScanUtil implements MediaScannerConnection.MediaScannerConnectionClient {

	private String filePath;
	private Context context;
	private MediaScannerConnection connection;
	private MediaScanListener mediaScanListener;

	public MediaScanUtil(Context context, String filePath) {
		this(context, filePath, null);
	}

	public MediaScanUtil(Context context, String filePath, MediaScanListener mediaScanListener) {
		this.context = context;
		this.filePath = filePath;
		this.mediaScanListener = mediaScanListener;
		connection = new MediaScannerConnection(context.getApplicationContext(), this);
		connection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		try {
			File file = new File(filePath);
			if (file.exists()) {
				// send to media broadcast
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.fromFile(new File(filePath)));
				context.sendBroadcast(mediaScanIntent);

				String MIMEType = FileUtil.getMimeTypeFromUrl(filePath);
				connection.scanFile(filePath, MIMEType);
			} else {
				// A missing file still reports completion, with a null path, so the listener fires
				// and the connection closes.
				onScanCompleted(null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		try {
			if (mediaScanListener != null) {
				mediaScanListener.onScanCompleted(path);
				// Clearing the listener stops a second completion callback from notifying again;
				// the finally block disconnects even if the listener throws.
				mediaScanListener = null;
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}
	}

	public static void deleteVideoScan(Context context, String[] files) {
		// One delete per path, matching the data column exactly; a null array throws at
		// files.length.
		for (int i = 0; i < files.length; i++) {
			context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?",
					new String[] { files[i] });
		}
	}

	public static void deleteAudioScan(Context context, String[] files) {
		for (int i = 0; i < files.length; i++) {
			context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?",
					new String[] { files[i] });
		}
	}

	public static void deleteImageScan(Context context, String[] files) {
		for (int i = 0; i < files.length; i++) {
			context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?",
					new String[] { files[i] });
		}
	}

	public interface MediaScanListener {

		void onScanCompleted(String path);
	}

}
