package com.alsanix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alsanix.android.R;
import com.alsanix.android.ui.dialog.MYTEnterCouponDialogFragment;
import com.alsanix.android.ui.settings.MYTSettingsFragment;

/**
 * Hosts the settings fragment and shows the coupon dialog for it.
 */
public class MYTSettingsActivity extends Activity implements MYTSettingsFragment.FragmentListener, MYTEnterCouponDialogFragment.FragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, MYTSettingsFragment.newInstance()).commit();
        }
    }

    @Override
    public void showEnterCouponDialog() {
        MYTEnterCouponDialogFragment dialog = MYTEnterCouponDialogFragment.newInstance();
        dialog.setFragmentListener(this);
        dialog.show(getFragmentManager(), MYTEnterCouponDialogFragment.TAG);
    }

    @Override
    public void onCouponRedeemedSuccessfully() {
        Toast.makeText(this, R.string.coupon_redeemed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts a new settings screen and finishes the old one, so it is shown in the current language.
     */
    public static void restartActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MYTSettingsActivity.class));
        activity.finish();
    }
}
