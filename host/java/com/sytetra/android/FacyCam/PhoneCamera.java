package com.sytetra.android.FacyCam;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the phone's camera device (Robolectric's own camera hands takePicture an empty
 * JPEG): the shot stops the preview and hands over a real JPEG of the picture size, its sensor's
 * top-left quarter red, the rest blue. Registered for the start and the tests in
 * robolectric.properties.
 */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // The JPEG takes the picture size from the camera's current parameters, so it matches the
        // size the app chose.
        Camera.Size size = getParameters().getPictureSize();
        Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        Canvas c = new Canvas(frame);
        // Only the top-left quarter turns red: a 640 by 480 picture gets a red 320 by 240 block.
        c.clipRect(0, 0, size.width / 2, size.height / 2);
        c.drawColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The preview stops before the callbacks run, so the app sees a stopped preview in its
        // picture callback.
        stopPreview();
        shutter.onShutter();
        // The raw callback is never called, and the Camera argument is null.
        jpeg.onPictureTaken(out.toByteArray(), null);
    }
}
