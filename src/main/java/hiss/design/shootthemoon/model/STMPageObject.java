/*
 * Builds the on-screen view of one Page: the page bitmap with its hotspots laid over it. Hotspots
 * can only be placed once the image has a measured size, so the constructor defers loadHotspots to
 * the first global layout pass. Tablets get pulsing buttons positioned by percentage over the
 * image, while phones get a collapsible list of hotspot summaries. Both routes share onClick,
 * which reads the Hotspot from the view tag and broadcasts a popup request.
 */
package hiss.design.shootthemoon.model;

import android.app.Activity;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import animationListeners.CustomTouchListener;

import hiss.design.shootthemoon.R;
import hiss.design.shootthemoon.constants.Constants;
import hiss.design.shootthemoon.utils.Utils;

import java.util.Vector;

public class STMPageObject extends LinearLayout implements View.OnClickListener {
	private static final String TAG = STMPageObject.class.getCanonicalName();
	View contentView;
	Vector<Hotspot> hotspots;
	Page page;
	Activity context;
	RelativeLayout pageContainer;
	Button btnHotspot;
	View hotContents;
	ImageView pageImage;
	ImageButton btnHotContent;
	ImageButton btnHotContentPhantom;
	ScrollView pageScroller;
	private boolean animHotContentsDown = true;
	boolean hotspotsLoaded = false;
	boolean firstRun = true;

	/**
	 * The activity is kept for its layout inflater and for broadcasts, while the view itself is
	 * built on the application context.
	 */
	public STMPageObject(final Activity act, AttributeSet attrs, Page p) {
		super(act.getApplicationContext(), attrs);

		this.page = p;

		this.context = act;

		contentView = View.inflate(act.getApplicationContext(), R.layout.layout_page_object, this);

		pageContainer = (RelativeLayout) contentView.findViewById(R.id.pageContainer);

		pageImage = (ImageView) findViewById(R.id.pageImage);

		// page.image must be non-null and hold a local path for the bitmap to load.
		final String filename = page.image.localPath;

		pageImage.setImageBitmap(Utils.getImageFromFile(filename));
		ViewTreeObserver observer = pageImage.getViewTreeObserver();
		assert observer != null;
		// Before layout, getWidth and getHeight return 0, which would put every hotspot at the
		// top-left corner; waiting for layout gives real sizes.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			public void onGlobalLayout() {
				// Ensure you call it only once :
				loadHotspots(pageImage.getWidth(), pageImage.getHeight());
				try {
					// Removing the listener after its first call keeps later layout passes from
					// adding another set of hotspot buttons.
					pageImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				// Fall back to the older method name where the new one is missing.
				catch (java.lang.NoSuchMethodError exception) {
					pageImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});

		CustomTouchListener imageTouchListener = new CustomTouchListener(context, filename);
		pageImage.setOnTouchListener(imageTouchListener);

	}

