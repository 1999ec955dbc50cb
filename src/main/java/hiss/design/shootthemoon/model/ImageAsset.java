/*
 * An image file that, after a successful download to a path containing "pages" or "cover", also
 * writes a reduced copy beside it and records that copy's path in thumbnailPath.
 */
package hiss.design.shootthemoon.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageAsset extends DownloadableAsset {

	public String thumbnailPath = null;
	
	public ImageAsset(String remotePath, String localPath) {
		super(remotePath, localPath);
	}
	
	@Override
	public void download() {
		super.download();
		
		if (downloaded && (localPath.indexOf("pages") != -1 || localPath.indexOf("cover") != -1)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at a quarter of each dimension, so a 1024x768 page becomes 256x192, then
			// saves it as JPEG next to the original under name_thumb plus the original extension.
			options.inSampleSize = 4;
			Bitmap b = BitmapFactory.decodeFile(localPath, options);
			String path = localPath.substring(0, localPath.lastIndexOf("."));
			String extension = localPath.substring(localPath.lastIndexOf("."));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			thumbnailPath = path + "_thumb" + extension;
			File f = new File(thumbnailPath);
			FileUtils.save(f, bytes.toByteArray());
			b.recycle();
		}
	}
}
