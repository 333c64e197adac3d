/*
 * Drives the beauty editor end to end under Robolectric with native drawing, so pixels read from
 * the screen and from saved files are real. Each test opens the editor in one of two ways.
 * pickPhoto goes through AppMain's button and answers the photo picker, while
 * sharedPhotoOpensInEditorWithoutPicker hands AppMain a photo in an ACTION_VIEW intent. The tests
 * then click panels by view id and check toasts, dialogs, started intents and colours. photo
 * writes a one-colour JPEG that the tests compare against, and photoCenter with near turns "what
 * the user sees" into a colour check. The static BeautyEditor.firstLaunch is reset before each
 * test because one test turns it on.
 */
package com.sytetra.android.FacyCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/** The beauty editor's jobs, from AppMain's button or a shared photo to saving and sharing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class BeautyEditorTest {
    /**
     * Fill colour of every test photo; screen and file pixels are compared to it through near.
     */
    static final int PHOTO = Color.rgb(40, 160, 90);
    /**
     * Editor under test; each test assigns it, and photoCenter, click and item read it.
     */
    BeautyEditor ed;

    /** A 300x400 JPEG of one colour, as a camera app would leave it. */
    static Uri photo(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(PHOTO);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // JPEG at quality 95 is lossy, so decoded pixels can drift a little from PHOTO, which
            // is why comparisons use near and not equality.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(f);
    }

    static AppMain startMain(Intent intent) throws Exception {
        // Phone.setUp runs before AppMain is built and Phone.settle after its setup, the same
        // order CameraMainTest uses.
        Phone.setUp();
        AppMain main = Robolectric.buildActivity(AppMain.class, intent).setup().get();
        Phone.settle();
        return main;
    }

    /** Beauty Editor from AppMain, the photo picker answered with a photo. */
    static BeautyEditor pickPhoto() throws Exception {
        AppMain main = startMain(null);
        main.findViewById(R.id.btnBeautyEditor).performClick();
        // Robolectric records the started intent without launching it, so the test builds
        // BeautyEditor itself from that intent after checking its Mode extra is "INTERNAL".
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("INTERNAL", started.getStringExtra("Mode"));
        BeautyEditor ed = Robolectric.buildActivity(BeautyEditor.class, started).setup().get();
        // In internal mode the editor's first act is an image picker request; receiveResult feeds
        // back RESULT_OK with the cached photo's Uri as a picker would.
        Intent pick = shadowOf(ed).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(ed).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo("pick.jpg")));
        Phone.settle();
        return ed;
    }

    static Bitmap screen(Activity a) {
        View v = a.getWindow().getDecorView();
        // Sized from the decor view, so it needs a laid-out window; a zero width or height makes
        // createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** The colour the user sees in the middle of the photo. */
    int photoCenter() {
        View v = ed.findViewById(R.id.editor_holder);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // getLocationInWindow gives the holder's offset, so the sample is horizontally centred and
        // a third of the way down the holder, in window coordinates.
        return screen(ed).getPixel(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 3);
    }

    static boolean near(int c, int expected) {
        // Each channel must differ by at most 5 and alpha is ignored; for example rgb(44,160,86)
        // against PHOTO differs by 4, 0 and 4 and passes, while a red of 46 fails.
        return Math.abs(Color.red(c) - Color.red(expected)) < 6 && Math.abs(Color.green(c) - Color.green(expected)) < 6
                && Math.abs(Color.blue(c) - Color.blue(expected)) < 6;
    }

    void click(int id) throws Exception {
        ed.findViewById(id).performClick();
        Phone.settle();
    }

    /**
     * Scans every pixel, so the cost grows with the bitmap's area; used to check that a sticker
     * covers more than 100 pixels.
     */
    static int count(Bitmap b, int color) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (near(b.getPixel(x, y), color)) n++;
        return n;
    }

    /** A touch on v at fx of its width and fy of its height. */
    static void touch(View v, int action, float fx, float fy) {
        // Coordinates are fractions of v's size, so fx 0.9 on a 300 px bar gives x 270; idling the
        // main looper then runs whatever the touch posted.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.getWidth() * fx, v.getHeight() * fy, 0));
        ShadowLooper.idleMainLooper();
    }

    static void slide(View bar, float fx) {
        // A down and an up at the same point make a tap that moves a seek bar straight to that
        // fraction.
        touch(bar, MotionEvent.ACTION_DOWN, fx, 0.5f);
        touch(bar, MotionEvent.ACTION_UP, fx, 0.5f);
    }

    void item(int index) throws Exception {
        ((ViewGroup) ed.findViewById(R.id.item_container)).getChildAt(index).performClick();
        Phone.settle();
    }

    static File[] gallery() {
        // The DCIM/FacyCamera folder the editor saves into; listFiles returns null if the folder
        // does not exist.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "FacyCamera").listFiles();
    }

    static MEditorView editorView(BeautyEditor ed) {
        // Child 1 of the holder is cast to MEditorView, so a change in the holder's child order
        // breaks this cast.
        return (MEditorView) ((ViewGroup) ed.findViewById(R.id.editor_holder)).getChildAt(1);
    }

    /** Only the app's first photo gets the automatic retouch and its stars; the tests open later ones. */
    @Before
    public void laterPhoto() {
        // Static flag, so it is set false here before each test; pickedPhotoShowsWithSkinPanel
        // turns it on for its second half.
        BeautyEditor.firstLaunch = false;
    }

    @Test
    public void pickedPhotoShowsWithSkinPanel() throws Exception {
        ed = pickPhoto();
        assertTrue(near(photoCenter(), PHOTO));
        assertTrue(ed.findViewById(R.id.btn_smooth).isShown());
        // With firstLaunch off the editor view has no twinkle.
        assertNull(editorView(ed).twinkle);

        // With the flag on, the opened photo gets a twinkle and the flag is cleared, so only that
        // photo gets it.
        BeautyEditor.firstLaunch = true;
        ed = pickPhoto();
        assertNotNull(editorView(ed).twinkle);
        assertFalse(BeautyEditor.firstLaunch);
    }

    void adjustBrightness(float fx) throws Exception {
        click(R.id.btn_adjust);
        // The adjust panel lists four items; item 0 is the one whose bar starts at 50 and moves
        // the photo's green channel.
        assertEquals(4, ((ViewGroup) ed.findViewById(R.id.item_container)).getChildCount());
        item(0);
        SeekBar bar = ed.findViewById(R.id.seek_strength);
        assertTrue(bar.isShown());
        assertEquals(50, bar.getProgress());
        slide(bar, fx);
    }

    @Test
    public void adjustConfirmKeepsCancelUndoesCompareShowsOriginal() throws Exception {
        ed = pickPhoto();
        // 0.9 of the bar must lift green more than 40 above PHOTO's 160.
        adjustBrightness(0.9f);
        int bright = photoCenter();
        assertTrue(Color.green(bright) > Color.green(PHOTO) + 40);
        click(R.id.btn_edit_confirm);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // the adjustment is baked in and the live tone is back to neutral
        assertEquals(new ColorMatrix(), editorView(ed).getToneColor());
        assertFalse(ed.findViewById(R.id.tool_layout).isShown());
        assertTrue(near(photoCenter(), bright));
        View compare = ed.findViewById(R.id.btn_compare);
        // Holding compare shows the unedited photo; releasing it brings the confirmed edit back.
        touch(compare, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        assertTrue(near(photoCenter(), PHOTO));
        touch(compare, MotionEvent.ACTION_UP, 0.5f, 0.5f);
        assertTrue(near(photoCenter(), bright));

        adjustBrightness(0.1f);
        assertTrue(Color.green(photoCenter()) < Color.green(bright) - 40);
        // Cancel drops the second, darker adjustment and returns to the confirmed bright state,
        // not to the original photo.
        click(R.id.btn_edit_cancel);
        assertTrue(near(photoCenter(), bright));
    }

    @Test
    public void filterPanelAppliesFilterWithItsSlider() throws Exception {
        ed = pickPhoto();
        click(R.id.tab_filter);
        assertTrue(ed.findViewById(R.id.btn_sticker_deco).isShown());
        click(R.id.btn_skin_filters);
        HListView list = ed.findViewById(R.id.list_filters);
        // Six filters are listed; position 1 is the one the message names "Fresh".
        assertEquals(6, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        Phone.settle();
        assertEquals("Fresh", ((TextView) ed.findViewById(R.id.text_message)).getText().toString());
        SeekBar bar = ed.findViewById(R.id.seek_vertical);
        assertTrue(bar.isShown());
        // Filter strength starts at 100; a drag to 0.2 of the vertical bar's height reads 80.
        assertEquals(100, bar.getProgress());
        touch(bar, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        touch(bar, MotionEvent.ACTION_MOVE, 0.5f, 0.2f);
        TextView progress = ed.findViewById(R.id.text_progress);
        assertEquals("80", progress.getText().toString());
        assertTrue(progress.isShown());
        touch(bar, MotionEvent.ACTION_UP, 0.5f, 0.2f);
        // The progress label only shows while the bar is being dragged.
        assertFalse(progress.isShown());
        click(R.id.btn_edit_confirm);
        assertTrue(ed.findViewById(R.id.btn_crop).isShown());
        // After confirming, the crop button is back and the centre colour still passes near
        // against PHOTO.
        assertTrue(near(photoCenter(), PHOTO));
    }

    @Test
    public void filterThumbnailsLoadWhereNumbersHaveOtherDigits() throws Exception {
        // The default locale is saved here and restored in finally so that later tests keep their
        // own locale.
        Locale before = Locale.getDefault();
        // ar-EG formats numbers with digits other than 0 to 9; the test checks that the second
        // filter's thumbnail still gets a drawable.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            ed = pickPhoto();
            click(R.id.tab_filter);
            click(R.id.btn_skin_filters);
            HListView list = ed.findViewById(R.id.list_filters);
            assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.gridItemImage)).getDrawable());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void stickerAndFrameAreSavedToGalleryAndShared() throws Exception {
        // Colours expected from the first sticker and from the frame at item 1, as they appear in
        // the saved file.
        int sticker = Color.rgb(30, 136, 229), frame = Color.rgb(84, 110, 122);
        ed = pickPhoto();
        click(R.id.tab_filter);
        click(R.id.btn_sticker_deco);
        GridView grid = ed.findViewById(R.id.grid_stickers);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        click(R.id.btn_sticker_toggle);
        // The sticker must cover more than 100 screen pixels in its colour once toggled on.
        assertTrue(count(screen(ed), sticker) > 100);
        click(R.id.btn_edit_confirm);
        click(R.id.btn_frame_deco);
        assertEquals(4, ((ViewGroup) ed.findViewById(R.id.item_container)).getChildCount());
        item(1);
        click(R.id.btn_edit_confirm);
        click(R.id.btn_save);

        File[] files = gallery();
        // Exactly one file is expected in the gallery folder after one save.
        assertEquals(1, files.length);
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        // Width 300 matches the source photo; pixel (3,200) sits in the left edge band where the
        // frame colour shows.
        assertEquals(300, saved.getWidth());
        assertTrue(near(saved.getPixel(3, 200), frame));
        assertTrue(count(saved, sticker) > 100);
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        assertEquals(ed.getString(R.string.saved_message),
                ((TextView) dlg.findViewById(R.id.text_dialog_message)).getText().toString());
        // Closing the saved dialog leaves the save panel, which names the written file.
        dlg.findViewById(R.id.btn_dialog_done).performClick();
        assertFalse(dlg.isShowing());
        assertTrue(ed.findViewById(R.id.save_panel).isShown());
        assertEquals("File: " + files[0].getName(), ((TextView) ed.findViewById(R.id.text_save_file)).getText().toString());

        click(R.id.btn_share_chooser);
        Intent chooser = shadowOf(ed).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND whose EXTRA_STREAM is opened through the content
        // resolver and must decode to the 300 px wide image.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(300, BitmapFactory.decodeStream(ed.getContentResolver().openInputStream(stream)).getWidth());

        click(R.id.btn_new_photo);
        // New photo hides the save panel and asks the picker again.
        assertFalse(ed.findViewById(R.id.save_panel).isShown());
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(ed).getNextStartedActivity().getAction());
    }

    @Test
    public void sharedPhotoOpensInEditorWithoutPicker() throws Exception {
        // An ACTION_VIEW with image data, as another app sharing a photo would send; AppMain
        // forwards it with Mode "EXTERNAL".
        AppMain main = startMain(new Intent(Intent.ACTION_VIEW).setDataAndType(photo("shared.jpg"), "image/jpeg"));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("EXTERNAL", started.getStringExtra("Mode"));
        ed = Robolectric.buildActivity(BeautyEditor.class, started).setup().get();
        Phone.settle();
        // No picker is started because the photo came with the intent.
        assertNull(shadowOf(ed).getNextStartedActivity());
        assertTrue(near(photoCenter(), PHOTO));
    }

    @Test
    public void legToolStaysLockedUntilRatedOnline() throws Exception {
        ed = pickPhoto();
        click(R.id.tab_beauty);
        click(R.id.btn_leg_taller);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertFalse(ed.findViewById(R.id.tool_layout).isShown());
        View rateButton = rate.findViewById(R.id.btn_rate);
        assertTrue(rateButton.isShown());
        ConnectivityManager cm = ed.getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be put back; null makes the shadow report no
        // connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        rateButton.performClick();
        // Offline: a toast shows, the dialog stays and nothing is started.
        assertEquals("No Internet connection!", ShadowToast.getTextOfLatestToast());
        assertTrue(rate.isShowing());
        assertNull(shadowOf(ed).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(online);
        rateButton.performClick();
        assertFalse(rate.isShowing());
        // Online: the dialog closes and an intent with a market: Uri is started; after that the
        // leg tool opens its panel.
        Intent market = shadowOf(ed).getNextStartedActivity();
        assertEquals("market", market.getData().getScheme());
        click(R.id.btn_leg_taller);
        assertTrue(ed.findViewById(R.id.tool_layout).isShown());
        assertEquals("Shape Leg - Taller", ((TextView) ed.findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void closeWithUnsavedChangeAsksThenSavesAndExits() throws Exception {
        ed = pickPhoto();
        click(R.id.btn_rotate);
        // Rotate item 0, once confirmed, marks the photo as changed, so close asks before leaving.
        item(0);
        click(R.id.btn_edit_confirm);
        click(R.id.btn_close);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Save change?", ((TextView) ask.findViewById(R.id.text_dialog_title)).getText().toString());
        assertFalse(ed.isFinishing());
        ask.findViewById(R.id.btn_dialog_yes).performClick();
        Phone.settle();
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(ed.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(gallery()[0].getPath());
        // The 300x400 photo saves 400 wide, so the rotation swapped width and height.
        assertEquals(400, saved.getWidth());
    }
}
