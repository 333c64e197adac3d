package com.sytetra.android.FacyCam.libapi;

/** One promo popup: the promoted app and its image file. */
public class PopupItem {
    /**
     * Plain data holder; every field starts null or zero until filled in.
     */
    public String appName;
    public float rate;
    public String packageName;
    public String imagePath;
}
