/*
 * Decodes images from a file path, a content Uri or a byte array into mutable bitmaps, optionally
 * capped to a W x H box, and applies EXIF orientation. The three capped decoders all go through
 * decode: it reads only the bounds first, picks a power-of-two inSampleSize, decodes, then shrinks
 * exactly with createScaledBitmap. read picks the source from the first non-null argument. init
 * must run before a Uri decode, since read opens the stream through the stored context. Rotation
 * builds a new bitmap and recycles the old one, while flips rewrite pixels in place and so need a
 * mutable bitmap.
 */
package com.sytetra.android.FacyCam.libapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Decodes photos as mutable bitmaps and turns or mirrors them. */
public class BitmapHelper {

    private static final BitmapHelper instance = new BitmapHelper();
    private static Context context;

    public static BitmapHelper getInstance() {
        return instance;
    }

    public static void init(Context ctx) {
        // Stores the application context so that no Activity is held in a static field.
        context = ctx.getApplicationContext();
    }

    public static Bitmap decodeBitmapFromFile(String path, int sampleSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A sample size of 2 decodes half the width and half the height. Values that are not
        // powers of two may be rounded down by BitmapFactory.
        opts.inSampleSize = sampleSize;
        opts.inMutable = true;
        return BitmapFactory.decodeFile(path, opts);
    }

    /** W x H caps the size in either orientation; 0 x 0 decodes the full size. */
    public static Bitmap decodeBitmapFromFile(String path, int W, int H) throws IOException {
        return decode(null, path, null, W, H);
    }

    public static Bitmap decodeBitmapFromURI(Uri uri, int W, int H) throws IOException {
        return decode(null, null, uri, W, H);
    }

    public static Bitmap decodeBitmapFromData(byte[] data, int W, int H) throws IOException {
        return decode(data, null, null, W, H);
    }

    private static Bitmap decode(byte[] data, String path, Uri uri, int W, int H) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        float scale = 1;
        // If either cap is 0 or negative, the bounds pass is skipped and the image is decoded at
        // full size.
        if (W > 0 && H > 0) {
            opts.inJustDecodeBounds = true;
            // For a Uri, read opens a new stream on each call, because the bounds pass uses up the
            // first stream.
            read(data, path, uri, opts);
            // An unreadable source leaves outWidth at -1, so null is returned before the full
            // decode.
            if (opts.outWidth <= 0) return null;
            // Example: a 4000x3000 photo with cap 1280x720 gives min(1280/4000, 720/3000) = 0.24.
            // The loop below then doubles the sample while 2*0.24 = 0.48 and 4*0.24 = 0.96 stay at
            // or below 1, stops at 8*0.24 = 1.92, and settles on inSampleSize 4, which decodes
            // 1000x750.
            scale = fitScale(opts.outWidth, opts.outHeight, W, H);
            // the largest power-of-2 sample that still decodes at least the capped size
            while (opts.inSampleSize * 2 * scale <= 1) opts.inSampleSize *= 2;
            opts.inJustDecodeBounds = false;
        }
        opts.inMutable = true;
        Bitmap bitmap = read(data, path, uri, opts);
        // A scale of 1 means the original already fits the cap, so no resampling is needed.
        if (bitmap == null || scale >= 1) return bitmap;
        // Continuing the example: 1000x750 gives min(1280/1000, 720/750) = 0.96, so the final size
        // is 960x720.
        scale = fitScale(bitmap.getWidth(), bitmap.getHeight(), W, H);
        if (scale >= 1) return bitmap;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        // createScaledBitmap can return the source itself when the size does not change, so the
        // source is recycled only when a new bitmap was made.
        if (scaled != bitmap) bitmap.recycle();
        return scaled;
    }

    /** Scale (at most 1) that fits w x h into the cap, long side to the cap's long side. */
    private static float fitScale(int w, int h, int W, int H) {
        // Comparing long side to long side makes the cap independent of orientation. A portrait
        // 3000x4000 photo in a 1280x720 cap also gets 0.24.
        float s = Math.min((float) Math.max(W, H) / Math.max(w, h), (float) Math.min(W, H) / Math.min(w, h));
        return Math.min(s, 1);
    }

    private static Bitmap read(byte[] data, String path, Uri uri, BitmapFactory.Options opts) throws IOException {
        if (data != null) return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (path != null) return BitmapFactory.decodeFile(path, opts);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, opts);
        }
    }

    /** Mirrors the bitmap left-right in place. */
    public static void flipH(Bitmap bitmap) {
        int w = bitmap.getWidth();
        // A single row buffer is reused for every line, so the extra memory is one row rather than
        // the whole image.
        int[] row = new int[w];
        for (int y = 0; y < bitmap.getHeight(); y++) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            // The loop stops when i meets j. With an odd width, the middle pixel stays where it
            // is.
            for (int i = 0, j = w - 1; i < j; i++, j--) {
                int t = row[i]; row[i] = row[j]; row[j] = t;
            }
            bitmap.setPixels(row, 0, w, 0, y, w, 1);
        }
    }

    /** Mirrors the bitmap top-bottom in place. */
    public static void flipV(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] top = new int[w], bottom = new int[w];
        // Only h/2 row pairs are swapped. With an odd height, the middle row stays where it is.
        for (int y = 0; y < h / 2; y++) {
            bitmap.getPixels(top, 0, w, 0, y, w, 1);
            bitmap.getPixels(bottom, 0, w, 0, h - 1 - y, w, 1);
            bitmap.setPixels(bottom, 0, w, 0, y, w, 1);
            bitmap.setPixels(top, 0, w, 0, h - 1 - y, w, 1);
        }
    }

    /** A new bitmap turned by the given degrees, or null when there is no memory for it. */
    public static Bitmap getRotate(Bitmap bitmap, int degrees) {
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // filter=true uses bilinear filtering. The result is a new bitmap, and the caller
            // still owns the source.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** Applies the EXIF orientation of the photo file; the bitmap is returned as is without one. */
    public static Bitmap modifyOrientation(Bitmap bitmap, String path) {
        int orientation;
        try {
            // A photo with no orientation tag reads as ORIENTATION_NORMAL, so it is returned
            // unchanged.
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }
        int degrees = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
            case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
            case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
            // Flips modify the bitmap in place and leave degrees at 0, so the same object is
            // returned. Any orientation value not listed here leaves the bitmap as it was decoded.
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: flipH(bitmap); break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: flipV(bitmap); break;
        }
        if (degrees == 0) return bitmap;
        Bitmap rotated = getRotate(bitmap, degrees);
        // If memory runs out, the unrotated bitmap is kept rather than returning null.
        if (rotated == null) return bitmap;
        if (rotated != bitmap) bitmap.recycle();
        return rotated;
    }
}
