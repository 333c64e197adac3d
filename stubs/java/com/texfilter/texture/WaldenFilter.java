package com.texfilter.texture;

import android.graphics.Bitmap;

import com.texfilter.TexFilter;

import java.util.List;

/** Stand-in for the GPU "Walden" texture filter: keeps its textures, the image passes through unchanged. */
public class WaldenFilter extends TexFilter {
    public WaldenFilter(List<Bitmap> textures, float strength) {
        super(textures, strength);
    }
}
