package com.texfilter;

import android.graphics.Bitmap;

/** Stand-in for the GPU colour lookup filter: keeps its lookup image and strength, renders nothing. */
public class LookupFilter extends TexFilter {
    public final Bitmap lookup;

    public LookupFilter(Bitmap lookup, float strength) {
        super(null, strength);
        this.lookup = lookup;
    }
}
