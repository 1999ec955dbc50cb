/*
 * Wraps a single LocalyticsSession behind the AnalyticsStrategy interface. startSession must run
 * first, since it creates the session that every other method uses; each open or close is followed
 * by an upload so queued data is sent.
 */
package hiss.design.shootthemoon.analytics.concrete;

import com.localytics.android.LocalyticsSession;

import hiss.design.shootthemoon.ShootTheMoonApplication;
import hiss.design.shootthemoon.analytics.AnalyticsStrategy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Localytics concrete implementation
 */
public class Localytics implements AnalyticsStrategy {

    private LocalyticsSession session = null;

    @Override
    public void startSession(String key) {
        session = new LocalyticsSession(ShootTheMoonApplication.getAppContext(), key);
        session.open();
        session.upload();
    }

    @Override
    public void closeSession() {
        session.close();
        session.upload();
    }

    @Override
    public void resumeSession() {
        session.open();
        session.upload();
    }

    @Override
    public void recordEvent(String event) {
        session.tagEvent(event);
    }

    @Override
    public void recordEvent(String event, List<NameValuePair> data) {
        // Flattens the pairs into a map; a repeated name keeps its last value, and null data sends
        // the event with an empty map.
        Map<String, String> hashmap = new HashMap<String, String>();
        if (data != null) {
            for (NameValuePair nvp : data) {
                hashmap.put(nvp.getName(), nvp.getValue());
            }
        }

        session.tagEvent(event, hashmap);
    }
}
