/*
 * Hosts a magazine reader built from two fragments in the layout, a magazine view and a thumbnail
 * strip, both given the magazine whose id comes from the launching intent. A menu bar of toggle
 * buttons switches between thumbnails, help, bookmarks, videos and promotions. Each handler hides
 * the other panels and unchecks the other toggles before toggling its own. Showing the thumbnails
 * also puts a fade over the magazine, and broadcasts received while resumed hide the thumbnails
 * when one is picked and reset the menu bar when the fade goes away.
 */
package hiss.design.shootthemoon;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import hiss.design.shootthemoon.analytics.AnalyticsContext;
import hiss.design.shootthemoon.constants.Constants;
import hiss.design.shootthemoon.fragments.STMMagazineFragment;
import hiss.design.shootthemoon.fragments.STMThumbnailsFragment;
import hiss.design.shootthemoon.model.Magazine;
import hiss.design.shootthemoon.model.Model;
import hiss.design.shootthemoon.utils.Utils;

public class MagazineActivity extends FragmentActivity {
	private static final String TAG = MagazineActivity.class
			.getCanonicalName();
	 
	/**
	 * True while the thumbnail fragment is shown; showThumbnails and hideThumbnails check it so
	 * repeated calls do nothing.
	 */
	boolean isShowing = false;
	FragmentManager fMng;
	FragmentTransaction ft;

	private STMMagazineFragment magazineFragment;
	STMThumbnailsFragment thumbsFragment;

	ImageButton selectedMenuButton;

	setThumbnailsTask thumbTask;

