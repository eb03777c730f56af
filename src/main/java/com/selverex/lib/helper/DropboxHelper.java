package com.selverex.lib.helper;

import android.content.Context;

import com.dropbox.AppFolder;

import java.io.File;

/**
 * Stores files in the app's Dropbox folder.
 */
public class DropboxHelper {

	private AppFolder appFolder;

	public DropboxHelper(Context context) {
		appFolder = new AppFolder(new File(context.getFilesDir(), "Dropbox"));
	}

	/**
	 * Stores the content as the named file, replacing one of the same name. Any failure gives
	 * false.
	 */
	public boolean UploadShift(String fileName, String fileContent) {
		try {
			appFolder.upload(fileName, fileContent.getBytes("UTF-8"));
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
