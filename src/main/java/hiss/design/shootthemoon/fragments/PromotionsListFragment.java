/*
 * Shows promotions in a list whose content arrives after creation. onCreateView only inflates the
 * layout, and setData later builds a PromotionsAdapter over the given array and attaches it.
 */
package hiss.design.shootthemoon.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import hiss.design.shootthemoon.R;
import hiss.design.shootthemoon.adapters.PromotionsAdapter;
import hiss.design.shootthemoon.model.Promotion;

public class PromotionsListFragment extends Fragment {

	private PromotionsAdapter promotionAdapter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_promotions_list, container, false);
		return view;
		
	}
    
    /**
     * Must run after onCreateView because it uses getView. Each call replaces the adapter rather
     * than adding rows.
     */
    public void setData(Promotion[] data) {
    	
    	// Populate the list with the promotions.
    	
    	promotionAdapter = new PromotionsAdapter(getActivity(),
    			R.layout.promotion_list_item, data);
        
        ListView listView = (ListView)getView().findViewById(R.id.promotions_list_view);
        listView.setAdapter(promotionAdapter);
	    
    	
    }

}
