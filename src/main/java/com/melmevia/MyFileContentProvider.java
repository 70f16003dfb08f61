/*
 * A one-file content provider: openFile maps every URI to the same fixed file and only picks the
 * open mode from the mode string. getType always answers with the same image type. Query, insert,
 * update and delete all throw, so a file descriptor is the only way in. onCreate has nothing to
 * prepare, because the file path is worked out again on every open from the current context.
 */
package com.melmevia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.melmevia.utils.Constants;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Gives the camera app a place to write a captured photo: {@link #CONTENT_URI} is passed as
 * MediaStore.EXTRA_OUTPUT, and the photo lands in Constants.TEMPORARY_IMAGE_FILE in the app's
 * external files directory, where ImageHandler reads it back.
 */
public class MyFileContentProvider extends ContentProvider {

	public static final String AUTHORITY = "com.melmevia.provider";
	/**
	 * The path part is the file name, but openFile ignores the URI and always opens the same file.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + Constants.TEMPORARY_IMAGE_FILE);

	private static final String MIME_TYPE = "image/png";

	@Override
	public boolean onCreate() {
		// Returning true reports a successful start; no state is loaded here.
		return true;
	}

	/**
	 * Opens the temporary image file. Modes with "w" open it for writing and create it when it
	 * does not exist yet; "w" and "wt" also truncate an earlier capture.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = getTemporaryImageFile();
		int fileMode;
		if (mode.contains("w")) {
			fileMode = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
			// Examples: "w" and "rwt" truncate, while "rw" and "wa" keep the existing bytes.
			if (mode.equals("w") || mode.contains("t")) {
				fileMode |= ParcelFileDescriptor.MODE_TRUNCATE;
			}
		} else {
			// Any mode without "w", such as "r", opens the file read-only.
			// ParcelFileDescriptor.open then throws FileNotFoundException when no photo has been
			// written yet.
			fileMode = ParcelFileDescriptor.MODE_READ_ONLY;
		}
		return ParcelFileDescriptor.open(file, fileMode);
	}

	@Override
	public String getType(Uri uri) {
		// The same type is returned for any URI, matching the single file openFile serves.
		return MIME_TYPE;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		throw new UnsupportedOperationException("The temporary image is read through openFile");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("The temporary image is written through openFile");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The temporary image is written through openFile");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The temporary image is not deleted through the provider");
	}

	private File getTemporaryImageFile() {
		// The file is built again on each open, from the external files directory with no
		// subdirectory.
		return new File(getContext().getExternalFilesDir(null), Constants.TEMPORARY_IMAGE_FILE);
	}
}
