package com.alsanix.android.data;

/**
 * A redeemed coupon: app-wide, or for one tour version group.
 */
public interface MYTCouponResponse {

    boolean isAppWideCoupon();

    /**
     * Null for an app-wide coupon.
     */
    Integer getTourVersionGroupId();
}
