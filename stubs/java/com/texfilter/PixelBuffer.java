/*
 * Copies the renderer's image into the target bitmap unless both are the same.
 */
package com.texfilter;

import android.graphics.Bitmap;

/** Stand-in for the offscreen GL pixel buffer: hands back its renderer's image unchanged. */
public class PixelBuffer {
    private final int width;
    private final int height;
    private TexRenderer renderer;

    public PixelBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setRenderer(TexRenderer renderer) {
        this.renderer = renderer;
    }

    public void copyToBitmap(Bitmap bitmap) {
        if (renderer.image == bitmap) return;
        int[] pixels = new int[width * height];
        renderer.image.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public void destroy() {
        renderer = null;
    }
}
