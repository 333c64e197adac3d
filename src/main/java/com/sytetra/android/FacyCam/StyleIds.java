package com.sytetra.android.FacyCam;

/**
 * A single style identifier kept as a mutable static int.
 */
public abstract class StyleIds
{
    public static int styleLowerA = 2131755363;
}
