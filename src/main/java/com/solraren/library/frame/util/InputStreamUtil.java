/*
 * Buffers a whole stream in memory and decodes it as one string.
 */
package com.solraren.library.frame.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads streams into strings.
 */
public class InputStreamUtil {

	/**
	 * Same as InputStreamTOString(in, "UTF-8").
	 */
	public static String InputStreamTOStringUTF8(InputStream in) {
		return InputStreamTOString(in, "UTF-8");
	}

	/**
	 * Reads in to its end, decodes it with charset and closes it; null for a null stream or on a
	 * read error.
	 */
	public static String InputStreamTOString(InputStream in, String charset) {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			// An unknown charset name throws UnsupportedEncodingException, which is an
			// IOException, so it also yields null.
			return new String(out.toByteArray(), charset);
		} catch (IOException e) {
			return null;
		} finally {
			try {
				// Runs on every path, so the stream is closed even when reading fails; an error on
				// close is ignored.
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
