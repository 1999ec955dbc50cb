/*
 * Builds a tappable thumbnail for one page, loading a smaller image file stored beside the page
 * image and labelling it with a one-based page number. A tap broadcasts the selected number. The
 * ThumbType sets padding and label so a left and a right tile can sit together as a two-page
 * spread.
 */
package hiss.design.shootthemoon.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hiss.design.shootthemoon.R;
import hiss.design.shootthemoon.constants.Constants;
import hiss.design.shootthemoon.utils.Utils;

public class STMThumbnailObject extends RelativeLayout {

	public Page page;
	private int mPageNumber;
	private boolean mIsLastPage;

	private static final String TAG = STMThumbnailObject.class.getCanonicalName();

	public STMThumbnailObject(final Context context, final Page p, AttributeSet attrs, final Constants.ThumbType type, int pageNumber, boolean isLastPage) {
		super(context, attrs);
		// The caller passes a zero-based index, so index 0 is shown and broadcast as page 1.
		mPageNumber = pageNumber + 1;
		mIsLastPage = isLastPage;
		page = p;

		inflate(context, R.layout.layout_thumb_object, this);

		ImageView imgV = (ImageView) findViewById(R.id.thumbnailImage);
		imgV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "selected thumbnail with page number:" + mPageNumber);
				Intent intent = new Intent(Constants.BroadcastThumbnailSelected);
				// The number is sent as a string, so receivers must parse it.
				intent.putExtra("pageSelected", Integer.toString(mPageNumber));
				Utils.sendBroadcastMessage(context, intent);
			}
		});

		Bitmap bmp;
		// An OutOfMemoryError while decoding is caught, leaving the thumbnail blank instead of
		// ending the app.
		try {
			bmp = BitmapFactory.decodeFile(getImageFilename());
			imgV.setImageBitmap(bmp);

		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		processImgVForType(imgV, type);

	}

	/**
	 * Inserts _thumb before the extension, so /pages/p3.jpg becomes /pages/p3_thumb.jpg. The path
	 * must contain a period, and it is split at the last one.
	 */
	private String getImageFilename() {
		StringBuffer sb = new StringBuffer();

		String filename = page.image.localPath;
		int lastPeriodPos = filename.lastIndexOf('.');

		String ext = filename.substring(lastPeriodPos, filename.length());

		String filename_withoutExt = filename.substring(0, lastPeriodPos);

		sb.append(filename_withoutExt);
		sb.append("_thumb");
		sb.append(ext);

		return sb.toString();
	}

	private void processImgVForType(ImageView imgV, Constants.ThumbType type) {

		TextView pageNumber = (TextView) findViewById(R.id.pageNumber);
		final int leftPadding = 20;
		final int rightPadding = 20;
		final int topPadding = 20;
		final int bottomPadding = 5;

		pageNumber.setText(Integer.toString(mPageNumber));

		switch (type) {
		case kNormal: {
			imgV.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

			break;
		}
		// A left tile is the first half of a spread, so it drops its right padding and shows a
		// range such as 3 - 4; the last page keeps its single number.
		case kLeft: {
			imgV.setPadding(leftPadding, topPadding, 0, bottomPadding);
			if (mIsLastPage == false) {
				StringBuffer sb = new StringBuffer();
				sb.append(mPageNumber);
				sb.append(" - ");
				sb.append(mPageNumber + 1);
				pageNumber.setText(sb.toString());
			}
			break;
		}
		// Drops its left padding to meet the left tile and hides its number, which the left tile
		// already shows; INVISIBLE keeps the label's space so both tiles stay aligned.
		case kRight: {
			imgV.setPadding(0, topPadding, rightPadding, bottomPadding);
			pageNumber.setVisibility(View.INVISIBLE);
			break;
		}
			default: 
				break;
		}
		
		pageNumber.setPadding(leftPadding, 0, 0, bottomPadding);

	}
}
