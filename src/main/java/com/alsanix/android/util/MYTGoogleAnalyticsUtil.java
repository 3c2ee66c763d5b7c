/*
 * Builds a new map of string fields for each hit, either a screen view or an event, and passes it
 * to AnalyticsStandIn.send.
 */
package com.alsanix.android.util;

import java.util.HashMap;
import java.util.Map;

import standin.AnalyticsStandIn;

/**
 * Sends analytics hits, with Google Analytics field names, to a stand-in that logs them.
 */
public class MYTGoogleAnalyticsUtil {

    public static void sendScreen(final String screenName) {
        final Map<String, String> hit = new HashMap<>();
        hit.put("&t", "screenview");
        hit.put("&cd", screenName);
        AnalyticsStandIn.send(hit);
    }

    public static void sendEvent(final String category, final String action, final String label, final long value) {
        final Map<String, String> hit = new HashMap<>();
        hit.put("&t", "event");
        hit.put("&ec", category);
        hit.put("&ea", action);
        hit.put("&el", label);
        // The map holds only strings, so the numeric value is sent as decimal text, with 42 sent
        // as "42".
        hit.put("&ev", String.valueOf(value));
        AnalyticsStandIn.send(hit);
    }
}
