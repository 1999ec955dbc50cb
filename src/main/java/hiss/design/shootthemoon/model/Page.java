/*
 * Models one magazine page: its image, an optional zoom image, and lists of hotspots and videos.
 * The add methods keep each list free of repeated IDs. Download state is rolled up from the zoom
 * image, every hotspot and every video; the main image takes no part in it. The two asset methods
 * split that same set into pending and finished parts.
 */
package hiss.design.shootthemoon.model;

import java.util.Vector;

public class Page extends Asset {

	public int pageID;
	public int categoryID;
	public int order;
	public String title;
	public ImageAsset image;
	public ImageAsset zoomImage;
	public Vector<Hotspot> hotspots = new Vector<Hotspot>();
	public Vector<Video> videos = new Vector<Video>();

	public boolean hasVideos() {
		return (videos != null && videos.size() > 0);
	}

	/**
	 * Scans the whole list comparing hotspotID; a hotspot whose ID is already present is dropped
	 * silently, so the first one added with an ID is kept.
	 */
	public void addHotspot(Hotspot newHotspot) {
		boolean hotspotExists = false;
		for (Hotspot hotspot : hotspots) {
			if (hotspot.hotspotID == newHotspot.hotspotID)
				hotspotExists = true;
		}
		if (!hotspotExists)
			hotspots.add(newHotspot);
	}

	public void addVideo(Video newVideo) {
		boolean videoExists = false;
		for (Video video : videos) {
			if (video.videoID == newVideo.videoID)
				videoExists = true;
		}
		if (!videoExists)
			videos.add(newVideo);
	}

	/**
	 * Stops at the first unfinished hotspot or video; a page with no zoom image and empty lists
	 * counts as downloaded.
	 */
	public boolean isDownloaded() {
		for (Hotspot hotspot : hotspots) {
			if (!hotspot.isDownloaded())
				return false;
		}
		for (Video video : videos) {
			if (!video.isDownloaded())
				return false;
		}
		return zoomImage == null || zoomImage.isDownloaded();
	}

	/**
	 * Order is zoom image first, then each hotspot's assets, then each video's, following list
	 * order.
	 */
	public Vector<DownloadableAsset> getAssetsToDownload() {
		Vector<DownloadableAsset> assets = new Vector<DownloadableAsset>();
		if (zoomImage != null && !zoomImage.isDownloaded())
			assets.add(zoomImage);
		for (Hotspot hotspot : hotspots) {
			assets.addAll(hotspot.getAssetsToDownload());
		}
		for (Video video : videos) {
			assets.addAll(video.getAssetsToDownload());
		}
		return assets;
	}

	public Vector<DownloadableAsset> getDownloadedAssets() {
		Vector<DownloadableAsset> assets = new Vector<DownloadableAsset>();
		if (zoomImage != null && zoomImage.isDownloaded())
			assets.add(zoomImage);
		for (Hotspot hotspot : hotspots) {
			assets.addAll(hotspot.getDownloadedAssets());
		}
		for (Video video : videos) {
			assets.addAll(video.getDownloadedAssets());
		}
		return assets;
	}
}
