/*
 * Process-wide helpers for pixel conversion, a network check, a single modal loading dialog, MD5
 * hex, folder creation, two-finger gesture geometry and string lookup. init must run before dp2Px,
 * hasInternet or getStringRS, because they read the static context, which is null until then.
 * screenWidth is read once in init and nothing here updates it later.
 */
package com.sytetra.android.FacyCam.libapi;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppUtil {

    private static final AppUtil instance = new AppUtil();
    public static Context context;
    public static int screenWidth;
    private static ProgressDialog loading;

    public static AppUtil getInstance() {
        return instance;
    }

    public static void init(Context ctx) {
        context = ctx;
        screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2Px(float dp) {
        // Example: 16 dp at density 2.75 gives 44.0, which rounds to 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean hasInternet() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so that case counts as
        // offline.
        return info != null && info.isConnected();
    }

    /** One modal loading indicator at a time; a new one replaces the old. */
    public static void showLoading(Context ctx) {
        // Dismisses the previous dialog first so its reference is not overwritten while it is
        // still on screen.
        hideLoading();
        loading = ProgressDialog.show(ctx, null, "Loading...", true, false);
    }

    public static void hideLoading() {
        // Any exception from dismiss is printed and swallowed, and the field is cleared either
        // way, so the next show starts fresh.
        try {
            if (loading != null) loading.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loading = null;
    }

    /** Lower-case hex MD5 of the string's UTF-8 bytes. */
    public static String getMD5String(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 keeps the value non-negative, and %032x pads with leading
            // zeros, so a digest whose first byte is 0x0a still yields exactly 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean createFolder(String path) {
        File folder = new File(path);
        // Returns true if the directory already exists. Returns false if mkdirs fails, for example
        // when a plain file already occupies the path.
        return folder.isDirectory() || folder.mkdirs();
    }

    /** Distance between the first two pointers. */
    public static float spacing(MotionEvent event) {
        // The event needs at least two pointers, because getX(1) is called without a check.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /** Angle in degrees of the line from the second pointer to the first. */
    public static float rotation(MotionEvent event) {
        double dx = event.getX(0) - event.getX(1);
        double dy = event.getY(0) - event.getY(1);
        // atan2 returns a value in -180..180 degrees. Example: dx 0, dy 10 gives 90.
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    public static void midPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    public static String getStringRS(int resId) {
        return context.getString(resId);
    }
}
