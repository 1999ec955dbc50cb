/*
 * Static helpers used across the app: a file-extension test, screen size and orientation read from
 * the activity's default display, local broadcast wiring, and bitmap loading from a file path.
 */
package hiss.design.shootthemoon.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;

import hiss.design.shootthemoon.R;

public class Utils {

	/**
	 * Returns true only for the exact lowercase suffix "jpg" after the last dot. "a.jpg" passes,
	 * while "a.JPG", "a.jpeg" and ".jpg" (dot at index 0) do not.
	 */
	public static boolean hasImageExtension(String file) {
		boolean result = false;
		
		int index = file.lastIndexOf('.');
		
		if(index > 0) {
			String extension = file.substring(index + 1);
			
			if(extension.equals("jpg")) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Sizes come from the current metrics of the default display, so width and height swap when
	 * the device rotates.
	 */
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics display = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(display);
	    return display.widthPixels;
	}
	
	public static int getScreenHeight(Activity activity) {
		DisplayMetrics display = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(display);
	    return display.heightPixels;
	}
	
	/**
	 * Compares the current width and height. A square display makes both this method and
	 * isPortrait return false.
	 */
	public static boolean isLandscape(Activity activity) {
		boolean result = false;
		
		int width = getScreenWidth(activity);
		int height = getScreenHeight(activity);
		
		if(width > height) {
			result = true;
		}
		
		return result;
	}
	
	public static boolean isPortrait(Activity activity) {
		boolean result = false;
		
		int width = getScreenWidth(activity);
		int height = getScreenHeight(activity);
		
		if(width < height) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Registration goes through LocalBroadcastManager, so the receiver gets only broadcasts sent
	 * through it in this process, as sendBroadcastMessage does. Pair it with
	 * unregisterBroadcastReceiver.
	 */
	public static void registerBroadcastReceiver(Activity activity, BroadcastReceiver receiver, String messageType) {
		LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter(messageType));
	}
	
	public static void unregisterBroadcastReceiver(Activity activity, BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
	}
	
	public static void sendBroadcastMessage(Context context, Intent message) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(message);
	}
	
	public static boolean isTablet(Activity activity) {
		return activity.getResources().getBoolean(R.bool.isTablet);
	}
	
	public static Bitmap getImageFromFile(String filename) {
		
		return BitmapFactory.decodeFile(filename);
	}
}
