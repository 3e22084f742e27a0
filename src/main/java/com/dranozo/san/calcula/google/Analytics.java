/*
 * An Application subclass that builds one Google Analytics Tracker per TrackerType the first time
 * it is asked for, then caches it so later calls return the same instance. getTracker is
 * synchronized, so the check and the creation happen together across threads.
 */
package com.dranozo.san.calcula.google;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.dranozo.san.calcula.R;

import java.util.HashMap;

public class Analytics extends Application {

    public enum TrackerType {
        APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER
    }

    /**
     * Filled only by getTracker. A key is added on its first request and never removed.
     */
    HashMap<TrackerType, Tracker> trackers = new HashMap<>();

    public synchronized Tracker getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
            Tracker t;
            if(trackerId == TrackerType.APP_TRACKER) {
                // APP_TRACKER is built from a tracking ID string. The other two types are built
                // from the global_tracker XML resource.
                t = ga.newTracker("UA-00000000-1");
            } else if(trackerId == TrackerType.GLOBAL_TRACKER) {
                t = ga.newTracker(R.xml.global_tracker);
            } else {    // ECOMMERCE_TRACKER
                t = ga.newTracker(R.xml.global_tracker);
            }
            trackers.put(trackerId,  t);
        }
        return trackers.get(trackerId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
