/*
 * Stand-in for the Google Analytics v2 dispatcher, which no registry serves. It only logs the
 * dispatch period it is given.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class GAServiceManager {

	private static final GAServiceManager instance = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return instance;
	}

	public void setDispatchPeriod(int seconds) {
		Log.i("GAServiceManager", "setDispatchPeriod " + seconds);
	}
}
