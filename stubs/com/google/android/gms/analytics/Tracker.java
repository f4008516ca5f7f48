/*
 * Stand-in for Google Analytics' tracker: hits are stamped with the current screen name and kept by
 * the GoogleAnalytics stand-in until dispatched.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private String screenName;
    private boolean exceptionReporting;

    Tracker(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    public void enableExceptionReporting(boolean enabled) {
        exceptionReporting = enabled;
    }

    /** Sets the screen name of the hits that follow. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> stamped = new HashMap<String, String>(hit);
        stamped.put("&cd", screenName);
        // Hits are only held in memory; the real tracker queues them for sending.
        analytics.pendingHits.add(stamped);
    }
}
