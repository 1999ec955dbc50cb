/*
 * Models a promotion linked to a page by pageID whose only downloadable part is an optional image.
 * A null image counts as downloaded and gives empty lists from both asset methods, so the two
 * lists together hold at most that one image.
 */
package hiss.design.shootthemoon.model;

import java.util.Vector;

public class Promotion extends Asset {

	public int promotionID;
	public int pageID;
	public int order;
	public String title;
	public String description;
	public String offer;
	public ImageAsset image;

	public boolean isDownloaded() {
		return (image == null || image.isDownloaded());
	}

	public Vector<DownloadableAsset> getAssetsToDownload() {
		Vector<DownloadableAsset> assets = new Vector<DownloadableAsset>();
		if (image != null && !image.isDownloaded())
			assets.add(image);
		return assets;
	}

	public Vector<DownloadableAsset> getDownloadedAssets() {
		Vector<DownloadableAsset> assets = new Vector<DownloadableAsset>();
		if (image != null && image.isDownloaded())
			assets.add(image);
		return assets;
	}
}
