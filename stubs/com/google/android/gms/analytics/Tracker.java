// Stand-in for Google Analytics' Tracker: it keeps the fields it is given and reports each hit with them.
package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final Map<String, String> fields = new TreeMap<String, String>();

    Tracker(String trackingId) {
        fields.put("tid", trackingId);
    }

    public void setScreenName(String screenName) {
        fields.put("cd", screenName);
    }

    public void setClientId(String clientId) {
        fields.put("cid", clientId);
    }

    public void setAppVersion(String appVersion) {
        fields.put("av", appVersion);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new TreeMap<String, String>(fields);
        sent.putAll(hit);
        System.out.println("Analytics hit: " + sent);
    }
}
