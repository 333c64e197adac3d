package com.sytetra.android.FacyCam.libapi;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The app's assets, read as they are stored. */
public class ResMgr {

    private static AssetManager assets;
    private static String header;

    /** Keeps the context's assets for the other calls and reads the raw header resource. */
    public static void loadHeader(Context context, int resId) {
        assets = context.getApplicationContext().getAssets();
        // assets are kept before the header is read, so they stay available even if reading the
        // header fails.
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // The whole resource is gathered before decoding, so a multi-byte character split
            // between buffers stays intact.
            for (int n; (n = in.read(buf)) > 0; ) text.write(buf, 0, n);
            header = text.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Adds "folder/file" for each file of the asset folder, in name order. */
    public static void getFolderFiles(String folder, List<String> list) {
        try {
            String[] names = assets.list(folder);
            // Sorting gives a stable name order.
            Arrays.sort(names);
            for (String name : names) list.add(folder + "/" + name);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Decodes an asset image as a mutable bitmap; null when it can't be read. */
    public static Bitmap getBitmapPath(String path, int sampleSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize;
        opts.inMutable = true;
        try (InputStream in = assets.open(path)) {
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void writeToFile(String asset, String file) throws IOException {
        try (InputStream in = assets.open(asset)) {
            copy(in, new File(file));
        }
    }

    /**
     * Unpacks the asset zip into folder. With hashNames each entry is stored under
     * AppUtil.getMD5String(its name); existing files are kept unless reCreate.
     */
    public static void unZipFiles(String asset, String folder, boolean reCreate, boolean hashNames) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(assets.open(asset))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.isDirectory()) continue;
                // Only the part after the last '/' is kept. Entries are flattened into folder, and
                // two of the same name share one file.
                String name = entry.getName().substring(entry.getName().lastIndexOf('/') + 1);
                // With hashNames, the file name is the 32-character hex MD5 of the entry's name.
                File out = new File(folder, hashNames ? AppUtil.getMD5String(name) : name);
                // copy leaves the zip stream open for the next entry; a skipped entry is passed
                // over by getNextEntry.
                if (reCreate || !out.exists()) copy(zip, out);
            }
        }
    }

    /** Copies the stream to the file; the stream stays open. */
    static void copy(InputStream in, File file) throws IOException {
        // An existing file is overwritten.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
    }
}
