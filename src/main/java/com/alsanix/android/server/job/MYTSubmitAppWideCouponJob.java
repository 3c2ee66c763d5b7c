/*
 * Redeems a coupon that is not tied to a tour. execute reads the coupon and email from extras made
 * by buildBundle, stores them in fields, gets a client and POST request from inherited methods and
 * sends it. getEndpoint and getParameters read those fields for the coupon path and the
 * email_address parameter. The outcome is a SubmitCouponResponse: a 200 reply carries the coupon
 * parsed from the JSON body, any other status carries only its code, and no network, a failed send
 * or a handled exception gives -1.
 */
package com.alsanix.android.server.job;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.alsanix.android.R;
import com.alsanix.android.data.MYTCouponResponse;
import com.alsanix.android.server.model.MYTJsonCouponResponse;
import com.alsanix.android.util.MYTRaygunUtil;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.List;

import nz.co.jsalibrary.android.service.JSAStoppableProcess;
import nz.co.jsalibrary.android.util.JSANetworkUtil;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MYTSubmitAppWideCouponJob extends MYTBaseServerJob<MYTSubmitAppWideCouponJob.SubmitCouponResponse> {

    private static final String COUPON_EXTRA = "COUPON_EXTRA";
    private static final String EMAIL_EXTRA = "EMAIL_EXTRA";

    private String mCoupon;
    private String mEmail;

    /**
     * The keys are private, so this is the way to produce extras that execute can read back.
     */
    public static Bundle buildBundle (@NonNull String coupon, @NonNull String email) {

        final Bundle bundle = new Bundle();
        bundle.putString(COUPON_EXTRA, coupon);
        bundle.putString(EMAIL_EXTRA, email);
        return bundle;
    }

    @Override
    public SubmitCouponResponse execute(final @NonNull Context context, final @Nullable Bundle extras, final Handler handler,
                   final @NonNull JSAStoppableProcess stoppableProcess) throws Exception {
        // With no connection nothing is sent and the extras are not read; the caller gets -1,
        // which getErrorMessage maps to the default message.
        if (!JSANetworkUtil.isNetworkConnected(context)) {
            return new SubmitCouponResponse(SubmitCouponResponse.DEFAULT_ERROR_CODE);
        } else {
            // Kept in fields because getEndpoint and getParameters take no arguments and read them
            // from here, so they see the values from the latest execute call.
            mCoupon = extras.getString(COUPON_EXTRA);
            mEmail = extras.getString(EMAIL_EXTRA);

            final DefaultHttpClient httpClient = createClient();

            final HttpPost request = createHttpPostRequest();

            HttpResponse response = null;
            // Only a failure while sending is caught here: the request is aborted and -1 returned.
            // Failures reading or parsing the body below propagate out of execute.
            try {
                response = httpClient.execute(request);
            } catch (Exception e) {
                request.abort();
                Log.e("MYT", "Exception performing config request: ", e);
                return new SubmitCouponResponse(SubmitCouponResponse.DEFAULT_ERROR_CODE);
            }

            final int statusCode = response.getStatusLine().getStatusCode();
            // Only a 200 body is parsed; other statuses such as 403 are kept as bare codes for
            // getErrorMessage.
            if(statusCode == HttpURLConnection.HTTP_OK) {
                String responseData = EntityUtils.toString(response.getEntity());

                final Gson gson = new GsonBuilder().create();
                final Type objectType = new TypeToken<MYTJsonCouponResponse>() {}.getType();
                final MYTCouponResponse coupon = gson.fromJson(responseData, objectType);
                return new SubmitCouponResponse(statusCode, coupon);
            } else {
                return new SubmitCouponResponse(statusCode);
            }
        }
    }

    /**
     * Turns any exception passed in into a -1 response after logging it and sending it to Raygun,
     * so it looks to callers like a network failure.
     */
    @Override
    public SubmitCouponResponse handleException(final @NonNull Context context, final @Nullable Bundle extras, final Exception e, final Handler handler,
                                        final @NonNull JSAStoppableProcess stoppableProcess) {
        Log.e("MYT", "Exception in " + getClass().getSimpleName(), e);

        // Report to raygun
        MYTRaygunUtil.sendException(e);

        return new SubmitCouponResponse(SubmitCouponResponse.DEFAULT_ERROR_CODE);
    }

    @Override
    String getEndpoint() {
        // The coupon is encoded as one path segment. For example, "ABC123" gives
        // "/api/v2/coupons/ABC123/redeem".
        final String path = String.format("/coupons/%s/redeem", Uri.encode(mCoupon));
        return "/api/v2" + path;
    }

    /**
     * Create the list of name value pairs to be passed to the server as parameters.
     *
     * @return The list of name value pairs.
     */
    @Override
    protected List<NameValuePair> getParameters() {
        final List<NameValuePair> parameters = super.getParameters();
        parameters.add(new BasicNameValuePair("email_address", mEmail));
        return parameters;
    }

    @Override
    String getFileName() {
        return null;
    }

    /**
     * Result of one submission: the HTTP status or -1, plus the coupon when the status was 200.
     * Being a non-static inner class, each instance is created through a job.
     */
    public class SubmitCouponResponse {

        public static final int DEFAULT_ERROR_CODE = -1;

        private final int code;
        @Nullable
        private final MYTCouponResponse mCoupon;

        public SubmitCouponResponse(final int code) {
            this.code = code;
            this.mCoupon = null;
        }

        public SubmitCouponResponse(final int code, @NonNull final MYTCouponResponse coupon) {
            this.code = code;
            this.mCoupon = coupon;
        }

        public boolean wasSuccessful() {
            return code == HttpURLConnection.HTTP_OK;
        }

        /**
         * Returns a string resource id. For example, 403 gives the already-redeemed message, 410
         * the cancelled one, 404 the not-found one, and 200, 500 or -1 all fall to the default.
         */
        public int getErrorMessage() {
            int message = R.string.default_coupon_error_message;

            switch (code) {
                case HttpURLConnection.HTTP_FORBIDDEN:
                    message = R.string.coupon_already_redeemed_message;
                    break;
                case HttpURLConnection.HTTP_GONE:
                    message = R.string.coupon_cancelled_message;
                    break;
                case HttpURLConnection.HTTP_NOT_FOUND:
                    message = R.string.coupon_not_found_message;
                    break;
            }
            return message;
        }

        /**
         * Null unless built from a 200 reply.
         */
        @Nullable
        public MYTCouponResponse getCoupon() {
            return mCoupon;
        }
    }
}
