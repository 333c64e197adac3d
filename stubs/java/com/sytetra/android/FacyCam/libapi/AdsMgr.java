// Stand-in for the ad network (banner, native and interstitial ads): shows no ad.
package com.sytetra.android.FacyCam.libapi;

import android.content.Context;
import android.view.ViewGroup;

public class AdsMgr {

    public static void init(Context context) {
    }

    public static void showAdsBanner(Context context, ViewGroup adLayout) {
    }

    public static void showAdmobNativeAd(Context context, ViewGroup adLayout) {
    }

    public static void showAdsInsters() {
    }

    public static void showClickAdsInsters() {
    }
}
