package com.texfilter.texture;

import android.graphics.Bitmap;

import com.texfilter.TexFilter;

import java.util.List;

/** Stand-in for the GPU "Hudson" texture filter: keeps its textures, the image passes through unchanged. */
public class HudsonFilter extends TexFilter {
    public HudsonFilter(List<Bitmap> textures, float strength) {
        super(textures, strength);
    }
}
