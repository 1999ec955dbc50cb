package hiss.design.shootthemoon;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hiss.design.shootthemoon.model.Model;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Helpers shared by the tests: waiting on the app's threads, starting the shelf, changing what
 * the content server serves.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static final String SPRING = "Spring Issue";

	protected ActivityController<ShelfActivity> shelfController;
	protected ActivityController<MagazineActivity> magazineController;

	/**
	 * Runs the main looper, a frame at a time, until done holds; the app's requests and downloads
	 * run on threads.
	 */
	protected static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	protected static boolean visible(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	/** Starts ShelfActivity and waits until the shelf has loaded or failed. */
	protected ShelfActivity startShelf() {
		shelfController = Robolectric.buildActivity(ShelfActivity.class).setup();
		ShelfActivity activity = shelfController.get();
		waitFor(() -> !visible(activity, R.id.shelf_activity_indicator));
		return activity;
	}

	/** A new start of the app process: the model is made anew, as the files folder stays. */
	protected ShelfActivity restart() throws Exception {
		shelfController.pause().stop().destroy();
		TestApplication.setStatic(Model.class, "instance", null);
		return startShelf();
	}

	/**
	 * Starts the shelf on what the server serves now, as a first start would. The application
	 * asks for the shelf as it is created, before a test can change the feed, so that load and
	 * the shelf it cached are dropped.
	 */
	protected ShelfActivity startShelfAfresh() throws Exception {
		new File(startShelf().getFilesDir(), "shelf.json").delete();
		return restart();
	}

	protected static void waitUntilDownloaded(ShelfActivity activity, String title) {
		waitFor(() -> !Model.getInstance().isDownloading()
				&& tile(activity, title).findViewById(R.id.view_button).getVisibility() == View.VISIBLE);
	}

	/** The shelf's tile of the magazine with that title; the shelf rebuilds its tiles on each load. */
	protected static View tile(ShelfActivity activity, String title) {
		ViewGroup shelf = (ViewGroup) activity.findViewById(R.id.shelf_horizontal_scroll);
		for (int i = 0; i < shelf.getChildCount(); i++) {
			View tile = shelf.getChildAt(i);
			if (title.equals(text(tile.findViewById(R.id.magazine_title)))) {
				return tile;
			}
		}
		throw new AssertionError("no tile " + title);
	}

	/** Starts the shelf and downloads the spring issue from its tile. */
	protected ShelfActivity downloadSpring() {
		ShelfActivity shelf = startShelf();
		tile(shelf, SPRING).findViewById(R.id.download_button).performClick();
		waitUntilDownloaded(shelf, SPRING);
		return shelf;
	}

	/** Downloads the spring issue from its shelf tile, then opens it with the tile's view button. */
	protected MagazineActivity openMagazine() {
		ShelfActivity shelf = downloadSpring();
		tile(shelf, SPRING).findViewById(R.id.view_button).performClick();
		shelfController.pause();
		magazineController = Robolectric.buildActivity(MagazineActivity.class, shadowOf(shelf).getNextStartedActivity()).setup();
		waitFor(() -> true);
		return magazineController.get();
	}

	protected static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	protected static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	protected static void serve(String path, String body) throws Exception {
		Files.write(new File(TestApplication.CONTENT, path).toPath(), body.getBytes("UTF-8"));
	}

	/** Serves the feed with each from replaced by to. */
	protected static void change(String feed, String from, String to) throws Exception {
		serve(feed, read(new File(TestApplication.CONTENT, feed)).replace(from, to));
	}

	protected static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
