/*
 * Static helpers build request metadata: device parameters, a User-Agent string and a Basic auth
 * header taken from the application model's app data. Nested wrappers each pair one background job
 * with the bundle built by that job's buildBundle, run either as a JSABackgroundJobAsyncTask or as
 * an intent service. Every intent service wrapper extends LoggedBackgroundJobIntentService, so all
 * of them get the same pool size and debug-dependent setting. The wrappers hold no state of their
 * own; the argument values travel only in the bundle.
 */
package com.alsanix.android.server;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.data.MYTEvent;
import com.alsanix.android.eo.object.MYTAppData;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.server.job.MYTDownloadAppImagesJob;
import com.alsanix.android.server.job.MYTDownloadTourFileJob;
import com.alsanix.android.server.job.MYTFetchCoverImagesJob;
import com.alsanix.android.server.job.MYTGetRedeemedCouponsJob;
import com.alsanix.android.server.job.MYTGetUserLocationJob;
import com.alsanix.android.server.job.MYTLoadEventsFromServerJob;
import com.alsanix.android.server.job.MYTSubmitAppWideCouponJob;
import com.alsanix.android.server.job.MYTSubmitCouponJob;

import java.util.List;
import java.util.Locale;

import nz.co.jsalibrary.android.background.JSABackgroundJob;
import nz.co.jsalibrary.android.background.JSABackgroundJobAsyncTask;
import nz.co.jsalibrary.android.background.JSABackgroundJobIntentService;
import nz.co.jsalibrary.android.util.JSAApplicationUtil;
import nz.co.jsalibrary.playservices.android.background.job.JSAGetUserFuseLocationJob;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.message.BasicNameValuePair;

public class MYTServerRequestUtil {

    /**
     * These header names and the gzip token are shared with MYTLoadEventsFromServerJob, which
     * sends Accept-Encoding: gzip and compares the Content-Encoding reply against GZIP, ignoring
     * case.
     */
    public static final String GZIP = "gzip";
    public static final String CONTENT_ENCODING_HEADER = "Content-Encoding";
    public static final String ACCEPT_ENCODING_HEADER = "Accept-Encoding";
    public static final String USER_AGENT_HEADER = "User-Agent";

