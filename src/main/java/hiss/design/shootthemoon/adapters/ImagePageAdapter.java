package hiss.design.shootthemoon.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import hiss.design.shootthemoon.model.Page;
import hiss.design.shootthemoon.model.STMPageObject;
import hiss.design.shootthemoon.utils.Utils;

import java.util.ArrayList;

/**
 * Shows pager item i as page i. In landscape the first page stands alone and every later one takes
 * half the width, so page i shows beside page i+1.
 */
public class ImagePageAdapter extends PagerAdapter {

    private Activity activity;
    public ArrayList<Page> pages;

    public ImagePageAdapter(Activity activity, ArrayList<Page> pages) {
        this.activity = activity;
        this.pages = pages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        STMPageObject pageView = new STMPageObject(activity, null, pages.get(position));
        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public float getPageWidth(int position) {
        return (Utils.isLandscape(activity) && position > 0) ? 0.5f : 1.0f;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
