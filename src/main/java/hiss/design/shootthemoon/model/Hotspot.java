/*
 * A positioned point of interest with an optional image and logo, where a missing file counts as
 * already downloaded.
 */
package hiss.design.shootthemoon.model;

import java.io.Serializable;
import java.util.Vector;

public class Hotspot extends Asset implements Serializable {
	public int hotspotID;
	public int order;
	public String title = null;
	public String subtitle = null;
	public ImageAsset image = null;
	public ImageAsset logo = null;
	public int positionX;
	public int positionY;
	public String description = null;
	public String price = null;
	public String rrp = null;
	public String saving = null;
	
	public boolean isDownloaded() {
		boolean downloaded = false;
		// An asset is deemed to have been downloaded if it is null or it has been downloaded
		if ((image == null || image.isDownloaded()) && (logo == null || logo.isDownloaded())) {
			downloaded = true;
		}
		return downloaded;
	}
	
	/**
	 * Together with getDownloadedAssets this splits the non-null files by their flag, so each file
	 * appears in exactly one of the two lists; a hotspot with neither file returns two empty
	 * lists.
	 */
	@Override
	public Vector<DownloadableAsset> getAssetsToDownload() {
		Vector<DownloadableAsset> assets = new Vector<DownloadableAsset>();
		if (image != null && !image.isDownloaded()) {
			assets.add(image);
		}
		if (logo != null && !logo.isDownloaded()) {
			assets.add(logo);
		}
		return assets;
	}

	public Vector<DownloadableAsset> getDownloadedAssets() {
		Vector<DownloadableAsset> assets = new Vector<DownloadableAsset>();
		if (image != null && image.isDownloaded()) {
			assets.add(image);
		}
		if (logo != null && logo.isDownloaded()) {
			assets.add(logo);
		}
		return assets;
	}
}
