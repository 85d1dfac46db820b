/*
 * Wraps java.io for the cache files: creating directories, deleting files, copying a stream into a
 * file, and writing or reading objects with Java serialization. Failures are logged and returned
 * as false or null instead of thrown. Every stream opened here is closed in a finally block
 * through close, which ignores its own errors.
 */
package com.solraren.tibetandroid.frame.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * @className: FileUtil
 * @description: file helpers for the caches under HLConstants.CACHE_ROOT.
 */
public class FileUtil {

	/**
	 * Creates the directory and its parents when missing.
	 *
	 * @return the directory, even when it could not be created
	 */
	public static File getDirectory(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * @return true if the file was deleted
	 */
	public static boolean deleteFile(String path) {
		// File.delete also returns false when the file is absent or is a non-empty directory.
		return new File(path).delete();
	}

	/**
	 * Copies the stream into the file, replacing it, and closes the stream.
	 *
	 * @return false if anything failed
	 */
	public static boolean writeFile(String path, InputStream in) {
		OutputStream out = null;
		try {
			File file = new File(path);
			makeParent(file);
			// FileOutputStream truncates an existing file before the copy starts.
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.flush();
			return true;
		} catch (Exception e) {
			LogUtil.logDebug(e);
			return false;
		} finally {
			close(out);
			// The caller's input stream is closed as well, even on failure, so it cannot be reused
			// afterwards.
			close(in);
		}
	}

	/**
	 * Writes the object with Java serialization, replacing the file.
	 *
	 * @return false if anything failed, e.g. the object is not Serializable
	 */
	public static boolean writeObject(String path, Object obj) {
		ObjectOutputStream out = null;
		try {
			File file = new File(path);
			makeParent(file);
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(obj);
			out.flush();
			return true;
		} catch (Exception e) {
			LogUtil.logDebug(e);
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * Reads an object written by writeObject.
	 *
	 * @return null if the file is absent or cannot be read
	 */
	public static Object readerObject(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			// Class or serialVersionUID mismatches throw here and come back as null; the caller
			// must cast the result.
			return in.readObject();
		} catch (Exception e) {
			LogUtil.logDebug(e);
			return null;
		} finally {
			close(in);
		}
	}

	private static void makeParent(File file) {
		File parent = file.getParentFile();
		// A bare file name has no parent, so nothing is created.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				// nothing to do
			}
		}
	}
}
