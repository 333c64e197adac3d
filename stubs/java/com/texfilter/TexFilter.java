package com.texfilter;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Stand-in for the GPU texture filter library's base filter: no shader, the image passes through
 * unchanged; a filter keeps the textures and strength it was built with.
 */
public class TexFilter {
    public final List<Bitmap> textures;
    public final float strength;

    public TexFilter() {
        this(null, 1f);
    }

    public TexFilter(List<Bitmap> textures, float strength) {
        this.textures = textures;
        this.strength = strength;
    }
}
