package com.texfilter.texture;

import android.graphics.Bitmap;

import com.texfilter.TexFilter;

import java.util.List;

/** Stand-in for the GPU "N1977" texture filter: keeps its textures, the image passes through unchanged. */
public class N1977Filter extends TexFilter {
    public N1977Filter(List<Bitmap> textures) {
        super(textures, 1f);
    }
}
