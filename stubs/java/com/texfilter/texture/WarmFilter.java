package com.texfilter.texture;

import android.graphics.Bitmap;

import com.texfilter.TexFilter;

import java.util.List;

/** Stand-in for the GPU "Warm" texture filter: keeps its textures, the image passes through unchanged. */
public class WarmFilter extends TexFilter {
    public WarmFilter(List<Bitmap> textures) {
        super(textures, 1f);
    }
}
