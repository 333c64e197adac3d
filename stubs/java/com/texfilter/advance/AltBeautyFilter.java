package com.texfilter.advance;

import com.texfilter.TexFilter;

/** Stand-in for the GPU skin smoothing filter used on the camera preview: keeps its level, the image passes through unchanged. */
public class AltBeautyFilter extends TexFilter {
    public final int level;

    public AltBeautyFilter(int level) {
        this.level = level;
    }
}
