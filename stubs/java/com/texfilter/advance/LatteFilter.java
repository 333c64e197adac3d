package com.texfilter.advance;

import com.texfilter.TexFilter;

/** Stand-in for the GPU latte colour filter: the image passes through unchanged. */
public class LatteFilter extends TexFilter {
}
