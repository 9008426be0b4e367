/*
 * Wraps android.util.Log so that each message goes to logcat and, when external storage is
 * mounted, is also appended to a daily file. The static debugger switch gates both outputs, and
 * saveToSd also gates the file. storeLog builds one line per message and appends it to
 * SAVE_LOG_DIR_PATH/yyyyMMdd.log, creating the directory and file as needed, so all messages from
 * one day share a file. The one-argument overloads all log at info level under the tag LogUtil.
 * e(tag, Exception) turns a stack trace into an error message.
 */
package com.tellenia.eln.utils;

import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class LogUtil {
	public static final String TAG = LogUtil.class.getSimpleName();
	/**
	 * Public and mutable, so other code can turn off logcat and file output together at run time.
	 */
	public static  boolean debugger = true;
	private static boolean saveToSd = true;

	/**
	 * Evaluated once when the class loads, from the external storage root at that moment.
	 */
	public static final String SAVE_LOG_DIR_PATH = Environment
			.getExternalStorageDirectory() + "/CUBE/Debug";

	// the path to store log with file name: timestamp, one day one log file
	private static String GetSaveLogFileName() {
		// Starts from untimed.log and replaces it with a yyyyMMdd name built from the current
		// time.
		String name = SAVE_LOG_DIR_PATH + "/untimed.log";
		long date = System.currentTimeMillis();
		if (date != 0) {
			String timestamp = DateFormat.format("yyyyMMdd", date).toString();
			name = SAVE_LOG_DIR_PATH + "/" + timestamp + ".log";
		}
		return name;
	}

	/**
	 * The five level methods differ only in which Log call they make. Each one writes to the file
	 * only when saveToSd is set and storage is mounted, and this is checked on every call.
	 */
	public static void v(String tag, String msg) {
		if (debugger) {
			Log.v(tag, msg);
			if (saveToSd && existSD()) {
				storeLog(tag, msg);
			}
		}
	}

	public static void d(String tag, String msg) {
		if (debugger) {
			Log.d(tag, msg);
			if (saveToSd && existSD()) {
				storeLog(tag, msg);
			}
		}
	}

	public static void i(String tag, String msg) {
		if (debugger) {
			Log.i(tag, msg);
			if (saveToSd && existSD()) {
				storeLog(tag, msg);
			}
		}
	}

	public static void w(String tag, String msg) {
		if (debugger) {
			Log.w(tag, msg);
			if (saveToSd && existSD()) {
				storeLog(tag, msg);
			}
		}
	}

	public static void e(String tag, String msg) {
		if (debugger) {
			Log.e(tag, msg);
			if (saveToSd && existSD()) {
				storeLog(tag, msg);
			}
		}
	}

	/**
	 * Appends one line per call: timestamp, a tab, tag, a dash and a tab, then the message,
	 * followed by a carriage return and the line separator from println.
	 */
	public static void storeLog(String tag, String msg) {
		File fileDir = new File(SAVE_LOG_DIR_PATH);
		// If the directory is missing and cannot be made, the message goes to logcat as an error
		// and is not stored.
		if (!fileDir.exists() && !fileDir.mkdirs()) {
			Log.e(tag, "Failed to create directory " + SAVE_LOG_DIR_PATH);
			return;
		}

		File file = new File(GetSaveLogFileName());
		if (!file.exists()) {
			try {
				if (!file.createNewFile()) {
					Log.e(tag, "Failed to create log file "
							+ GetSaveLogFileName());
					return;
				}
			} catch (IOException e) {
				// An IOException here is only printed; the append below still runs, and
				// FileOutputStream creates the file if it can.
				e.printStackTrace();
			}
		}

		try {
			// Append mode keeps the earlier entries of the same day; the file is opened and closed
			// again for every message.
			FileOutputStream fos = new FileOutputStream(file, true);
			PrintWriter out = new PrintWriter(fos);

			long t = System.currentTimeMillis();
			String datetime = TimeUnit.getStringDateLongest();
			out.println(datetime + "  \t" + tag + " -\t" + msg + '\r');
			out.flush();
			out.close();
		} catch (FileNotFoundException fnf) {
			fnf.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends raw content, with no timestamp or newline, to any path, creating parent directories
	 * first.
	 */
	private static void storeFile(String filePath, String content) {
		File file = new File(filePath);

		File fileDir = file.getParentFile();
		if (!fileDir.exists() && !fileDir.mkdirs()) {
			Log.e("storeFile",
					"Failed to create directory " + fileDir.getAbsolutePath());
			return;
		}

		if (!file.exists()) {
			try {
				if (!file.createNewFile()) {
					Log.e("storeFile",
							"Failed to create file " + file.getAbsolutePath());
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			FileOutputStream fos = new FileOutputStream(file, true);
			PrintWriter out = new PrintWriter(fos);
			out.print(content);
			out.flush();
			out.close();
		} catch (FileNotFoundException fnf) {
			fnf.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean existSD() {
		// True only in the MEDIA_MOUNTED state; read-only or removed storage turns file logging
		// off.
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * Create a log TAG for the specified class. A typical implementation will
	 * use code similar to:
	 * 
	 * private static final String TAG = makeLogTag(MyClass.class);
	 * 
	 * @param cls
	 *            the class you're creating a TAG for.
	 * @return a token suitable for use with Log methods.
	 */
	public static String makeLogTag(Class cls) {
		return "Androidpn_" + cls.getSimpleName();
	}

	/**
	 * Routes to info level under the fixed tag LogUtil, like the other one-argument overloads.
	 */
	public static void w(String msg) {
		LogUtil.i("LogUtil", msg);
	}

	public static void e(String msg) {
		LogUtil.i("LogUtil", msg);
	}

	/**
	 * Does nothing for a null exception. Otherwise the full stack trace, including causes, is
	 * logged as one error message and is also stored to the file when file logging is on.
	 */
	public static void e(String tag, Exception e) {
		if (e != null) {
			Writer writer = new StringWriter();
			PrintWriter pw = new PrintWriter(writer);
			
			e.printStackTrace(pw);
			String err = writer.toString();
			LogUtil.e(tag, err);
			pw.close();
		}
	}

	public static void d(String msg) {
		LogUtil.i("LogUtil", msg);
	}

	public static void i(String msg) {
		LogUtil.i("LogUtil", msg);
	}
}
