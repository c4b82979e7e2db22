// Stand-in for CoolaData's tracker options (com.cooladata.android.CoolaDataTrackerOptions).
package com.cooladata.android;

public class CoolaDataTrackerOptions {
    public final String appKey;
    public final String userId;
    public final boolean debug;

    public CoolaDataTrackerOptions(String appKey, String userId, boolean debug) {
        this.appKey = appKey;
        this.userId = userId;
        this.debug = debug;
    }
}
