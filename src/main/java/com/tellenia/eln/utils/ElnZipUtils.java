/*
 * Extracts a zip archive entry by entry into a folder. Before writing, it checks each resolved
 * target path against that folder and stops at the first entry that escapes it.
 */
package com.tellenia.eln.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip extraction.
 */
public class ElnZipUtils {

	/**
	 * Extracts every entry of zipFile into outDir (created if needed), overwriting existing files.
	 * Entries that would land outside outDir are refused.
	 */
	public static boolean unZipFile(String zipFile, String outDir) throws IOException {
		File root = new File(outDir);
		root.mkdirs();
		// The trailing separator keeps a sibling folder such as "out2" from passing the prefix
		// test for "out".
		String rootPath = root.getCanonicalPath() + File.separator;
		ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				File target = new File(root, entry.getName());
				// Canonical paths resolve ".." parts, so an entry named "../a" fails here, and
				// files already written stay on disk.
				if (!target.getCanonicalPath().startsWith(rootPath)) {
					throw new IOException("zip entry outside target dir: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					copy(zin, out, buffer);
				} finally {
					out.close();
				}
			}
		} finally {
			zin.close();
		}
		// Every normal return gives true; any failure surfaces as an IOException instead.
		return true;
	}

	private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}
}
