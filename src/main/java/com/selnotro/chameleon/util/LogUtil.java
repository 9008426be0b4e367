/*
 * Sends log messages to Android's Logcat and, when ElnUrl.debugger is set, also appends them to a
 * log file for the current day under ElnUrl.CACHE_FILE_PATH plus "DeBug". Each two-argument level
 * method checks the flag, writes to Logcat at its level and then calls storeLog. storeLog creates
 * the directory and the day's file if needed, then appends one timestamped line. Every
 * one-argument overload routes through i with TAG, so all of them log at info level.
 */
package com.selnotro.chameleon.util;

import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.tellenia.eln.utils.ElnUrl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The log utility class.
 */
public class LogUtil {
    public static final String TAG = LogUtil.class.getSimpleName();
    public static final String SAVE_LOG_DIR_PATH = ElnUrl.CACHE_FILE_PATH+"DeBug";
    /**
     * Builds "<dir>/<yyyyMMdd>.log", so all entries from one calendar day share a file. The
     * untimed.log name is kept only when currentTimeMillis returns 0.
     */
    private static String GetSaveLogFileName() {
        String tFileName = SAVE_LOG_DIR_PATH + "/untimed.log";
        long time = System.currentTimeMillis();
        if(time!=0){
            String strDate = DateFormat.format("yyyyMMdd", time).toString();
            tFileName = SAVE_LOG_DIR_PATH + "/" + strDate + ".log";
        }

        return tFileName;
    }

    public static void v(String tag, String msg) {
        if (ElnUrl.debugger) {
            Log.v(tag, msg);
        }
        if (ElnUrl.debugger) {
            storeLog(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (ElnUrl.debugger) {
            Log.d(tag, msg);
        }
        if (ElnUrl.debugger) {
            storeLog(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (ElnUrl.debugger) {
            Log.i(tag, msg);
        }
        if (ElnUrl.debugger) {
            storeLog(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (ElnUrl.debugger) {
            Log.w(tag, msg);
        }
        if (ElnUrl.debugger) {
            storeLog(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (ElnUrl.debugger) {
            Log.e(tag, msg);
        }
        if (ElnUrl.debugger) {
            storeLog(tag, msg);
        }
    }

    /**
     * storeLog does not check ElnUrl.debugger itself, so direct calls write even when debugging is
     * off. If the directory is missing and cannot be created, the call logs to Logcat and returns.
     * An IOException from createNewFile is only printed, and the append is still attempted.
     */
    public static void storeLog(String tag, String msg) {


        File fileDir = new File(SAVE_LOG_DIR_PATH);
        if (!fileDir.exists()) {
            if (!fileDir.mkdirs()) {
                Log.e(tag, "Failed to create directory " + SAVE_LOG_DIR_PATH);
                return;
            }
        }
        File file = new File(GetSaveLogFileName());
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    Log.e(tag, "Failed to create log file " + GetSaveLogFileName());
                    return;
                }
            } catch (IOException e) {
               e.printStackTrace();
            }
        }
        try {
            // The true flag opens the file for appending, which keeps earlier entries of the day.
            // Each call opens and closes the file again.
            FileOutputStream fOutputStream = new FileOutputStream(file, true);
            PrintWriter out = new PrintWriter(fOutputStream);
            long time = System.currentTimeMillis();
            String tStr = TimeUnit.getStringDateLongest();
            // Each line holds the timestamp, two spaces and a tab, the tag, " -" and a tab, then
            // the message. A carriage return comes before println's own line separator.
            out.println(tStr + "  \t" + tag + " -\t" + msg + '\r');
            out.flush();
            out.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks if we have an External Storage to read and write
     *
     * @return true if have, false otherwise.
     */
    public static boolean existSD() {
        String sdStatus = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as usable, so a read-only mount returns false.
        if (!Environment.MEDIA_MOUNTED.equals(sdStatus)) {
            return false;
        } else {
            return true;
        }
    }

    public static String makeLogTag(Class cls) {
        // For example, makeLogTag(LogUtil.class) gives "Androidpn_LogUtil".
        return "Androidpn_" + cls.getSimpleName();
    }

    public static void w(String msg) {
        i(TAG, msg);
    }

    public static void e(String msg) {
        i(TAG, msg);
    }

    /**
     * print the error stack.
     *
     * @param tag
     * @param e
     */
    public static void e(String tag, Exception e) {
        // A null exception logs nothing. Otherwise the full stack trace text goes through e(tag,
        // String), so it reaches Logcat at error level and the file.
        if (e != null) {
            StringWriter writer = new StringWriter();
            PrintWriter pw = new PrintWriter(writer);
            e.printStackTrace(pw);
            String err = writer.toString();
            e(tag, err);
            pw.close();
        }
    }

    public static void d(String msg) {
        i(TAG, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }


}
