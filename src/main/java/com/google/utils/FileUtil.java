/*
 * Reads and writes whole files as UTF-8 text, copies streams into files, and sums the sizes in a
 * folder tree. Reading and copying share copyStream, which always closes both streams it is given.
 * The public methods that catch errors print them and carry on, so callers only learn of a failure
 * from the empty result.
 */
package com.google.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plain file reading, writing and sizing.
 */
public class FileUtil {

	/**
	 * Returns the file's text, or "" when it is missing or unreadable.
	 */
	public static String readFile(File file) {
		// A null or missing file gives "" without opening anything.
		if (file == null || !file.exists()) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// copyStream closes the FileInputStream itself, so no local close is needed.
			copyStream(new FileInputStream(file), out);
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Writes content into the file, creating its parent folders; append adds it at the end.
	 */
	public static void writeIntoFile(File file, String content, boolean append) {
		// An IOException is printed and swallowed, so the caller cannot tell that the write
		// failed.
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			// With append false, any existing content is truncated before the write.
			OutputStream out = new FileOutputStream(file, append);
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				// The stream is closed even if the write throws.
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the stream into the file and closes the stream.
	 */
	public static void copyStreamToFile(InputStream in, File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// copyStream closes both the given stream and the new file stream, including on error.
		copyStream(in, new FileOutputStream(file));
	}

	/**
	 * Sum of the sizes of all files under the folder.
	 */
	public static long computeFolderSize(File folder) {
		long size = 0;
		File[] files = folder.listFiles();
		// listFiles returns null for a plain file, so passing a file gives its own length.
		if (files == null) {
			return folder.length();
		}
		for (File file : files) {
			// Subfolders are summed recursively, while folder entries themselves add nothing.
			size += file.isDirectory() ? computeFolderSize(file) : file.length();
		}
		return size;
	}

	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				// count may be smaller than the buffer, so only that many bytes are written.
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
