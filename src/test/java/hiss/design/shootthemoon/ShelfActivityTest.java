/*
 * Exercises the shelf screen against the served sample feed: a tile per issue, pagination bullets,
 * the failure label when the server is down or the feed is empty, a reload on a connectivity
 * change, the cached shelf read on a later start, and the tablet row. Tests set what the server
 * returns with serve or change before starting the shelf, then read views,
 * Model.getInstance().shelf and logged analytics lines.
 */
package hiss.design.shootthemoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hiss.design.shootthemoon.model.Model;
import hiss.design.shootthemoon.model.Shelf;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class ShelfActivityTest extends AppTestCase {

	private static String title(View tile) {
		return text(tile.findViewById(R.id.magazine_title));
	}

	/**
	 * Returns the index of the bullet drawn from icon_pagination_on, the last such bullet if there
	 * are several, or -1 when none is lit.
	 */
	private static int litBullet(ShelfActivity activity) {
		LinearLayout crumbs = (LinearLayout) activity.findViewById(R.id.crumb_panel);
		int lit = -1;
		for (int i = 0; i < crumbs.getChildCount(); i++) {
			ImageView bullet = (ImageView) crumbs.getChildAt(i);
			if (shadowOf(bullet.getDrawable()).getCreatedFromResId() == R.drawable.icon_pagination_on) {
				lit = i;
			}
		}
		return lit;
	}

	@Test
	public void startShowsTheShelfFromTheServer() {
		// Crash reporting start and session open are logged already at application start, before
		// the shelf activity is started here.
		assertTrue(logged("Crashlytics", "start"));
		assertTrue(logged("LocalyticsSession", "open"));
		ShelfActivity activity = startShelf();

		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.shelf_horizontal_scroll);
		assertEquals(2, pager.getChildCount());
		View tile = pager.getChildAt(0);
		assertEquals("Spring Issue", title(tile));
		assertEquals("March 2014", text(tile.findViewById(R.id.magazine_subtitle)));
		assertNotNull(((ImageView) tile.findViewById(R.id.cover_thumbnail)).getDrawable());
		// A fresh issue is not yet downloaded, so only its download button is shown, with view and
		// delete hidden.
		assertEquals(View.VISIBLE, tile.findViewById(R.id.download_button).getVisibility());
		assertEquals(View.GONE, tile.findViewById(R.id.view_button).getVisibility());
		assertEquals(View.GONE, tile.findViewById(R.id.delete_button).getVisibility());
		// Covers are downloaded to local files, here the second issue's.
		assertTrue(new File(Model.getInstance().shelf.magazines.get(1).cover.localPath).isFile());

		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.crumb_panel)).getChildCount());
		assertEquals(0, litBullet(activity));
		assertEquals("1.0", text(activity.findViewById(R.id.version_label)));
		assertTrue(logged("LocalyticsSession", "tagEvent View Bookshelf"));
		assertTrue(logged("Tracker", "sendEvent View Bookshelf"));

		// The phone splash screen covers the shelf first; its first child dismisses it.
		assertTrue(visible(activity, R.id.phone_splash_screen));
		((ViewGroup) activity.findViewById(R.id.phone_splash_screen)).getChildAt(0).performClick();
		assertFalse(visible(activity, R.id.phone_splash_screen));
	}

	@Test
	public void anIssueWithoutACoverStillGetsItsTile() throws Exception {
		// The summer issue's cover field is cut from the served feed, yet its tile and download
		// button still appear.
		change("shelf.json", ", \"cover\": \"/magazines/summer/cover.jpg\"", "");
		ShelfActivity activity = startShelfAfresh();
		assertEquals(View.VISIBLE, tile(activity, "Summer Issue").findViewById(R.id.download_button).getVisibility());
	}

	@Test
	public void serverDownShowsTheFailureLabel() throws Exception {
		// The server is stopped only while the shelf starts, and started again so later tests can
		// reach it.
		TestApplication.stopServer();
		ShelfActivity activity = startShelfAfresh();
		TestApplication.startServer();

		assertFalse(visible(activity, R.id.shelf_activity_indicator));
		assertTrue(visible(activity, R.id.shelf_download_failed_label));
		// Robolectric's onTerminate saves the shelf, which a real device never does
		Model.getInstance().shelf = new Shelf();
	}

	@Test
	public void emptyShelfFeedShowsTheFailureLabel() throws Exception {
		// A feed with an empty objects array counts as a failed load, just like no answer at all.
		serve("shelf.json", "{\"objects\": []}");
		ShelfActivity activity = startShelfAfresh();

		assertFalse(visible(activity, R.id.shelf_activity_indicator));
		assertTrue(visible(activity, R.id.shelf_download_failed_label));
	}

	@Test
	public void pagingLightsItsBulletAndConnectivityReloads() throws Exception {
		ShelfActivity activity = startShelf();
		((ViewPager) activity.findViewById(R.id.shelf_horizontal_scroll)).setCurrentItem(1);
		assertEquals(1, litBullet(activity));

		// The new feed holds only an autumn issue, id 3.
		serve("shelf.json", "{\"objects\": [{\"id\": 3, \"published\": true, \"slug\": \"autumn\", \"title\": \"Autumn Issue\", \"version\": 1, \"cover\": \"/magazines/summer/cover.jpg\"}]}");
		activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		// The wait ends once the reload has added magazine 3 and hidden the loading indicator.
		waitFor(() -> Model.getInstance().shelf.getMagazine(3) != null && !visible(activity, R.id.shelf_activity_indicator));
		// Issues missing from the new feed are gone, so only autumn is left.
		assertEquals(1, Model.getInstance().shelf.magazines.size());
	}

	@Test
	public void aLaterStartReadsTheCachedShelfAndAsksTheServerAgain() throws Exception {
		// The first start saves the fetched shelf as shelf.json in the files folder.
		String cached = read(new File(startShelf().getFilesDir(), "shelf.json"));
		assertTrue(cached.contains("Spring Issue") && cached.contains("Summer Issue"));

		// The new feed keeps spring without its subtitle and replaces summer with autumn.
		serve("shelf.json", "{\"objects\": ["
				+ "{\"id\": 1, \"published\": true, \"slug\": \"spring\", \"title\": \"Spring Issue\", \"version\": 1, \"cover\": \"/magazines/spring/cover.jpg\"},"
				+ "{\"id\": 3, \"published\": true, \"slug\": \"autumn\", \"title\": \"Autumn Issue\", \"version\": 1, \"cover\": \"/magazines/summer/cover.jpg\"}]}");
		ShelfActivity activity = restart();

		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.shelf_horizontal_scroll);
		assertEquals(2, pager.getChildCount());
		assertEquals("Spring Issue", title(pager.getChildAt(0)));
		assertEquals("Autumn Issue", title(pager.getChildAt(1)));
		// the spring issue came from the cache: its date is not in the new feed
		assertEquals("March 2014", Model.getInstance().shelf.getMagazine(1).subtitle);
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletLaysTheMagazinesSideBySide() {
		ShelfActivity activity = startShelf();
		// On a landscape tablet the tiles sit in one container row instead of the pager.
		ViewGroup row = (ViewGroup) activity.findViewById(R.id.shelf_horizontal_scroll_container);
		assertEquals(2, row.getChildCount());
		assertEquals("Summer Issue", title(row.getChildAt(1)));
		// The second tile starts at or after the first tile's right edge, so the two never
		// overlap.
		assertTrue(row.getChildAt(1).getLeft() >= row.getChildAt(0).getRight());
		// the retained shelf fragment detaches without error
		shelfController.pause().stop().destroy();
	}
}
