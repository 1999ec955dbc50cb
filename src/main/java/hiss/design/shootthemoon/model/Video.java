/*
 * Models a video entry whose one downloadable part is an optional VideoAsset. A null asset counts
 * as downloaded and produces empty lists from both asset methods.
 */
package hiss.design.shootthemoon.model;

import java.util.Vector;

public class Video extends Asset {

	public int videoID;
	public int order;
	public String title;
	public VideoAsset video;

	public boolean isDownloaded() {
		return (video == null || video.isDownloaded());
	}

	public Vector<DownloadableAsset> getAssetsToDownload() {
		Vector<DownloadableAsset> assets = new Vector<DownloadableAsset>();
		if (video != null && !video.isDownloaded())
			assets.add(video);
		return assets;
	}

	public Vector<DownloadableAsset> getDownloadedAssets() {
		Vector<DownloadableAsset> assets = new Vector<DownloadableAsset>();
		if (video != null && video.isDownloaded())
			assets.add(video);
		return assets;
	}
}
