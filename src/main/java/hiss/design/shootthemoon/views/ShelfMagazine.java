/*
 * Shows one magazine on the shelf as an inflated layout with title, subtitle, cover thumbnail, and
 * buttons whose visibility follows the magazine's downloaded and update state. Button clicks route
 * to the owning ShelfFragment for download or update, to a confirmation dialog and then Model for
 * deletion, or to MagazineActivity for reading. configureViews sets every state-dependent view and
 * is rerun after a delete, while setDownloadPercentage overrides it to show progress.
 */
package hiss.design.shootthemoon.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hiss.design.shootthemoon.MagazineActivity;
import hiss.design.shootthemoon.R;
import hiss.design.shootthemoon.analytics.AnalyticsContext;
import hiss.design.shootthemoon.constants.Constants;
import hiss.design.shootthemoon.fragments.ShelfFragment;
import hiss.design.shootthemoon.model.Magazine;
import hiss.design.shootthemoon.model.Model;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShelfMagazine extends LinearLayout implements View.OnClickListener {

	private Magazine magazine = null;
	/**
	 * Position on the shelf, which decides which shelf-edge images are visible.
	 */
	private int index = 0;
	private Activity context = null;
	private ShelfFragment fragment = null; 


	public ShelfMagazine(Activity context, Magazine magazine, int index, ShelfFragment fragment) {
		super(context);

		this.magazine = magazine;
		this.index = index;
		this.context = context;
		this.fragment = fragment;

		inflate(context, R.layout.layout_magazine_object, this);

		configureViews();

		// The edge views are optional in the layout, hence the null check. Both edges are hidden
		// first, then the first slot shows its left edge and the last shows its right, so a lone
		// magazine shows both.
		ImageView left_edge = (ImageView) findViewById(R.id.magazine_object_left_shelf_edge);
		ImageView right_edge = (ImageView) findViewById(R.id.magazine_object_right_shelf_edge);

		if(left_edge != null && right_edge != null) {
			left_edge.setVisibility(View.GONE);
			right_edge.setVisibility(View.GONE);

			if(index == 0) {
				left_edge.setVisibility(View.VISIBLE);
			}
			if(index == Model.getInstance().shelf.magazines.size()-1) {
				right_edge.setVisibility(View.VISIBLE);
			}
		}

		setupListeners();
	}


	/**
	 * Shows the progress bar and sizes the fill as a share of the empty bar's width, so 40 percent
	 * of a 200-pixel bar gives a fill of 80 pixels. Before layout the empty bar's width is 0, so
	 * the fill is 0 too. The update label is reused for the progress text.
	 */
	public void setDownloadPercentage(int percent) {

		findViewById(R.id.download_progress_indicator).setVisibility(View.VISIBLE);

		ImageView progress_fill = (ImageView) findViewById(R.id.download_progress_fill);
		ImageView progress_empty = (ImageView) findViewById(R.id.download_progress_empty);

		float width_factor = ((float)percent/100);
		float width = ((float)progress_empty.getWidth())*width_factor;

		ViewGroup.LayoutParams params = progress_fill.getLayoutParams();

		params.width = (int) width;

		TextView label = (TextView) findViewById(R.id.update_available_label);
		label.setVisibility(View.VISIBLE);
		label.setText(String.format(getResources().getString(R.string.download_progress_text), percent));
	}

	private void setupListeners() {
		ImageButton download_button = (ImageButton) findViewById(R.id.download_button);
		ImageButton view_button = (ImageButton) findViewById(R.id.view_button);
		ImageButton delete_button = (ImageButton) findViewById(R.id.delete_button);

		download_button.setOnClickListener(this);
		view_button.setOnClickListener(this);
		delete_button.setOnClickListener(this);
	}

	public void configureViews() {

		findViewById(R.id.download_progress_indicator).setVisibility(View.GONE);

		TextView title = (TextView) findViewById(R.id.magazine_title);
		title.setText(this.magazine.title);

		TextView subtitle = (TextView) findViewById(R.id.magazine_subtitle);
		subtitle.setText(this.magazine.subtitle);

		// Download stays visible for a magazine not yet downloaded, or for a downloaded one with
		// an update, where it acts as the update button. It is hidden only when the magazine is
		// downloaded and current. Buttons are re-enabled here because clicks disable them.
		findViewById(R.id.download_button).setVisibility((this.magazine.isDownloaded() && !this.magazine.isUpdateAvailable()) ? View.GONE : View.VISIBLE);
		findViewById(R.id.download_button).setEnabled(true);
		findViewById(R.id.view_button).setVisibility(this.magazine.isDownloaded() ? View.VISIBLE : View.GONE);
		findViewById(R.id.delete_button).setVisibility(this.magazine.isDownloaded() ? View.VISIBLE : View.GONE);
		findViewById(R.id.delete_button).setEnabled(true);

		// INVISIBLE rather than GONE keeps the label's space in the layout.
		findViewById(R.id.update_available_label).setVisibility(this.magazine.isUpdateAvailable() ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.update_available_indicator).setVisibility(this.magazine.isUpdateAvailable() ? View.VISIBLE : View.INVISIBLE);
		
		// No cover, or a null bitmap from a failed decode, leaves the thumbnail blank.
		String filename = magazine.cover != null ? magazine.cover.thumbnailPath : null;

		Bitmap imageBitmap = BitmapFactory.decodeFile(filename);

		ImageView image = (ImageView) findViewById(R.id.cover_thumbnail);

		image.setImageBitmap(imageBitmap);
		
		// The full cover view is optional in the layout and is filled only where present.
		image = (ImageView) findViewById(R.id.cover_image);
		
		if(image != null) {
			imageBitmap = magazine.cover != null ? BitmapFactory.decodeFile(magazine.cover.localPath) : null;
			image.setImageBitmap(imageBitmap);
		}
	}

	@Override
	public void onClick(View v) {

		Intent i;

		switch(v.getId()) {
		case R.id.download_button:
			// Clicks are ignored while Model reports a download in progress. The button is
			// disabled so a second tap cannot start another download, and the progress bar starts
			// at 0.
			if(!Model.getInstance().isDownloading()) {
				findViewById(R.id.download_button).setEnabled(false);
				if(this.magazine.isDownloaded() && this.magazine.isUpdateAvailable()) {
					this.fragment.updateMagazine(this.magazine);
				} else {
					this.fragment.downloadMagazine(this.magazine);
				}
				setDownloadPercentage(0);
			}
			break;
		case R.id.delete_button:

			// Deletion waits for confirmation, and both dialog buttons share dialogClickListener.
			AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
			builder.setMessage(context.getResources().getString(R.string.verify_delete))
			.setPositiveButton("Yes", dialogClickListener)
			.setNegativeButton("No", dialogClickListener).show();

			break;
		case R.id.view_button:

			// The reader activity gets only the magazine id as an extra, then a view event with
			// the title is recorded.
			i = new Intent(this.context, MagazineActivity.class);
			i.putExtra(Constants.EXTRA_MAGAZINE_ID, this.magazine.magazineID);

			context.startActivity(i);
			
			ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("Magazine Title", this.magazine.title));
			AnalyticsContext.getAnalyticsContext().recordEvent("View Magazine", values);
			
			break;
		}
	}  

	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
			// Only the positive button deletes; the negative button just lets the dialog close.
			case DialogInterface.BUTTON_POSITIVE:

				deleteMagazine();

				break;

			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		}
	};

	private void deleteMagazine() {
		// Delete stays disabled until the callback refreshes the views. configureViews runs
		// through runOnUiThread because views must only be changed on the UI thread.
		findViewById(R.id.delete_button).setEnabled(false);
		Model.getInstance().deleteMagazine(this.magazine, new Model.DeleteMagazineCallback(){
			@Override
			public void deleteFinished(final Magazine m) {

				ShelfMagazine.this.context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						configureViews();
					}
				});
			}
		});
	}
}
