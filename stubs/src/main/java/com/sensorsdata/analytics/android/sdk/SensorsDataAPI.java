// Stand-in for the Sensors Analytics SDK (not served): events are kept in memory only, nothing is sent.
package com.sensorsdata.analytics.android.sdk;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SensorsDataAPI {
    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    /** Names of the events tracked so far, oldest first. */
    public final List<String> trackedEvents = new ArrayList<>();
    public String loginId;

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public void track(String eventName, JSONObject properties) {
        trackedEvents.add(eventName);
    }

    public void login(String loginId) {
        this.loginId = loginId;
    }
}