    /**
     * A new two-element array is built on every call, holding the fixed platform "android" and the
     * device's Settings.Secure.ANDROID_ID read through the application context, so MYTApplication
     * must already have its context.
     */
    public static NameValuePair[] getAppValuePairs() {
        NameValuePair[] valuePair = new NameValuePair[2];
        valuePair[0] = new BasicNameValuePair("device_platform", "android");
        valuePair[1] = new BasicNameValuePair("device_udid", Settings.Secure.getString(MYTApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        return valuePair;
    }

    /**
     * With app id 42, tour mID 7, version name "1.2", SDK 23 and the default locale en_US, this
     * returns "app_42_tour_7 1.2 (Android; 23; en_US)".
     */
    public static String buildUserAgentString(final MYTTour tour) {
        return "app_" + MYTApplication.getApplicationModel().getAppData().mAppId + "_tour_" + tour.mID + " " + JSAApplicationUtil.getAppVersionName(MYTApplication.getContext())
                + " (Android; " + Build.VERSION.SDK_INT + "; " + Locale.getDefault().toString() + ")";
    }

    /**
     * The username is the app id as a decimal string and the password is the app token. Both are
     * encoded as UTF-8, and the false argument asks BasicScheme for an Authorization header rather
     * than a Proxy-Authorization one.
     */
    public static Header constructBasicAuthHeader() {
        UsernamePasswordCredentials basicAuthCredentials = new UsernamePasswordCredentials(String.valueOf(MYTApplication.getApplicationModel().getAppData().mAppId), MYTApplication.getApplicationModel().getAppData().mToken);
        return BasicScheme.authenticate(basicAuthCredentials, "UTF-8", false);
    }

    //------------------------- Tour File --------------------------
    public static class DownloadTourFileAsyncTask extends JSABackgroundJobAsyncTask<Boolean> {
        /**
         * The job is keyed by the tour's version group ID, not its mID, and reports a Boolean
         * result.
         */
        public DownloadTourFileAsyncTask(final Context context, final MYTTour tour) {
            super(new MYTDownloadTourFileJob(), context, MYTDownloadTourFileJob.buildBundle(tour.mVersionGroupID));
        }
    }

    public static class DownloadTourFileIntentService extends LoggedBackgroundJobIntentService {
        public DownloadTourFileIntentService() {
            super(new MYTDownloadTourFileJob());
        }

        /**
         * The tour is flagged as initialising its download only after the service request is sent.
         * tourUpdated then tells the application model about the change, so anything that watches
         * that model sees the new state.
         */
        public static void startService(final Context context, final MYTTour tour) {
            startService(context, DownloadTourFileIntentService.class, MYTDownloadTourFileJob.buildBundle(tour.mVersionGroupID));
            tour.setInitialisingDownload(true);
            MYTApplication.getApplicationModel().tourUpdated(tour);
        }
    }

    //------------------------- Cover Image --------------------------
    public static class FetchCoverImagesIntentService extends LoggedBackgroundJobIntentService {
        public FetchCoverImagesIntentService() {
            super(new MYTFetchCoverImagesJob());
        }

        /**
         * The whole tour list goes into a single bundle, so one service run covers all covers.
         */
        public static void startService(final Context context, final List<MYTTour> tours) {
            startService(context, FetchCoverImagesIntentService.class, MYTFetchCoverImagesJob.buildBundle(tours));
        }
    }

    //------------------------- App Images --------------------------
    public static class FetchAppImagesIntentService extends LoggedBackgroundJobIntentService {
        public FetchAppImagesIntentService() {
            super(new MYTDownloadAppImagesJob());
        }

        /**
         * The images data is packed into the bundle by the job's own buildBundle.
         */
        public static void startService(final Context context, final MYTAppData.ImagesData imagesData) {
            startService(context, FetchAppImagesIntentService.class, MYTDownloadAppImagesJob.buildBundle(imagesData));
        }
    }

    //------------------------- User Location --------------------------
    public static class FetchUserLocationIntentService extends LoggedBackgroundJobIntentService {
        public FetchUserLocationIntentService() {
            super(new MYTGetUserLocationJob());
        }

        public static void startService(final Context context) {
            // LAST_LOCATION_OR_NULL is the mode passed to the location job, so the result may be
            // null.
            startService(context, FetchUserLocationIntentService.class, JSAGetUserFuseLocationJob.buildBundle(JSAGetUserFuseLocationJob.LastLocationMode.LAST_LOCATION_OR_NULL));
        }
    }

    //--------------------------------------------------- Calendar ----------------------------------------------------------
    public static class FetchCalendarEventsAsyncTask extends JSABackgroundJobAsyncTask<List<MYTEvent>> {
        /**
         * The result is null when the device is offline, when the request fails or when the status
         * is not 200.
         */
        public FetchCalendarEventsAsyncTask(@NonNull final Context context, @NonNull final String url) {
            super(new MYTLoadEventsFromServerJob(), context, MYTLoadEventsFromServerJob.buildBundle(url));
        }
    }

    //--------------------------------------------------- Coupons ---------------------------------------------------
    public static class SubmitAppWideCouponAsyncTask extends JSABackgroundJobAsyncTask<MYTSubmitAppWideCouponJob.SubmitCouponResponse> {
        public SubmitAppWideCouponAsyncTask(final Context context, @NonNull final String coupon, @NonNull final String email) {
            super(new MYTSubmitAppWideCouponJob(), context, MYTSubmitAppWideCouponJob.buildBundle(coupon, email));
        }
    }

    public static class SubmitCouponAsyncTask extends JSABackgroundJobAsyncTask<MYTSubmitCouponJob.SubmitCouponResponse> {
        public SubmitCouponAsyncTask(final Context context, @NonNull final String versionGroupID, @NonNull final String coupon, @NonNull final String email) {
            super(new MYTSubmitCouponJob(), context, MYTSubmitCouponJob.buildBundle(versionGroupID, coupon, email));
        }
    }

    public static class GetRedeemedCouponsAsyncTask extends JSABackgroundJobAsyncTask<MYTGetRedeemedCouponsJob.GetCouponsResponse> {
        public GetRedeemedCouponsAsyncTask(final Context context, @NonNull final String email) {
            super(new MYTGetRedeemedCouponsJob(), context, MYTGetRedeemedCouponsJob.buildBundle(email));
        }
    }

    /**
     * Each subclass passes in the job it runs. The single-argument constructor fixes the thread
     * pool size at 1, and both constructors pass 30000L as the third argument when
     * MYTApplication.isDebugging() is true and 0L otherwise.
     */
    private static class LoggedBackgroundJobIntentService extends JSABackgroundJobIntentService {
        LoggedBackgroundJobIntentService(final JSABackgroundJob<?> job) {
            super(job, 1, MYTApplication.isDebugging() ? 30000L : 0L);
        }

        LoggedBackgroundJobIntentService(final JSABackgroundJob<?> job, final int jobThreadPoolSize) {
            super(job, jobThreadPoolSize, MYTApplication.isDebugging() ? 30000L : 0L);
        }
    }
}
