/*
 * Holds one issue's metadata, pages, categories, bookmarks and cover, and answers download
 * questions by walking that tree. Pages, categories and bookmarks are merged by ID rather than
 * duplicated and are sorted by their order fields. Bookmark changes are saved at once through the
 * model's shelf save. The issue only counts as downloaded once jsonLoaded is set, since before its
 * feeds are fetched the page and category lists may be incomplete.
 */
package hiss.design.shootthemoon.model;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class Magazine extends Asset {
	public int magazineID = -1;
	public boolean published = false;
	public String slug = null;
	public String title = null;
	public String subtitle = null;
	public int downloadedVersion = -1;
	public int latestAvailableVersion = -1;
	public ImageAsset cover = null;
	
	public boolean jsonLoaded = false;
	
	public Vector<Page> pages = null;
	public Vector<Category> categorties = null;
	public Vector<Integer> bookmarks = null;
	
	public Magazine() {
		super();
		
		pages = new Vector<Page>();
		categorties = new Vector<Category>();
		bookmarks = new Vector<Integer>();
	}
	
	/**
	 * Called when a fresh shelf listing arrives: a version change deletes the old cover file and
	 * adopts the listing's cover, and the version number is copied in every case.
	 */
	public void update(Magazine updatedMagazine) {
		if (latestAvailableVersion != updatedMagazine.latestAvailableVersion) {
			// If the version number has changed then delete the old cover image
			// and take the new cover.
			if (cover != null) {
				FileUtils.delete(new File(cover.localPath));
			}
			cover = updatedMagazine.cover;
		}
		latestAvailableVersion = updatedMagazine.latestAvailableVersion;
	}
	
	public void addPage(Page newPage) {
		boolean pageExsits = false;
		for (Page p : pages) {
			if (p.pageID == newPage.pageID) {
				pageExsits = true;
			}
		}
		if (!pageExsits) {
			pages.add(newPage);
		}
	}
	
	/**
	 * Orders pages by their category's order first, then by the page's own order; for example, a
	 * page with order 1 in a category of order 2 sorts after a page with order 5 in a category of
	 * order 1.
	 */
	public void sortPages() {
		Comparator<Page> pageComparator = new Comparator<Page>() {
			@Override
			public int compare(Page a, Page b) {
				int result = 0;
				Category aCategory = getCategory(a.categoryID);
				Category bCategory = getCategory(b.categoryID);
				if (aCategory.order < bCategory.order) {
					result = -1;
				}
				else if (aCategory.order > bCategory.order) {
					result = 1;
				}
				else {
					if (a.order < b.order) {
						result = -1;
					}
					else if (a.order > b.order) {
						result = 1;
					}
				}
				return result;
			}
		};
		Collections.sort(pages, pageComparator);
	}
	
	public void sortBookmarks() {
		Comparator<Integer> bookmarksComparator = new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				int result = 0;
				result = a.compareTo(b);
				return result;
			}
		};
		Collections.sort(bookmarks, bookmarksComparator);
	}
	
	public void addCategory(Category newCategory) {
		boolean categoryExists = false;
		for (Category c : categorties) {
			if (c.categoryID == newCategory.categoryID) {
				categoryExists = true;
			}
		}
		if (!categoryExists) {
			categorties.add(newCategory);
		}
	}

	public void sortCategories() {
		Comparator<Category> categoryComparator = new Comparator<Category>() {
			@Override
			public int compare(Category a, Category b) {
				int result = 0;
				if (a.order < b.order) {
					result = -1;
				}
				else if (a.order > b.order) {
					result = 1;
				}
				return result;
			}
		};
		Collections.sort(categorties, categoryComparator);
	}
	
	/**
	 * Returns null when no category has the ID.
	 */
	public Category getCategory(int categoryID) {
		Category result = null;
		for (Category cat : categorties) {
			if (cat.categoryID == categoryID) {
				result = cat;
				break;
			}
		}
		return result;
	}
	
	public Page getPage(int pageID) {
		Page page = null;
		for (Page p : pages) {
			if (p.pageID == pageID) {
				page = p;
				break;
			}
		}
		return page;
	}
	
	public void addBookmark(int pageID) {
		boolean exists = false;
		for (Integer i : bookmarks) {
			if (i.intValue() == pageID) {
				exists = true;
				break;
			}
		}
		// Only a new bookmark changes the list, so only then is the list sorted and the shelf
		// saved.
		if (!exists) {
			bookmarks.add(new Integer(pageID));
			sortBookmarks();
			Model.getInstance().saveShelf();
		}
	}
	
	/**
	 * Removes every entry equal to pageID, collected first so the vector is not changed while it
	 * is being iterated; the shelf is saved even if nothing matched.
	 */
	public void removeBookmark(int pageID) {
		Vector<Integer> bookmarksToDelete = new Vector<Integer>();
		for (Integer i : bookmarks) {
			if (i.intValue() == pageID) {
				bookmarksToDelete.add(i);
			}
		}
		for (Integer i : bookmarksToDelete) {
			bookmarks.remove(i);
		}
		sortBookmarks();
		Model.getInstance().saveShelf();
	}
	
	/**
	 * An update counts only for a downloaded issue whose newest listed version differs from the
	 * version it was fetched at.
	 */
	public boolean isUpdateAvailable() {
		return (isDownloaded() && latestAvailableVersion != downloadedVersion);
	}
	
	public boolean isDownloaded() {
		// With jsonLoaded set and no pages, categories or cover, the issue counts as downloaded.
		boolean downloaded = false;
		
		// Return false if there is any need to download the JSON for this magazine (so some of its children might not have
		// be found yet and may not have been downloaded)
		if (jsonLoaded) {
			downloaded = true;
			for (Category c : categorties) {
				if (!c.isDownloaded()) {
					downloaded = false;
					break;
				}
			}
			for (Page p : pages) {
				if (!p.isDownloaded()) {
					downloaded = false;
					break;
				}
			}
			if (cover != null && !cover.isDownloaded()) {
				downloaded = false;
			}
		}

		return downloaded;
	}

	@Override
	public Vector<DownloadableAsset> getAssetsToDownload() {
		Vector<DownloadableAsset> assets = new Vector<DownloadableAsset>();
		if (cover != null && !cover.isDownloaded()) {
			assets.add(cover);
		}
		for (Page p : pages) {
			assets.addAll(p.getAssetsToDownload());
		}
		for (Category c : categorties) {
			assets.addAll(c.getAssetsToDownload());
		}
		return assets;
	}
	
	/**
	 * The cover is not collected here, so deleting an issue's files leaves its cover in place.
	 */
	public Vector<DownloadableAsset> getDownloadedAssets() {
		Vector<DownloadableAsset> assets = new Vector<DownloadableAsset>();
		
		for (Page p : pages) {
			assets.addAll(p.getDownloadedAssets());
		}
		for (Category c : categorties) {
			assets.addAll(c.getDownloadedAssets());
		}
		
		return assets;
	}
}
