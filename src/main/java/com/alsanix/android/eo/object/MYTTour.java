/*
 * A tour record from the app data JSON; it is Serializable so that tours can travel in a Bundle to
 * the cover-image job.
 */
package com.alsanix.android.eo.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson-mapped tour of the app data. The transient flags are app state, not JSON.
 */
public class MYTTour implements Serializable {

    @SerializedName("id")
    public int mID;
    @SerializedName("version_group_id")
    public int mVersionGroupID;
    @SerializedName("name")
    public String mName;
    @SerializedName("cover_image_path")
    public String mCoverImagePath;

    /**
     * Transient, so Gson and Java serialization skip it and a deserialized tour starts false;
     * setAppData sets it from the database.
     */
    public transient boolean mUsedCoupons;
    private transient boolean mInitialisingDownload;

    public boolean isInitialisingDownload() {
        return mInitialisingDownload;
    }

    public void setInitialisingDownload(final boolean initialisingDownload) {
        mInitialisingDownload = initialisingDownload;
    }
}
