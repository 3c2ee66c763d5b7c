/*
 * Fetches one tour's file by version group id and saves it in the files dir as tour_<group>.zip.
 * execute looks the tour up in the model and stores it in mTour, which getEndpoint, getFileName
 * and the overridden GET builder all read. Whatever the outcome, the finally block queues a
 * UI-thread step that clears the tour's initialising-download flag and fires the model's
 * tour-updated event.
 */
package com.alsanix.android.server.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.server.MYTServerRequestUtil;
import com.alsanix.android.util.MYTRaygunUtil;

import nz.co.jsalibrary.android.service.JSAStoppableProcess;
import nz.co.jsalibrary.android.util.JSANetworkUtil;

import org.apache.http.client.methods.HttpGet;

/**
 * Downloads a tour's file to the files dir as "tour_<group>.zip". When done, successful or not,
 * the tour's initialising flag is cleared and the model told, on the UI thread.
 */
public class MYTDownloadTourFileJob extends MYTBaseServerJob<Boolean> {

    private static final String VERSION_GROUP_ID_EXTRA = "VERSION_GROUP_ID_EXTRA";

    private MYTTour mTour;

    public static Bundle buildBundle(final int versionGroupId) {
        final Bundle bundle = new Bundle();
        bundle.putInt(VERSION_GROUP_ID_EXTRA, versionGroupId);
        return bundle;
    }

    @Override
    public Boolean execute(final Context context, final Bundle bundle, final Handler uiThreadHandler, final JSAStoppableProcess stoppableInterface) throws Exception {
        mTour = MYTApplication.getApplicationModel().getTour(bundle.getInt(VERSION_GROUP_ID_EXTRA));
        try {
            // && short-circuits, so with no connection no download is tried and false comes back,
            // yet the finally block still runs.
            return JSANetworkUtil.isNetworkConnected(context) && downloadToFile(context);
        } finally {
            // Posted rather than run here because execute runs off the UI thread and the model
            // calls its listeners on the calling thread.
            uiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTour.setInitialisingDownload(false);
                    MYTApplication.getApplicationModel().tourUpdated(mTour);
                }
            });
        }
    }

    @Override
    public Boolean handleException(final Context context, final Bundle bundle, final Exception e, final Handler uiThreadHandler, final JSAStoppableProcess stoppableInterface) {
        Log.e("MYT", "Exception in " + getClass().getSimpleName(), e);
        MYTRaygunUtil.sendException(e);
        return false;
    }

    @Override
    protected HttpGet createHttpGetRequest() {
        final HttpGet request = super.createHttpGetRequest();
        // Adds a user agent built for this tour on top of the base request's auth header.
        request.addHeader(MYTServerRequestUtil.USER_AGENT_HEADER, MYTServerRequestUtil.buildUserAgentString(mTour));
        return request;
    }

    @Override
    String getEndpoint() {
        // Example: group 42 gives "/api/v2/tours/42/file", which is appended to the server URL.
        return "/api/v2/tours/" + mTour.mVersionGroupID + "/file";
    }

    @Override
    String getFileName() {
        return "tour_" + mTour.mVersionGroupID + ".zip";
    }
}
