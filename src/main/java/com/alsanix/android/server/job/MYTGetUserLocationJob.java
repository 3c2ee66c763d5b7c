/*
 * Runs the library's fused-location lookup, hands the result, which may be null, to the
 * application model on the UI thread, and also returns it to the caller. An exception is logged,
 * reported and gives null without touching the model.
 */
package com.alsanix.android.server.job;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.util.MYTRaygunUtil;

import nz.co.jsalibrary.android.service.JSAStoppableProcess;
import nz.co.jsalibrary.playservices.android.background.job.JSAGetUserFuseLocationJob;

/**
 * Gives the user location found (or null) to the model, on the UI thread.
 */
public class MYTGetUserLocationJob extends JSAGetUserFuseLocationJob {

    @Override
    public Location execute(final Context context, final Bundle bundle, final Handler uiThreadHandler, final JSAStoppableProcess stoppableInterface) throws Exception {
        final Location location = super.execute(context, bundle, uiThreadHandler, stoppableInterface);
        // Posted to the UI thread because the model has no locking of its own; a null result
        // clears any location stored earlier.
        uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                MYTApplication.getApplicationModel().setUserLocation(location);
            }
        });
        return location;
    }

    @Override
    public Location handleException(final Context context, final Bundle bundle, final Exception e, final Handler uiThreadHandler, final JSAStoppableProcess stoppableInterface) {
        Log.e("MYT", "Exception in " + getClass().getSimpleName(), e);
        MYTRaygunUtil.sendException(e);
        // The model is not updated on this path, so any earlier location stays.
        return null;
    }
}
