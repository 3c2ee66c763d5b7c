// Stand-in for the unpublished jsalibrary: application info helpers.
package nz.co.jsalibrary.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class JSAApplicationUtil {

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
