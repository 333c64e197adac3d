package com.sytetra.android.FacyCam.libapi;

import android.graphics.Bitmap;

/** One app row of the More Apps feed. iconResId -1 means no icon resource. */
public class FeedItem {
    public String title;
    public String status;
    public String packageName;
    public String version;
    public String marketUrl;
    public Bitmap icon;
    /**
     * Defaults to -1, the no-icon value, until a resource is assigned.
     */
    public int iconResId = -1;
}
