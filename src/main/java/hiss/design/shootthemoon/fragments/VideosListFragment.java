package hiss.design.shootthemoon.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import hiss.design.shootthemoon.R;
import hiss.design.shootthemoon.model.Video;

public class VideosListFragment extends Fragment {

	private ArrayAdapter<Video> videoAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_videos_list, container, false);
		return view;

	}

    /**
     * Call only after onCreateView, because getView() is null before then. Each call replaces the
     * whole list with a new adapter whose items are the videos themselves.
     */
    public void setData(Video[] data) {

    	videoAdapter = new ArrayAdapter<Video>(getActivity(), R.layout.video_list_item,
    			R.id.video_item_title, data) {
    		@Override
    		public View getView(int position, View convertView, ViewGroup parent) {
    			View row = super.getView(position, convertView, parent);
    			((TextView)row.findViewById(R.id.video_item_title)).setText(getItem(position).title);
    			return row;
    		}
    	};

        ListView listView = (ListView)getView().findViewById(R.id.videos_list_view);
        listView.setAdapter(videoAdapter);

    }

}
