package com.b5d.android.util;

import com.b5d.android.ui.StackRemoteApplication;

public class TimeUtils {
    private static final String TAG = LogUtils.makeLogTag(TimeUtils.class);

    /**
     * @return the current time in milliseconds.
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Helper method to check if the cache of API results is older than the time limit specified by StackRemoteApplication.CACHE_TIME
     *
     * @return true if the cache has expired
     */
    public static Boolean isFetchTimeExpired(Long lastFetchTime) {
        Boolean expired = false;

        Long currentTimeMillis = getCurrentTime();

        // CACHE_TIME is in seconds and is scaled to milliseconds. If it were 60, a fetch at t
        // expires once the current time exceeds t + 60000, and exactly t + 60000 still counts as
        // fresh. A null lastFetchTime throws on unboxing.
        if ((lastFetchTime + (StackRemoteApplication.CACHE_TIME * 1000)) < currentTimeMillis) {
            expired = true;
        }

        return expired;
    }
}
