package com.texfilter.advance;

import com.texfilter.TexFilter;

/** Stand-in for the GPU antique colour filter: the image passes through unchanged. */
public class AntiqueFilter extends TexFilter {
}
