/*
 * Turns a two-finger spread or pinch into a broadcast that toggles the full-size view of the image
 * named by the filename given at construction. On each two-finger move it measures the distance
 * between the first two pointers and compares it with the distance from the previous move. When
 * the change exceeds the threshold in the direction opposite to the current zoom state, it flips
 * that state and sends the broadcast. Single-finger touches on a plain WebView are not consumed,
 * so the WebView handles them itself.
 */
package animationListeners;

import android.app.Activity;
import android.content.Intent;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import hiss.design.shootthemoon.constants.Constants;
import hiss.design.shootthemoon.utils.Utils;

public class CustomTouchListener implements View.OnTouchListener{

	private static final String TAG = CustomTouchListener.class.getCanonicalName();
	
	Activity context;
	
	float oldDist = 0;
	/**
	 * Static, so every listener shares one zoom state: a spread on one view followed by a pinch on
	 * another toggles the image back.
	 */
	static boolean inZoomMode = false;
	
	String filename;
	
	public CustomTouchListener(Activity context, String filename) {
		
		this.context = context;
		this.filename = filename;

	}

	/**
	 * This listener mimics pinch zoom functionality
	 */
	public boolean onTouch(View v, MotionEvent event) {
		
		// Do not consume single-finger events for webviews
		if (!v.getClass().equals(WebView.class) || hasTwoFingers(event)) {
			
			// Minimum change in pointer distance, in pixels, between two consecutive move events
			// before the zoom state flips.
			int distThres = 30;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            break;
            case MotionEvent.ACTION_MOVE:
            	if (hasTwoFingers(event)) {
            		
            		float dist =  spacing(event);
            		
            		float diff = Math.abs(dist - this.oldDist);

					Log.d(TAG,"diff:"+diff);
					
					// A zero oldDist means no earlier sample, so the first move only records a
					// distance. Example: oldDist 100, dist 140, diff 40 > 30, not zoomed, so the
					// state becomes zoomed and the toggle is broadcast.
					if (this.oldDist != 0 && dist > this.oldDist && diff > distThres && !inZoomMode) {
						
            			inZoomMode = true;

						Log.d(TAG,"zoom in");
						
                		Intent intent = new Intent(Constants.BroadcastToggleFullImage);
                		intent.putExtra("filename", filename);
                		Utils.sendBroadcastMessage(context, intent);
            		}
            		else if (this.oldDist != 0 && dist < this.oldDist && diff > distThres && inZoomMode) {
            			
            			inZoomMode = false;
            			
						Log.d(TAG,"zoom out");
            			
                		Intent intent = new Intent(Constants.BroadcastToggleFullImage);
                		intent.putExtra("filename", filename);
                		Utils.sendBroadcastMessage(context, intent);
            		}
            		// Updated on every two-finger move, so the comparison is between consecutive
            		// events and not against the start of the gesture.
            		this.oldDist = dist;            		
            	}
            break;
		}
			// Consumes every event for views other than a plain WebView, and only two-finger
			// events for a WebView.
			return true;
		}
		
		return false;
	}
	
	/**
	 * Asking for pointer index 1 throws IllegalArgumentException when fewer than two pointers are
	 * down, so the catch reports false.
	 */
	private boolean hasTwoFingers(MotionEvent event) {
		
			try {
				event.getX(1);
				return true;
			}
			catch (IllegalArgumentException ex) {
				return false;
			}
	}
	
	/**
	 * Straight-line distance between pointers 0 and 1; for example, dx 30 and dy 40 give 50.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
}
