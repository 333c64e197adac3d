package com.sytetra.android.FacyCam;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppMainTest {

    @Test
    public void startPreparesFaceDataAndClips() throws Exception {
        Phone.setUp();
        AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
        Phone.settle();

        String cache = main.getCacheDir().getCanonicalPath() + "/";
        assertTrue(new File(cache + "frontalface.xml").isFile());
        assertTrue(new File(AppMain.clipsPath
                + com.sytetra.android.FacyCam.libapi.AppUtil.getMD5String("01_Hearts.avi")).isFile());
        assertTrue(main.findViewById(R.id.btnFacyCam).isShown());
    }
}
