package hiss.design.shootthemoon;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: Robolectric hosts the app. The content server replacement serves
 * stubs/content before the application starts; ShelfActivity then runs until the shelf has
 * loaded, and its screen is written to target/shelf.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShootTheMoonApplication.class)
public class Start {

	@BeforeClass
	public static void startContentServer() throws Exception {
		new ContentServer(new File("stubs/content"), 80);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void start() throws Exception {
		// The host's native graphics set themselves up on first use, which is unsafe when the
		// download workers decode their first images side by side: a first decode here does it.
		BitmapFactory.decodeFile("stubs/content/magazines/spring/cover.jpg");
		ShelfActivity activity = Robolectric.buildActivity(ShelfActivity.class).setup().get();
		View indicator = activity.findViewById(R.id.shelf_activity_indicator);
		for (int i = 0; i < 400 && indicator.getVisibility() == View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// the user taps the splash screen's view-library button
		ViewGroup splash = (ViewGroup) activity.findViewById(R.id.phone_splash_screen);
		splash.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ViewGroup shelf = (ViewGroup) activity.findViewById(R.id.shelf_horizontal_scroll);
		for (int i = 0; i < shelf.getChildCount(); i++) {
			System.out.println("Shelf shows: " + ((TextView) shelf.getChildAt(i).findViewById(R.id.magazine_title)).getText());
		}
		if (activity.findViewById(R.id.shelf_download_failed_label).getVisibility() == View.VISIBLE) {
			System.out.println("Shelf shows: " + activity.getString(R.string.shelf_download_failed));
		}

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/shelf.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/shelf.png");
	}
}