	/** Determine the space between the first two fingers */
	@SuppressWarnings("unused")
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// PAGE HOTSPOTS
	public void loadHotspots(int width, int height) {

		hotspots = page.hotspots;
		if (page.hotspots.size() > 0) {
			if (Utils.isTablet(context)) {
				for (Hotspot hotspot : page.hotspots) {

					// positionX and positionY are percentages of the image size: for an 800 by 600
					// image, a hotspot at 25, 50 gets margins of 200 and 300, placing the button's
					// top-left corner there. The cast below truncates any fraction.
					float x = width * (hotspot.positionX / 100.0f);
					float y = height * (hotspot.positionY / 100.0f);

					LayoutInflater lf = context.getLayoutInflater();

					// Inflated without a parent so the LayoutParams given to addView decide
					// placement; the btnHotspot field ends up holding only the last button.
					btnHotspot = (Button) lf.inflate(R.layout.btn_hotspot, null, false);
					btnHotspot.setOnClickListener(this);
					// The tag carries the hotspot so the shared onClick can tell which one was
					// tapped.
					btnHotspot.setTag(hotspot);

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp.leftMargin = (int) x;
					lp.topMargin = (int) y;

					pageContainer.addView(btnHotspot, lp);
					setAnimationLoopForButton(btnHotspot);
				}
				// On tablets the summary scroller is hidden, so hotspots are reached only through
				// the buttons.
				hotContents = contentView.findViewById(R.id.hotcontentsScroller);
				hotContents.setVisibility(GONE);
			} else {
				hotContents = contentView.findViewById(R.id.hotcontentsScroller);

				btnHotContent = (ImageButton) hotContents.findViewById(R.id.btn_hotcontent);

				// The phantom button is shown while the summary panel is hidden, and both buttons
				// toggle the panel.
				btnHotContentPhantom = (ImageButton) contentView.findViewById(R.id.btn_hotcontent_phantom);
				btnHotContentPhantom.setVisibility(VISIBLE);
				View.OnClickListener clickListener = new View.OnClickListener() {
					public void onClick(View v) {
						togglePhoneHotContent();
					}
				};
				btnHotContent.setOnClickListener(clickListener);
				btnHotContentPhantom.setOnClickListener(clickListener);

				ViewGroup hotContentsContainer = (ViewGroup) contentView.findViewById(R.id.hotcontents_summary_container);

				for (Hotspot hotspot : page.hotspots) {
					View contentSummary = context.getLayoutInflater().inflate(R.layout.layout_hotcontent_summary_object, null, false);

					TextView title = (TextView) contentSummary.findViewById(R.id.hotcontent_title);
					TextView subtitle = (TextView) contentSummary.findViewById(R.id.hotcontent_subtitle);
					ImageView image = (ImageView) contentSummary.findViewById(R.id.hotcontent_image);
					Button btnMoreInfo = (Button) contentSummary.findViewById(R.id.btn_moreinfo);

					title.setText(hotspot.title);
					subtitle.setText(hotspot.subtitle);

					// Each hotspot must have an image with a local path, since it is loaded from
					// disk here.
					image.setImageBitmap(Utils.getImageFromFile(hotspot.image.localPath));

					hotContentsContainer.addView(contentSummary);
					btnMoreInfo.setOnClickListener(this);
					// Tagged like the tablet buttons, so onClick handles both kinds.
					btnMoreInfo.setTag(hotspot);
				}
			}

		} else {
			// With no hotspots, the panel is hidden on either device type and no buttons are
			// added.
			hotContents = contentView.findViewById(R.id.hotcontentsScroller);
			hotContents.setVisibility(GONE);
		}

	}

	/**
	 * After each call one of the panel and the phantom button is visible and the other gone, so a
	 * control to reopen the panel stays on screen.
	 */
	private void togglePhoneHotContent() {
		if (hotContents.getVisibility() == GONE) {
			hotContents.setVisibility(VISIBLE);
			btnHotContentPhantom.setVisibility(GONE);
		} else {
			hotContents.setVisibility(GONE);
			btnHotContentPhantom.setVisibility(VISIBLE);
		}
	}

	/**
	 * Chains two one-second fades, in then out, each starting the other when it ends, so the
	 * button pulses on a two-second cycle with no stop condition.
	 */
	private void setAnimationLoopForButton(final Button button) {
		final AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
		final AlphaAnimation animation2 = new AlphaAnimation(1f, 0.0f);

		animation1.setDuration(1000);
		animation1.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation arg0) {
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationEnd(Animation arg0) {
				button.startAnimation(animation2);
			}
		});

		animation2.setDuration(1000);
		animation2.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation arg0) {
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationEnd(Animation arg0) {
				button.startAnimation(animation1);
			}
		});

		button.startAnimation(animation1);

	}

	public void onClick(View view) {

		// Every view given this listener in loadHotspots also gets a Hotspot as its tag.
		Hotspot hotspot = (Hotspot) view.getTag();

		Log.d(TAG, "hotspot:" + hotspot.description);

		Intent intent = new Intent(Constants.BroadcastShowPopup);
		// The Hotspot travels inside the intent, so it must be Serializable or Parcelable for this
		// overload to compile. The type extra lets the receiver choose the tablet or phone
		// presentation.
		intent.putExtra("hotspot", hotspot);

		if (Utils.isTablet(context))
			intent.putExtra("type", "tablet");
		else
			intent.putExtra("type", "phone");

		Utils.sendBroadcastMessage(context, intent);
	}

}
