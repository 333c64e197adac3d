package com.sytetra.android.FacyCam.libapi;

/** Features locked until the user shares or rates the app, kept as bits in PrefSave. */
public class AppShare {

    public static final int FEA_LEG_SHAPE = 1;

    private static final String KEY_SHARED = "App_Shared_Features";
    private static final AppShare instance = new AppShare();
    /**
     * Bit set of unlocked features. It stays zero until init reads PrefSave, so every feature
     * counts as locked before then.
     */
    private static int shared = 0;

    public static AppShare getInstance() {
        return instance;
    }

    public static void init() {
        shared = PrefSave.getInt(KEY_SHARED, 0);
    }

    public static boolean isFeaLock(int feature) {
        // A value with several bits is unlocked as soon as any one of them is set.
        return (shared & feature) == 0;
    }

    public static void setShared(int feature) {
        shared |= feature;
        PrefSave.setInt(KEY_SHARED, shared);
    }

    public static void resetShared() {
        shared = 0;
        PrefSave.setInt(KEY_SHARED, shared);
    }

    /** The rate (5 star) offer stands while the feature it unlocks is still locked. */
    public static boolean isShow5Star() {
        return isFeaLock(FEA_LEG_SHAPE);
    }
}
