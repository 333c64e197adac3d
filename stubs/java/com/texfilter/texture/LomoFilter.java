package com.texfilter.texture;

import android.graphics.Bitmap;

import com.texfilter.TexFilter;

import java.util.List;

/** Stand-in for the GPU "Lomo" texture filter: keeps its textures, the image passes through unchanged. */
public class LomoFilter extends TexFilter {
    public LomoFilter(List<Bitmap> textures, float strength) {
        super(textures, strength);
    }
}
