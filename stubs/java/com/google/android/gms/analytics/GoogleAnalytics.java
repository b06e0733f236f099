package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (play-services-analytics is not served): hands out trackers that
 * keep and log their hits on the device instead of sending them.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The resource id is only kept and logged; the library reads the tracker's settings from that
     * XML resource.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
