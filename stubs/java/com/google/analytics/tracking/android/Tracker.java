/*
 * Stand-in for the Google Analytics v2 tracker, which no registry serves. It only logs the events
 * it is given.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i("Tracker", trackingId + " sendEvent " + category + " / " + action + " / " + label + " / " + value);
	}
}
