/*
 * Tests the screens opened from AppMain's buttons and from the settings screen, along with what
 * they store or start. Setup launches AppMain on a fresh phone and keeps its FacyCam preferences.
 * The open helper taps a view, checks which activity the tap asked for, and starts that activity
 * with the same intent. This lets the tests go from main to settings and on to pages, while the
 * activities themselves stay in the test.
 */
package com.sytetra.android.FacyCam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The screens AppMain's buttons open (settings, more apps, gallery) and those settings opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    private AppMain main;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        main = Robolectric.buildActivity(AppMain.class).setup().get();
        Phone.settle();
        prefs = main.getSharedPreferences("FacyCam", Context.MODE_PRIVATE);
    }

    /** Taps the view and starts the activity that the tap asked for. */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        // The activity is not started for real, so the intent is read from the shadow's queue of
        // started activities.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static int drawnFrom(View v) {
        // The resource id a background was inflated from shows which switch image a button is
        // showing.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void settingsSwitchesStoreAndRedraw() {
        AppOptions options = open(main, R.id.btnSettings, AppOptions.class);
        String[] keys = {"BeautyImage_HighRes", "Camera_Live_Preview", "Camera_Timer_Repeat", "Camera_Grid_Lines"};
        int[] ids = {R.id.highResButton, R.id.livePreviewButton, R.id.timerRepeatButton, R.id.gridLinesButton};
        // These are the values each key is expected to hold after its first tap, and a value above
        // 0 means on.
        int[] first = {1, 0, 5, 5};
        for (int i = 0; i < 4; i++) {
            View button = options.findViewById(ids[i]);
            boolean wasOn = drawnFrom(button) == R.drawable.switch_on;
            button.performClick();
            assertEquals(keys[i], first[i], prefs.getInt(keys[i], -1));
            // Each tap must flip the button's image as well as store the value.
            assertEquals(keys[i], wasOn ? R.drawable.switch_off : R.drawable.switch_on, drawnFrom(button));
        }
        // A new settings screen must draw each switch from the stored values alone.
        options = Robolectric.buildActivity(AppOptions.class).setup().get();
        for (int i = 0; i < 4; i++)
            assertEquals(keys[i], first[i] > 0 ? R.drawable.switch_on : R.drawable.switch_off, drawnFrom(options.findViewById(ids[i])));
        options.findViewById(R.id.livePreviewButton).performClick();
        // Tapping live preview again flips it from 0 back to 5.
        assertEquals(5, prefs.getInt("Camera_Live_Preview", -1));
        assertEquals(R.drawable.switch_on, drawnFrom(options.findViewById(R.id.livePreviewButton)));
    }

    @Test
    public void settingsLinksOpenTheirPages() throws Exception {
        AppOptions options = open(main, R.id.btnSettings, AppOptions.class);
        int[] links = {R.id.websiteLayout, R.id.rateAppLayout, R.id.facebookLikeLayout};
        String[] urls = {"https://www.appmaker.example/category/facycam/", "market://details?id=com.appmaker.android.FacyCam",
                "https://www.facebook.com/sharer/sharer.php?u=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dcom.sytetra.android.FacyCam"};
        for (int i = 0; i < links.length; i++) {
            options.findViewById(links[i]).performClick();
            Intent view = shadowOf(options).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }

        options.findViewById(R.id.supportMailLayout).performClick();
        // The mail intent is wrapped in a chooser, so the send intent is read from its
        // EXTRA_INTENT.
        Intent mail = shadowOf(options).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@appmaker.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        for (String page : new String[]{"LegalNotices", "PrivacyPolicy"}) {
            InAppBrowser browser = open(options, page.equals("LegalNotices") ? R.id.legalNoticesLayout : R.id.privacyPolicyLayout, InAppBrowser.class);
            String url = shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl();
            assertEquals("file:///android_asset/pages/" + page + ".html", url);
            // Opening the asset path shows the page the browser loaded is really packaged, and not
            // just a URL string.
            browser.getAssets().open(url.substring("file:///android_asset/".length())).close();
        }

        AppAbout about = open(options, R.id.aboutLayout, AppAbout.class);
        assertEquals("Facy Camera", ((TextView) about.findViewById(R.id.textAppName)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.textVersion)).getText().toString());
    }

    @Test
    public void resetSharedInGoldBuildOnlyClosesSettings() {
        prefs.edit().putInt("App_Shared_Features", 1).commit();
        AppOptions options = open(main, R.id.btnSettings, AppOptions.class);
        options.findViewById(R.id.resetSharedLayout).performClick();
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertTrue(options.isFinishing());
        // The reset tap toasts Done and closes settings, but App_Shared_Features keeps the value
        // 1.
        assertEquals(1, prefs.getInt("App_Shared_Features", 0));
    }

    @Test
    public void moreAppsShowsItsOwnRowWithoutFeed() {
        AppMore more = open(main, R.id.btnMoreApps, AppMore.class);
        ViewGroup apps = more.findViewById(R.id.appsLayout);
        // With no feed loaded, the apps list holds only one row.
        assertEquals(1, apps.getChildCount());
        ViewGroup row = (ViewGroup) apps.getChildAt(0);
        assertEquals("Beauty Makeup - Photo Makeover", ((TextView) row.getChildAt(1)).getText().toString());
        // The row's last child is the install button, and the test reads its label and taps it.
        Button install = (Button) row.getChildAt(row.getChildCount() - 1);
        assertEquals("Install", install.getText().toString());
        install.performClick();
        assertEquals("market://details?id=com.appmaker.android.BeMakeup", shadowOf(more).getNextStartedActivity().getDataString());
    }

    @Test
    public void galleryListsSavedPhotosOnlyNewestFirst() throws Exception {
        GalleryPhotos gallery = open(main, R.id.btnGallery, GalleryPhotos.class);
        GridView grid = gallery.findViewById(R.id.gridPhotos);
        // The gallery screen was opened before any photos were written, so it starts with no tiles
        // and shows the no-photos text.
        assertEquals(0, grid.getCount());
        assertTrue(gallery.findViewById(R.id.textNoPhotos).isShown());

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "FacyCamera");
        folder.mkdirs();
        File older = new File(folder, "a.jpg"), newer = new File(folder, "b.jpg");
        for (File f : new File[]{newer, older})
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        // The older file is dated 60 seconds before the newer one, which fixes the order the
        // gallery must show them in.
        older.setLastModified(newer.lastModified() - 60000);
        // a file that isn't a photo the app saved gets no tile
        new FileOutputStream(new File(folder, "notes.txt")).close();
        gallery = open(main, R.id.btnGallery, GalleryPhotos.class);
        grid = gallery.findViewById(R.id.gridPhotos);
        assertEquals(2, grid.getCount());
        assertTrue(grid.isShown() && !gallery.findViewById(R.id.textNoPhotos).isShown());
        // Tile 0 must be the newer file, and tapping it opens the editor with Mode EXTERNAL and
        // that file's path.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(BeautyEditor.class.getName(), editor.getComponent().getClassName());
        assertEquals("EXTERNAL", editor.getStringExtra("Mode"));
        assertEquals(newer.getAbsolutePath(), editor.getStringExtra("PhotoFile"));
    }
}
