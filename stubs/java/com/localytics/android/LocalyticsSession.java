/*
 * Stand-in for the Localytics analytics SDK, which no registry serves. It only logs the calls the
 * app makes; nothing is stored or uploaded.
 */
package com.localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class LocalyticsSession {

	private static final String TAG = "LocalyticsSession";

	public LocalyticsSession(Context context, String key) {
		Log.i(TAG, "new session for key " + key);
	}

	public void open() {
		Log.i(TAG, "open");
	}

	public void close() {
		Log.i(TAG, "close");
	}

	public void upload() {
		Log.i(TAG, "upload");
	}

	public void tagEvent(String event) {
		Log.i(TAG, "tagEvent " + event);
	}

	public void tagEvent(String event, Map<String, String> attributes) {
		Log.i(TAG, "tagEvent " + event + " " + attributes);
	}
}
