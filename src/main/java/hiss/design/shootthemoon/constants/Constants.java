/*
 * Holds string keys shared across the app for intent extras and broadcast actions, plus a
 * three-value thumbnail type enum. Sender and receiver must use the same constant.
 */
package hiss.design.shootthemoon.constants;

public class Constants {

	// intent identifiers
	public static final String EXTRA_VIDEO_PATH = "video path";
	public static final String EXTRA_MAGAZINE_ID = "magazine id";
	    
	public static final String BROADCAST_FADE_HIDDEN = "hide-fade";
	
	public static final String BROADCAST_MODEL_SHELF_LOADED = "broadcast-model-shelf-loaded";
	public static final String BROADCAST_MODEL_LOADING_SHELF = "broadcase-model-loading-shelf";
	
	/**
	 * Each value is a broadcast action string. Changing the text breaks any receiver that filters
	 * on the old value.
	 */
	public static final String BroadcastThumbnailSelected = "thumbnail-selected";
	public static final String BroadcastToggleThumbnails = "toggle-thumnails";
	public static final String BroadcastToggleInteractionState = "disableinteractions";
	public static final String BroadcastToggleFullImage = "loadfullimage";
	public static final String BroadcastHotContents = "hotcontents";
	public static final String BroadcastShowPopup = "showPopup";
	
	public static final String BroadcastHighlightCategory = "highlightcategory";
	
	public enum ThumbType {
		kNormal,
		kLeft,
		kRight
	};
}
