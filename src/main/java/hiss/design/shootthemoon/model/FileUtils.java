package hiss.design.shootthemoon.model;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and writes the files the model keeps under the app's files folder.
 */
public class FileUtils {

	public static void save(File file, String content) {
		try {
			save(file, content.getBytes("UTF-8"));
		} catch (IOException e) {
			Log.e("FileUtils", "Could not encode " + file, e);
		}
	}

	public static void save(File file, byte[] content) {
		makeDirectoriesForPath(file.getPath());
		try {
			FileOutputStream os = new FileOutputStream(file);
			os.write(content);
			os.close();
		} catch (IOException e) {
			Log.e("FileUtils", "Could not write " + file, e);
		}
	}

	/**
	 * Returns null when the file is absent or cannot be read.
	 */
	public static String loadString(File file) {
		if (!file.exists()) {
			return null;
		}
		try {
			InputStream is = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) != -1) {
				bytes.write(buffer, 0, length);
			}
			is.close();
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			Log.e("FileUtils", "Could not read " + file, e);
			return null;
		}
	}

	public static void delete(File file) {
		file.delete();
	}

	/**
	 * Creates the folders above the file at path.
	 */
	public static void makeDirectoriesForPath(String path) {
		File parent = new File(path).getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
	}
}
