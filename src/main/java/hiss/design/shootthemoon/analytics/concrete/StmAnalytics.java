/*
 * Fans each analytics call out to Localytics and Google Analytics, each enabled only when its key
 * is non-empty. startSession decides which backends are active by leaving the matching field null
 * or not, and later calls skip a null backend. Localytics receives events and data as given, while
 * Google Analytics events are mapped onto its category, action and label fields. Debug mode for
 * Google Analytics follows the app's version name.
 */
package hiss.design.shootthemoon.analytics.concrete;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import hiss.design.shootthemoon.BuildConfig;
import hiss.design.shootthemoon.R;
import hiss.design.shootthemoon.ShootTheMoonApplication;
import hiss.design.shootthemoon.analytics.AnalyticsStrategy;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Analytics concrete class that wraps any concrete implementations
 */
public class StmAnalytics implements AnalyticsStrategy {
    /**
     * Null when the Localytics key resource is empty; set once in startSession.
     */
    private Localytics mLocalytics;
    /**
     * Non-null marks Google Analytics as enabled; events themselves go through the default tracker
     * set up in startSession.
     */
    private GoogleAnalytics mGoogleAnaltyics;

    /**
     * Starts a session with the available analytics concrete classes.
     * If either key is empty, it will not attempt to start that session.
     *
     * The Localytics key is read from the string resource "localytics_key"
     * The google analytics tracker id is below
     */
    @Override
    public void startSession(String googAnalyticsIdentifierKey) {
        Context ctx = ShootTheMoonApplication.getAppContext();
        final String localyticsSessionKey = ctx.getResources().getString(R.string.localytics_key);
        final String googleAnalyticsTrackerId = BuildConfig.GOOGLE_ANALYTICS_KEY;
        if (localyticsSessionKey != null && localyticsSessionKey.length() > 0) {
            mLocalytics = new Localytics();
            mLocalytics.startSession(localyticsSessionKey);
        }
        if (googleAnalyticsTrackerId != null && googleAnalyticsTrackerId.length() > 0) {
            // initialize google analytics
            mGoogleAnaltyics = GoogleAnalytics.getInstance(ctx);
            Tracker tracker = mGoogleAnaltyics.getTracker(googleAnalyticsTrackerId);
            mGoogleAnaltyics.setDefaultTracker(tracker);
            // Queued hits are dispatched every 30 seconds rather than one by one as they are
            // recorded.
            GAServiceManager.getInstance().setDispatchPeriod(30);

            // enable debug mode for debug and trunk builds
            final String verName = StmAnalytics.appVersion(ctx);
            // A version name such as "1.4-debug" or "1.4.trunk" turns debug on; an unreadable
            // version yields "" and leaves it off.
            final boolean isDry = (verName.endsWith("-debug") || (verName.endsWith(".trunk")));
            mGoogleAnaltyics.setDebug(isDry);
        }
    }

    @Override
    public void closeSession() {
        if (mLocalytics != null) {
            mLocalytics.closeSession();
        }
        if (mGoogleAnaltyics != null) {

        }
    }

    @Override
    public void resumeSession() {
        if (mLocalytics != null) {
            mLocalytics.resumeSession();
        }
        if (mGoogleAnaltyics != null) {

        }
    }

    @Override
    public void recordEvent(String event) {
        if (mLocalytics != null) {
            mLocalytics.recordEvent(event);
        }
        if (mGoogleAnaltyics != null) {
            // GA event specific code
            GoogleAnalytics ga = GoogleAnalytics.getInstance(ShootTheMoonApplication.getAppContext());
            Tracker tracker = ga.getDefaultTracker();
            // Without data, the event name fills both category and action, with an empty label and
            // a zero value.
            tracker.sendEvent(event, // Category,
                              event, // Action
                              "", // Label -- the formatted data
                              0L // Value (numeric)
                    );
        }
    }

    @Override
    public void recordEvent(String event, List<NameValuePair> data) {
        if (mLocalytics != null) {
            mLocalytics.recordEvent(event, data);
        }
        if (mGoogleAnaltyics != null) {
            String label = null; // the 1st value (if any)
            String otherData = ""; // extra values >= #2
            if (data != null) {
                int eventCnt = data.size();
                // The first pair's value becomes the action and the remaining pairs are joined as
                // "name:value" each followed by a tab, while the first pair's name is dropped; for
                // [(page,"3"),(src,"shelf"),(mode,"zoom")] the action is "3" and the label is
                // "src:shelf\tmode:zoom\t".
                for (int i = 0; i < eventCnt; i++) {
                    NameValuePair nvp = data.get(i);
                    String name = nvp.getName();
                    String value = nvp.getValue();
                    if (label == null) {
                        label = value;
                    } else {
                        otherData += name + ":" + value + "\t";
                    }
                }
            } else {
                // Null data gives an empty action and label; an empty list leaves label null,
                // since the loop never runs.
                label = "";
            }
            // GA event specific code
            GoogleAnalytics ga = GoogleAnalytics.getInstance(ShootTheMoonApplication.getAppContext());
            Tracker tracker = ga.getDefaultTracker();
            tracker.sendEvent(event,        // Category
                    label,        // Action
                    otherData,    // Label -- the formatted data
                    0L          // Value (numeric)
            );
        }
    }

    // utility routines
    private static String appVersion(Context aCtx) {
        // Starts empty so any lookup failure returns "" instead of null, which keeps the endsWith
        // checks in startSession from throwing.
        String version = "";
        try {
            PackageInfo pinfo = aCtx.getPackageManager().getPackageInfo(aCtx.getPackageName(), 0);
            if ((pinfo != null) && (pinfo.versionName != null)) {
                version = pinfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
