package com.texfilter;

import java.util.List;

/** Stand-in for the GPU filter chain: keeps its filters in order, renders nothing. */
public class TexFilterGroup extends TexFilter {
    public final List<TexFilter> filters;

    public TexFilterGroup(List<TexFilter> filters) {
        this.filters = filters;
    }
}
