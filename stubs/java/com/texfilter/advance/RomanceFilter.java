package com.texfilter.advance;

import com.texfilter.TexFilter;

/** Stand-in for the GPU romance colour filter: the image passes through unchanged. */
public class RomanceFilter extends TexFilter {
}
