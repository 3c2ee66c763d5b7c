/*
 * Downloads every image path in the bundled ImagesData and saves each one to the files dir under
 * the last segment of its path. Each pass of the loop sets mPath before calling downloadToFile,
 * because getEndpoint and getFileName read that field. With no network connection the job returns
 * false at once, and any exception is logged, reported and turned into false.
 */
package com.alsanix.android.server.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.alsanix.android.eo.object.MYTAppData;
import com.alsanix.android.util.MYTRaygunUtil;

import nz.co.jsalibrary.android.service.JSAStoppableProcess;
import nz.co.jsalibrary.android.util.JSANetworkUtil;

/**
 * Saves each app image to the files dir under its path's last segment. Returns whether all were
 * saved.
 */
public class MYTDownloadAppImagesJob extends MYTBaseServerJob<Boolean> {

    private static final String IMAGES_DATA_EXTRA = "IMAGES_DATA_EXTRA";

    private String mPath;

    public static Bundle buildBundle(final MYTAppData.ImagesData imagesData) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable(IMAGES_DATA_EXTRA, imagesData);
        return bundle;
    }

    @Override
    public Boolean execute(final Context context, final Bundle bundle, final Handler uiThreadHandler, final JSAStoppableProcess stoppableInterface) throws Exception {
        if (!JSANetworkUtil.isNetworkConnected(context)) {
            return false;
        }
        boolean allSaved = true;
        // The non-short-circuit &= still tries every path after a failure but keeps the result
        // false; for example, three paths with the second failing give false after all three are
        // tried.
        for (final String path : ((MYTAppData.ImagesData) bundle.getSerializable(IMAGES_DATA_EXTRA)).mPaths) {
            mPath = path;
            allSaved &= downloadToFile(context);
        }
        return allSaved;
    }

    @Override
    public Boolean handleException(final Context context, final Bundle bundle, final Exception e, final Handler uiThreadHandler, final JSAStoppableProcess stoppableInterface) {
        Log.e("MYT", "Exception in " + getClass().getSimpleName(), e);
        MYTRaygunUtil.sendException(e);
        return false;
    }

    @Override
    String getEndpoint() {
        return mPath;
    }

    @Override
    String getFileName() {
        // Example: "/img/logo.png" gives "logo.png"; a path with no slash is used whole, since
        // lastIndexOf returns -1 and substring then starts at 0.
        return mPath.substring(mPath.lastIndexOf('/') + 1);
    }
}
