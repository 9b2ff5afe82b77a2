/*
 * Storage Access Framework helpers. They launch the system picker for a file or a directory tree,
 * read back a saved tree URI and copy a local file into such a tree. The pickers only start
 * activities, and their results arrive in the caller's onActivityResult under READ_REQUEST_CODE or
 * WRITE_REQUEST_CODE. getTreeUri reads the tree URI from the activity's saved string under
 * "treeUri". copyFile names its new document after the source file and takes its MIME type from
 * getMimeTypeFromMediaContentUri.
 */
package com.simple.apps.wallpaper.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;

import com.simple.apps.wallpaper.activity.CommonActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

public class DocumentUtil
{
	public static final int READ_REQUEST_CODE = 42;
	public static final int WRITE_REQUEST_CODE = 43;
	public static final String TAG = "DocumentUtil";

	public static void performFileSearch(Activity activity, String mimeType)
	{
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(mimeType);
		activity.startActivityForResult(intent, READ_REQUEST_CODE);
	}

	/**
	 * Asks for a directory tree with read and write grants. When hasLolliPop is false or no
	 * activity handles the intent, nothing is launched and no result arrives.
	 */
	public static void performDirectorySearch(Activity activity)
	{
		if (CommonUtil.hasLolliPop())
		{
			try
			{
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				activity.startActivityForResult(intent, WRITE_REQUEST_CODE);
			}
			catch (ActivityNotFoundException exception)
			{
				exception.printStackTrace();
			}
		}
	}

	// 저장해 둔 트리 URI 를 가져온다.
	public static Uri getTreeUri(CommonActivity activity)
	{
		Uri treeUri = null;

		if (CommonUtil.hasLolliPop())
		{
			try
			{
				// A missing key gives null, and so does any exception, including a parse failure;
				// hasLolliPop being false also gives null.
				String treeUriString = activity.loadString("treeUri");

				if (treeUriString != null)
				{
					if ((treeUri = Uri.parse(treeUriString)) == null)
					{
						return null;
					}
				}
				else
				{
					return null;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}

			return treeUri;
		}

		return null;
	}

	public static boolean copyFile(Activity activity, String filepath, Uri outTree)
	{
		DocumentFile treeFile = DocumentFile.fromTreeUri(activity, outTree);
		OutputStream output = null;
		// A tree that cannot be written is reported as false without opening the source file.
		boolean writable = treeFile.canWrite();

		if (writable)
		{
			FileInputStream input = null;

			try
			{
				File fi = new File(filepath);
				input = new FileInputStream(fi);
				// If createFile fails and returns null, the following getUri throws, and the
				// method returns false.
				DocumentFile documentFile = treeFile.createFile(getMimeTypeFromMediaContentUri(activity, filepath)
						, fi.getName());
				output = activity.getContentResolver().openOutputStream(documentFile.getUri());
				// Copies in 1 KiB chunks; read returns -1 at end of file.
				byte[] buff = new byte[1024];
				int read = 0;

				while ((read = input.read(buff)) != -1)
				{
					output.write(buff, 0, read);
				}

				return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
			finally
			{
				// Each close is guarded on its own, so a null or failing stream does not stop the
				// others. This runs after both the true and the false return.
				try
				{
					input.close();
				}
				catch (Exception e)
				{
				}

				try
				{
					output.flush();
				}
				catch (Exception e)
				{
				}

				try
				{
					output.close();
				}
				catch (Exception e)
				{
				}
			}
		}

		return writable;
	}


	/**
	 * 파일 확장자를 구해서 MimeType 을 가져온다.
	 */
	public static String getMimeTypeFromMediaContentUri(Activity activity,String filePath)
	{
		// Starts at octet-stream and falls back to the lowercased file extension: "Photo.JPG"
		// gives "jpg" and then image/jpeg. An unknown extension keeps the default. On an
		// exception, the type found so far is returned.
		String type = "application/octet-stream";
		try
		{
			File targetFile = new File(filePath);
			Uri targetUri = Uri.fromFile(targetFile);
			String uriString = targetUri.toString();
			String extension;

			if (targetUri.getScheme().equals("content"))
			{
				type = activity.getContentResolver().getType(targetUri);
			}

			if (type == null || "application/octet-stream".equals(type))
			{
				if ((extension = MimeTypeMap.getFileExtensionFromUrl(uriString)) == null)
				{
					// Takes the text after the last dot; with no dot, lastIndexOf gives -1 and the
					// whole path is used.
					extension = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
				}

				type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
				if (type == null) type = "application/octet-stream";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return type;
	}
}
