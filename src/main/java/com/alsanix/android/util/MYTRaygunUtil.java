package com.alsanix.android.util;

import standin.RaygunStandIn;

/**
 * Reports exceptions to the crash reporting service (a stand-in that logs them).
 */
public class MYTRaygunUtil {

    public static void sendException(final Throwable throwable) {
        RaygunStandIn.send(throwable);
    }
}
