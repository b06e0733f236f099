package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics tracker: each hit gets the current screen name, is kept in memory
 * and written to the log.
 */
public class Tracker {
    private final int configResId;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        // Before any setScreenName this adds "&cd" mapped to null, where the library sends no
        // screen name.
        hit.put("&cd", screenName);
        hits.add(hit);
        Log.i("Tracker", "config " + configResId + " hit " + hits.size() + ": " + hit);
    }
}
