/*
 * Checks three camera building blocks without opening the camera screen. AspectLayout is measured
 * directly in fixed space. CameraHelper chooses preview and picture sizes from size lists written
 * into the shadow camera's parameters, with the screen size fixed through AppMain's statics.
 * TimerView is inflated from camera_main and its ticks are stepped with the main looper.
 */
package com.sytetra.android.FacyCam;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.texfilter.TexImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraRulesTest {

    /**
     * Measures with an exact 340x500 spec after setting the ratio; the caller's padding sets how
     * much of that space is content.
     */
    private static int[] measure(AspectLayout layout, double ratio) {
        layout.setAspectRatio(ratio);
        layout.measure(View.MeasureSpec.makeMeasureSpec(340, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        return new int[]{layout.getMeasuredWidth(), layout.getMeasuredHeight()};
    }

    @Test
    public void aspectLayoutFitsContentToRatioInsidePadding() {
        AspectLayout layout = new AspectLayout(RuntimeEnvironment.getApplication(), null);
        layout.setPadding(10, 10, 10, 10);
        // content 320x480: a wider target cuts the height, a narrower one the width
        assertArrayEquals(new int[]{340, 446}, measure(layout, 0.75));
        assertArrayEquals(new int[]{260, 500}, measure(layout, 0.5));
        // within 1% of the space, or turned off with 0, the space is kept; a negative ratio is ignored
        assertArrayEquals(new int[]{340, 500}, measure(layout, 0.67));
        assertArrayEquals(new int[]{340, 500}, measure(layout, 0));
        assertArrayEquals(new int[]{340, 500}, measure(layout, -1));
    }

    /** Sets up the front camera (the helper's default) with the given size lists, portrait 480x800. */
    private static String[] setUpCamera(String previews, String pictures) throws Exception {
        Phone.setUp();
        // Screen size statics are set before the helper picks sizes from them.
        AppMain.screenWidth = 480;
        AppMain.screenHeight = 800;
        Camera device = Camera.open(1);
        Camera.Parameters params = device.getParameters();
        // The original settings string is kept here and unflattened back at the end.
        String saved = params.flatten();
        // The size lists are replaced with the given comma-separated lists before the helper opens
        // the camera.
        params.set("preview-size-values", previews);
        params.set("picture-size-values", pictures);
        device.release();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraHelper helper = new CameraHelper(activity, new TexImage(activity));
        // setUpCamera opens the camera and picks sizes; the chosen preview-size and picture-size
        // are read back before release.
        helper.setUpCamera();
        Camera.Parameters chosen = helper.getCamera().getParameters();
        String[] sizes = {chosen.get("preview-size"), chosen.get("picture-size")};
        helper.releaseCamera();
        chosen.unflatten(saved);
        return sizes;
    }

    @Test
    public void cameraSizesFollowScreenShapeAndPreview() throws Exception {
        // portrait 480x800 compares as 800x480 (5:3): 400x240 is closest but smaller than the screen;
        // with no picture of the preview size, the closest shape at least as large is taken
        assertArrayEquals(new String[]{"1280x720", "1920x1080"},
                setUpCamera("640x480,400x240,1280x720", "2048x1536,640x360,1920x1080"));
        // 800/480 is about 1.67, 1280x720 is about 1.78 and 640x480 about 1.33; here a picture of
        // the preview size exists, so it is taken.
        assertArrayEquals(new String[]{"1280x720", "1280x720"},
                setUpCamera("640x480,1280x720", "2048x1536,1280x720,1920x1080"));
    }

    @Test
    public void timerCountsDownOncePerSecondAndCancels() {
        // camera_main is inflated without an activity just to get the TimerView and its countdown
        // text.
        View screen = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.camera_main, null);
        TimerView timer = screen.findViewById(R.id.timerView);
        TextView count = screen.findViewById(R.id.countdownText);
        final List<Integer> ticks = new ArrayList<>();
        timer.setTimerListener(new TimerView.TimerListener() {
            public void onFinish() {
                ticks.add(-1);
            }

            public void onTick(int remaining) {
                ticks.add(remaining);
            }
        });
        Looper looper = Looper.getMainLooper();

        // A start of 0 leaves the text empty and adds no tick.
        timer.start(0);
        assertEquals("", count.getText().toString());
        timer.start(3);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals("3", count.getText().toString());
        shadowOf(looper).idleFor(1, SECONDS);
        assertEquals("2", count.getText().toString());
        // a new start while running restarts the count with no second chain of ticks
        timer.start(2);
        shadowOf(looper).idleFor(5, SECONDS);
        // 3 from the first start, 2 a second later, then the restart's 2, 1 and 0, then -1 from
        // onFinish.
        assertEquals(List.of(3, 2, 2, 1, 0, -1), ticks);
        assertEquals(View.GONE, timer.getVisibility());
        assertFalse(timer.isRunning());

        ticks.clear();
        timer.start(5);
        timer.cancel();
        shadowOf(looper).idleFor(10, SECONDS);
        // Cancel right after start leaves only the first tick, 5, with no finish and the view
        // gone.
        assertEquals(List.of(5), ticks);
        assertEquals(View.GONE, timer.getVisibility());
        assertFalse(timer.isRunning());
    }
}
