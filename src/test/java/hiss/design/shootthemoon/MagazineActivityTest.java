/*
 * Drives the magazine reader from the shelf. Each test downloads the spring issue, opens it with
 * the tile's view button, then checks the pager, the page info line, the thumbnails, bookmarks,
 * promotions, videos and help panels, and the home button. The helpers read the reader's views by
 * id, and click gives the main looper one pass after each tap. The landscape test edits the served
 * feeds before opening, so the sixth page moves into a new section with its own offer and video.
 */
package hiss.design.shootthemoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;

import hiss.design.shootthemoon.fragments.STMThumbnailsFragment;
import hiss.design.shootthemoon.model.Model;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class MagazineActivityTest extends AppTestCase {

	/**
	 * The line reads "page / count", then two tabs and the section title, as in "1 /
	 * 6\t\tFashion".
	 */
	private static String pageInfo(MagazineActivity activity) {
		return text(activity.findViewById(R.id.pageInfo));
	}

	private static ViewPager pager(MagazineActivity activity) {
		return (ViewPager) activity.findViewById(R.id.pager);
	}

	/**
	 * Gives the main looper one pass after the tap, so work the tap queued there has run before
	 * the next assertion.
	 */
	private static void click(MagazineActivity activity, int id) {
		activity.findViewById(id).performClick();
		waitFor(() -> true);
	}

	/**
	 * getAdapter returns a HeaderViewListAdapter here, so the bookmark rows are read from the
	 * adapter it wraps.
	 */
	private static ListAdapter bookmarks(MagazineActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.bookmarks_list_view);
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * The thumbnails panel is a fragment that is shown and hidden, so its state is read from the
	 * fragment, not from a view's visibility.
	 */
	private static boolean thumbnailsShown(MagazineActivity activity) {
		return !activity.getSupportFragmentManager().findFragmentById(R.id.thumbnails_fragment).isHidden();
	}

	@Test
	public void viewButtonOpensTheMagazineAtItsFirstPage() {
		MagazineActivity activity = openMagazine();
		// The view button passes the magazine's id, 1 for the spring issue, in the "magazine id"
		// extra; -1 would mean the extra is missing.
		assertEquals(1, activity.getIntent().getIntExtra("magazine id", -1));
		assertTrue(logged("LocalyticsSession", "tagEvent View Magazine {Magazine Title=Spring Issue}"));

		// Child 0 of the pager is the first page's view, and its image must hold a drawable from
		// the downloaded file.
		ImageView firstPage = (ImageView) pager(activity).getChildAt(0).findViewById(R.id.pageImage);
		assertNotNull(firstPage.getDrawable());
		assertEquals("1 / 6\t\tFashion", pageInfo(activity));
		assertTrue(logged("LocalyticsSession", "tagEvent View Page"));
	}

	@Test
	public void turningPagesUpdatesThePageInfoAndButtons() {
		MagazineActivity activity = openMagazine();
		// On page 1 the promotions button shows and the videos button does not; page 2 offers
		// videos, and page 4, in Travel, offers neither.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.promotions_button).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.videos_button).getVisibility());

		pager(activity).setCurrentItem(1);
		assertEquals("2 / 6\t\tFashion", pageInfo(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.videos_button).getVisibility());

		pager(activity).setCurrentItem(3);
		assertEquals("4 / 6\t\tTravel", pageInfo(activity));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.promotions_button).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.videos_button).getVisibility());
	}

	@Test
	public void thumbnailsShowEveryPageAndMoveThePager() {
		MagazineActivity activity = openMagazine();
		// Opening the pages panel also shows the fader over the reader.
		click(activity, R.id.btn_pages);
		assertTrue(thumbnailsShown(activity));
		assertTrue(visible(activity, R.id.view_fader));

		ViewGroup thumbs = (ViewGroup) activity.findViewById(R.id.thumbsContainer);
		// There is one thumbnail per page, numbered from 1, so child 4 is page 5.
		assertEquals(6, thumbs.getChildCount());
		assertEquals("5", text(thumbs.getChildAt(4).findViewById(R.id.pageNumber)));
		ViewGroup categories = (ViewGroup) activity.findViewById(R.id.categoriesContainer);
		assertEquals(2, categories.getChildCount());

		Button travel = (Button) categories.getChildAt(1).findViewById(R.id.categoryTitle);
		assertEquals("Travel", travel.getText().toString());
		// Scroll targets depend on laid-out widths, so the test waits until the row has been
		// measured before tapping a section.
		waitFor(() -> thumbs.getWidth() > 0);
		travel.performClick();
		assertEquals(Color.YELLOW, travel.getCurrentTextColor());
		// Travel starts at page 4, so its first thumbnail sits after three others; the scroller
		// should stop with its left edge at their summed width.
		int firstTravelThumb = thumbs.getChildAt(0).getWidth() + thumbs.getChildAt(1).getWidth() + thumbs.getChildAt(2).getWidth();
		View scroller = activity.findViewById(R.id.thumbsScroller);
		// the smooth scroll moves on as the view draws, which the host leaves to the test
		waitFor(() -> {
			scroller.computeScroll();
			return scroller.getScrollX() == firstTravelThumb;
		});

		// Tapping a thumbnail moves the pager to that page, index 4, closes the panel and unchecks
		// the pages toggle.
		thumbs.getChildAt(4).findViewById(R.id.thumbnailImage).performClick();
		waitFor(() -> true);
		assertEquals(4, pager(activity).getCurrentItem());
		assertFalse(thumbnailsShown(activity));
		assertFalse(((ToggleButton) activity.findViewById(R.id.btn_pages)).isChecked());

		// the current page's category is highlighted; the pages button toggles the panel
		pager(activity).setCurrentItem(0);
		waitFor(() -> true);
		assertEquals(Color.YELLOW, ((Button) categories.getChildAt(0).findViewById(R.id.categoryTitle)).getCurrentTextColor());
		assertEquals(Color.WHITE, travel.getCurrentTextColor());
		click(activity, R.id.btn_pages);
		click(activity, R.id.btn_pages);
		assertFalse(thumbnailsShown(activity));
	}

	@Test
	public void reloadedThumbnailsListEachSectionOnce() throws Exception {
		// a section with no pages of its own
		change("categories.json", "{\"id\": 20,", "{\"id\": 12, \"order\": 2, \"title\": \"Food\", \"magazine\": {\"id\": 1}}, {\"id\": 20,");
		MagazineActivity activity = openMagazine();
		STMThumbnailsFragment thumbnails = (STMThumbnailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.thumbnails_fragment);
		// setMagazine runs a second time on a fragment the reader has already filled; the counts
		// of three sections and six thumbnails show the rows are replaced rather than added again.
		thumbnails.setMagazine(Model.getInstance().shelf.getMagazine(1));
		click(activity, R.id.btn_pages);
		ViewGroup categories = (ViewGroup) activity.findViewById(R.id.categoriesContainer);
		assertEquals(3, categories.getChildCount());
		ViewGroup thumbs = (ViewGroup) activity.findViewById(R.id.thumbsContainer);
		assertEquals(6, thumbs.getChildCount());
		waitFor(() -> thumbs.getWidth() > 0);
		// it scrolls past every thumbnail, to the end
		categories.getChildAt(2).findViewById(R.id.categoryTitle).performClick();
		View scroller = activity.findViewById(R.id.thumbsScroller);
		// The target is the largest offset the scroller allows: the row's width less the
		// scroller's own width.
		waitFor(() -> {
			scroller.computeScroll();
			return scroller.getScrollX() == thumbs.getWidth() - scroller.getWidth();
		});
	}

	@Test
	public void bookmarksAreAddedViewedAndRemoved() throws Exception {
		MagazineActivity activity = openMagazine();
		click(activity, R.id.btn_bookmarks);
		assertTrue(visible(activity, R.id.bookmarks_list_view));
		ListView list = (ListView) activity.findViewById(R.id.bookmarks_list_view);
		// Each press bookmarks the page the pager shows: first page 1, then page 3 once the pager
		// moves to index 2.
		list.findViewById(R.id.bookmark_add_button).performClick();
		assertTrue(logged("LocalyticsSession", "tagEvent Add Bookmark"));
		pager(activity).setCurrentItem(2);
		list.findViewById(R.id.bookmark_add_button).performClick();

		assertEquals(2, bookmarks(activity).getCount());
		View first = bookmarks(activity).getView(0, null, list);
		assertEquals("1", text(first.findViewById(R.id.bookmark_page_number)));
		assertNotNull(((ImageView) first.findViewById(R.id.bookmark_thumbnail)).getDrawable());
		// Bookmarks are stored in the cached shelf file as page ids; pages 1 and 3 of the spring
		// issue are ids 101 and 103.
		String saved = read(new File(activity.getFilesDir(), "shelf.json"));
		assertTrue(saved.contains("\"bookmarks\":[101,103]"));

		// Viewing a bookmark closes the panel and moves the pager to that page, index 0 here.
		first.findViewById(R.id.bookmark_view_button).performClick();
		waitFor(() -> true);
		assertFalse(visible(activity, R.id.bookmarks_list_view));
		assertEquals(0, pager(activity).getCurrentItem());

		click(activity, R.id.btn_bookmarks);
		// Deleting row 1 removes page 103's bookmark from the model as well as from the list.
		bookmarks(activity).getView(1, null, list).findViewById(R.id.bookmark_delete_button).performClick();
		assertEquals(1, bookmarks(activity).getCount());
		assertEquals("[101]", Model.getInstance().shelf.getMagazine(1).bookmarks.toString());
		assertTrue(logged("LocalyticsSession", "tagEvent Remove Bookmark"));
	}

	@Test
	public void promotionsListTheCategoryOffersAndGoToTheirPage() {
		MagazineActivity activity = openMagazine();
		click(activity, R.id.promotions_button);
		ListView list = (ListView) activity.findViewById(R.id.promotions_list_view);
		assertTrue(visible(activity, R.id.promotions_list_view));
		// Page 1's section has two offers; row 1 is checked field by field, down to its downloaded
		// image.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Free Scarf", text(row.findViewById(R.id.promotion_item_title)));
		assertEquals("Free scarf with any coat", text(row.findViewById(R.id.promotion_item_offer)));
		assertEquals("While stocks last.", text(row.findViewById(R.id.promotion_item_description)));
		assertNotNull(((ImageView) row.findViewById(R.id.promotion_item_image)).getDrawable());

		// Picking the offer jumps to the page it points at, index 2, and closes the list.
		list.performItemClick(row, 1, 1);
		waitFor(() -> true);
		assertEquals(2, pager(activity).getCurrentItem());
		assertFalse(visible(activity, R.id.promotions_list_view));
		assertTrue(logged("LocalyticsSession", "tagEvent Promotion Selected"));
	}

	@Test
	public void helpTogglesAndOnePanelClosesTheOthers() {
		MagazineActivity activity = openMagazine();
		// Only one panel is open at a time: bookmarks closes help, pages closes bookmarks, help
		// closes the thumbnails, and a second press of help closes help itself.
		click(activity, R.id.btn_help);
		assertTrue(visible(activity, R.id.help_scroller));
		click(activity, R.id.btn_bookmarks);
		assertFalse(visible(activity, R.id.help_scroller));
		assertTrue(visible(activity, R.id.bookmarks_list_view));
		click(activity, R.id.btn_pages);
		assertFalse(visible(activity, R.id.bookmarks_list_view));
		assertTrue(thumbnailsShown(activity));
		click(activity, R.id.btn_help);
		assertFalse(thumbnailsShown(activity));
		assertTrue(visible(activity, R.id.help_scroller));
		click(activity, R.id.btn_help);
		assertFalse(visible(activity, R.id.help_scroller));
	}

	@Test
	public void tappingTheFadeClosesThePanel() {
		MagazineActivity activity = openMagazine();
		click(activity, R.id.btn_bookmarks);
		assertTrue(((ToggleButton) activity.findViewById(R.id.btn_bookmarks)).isChecked());
		// Tapping the fader closes the open panel and unchecks its toggle as well as hiding
		// itself.
		click(activity, R.id.view_fader);
		assertFalse(visible(activity, R.id.view_fader));
		assertFalse(visible(activity, R.id.bookmarks_list_view));
		assertFalse(((ToggleButton) activity.findViewById(R.id.btn_bookmarks)).isChecked());
	}

	@Test
	public void homeEndsTheReader() {
		MagazineActivity activity = openMagazine();
		click(activity, R.id.btn_home);
		// The home button finishes the reader activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletLandscapeShowsPagesInPairs() throws Exception {
		// the last page gets a section of its own with an offer, and one of page 5's videos
		change("categories.json", "{\"id\": 20,", "{\"id\": 12, \"order\": 2, \"title\": \"Food\", \"magazine\": {\"id\": 1}}, {\"id\": 20,");
		// Page 6 moves into the new Food section (id 12), offer 503 points at page 106 in that
		// section, and the beach video moves from page 105 to 106.
		change("pages.json", "page6.jpg\", \"category\": {\"id\": 11", "page6.jpg\", \"category\": {\"id\": 12");
		change("promotions.json", "[", "[{\"id\": 503, \"order\": 0, \"title\": \"Picnic Basket\", \"offer\": \"Half price\", \"description\": \"Today only.\","
				+ " \"image\": \"/magazines/spring/promotions/sale.jpg\", \"category\": {\"id\": 12}, \"page\": {\"id\": 106}},");
		change("videos.json", "beach.mp4\", \"page\": {\"id\": 105", "beach.mp4\", \"page\": {\"id\": 106");
		MagazineActivity activity = openMagazine();
		// the cover stands alone: page 2's video is not offered
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.videos_button).getVisibility());
		// In landscape item 1 and every later item take half the pager's width, so item 1 shows
		// pages 2 and 3 side by side and the info line reads "2-3".
		assertEquals(0.5f, pager(activity).getAdapter().getPageWidth(1), 0f);
		pager(activity).setCurrentItem(1);
		assertEquals("2-3 / 6\t\tFashion", pageInfo(activity));

		ViewGroup thumbs = (ViewGroup) activity.findViewById(R.id.thumbsContainer);
		// Each thumbnail numbers the spread it starts: thumb 1 reads "2 - 3" and the right page's
		// thumb hides its number.
		assertEquals("2 - 3", text(thumbs.getChildAt(1).findViewById(R.id.pageNumber)));
		assertEquals(View.INVISIBLE, thumbs.getChildAt(2).findViewById(R.id.pageNumber).getVisibility());

		click(activity, R.id.btn_bookmarks);
		// With two pages in view the one-page bookmark button hides and a pair shows: child 0
		// bookmarks the left page, child 1 the right.
		assertFalse(visible(activity, R.id.bookmark_buttons_one_page));
		ViewGroup twoPages = (ViewGroup) activity.findViewById(R.id.bookmark_buttons_two_pages);
		assertEquals(View.VISIBLE, twoPages.getVisibility());
		twoPages.getChildAt(1).performClick();
		// The list stays in ascending order: adding 102 after 103 gives [102, 103].
		assertEquals("[103]", Model.getInstance().shelf.getMagazine(1).bookmarks.toString());
		twoPages.getChildAt(0).performClick();
		assertEquals("[102, 103]", Model.getInstance().shelf.getMagazine(1).bookmarks.toString());

		// the last spread offers the last page's video and promotion and bookmarks it on the right
		pager(activity).setCurrentItem(4);
		// The section named is page 5's, Travel, although page 6 is now in Food.
		assertEquals("5-6 / 6\t\tTravel", pageInfo(activity));
		twoPages.getChildAt(1).performClick();
		assertEquals("[102, 103, 106]", Model.getInstance().shelf.getMagazine(1).bookmarks.toString());
		click(activity, R.id.videos_button);
		// The spread lists two videos; Travel has no offers, as the portrait test shows, so the
		// one promotion row is the Food offer tied to page 6.
		assertEquals(2, ((ListView) activity.findViewById(R.id.videos_list_view)).getAdapter().getCount());
		assertTrue(visible(activity, R.id.videos_list_view));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.promotions_button).getVisibility());
		ListView promotions = (ListView) activity.findViewById(R.id.promotions_list_view);
		assertEquals(1, promotions.getAdapter().getCount());
		assertEquals("Picnic Basket", text(promotions.getAdapter().getView(0, null, promotions).findViewById(R.id.promotion_item_title)));
	}
}
