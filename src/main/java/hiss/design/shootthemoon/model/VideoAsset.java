/*
 * Downloadable video file that can also be copied to, or removed from, a mirror path under
 * /sdcard.
 */
package hiss.design.shootthemoon.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoAsset extends DownloadableAsset {

	public VideoAsset(String remotePath, String localPath) {
		super(remotePath, localPath);
	}

	/**
	 * Mirrors the file under /sdcard by prefixing localPath, so /videos/a.mp4 becomes
	 * /sdcard/videos/a.mp4. Returns the copy's path on success, or localPath when opening, reading
	 * or writing fails.
	 */
	public String copyToSDCard() {
		String sdCardPath = "/sdcard" + localPath;
		InputStream in;
		OutputStream out;
		File sdCardFile = new File(sdCardPath);
		File localFile = new File(localPath);
		FileUtils.makeDirectoriesForPath(sdCardPath);
		try {
			in = new FileInputStream(localFile);
			out = new FileOutputStream(sdCardFile);
			byte[] buffer = new byte[1024];
			int length;

			// read returns -1 at end of file, which ends the loop; each pass writes only the bytes
			// just read.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}

			in.close();
			out.close();

			return sdCardPath;

		}
		catch (FileNotFoundException e) {
			return localPath;
		}
		catch (IOException e) {
			return localPath;
		}
	}

	public void deleteFromSDCard() {
		// Uses the same /sdcard prefix as copyToSDCard, so it targets the file that method writes.
		File sdCardFile = new File("/sdcard" + localPath);
		FileUtils.delete(sdCardFile);
	}

}
