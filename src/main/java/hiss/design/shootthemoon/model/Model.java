/*
 * A single shared coordinator that loads the shelf of magazines, fetches each magazine's content
 * feeds, drives file downloads and deletes files, and reports progress to the app by broadcast.
 * Every completed JSON request arrives in requestCompleted, which uses the downloadingShelf and
 * downloadingMagazine flags to decide whether a response is a shelf listing to merge or the next
 * step in a magazine's feed chain. All downloads go through one DownloadManager, whose
 * finishedDownloading callback clears the flags, saves the shelf and broadcasts that the shelf is
 * loaded. Deletion and update run as background tasks that share one file-removal loop.
 */
package hiss.design.shootthemoon.model;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import hiss.design.shootthemoon.ShootTheMoonApplication;
import hiss.design.shootthemoon.constants.Constants;
import hiss.design.shootthemoon.model.comms.CategoryRequest;
import hiss.design.shootthemoon.model.comms.HotspotRequest;
import hiss.design.shootthemoon.model.comms.JsonRequest;
import hiss.design.shootthemoon.model.comms.JsonRequestObserver;
import hiss.design.shootthemoon.model.comms.PageRequest;
import hiss.design.shootthemoon.model.comms.PromotionsRequest;
import hiss.design.shootthemoon.model.comms.ShelfRequest;
import hiss.design.shootthemoon.model.comms.VideoRequest;
import hiss.design.shootthemoon.model.comms.downloader.DownloadManager;
import hiss.design.shootthemoon.model.comms.downloader.DownloadManagerObserver;
import hiss.design.shootthemoon.utils.Utils;

import java.io.File;
import java.util.Vector;

public class Model implements JsonRequestObserver, DownloadManagerObserver {
	private final static String SHELF_JSON_FILE = "shelf.json";
	
	private static Model instance = null;
	
	private boolean downloadingShelf = false;
	private boolean downloadingMagazine = false;
	private boolean updatingMagazine = false;
	
	private Magazine magazineBeingUpdated = null;
	
	private DownloadManagerObserver magazineDownloadObserver = null;
	
	public Shelf shelf = null;
	
	public DownloadManager downloadManager = null;
	
	private Model() {
		downloadManager = new DownloadManager();
	}
	
	/**
	 * Created lazily on the first call; from then on every caller shares the same shelf and
	 * download manager.
	 */
	public static Model getInstance() {
		if (instance == null) {
			instance = new Model();
		}
		return instance;
	}
	
	public boolean isDownloading() {
		return downloadingMagazine || downloadingShelf || downloadManager.isDownloading();
	}
	
	/**
	 * A cached shelf, in memory or on disk, is kept and refreshed through checkForUpdates; only
	 * when neither exists is the listing fetched directly. Both routes end in requestCompleted's
	 * shelf branch.
	 */
	public void loadShelf() {
		Log.d("Model", "loadShelf");
		downloadingShelf = true;
		
		Intent intent = new Intent(Constants.BROADCAST_MODEL_LOADING_SHELF);
		Utils.sendBroadcastMessage(ShootTheMoonApplication.getAppContext(), intent);
		
		if (shelf == null) {
			loadShelfFromDisk();
		}
		if (shelf != null) {
			checkForUpdates();
		}
		else {
			ShelfRequest shelfRequest = new ShelfRequest(this);
			shelfRequest.start();
		}
	}
	
	public void saveShelf() {
		Log.d("Model", "saveShelf");
		// An empty shelf is never written, so a saved listing cannot be replaced by an empty one.
		if (shelf.magazines.size() > 0) {
			String shelfString = new Gson().toJson(shelf);
			
			File f = new File(ShootTheMoonApplication.getAppContext().getFilesDir() + File.separator + SHELF_JSON_FILE);
			FileUtils.save(f, shelfString);
		}
	}
	
	public void downloadMagazine(Magazine magazine, DownloadManagerObserver observer) {
		downloadingMagazine = true;
		// A magazine whose feeds are already loaded goes straight to file download; otherwise the
		// feed chain is started and the observer is held until the chain reaches its last step.
		if (magazine.jsonLoaded) {
			downloadManager.addObserver(this);
			downloadManager.addObserver(observer);
			downloadManager.downloadAssets(magazine.getAssetsToDownload());
		}
		else {
			PageRequest pageRequest = new PageRequest(this, magazine);
			pageRequest.start();
			magazineDownloadObserver = observer;
		}
	}
	
