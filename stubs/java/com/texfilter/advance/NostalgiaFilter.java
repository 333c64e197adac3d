package com.texfilter.advance;

import com.texfilter.TexFilter;

/** Stand-in for the GPU nostalgia colour filter: the image passes through unchanged. */
public class NostalgiaFilter extends TexFilter {
}
