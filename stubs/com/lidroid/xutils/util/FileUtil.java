// Stands in for xUtils 2 (com.lidroid.xutils), which is not served: file helpers.
package com.lidroid.xutils.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class FileUtil {
	/** Writes obj to path with Java serialization; false when it could not be written. */
	public static boolean writeSerializable(String path, Object obj) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			try {
				out.writeObject(obj);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
