// Stand-in for the unpublished jsalibrary play-services job: reads LocationManager instead of the fused provider.
package nz.co.jsalibrary.playservices.android.background.job;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import nz.co.jsalibrary.android.background.JSABackgroundJob;
import nz.co.jsalibrary.android.service.JSAStoppableProcess;

public class JSAGetUserFuseLocationJob extends JSABackgroundJob.SimpleBackgroundJob<Location> {

    public enum LastLocationMode { LAST_LOCATION_OR_NULL }

    public static Bundle buildBundle(LastLocationMode mode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("last_location_mode", mode);
        return bundle;
    }

    /** The newest last known location over all providers, or null. */
    @Override
    public Location execute(Context context, Bundle bundle, Handler uiThreadHandler, JSAStoppableProcess stoppableInterface) throws Exception {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    @Override
    public Location handleException(Context context, Bundle bundle, Exception e, Handler uiThreadHandler, JSAStoppableProcess stoppableInterface) {
        return null;
    }
}