	public void updateMagazine(Magazine magazine, DownloadManagerObserver observer) {
		updatingMagazine = true;
		magazineBeingUpdated = magazine;
		UpdateMagazineTask task = new UpdateMagazineTask(observer);
		task.execute(magazine);
	}
	
	public void deleteMagazine(Magazine magazine, DeleteMagazineCallback callback) {
		DeleteMagazineTask task = new DeleteMagazineTask(callback);
		task.execute(magazine);
	}
	
	private void loadShelfFromDisk() {
		File f = new File(ShootTheMoonApplication.getAppContext().getFilesDir() + File.separator + SHELF_JSON_FILE);
		String shelfString = FileUtils.loadString(f);
		if (shelfString != null) {
			Gson gson = new Gson();
			shelf = gson.fromJson(shelfString, Shelf.class);
		}
	}
	
	/**
	 * When every cover is already present, the shelf-loaded broadcast is sent here, because no
	 * download will finish and send it.
	 */
	private void downloadAllCovers() {
		Vector<ImageAsset> assets = shelf.coverAssetsToDownload();
		if (assets.size() > 0) {
			downloadManager.addObserver(this);
			downloadManager.downloadAssets(assets);
		}
		else {
			Intent intent = new Intent(Constants.BROADCAST_MODEL_SHELF_LOADED);
			Utils.sendBroadcastMessage(ShootTheMoonApplication.getAppContext(), intent);
		}
	}
	
	private void checkForUpdates() {
		// Assume no updates are available.
		for (Magazine m : shelf.magazines) {
			// Resetting the newest version to the fetched one keeps isUpdateAvailable false until
			// the listing shows otherwise: fetched at 3 and listed at 4, update raises the value
			// to 4 and the issue shows an update.
			m.latestAvailableVersion = m.downloadedVersion;
		}
		
		// Make the shelf request as it will contain version info we can compare
		// against our current local shelf json.
		ShelfRequest shelfRequest = new ShelfRequest(this);
		shelfRequest.start();
	}

	@Override
	public void requestCompleted(JsonRequest request) {
		if (downloadingShelf) {
			// Cleared before the response is handled, so later responses go only to the magazine
			// branch.
			downloadingShelf = false;
			if (request instanceof ShelfRequest) {
				if (shelf == null) {
					shelf = (Shelf) request.asset;
					if (shelf != null) {
						downloadAllCovers();
					}
					else {
						Intent intent = new Intent(Constants.BROADCAST_MODEL_SHELF_LOADED);
						Utils.sendBroadcastMessage(ShootTheMoonApplication.getAppContext(), intent);
					}
				}
				else {
					Shelf updatedShelf = (Shelf)request.asset;
					if (updatedShelf != null) {
						// Merges the listing by magazineID: known issues take the new version and
						// cover, and new ones are added.
						for (Magazine m : updatedShelf.magazines) {
							Magazine shelfM = shelf.getMagazine(m.magazineID);
							if (shelfM != null) {
								shelfM.update(m);
							}
							else {
								shelf.addMagazine(m);
							}
						}
					}
					
					// Issues absent from the new listing are dropped from the shelf and their
					// files removed in the background; magazines just added are in the listing, so
					// they are never picked.
					Vector<Magazine> magazinesToDelete = new Vector<Magazine>();
					if (updatedShelf != null) {
						for (Magazine m : shelf.magazines) {
							if (updatedShelf.getMagazine(m.magazineID) == null) {
								magazinesToDelete.add(m);
							}
						}
					}
					if (updatedShelf != null && magazinesToDelete.size() > 0) {
						shelf.magazines.removeAll(magazinesToDelete);
						
						DeleteMagazineTask task = new DeleteMagazineTask(null);
						task.execute(magazinesToDelete.toArray(new Magazine[]{}));
					}
					
					saveShelf();
					
					// Even if we don't actually download anything
					// we want to send the model-shelf-loaded broadcast message to get
					// the user back to the bookshelf or home screen.
					downloadAllCovers();
				}
			}
		}
		if (downloadingMagazine) {
			// Each step passes the same magazine on as request.asset, so the feeds are fetched in
			// a fixed order: pages, categories, promotions, hotspots, videos.
			if (request instanceof PageRequest) {
				CategoryRequest categoryRequest = new CategoryRequest(this, (Magazine)request.asset);
				categoryRequest.start();
			}
			else if (request instanceof CategoryRequest) {
				PromotionsRequest promotionsRequest = new PromotionsRequest(this, (Magazine)request.asset);
				promotionsRequest.start();
			}
			else if (request instanceof PromotionsRequest) {
				HotspotRequest hotspotRequest = new HotspotRequest(this, (Magazine)request.asset);
				hotspotRequest.start();
			}
			else if (request instanceof HotspotRequest) {
				VideoRequest videoRequest = new VideoRequest(this, (Magazine)request.asset);
				videoRequest.start();
			}
			else if (request instanceof VideoRequest) {
				Magazine magazine = (Magazine)request.asset;
				if (magazine != null) {
					// Marks the feeds as loaded and records the listed version as the fetched one
					// before saving, so a restart finds the issue's structure without refetching
					// and downloads only the files still missing.
					magazine.jsonLoaded = true;
					magazine.sortCategories();
					magazine.sortPages();
					magazine.downloadedVersion = magazine.latestAvailableVersion;
					saveShelf();
					downloadManager.addObserver(this);
					downloadManager.addObserver(magazineDownloadObserver);
					downloadManager.downloadAssets(magazine.getAssetsToDownload());
				}
			}
		}
	}
	
