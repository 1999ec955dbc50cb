/*
 * Runs a magazine reader. It has a ViewPager of page images and overlay lists of promotions,
 * videos and bookmarks, plus a shared dimming fade view, a hotspot popup and a zoomable full-image
 * WebView. setMagazine needs the fragment's view to exist: it builds the pager adapter from
 * getView() and then calls updatePage(0), which fills the child list fragments and the page-info
 * text. Each page the pager selects re-runs updatePage. Broadcasts that arrive between onResume
 * and onPause drive page jumps, hotspot popups and zoom toggling. Overlays share one fade view;
 * its click listener is replaced on each show, and hiding it can broadcast a fade-hidden message.
 */
package hiss.design.shootthemoon.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import animationListeners.CustomTouchListener;

import hiss.design.shootthemoon.R;
import hiss.design.shootthemoon.VideoPlayActivity;
import hiss.design.shootthemoon.adapters.BookmarksAdapter;
import hiss.design.shootthemoon.adapters.ImagePageAdapter;
import hiss.design.shootthemoon.analytics.AnalyticsContext;
import hiss.design.shootthemoon.constants.Constants;
import hiss.design.shootthemoon.model.Category;
import hiss.design.shootthemoon.model.Hotspot;
import hiss.design.shootthemoon.model.Magazine;
import hiss.design.shootthemoon.model.Page;
import hiss.design.shootthemoon.model.Promotion;
import hiss.design.shootthemoon.model.Video;
import hiss.design.shootthemoon.utils.Utils;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The fragment is the pager's page-change listener and the bookmarks adapter's listener, so
 * bookmark delete and view presses from the list come back to this fragment.
 */
