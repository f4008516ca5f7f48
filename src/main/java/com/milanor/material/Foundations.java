package com.milanor.material;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * These are some useful foundation calls that gives all of your Activities powerful
 * capabilities.
 */
public class Foundations extends Application {
	private static Foundations instance = new Foundations();
	public static HashMap<TrackerId, Tracker> trackers;
	public static enum TrackerId {
		APP_TRACKER,
	}
	
	/**
	 * The application the system creates replaces the static placeholder here, so dispatch and
	 * sendScreenView use its context.
	 */
	public Foundations() {
		Foundations.instance = this;
	}
	
	/**
	 * Gets a Google Analytics tracker, creating it on first use.
	 */
	public static final synchronized Tracker getTracker(HashMap<TrackerId, Tracker> trackers, Context c, TrackerId trackerId) {
		// Runs under the class lock, so concurrent callers share one tracker per id.
		if (!trackers.containsKey(trackerId)) {
			Tracker t = GoogleAnalytics.getInstance(c).newTracker("UA-00000000-0");
			trackers.put(trackerId, t);
			t.enableExceptionReporting(true);
		}
		
		return trackers.get(trackerId);
	}
	
	/**
	 * Dispatch any stored analytics results.
	 */
	public static final void dispatch() {
		GoogleAnalytics.getInstance(instance.getApplicationContext()).dispatchLocalHits();
	}
	
	/**
	 * @param name
	 * Sends out a screen view for google analytics.
	 */
	public static final void sendScreenView(String name) {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(instance.getApplicationContext());
		if (!analytics.getAppOptOut()) {
			Tracker t = getTracker(trackers, instance, TrackerId.APP_TRACKER);
			t.setScreenName(name);
			t.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// sendScreenView reads this static map, so onCreate must have run before it is called.
		trackers = new HashMap<TrackerId, Tracker>();
		
		final GoogleAnalytics analytics = GoogleAnalytics.getInstance(getApplicationContext());
		analytics.setDryRun(false);
		analytics.getLogger().setLogLevel(3);
	}
}
