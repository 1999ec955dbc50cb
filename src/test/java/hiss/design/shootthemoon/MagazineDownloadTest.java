/*
 * Checks the shelf's download path for the spring issue: its feeds are requested in a fixed order,
 * then every page, thumbnail, offer, hotspot and video file lands under the files folder, and the
 * tile turns from download to view and delete. Further tests cover the progress label, a file that
 * fails, an update to a newer version seen after a restart, and deletion behind a confirm dialog.
 * Feeds are changed in the served content folder before the shelf starts.
 */
package hiss.design.shootthemoon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import hiss.design.shootthemoon.fragments.ShelfFragment;
import hiss.design.shootthemoon.model.Magazine;
import hiss.design.shootthemoon.model.Model;
import hiss.design.shootthemoon.model.Page;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MagazineDownloadTest extends AppTestCase {

	@Test
	public void downloadFetchesTheFeedsThenEveryFile() throws Exception {
		ShelfActivity activity = startShelf();
		tile(activity, SPRING).findViewById(R.id.download_button).performClick();
		TextView progress = (TextView) tile(activity, SPRING).findViewById(R.id.update_available_label);
		// The label reads 0% and the spinner shows as soon as the tap is handled.
		assertEquals("Downloading 0%", progress.getText().toString());
		assertEquals(View.VISIBLE, tile(activity, SPRING).findViewById(R.id.download_progress_indicator).getVisibility());
		// a second tap while the first download runs starts nothing
		tile(activity, "Summer Issue").findViewById(R.id.download_button).performClick();
		waitUntilDownloaded(activity, SPRING);
		StringBuilder feeds = new StringBuilder();
		// Each JsonRequest log line names its URL; the regex keeps only the feed's base name, so
		// the joined string lists requests in order, and endsWith allows for requests logged
		// before this sequence.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JsonRequest")) {
			feeds.append(item.msg.replaceAll(".*/(\\w+)\\.json.*", "$1 "));
		}
		assertTrue(feeds.toString(), feeds.toString().endsWith("shelf pages categories promotions hotspots videos "));

		View tile = tile(activity, SPRING);
		assertEquals(View.GONE, tile.findViewById(R.id.download_button).getVisibility());
		assertEquals(View.VISIBLE, tile.findViewById(R.id.delete_button).getVisibility());
		Magazine spring = Model.getInstance().shelf.getMagazine(1);
		assertEquals(6, spring.pages.size());
		// Each page yields two files: the zoom image and a sibling with "_thumb" before ".jpg".
		for (Page page : spring.pages) {
			assertTrue(new File(page.zoomImage.localPath).isFile());
			assertTrue(new File(page.zoomImage.localPath.replace(".jpg", "_thumb.jpg")).isFile());
		}
		File files = activity.getFilesDir();
		for (String path : new String[] {"promotions/sale.jpg", "hotspots/shoes_logo.jpg", "hotspots/hat.jpg", "videos/city.mp4"}) {
			assertTrue(path, new File(files, "spring/" + path).isFile());
		}
		String saved = read(new File(files, "shelf.json"));
		// The cached shelf records that the feeds were loaded and which version was downloaded;
		// the second issue's feeds were never fetched, so the second tap started nothing.
		assertTrue(saved.contains("\"jsonLoaded\":true,\"pages\""));
		assertTrue(saved.contains("\"downloadedVersion\":1"));
		assertFalse(Model.getInstance().shelf.getMagazine(2).jsonLoaded);
	}

	@Test
	public void progressShowsTheShareOfFilesDownloaded() throws Exception {
		// a third issue with no pages, so its download reports no progress of its own
		change("shelf.json", "{\"id\": 2,", "{\"id\": 3, \"published\": true, \"slug\": \"autumn\", \"title\": \"Autumn Issue\", \"version\": 1,"
				+ " \"cover\": \"/magazines/summer/cover.jpg\"}, {\"id\": 2,");
		ShelfActivity activity = startShelfAfresh();
		// paged to the end, the pager holds the last two tiles only
		((ViewPager) activity.findViewById(R.id.shelf_horizontal_scroll)).setCurrentItem(2, false);
		waitFor(() -> true);
		tile(activity, "Autumn Issue").findViewById(R.id.download_button).performClick();
		waitFor(() -> Model.getInstance().shelf.getMagazine(3).jsonLoaded);
		ShelfFragment shelf = (ShelfFragment) activity.getSupportFragmentManager().findFragmentById(R.id.shelf_scroll);
		// The counts are set by hand so the share is known: 3 of 8 files is 37.5 percent and the
		// label must show 37, a whole number cut down. Only the downloading tile shows the label;
		// Summer's stays invisible.
		shelf.setNumberOfFilesToDownload(8);
		shelf.setNumberOfFilesDownloaded(3);
		waitFor(() -> true);
		assertEquals("Downloading 37%", text(tile(activity, "Autumn Issue").findViewById(R.id.update_available_label)));
		assertEquals(View.INVISIBLE, tile(activity, "Summer Issue").findViewById(R.id.update_available_label).getVisibility());
	}

	@Test
	public void aFileThatCannotBeFetchedFailsTheDownload() throws Exception {
		// Two files fail in different ways: page 6 now points at a host that cannot be reached,
		// and page 5 at a path the server does not have.
		change("pages.json", "/magazines/spring/pages/page6.jpg", "http://unreachable.example/page6.jpg");
		change("pages.json", "/pages/page5.jpg", "/pages/missing.jpg");
		ShelfActivity activity = startShelf();
		tile(activity, SPRING).findViewById(R.id.download_button).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		// A failed file shows a toast and returns the tile to its not-downloaded state: download
		// shown, view hidden.
		assertEquals(activity.getString(R.string.magazine_download_failed), ShadowToast.getTextOfLatestToast());
		waitFor(() -> tile(activity, SPRING).findViewById(R.id.download_button).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, tile(activity, SPRING).findViewById(R.id.view_button).getVisibility());
		// the server's not-found answer is not kept as the page
		assertFalse(new File(activity.getFilesDir(), "spring/pages/missing.jpg").exists());
	}

	@Test
	public void updateDownloadsTheNewVersionAgain() throws Exception {
		ShelfActivity activity = downloadSpring();

		// Version 2 in the shelf feed marks an update; page 1 gets page 6's bytes so the new file
		// can be told from the old, and page 7 (id 107) joins the pages feed.
		change("shelf.json", "\"version\": 1, \"cover\": \"/magazines/spring", "\"version\": 2, \"cover\": \"/magazines/spring");
		byte[] newPage = Files.readAllBytes(new File(TestApplication.CONTENT, "magazines/spring/pages/page6.jpg").toPath());
		Files.write(new File(TestApplication.CONTENT, "magazines/spring/pages/page1.jpg").toPath(), newPage);
		// the new version also has a seventh page
		Files.write(new File(TestApplication.CONTENT, "magazines/spring/pages/page7.jpg").toPath(), newPage);
		change("pages.json", "{\"id\": 201,", "{\"id\": 107, \"order\": 3, \"title\": \"Page 7\", \"zoomimage\": \"/magazines/spring/pages/page7.jpg\","
				+ " \"category\": {\"id\": 11, \"magazine\": {\"id\": 1}}}, {\"id\": 201,");
		// The restart drops the model, so the shelf is read again and sees version 2 while version
		// 1 is on disk.
		activity = restart();

		View tile = tile(activity, SPRING);
		assertEquals(View.VISIBLE, tile.findViewById(R.id.update_available_label).getVisibility());
		assertEquals(View.VISIBLE, tile.findViewById(R.id.update_available_indicator).getVisibility());
		assertEquals(View.VISIBLE, tile.findViewById(R.id.download_button).getVisibility());

		tile.findViewById(R.id.download_button).performClick();
		// The lambda needs an effectively final variable, and activity was reassigned by restart.
		ShelfActivity updating = activity;
		waitFor(() -> !Model.getInstance().isDownloading()
				&& tile(updating, SPRING).findViewById(R.id.download_button).getVisibility() == View.GONE);
		tile = tile(activity, SPRING);
		assertEquals(View.INVISIBLE, tile.findViewById(R.id.update_available_label).getVisibility());
		assertEquals(View.INVISIBLE, tile.findViewById(R.id.update_available_indicator).getVisibility());
		// The update overwrites page 1 with the new bytes, records version 2 and fetches the added
		// seventh page.
		assertArrayEquals(newPage, Files.readAllBytes(new File(activity.getFilesDir(), "spring/pages/page1.jpg").toPath()));
		assertEquals(2, Model.getInstance().shelf.getMagazine(1).downloadedVersion);
		assertEquals(7, Model.getInstance().shelf.getMagazine(1).pages.size());
		assertTrue(new File(activity.getFilesDir(), "spring/pages/page7.jpg").isFile());
	}

	@Test
	public void deleteAsksThenRemovesTheFiles() throws Exception {
		ShelfActivity activity = downloadSpring();
		File page1 = new File(activity.getFilesDir(), "spring/pages/page1.jpg");

		tile(activity, SPRING).findViewById(R.id.delete_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.verify_delete), text(dialog.findViewById(android.R.id.message)));
		// Cancelling keeps every file and the view button.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(page1.isFile());
		assertEquals(View.VISIBLE, tile(activity, SPRING).findViewById(R.id.view_button).getVisibility());

		tile(activity, SPRING).findViewById(R.id.delete_button).performClick();
		// After confirming, the tile returns to download only, and the page, its thumbnail and the
		// video files are removed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> tile(activity, SPRING).findViewById(R.id.download_button).getVisibility() == View.VISIBLE);
		assertFalse(page1.exists());
		assertFalse(new File(activity.getFilesDir(), "spring/pages/page1_thumb.jpg").exists());
		assertFalse(new File(activity.getFilesDir(), "spring/videos/runway.mp4").exists());
		assertEquals(View.GONE, tile(activity, SPRING).findViewById(R.id.view_button).getVisibility());
		assertEquals(View.GONE, tile(activity, SPRING).findViewById(R.id.delete_button).getVisibility());
	}
}
