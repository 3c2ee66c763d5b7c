// Stand-in for the Google Analytics service: logs the hits it is given.
package standin;

import android.util.Log;

import java.util.Map;

public class AnalyticsStandIn {

    public static void send(Map<String, String> hit) {
        Log.i("Analytics", String.valueOf(hit));
    }
}
