package com.texfilter.texture;

import android.graphics.Bitmap;

import com.texfilter.TexFilter;

import java.util.List;

/** Stand-in for the GPU "Sunrise" texture filter: keeps its textures, the image passes through unchanged. */
public class SunriseFilter extends TexFilter {
    public SunriseFilter(List<Bitmap> textures) {
        super(textures, 1f);
    }
}
