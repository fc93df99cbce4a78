// Stand-in for com.google.analytics.tracking.android.EasyTracker of the Google Analytics v3 SDK for
// Android (not served). No network: each hit is written to the log and kept among the last hits.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The app-wide tracker.
 */
public class EasyTracker {

    private static final String TAG = "GAV3";
    private static final int KEPT_HITS = 50;
    private static EasyTracker instance;

    /** The last hits sent, oldest first: the stand-in's log. */
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    /** Logs a hit made by MapBuilder. */
    public void send(Map<String, String> params) {
        Log.i(TAG, "hit " + params);
        synchronized (hits) {
            if (hits.size() == KEPT_HITS) {
                hits.remove(0);
            }
            hits.add(params);
        }
    }

    /**
     * This only logs, and no hit joins hits, whereas the SDK's EasyTracker can send a screen view
     * here when automatic activity tracking is on.
     */
    public void activityStart(Activity activity) {
        Log.i(TAG, "activityStart " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        Log.i(TAG, "activityStop " + activity.getClass().getName());
    }
}
