package com.texfilter.texture;

import android.graphics.Bitmap;

import com.texfilter.TexFilter;

import java.util.List;

/** Stand-in for the GPU "Tender" texture filter: keeps its textures, the image passes through unchanged. */
public class TenderFilter extends TexFilter {
    public TenderFilter(List<Bitmap> textures) {
        super(textures, 1f);
    }
}