public class STMMagazineFragment extends Fragment implements
        ViewPager.OnPageChangeListener, BookmarksAdapter.BookmarksAdapterListener{

    private static final String TAG = STMMagazineFragment.class
            .getCanonicalName();

    /**
     * The activity's support fragment manager, set in onCreateView and used only to show the hot
     * contents fragment; the child list fragments are found through getFragmentManager() instead.
     */
    FragmentManager fMng;
    /**
     * Container for the hotspot popup: showHotContents adds popupView to it and makes it visible,
     * and removeHotContents takes the popup out and hides it again.
     */
    RelativeLayout parentView;
    /**
     * Created fresh for each magazine in configureViewPager, then cleared, detached and dropped in
     * onDestroy.
     */
    private ImagePageAdapter mPageAdapter;
    public ViewPager viewPager;
    View fadedView;
    /**
     * Flips on every toggle-full-image broadcast: false means the next toggle loads and shows the
     * WebView, and true means it hides it.
     */
    private boolean inZoomMode = false;
    /**
     * Assigned only when entering zoom mode, and reused by the following toggle to hide the same
     * WebView.
     */
    WebView mWebView;

    TextView pageInfoText;
    /**
     * True from the moment showHotContents adds a popup until removeHotContents takes it away.
     */
    private boolean mIsShowingPopup;
    private boolean mInteractionStateDisabled;

    /**
     * Stays null until setMagazine runs; almost every method below reads it without a check.
     */
    private Magazine magazine = null;
    /**
     * Set by updatePage to the page at the pager's index, which is the left page of a landscape
     * spread.
     */
    private Page currentPage = null;
    private Category currentCategory = null;

    STMHotContentsFragment hotcontentsFragment;

    /**
     * Lets an overlay close itself when the user taps the fade view; showFade's listener calls it
     * after hideFade() has already run.
     */
    public static interface FadeCallback {
        public void fadeHidden();
    }

    /**
     * The order matters. configureViewPager creates the pager and adapter first, updatePage(0)
     * then reads the magazine and refreshes the child fragments for the first page, and
     * updateBookmarks passes the magazine's bookmark ids to the bookmarks list.
     */
    public void setMagazine(Magazine magazine) {
        this.magazine = magazine;
        configureViewPager();
        updatePage(0);
        updateBookmarks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        lf = inflater;
        View view = inflater.inflate(R.layout.fragment_magazine_scroller,
                container, false);

        fMng = this.getActivity().getSupportFragmentManager();

        ListView promotionListView = (ListView) view
                .findViewById(R.id.promotions_list_view);
        promotionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped promotion is mapped to its page by pageID, then to that page's index,
                // and the pager moves there; a changed index makes the pager call onPageSelected,
                // which refreshes through updatePage.
                Promotion promo = (Promotion) parent.getAdapter().getItem(
                        position);
                Page page = magazine.getPage(promo.pageID);
                int pageIndex = magazine.pages.indexOf(page);
                viewPager.setCurrentItem(pageIndex);
                hidePromotions();

                // Records which promotion was chosen in which magazine.
                ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
                values.add(new BasicNameValuePair("Magazine Title", magazine.title));
                values.add(new BasicNameValuePair("Promotion Title", promo.title));
                AnalyticsContext.getAnalyticsContext().recordEvent("Promotion Selected", values);
            }
        });

        parentView = (RelativeLayout)view.findViewById(R.id.popupContainer);


        ListView videoListView = (ListView) view
                .findViewById(R.id.videos_list_view);
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {
                // Closes the video list and fade before playback starts, so the overlay is gone
                // when the player returns.
                Video video = (Video) adapterView.getAdapter().getItem(position);
                hideVideos();
                playVideo(video);
            }
        });

        pageInfoText = (TextView)view.findViewById(R.id.pageInfo);

        return view;
    }

    /**
     * Handles each action with its own if, in turn. Thumbnail selection jumps to a page,
     * show-popup builds a hotspot popup, hot-contents shows the child fragment, and
     * toggle-full-image opens or closes the zoom WebView.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.BroadcastThumbnailSelected)) {
                // The default is the current page in 1-based numbering, so without an extra the
                // pager stays put: item 4 gives 5, then setCurrentItem(5 - 1) is 4 again. The
                // extra is a 1-based string parsed with Integer.valueOf.
                int pageSelected = viewPager.getCurrentItem() + 1;
                if (intent.hasExtra("pageSelected")) {
                    pageSelected = Integer.valueOf(intent
                            .getStringExtra("pageSelected"));
                }
                Log.d(TAG, "Selected page:" + pageSelected);
                viewPager.setCurrentItem(pageSelected - 1);

            }

            if (intent.getAction().equals(Constants.BroadcastShowPopup)) {
                showHotContents(intent);
            }
            // No hot contents fragment is set on this screen, so there is nothing to show.
            if (intent.getAction().equals(Constants.BroadcastHotContents) && hotcontentsFragment != null) {
                Log.d(TAG, "show hotcontents");
                FragmentTransaction  ft = fMng.beginTransaction();
                ft.show(hotcontentsFragment);
                ft.commit();
            }
            if (intent.getAction().equals(Constants.BroadcastToggleFullImage)) {
                if (!inZoomMode) {
                    String filename = intent.getStringExtra("filename");
                    mWebView = (WebView) getView().findViewById(
                            R.id.pageImageWebview);
                    filename = "file://" + filename;
                    Log.d(TAG, "filename:" + filename);
                    mWebView.getSettings().setAllowFileAccess(true);
                    mWebView.getSettings().setJavaScriptEnabled(true);

                    String html = "<html><head></head><body><img src=\""
                            + filename + "\"></body></html>";
                    if(Utils.isTablet(getActivity())){
                        // WebView initial scale is a percentage, so tablets open the image at
                        // 200%.
                        mWebView.setInitialScale(200);
                    }
                    Log.d(TAG, "html:" + html);
                    mWebView.loadDataWithBaseURL("", html, "text/html", "utf-8",
                            "");
                    mWebView.setVisibility(View.VISIBLE);
                    // A CustomTouchListener is attached each time zoom is entered, replacing the
                    // previous one.
                    mWebView.setOnTouchListener(new CustomTouchListener(
                            getActivity(), ""));
                } else {
                    mWebView.setVisibility(View.GONE);

                }
                // Flipped after either branch, so entering and leaving alternate on successive
                // broadcasts.
                inZoomMode = !inZoomMode;
            }

        }
    };

    /**
     * Registers the one receiver through Utils for five actions each time the fragment resumes;
     * onPause undoes the registrations.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.registerBroadcastReceiver(getActivity(), mMessageReceiver, Constants.BroadcastThumbnailSelected);
        Utils.registerBroadcastReceiver(getActivity(), mMessageReceiver, Constants.BroadcastShowPopup);
        Utils.registerBroadcastReceiver(getActivity(), mMessageReceiver, Constants.BroadcastHotContents);
        Utils.registerBroadcastReceiver(getActivity(), mMessageReceiver, Constants.BroadcastToggleInteractionState);
        Utils.registerBroadcastReceiver(getActivity(), mMessageReceiver, Constants.BroadcastToggleFullImage);
    }

    /**
     * Unregisters the receiver so page jumps and popups are not handled while the fragment is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        Utils.unregisterBroadcastReceiver(getActivity(), mMessageReceiver);
    }

    /**
     * Empties the adapter's page list and notifies, detaches the adapter from the pager, and then
     * drops both references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Destroy Magazine Fragment");
        mPageAdapter.pages.clear();
        mPageAdapter.notifyDataSetChanged();
        viewPager.setAdapter(null);

        viewPager = null;
        mPageAdapter = null;
    }

    public LayoutInflater lf;

    /**
     * Copies magazine.pages into a new ArrayList before handing it to a new adapter, then puts the
     * pager on page 0 with this fragment as its listener. The bookmark header starts single-page
     * because page 0 is always shown alone.
     */
    private void configureViewPager() {
        ArrayList<Page> pages = new ArrayList<Page>();
        for (Page p : magazine.pages) {
            pages.add(p);
        }
        viewPager = (ViewPager) getView().findViewById(R.id.pager);
        mPageAdapter = new ImagePageAdapter(getActivity(), pages);
        viewPager.setAdapter(mPageAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);

        BookmarksListFragment bookmarksListFragment = (BookmarksListFragment) getFragmentManager()
                .findFragmentById(R.id.bookmark_list_fragment);
        bookmarksListFragment.setSinglePageBookmarkHeader();

    }

    /**
     * Refreshes everything tied to the visible page: analytics, the video and promotion buttons,
     * their lists, the bookmark header, the page-info text and a highlight-category broadcast. In
     * landscape, index 0 stands alone and the last page has no partner, so the right-hand page is
     * merged in only when 0 < pageIndex < size - 1. With 10 pages that means indexes 1 to 8.
     */
    private void updatePage(int pageIndex) {

        currentPage = magazine.pages.elementAt(pageIndex);
        currentCategory = magazine.getCategory(currentPage.categoryID);

        tagPageViewEvent(currentPage, currentCategory );

        View videosButton = getView().findViewById(R.id.videos_button);
        View promotionsButton = getView().findViewById(R.id.promotions_button);
        boolean videosOnCurrentPage, videosOnNextPage, promotionsOnCurrentCategory, promotionsOnNextCategory;

        videosOnCurrentPage = currentPage.hasVideos();
        promotionsOnCurrentCategory = currentCategory.hasPromotions();

        // INVISIBLE rather than GONE, so the buttons keep their layout space when hidden.
        videosButton.setVisibility(videosOnCurrentPage ? View.VISIBLE : View.INVISIBLE);
        promotionsButton.setVisibility(promotionsOnCurrentCategory ? View.VISIBLE : View.INVISIBLE);

        Vector<Video> videos = new Vector<Video>();
        Vector<Promotion> promotions = new Vector<Promotion>();
        videos.addAll(currentPage.videos);
        promotions.addAll(currentCategory.promotions);
        Page nextPage;
        Category nextCategory;

        // in landscape two pages are shown side by side, so include the next page as well
        if (Utils.isLandscape(getActivity()) && pageIndex != 0
                && pageIndex < magazine.pages.size() - 1) {
            nextPage = magazine.pages.elementAt(pageIndex + 1);
            nextCategory = magazine.getCategory(nextPage.categoryID);

            videosOnNextPage = nextPage.hasVideos();
            promotionsOnNextCategory = nextCategory.hasPromotions();

            // On a two-page spread a button shows if either page, or either page's category, has
            // content.
            videosButton.setVisibility(videosOnCurrentPage||videosOnNextPage ? View.VISIBLE : View.INVISIBLE);
            promotionsButton.setVisibility(promotionsOnCurrentCategory||promotionsOnNextCategory ? View.VISIBLE : View.INVISIBLE);

            videos.addAll(nextPage.videos);
            // Promotions belong to categories, so if both pages share a category its promotions
            // are added only once.
            if(currentCategory.categoryID != nextCategory.categoryID) {
                promotions.addAll(nextCategory.promotions);
            }

            // A landscape spread records two View Page events, one per visible page.
            tagPageViewEvent(nextPage, nextCategory);
        }

        PromotionsListFragment promotionsListFragment = (PromotionsListFragment) getFragmentManager()
                .findFragmentById(R.id.promotion_list_fragment);
        promotionsListFragment.setData(promotions.toArray(new Promotion[] {}));

        VideosListFragment videosListFragment = (VideosListFragment) getFragmentManager()
                .findFragmentById(R.id.video_list_fragment);
        videosListFragment.setData(videos.toArray(new Video[] {}));

        BookmarksListFragment bookmarksListFragment = (BookmarksListFragment) getFragmentManager()
                .findFragmentById(R.id.bookmark_list_fragment);
        // Reads the pager's current item rather than pageIndex; the header is double-page in
        // landscape on any item except 0.
        if(Utils.isLandscape(getActivity())&&viewPager.getCurrentItem()!=0){
            bookmarksListFragment.setDoublePageBookmarkHeader();
        } else {
            bookmarksListFragment.setSinglePageBookmarkHeader();
        }

        // With 10 pages in landscape at index 3, the text is "4-5 / 10", two tabs, then the
        // category title. At index 0 or 9 it is only "1 / 10" or "10 / 10".
        StringBuffer pageInfoStr = new StringBuffer();
        Category c = magazine.getCategory(currentPage.categoryID);
        pageInfoStr.append(Integer.valueOf(pageIndex+1)); //current page
        if(Utils.isLandscape(getActivity())&&pageIndex!=0&& pageIndex<magazine.pages.size()-1){
            pageInfoStr.append("-");
            pageInfoStr.append(Integer.valueOf(pageIndex+2));
        }
        pageInfoStr.append(" / " );
        pageInfoStr.append(magazine.pages.size()); //total Page
        pageInfoStr.append("\t\t");
        pageInfoStr.append(c.title);
        pageInfoText.setText(pageInfoStr.toString());

        // Tells other components which category the current page belongs to, so they can highlight
        // it.
        Intent brInt = new Intent(Constants.BroadcastHighlightCategory);
        brInt.putExtra("category", c);
        Utils.sendBroadcastMessage(getActivity(), brInt);
    }

    /**
     * Records a View Page event; the page number is the page's 1-based position in magazine.pages.
     */
    private void tagPageViewEvent(Page page, Category category) {
        ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("Magazine Title", magazine.title));
        values.add(new BasicNameValuePair("Category", category.title));
        values.add(new BasicNameValuePair("page", "" + (magazine.pages.indexOf(page) + 1)));
        AnalyticsContext.getAnalyticsContext().recordEvent("View Page", values);
    }

    /**
     * Bookmarks the current (left) page, refreshes the bookmarks list, then records the event.
     */
    public void bookmarkSinglePagePressed(View v) {
        magazine.addBookmark(currentPage.pageID);
        updateBookmarks();
        tagBookmarkEvent(currentPage);
    }

    public void bookmarkLeftPagePressed(View v) {
        bookmarkSinglePagePressed(v);
    }

    /**
     * The right page is the one after currentPage; on the last page there is none, so nothing is
     * added.
     */
    public void bookmarkRightPagePressed(View v) {
        int pageIndex = magazine.pages.indexOf(currentPage);
        if (pageIndex < magazine.pages.size() - 1) {
            //only add right page if not the last page
            Page rightPage = magazine.pages.elementAt(pageIndex + 1);
            magazine.addBookmark(rightPage.pageID);
            updateBookmarks();
            tagBookmarkEvent(rightPage);
        }
    }

    /**
     * Fills the same fields as a page view, for an Add Bookmark event.
     */
    private void tagBookmarkEvent(Page page) {
        Category category = magazine.getCategory(page.categoryID);
        ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("Magazine Title", magazine.title));
        values.add(new BasicNameValuePair("Category", category.title));
        values.add(new BasicNameValuePair("page", "" + (magazine.pages.indexOf(page) + 1)));

        AnalyticsContext.getAnalyticsContext().recordEvent("Add Bookmark", values);
    }

    /**
     * Help is toggled by the scroller's own visibility, not by any stored flag.
     */
    public void toggleHelp() {
        ScrollView helpView = (ScrollView) getView().findViewById(
                R.id.help_scroller);
        if (helpView.getVisibility() == View.VISIBLE) {
            hideHelp();
        } else {
            showHelp();
        }
    }

    /**
     * Help does not use the fade: any open fade is hidden without a broadcast before help is
     * shown.
     */
    public void showHelp() {
        hideFade(false);
        ScrollView helpView = (ScrollView) getView().findViewById(
                R.id.help_scroller);
        helpView.setVisibility(View.VISIBLE);
    }

    public void hideHelp() {
        ScrollView helpView = (ScrollView) getView().findViewById(
                R.id.help_scroller);
        helpView.setVisibility(View.GONE);
    }

    public boolean helpVisible() {
        return (getView().findViewById(R.id.help_scroller).getVisibility() == View.VISIBLE);
    }

    /**
     * The list's visibility picks the branch; closing from here uses hideBookmarks(true), so the
     * fade-hidden broadcast goes out.
     */
    public void toggleBookmarks() {
        ListView listView = (ListView) getView().findViewById(
                R.id.bookmarks_list_view);
        if (listView.getVisibility() == View.VISIBLE) {
            hideBookmarks(true);
        } else {
            showBookmarks();
        }
    }

    /**
     * A tap on the fade runs hideFade(), which broadcasts, and then this callback. The callback
     * passes false so the broadcast is sent only once.
     */
    public void showBookmarks() {
        FadeCallback callback = new FadeCallback() {
            @Override
            public void fadeHidden() {
                hideBookmarks(false);
            }
        };
        showFade(callback);
        getView().findViewById(R.id.bookmarks_list_view).setVisibility(View.VISIBLE);
    }

    /**
     * sendBroadcast decides whether the fade-hidden message is sent while the fade is hidden.
     */
    public void hideBookmarks(boolean sendBroadcast) {
        hideFade(sendBroadcast);
        getView().findViewById(R.id.bookmarks_list_view).setVisibility(View.GONE);
    }

    public boolean bookmarksVisible() {
        return (getView().findViewById(R.id.bookmarks_list_view)
                .getVisibility() == View.VISIBLE);
    }

    /**
     * Toggles the promotion list by its current visibility.
     */
    public void promotionsButtonClicked(View view) {
        ListView listView = (ListView) getView().findViewById(
                R.id.promotions_list_view);
        if (listView.getVisibility() == View.VISIBLE) {
            hidePromotions();
        } else {
            showPromotions();
        }
    }

    /**
     * A tap on the fade closes the promotion list through hidePromotions.
     */
    public void showPromotions() {
        showFade(new FadeCallback() {
            @Override
            public void fadeHidden() {
                hidePromotions();
            }
        });
        getView().findViewById(R.id.promotions_list_view)
                .setVisibility(View.VISIBLE);
    }

    public void hidePromotions() {
        hideFade();
        getView().findViewById(R.id.promotions_list_view).setVisibility(View.GONE);
    }

    /**
     * Rebuilds the video set updatePage uses: the current page, plus the right page on inner
     * landscape spreads. Exactly one video plays straight away; zero or several toggle the list
     * instead.
     */
    public void videosButtonClicked(View view) {

        Vector<Video> videos = new Vector<Video>();
        videos.addAll(currentPage.videos);

        Page nextPage;
        int pageIndex = magazine.pages.indexOf(currentPage);

        if (Utils.isLandscape(getActivity()) && pageIndex != 0
                && pageIndex < magazine.pages.size() - 1) {
            nextPage = magazine.pages.elementAt(pageIndex + 1);
            videos.addAll(nextPage.videos);
        }

        if (videos.size() == 1) {
            Video video = videos.elementAt(0);
            playVideo(video);
        } else {
            ListView listView = (ListView) getView().findViewById(
                    R.id.videos_list_view);
            if (listView.getVisibility() == View.VISIBLE) {
                hideVideos();
            } else {
                showVideos();
            }
        }
    }

    /**
     * Same pattern as promotions: the fade's tap callback closes the video list.
     */
    public void showVideos() {
        showFade(new FadeCallback() {
            @Override
            public void fadeHidden() {
                hideVideos();
            }
        });
        getView().findViewById(R.id.videos_list_view).setVisibility(View.VISIBLE);
    }

    public void hideVideos() {
        hideFade();
        getView().findViewById(R.id.videos_list_view).setVisibility(View.GONE);
    }

    /**
     * Records a Video Played event and hides the fade with a broadcast. The video is then copied
     * with copyToSDCard, and VideoPlayActivity is started with the returned path.
     */
    public void playVideo(Video video) {
        // An entry without a file has nothing to play.
        if (video.video == null) {
            return;
        }
        ArrayList<NameValuePair> properties = new ArrayList<NameValuePair>();
        properties.add(new BasicNameValuePair("Magazine Title", magazine.title));
        properties.add(new BasicNameValuePair("Video Title", video.title));
        AnalyticsContext.getAnalyticsContext().recordEvent("Video Played",
                properties);

        hideFade();
        String pathToVideo = video.video.copyToSDCard();
        Intent i = new Intent(getActivity(), VideoPlayActivity.class);
        i.putExtra(Constants.EXTRA_VIDEO_PATH, pathToVideo);
        startActivity(i);
    }

    /**
     * Required by OnPageChangeListener; scroll progress needs no handling.
     */
    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {

    }

    /**
     * The pager index is the page's index in magazine.pages, since the adapter was built from a
     * copy of that list in the same order.
     */
    @Override
    public void onPageSelected(int i) {
        updatePage(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Refreshes the bookmarks list, then looks up the page and its category only to fill the
     * Remove Bookmark event.
     */
    @Override
    public void bookmarkDeleteButtonPressed(int pageID) {
        updateBookmarks();

        Page page = magazine.getPage(pageID);
        Category category = magazine.getCategory(page.categoryID);
        ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("Magazine Title", magazine.title));
        values.add(new BasicNameValuePair("Category", category.title));
        values.add(new BasicNameValuePair("page", "" + (magazine.pages.indexOf(page) + 1)));
        AnalyticsContext.getAnalyticsContext().recordEvent("Remove Bookmark",
                values);
    }

    /**
     * Closes the bookmarks with a fade-hidden broadcast, then moves the pager to the chosen page.
     */
    @Override
    public void bookmarkViewButtonPressed(int pageID) {
        hideBookmarks(true);

        Page page = magazine.getPage(pageID);
        viewPager.setCurrentItem(magazine.pages.indexOf(page));
    }

    /**
     * Each call replaces the fade view's click listener, so a tap runs only the latest overlay's
     * callback. hideFade() runs first, then the callback if it is not null.
     */
    public void showFade(final FadeCallback callback) {
        View fadeView = getView().findViewById(R.id.view_fader);
        fadeView.setVisibility(View.VISIBLE);
        fadeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFade();
                if (callback != null) {
                    callback.fadeHidden();
                }
            }
        });
    }

    /**
     * The no-argument form always broadcasts fade-hidden.
     */
    public void hideFade() {
        hideFade(true);
    }

    /**
     * Sets the fade to GONE and, when asked, broadcasts BROADCAST_FADE_HIDDEN through Utils.
     */
    public void hideFade(boolean sendBroadcast) {
        getView().findViewById(R.id.view_fader).setVisibility(View.GONE);

        if (sendBroadcast) {
            Utils.sendBroadcastMessage(getActivity(), new Intent(Constants.BROADCAST_FADE_HIDDEN));
        }
    }

    /**
     * This holds the popup currently added to parentView. removeHotContents removes whatever
     * popupView refers to at that moment.
     */
    View popupView;
    /**
     * Builds a popup for the hotspot carried in the intent. Type "tablet" uses the hotspot popup
     * layout and a fade whose tap removes it; any other type uses the detail layout with no fade.
     * The page buttons are hidden while the popup is up.
     */
    private void showHotContents(Intent i) {

        Hotspot hotspot = (Hotspot) i.getSerializableExtra("hotspot");
        String type = i.getStringExtra("type");
        boolean isTablet = type.equals("tablet");

        if (isTablet) {
            showFade(new FadeCallback() {
                @Override
                public void fadeHidden() {
                    removeHotContents();
                }
            });
        }

        getView().findViewById(R.id.promotions_button).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.videos_button).setVisibility(View.INVISIBLE);

        ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("Magazine Title", magazine.title));
        values.add(new BasicNameValuePair("Hotspot Title", hotspot.title));
        AnalyticsContext.getAnalyticsContext().recordEvent("View Hotspot", values);


        // A local inflater from the activity, which shadows the lf field.
        LayoutInflater lf = getActivity().getLayoutInflater();
        if (isTablet) {

            popupView = lf.inflate(R.layout.layout_hotspot_popup, parentView, false);
        } else {
            popupView = lf.inflate(R.layout.layout_hotcontent_detail,
                    parentView, false);
        }

        WebView wb = (WebView) popupView.findViewById(R.id.popup_description);
        // The hotspot description is HTML and is rendered in a WebView, not a TextView.
        wb.loadDataWithBaseURL("", hotspot.description, "text/html", "UTF-8", "");
        ImageView imageV = (ImageView) popupView.findViewById(R.id.popup_image);

        String imgVLoc = hotspot.image.localPath;

        // BitmapFactory.decodeFile returns null for a file it cannot decode, which leaves the
        // ImageView without an image.
        Bitmap bmp = BitmapFactory.decodeFile(imgVLoc);
        imageV.setImageBitmap(bmp);

        ImageView logoV = (ImageView) popupView.findViewById(R.id.popup_logo);
        String logoVLoc = hotspot.logo.localPath;
        Bitmap logoBmp = BitmapFactory.decodeFile(logoVLoc);
        logoV.setImageBitmap(logoBmp);

        TextView title = (TextView) popupView.findViewById(R.id.popup_title);
        title.setText(hotspot.title);

        TextView subtitle = (TextView) popupView.findViewById(R.id.popup_subtitle);
        subtitle.setText(hotspot.subtitle);

        // The price section shows only when price is non-null, non-empty and not the literal text
        // "null"; saving and rrp go on two lines below it. Otherwise the whole price container is
        // GONE.
        if (hotspot.price != null && hotspot.price.length() > 0&&!hotspot.price.equals("null")) {
            TextView price = (TextView) popupView.findViewById(R.id.popup_price);
            price.setText(hotspot.price);

            TextView price_details = (TextView) popupView
                    .findViewById(R.id.popup_price_details);
            StringBuffer str = new StringBuffer();
            str.append(hotspot.saving);
            str.append("\n");
            str.append(hotspot.rrp);
            price_details.setText(str.toString());
        } else {
            View priceContainer = popupView.findViewById(R.id.priceInfo_container);
            priceContainer.setVisibility(View.GONE);
        }

        Button closeBtn = (Button) popupView.findViewById(R.id.popup_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                removeHotContents();
            }
        });

        // The popup goes into parentView, and the container is made visible only after the popup
        // is fully filled.
        parentView.addView(popupView);
        parentView.setVisibility(View.VISIBLE);
        mIsShowingPopup = true;
    }

    /**
     * Reverses showHotContents. It removes whatever popupView holds, hides the container, and
     * re-runs updatePage for the current item to restore the button visibilities; this also
     * records another View Page event. It then hides the fade with a broadcast.
     */
    private void removeHotContents() {
        mIsShowingPopup = false;
        parentView.removeView(popupView);
        parentView.setVisibility(View.GONE);
        updatePage(viewPager.getCurrentItem());
        hideFade();
    }

    /**
     * Passes the magazine's bookmark ids as an Integer array, with the magazine and this fragment
     * as listener, to the bookmarks list fragment.
     */
    private void updateBookmarks() {
        BookmarksListFragment bookmarksListFragment = (BookmarksListFragment) getFragmentManager()
                .findFragmentById(R.id.bookmark_list_fragment);
        bookmarksListFragment.setData(
                magazine.bookmarks.toArray(new Integer[] {}), magazine, this);
    }
}
