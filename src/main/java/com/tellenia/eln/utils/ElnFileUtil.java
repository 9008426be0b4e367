package com.tellenia.eln.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * File reading helper.
 */
public class ElnFileUtil {

	/**
	 * Whole content of a file as UTF-8 text; "" when it is missing or unreadable.
	 */
	public static String readFileSdcard(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return "";
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// Sized from the file length as it is now. If the file shrinks, the loop stops at end
			// of stream. If it grows, only this many bytes are read.
			byte[] buffer = new byte[(int) file.length()];
			int read = 0;
			// read may return fewer bytes than asked for, so loop until the buffer is full or -1
			// is returned. read then bounds the String to the bytes actually read.
			while (read < buffer.length) {
				int n = in.read(buffer, read, buffer.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return new String(buffer, 0, read, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