	@Override
	public void setNumberOfFilesToDownload(int numberOfFiles) {
		Log.v("DownloadManagerObserver", numberOfFiles + " files to download");
	}

	@Override
	public void setNumberOfFilesDownloaded(int numberOfFilesDownloaded) {
		Log.v("DownloadManagerObserver", numberOfFilesDownloaded + " files downloaded");
	}

	@Override
	public void finishedDownloading() {
		if (updatingMagazine) {
			magazineBeingUpdated = null;
		}
		
		downloadingMagazine = false;
		updatingMagazine = false;
		saveShelf();
		Intent intent = new Intent(Constants.BROADCAST_MODEL_SHELF_LOADED);
		Utils.sendBroadcastMessage(ShootTheMoonApplication.getAppContext(), intent);
	}
	
	public interface DeleteMagazineCallback {
		public void deleteFinished(Magazine deletedMagazine);
	}
	
	public class DeleteMagazineTask extends AsyncTask<Magazine, Void, Void> {
		protected DeleteMagazineCallback deleteCallback = null;
		
		public DeleteMagazineTask(DeleteMagazineCallback callback) {
			deleteCallback = callback;
		}
		
		@Override
		protected Void doInBackground(Magazine... params) {
			for (int i = 0; i < params.length; ++i) {
				Magazine m = params[i];
				
				Vector<DownloadableAsset> assets = m.getDownloadedAssets();
				for (DownloadableAsset a : assets) {
					Log.v("DownloadManager", "Delete file from " + a.localPath);
					FileUtils.delete(new File(a.localPath));
					if (a instanceof ImageAsset) {
						ImageAsset ia = (ImageAsset)a;
						if (ia.thumbnailPath != null) {
							FileUtils.delete(new File(ia.thumbnailPath));
						}
					}
					a.downloaded = false;
				}
				
				if (deleteCallback != null) {
					deleteCallback.deleteFinished(m);
				}
			}
			Model.getInstance().saveShelf();
			
			return null;
		}
	}
	
	/**
	 * Performs an update as a delete followed by a fresh download: it registers itself as the
	 * delete callback, so each magazine, once its files are gone, goes back through
	 * downloadMagazine.
	 */
	public class UpdateMagazineTask extends DeleteMagazineTask implements DeleteMagazineCallback {
		private DownloadManagerObserver observer;
		
		public UpdateMagazineTask(DownloadManagerObserver o) {
			super(null);
			observer = o;
			deleteCallback = this;
		}

		@Override
		protected Void doInBackground(Magazine... params) {
			super.doInBackground(params);
			return null;
		}

		@Override
		public void deleteFinished(Magazine deletedMagazine) {
			// The new version's pages and sections come from its feeds, fetched again as on a
			// first download.
			deletedMagazine.jsonLoaded = false;
			deletedMagazine.pages.clear();
			deletedMagazine.categorties.clear();
			Model.getInstance().downloadMagazine(deletedMagazine, observer);
		}
	}
}
