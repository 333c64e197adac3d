package com.texfilter;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for the GPU camera preview: holds the camera, the filter and the view. The view gets a
 * TexRenderer that makes no GL call, so its render mode calls work; its GL thread only waits for a
 * surface (none comes under Robolectric).
 */
public class TexImage {
    public Camera camera;
    public TexFilter filter = new TexFilter();
    public GLSurfaceView view;
    private final TexRenderer renderer = new TexRenderer();

    public TexImage(Context context) {
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        this.view = view;
        view.setRenderer(renderer);
    }

    public void setSizeListener(TexRenderer.SizeListener listener) {
        renderer.sizeListener = listener;
    }

    public void setFilter(TexFilter filter) {
        this.filter = filter;
    }

    public void setCamera(Camera camera, int orientation, boolean flipHorizontal, boolean flipVertical) {
        this.camera = camera;
    }

    public void detachCamera(Camera camera) {
        this.camera = null;
    }

    public void resumePreview() {
        view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }
}
