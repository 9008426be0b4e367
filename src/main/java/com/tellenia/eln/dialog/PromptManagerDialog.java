/*
 * Keeps one progress dialog in static fields, so every caller shares the same instance.
 * startProgressDialog builds the dialog only when none exists and remembers the context it was
 * built with. It then shows the dialog unless that activity is finishing or isFinshActivity is
 * true. stopProgressDialog dismisses the dialog only while the remembered activity is alive and
 * the dialog is showing. Its finally block clears both fields on every path, so the next start
 * always builds a new dialog. Both methods cast the context to Activity, so callers must pass an
 * Activity.
 */
package com.tellenia.eln.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class PromptManagerDialog {

    public static CustomProgressDialog progressDialog = null;
    private static final String TAG = PromptManagerDialog.class.getSimpleName();

    private static Context mContext = null;

    public static void startProgressDialog(final Context context, final String msg, boolean isFinshActivity) {

        // An existing dialog is reused as it is: the new msg and context are ignored, so a second
        // start before a stop keeps the first message.
        if (progressDialog == null) {
            mContext = context;
            Log.i(TAG, "start:startProgressDialog()");
            progressDialog = CustomProgressDialog.createDialog(context);
            progressDialog.setMessage(msg);
            progressDialog.setCancelable(false);
        }
        // isFinishing is checked on the context passed now, not on the stored mContext. Passing
        // true creates the dialog but leaves it hidden.
        if (!((Activity)context).isFinishing() && progressDialog != null && !isFinshActivity) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                Log.i(TAG, "start:startProgressDialog()--->Exception");
                e.printStackTrace();
            }
        }
    }

    public static void startProgressDialog(final Context context, final String msg) {
        startProgressDialog(context, msg, false);
    }

    /**
     * When dismissal is skipped, the finally block still drops the dialog and its context.
     */
    public static void stopProgressDialog() {
        try {
            if (mContext != null && !((Activity) mContext).isFinishing() &&
                    progressDialog != null &&
                    progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
                Log.i(TAG, "start:stopProgressDialog()");
            }
        }catch (java.lang.IllegalArgumentException e){
            Log.i(TAG, "start:stopProgressDialog()-->>IllegalArgumentException");
            e.printStackTrace();
        } catch (Exception e) {
            Log.i(TAG, "start:stopProgressDialog()-->>Exception");
            e.printStackTrace();
        } finally {
            progressDialog = null;
            mContext = null;
        }
    }

}
