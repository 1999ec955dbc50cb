package hiss.design.shootthemoon.analytics;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The analytics strategy interface
 */
public interface AnalyticsStrategy {

    /**
     * Start the analytics session with the given key and initialize session fields
     */
    public void startSession(String key);

    /**
     * Close the analytics session
     */
    public void closeSession();

    /**
     * Resume the analytics session
     */
    public void resumeSession();

    /**
     * Submit an event to the analytics service
     */
    public void recordEvent(String event);

    /**
     * Submit an event with data to the analytics service
     */
    public void recordEvent(String event, List<NameValuePair> data);
}
