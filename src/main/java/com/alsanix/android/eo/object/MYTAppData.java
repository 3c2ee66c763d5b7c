/*
 * Public fields filled by Gson from the app data JSON, keyed by their SerializedName strings, with
 * two getters and an events-URL builder.
 */
package com.alsanix.android.eo.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson-mapped app data (assets/app_data.json): credentials, server URLs and tours.
 */
public class MYTAppData {

    @SerializedName("app_id")
    public int mAppId;
    @SerializedName("token")
    public String mToken;
    @SerializedName("forced_language")
    public String mForcedLanguage;
    @SerializedName("server_url")
    public String mServerUrl;
    @SerializedName("events_path")
    public String mEventsPath;
    @SerializedName("supported_languages")
    public List<String> mSupportedLanguages;
    @SerializedName("has_app_coupons")
    public boolean mHasAppCoupons;
    @SerializedName("images")
    public ImagesData mImages;
    @SerializedName("tours")
    public List<MYTTour> mTours;

    public List<String> getSupportedLanguages() {
        return mSupportedLanguages;
    }

    public boolean hasAppCoupons() {
        return mHasAppCoupons;
    }

    public String getEventsUrl() {
        // Plain concatenation with no separator added: server URL S and path "/events" give S +
        // "/events", so one of the two parts must supply the slash.
        return mServerUrl + mEventsPath;
    }

    /**
     * Server paths of the app's images.
     */
    public static class ImagesData implements Serializable {

        /**
         * Serializable so that the image list can be put into a Bundle for the images download
         * job.
         */
        @SerializedName("paths")
        public ArrayList<String> mPaths;
    }
}
