/*
 * Shows the shelf of magazines, either as a ViewPager on phones or as a horizontal row filled from
 * a ShelfAdapter on tablets, depending on which layout was inflated. It starts downloads and
 * updates through Model with itself as the observer, and it remembers the shelf position of the
 * magazine in progress so the progress and completion callbacks can find that ShelfMagazine view
 * and update it on the UI thread. Only one position is tracked, so starting a newer download moves
 * the target of later callbacks to it. Page selections on the phone pager are passed to an
 * optional callback.
 */
package hiss.design.shootthemoon.fragments;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import hiss.design.shootthemoon.R;
import hiss.design.shootthemoon.adapters.ShelfAdapter;
import hiss.design.shootthemoon.model.Magazine;
import hiss.design.shootthemoon.model.Model;
import hiss.design.shootthemoon.model.comms.downloader.DownloadManagerObserver;
import hiss.design.shootthemoon.views.ShelfMagazine;

public class ShelfFragment extends Fragment implements DownloadManagerObserver, ViewPager.OnPageChangeListener{
 
    /**
     * Set only on the tablet path; the phone pager gets its own adapter, so the attach and detach
     * hooks reach only the tablet adapter.
     */
    private ShelfAdapter adapter;
    private boolean displayingOnTablet;
    private DataSetObserver observer;
    /**
     * Stored by the observer callback and used as the divisor when computing progress.
     */
    private int totalFilesToDownload = 0;
    /**
     * Position in Model's shelf magazines as returned by indexOf, which is -1 if the magazine is
     * not in the shelf.
     */
    private int magazineBeingDownloaded;
    private PageChangedCallback callback;

    public void setOnPageChangedCallback(PageChangedCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the download position and file count, across
        // configuration changes; onCreateView still runs again to build the new view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shelf, container, false);
        View containerView = view.findViewById(R.id.shelf_horizontal_scroll);
        // The same id resolves to a HorizontalScrollView in the tablet layout and to a ViewPager
        // otherwise.
        displayingOnTablet = containerView instanceof HorizontalScrollView;
        if (displayingOnTablet) {
            configureForTablet(view);
        } else {
            configureForPhone(view);
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (adapter != null) {
            // Gives a retained adapter the new activity after a re-attach; onDetach sets it to
            // null so the adapter holds no activity in between.
            adapter.setActivity(activity);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (adapter != null) {
            adapter.setActivity(null);
        }
    }

    public void downloadMagazine(Magazine magazine){
        // Set before the download starts, because the progress callbacks read it.
        magazineBeingDownloaded = Model.getInstance().shelf.magazines.indexOf(magazine);
        Model.getInstance().downloadMagazine(magazine,this);
    }

    public void updateMagazine(Magazine magazine){
        magazineBeingDownloaded = Model.getInstance().shelf.magazines.indexOf(magazine);
        Model.getInstance().updateMagazine(magazine, this);
    }

    private void configureForTablet(View view) {
        adapter = new ShelfAdapter(getActivity(), this);
        // The row is filled only when the adapter reports a data change, not at setup time.
        observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                layoutHorizontalScroller();
            }
        };
        adapter.registerDataSetObserver(observer);
    }

    private void configureForPhone(View view) {
        ViewPager pager = (ViewPager) view.findViewById(R.id.shelf_horizontal_scroll);
        pager.setAdapter(new ShelfAdapter(getActivity(), this));
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(this);
    }

    private void layoutHorizontalScroller() {
        if (displayingOnTablet) {
            LinearLayout container = (LinearLayout) getView().findViewById(R.id.shelf_horizontal_scroll_container);
            // The row is rebuilt only when the number of children differs from the adapter count,
            // so a change that keeps the count leaves the row as it is. Children follow position
            // order, which getMagazineView relies on.
            if(container.getChildCount() != adapter.getCount()) {
                container.removeAllViews();
                for (int i = 0; i < adapter.getCount(); i++) {
                    adapter.instantiateItem(container, i);
                }
            }
        }
    }

    @Override
    public void setNumberOfFilesToDownload(int numberOfFiles) {
        totalFilesToDownload = numberOfFiles;
    }

    @Override
    public void setNumberOfFilesDownloaded(final int files) {
        // For example, 3 of 12 files gives 0.25 and then 25. With a total of 0, the float division
        // gives NaN, which casts to 0, or Infinity, which casts to Integer.MAX_VALUE.
        float percent = (float)files / (float)totalFilesToDownload;
        final int percentage = (int)(100*percent);
        // When the fragment is detached, getActivity() is null and the update is skipped.
        if (getActivity() != null) {
            // Posted to the UI thread, because views may only be changed there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShelfMagazine magazineView = getMagazineView(magazineBeingDownloaded);
                    if (magazineView != null) {
                        magazineView.setDownloadPercentage(percentage);
                    }
                }
            });
        }
    }

    @Override
    public void finishedDownloading() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShelfMagazine magazineView = getMagazineView(magazineBeingDownloaded);
                    if (magazineView != null) {
                        magazineView.configureViews();
                    }

                    // Checked after the views are reconfigured; a short failure message appears if
                    // the model still reports the magazine as not downloaded.
                    Magazine magazine = Model.getInstance().shelf.magazines.elementAt(magazineBeingDownloaded);
                    if (!magazine.isDownloaded()) {
                        Toast.makeText(getActivity(), R.string.magazine_download_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Finds the view by shelf position. A ViewPager only holds the pages it has created, in the
     * order it created them, so it is looked up by the position tag that the adapter sets; the
     * result can be null, and callers check for it.
     */
    private ShelfMagazine getMagazineView(int position) {
        // On tablets the child index equals the shelf position, because layoutHorizontalScroller
        // adds the children in position order.
        if (displayingOnTablet) {
            LinearLayout container = (LinearLayout) getView().findViewById(R.id.shelf_horizontal_scroll_container);
            return (ShelfMagazine) container.getChildAt(position);
        } else {
            ViewPager container = (ViewPager) getView().findViewById(R.id.shelf_horizontal_scroll);
            return (ShelfMagazine) container.findViewWithTag(position);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        //do nothing
    }

    @Override
    public void onPageSelected(int i) {
        // Only the phone pager registers this listener, so on tablets the callback is never
        // called.
        if (callback != null) {
            callback.onPageChanged(i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        //do nothing
    }

    /**
     * Implemented by whoever needs the selected shelf position from the phone pager.
     */
    public interface PageChangedCallback{
        void onPageChanged(int position);
    }
}
