package com.texfilter.texture;

import android.graphics.Bitmap;

import com.texfilter.TexFilter;

import java.util.List;

/** Stand-in for the GPU "Brooklyn" texture filter: keeps its textures, the image passes through unchanged. */
public class BrooklynFilter extends TexFilter {
    public BrooklynFilter(List<Bitmap> textures, float strength) {
        super(textures, strength);
    }
}
