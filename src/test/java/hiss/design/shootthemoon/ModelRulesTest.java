/*
 * Checks model rules below the screens: the JSON parsers build a Shelf or fill one Magazine,
 * Magazine orders its pages and bookmarks, image assets keep their files inside the files folder,
 * JsonRequest yields no asset on failure, and StmAnalytics splits event data into a tracker action
 * and label. Each test writes its input inline through feed and reads results straight off public
 * model fields or from logged lines.
 */
package hiss.design.shootthemoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import hiss.design.shootthemoon.analytics.concrete.StmAnalytics;
import hiss.design.shootthemoon.model.Asset;
import hiss.design.shootthemoon.model.Category;
import hiss.design.shootthemoon.model.ImageAsset;
import hiss.design.shootthemoon.model.Magazine;
import hiss.design.shootthemoon.model.Model;
import hiss.design.shootthemoon.model.Page;
import hiss.design.shootthemoon.model.Shelf;
import hiss.design.shootthemoon.model.comms.JsonRequest;
import hiss.design.shootthemoon.model.parser.CategoriesParser;
import hiss.design.shootthemoon.model.parser.HotspotsParser;
import hiss.design.shootthemoon.model.parser.PagesParser;
import hiss.design.shootthemoon.model.parser.PromotionsParser;
import hiss.design.shootthemoon.model.parser.ShelfParser;
import hiss.design.shootthemoon.model.parser.VideosParser;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ModelRulesTest extends AppTestCase {

	/** The app's own first shelf load ends before these rules run, so it touches no later test. */
	@Before
	public void letTheAppLoadItsShelf() {
		startShelf();
	}

	/**
	 * Wraps comma-separated objects in an objects array after turning every single quote into a
	 * double quote, so test JSON needs no escapes; for example "{'id': 1}" becomes {"objects":
	 * [{"id": 1}]}. A quote inside a value would be turned too.
	 */
	private static JSONObject feed(String objects) throws Exception {
		return new JSONObject("{\"objects\": [" + objects.replace('\'', '"') + "]}");
	}

	@Test
	public void shelfParserLeavesOffSlugsThatLeaveTheirFolder() throws Exception {
		// Of three entries only id 3 is expected to survive: the slugs ".." and "a/b" are left
		// off, while the unpublished flag on id 3 does not drop it.
		Shelf shelf = new ShelfParser().parseJson(feed(
				"{'id': 1, 'published': true, 'slug': '..', 'title': 'Up', 'version': 1},"
				+ "{'id': 2, 'published': true, 'slug': 'a/b', 'title': 'Nested', 'version': 1},"
				+ "{'id': 3, 'published': false, 'slug': 'plain', 'title': 'Plain', 'version': 4}"));
		assertEquals(1, shelf.magazines.size());
		Magazine plain = shelf.magazines.get(0);
		// latestAvailableVersion is taken from the feed's version field; subtitle and cover are
		// absent from the object, so they stay null.
		assertEquals(4, plain.latestAvailableVersion);
		assertNull(plain.subtitle);
		assertNull(plain.cover);
	}

	@Test
	public void feedParsersKeepOnlyThisMagazinesEntries() throws Exception {
		// Entries tied to magazine 2, or to its category 20 and page 201, must not reach this
		// magazine, and local paths are built under the slug spring.
		Magazine magazine = new Magazine();
		magazine.magazineID = 1;
		magazine.slug = "spring";
		new CategoriesParser().parseJson(feed("{'id': 10, 'order': 1, 'title': 'Mine', 'magazine': {'id': 1}},"
				+ "{'id': 20, 'order': 0, 'title': 'Other', 'magazine': {'id': 2}}"), magazine);
		// Page 101's zoomimage is the string "null" rather than JSON null, and it is still
		// expected to give no image.
		new PagesParser().parseJson(feed("{'id': 101, 'order': 0, 'title': 'a', 'zoomimage': 'null', 'category': {'id': 10, 'magazine': {'id': 1}}},"
				+ "{'id': 201, 'order': 0, 'title': 'b', 'zoomimage': '/x/b.jpg', 'category': {'id': 20, 'magazine': {'id': 2}}},"
				+ "{'id': 102, 'order': 1, 'title': 'c', 'zoomimage': '/x/y/c.jpg', 'category': {'id': 10, 'magazine': {'id': 1}}}"), magazine);
		// The promotion and the hotspot both point at category 20 and page 201 of magazine 2, so
		// nothing is expected to land on magazine 1's category or pages.
		new PromotionsParser().parseJson(feed("{'id': 5, 'order': 0, 'title': 't', 'offer': 'o', 'description': 'd', 'image': '', 'category': {'id': 20}, 'page': {'id': 201}}"), magazine);
		new HotspotsParser().parseJson(feed("{'id': 4, 'description': 'd', 'positionx': 1, 'positiony': 2, 'price': null, 'rrp': null, 'saving': null,"
				+ " 'subtitle': 's', 'title': 't', 'image': '/h/i.jpg', 'logo': null, 'page': {'id': 201}}"), magazine);
		// Video 7 has a null video field; it is still kept as an entry, but with no asset.
		new VideosParser().parseJson(feed("{'id': 3, 'order': 0, 'title': 'v', 'video': '/v/a.mp4', 'page': {'id': 102, 'category': {'id': 10, 'magazine': {'id': 1}}}},"
				+ "{'id': 7, 'order': 1, 'title': 'w', 'video': null, 'page': {'id': 102, 'category': {'id': 10, 'magazine': {'id': 1}}}}"), magazine);

		assertEquals(1, magazine.categorties.size());
		// Pages 101 and 102 stay in their order values 0 then 1, and page 201 of magazine 2 is
		// absent.
		assertEquals(Arrays.asList(101, 102), Arrays.asList(magazine.pages.get(0).pageID, magazine.pages.get(1).pageID));
		assertNull(magazine.pages.get(0).image);
		Page page = magazine.getPage(102);
		// The local path keeps only the remote file name: "/x/y/c.jpg" becomes
		// ".../spring/pages/c.jpg", while remotePath keeps the whole remote path.
		assertTrue(page.image.localPath.endsWith("/spring/pages/c.jpg"));
		assertEquals("/x/y/c.jpg", page.image.remotePath);
		assertFalse(magazine.categorties.get(0).hasPromotions());
		assertTrue(page.hotspots.isEmpty());
		assertTrue(page.videos.get(0).video.localPath.endsWith("/spring/videos/a.mp4"));
		assertNull(page.videos.get(1).video);
	}

	@Test
	public void magazineOrdersPagesByCategoryThenPageAndKeepsBookmarksSorted() {
		Magazine magazine = new Magazine();
		// Category 11 has order 0 and category 10 has order 1, so category 11's pages come first,
		// each group sorted by its own page order.
		int[][] categories = {{10, 1}, {11, 0}};
		for (int[] c : categories) {
			Category category = new Category();
			category.categoryID = c[0];
			category.order = c[1];
			magazine.addCategory(category);
		}
		int[][] pages = {{1, 10, 0}, {2, 11, 1}, {3, 11, 0}};
		for (int[] p : pages) {
			Page page = new Page();
			page.pageID = p[0];
			page.categoryID = p[1];
			page.order = p[2];
			magazine.addPage(page);
		}
		// Traced: category 11 gives page 3 (order 0), then page 2 (order 1), and category 10 gives
		// page 1 last.
		magazine.sortPages();
		assertEquals(3, magazine.pages.get(0).pageID);
		assertEquals(2, magazine.pages.get(1).pageID);
		assertEquals(1, magazine.pages.get(2).pageID);

		// Adding 3, 1 and 3 leaves [1, 3]: the duplicate is dropped and the list stays sorted.
		magazine.addBookmark(3);
		magazine.addBookmark(1);
		magazine.addBookmark(3);
		assertEquals("[1, 3]", magazine.bookmarks.toString());

		// a version the device does not have is an update only once the magazine is downloaded
		magazine.latestAvailableVersion = 2;
		assertFalse(magazine.isUpdateAvailable());
		magazine.jsonLoaded = true;
		assertTrue(magazine.isUpdateAvailable());
	}

	@Test
	public void assetsAreNeverWrittenOutsideTheFilesFolderAndKeepAFullAddress() {
		// The second argument is the local path; "/../escaped/cover.jpg" would resolve one level
		// above the files folder, so download must write nothing there and leave the asset not
		// downloaded.
		ImageAsset asset = new ImageAsset("/magazines/spring/cover.jpg", "/../escaped/cover.jpg");
		asset.download();
		assertFalse(asset.isDownloaded());
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(new File(context.getFilesDir().getParentFile(), "escaped/cover.jpg").exists());

		// A remote path that is already a full URL must be fetched from exactly that address; the
		// log line shows the address the download uses.
		Model.getInstance().downloadManager.downloadAsset(new ImageAsset("https://magazine-assets.example/magazines/spring/cover.jpg", "/spring/cover/cover.jpg"));
		waitFor(() -> logged("DownloadableAsset", "Downloading file from https://magazine-assets.example/magazines/spring/cover.jpg"));
	}

	@Test
	public void jsonRequestGivesNoAssetForAnErrorOrABodyThatIsNotJson() throws Exception {
		// shelf.json is served as it stands, missing.json is not served, and broken.json has a
		// body that is not JSON; only the first may give an asset.
		serve("broken.json", "not json");
		assertNotNull(fetch("/shelf.json"));
		assertNull(fetch("/missing.json"));
		assertNull(fetch("/broken.json"));
	}

	/**
	 * Runs a JsonRequest whose JSON step is ShelfParser and returns the asset the request ends
	 * with. The listener stores the finished request in a one-slot array because a lambda captures
	 * only effectively final locals, and the wait ends once that slot is set.
	 */
	private static Asset fetch(String path) throws Exception {
		final JsonRequest[] done = {null};
		JsonRequest request = new JsonRequest(r -> done[0] = r) {
			{
				// url is set in an instance initializer because the anonymous subclass has no
				// constructor of its own.
				url = new URI("http://magazine.example" + path);
			}

			@Override
			protected Asset processJsonObject(JSONObject json) {
				return new ShelfParser().parseJson(json);
			}
		};
		request.start();
		waitFor(() -> done[0] != null);
		return request.asset;
	}

	@Test
	public void analyticsTurnsEventDataIntoActionAndLabel() {
		// With pairs a=1, b=2, c=3, the first value becomes the tracker action and the rest form
		// the label as name:value entries, each ended by a tab, with value 0; the session event
		// gets all three pairs as a map.
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("a", "1"));
		data.add(new BasicNameValuePair("b", "2"));
		data.add(new BasicNameValuePair("c", "3"));
		StmAnalytics analytics = new StmAnalytics();
		analytics.startSession("");
		analytics.recordEvent("Event", data);
		assertTrue(logged("Tracker", "sendEvent Event / 1 / b:2\tc:3\t / 0"));
		assertTrue(logged("LocalyticsSession", "tagEvent Event {a=1, b=2, c=3}"));
	}
}