	private Magazine magazine = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magazine);

		// Falls back to id -1 when the intent carries no magazine id.
		magazine = Model.getInstance().shelf.getMagazine(getIntent()
				.getIntExtra(Constants.EXTRA_MAGAZINE_ID, -1));

		// Get the thumbnails fragment and hide it
		fMng = getSupportFragmentManager();
		// The thumbnail fragment starts hidden, matching isShowing being false, so the first press
		// of the pages button shows it.
		thumbsFragment = (STMThumbnailsFragment) fMng
				.findFragmentById(R.id.thumbnails_fragment); 
		thumbsFragment.setMagazine(magazine);
		ft = fMng.beginTransaction();
		ft.hide(thumbsFragment);
		ft.commit(); 

		// Get the Magazine View fragment
		magazineFragment = (STMMagazineFragment) fMng
				.findFragmentById(R.id.magazine_fragment); 
		magazineFragment.setMagazine(magazine);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set a portrait-only option depending on the resources file
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Both actions go to the same receiver, which tells them apart by action; registering here
		// and unregistering in onPause keeps it active only while the activity is in the
		// foreground.
		Utils.registerBroadcastReceiver(this, mMessageReceiver,
				Constants.BroadcastThumbnailSelected);
		Utils.registerBroadcastReceiver(this, mMessageReceiver, Constants.BROADCAST_FADE_HIDDEN);
		
		AnalyticsContext.getAnalyticsContext().resumeSession();
	}

	@Override
	protected void onPause() {
		super.onPause();

		Utils.unregisterBroadcastReceiver(this, mMessageReceiver);
		AnalyticsContext.getAnalyticsContext().closeSession();

		magazine = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the loading task if one was started, so it does not touch the fragments after they
		// are dropped.
		if (thumbTask != null)
			thumbTask.cancel(true);
		thumbsFragment = null;
		magazineFragment = null; 
	}

	public void promotionsButtonClicked(View v) {

		findViewById(R.id.bookmarks_list_view).setVisibility(View.GONE);
		findViewById(R.id.help_scroller).setVisibility(View.GONE);
		findViewById(R.id.videos_list_view).setVisibility(View.GONE);

		hideThumbnails();

		magazineFragment.promotionsButtonClicked(v);
	}

	public void videosButtonClicked(View v) {

		findViewById(R.id.bookmarks_list_view).setVisibility(View.GONE);
		findViewById(R.id.help_scroller).setVisibility(View.GONE);
		findViewById(R.id.promotions_list_view).setVisibility(View.GONE);

		hideThumbnails();

		magazineFragment.videosButtonClicked(v);
	}

	/**
	 * Shows the loading view on the UI thread, hands the magazine to the thumbnail fragment on a
	 * background thread, then hides the loading view. A NullPointerException during loading is
	 * only logged, and onPostExecute still hides the loading view.
	 */
	private class setThumbnailsTask extends
			AsyncTask<Void, Void, Void> {

		ProgressDialog dialog;
		View loadingView;

		@Override
		protected void onPreExecute() {
			loadingView = findViewById(R.id.loading_view);
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... unused) {
			try {
				thumbsFragment.setMagazine(magazine);
			} catch (NullPointerException e) {
				Log.d(TAG,
						"An error occurred loading thumbnails. A retry should fix it");
			}

			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			loadingView.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Clears the pages, help and bookmarks toggles and hides the highlight; run when the
	 * fade-hidden broadcast arrives.
	 */
	private void resetAllMenuBarButtons() {
		((ToggleButton) findViewById(R.id.btn_bookmarks)).setChecked(false);
		((ToggleButton) findViewById(R.id.btn_help)).setChecked(false);
		((ToggleButton) findViewById(R.id.btn_pages)).setChecked(false);

		findViewById(R.id.menu_bar_button_background).setVisibility(View.GONE);		
	}
	
	/**
	 * isVisible is the panel's state before it is toggled: the highlight is aligned with the
	 * button and shown when the panel is about to open, and hidden when it is about to close.
	 * Example: help closed, so helpVisible is false and the highlight becomes visible before
	 * toggleHelp opens it.
	 */
	private void menuBarButtonSelected(View button, boolean isVisible) {

		ImageView bg = (ImageView) findViewById(R.id.menu_bar_button_background);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bg
				.getLayoutParams();

		lp.addRule(RelativeLayout.ALIGN_LEFT, button.getId());

		bg.setVisibility(isVisible ? View.GONE : View.VISIBLE);
	}

	public void onMenuBarButtonSelected(View v) {

		findViewById(R.id.bookmarks_list_view).setVisibility(View.GONE);
		findViewById(R.id.help_scroller).setVisibility(View.GONE);
		findViewById(R.id.videos_list_view).setVisibility(View.GONE);
		findViewById(R.id.promotions_list_view).setVisibility(View.GONE);

		((ToggleButton) findViewById(R.id.btn_bookmarks)).setChecked(false);
		((ToggleButton) findViewById(R.id.btn_help)).setChecked(false);

		// Passes isShowing before toggleThumbnails flips it, so the highlight matches the state
		// after the toggle.
		menuBarButtonSelected(v, isShowing);
		toggleThumbnails();
	}

	public void onHomeButtonSelected(View v) {
		// Closes the reader and returns to the previous screen.
		finish();
	}

	public void onHelpButtonSelected(View v) {

		findViewById(R.id.bookmarks_list_view).setVisibility(View.GONE);
		findViewById(R.id.videos_list_view).setVisibility(View.GONE);
		findViewById(R.id.promotions_list_view).setVisibility(View.GONE);

		hideThumbnails();

		((ToggleButton) findViewById(R.id.btn_bookmarks)).setChecked(false);
		((ToggleButton) findViewById(R.id.btn_pages)).setChecked(false);

		// Must run before toggleHelp, because it reads the help panel's visibility before it
		// changes.
		menuBarButtonSelected(v, magazineFragment.helpVisible());
		magazineFragment.toggleHelp();

	}

	public void onMenuBarBookmarkButtonSelected(View v) {

		findViewById(R.id.help_scroller).setVisibility(View.GONE);
		findViewById(R.id.videos_list_view).setVisibility(View.GONE);
		findViewById(R.id.promotions_list_view).setVisibility(View.GONE);

		hideThumbnails();

		((ToggleButton) findViewById(R.id.btn_help)).setChecked(false);
		((ToggleButton) findViewById(R.id.btn_pages)).setChecked(false);

		// Same ordering as help: the bookmarks visibility is read before toggleBookmarks flips it.
		menuBarButtonSelected(v, magazineFragment.bookmarksVisible());
		magazineFragment.toggleBookmarks();
	}

	public void bookmarkSinglePagePressed(View v) {
		magazineFragment.bookmarkSinglePagePressed(v);
	}

	public void bookmarkLeftPagePressed(View v) {
		magazineFragment.bookmarkLeftPagePressed(v);
	}

	public void bookmarkRightPagePressed(View v) {
		magazineFragment.bookmarkRightPagePressed(v);
	}

	private void toggleThumbnails() {

		if (isShowing) {
			hideThumbnails();
		} else {
			showThumbnails();
		}

	}

	private void showThumbnails() {

		if (!isShowing) {
			// Add the fade in the background
			magazineFragment.showFade(new STMMagazineFragment.FadeCallback() {

				@Override
				public void fadeHidden() {
					hideThumbnails();
				}
			});

			fMng = getSupportFragmentManager();
			ft = fMng.beginTransaction();

			// The same pair serves as enter and exit animations, so showing and hiding slide the
			// strip the same way.
			ft.setCustomAnimations(R.anim.anim_thumbnails_slide_down,
					R.anim.anim_thumbnails_slide_up);

			ft.show(thumbsFragment);

			isShowing = true;

			ft.commit();
		}
	}

	private void hideThumbnails() {
		if (isShowing) {

			// Remove the fade from the background
			magazineFragment.hideFade(false);

			fMng = getSupportFragmentManager();
			ft = fMng.beginTransaction();

			ft.setCustomAnimations(R.anim.anim_thumbnails_slide_down,
					R.anim.anim_thumbnails_slide_up);

			ft.hide(thumbsFragment);

			isShowing = false;

			ft.commit();

			((ToggleButton) findViewById(R.id.btn_pages)).setChecked(false);
			// Passing true hides the highlight under the pages button, since the thumbnails are
			// now closed.
			menuBarButtonSelected(findViewById(R.id.btn_pages), true);
		}
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The two action checks are independent; an intent matching neither is ignored.
			if (intent.getAction().equals(Constants.BroadcastThumbnailSelected)) {
				hideThumbnails();
			}

			if (intent.getAction().equals(Constants.BROADCAST_FADE_HIDDEN)) { 
				resetAllMenuBarButtons();
			}

		}

	};
}
