/*
 * Sets up application-wide state once when the process starts: it keeps the application context,
 * starts Crashlytics and an analytics session, records the default display's width and height, and
 * begins loading the shelf. The static getters expose these values to other code and return null
 * or 0 if read before onCreate has run.
 */
package hiss.design.shootthemoon;

import android.app.Application;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;

import hiss.design.shootthemoon.analytics.AnalyticsContext;
import hiss.design.shootthemoon.analytics.concrete.StmAnalytics;
import hiss.design.shootthemoon.model.Model;

public class ShootTheMoonApplication extends Application {

	private static Context context=null;
	
	private static int sWidth=0;
	private static int sHeight=0;
	
	@Override
	public void onCreate() {
		super.onCreate();
		context=getApplicationContext();
		// start Crashlytics
		Crashlytics.start(this);
		// set up analytics
		AnalyticsContext.startSession(new StmAnalytics(), "");
		
		// get screen dimensions
		WindowManager wm=(WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display=wm.getDefaultDisplay();
		
		// Read only here, so the values stay the display size at startup and are not updated if
		// the orientation later changes.
		sWidth=display.getWidth();
		sHeight=display.getHeight();
		
		// begin loading the shelf
		Model.getInstance().loadShelf();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		// write out the shelf cache data
		Model.getInstance().saveShelf();
	}

	/**
	 * Returns null until onCreate has stored the application context.
	 */
	public static Context getAppContext() {
		return context;
	}
	
	public static int getWidth() {
		return sWidth;
	}
	
	public static int getHeight() {
		return sHeight;
	}
	
}
