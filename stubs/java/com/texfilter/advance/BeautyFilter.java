package com.texfilter.advance;

import com.texfilter.TexFilter;

/** Stand-in for the GPU skin smoothing filter: keeps its level, the image passes through unchanged. */
public class BeautyFilter extends TexFilter {
    public final int level;

    public BeautyFilter(int level) {
        this.level = level;
    }
}
