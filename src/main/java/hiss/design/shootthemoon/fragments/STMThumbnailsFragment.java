/*
 * Shows a magazine's page thumbnails in a horizontal scroller beside a row of category buttons,
 * and scrolls to a category's first thumbnail when its button is tapped. setMagazine must come
 * after onCreateView, because both loaders read getView() and loadCategories inflates rows with
 * the inflater saved there. Thumbnails are built first, and thumbnailObjects is kept in the same
 * order as the container's children, which the category click handler needs when it sums widths.
 * Taps and a highlight broadcast share the same highlighting; the broadcast is registered in
 * onResume and unregistered in onPause.
 */
package hiss.design.shootthemoon.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import hiss.design.shootthemoon.R;
import hiss.design.shootthemoon.constants.Constants;
import hiss.design.shootthemoon.model.Category;
import hiss.design.shootthemoon.model.Magazine;
import hiss.design.shootthemoon.model.Page;
import hiss.design.shootthemoon.model.STMThumbnailObject;
import hiss.design.shootthemoon.utils.Utils;

import java.util.ArrayList;

public class STMThumbnailsFragment extends Fragment{
    private static final String TAG = STMThumbnailsFragment.class.getCanonicalName();
    /**
     * Saved in onCreateView so that loadCategories can inflate category rows later, when
     * setMagazine is called.
     */
    LayoutInflater lf;

    ViewGroup thumbsContainer;
    HorizontalScrollView thumbsScroller;
    LinearLayout categoriesContainer;
    /**
     * Holds the thumbnail views in the order they were added to thumbsContainer; the category
     * click handler pairs each entry with the child at the same index.
     */
    ArrayList<STMThumbnailObject> thumbnailObjects = new ArrayList<STMThumbnailObject>();


    private Magazine magazine = null;
    /**
     * The title button that is currently yellow, kept so the next highlight can turn it back to
     * white.
     */
    Button highlightedBtn;


    /**
     * Calling this again replaces the earlier content, because each loader clears its container
     * before filling it.
     */
    public void setMagazine(Magazine magazine){
        this.magazine = magazine;

        loadThumbnails();
        loadCategories();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lf = inflater;
        View view = inflater.inflate(R.layout.fragment_thumbnails_scroller, container,false);
        thumbsScroller = (HorizontalScrollView) view.findViewById(R.id.thumbsScroller);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.registerBroadcastReceiver(getActivity(),broadcastMsgReceiver,Constants.BroadcastHighlightCategory);
    }

