/*
 * Looks up the coupons redeemed under an email address by sending a GET to the coupon redemptions
 * endpoint. The email comes from the bundle made by buildBundle and is kept in mEmail so that
 * getParameters can add it next to the base parameters. The JSON array in the body becomes a
 * GetCouponsResponse that holds the HTTP status and the coupon list. When the device is offline,
 * the request throws or any later step fails, the result carries DEFAULT_ERROR_CODE and an empty
 * list.
 */
package com.alsanix.android.server.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.alsanix.android.data.MYTCouponResponse;
import com.alsanix.android.server.model.MYTJsonCouponResponse;
import com.alsanix.android.util.MYTRaygunUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import nz.co.jsalibrary.android.service.JSAStoppableProcess;
import nz.co.jsalibrary.android.util.JSANetworkUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MYTGetRedeemedCouponsJob extends MYTBaseServerJob<MYTGetRedeemedCouponsJob.GetCouponsResponse> {

    private static final String EMAIL_EXTRA = "EMAIL_EXTRA";

    private String mEmail;

    /**
     * The returned bundle is the one execute reads EMAIL_EXTRA from.
     */
    public static Bundle buildBundle(@NonNull final String email) {
        final Bundle bundle = new Bundle();
        bundle.putString(EMAIL_EXTRA, email);
        return bundle;
    }

    @Override
    public GetCouponsResponse execute(final Context context, final Bundle bundle, final Handler uiThreadHandler, final JSAStoppableProcess stoppableInterface) throws Exception {
        GetCouponsResponse getCouponsResponse;
        // When there is no network, no request is made and an error response with an empty coupon
        // list is returned.
        if (!JSANetworkUtil.isNetworkConnected(context)) {
            getCouponsResponse = new GetCouponsResponse(GetCouponsResponse.DEFAULT_ERROR_CODE);
        } else {
            // getParameters reads mEmail, so the field is set here before the client and the
            // request are created.
            mEmail = bundle.getString(EMAIL_EXTRA);

            DefaultHttpClient httpclient = createClient();
            HttpGet httpGet = createHttpGetRequest();
            HttpResponse response;
            try {
                response = httpclient.execute(httpGet);
            } catch (Exception e) {
                // Aborting the request releases its connection before the error response is
                // returned.
                httpGet.abort();
                Log.e("MYT", "Exception performing config request: ", e);
                return new GetCouponsResponse(GetCouponsResponse.DEFAULT_ERROR_CODE);
            }

            int responseStatusCode = response.getStatusLine().getStatusCode();

            HttpEntity entity = response.getEntity();
            // The body is parsed as a coupon array whatever the status, and wasSuccessful later
            // compares the stored status to 200.
            String jsonString = EntityUtils.toString(entity);
            Gson gson = new GsonBuilder().create();
            Type typeOfList = new TypeToken<List<MYTJsonCouponResponse>>(){ }.getType();
            List<MYTCouponResponse> coupons = gson.fromJson(jsonString, typeOfList);

            getCouponsResponse = new GetCouponsResponse(responseStatusCode, coupons);
        }
        return getCouponsResponse;
    }

    @Override
    public GetCouponsResponse handleException(final Context context, final Bundle bundle, final Exception e, final Handler uiThreadHandler, final JSAStoppableProcess stoppableInterface) {
        Log.e("MYT", "Exception in " + this.getClass().getSimpleName(), e);
        MYTRaygunUtil.sendException(e);
        return new GetCouponsResponse(GetCouponsResponse.DEFAULT_ERROR_CODE);
    }

    @Override
    String getEndpoint() {
        return "/api/v2/coupon_redemptions";
    }

    @Override
    protected List<NameValuePair> getParameters() {
        // The base parameter list is extended rather than replaced, so email_address is sent
        // together with the base parameters.
        List<NameValuePair> nameValuePairs = super.getParameters();
        nameValuePairs.add(new BasicNameValuePair("email_address", mEmail));
        return nameValuePairs;
    }

    @Override
    String getFileName() {
        return null;
    }

    /**
     * A code of -1 or any status other than 200 makes wasSuccessful false.
     */
    public class GetCouponsResponse {
        public static final int DEFAULT_ERROR_CODE = -1;

        private final int code;
        /**
         * The list starts empty and the two-argument constructor copies the coupons into it, so
         * getCoupons never returns null and callers get this internal list.
         */
        private final List<MYTCouponResponse> mCoupons = new ArrayList<>();

        public GetCouponsResponse(final int code) {
            this.code = code;
        }

        public GetCouponsResponse(final int code, @NonNull final List<MYTCouponResponse> coupons) {
            this.code = code;
            mCoupons.addAll(coupons);
        }

        public boolean wasSuccessful() {
            return code == HttpStatus.SC_OK;
        }

        @NonNull
        public List<MYTCouponResponse> getCoupons() {
            return mCoupons;
        }
    }
}
