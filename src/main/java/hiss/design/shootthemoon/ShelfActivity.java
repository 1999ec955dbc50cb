package hiss.design.shootthemoon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import hiss.design.shootthemoon.analytics.AnalyticsContext;
import hiss.design.shootthemoon.constants.Constants;
import hiss.design.shootthemoon.fragments.ShelfFragment;
import hiss.design.shootthemoon.model.Model;
import hiss.design.shootthemoon.model.Shelf;
import hiss.design.shootthemoon.utils.Utils;

/**
 * Hosts the shelf fragment and mirrors the model's shelf state: loading shows the indicator,
 * loaded shows the shelf or a failure label, and a connectivity change retries the load.
 */
public class ShelfActivity extends FragmentActivity {

	/**
	 * The fragment which displays the shelf.
	 */
	private ShelfFragment fragment=null;
	
	private BroadcastReceiver loadShelfBroadcast=new BroadcastReceiver() {
    	
    	/** 
    	 * Called when we are loading the shelf
    	 * so update activity indicator
    	 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// The failure label is hidden too, so a retry after a failed load does not show it
			// beside the indicator.
			ShelfActivity.this.findViewById(R.id.shelf_download_failed_label).setVisibility(View.GONE);
			ShelfActivity.this.findViewById(R.id.shelf_scroll).setVisibility(View.GONE);
			ShelfActivity.this.findViewById(R.id.shelf_activity_indicator).setVisibility(View.VISIBLE);
		}
    	
    };
    
    /**
     * Broadcast Receiver called when the shelf model has been loaded.
     * If the model was loaded successfully (i.e the model's shelf object
     * is not null and has Magazines) then reveal the shelf and lay out
     * the crumb panel.
     * If there was a problem we display a failure to load message.
     */
	private BroadcastReceiver shelfLoadedBroadcast=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// get the Shelf populated with the magazines from the model
			Shelf actualShelf=Model.getInstance().shelf;
			
			
			// A shelf with no magazines counts as a failure; this also keeps layoutCrumbPanel,
			// which reads shelf.magazines unchecked, from running on a null shelf.
			if(actualShelf==null || actualShelf.magazines==null || actualShelf.magazines.size()==0) {
				// the shelf was not initialised successfully
				// notify the user
				findViewById(R.id.shelf_activity_indicator).setVisibility(View.GONE);
				findViewById(R.id.shelf_download_failed_label).setVisibility(View.VISIBLE);
			}
			else {
				// shelf load succeeded so reveal the shelf
				// and hide the big activity indicator
				findViewById(R.id.shelf_scroll).setVisibility(View.VISIBLE);
				findViewById(R.id.shelf_activity_indicator).setVisibility(View.GONE);
				// Marks the first bullet as selected after each load.
				layoutCrumbPanel(0);
			}
			
		}
	};
	
    ///////////////////////////////////////////////////////////////////////
    // CONNECTIVITY CHANGE HANDLING - START
    /////////////////////////////////////////////////////////////////////// 

    private BroadcastReceiver connectivityChanged=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// reload the shelf unless a download is in progress
			if(!Model.getInstance().isDownloading()) {
				Model.getInstance().loadShelf();
			}
		}
	};
    
    ///////////////////////////////////////////////////////////////////////
    // CONNECTIVITY CHANGE HANDLING - END
    ///////////////////////////////////////////////////////////////////////
    
    
    
    ///////////////////////////////////////////////////////////////////////
    // INIT & DEINIT - START
    ///////////////////////////////////////////////////////////////////////
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// start Crashlytics
		Crashlytics.start(this);
		setContentView(R.layout.activity_main);
		if(this.getResources().getBoolean(R.bool.portrait_only)){
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// The fragment sits under the shelf_scroll id, the same view the receivers show and hide;
		// the cast throws if the layout puts another type there.
		fragment=(ShelfFragment)getSupportFragmentManager().findFragmentById(R.id.shelf_scroll);
		fragment.setOnPageChangedCallback(new ShelfFragment.PageChangedCallback() {
			@Override
			public void onPageChanged(int position) {
				layoutCrumbPanel(position);
			}
		});
		
		// begin loading the shelf
		if(!Model.getInstance().isDownloading()) {
			// onResume repeats this check, so a new activity can ask for the shelf twice in a row.
			Model.getInstance().loadShelf();
		}
		
		// Stays empty when the package lookup throws, leaving the version label blank.
		String appVersion="";
		try { appVersion=getPackageManager().getPackageInfo(getPackageName(), 0).versionName; }
		catch (Exception e) {}
		TextView versionLabel=(TextView)findViewById(R.id.version_label);
		versionLabel.setText(appVersion);
	}

	@Override
	public void onPause() {
		super.onPause();
		// unregister broadcast receivers
		Utils.unregisterBroadcastReceiver(this, loadShelfBroadcast);
		Utils.unregisterBroadcastReceiver(this, shelfLoadedBroadcast);
		// Registration in onResume and removal in onPause must stay paired; unregisterReceiver
		// throws for a receiver that is not registered.
		this.unregisterReceiver(connectivityChanged);
		AnalyticsContext.getAnalyticsContext().closeSession();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsContext.getAnalyticsContext().resumeSession();
		AnalyticsContext.getAnalyticsContext().recordEvent("View Bookshelf");
		// Receivers only fire for these exact action strings, so they must match the sender
		// character for character.
		Utils.registerBroadcastReceiver(this, loadShelfBroadcast, Constants.BROADCAST_MODEL_LOADING_SHELF);
		Utils.registerBroadcastReceiver(this, shelfLoadedBroadcast, Constants.BROADCAST_MODEL_SHELF_LOADED);
		this.registerReceiver(this.connectivityChanged, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		if(!Model.getInstance().isDownloading()) {
			Model.getInstance().loadShelf();
		}
	}
	
    ///////////////////////////////////////////////////////////////////////
    // INIT & DEINIT - END
    ///////////////////////////////////////////////////////////////////////
 
	
	////////////////////////////////////////////////////////////////////////
	// SPLASH SCREEN - START
	////////////////////////////////////////////////////////////////////////
    
    public void viewLibraryButtonSelected(View v) {
    	findViewById(R.id.phone_splash_screen).setVisibility(View.GONE);
    }
	
    ////////////////////////////////////////////////////////////////////////
    // SPLASH SCREEN - END
    ////////////////////////////////////////////////////////////////////////
    
    
	/**
	 * Build the crumb panel at the top of the screen.
	 * Called when the shelf model is loaded and when the page changes.
	 */
	private void layoutCrumbPanel(int selectedMagazineIndex) {
		
    	LinearLayout crumbLayout=(LinearLayout)findViewById(R.id.crumb_panel);
    	
    	// Layouts without a crumb panel skip the bullets entirely.
    	if(crumbLayout!=null) {
    		// clear the crumb panel of all content
    		crumbLayout.removeAllViews();
    		// create an image for each magazine on the shelf
    		for(int i=0; i<Model.getInstance().shelf.magazines.size(); i++) {
    			ImageView imageView=new ImageView(this);
    			if(i==selectedMagazineIndex) {
    				imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_pagination_on));
    			}
    			else {
    				imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_pagination));
    			}
    			// create space between the bullets
    			if(i<Model.getInstance().shelf.magazines.size()-1) {
    				// 10 px gap after every bullet but the last; with three magazines, bullets 0
    				// and 1 are padded.
    				imageView.setPadding(0, 0, 10, 0);
    			}
    			// put the bullet in the panel
    			crumbLayout.addView(imageView);
    		}
    	}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel all downloads
		Model.getInstance().downloadManager.cancelAllDownloads();
	}
	
}