    // Highlights the category title when a "highlightcategory" broadcast arrives
    private BroadcastReceiver broadcastMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.BroadcastHighlightCategory)){
                // The extra under "category" must be a Category whose order is a valid child index
                // in categoriesContainer.
                Category c = (Category)intent.getExtras().get("category");
                highlightCategoryTitleForCategory(c);
            }
        }
    };

    @Override
    public void onPause() {
        // Unregister since the activity is not visible
        super.onPause();
        Utils.unregisterBroadcastReceiver(getActivity(),broadcastMsgReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        resetObjects();
    }

    /**
     * Once this has run, thumbnailObjects and the container references are null, so setMagazine
     * must not be called on this instance again.
     */
    private void resetObjects() {
        thumbsContainer.removeAllViews();
        thumbsContainer = null;
        thumbnailObjects.clear();
        thumbnailObjects = null;

        thumbsScroller.removeAllViews();
        thumbsScroller = null;
    }





    /**
     * The previous button is reset to white before the new one is painted, so at most one title is
     * yellow. The row is chosen by c.order, so that field must match the category's position in
     * magazine.categorties, which is the order loadCategories added the rows in. Before any
     * categories are loaded, categoriesContainer is null and nothing new is highlighted.
     */
    private void highlightCategoryTitleForCategory(Category c){

        if (highlightedBtn != null){
            highlightedBtn.setTextColor(Color.WHITE);
        }
        if (categoriesContainer != null) {
            highlightedBtn = (Button) categoriesContainer.getChildAt(c.order).findViewById(R.id.categoryTitle);
            highlightedBtn.setTextColor(Color.YELLOW);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    private void loadCategories(){
        categoriesContainer = (LinearLayout)getView().findViewById(R.id.categoriesContainer);
        categoriesContainer.removeAllViews();
        // In portrait the gravity is cleared on the existing params object; other orientations
        // keep the gravity from the layout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)categoriesContainer.getLayoutParams();
        if (Utils.isPortrait(getActivity())){
            params.gravity = Gravity.NO_GRAVITY;
        }
        // Populacion de categorias
        for (final Category category : magazine.categorties){
            View catTitleObject = lf.inflate(R.layout.layout_category_object, null, false);
            Button btnCategory = ((Button)catTitleObject.findViewById(R.id.categoryTitle));
            btnCategory.setText(category.title);
            // The tag carries the category to the click handler below, which reads it back from
            // the tapped button.
            btnCategory.setTag(category);

            // The check uses equals, so any category equal to the last one also has its divider
            // hidden, and the final row shows no trailing divider.
            if (category.equals(magazine.categorties.lastElement())){
                catTitleObject.findViewById(R.id.categoryDivider).setVisibility(View.INVISIBLE);
            }

            categoriesContainer.addView(catTitleObject);
            btnCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Button btn = (Button)view;
                    Category cat = (Category)btn.getTag();

                    // Se coloca en color amarillo el boton que se toco la categoria para hacer scroll al thumbnail inicial
                    highlightCategoryTitleForCategory(cat);
                    // Adds up the widths of the thumbnails before the first one whose page belongs
                    // to the tapped category. For example, with thumbnails 200 px wide and the
                    // first match at position 3, scroll ends at 600. If nothing matches, scroll is
                    // the width of all the thumbnails.
                    int scroll = 0;
                    int indexCounter = 0;
                    for (STMThumbnailObject thumb : thumbnailObjects){
                        View thumbView = thumbsContainer.getChildAt(indexCounter);
                        if (thumb.page.categoryID == cat.categoryID){
                            // index is only logged and does not affect the scroll.
                            int index = thumbsContainer.indexOfChild(thumb);
                            Log.d(TAG,"index:"+index);
                            break;
                        }
                        scroll += thumbView.getWidth();

                        indexCounter++;
                    }

                    thumbsScroller.smoothScrollTo(scroll,0);

                }
            });
        }
    }


    /**
     * Portrait gives one normal thumbnail per page; landscape shows page 0 alone and then pairs
     * the remaining pages as left and right spreads.
     */
    private void loadThumbnails(){
        if (thumbsContainer != null) {
            thumbsContainer.removeAllViews();
            thumbsContainer = null;
        }
        thumbnailObjects.clear();
        thumbsContainer = (ViewGroup)getView().findViewById(R.id.thumbsContainer);
        // Impresion de todos los thumbnails del magazine
        for (int i=0;i<magazine.pages.size();i++){

            Page page = magazine.pages.get(i);
            boolean isLast = false;
            if (i==magazine.pages.size()-1){
                isLast = true;
            }
            Log.d(TAG,"Activity:"+getActivity());

            // Page 0 is a normal thumbnail in both orientations; later pages get a normal
            // thumbnail only in portrait.
            if (Utils.isPortrait(getActivity()) || (Utils.isLandscape(getActivity()) && i==0)){
                STMThumbnailObject thumbObject = new STMThumbnailObject(getActivity().getApplicationContext(),page,null, Constants.ThumbType.kNormal, i,isLast);
                thumbsContainer.addView(thumbObject);
                thumbnailObjects.add(thumbObject);
            }

            // La primera imagen es solo una en modo landscape
            if (Utils.isLandscape(getActivity()) && i > 0){
                STMThumbnailObject thumbObjectLeft = new STMThumbnailObject(getActivity().getApplicationContext(),page,null, Constants.ThumbType.kLeft,i,isLast);
                thumbsContainer.addView(thumbObjectLeft);
                thumbnailObjects.add(thumbObjectLeft);

                // For example, with 6 pages in landscape, i=0 gives page 0 alone, i=1 pairs pages
                // 1 and 2, i=3 pairs pages 3 and 4, and i=5 gives page 5 as a left thumb with no
                // partner because it is the last page.
                if (i < magazine.pages.size()-1){
                    Page pageRight = magazine.pages.get(i+1);
                    // The right thumb is created with the left page's index i and its isLast flag.
                    STMThumbnailObject thumbObjectRight = new STMThumbnailObject(getActivity().getApplicationContext(), pageRight,null, Constants.ThumbType.kRight,i,isLast);
                    thumbsContainer.addView(thumbObjectRight);
                    thumbnailObjects.add(thumbObjectRight);

                    // Skips the right page so that the loop's own increment moves on to the next
                    // left page.
                    i++;
                }


            }
        }

    }


}
