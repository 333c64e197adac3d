package com.texfilter.advance;

import com.texfilter.TexFilter;

/** Stand-in for the GPU cool colour filter: the image passes through unchanged. */
public class CoolFilter extends TexFilter {
}
