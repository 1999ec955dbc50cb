/*
 * Shows a list of bookmarked pages under a header row, then toggles the header between one-page
 * and two-page button groups on tablets. onCreateView inflates the view and adds the header.
 * setData and both header toggles then reach the view through getView, so they work only after the
 * view exists.
 */
package hiss.design.shootthemoon.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import hiss.design.shootthemoon.R;
import hiss.design.shootthemoon.adapters.BookmarksAdapter;
import hiss.design.shootthemoon.model.Magazine;
import hiss.design.shootthemoon.utils.Utils;

public class BookmarksListFragment extends Fragment {

	private BookmarksAdapter bookmarksAdapter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_bookmarks_list, container, false);
		ListView listView = (ListView)view.findViewById(R.id.bookmarks_list_view);
		// Adding the header here, before setData attaches an adapter, keeps to the rule older
		// ListView versions enforce that headers come before setAdapter.
		listView.addHeaderView(inflater.inflate(R.layout.bookmark_list_header_item, null));
		return view;
		
	}
    
    /**
     * Each call builds a new adapter over the given page array and replaces the previous one
     * instead of merging into it.
     */
    public void setData(Integer[] data, Magazine magazine, BookmarksAdapter.BookmarksAdapterListener listener) {
    	
    	// Populate the list with the bookmarked pages.
    	
    	bookmarksAdapter = new BookmarksAdapter(getActivity(),
    			R.layout.bookmark_list_item, data, magazine, listener);
        
        ListView listView = (ListView)getView().findViewById(R.id.bookmarks_list_view);
        listView.setAdapter(bookmarksAdapter);
	    
    	
    }
    
    public void setSinglePageBookmarkHeader() {
    	
    	// On non-tablets the call does nothing, leaving both button groups as the layout set them.
    	if (Utils.isTablet(getActivity())) {
	    	getView().findViewById(R.id.bookmark_buttons_one_page).setVisibility(View.VISIBLE);
	    	getView().findViewById(R.id.bookmark_buttons_two_pages).setVisibility(View.GONE);
    	}
    	
    }
    
    public void setDoublePageBookmarkHeader() {

    	if (Utils.isTablet(getActivity())) {
	    	getView().findViewById(R.id.bookmark_buttons_one_page).setVisibility(View.GONE);
	    	getView().findViewById(R.id.bookmark_buttons_two_pages).setVisibility(View.VISIBLE);
    	}    	
    	
    }

}
