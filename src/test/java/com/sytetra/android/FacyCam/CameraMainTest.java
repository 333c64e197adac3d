/*
 * Drives CameraMain, opened from AppMain's face or beauty camera button, against Robolectric's
 * shadow camera. open and start fill the shared screen controller and cam fields, which the other
 * helpers read. The tests check which controls each mode shows, the preview shape and orientation,
 * photos written by the save thread, key handling, the preferences stored through PrefSave, and
 * that the device camera is released on stop and finish. savedPhoto waits on the media scanner
 * shadow because saving runs off the main looper.
 */
package com.sytetra.android.FacyCam;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.sytetra.android.FacyCam.libapi.AppUtil;
import com.sytetra.android.FacyCam.libapi.PrefSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraMainTest {

    /**
     * Kept so the gallery test can drive pause, stop, restart and resume by hand.
     */
    private ActivityController<CameraMain> screen;
    private CameraMain cam;

    /** Starts the app and clicks its camera button; returns the intent the app starts. */
    private Intent cameraIntent(int button) throws Exception {
        Phone.setUp();
        AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
        Phone.settle();
        main.findViewById(button).performClick();
        // Runs 200 ms of main looper time so that delayed work posted by the click has started the
        // camera intent before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(200, MILLISECONDS);
        return shadowOf(main).getNextStartedActivity();
    }

    private void start(Intent intent) throws Exception {
        // setup runs create, start and resume in one go.
        screen = Robolectric.buildActivity(CameraMain.class, intent).setup();
        cam = screen.get();
        Phone.settle();
    }

    private void open(int button) throws Exception {
        start(cameraIntent(button));
    }

    /** The device camera the screen holds now, through the host's PhoneCamera. */
    private Camera camera() {
        // Reads the private field "cameraHelper" by reflection, so renaming that field breaks
        // every test that uses camera(); the Camera it returns changes after a reopen.
        CameraHelper helper = ReflectionHelpers.getField(cam, "cameraHelper");
        return helper.camera;
    }

    private View view(int id) {
        return cam.findViewById(id);
    }

    private void click(int id) throws Exception {
        view(id).performClick();
        Phone.settle();
    }

    private String hint() {
        return ((TextView) view(R.id.hintText)).getText().toString();
    }

    /** Waits for the photo the save thread writes and decodes it. */
    private Bitmap savedPhoto() throws Exception {
        // Polls up to 200 times 50 ms, about ten seconds, for a scanned path; the save runs on its
        // own thread, so idling the looper cannot drive it. On timeout the checks below fail.
        for (int i = 0; i < 200 && ShadowMediaScannerConnection.getSavedPaths().isEmpty(); i++) Thread.sleep(50);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "FacyCamera");
        String[] files = dir.list();
        assertEquals(1, files.length);
        // Name must be "Photo_", exactly twelve digits, then ".jpg".
        assertTrue(files[0].matches("Photo_\\d{12}\\.jpg"));
        return BitmapFactory.decodeFile(new File(dir, files[0]).getPath());
    }

    private static boolean red(int pixel) {
        // Red means a red channel over 200 with blue under 60; green is not checked.
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    @Test
    public void faceCameraTakesMirroredPortraitPhoto() throws Exception {
        open(R.id.btnFacyCam);
        for (int id : new int[]{R.id.topMenu, R.id.shutterButton, R.id.filterToggle, R.id.beautyMenuButton, R.id.filterMenuButton})
            assertTrue(view(id).isShown());
        assertFalse(view(R.id.effectToggleContainer).isShown());
        // the preview keeps the camera's 4:3 shape on the 320 px wide screen
        assertEquals(426, view(R.id.aspectLayout).getHeight());
        // the front sensor sits at 270; its mirrored preview is turned 90, not 270, to stand upright
        assertEquals(90, shadowOf(camera()).getDisplayOrientation());

        click(R.id.shutterButton);
        assertEquals("Saving...", ShadowToast.getTextOfLatestToast());
        // Preview stops while the shot is saved and is running again after one second of looper
        // time.
        assertFalse(shadowOf(camera()).isPreviewing());
        Bitmap photo = savedPhoto();
        // front camera: turned upright and mirrored, so the sensor's top-left lands bottom-right
        assertEquals(240, photo.getWidth());
        assertEquals(320, photo.getHeight());
        assertTrue(red(photo.getPixel(230, 310)));
        assertFalse(red(photo.getPixel(10, 10)));
        shadowOf(Looper.getMainLooper()).idleFor(1, SECONDS);
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void beautyCameraTakesPhotoWithBackCameraOnVolumeKey() throws Exception {
        open(R.id.btnBeautyCam);
        // The beauty camera shows the effect toggle and hides the beauty menu, the opposite of the
        // face camera.
        assertTrue(view(R.id.effectToggleContainer).isShown());
        assertFalse(view(R.id.beautyMenuButton).isShown());
        click(R.id.switchCameraButton);
        click(R.id.effectToggleContainer);
        click(R.id.beautyLevelButton3);
        assertEquals("Beauty 3", hint());
        // Picking level 3 stores 3 under "Camera_Beauty_Level" and shows "Beauty 3" as the hint.
        assertEquals(3, PrefSave.getInt("Camera_Beauty_Level", 0));

        // Volume down is consumed (returns true) and takes the shot.
        assertTrue(cam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        Bitmap photo = savedPhoto();
        // back camera: turned a quarter clockwise, the sensor's top-left lands top-right
        assertEquals(240, photo.getWidth());
        assertTrue(red(photo.getPixel(230, 10)));
        assertFalse(red(photo.getPixel(10, 310)));
    }

    @Test
    public void filterBarListsFolderFiltersAndAppliesPick() throws Exception {
        open(R.id.btnBeautyCam);
        click(R.id.filterToggle);
        ViewGroup list = (ViewGroup) view(R.id.filterList);
        assertTrue(list.isShown());
        // Six filters are listed, with "Milktea" third.
        assertEquals(6, list.getChildCount());
        assertEquals("Milktea", ((TextView) list.getChildAt(2).findViewById(R.id.gridItemName)).getText().toString());
        // a tap on the third filter
        View item = list.getChildAt(2);
        // A real down and up 50 ms apart at the item's middle goes through the list's own touch
        // handling, rather than performItemClick.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Phone.settle();
        assertEquals("Milktea", ((TextView) view(R.id.filterName)).getText().toString());
        // The tapped filter's index, 2, is stored under "Camera_Beauty_Filter".
        assertEquals(2, PrefSave.getInt("Camera_Beauty_Filter", 0));
    }

    @Test
    public void stickerBarChangesDecoAndSceneClip() throws Exception {
        open(R.id.btnFacyCam);
        click(R.id.beautyMenuButton);
        GridView grid = (GridView) view(R.id.stickerGrid);
        assertTrue(grid.isShown());
        assertTrue(view(R.id.categoryEyes).isShown());
        // In the face camera the sticker grid shows the eyes category and hides scene; its fourth
        // grid item stores "A01.png".
        assertFalse(view(R.id.categoryScene).isShown());
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 0);
        Phone.settle();
        assertEquals("A01.png", PrefSave.getStr("Camera_Facy_Deco"));
        click(R.id.categoryEyes);
        // The eyes category lists three items.
        assertEquals(3, grid.getAdapter().getCount());

        click(R.id.filterMenuButton);
        // The filter menu swaps in the scene category; item 2 stores the MD5 of the clip name, and
        // a file by that hash must exist under clipsPath.
        assertTrue(view(R.id.categoryScene).isShown());
        assertFalse(view(R.id.categoryEars).isShown());
        grid.performItemClick(null, 2, 0);
        Phone.settle();
        String clip = AppUtil.getMD5String("02_Snow.avi");
        assertEquals(clip, PrefSave.getStr("Camera_Facy_Video"));
        assertTrue(new File(AppMain.clipsPath + clip).isFile());
    }

    @Test
    public void topBarControlsRespond() throws Exception {
        Intent intent = cameraIntent(R.id.btnFacyCam);
        // The grid setting and the camera infos allowing the shutter sound to be turned off are
        // set before start, so the screen reads them as it opens.
        PrefSave.setInt("Camera_Grid_Lines", 5);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            info.canDisableShutterSound = true;
            ShadowCamera.addCameraInfo(id, info);
        }
        start(intent);

        // flash cycles off -> on -> auto -> off on the device camera
        for (int i = 0; i < 3 && !hint().equals("Flash OFF"); i++) click(R.id.flashButton);
        click(R.id.flashButton);
        assertEquals("Flash ON", hint());
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera().getParameters().getFlashMode());
        click(R.id.flashButton);
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera().getParameters().getFlashMode());

        // The shutter sound starts enabled and one click disables it on the camera.
        assertTrue(shadowOf(camera()).isShutterSoundEnabled());
        click(R.id.shutterSoundButton);
        assertFalse(shadowOf(camera()).isShutterSoundEnabled());

        View grid = view(R.id.gridLines);
        Bitmap lines = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(lines));
        // With the stored grid setting, a line passes at one third of the width while the centre
        // stays transparent.
        assertTrue(Color.alpha(lines.getPixel(grid.getWidth() / 3, grid.getHeight() / 2)) > 0);
        assertEquals(0, Color.alpha(lines.getPixel(grid.getWidth() / 2, grid.getHeight() / 2)));

        click(R.id.settingsButton);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        // The settings dialog shows both the flash and the shutter sound rows.
        assertTrue(settings.findViewById(R.id.flashContainer).isShown());
        assertTrue(settings.findViewById(R.id.shutterSoundContainer).isShown());
    }

    @Test
    public void galleryTripReopensCameraAndBackKeyClosesPanelThenScreen() throws Exception {
        open(R.id.btnFacyCam);
        click(R.id.galleryButton);
        Intent gallery = shadowOf(cam).getNextStartedActivity();
        assertEquals(GalleryPhotos.class.getName(), gallery.getComponent().getClassName());
        assertEquals("Start", gallery.getStringExtra("Mode"));
        // the camera is let go while the gallery shows and opened again on return
        Camera before = camera();
        screen.pause().stop();
        // Stop releases the camera; resume opens a different Camera object and starts its preview.
        assertTrue(shadowOf(before).isReleased());
        screen.restart().start().resume();
        Camera reopened = camera();
        assertTrue(reopened != before && shadowOf(reopened).isPreviewing());

        click(R.id.filterToggle);
        assertTrue(view(R.id.filterPanel).isShown());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back closes the open filter panel without finishing; the second finishes the
        // screen and releases the camera.
        cam.dispatchKeyEvent(back);
        assertFalse(view(R.id.filterPanel).isShown());
        assertFalse(cam.isFinishing());
        cam.dispatchKeyEvent(back);
        assertTrue(cam.isFinishing());
        assertTrue(shadowOf(reopened).isReleased());
    }

    @Test
    public void timerCountsDownWithBeepsAndShoots() throws Exception {
        open(R.id.btnBeautyCam);
        click(R.id.timerButton);
        // One click sets a 5 s timer and stores 5 under "Camera_Timer_Value".
        assertEquals("Timer: 5s", hint());
        assertEquals(5, PrefSave.getInt("Camera_Timer_Value", 0));
        click(R.id.shutterButton);
        assertTrue(view(R.id.timerView).isShown());
        assertEquals("5", ((TextView) view(R.id.countdownText)).getText().toString());
        // the first number already stands in the middle of the preview, not at its top
        View timer = view(R.id.timerView), number = view(R.id.countdownText);
        // Within 1 px, the number's vertical centre equals the timer view's centre.
        assertEquals(timer.getHeight() / 2f, number.getTranslationY() + number.getMeasuredHeight() / 2f, 1);
        shadowOf(Looper.getMainLooper()).idleFor(5, SECONDS);
        assertFalse(view(R.id.timerView).isShown());
        // the countdown beeps: beep2 at 3 and 2, beep1 at 1
        SoundPool pool = ReflectionHelpers.getStaticField(SoundEffects.class, "soundPool");
        assertEquals(2, shadowOf(pool).getResourcePlaybacks(R.raw.beep2).size());
        assertEquals(1, shadowOf(pool).getResourcePlaybacks(R.raw.beep1).size());
        // After five seconds of looper time, the timed shot is saved 320 px tall.
        assertEquals(320, savedPhoto().getHeight());
    }
}
