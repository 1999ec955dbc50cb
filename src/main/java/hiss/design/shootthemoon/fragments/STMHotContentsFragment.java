/*
 * Fills a scroller layout with one summary row per hot-content item, showing its title, subtitle
 * and an image loaded from a local file path. It then announces the change with a broadcast.
 * onCreateView inflates the scroller, and setHotcontents, called afterwards, builds the rows and
 * sends the broadcast.
 */
package hiss.design.shootthemoon.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import hiss.design.shootthemoon.R;
import hiss.design.shootthemoon.constants.Constants;
import hiss.design.shootthemoon.model.Hotspot;
import hiss.design.shootthemoon.utils.Utils;

import java.util.Vector;

public class STMHotContentsFragment extends Fragment {

	LayoutInflater lf;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		lf = inflater;
		
		View view = inflater.inflate(R.layout.layout_hotcontents_scroller, container, false);
		return view;
		
	}
	
	public void setHotcontents(Vector<Hotspot> hotContents) {
		
		ViewGroup hotContentsContainer =
				(ViewGroup)getView().findViewById(R.id.hotcontents_summary_container);
		
		// Rows are appended to whatever the container already holds. An empty vector adds nothing,
		// but the broadcast below is still sent.
		for (Hotspot hotContent : hotContents) {

			View contentSummary =
					getActivity().getLayoutInflater().inflate(R.layout.layout_hotcontent_summary_object,
							null, false);
			
			// populate text here
			TextView title =
					(TextView)contentSummary.findViewById(R.id.hotcontent_title);
			TextView subtitle =
					(TextView)contentSummary.findViewById(R.id.hotcontent_subtitle);
			ImageView image =
					(ImageView)contentSummary.findViewById(R.id.hotcontent_image);
			
			title.setText(hotContent.title);
			subtitle.setText(hotContent.subtitle);
			image.setImageBitmap(Utils.getImageFromFile(hotContent.image.localPath));
			
			hotContentsContainer.addView(contentSummary);
			
		}
		
		// The intent carries no extras, so listeners learn only that the rows were added.
		Intent intent = new Intent(Constants.BroadcastHotContents);
		Utils.sendBroadcastMessage(getActivity(), intent);

		
	}

}
