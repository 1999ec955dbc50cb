package hiss.design.shootthemoon.model.comms.downloader;

/**
 * A worker calls retry() only after download() throws and shouldRetry() returns true.
 */
public interface Downloadable {
	
	/**
	 * Gets called when something goes wrong downloading the file
	 */
	public void retry();

	/**
	 * Returns true when we still want to keep trying to download
	 * @return true if we should keep trying to download, false otherwise
	 */
	public boolean shouldRetry();

	/**
	 * @return the current retry count
	 */
	public int getCurrentRetryCount();
	
	/**
	 * @return the number of times to retry downloading before failing
	 */
	public int getNumberOfRetriesBeforeFailing();

	/**
	 * Downloads the file
	 */
	public void download();
	
}
