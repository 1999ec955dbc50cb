/*
 * Stand-in for the Google Analytics v2 SDK, which no registry serves. It only logs the calls the
 * app makes and keeps the default tracker it is given.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

	private static final String TAG = "GoogleAnalytics";

	private static GoogleAnalytics instance;

	private Tracker defaultTracker;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker getTracker(String trackingId) {
		Log.i(TAG, "getTracker " + trackingId);
		return new Tracker(trackingId);
	}

	public void setDefaultTracker(Tracker tracker) {
		defaultTracker = tracker;
	}

	public Tracker getDefaultTracker() {
		return defaultTracker;
	}

	public void setDebug(boolean debug) {
		Log.i(TAG, "setDebug " + debug);
	}
}
