package com.alsanix.android.server.model;

import com.alsanix.android.data.MYTCouponResponse;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped coupon. The server leaves out the tour id for an app-wide coupon.
 */
public class MYTJsonCouponResponse implements MYTCouponResponse {

    @SerializedName("code")
    private String code;
    @SerializedName("tour_version_group_id")
    private Integer tourVersionGroupId;

    @Override
    public boolean isAppWideCoupon() {
        return tourVersionGroupId == null;
    }

    @Override
    public Integer getTourVersionGroupId() {
        return tourVersionGroupId;
    }
}
