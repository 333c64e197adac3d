// Stand-in for the cross-promotion feed of other apps: offers no popup and no feed (null).
package com.sytetra.android.FacyCam.libapi;

public class NewsMgr {

    private static final NewsMgr instance = new NewsMgr();

    public static NewsMgr getInstance() {
        return instance;
    }

    public static void init(String cachePath) {
    }

    public static void doGetNewsConfig(int type) {
    }

    public static PopupItem getNextPopups(boolean largePopup) {
        return null;
    }

    public static FeedItem getNextFeeds() {
        return null;
    }
}
