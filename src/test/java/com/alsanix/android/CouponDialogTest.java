/*
 * Tests the enter-coupon dialog opened from settings. Each test starts from a new dialog found by
 * its tag, types a coupon and an email, and clicks redeem. Replies are posted to the UI thread, so
 * the tests poll with waitFor rather than asserting right after the click. By the assertions, APP1
 * is an app-wide coupon, TOUR7 a coupon for tour 7, and OLD is refused.
 */
package com.alsanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.database.MYTDatabaseUtil;
import com.alsanix.android.ui.MYTSettingsActivity;
import com.alsanix.android.ui.dialog.MYTEnterCouponDialogFragment;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CouponDialogTest extends AppTestBase {

    private ActivityController<MYTSettingsActivity> mController;
    private MYTSettingsActivity mSettings;
    private MYTEnterCouponDialogFragment mDialog;
    private EditText mCoupon;
    private EditText mEmail;

    @Before
    public void openDialog() {
        mController = SettingsTest.settingsController(openHome());
        mSettings = mController.get();
        SettingsTest.clickPreference(mSettings, "enter_coupon");
        // The preference click only commits a transaction; running it now makes the dialog
        // fragment findable by tag and its view available.
        mSettings.getFragmentManager().executePendingTransactions();
        mDialog = (MYTEnterCouponDialogFragment) mSettings.getFragmentManager().findFragmentByTag(MYTEnterCouponDialogFragment.TAG);
        mCoupon = mDialog.getView().findViewById(R.id.coupon_edittext);
        mEmail = mDialog.getView().findViewById(R.id.email_edittext);
    }

    private void redeem(String coupon, String email) {
        mCoupon.setText(coupon);
        mEmail.setText(email);
        mDialog.getView().findViewById(R.id.redeem_button).performClick();
    }

    @Test
    public void appWideCouponSetsModelFlagAndCloses() throws Exception {
        redeem("APP1", "user@example.com");
        // The dialog's removal marks the end of the request, so the shared preference and the
        // toast are read only after it.
        waitFor(() -> !mDialog.isAdded());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mSettings).getBoolean("has_used_app_wide_coupon", false));
        assertEquals(mSettings.getString(R.string.coupon_redeemed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void redemptionEndingInBackgroundStillClosesDialog() throws Exception {
        redeem("APP1", "user@example.com");
        // Pausing, saving state and stopping right after the click makes the reply arrive while
        // the activity is stopped, and the dialog must still close.
        mController.pause().saveInstanceState(new Bundle()).stop();
        waitFor(() -> !mDialog.isAdded());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mSettings).getBoolean("has_used_app_wide_coupon", false));
    }

    @Test
    public void rotationKeepsDialogAndMovesProgressToNewActivity() throws Exception {
        // A server socket that never answers keeps the request open, so the progress dialog is
        // still up when the activity is recreated; try-with-resources closes the socket
        // afterwards.
        try (ServerSocket silent = new ServerSocket(0)) {
            MYTApplication.getApplicationModel().getAppData().mServerUrl = "http://127.0.0.1:" + silent.getLocalPort();
            redeem("APP1", "user@example.com");
            Dialog progress = ShadowDialog.getLatestDialog();
            mController.recreate();
            assertFalse(progress.isShowing());
            Dialog shown = ShadowDialog.getLatestDialog();
            assertTrue(shown instanceof ProgressDialog && shown.isShowing() && shown != progress);
            assertSame(mController.get(), mDialog.getActivity());
        }
    }

    @Test
    public void validatesCouponThenEmailBeforeAnyRequest() {
        // An empty coupon is reported first and the email error stays null, even though "bad" is
        // also invalid; empty and malformed emails both give invalid_email.
        redeem("", "bad");
        assertEquals(mSettings.getString(R.string.invalid_coupon), String.valueOf(mCoupon.getError()));
        assertNull(mEmail.getError());
        redeem("APP1", "");
        assertEquals(mSettings.getString(R.string.invalid_email), String.valueOf(mEmail.getError()));
        redeem("APP1", "bad");
        assertEquals(mSettings.getString(R.string.invalid_email), String.valueOf(mEmail.getError()));
        // The latest dialog is still the coupon dialog, which shows that none of the three clicks
        // opened a progress dialog or started a request.
        assertSame(mDialog.getDialog(), ShadowDialog.getLatestDialog());
    }

    @Test
    public void tourCouponFlagsTourAndDatabaseBeforeClosing() throws Exception {
        redeem("TOUR7", "user@example.com");
        waitFor(() -> !mDialog.isAdded());
        // Tour 8 checks that only the coupon's own tour is flagged; the database holds the id as
        // the string "7".
        assertTrue(MYTApplication.getApplicationModel().getTour(7).mUsedCoupons);
        assertFalse(MYTApplication.getApplicationModel().getTour(8).mUsedCoupons);
        assertTrue(MYTDatabaseUtil.getToursWithUsedCoupons(mSettings).contains("7"));
    }

    @Test
    public void failureShowsMappedMessageAndStaysOpen() throws Exception {
        TextView error = mDialog.getView().findViewById(R.id.coupon_error_message_textview);
        redeem("OLD", "user@example.com");
        // The error text view turning visible signals that the refused reply has been handled.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(mSettings.getString(R.string.coupon_cancelled_message), error.getText().toString());
        assertTrue(mDialog.isAdded() && mDialog.getDialog().isShowing());
    }
}
