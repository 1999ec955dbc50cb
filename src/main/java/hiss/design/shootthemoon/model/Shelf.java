/*
 * Holds the shelf's magazines, finds one by magazineID and rolls up download state over all of
 * them.
 */
package hiss.design.shootthemoon.model;

import java.util.Vector;

public class Shelf extends Asset {

	public Vector<Magazine> magazines = null;

	public Shelf() {
		super();

		magazines = new Vector<Magazine>();
	}

	/**
	 * No ID check is made, so the same magazine can be added twice.
	 */
	public void addMagazine(Magazine magazine) {
		magazines.add(magazine);
	}

	/**
	 * Covers not yet downloaded, in shelf order; a magazine without a cover has none to fetch.
	 */
	public Vector<ImageAsset> coverAssetsToDownload() {
		Vector<ImageAsset> covers = new Vector<ImageAsset>();
		for (Magazine magazine : magazines) {
			if (magazine.cover != null && !magazine.cover.isDownloaded())
				covers.add(magazine.cover);
		}
		return covers;
	}

	public Vector<DownloadableAsset> getAssetsToDownload() {
		return null;
	}

	public Vector<DownloadableAsset> getDownloadedAssets() {
		return null;
	}

	/**
	 * Linear search returning the first match, or null when no magazine has that ID.
	 */
	public Magazine getMagazine(int magazineID) {
		for (Magazine magazine : magazines) {
			if (magazine.magazineID == magazineID)
				return magazine;
		}

		return null;
	}

	/**
	 * Checks every magazine without stopping early; an empty shelf counts as downloaded.
	 */
	public boolean isDownloaded() {

		boolean downloaded = true;

		for (Magazine magazine : magazines) {
			if (!magazine.isDownloaded()) {
				downloaded = false;
			}
		}

		return downloaded;
	}
}
