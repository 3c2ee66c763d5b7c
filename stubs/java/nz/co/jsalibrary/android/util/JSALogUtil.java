// Stand-in for the unpublished jsalibrary: logging helpers.
package nz.co.jsalibrary.android.util;

import android.util.Log;

public class JSALogUtil {

    public static void i(String message) {
        Log.i("JSA", message);
    }
}
