/*
 * Device-side helpers that depend on init having stored a Context, this app's package name and a
 * cache path. Every link opener goes through view, which starts an ACTION_VIEW activity in a new
 * task and ignores ActivityNotFoundException. Save, delete and share all build their file through
 * galleryFile, so a fileName passed to saveImageGallery finds the same file when it is later
 * shared or deleted. versionName, which LibNet sends and compares with the server, stays null if
 * the package lookup fails.
 */
package com.sytetra.android.FacyCam.libapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Device-side helpers: cache folders, installed apps, store and browser links, gallery photos and sharing. */
public class SysHelper {

    public static String versionName;
    private static Context context;
    private static String appPackage;
    private static String cacheFolder;

    /** cachePath ends with "/". */
    public static void init(Context ctx, String packageName, String cachePath) {
        context = ctx;
        appPackage = packageName;
        cacheFolder = cachePath;
        try {
            versionName = ctx.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void createFolders(String[] names) {
        // Example: cacheFolder "/data/.../cache/" plus "clips" creates ".../cache/clips",
        // including any missing parents.
        for (String name : names) AppUtil.createFolder(cacheFolder + name);
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            // The lookup result is ignored; only whether getPackageInfo throws
            // NameNotFoundException matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openMarketStore(String marketUrl) {
        view(marketUrl);
    }

    public static void openBrowser(String url) {
        view(url);
    }

    /** Opens Facebook's share page for this app's store page. */
    public static void showFacebookLike() {
        view("https://www.facebook.com/sharer/sharer.php?u="
                + Uri.encode("https://play.google.com/store/apps/details?id=" + appPackage));
    }

    private static void view(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called on a Context that is
            // not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static File galleryFile(String fileName) {
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "FacyCamera"), fileName);
    }

    /** Writes the bitmap (PNG or JPEG, turned by degrees) to DCIM/FacyCamera/fileName and returns its path. */
    public static String saveImageGallery(Bitmap bitmap, String fileName, boolean isPNG, int degrees) throws IOException {
        File file = galleryFile(fileName);
        // Creates the FacyCamera folder under DCIM if it is missing, before the file is opened.
        AppUtil.createFolder(file.getParent());
        Bitmap image = degrees == 0 ? bitmap : BitmapHelper.getRotate(bitmap, degrees);
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 95 only affects JPEG. PNG is lossless and ignores the quality value.
            image.compress(isPNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Only the rotated copy is recycled. The caller's bitmap is left for the caller to manage.
        if (image != bitmap) image.recycle();
        // The media scan makes the new file show up in gallery apps. It runs in the background and
        // no callback is given.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        return file.getPath();
    }

    /** Deletes fileName from folder, or from DCIM/FacyCamera when folder is null. */
    public static boolean deleteImageGallery(String fileName, String folder) {
        // Returns false if the file does not exist or cannot be deleted.
        return (folder == null ? galleryFile(fileName) : new File(folder, fileName)).delete();
    }

    private static Intent shareIntent(String fileName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The stream is a file: Uri that points at the gallery copy, so the file must already have
        // been saved under that fileName.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(galleryFile(fileName)));
        return intent;
    }

    public static void sharePhotoChooser(Activity activity, String fileName) {
        activity.startActivity(Intent.createChooser(shareIntent(fileName), "Share photo"));
    }

    public static void shareToInstagram(Activity activity, String fileName) {
        Intent intent = shareIntent(fileName);
        intent.setPackage("com.instagram.android");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Setting the package makes startActivity throw when Instagram is missing, and that
            // case is turned into a toast instead of a crash.
            Toast.makeText(activity, "Instagram is not installed!", Toast.LENGTH_SHORT).show();
        }
    }
}
