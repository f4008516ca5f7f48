/*
 * Stand-in for Google Analytics (the SDK can't be had here): trackers keep their hits in memory until
 * a dispatch drops them.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    final List<Map<String, String>> pendingHits = new ArrayList<Map<String, String>>();
    private final Logger logger = new Logger();
    private boolean dryRun;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this);
    }

    /** Dispatches the pending hits. */
    public void dispatchLocalHits() {
        // Drops the held hits unsent; the real library sends them to Google Analytics.
        pendingHits.clear();
    }

    /** Whether the user opted out of analytics. */
    public boolean getAppOptOut() {
        return false;
    }

    /** Sets dry-run mode: hits are built but never sent. */
    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public Logger getLogger() {
        return logger;
    }
}
