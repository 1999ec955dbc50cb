package hiss.design.shootthemoon;

import contentserver.ContentServer;

import hiss.design.shootthemoon.model.Model;

import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The application as every test starts it: a fresh copy of the sample content is served and the
 * statics that outlive a test are cleared before ShootTheMoonApplication starts for real.
 */
public class TestApplication extends ShootTheMoonApplication {

	static final File CONTENT = new File("target/test-content");
	private static ContentServer server;

	@Override
	public void onCreate() {
		try {
			copyContent();
			startServer();
			setStatic(Model.class, "instance", null);
			setStatic(animationListeners.CustomTouchListener.class, "inZoomMode", false);
			// Frames come only as the clock moves on (AppTestCase.waitFor moves it), so the
			// hotspot buttons' endless pulse cannot hold the main looper forever.
			ShadowChoreographer.setPaused(true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		super.onCreate();
	}

	static void startServer() throws IOException {
		if (server == null) {
			server = new ContentServer(CONTENT, 80);
		}
	}

	static void stopServer() {
		server.stop();
		server = null;
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static void copyContent() throws IOException {
		if (CONTENT.exists()) {
			try (Stream<Path> old = Files.walk(CONTENT.toPath())) {
				old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		Path from = new File("stubs/content").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Files.copy(p, CONTENT.toPath().resolve(from.relativize(p).toString()));
			}
		}
	}
}
