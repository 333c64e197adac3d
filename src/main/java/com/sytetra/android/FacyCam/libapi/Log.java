package com.sytetra.android.FacyCam.libapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Logging and on-screen messages, active only in the beta (debug) build. */
public class Log {

    private static boolean debug = false;
    private static Context context;

    public static void init(boolean isDebug, Context ctx) {
        // The application context is kept, so the toast does not hold on to an activity.
        debug = isDebug;
        context = ctx.getApplicationContext();
    }

    public static void d(String tag, String msg) {
        if (debug) android.util.Log.d(tag, msg);
    }

    /** Shows a toast; callers may be on any thread. */
    public static void showMsg(final String msg) {
        if (!debug) return;
        // Posting to the main looper lets showMsg be called from worker threads, such as LibNet's.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
