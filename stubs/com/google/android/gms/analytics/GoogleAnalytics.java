// Stand-in for Google Analytics (not served by any registry): it reports every hit on standard output.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    /**
     * The context is ignored here; the real GoogleAnalytics takes its application context from it.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void reportActivityStart(Activity activity) {
        System.out.println("Analytics: activity start " + activity.getClass().getSimpleName());
    }

    public void reportActivityStop(Activity activity) {
        System.out.println("Analytics: activity stop " + activity.getClass().getSimpleName());
    }
}
