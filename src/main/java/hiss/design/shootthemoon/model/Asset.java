package hiss.design.shootthemoon.model;

import java.io.Serializable;
import java.util.Vector;

public abstract class Asset implements Serializable {

	/**
	 * Return true if all the Assets for this Asset have been downloaded
	 * and false if any have not.
	 * 
	 * @return boolean true if all the Assets for this Asset have been downloaded
	 * and false if any have not
	 */
	public abstract boolean isDownloaded();
	
	/**
	 * Returns a list of all the Assets that have not yet been downloaded for the 
	 * current Asset.
	 * 
	 * @return	Vector<DownloadableAsset> a list of all the assets that have not yet been 
	 * downloaded for the current Asset
	 */
	public abstract Vector<DownloadableAsset> getAssetsToDownload();
	
	public abstract Vector<DownloadableAsset> getDownloadedAssets();
	
}
