package hiss.design.shootthemoon.analytics;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Used for creating the analytics strategy Context object
 */
public class AnalyticsContext {

    private AnalyticsStrategy strategy;
    /**
     * Set by every startSession call and never cleared.
     */
    private static AnalyticsContext instance;

    /**
     * Get the singleton instance. May return null if startSession() has not been called
     */
    public static AnalyticsContext getAnalyticsContext() {
        return instance;
    }

    /**
     * Set the analytics strategy and unique identifier, and start a session
     */
    public static void startSession(AnalyticsStrategy strategy, String uniqueIdentifier) {
        // Each call builds a new context. A second call replaces the previous strategy without
        // closing its session.
        instance = new AnalyticsContext(strategy);
        // The instance is assigned before the strategy starts, so it is non-null even if this call
        // throws.
        instance.strategy.startSession(uniqueIdentifier);
    }

    private AnalyticsContext(AnalyticsStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * See {@link hiss.design.shootthemoon.analytics.AnalyticsStrategy#closeSession()}
     */
    public void closeSession() {
        strategy.closeSession();
    }

    /**
     * See {@link hiss.design.shootthemoon.analytics.AnalyticsStrategy#resumeSession()}
     */
    public void resumeSession() {
        strategy.resumeSession();
    }

    /**
     * See {@link hiss.design.shootthemoon.analytics.AnalyticsStrategy#recordEvent(String)}
     */
    public void recordEvent(String event) {
        strategy.recordEvent(event);
    }

    /**
     * See {@link hiss.design.shootthemoon.analytics.AnalyticsStrategy#recordEvent(String, java.util.List)}
     */
    public void recordEvent(String event, List<NameValuePair> data) {
        strategy.recordEvent(event, data);
    }
}
