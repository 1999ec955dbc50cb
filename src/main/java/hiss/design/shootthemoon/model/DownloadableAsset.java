/*
 * Represents one remote file fetched over HTTP into the app's files directory; it is the leaf of
 * the asset tree, so its downloaded flag is what every composite asset finally reads. download
 * streams the response body to localPath and sets the flag only after the whole body has been
 * written. The retry methods let a download manager re-queue a failed file through the model's
 * shared manager.
 */
package hiss.design.shootthemoon.model;

import android.util.Log;

import hiss.design.shootthemoon.ShootTheMoonApplication;
import hiss.design.shootthemoon.model.comms.downloader.Downloadable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public abstract class DownloadableAsset extends Asset implements Downloadable{
	public String remotePath = null;
	public String localPath = null;
	public boolean downloaded = false;
	
	private int retryCount = 0;
	
	/**
	 * localPath is appended directly to the files directory with no separator, so it needs a
	 * leading one: "/pages/1.jpg" lands inside the directory, while "1.jpg" gives a sibling path
	 * ending "files1.jpg" that download then refuses.
	 */
	public DownloadableAsset(String remotePath, String localPath) {
		this.remotePath = remotePath;
		this.localPath = ShootTheMoonApplication.getAppContext().getFilesDir() + localPath;
	}

	@Override
	public final boolean isDownloaded() {
		return downloaded;
	}
	
	@Override
	public final Vector<DownloadableAsset> getAssetsToDownload() {
		// DownloadableAsset is the smallest unit and has no child assets.
		throw new RuntimeException("Calling getAssetsToDownload on an instance of DownloadableAsset is invalid.");
	}
	
	public final Vector<DownloadableAsset> getDownloadedAssets() {
		// DownloadableAsset is the smallest unit and has no child assets.
		throw new RuntimeException("Calling getDownloadedAssets on an instance of DownloadableAsset is invalid.");
	}
	
	@Override
	public void download() {
		if (!isDownloaded()) {
			if (!isInsideFilesDir(localPath)) {
				Log.w("DownloadableAsset", "Local path is outside the files directory: " + localPath);
				return;
			}
			HttpParams httpParameters = new BasicHttpParams();
			 
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			String url = null;
			// Any remotePath containing "http:" or "https:" anywhere is used unchanged; any other
			// is treated as a path on a fixed http host.
			if (remotePath.indexOf("http:") == -1 && remotePath.indexOf("https:") == -1) {
				url = "http://magazine-assets.example" + remotePath;
			}
			else {
				url = remotePath;
			}
			Log.d("DownloadableAsset", "Downloading file from " + url);
			HttpGet httpGet = new HttpGet(url);
			 
			try {
				HttpResponse response = httpClient.execute(httpGet);
				// A non-200 status is turned into an IOException so it takes the same route as a
				// network failure: it is logged and downloaded stays false.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					throw new IOException(url + " answered " + response.getStatusLine());
				}
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				FileUtils.makeDirectoriesForPath(localPath);
				FileOutputStream os = new FileOutputStream(localPath);
				
				byte[] buffer = new byte[1024];
	            int length = 0;
	            while ( (length = is.read(buffer, 0, buffer.length)) != -1 ){
	                os.write(buffer, 0, length);
	            }
	             
	            is.close();
	            os.close();
				downloaded = true;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}	catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first; appending
	 * the separator stops a sibling such as "files2/x", or the files directory itself, from
	 * matching.
	 */
	private static boolean isInsideFilesDir(String path) {
		if (path == null) {
			return false;
		}
		try {
			String base = ShootTheMoonApplication.getAppContext().getFilesDir().getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public int getNumberOfRetriesBeforeFailing() {
		return 1;
	}

	@Override
	public int getCurrentRetryCount() {
		return retryCount;
	}

	/**
	 * With a limit of 1 this allows one retry: the first failure sees a count of 0 and retries,
	 * raising the count to 1, after which this returns false.
	 */
	@Override
	public boolean shouldRetry() {
		return getCurrentRetryCount() < getNumberOfRetriesBeforeFailing();
	}

	@Override
	public void retry() {
		++retryCount;
		Model.getInstance().downloadManager.downloadAsset(this);
	}
}
