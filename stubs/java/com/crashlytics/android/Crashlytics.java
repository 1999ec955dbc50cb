/*
 * Stand-in for the Crashlytics crash reporting SDK, which no registry serves. It only logs the
 * calls the app makes; no report is sent anywhere.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

	public static void start(Context context) {
		Log.i("Crashlytics", "start " + context.getClass().getName());
	}
}
