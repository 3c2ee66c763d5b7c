// Stand-in for the Raygun crash reporting service: logs what it is given.
package standin;

import android.util.Log;

public class RaygunStandIn {

    public static void send(Throwable throwable) {
        Log.e("Raygun", "exception sent", throwable);
    }
}
