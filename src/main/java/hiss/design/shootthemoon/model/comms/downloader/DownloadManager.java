package hiss.design.shootthemoon.model.comms.downloader;

import android.util.Log;

import hiss.design.shootthemoon.model.DownloadableAsset;

import java.util.Vector;

/**
 * Class that manages the downloads. It handles adding the files to the queue
 * for downloading, creating the threads for downloading and updating observers
 * during/after downloading.
 * 
 */
public class DownloadManager {
	public static final int DEFAULT_THREAD_COUNT = 4;

	/*
	 * ALL code accessing queue must be enclosed with a synchronized(queue) statement
	 */
	private final Vector<Downloadable> queue;

	private Vector<DownloadTask> workers;
	private Vector<DownloadManagerObserver> observers = null;
    /**
     * Only downloadAssets sets this, to the queue size after adding, so items from downloadAsset
     * are not counted.
     */
    private int downloadCount;
	private int numberOfThreads;

	/**
	 * Creates a Download Manager with set number of threads
	 * 
	 * @param numberOfThreads
	 *            The number of threads to use
	 */
	public DownloadManager(int numberOfThreads) {
		this.numberOfThreads = numberOfThreads;
		queue = new Vector<Downloadable>();
		observers = new Vector<DownloadManagerObserver>();
		// Workers start here and the pool size never changes afterwards.
		createThreadPool();
	}

	/**
	 * Default Downloader settings. It creates 4 worker threads
	 */
	public DownloadManager() {
		this(DEFAULT_THREAD_COUNT);
	}

	/**
	 * Returns whether or not the downloader is downloading something and not
	 * finished
	 * 
	 * @return true if the Download Manager is working, false otherwise
	 */
	public boolean isDownloading() {
		// Items a worker has taken are no longer queued, so this is false while the last downloads
		// still run.
		return !queue.isEmpty();
	}

	/**
	 * Adds a download manager observer to the list of observers.
	 * 
	 * @param observer
	 *            The observer
	 */
	public void addObserver(DownloadManagerObserver observer) {
		// Null and already-added observers are ignored.
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	/**
	 * Cancels all downloads in queue
	 */
	public void cancelAllDownloads() {
		synchronized (queue) {
			Log.v("DownloadManager", "Cancelling " + queue.size()
					+ " downloads");
			// Only waiting items are dropped; downloads already taken by workers carry on.
			queue.removeAllElements();
		}
	}

	/**
	 * Removes an observer from the list
	 * 
	 * @param observer
	 *            The observer to remove
	 */
	public void removeObserver(DownloadManagerObserver observer) {
		observers.remove(observer);
	}

	/**
	 * Adds a single asset to the download queue
	 * 
	 * @param asset
	 *            The asset to add
	 */
	public void downloadAsset(DownloadableAsset asset) {
		synchronized (queue) {
			// Add the asset to the queue
			queue.add(asset);
			queue.notifyAll(); // Wake up any threads that are waiting
		}
	}

	/**
	 * Adds assets to the download queue
	 * 
	 * @param assets
	 *            The list of assets
	 */
	public void downloadAssets(Vector<? extends DownloadableAsset> assets) {
		synchronized (queue) {
			// Add the assets to the queue
			for (DownloadableAsset asset : assets) {
				queue.add(asset);
			}

            // Example: 3 still queued plus 5 added gives a count of 8, and observers are told 8.
            downloadCount = queue.size();

            for (DownloadManagerObserver observer : observers) {
				observer.setNumberOfFilesToDownload(queue.size());
			}

			queue.notifyAll(); // Wake up any threads that are waiting
		}
	}

	/**
	 * Creates a thread pool of worker threads
	 */
	private void createThreadPool() {

		// Create the list of workers
		workers = new Vector<DownloadTask>();

		// Create the workers, add them to the list, and start them
		for (int i = 0; i < numberOfThreads; i++) {
			DownloadTask worker = new DownloadTask(this);
			workers.add(worker);
			worker.start();
		}

	}

	/**
	 * Runs on the worker's own thread after every item, whether it succeeded or failed.
	 */
	private void workerFinished(DownloadTask worker) {

		int queueSize;
        synchronized (queue) {
            queueSize = queue.size();
		}

		// Inform observers that a file has been downloaded
		if (queueSize != 0 || allWorkersIdle()) {
			for (DownloadManagerObserver observer : observers) {
                // Counts items taken from the queue, including ones still downloading: a count of
                // 8 with 3 left reports 5.
                observer.setNumberOfFilesDownloaded(Math.abs(queueSize-downloadCount));
            }
		}

		// Inform observers that all files have been downloaded
		if ((queueSize == 0) && allWorkersIdle()) {
            Log.d("DownloadManager", "Queue is empty");
            for (DownloadManagerObserver observer : observers) {
				observer.finishedDownloading();
			}
		}

	}

	/**
	 * Returns true if all workers are waiting on an object in the list
	 * 
	 * @return true if all workers are waiting, false otherwise
	 */
	private boolean allWorkersIdle() {

		// Check if all the workers are waiting
		for (DownloadTask worker : workers) {
			if (!worker.idle)
				return false; // One of the workers was busy
		}

		// All workers are idle
		return true;

	}

	/**
	 * The worker class. It will download AND retry downloads according to the
	 * number set in the Downloadable object
	 */
	private class DownloadTask extends Thread {

		/**
		 * Starts true so a freshly started pool counts as idle.
		 */
		boolean idle = true;
		DownloadManager manager;

		public DownloadTask(DownloadManager downloadManager) {
			this.manager = downloadManager;
		}

		public void run() {

			// Loop forever downloading assets
			while (true) {

				// The Downloadable object we're going to download
				Downloadable downloadable;

				// Wait for an asset to download
				synchronized (manager.queue) {

					// Wait for something to appear in the list
					while (manager.queue.isEmpty()) {
						// An interrupt is ignored and the wait resumes, so workers never exit.
						try {
							manager.queue.wait();
						} catch (InterruptedException e) {
						}
					}

					// We are busy
					idle = false;

					// Take the first file in the list
					downloadable = manager.queue.firstElement();
					// First in, first out; removal under the lock hands each item to exactly one
					// worker.
					manager.queue.removeElementAt(0);

				}

				// Download the file
				try {
					// Runs outside the lock so other workers can take items meanwhile.
					downloadable.download();
				} catch (Throwable t) { // Catch all exceptions
					// Catching Throwable keeps this worker thread alive after any failure.
					t.printStackTrace();

					// Retry the downloadable if necessary
					if (downloadable.shouldRetry()) {
						downloadable.retry();
					}

				}

				// We are idle
				idle = true;

				// Notify the manager that this task is finished
				manager.workerFinished(this);

			}

		}
	}

}
