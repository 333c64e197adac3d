/*
 * Runs as a Robolectric JUnit test so the app starts without a device. The phone is prepared
 * first, then the launcher activity is looked up and created through its full start-up. Background
 * work is drained before the decor view is drawn into a bitmap and saved as a PNG.
 */
package com.sytetra.android.FacyCam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's host for a run, not a test: on the Phone, starts the launcher activity that the
 * manifest names, lets its start-up work finish and writes a picture of the screen to
 * target/screen-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        // Permissions and cameras must exist before the activity is built, so that its creation
        // already sees them.
        Phone.setUp();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // If the manifest declares no launcher activity, launch is null and this line throws.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Phone.settle();

        View screen = activity.getWindow().getDecorView();
        // The qualifiers give 360dp by 640dp at xhdpi (2x), so the picture is 720 by 1280 pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // FileOutputStream throws if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen-main.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // If clipsPath is not a directory, list() returns null and this line throws.
        System.out.println("Started " + launcher.getSimpleName() + "; clips unpacked: "
                + new File(AppMain.clipsPath).list().length + "; picture of the screen: target/screen-main.png");
    }
}
