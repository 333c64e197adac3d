package com.texfilter.texture;

import android.graphics.Bitmap;

import com.texfilter.TexFilter;

import java.util.List;

/** Stand-in for the GPU "Amaro" texture filter: keeps its textures, the image passes through unchanged. */
public class AmaroFilter extends TexFilter {
    public AmaroFilter(List<Bitmap> textures, float strength) {
        super(textures, strength);
    }
}
