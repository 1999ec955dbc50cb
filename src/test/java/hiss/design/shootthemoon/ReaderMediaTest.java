/*
 * Drives the magazine reader through its media: videos started from a page's videos button,
 * hotspots in phone and tablet layouts, and pinch zoom into a full-page web view. Each test opens
 * the sample magazine, moves to a page with showPage, then clicks views and checks visibility,
 * popup contents, started intents and logged analytics lines. play follows a started intent into
 * VideoPlayActivity, and pinch builds raw two-pointer move events.
 */
package hiss.design.shootthemoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import hiss.design.shootthemoon.constants.Constants;
import hiss.design.shootthemoon.model.Hotspot;
import hiss.design.shootthemoon.model.STMPageObject;
import hiss.design.shootthemoon.utils.Utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

public class ReaderMediaTest extends AppTestCase {

	/** Moves the pager to that page and returns its laid-out page view. */
	private static STMPageObject showPage(MagazineActivity activity, int index) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Passing false jumps straight to the page with no smooth scroll, so the pager's scroll
		// position lands on that page.
		pager.setCurrentItem(index, false);
		// The condition is already true, but the wait still moves the clock, so queued layout can
		// run before the children are read.
		waitFor(() -> true);
		for (int i = 0; i < pager.getChildCount(); i++) {
			STMPageObject page = (STMPageObject) pager.getChildAt(i);
			ImageView pageImage = (ImageView) page.findViewById(R.id.pageImage);
			// The pager also keeps neighbouring pages as children; the page shown is the one whose
			// left edge equals the pager's scroll position and whose page image has a non-zero
			// width, meaning it has been laid out.
			if (page.getLeft() == pager.getScrollX() && pageImage.getWidth() > 0) {
				return page;
			}
		}
		throw new AssertionError("page " + index + " is not shown");
	}

	/** Plays the intent the reader started in VideoPlayActivity; returns the path it plays. */
	private static String play(MagazineActivity activity) throws Exception {
		// getNextStartedActivity removes the intent it returns, so a later call sees the next
		// started activity or null.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
		VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, started).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
		// START means the player called start on the video view once it was set up.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		String path = started.getStringExtra("video path");
		assertEquals(path, video.getVideoPath());
		assertTrue(path, path.startsWith("/sdcard/"));
		// The copy is deleted so that no later test finds it already on disk.
		new File(path).delete();
		return path;
	}

	@Test
	public void oneVideoPlaysStraightAway() throws Exception {
		MagazineActivity activity = openMagazine();
		// Page index 1 has a single video, so pressing the button plays it directly with no list.
		showPage(activity, 1);
		activity.findViewById(R.id.videos_button).performClick();
		// The reader copies the video to "/sdcard" followed by the full files-folder path, and the
		// copy must be as long as the stub file.
		File copy = new File("/sdcard" + new File(activity.getFilesDir(), "spring/videos/runway.mp4").getPath());
		byte[] video = Files.readAllBytes(new File(TestApplication.CONTENT, "magazines/spring/videos/runway.mp4").toPath());
		assertEquals(video.length, copy.length());
		assertEquals(copy.getPath(), play(activity));
		// The session logs the event and its attributes as two separate lines, checked one by one.
		assertTrue(logged("LocalyticsSession", "tagEvent Video Played"));
		assertTrue(logged("LocalyticsSession", "Video Title=Runway Highlights"));
	}

	@Test
	public void aVideoWithoutAFileStartsNoPlayer() throws Exception {
		// The runway video's path in the served feed is replaced by JSON null.
		change("videos.json", "\"/magazines/spring/videos/runway.mp4\"", "null");
		MagazineActivity activity = openMagazine();
		showPage(activity, 1);
		activity.findViewById(R.id.videos_button).performClick();
		// With no file there is no intent to pop, so the result is null.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void severalVideosAreListedByTitle() throws Exception {
		MagazineActivity activity = openMagazine();
		// Page index 4 has two videos, so the button opens a list instead of playing one.
		showPage(activity, 4);
		activity.findViewById(R.id.videos_button).performClick();
		waitFor(() -> true);
		ListView list = (ListView) activity.findViewById(R.id.videos_list_view);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the second video in list order.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("City Lights", text(row.findViewById(R.id.video_item_title)));

		// Choosing a row hides the list and plays that row's file.
		list.performItemClick(row, 1, 1);
		assertEquals(View.GONE, list.getVisibility());
		assertTrue(play(activity).endsWith("spring/videos/city.mp4"));
	}

	@Test
	public void phoneHotspotsListThenShowTheirDetail() {
		MagazineActivity activity = openMagazine();
		// Page index 2 carries two hotspots; in the default phone layout they start collapsed
		// behind the phantom button.
		STMPageObject page = showPage(activity, 2);
		View phantom = page.findViewById(R.id.btn_hotcontent_phantom);
		View list = page.findViewById(R.id.hotcontentsScroller);
		assertEquals(View.VISIBLE, phantom.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		phantom.performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		ViewGroup summaries = (ViewGroup) page.findViewById(R.id.hotcontents_summary_container);
		assertEquals(2, summaries.getChildCount());
		assertEquals("Red Shoes", text(summaries.getChildAt(0).findViewById(R.id.hotcontent_title)));
		assertEquals("Italian leather", text(summaries.getChildAt(0).findViewById(R.id.hotcontent_subtitle)));
		assertNotNull(((ImageView) summaries.getChildAt(0).findViewById(R.id.hotcontent_image)).getDrawable());
		// btn_hotcontent collapses the summary list again.
		page.findViewById(R.id.btn_hotcontent).performClick();
		assertEquals(View.GONE, list.getVisibility());
		// the summaries' "hotcontents" message finds no hot contents fragment to show
		Utils.sendBroadcastMessage(activity, new Intent(Constants.BroadcastHotContents));
		waitFor(() -> true);

		// More info on the first summary opens its detail as the first child of the activity's
		// popup container.
		summaries.getChildAt(0).findViewById(R.id.btn_moreinfo).performClick();
		waitFor(() -> true);
		ViewGroup popups = (ViewGroup) activity.findViewById(R.id.popupContainer);
		assertEquals(View.VISIBLE, popups.getVisibility());
		View detail = popups.getChildAt(0);
		assertEquals("Red Shoes", text(detail.findViewById(R.id.popup_title)));
		assertEquals("Italian leather", text(detail.findViewById(R.id.popup_subtitle)));
		// The description is loaded as HTML into the web view, unchanged.
		assertEquals("<p>Hand made in Florence.</p>", shadowOf((WebView) detail.findViewById(R.id.popup_description)).getLastLoadDataWithBaseURL().data);
		assertNotNull(((ImageView) detail.findViewById(R.id.popup_image)).getDrawable());
		assertNotNull(((ImageView) detail.findViewById(R.id.popup_logo)).getDrawable());
		assertEquals("49.99", text(detail.findViewById(R.id.popup_price)));
		// Saving and RRP are joined on two lines below the price.
		assertEquals("Save 30.00\nRRP 79.99", text(detail.findViewById(R.id.popup_price_details)));
		// The promotions button is hidden only while a popup is open and is shown again when it
		// closes.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.promotions_button).getVisibility());
		assertTrue(logged("LocalyticsSession", "tagEvent View Hotspot"));

		detail.findViewById(R.id.popup_close).performClick();
		assertEquals(View.GONE, popups.getVisibility());
		// Closing removes the detail view, so the next popup is again child 0.
		assertEquals(0, popups.getChildCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.promotions_button).getVisibility());

		// a hotspot with no price shows no price block
		summaries.getChildAt(1).findViewById(R.id.btn_moreinfo).performClick();
		waitFor(() -> true);
		assertEquals(View.GONE, popups.getChildAt(0).findViewById(R.id.priceInfo_container).getVisibility());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletHotspotsArePlacedOnThePageAndOpenAPopup() {
		MagazineActivity activity = openMagazine();
		// With sw600dp, hotspots become buttons placed straight on the page container, each tagged
		// with its Hotspot; 401 is the shoes hotspot.
		STMPageObject page = showPage(activity, 2);
		ViewGroup container = (ViewGroup) page.findViewById(R.id.pageContainer);
		View pageImage = page.findViewById(R.id.pageImage);
		Button shoes = null;
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			if (child.getTag() instanceof Hotspot && ((Hotspot) child.getTag()).hotspotID == 401) {
				shoes = (Button) child;
			}
		}
		assertNotNull(shoes);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) shoes.getLayoutParams();
		// Margins are the position fractions times the page image size, truncated to int: a 1000
		// by 1500 image gives 250 and 600.
		assertEquals((int) (pageImage.getWidth() * 0.25f), lp.leftMargin);
		assertEquals((int) (pageImage.getHeight() * 0.40f), lp.topMargin);
		// An animation is attached to the button, the endless pulse that the paused choreographer
		// keeps in check.
		assertNotNull(shoes.getAnimation());

		shoes.performClick();
		waitFor(() -> true);
		ViewGroup popups = (ViewGroup) activity.findViewById(R.id.popupContainer);
		assertTrue(popups.getChildAt(0) instanceof RelativeLayout);
		assertEquals("Red Shoes", text(popups.getChildAt(0).findViewById(R.id.popup_title)));
		// On tablet, a fader is shown behind the popup, and tapping it closes the popup just as
		// the close button does.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.view_fader).getVisibility());
		activity.findViewById(R.id.view_fader).performClick();
		assertEquals(0, popups.getChildCount());
		assertEquals(View.GONE, popups.getVisibility());

		shoes.performClick();
		waitFor(() -> true);
		popups.getChildAt(0).findViewById(R.id.popup_close).performClick();
		assertEquals(0, popups.getChildCount());
	}

	@Test
	public void pinchZoomShowsTheFullPageAndHidesIt() {
		MagazineActivity activity = openMagazine();
		STMPageObject page = showPage(activity, 1);
		WebView web = (WebView) activity.findViewById(R.id.pageImageWebview);
		// a spread of no more than 30 px is no pinch
		pinch(page.findViewById(R.id.pageImage), 100, 130);
		waitFor(() -> true);
		assertEquals(View.GONE, web.getVisibility());
		// Growing the spread from 100 to 160 px, 60 px, is a pinch, and it shows the page in the
		// web view.
		pinch(page.findViewById(R.id.pageImage), 100, 160);
		waitFor(() -> true);
		assertEquals(View.VISIBLE, web.getVisibility());
		String image = new File(activity.getFilesDir(), "spring/pages/page2.jpg").getPath();
		// The web view loads an img tag that points at the page file through a file URL.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<img src=\"file://" + image + "\">"));

		// Pinching the web view closed, from 160 back to 100, hides it again.
		pinch(web, 160, 100);
		waitFor(() -> true);
		assertEquals(View.GONE, web.getVisibility());
	}

	/** Two fingers move from one spacing to another on the view. */
	private static void pinch(View view, float from, float to) {
		// Both events share one down and event time, so they read as one gesture.
		long time = SystemClock.uptimeMillis();
		for (float spacing : new float[] {from, to}) {
			MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
			// Pointer 0 keeps id 0 and pointer 1 gets id 1, so the two fingers are told apart.
			properties[1].id = 1;
			MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
			coords[0].x = 10;
			coords[0].y = 10;
			// The fingers sit on one horizontal line, so the spacing is the x gap: 100 puts them
			// at x 10 and 110.
			coords[1].x = 10 + spacing;
			coords[1].y = 10;
			// Only ACTION_MOVE events with two pointers are sent, no down or up, so the views must
			// judge the pinch from the spacing across consecutive moves.
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}
}
