package hiss.design.shootthemoon.model.comms.downloader;

/**
 * Interface that an observer can implement to be notified when an event occurs
 * in the DownloadManager
 * 
 */
public interface DownloadManagerObserver {

    /**
     * Sets the amount of files to download
     * @param amount The amount of files to download
     */
    void setNumberOfFilesToDownload(int amount);

    /**
     * Sets the amount of files downloaded so far
     * @param amount The amount of files downloaded
     */
	void setNumberOfFilesDownloaded(int amount);
	
	/**
	 * Called when the queue is empty
	 */
	void finishedDownloading();

}
