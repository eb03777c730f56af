package com.dropbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the Dropbox service (sign-in and storage), which can't be had here: the app's
 * Dropbox folder is a local directory, and an upload writes a real file in it.
 */
public class AppFolder {

	private final File root;

	public AppFolder(File root) {
		this.root = root;
	}

	/**
	 * Stores the content as the named file, replacing one of the same name.
	 */
	public void upload(String name, byte[] content) throws IOException {
		File file = new File(root, name);
		if (!root.isDirectory() && !root.mkdirs()) {
			throw new IOException("cannot create " + root);
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(content);
		}
		finally {
			out.close();
		}
	}
}
