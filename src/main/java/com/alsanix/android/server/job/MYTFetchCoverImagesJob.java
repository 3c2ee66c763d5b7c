/*
 * Downloads the cover image of each tour in the bundled list and saves it in the files dir as
 * cover_<group>.png. Like the images job, it sets mTour before each downloadToFile call, because
 * the endpoint and file name come from that field. It keeps looping after a failed download. It
 * returns false with no network, or after an exception, which it logs and reports.
 */
package com.alsanix.android.server.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.util.MYTRaygunUtil;

import java.util.ArrayList;
import java.util.List;

import nz.co.jsalibrary.android.service.JSAStoppableProcess;
import nz.co.jsalibrary.android.util.JSANetworkUtil;

/**
 * Saves each tour's cover image to the files dir as "cover_<group>.png". Returns whether all were
 * saved.
 */
public class MYTFetchCoverImagesJob extends MYTBaseServerJob<Boolean> {

    private static final String TOURS_EXTRA = "TOURS_EXTRA";

    private MYTTour mTour;

    public static Bundle buildBundle(final List<MYTTour> tours) {
        final Bundle bundle = new Bundle();
        // Copied into an ArrayList because putSerializable needs a Serializable value, and a given
        // List need not be one.
        bundle.putSerializable(TOURS_EXTRA, new ArrayList<>(tours));
        return bundle;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Boolean execute(final Context context, final Bundle bundle, final Handler uiThreadHandler, final JSAStoppableProcess stoppableInterface) throws Exception {
        if (!JSANetworkUtil.isNetworkConnected(context)) {
            return false;
        }
        boolean allSaved = true;
        // The non-short-circuit &= means one failed cover still lets the rest download, while the
        // result stays false.
        for (final MYTTour tour : (List<MYTTour>) bundle.getSerializable(TOURS_EXTRA)) {
            mTour = tour;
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
        // The tour's cover path is appended to the server URL as it stands.
        return mTour.mCoverImagePath;
    }

    @Override
    String getFileName() {
        return "cover_" + mTour.mVersionGroupID + ".png";
    }
}
