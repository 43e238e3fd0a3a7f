// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics v4) which no Maven package serves here; sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
