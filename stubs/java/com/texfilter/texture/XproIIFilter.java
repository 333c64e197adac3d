package com.texfilter.texture;

import android.graphics.Bitmap;

import com.texfilter.TexFilter;

import java.util.List;

/** Stand-in for the GPU "XproII" texture filter: keeps its textures, the image passes through unchanged. */
public class XproIIFilter extends TexFilter {
    public XproIIFilter(List<Bitmap> textures, float strength) {
        super(textures, strength);
    }
}
