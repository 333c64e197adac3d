package com.texfilter;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GPU renderer: keeps the image and filter it is given and makes no GL call;
 * it tells its size listener when the surface size changes.
 */
public class TexRenderer implements GLSurfaceView.Renderer {
    public interface SizeListener {
        void onSizeChanged(int width, int height);
    }

    public Bitmap image;
    public TexFilter filter;
    SizeListener sizeListener;

    public void setImageBitmap(Bitmap bitmap, boolean recycle) {
        image = bitmap;
    }

    public void setFilter(TexFilter filter) {
        this.filter = filter;
    }

    public void destroy() {
        image = null;
        filter = null;
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (sizeListener != null) sizeListener.onSizeChanged(width, height);
    }

    public void onDrawFrame(GL10 gl) {
    }
}
