/*
 * Groups a section's promotions and reports their download state by asking each promotion in turn.
 * The category counts as downloaded only when every promotion is, and an empty list counts as
 * downloaded. Its pending and finished file lists are the promotions' lists joined in list order.
 */
package hiss.design.shootthemoon.model;

import java.util.Vector;

public class Category extends Asset {
	public int categoryID;
	public String title = null;
	public int order;
	public int firstPageID;
	public Vector<Promotion> promotions = null;
	
	public Category() {
		promotions = new Vector<Promotion>();
	}
	
	public boolean hasPromotions() {
		return (promotions != null && promotions.size() > 0);
	}
	
	/**
	 * Adds the promotion only if no stored one has the same promotionID, so the first promotion
	 * added with a given ID is the one kept.
	 */
	public void addPromotion(Promotion newPromotion) {
		boolean promotionExsits = false;
		for (Promotion p : promotions) {
			if (p.promotionID == newPromotion.promotionID) {
				promotionExsits = true;
			}
		}
		if (!promotionExsits) {
			promotions.add(newPromotion);
		}
	}

	@Override
	public boolean isDownloaded() {
		boolean downloaded = true;
		for (Promotion p : promotions) {
			if (!p.isDownloaded()) {
				downloaded = false;
				break;
			}
		}
		return downloaded;
	}

	@Override
	public Vector<DownloadableAsset> getAssetsToDownload() {
		Vector<DownloadableAsset> assets = new Vector<DownloadableAsset>();
		for (Promotion p : promotions) {
			assets.addAll(p.getAssetsToDownload());
		}
		return assets;
	}
	
	public Vector<DownloadableAsset> getDownloadedAssets() {
		Vector<DownloadableAsset> assets = new Vector<DownloadableAsset>();
		for (Promotion p : promotions) {
			assets.addAll(p.getDownloadedAssets());
		}
		return assets;
	}
}
