/*
 * Supplies the ViewPager pages of the shelf, one ShelfMagazine view per magazine in the shared
 * Model's shelf. The page count is not read live: a broadcast receiver copies the magazine count
 * when the model signals that the shelf has loaded, then asks the pager to rebuild. The receiver
 * is registered against the activity given to setActivity, and passing null unregisters it from
 * the last one.
 */
package hiss.design.shootthemoon.adapters;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import hiss.design.shootthemoon.constants.Constants;
import hiss.design.shootthemoon.fragments.ShelfFragment;
import hiss.design.shootthemoon.model.Magazine;
import hiss.design.shootthemoon.model.Model;
import hiss.design.shootthemoon.utils.Utils;
import hiss.design.shootthemoon.views.ShelfMagazine;

/**
 * Adapter used to create the UI for the shelf page
 */
public class ShelfAdapter extends PagerAdapter {

    /**
     * The activity is used both to build magazine views and to hold the receiver's registration.
     */
    private Activity context = null;
    private ShelfFragment fragment = null;
    private int count = 0;

    private BroadcastReceiver shelfLoadedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Count is copied only here. getCount therefore matches the collection that
            // instantiateItem indexes only as of the last broadcast. A failed first load leaves
            // no shelf, and so no pages.
            count = Model.getInstance().shelf == null ? 0 : Model.getInstance().shelf.magazines.size();
            notifyDataSetChanged();
        }
    };

    public ShelfAdapter(Activity context, ShelfFragment fragment) {
        setActivity(context);
        this.fragment = fragment;
    }

    public void setActivity(Activity activity) {
        if (activity == null) {
            // Unregisters from the previous activity, which is why context is only replaced
            // afterwards.
            Utils.unregisterBroadcastReceiver(context, shelfLoadedReceiver);
        } else {
            Utils.registerBroadcastReceiver(activity, shelfLoadedReceiver, Constants.BROADCAST_MODEL_SHELF_LOADED);
        }
        context = activity;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Magazine magazine = Model.getInstance().shelf.magazines.elementAt(position);
        ShelfMagazine magazineView = new ShelfMagazine(context, magazine, position, this.fragment);
        magazineView.setTag(position);
        container.addView(magazineView);
        return magazineView;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager discard and recreate every page on each
        // notifyDataSetChanged, so a shelf reload redraws all magazines.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == o;
    }
}
