/*
 * Collects a coupon code and an email, checks them locally, then sends them through a server task.
 * On success it either marks the app-wide coupon as used, or flags the coupon's tour as having
 * used coupons and saves that in a second, database task. In both cases it then calls the listener
 * and closes itself. A listener must be set with setFragmentListener before the activity is
 * created, or the dialog reports the problem and closes. Because the instance is retained, both
 * tasks survive rotation and are cancelled only in onDestroy, while the progress dialog is closed
 * with each view and shown again in onStart.
 */
package com.alsanix.android.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.data.MYTCouponResponse;
import com.alsanix.android.eo.database.MYTDatabaseUtil;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.server.MYTServerRequestUtil;
import com.alsanix.android.server.job.MYTSubmitAppWideCouponJob;
import com.alsanix.android.util.MYTColorPalette;
import com.alsanix.android.util.MYTRaygunUtil;

public class MYTEnterCouponDialogFragment extends MYTBaseDialog
{
	// Static Fields
	public static final String                           TAG = MYTEnterCouponDialogFragment.class.getSimpleName ();

	/**
	 * Bundle key that newInstance(String) writes and onCreate reads; with the no-argument
	 * newInstance there is no key and mTourVersionGroupId stays null.
	 */
	private static final String                          TOUR_VERSION_GROUP_ID_EXTRA = "TOUR_VERSION_GROUP_ID_EXTRA";

	// Views
	private View                                         mParentContainer;
	private TextView                                     mHeaderTextView;
	private View                                         mHeaderDivider;
	private TextView                                     mCouponMessageTextView;
	private EditText                                     mCouponEditText;
	private EditText                                     mEmailEditText;
	private TextView                                     mCouponNoteTextView;
	private TextView                                     mErrorTextView;
	private TextView                                     mCancelTextView;
	private TextView                                     mRedeemTextView;

	// Other Fields
	private FragmentListener                             mFragmentListener;
	/**
	 * The current redemption request; goRedeemCoupon replaces it after cancelling any running one,
	 * and onStart checks it to restore the progress dialog.
	 */
	private RedeemCouponAsyncTask                        mCouponTask;
	@Nullable
	private String                                       mTourVersionGroupId;
	/**
	 * Second step, used only for tour coupons: it persists the tour flag and finishes the dialog
	 * once the write completes.
	 */
	private UpdateTourDbAsyncTask                        mUpdateTourTask;
	/**
	 * Null whenever no progress dialog is shown; hideLoadingView always resets it, so a non-null
	 * value means one is on screen.
	 */
	private ProgressDialog                               mProgressDialog;
	/**
	 * Set only after the click listeners are wired, so updateView does nothing before then, or at
	 * all when the listener was missing.
	 */
	private boolean                                      mViewsInitialised;

	/**
	 * The group id is stored in the arguments, so it is restored by the framework and read back in
	 * onCreate.
	 */
	public static MYTEnterCouponDialogFragment newInstance (@NonNull final String tourVersionGroupId)
	{
		final Bundle args = new Bundle ();
		final MYTEnterCouponDialogFragment enterCouponFragment = new MYTEnterCouponDialogFragment ();
		args.putString (TOUR_VERSION_GROUP_ID_EXTRA, tourVersionGroupId);
		enterCouponFragment.setArguments (args);
		return enterCouponFragment;
	}

	public static MYTEnterCouponDialogFragment newInstance ()
	{
		return new MYTEnterCouponDialogFragment ();
	}

	@Override
	public View onCreateView (final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final View thisView = inflater.inflate (R.layout.enter_coupon_fragment, container, false);

		mParentContainer = thisView.findViewById (R.id.parent_container);
		mHeaderTextView = (TextView) thisView.findViewById (R.id.header_textview);
		mHeaderDivider = thisView.findViewById (R.id.header_divider);
		mCouponMessageTextView = (TextView) thisView.findViewById (R.id.coupon_message_textview);
		mCouponEditText = (EditText) thisView.findViewById (R.id.coupon_edittext);
		mEmailEditText = (EditText) thisView.findViewById (R.id.email_edittext);
		mCouponNoteTextView = (TextView) thisView.findViewById (R.id.coupon_note_textview);
		mErrorTextView = (TextView) thisView.findViewById (R.id.coupon_error_message_textview);
		mCancelTextView = (TextView) thisView.findViewById (R.id.cancel_button);
		mRedeemTextView = (TextView) thisView.findViewById (R.id.redeem_button);

		return thisView;
	}

	@Override
	public void onCreate (final Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		if (this.getArguments () != null && this.getArguments ().containsKey (TOUR_VERSION_GROUP_ID_EXTRA))
		{
			mTourVersionGroupId = this.getArguments ().getString (TOUR_VERSION_GROUP_ID_EXTRA);
		}

		mResizeDialog = false;
		// The retained instance keeps the running tasks and the listener across configuration
		// changes; the progress dialog is closed with the view and shown again in onStart. The
		// listener is never stored in the arguments, so setFragmentListener is the only way it is set.
		this.setRetainInstance (true);
	}

	@Override
	public void onActivityCreated (final Bundle savedInstanceState)
	{
		super.onActivityCreated (savedInstanceState);

		// Without a listener the success callbacks would fail, so the buttons are left without
		// handlers and the dialog closes at once.
		if (mFragmentListener == null)
		{
			MYTRaygunUtil.sendException (new IllegalStateException ("MYTEnterCouponDialogFragment - mFragmentListener cannot be null"));
			dismiss ();
		}
		else
		{
			mCancelTextView.setOnClickListener (new View.OnClickListener ()
			{
				@Override
				public void onClick (final View v)
				{
					dismiss ();
				}
			});

			mRedeemTextView.setOnClickListener (new View.OnClickListener ()
			{
				@Override
				public void onClick (final View v)
				{
					validateInfo ();
				}
			});

			mViewsInitialised = true;
		}
	}

	@Override
	public void onStart ()
	{
		super.onStart ();
		updateView ();
		// A request still running when a new activity took over (a rotation) gets its progress
		// dialog back on that activity.
		if (mProgressDialog == null && mCouponTask != null && mCouponTask.getStatus ().equals (AsyncTask.Status.RUNNING))
		{
			showLoadingView ();
		}
	}

	@Override
	public void onDestroyView ()
	{
		// The progress dialog's window belongs to the activity that goes with this view.
		hideLoadingView ();
		// Without a dismiss message, closing the dialog with a rotation's view does not remove this
		// retained fragment, and so does not cancel its request.
		if (getDialog () != null)
		{
			getDialog ().setDismissMessage (null);
		}
		super.onDestroyView ();
	}

	@Override
	public void onDestroy ()
	{
		super.onDestroy ();
		// With a retained instance this runs only when the fragment is really removed, not on
		// rotation, so requests are cancelled only then.
		cancelRedeemCouponTask ();
		cancelUpdateTourDbTask ();
	}

	/**
	 * Colours come from getTourColorPalette(false) and are reapplied on each onStart.
	 */
	private void updateView ()
	{
		if (isAdded () && mViewsInitialised)
		{
			final MYTColorPalette colorPalette = MYTApplication.getApplicationModel ().getTourColorPalette (false);
			mParentContainer.setBackgroundColor (colorPalette.getBackgroundColor ());
			mHeaderTextView.setTextColor (colorPalette.getTextColor ());
			mHeaderDivider.setBackgroundColor (colorPalette.getDividerColor ());
			mCouponMessageTextView.setTextColor (colorPalette.getTextColor ());
			mCouponEditText.setTextColor (colorPalette.getTextColor ());
			mCouponEditText.setHintTextColor (colorPalette.getSecondaryColor ());
			mEmailEditText.setTextColor (colorPalette.getTextColor ());
			mEmailEditText.setHintTextColor (colorPalette.getSecondaryColor ());
			mCouponNoteTextView.setTextColor (colorPalette.getTextColor ());
			mCancelTextView.setTextColor (colorPalette.getTextColor ());
			mRedeemTextView.setTextColor (colorPalette.getTitleBarColor ());
			mErrorTextView.setTextColor (colorPalette.getDeleteButtonColor ());
		}
	}

	/**
	 * The error stays visible until the next request's onPreExecute hides it.
	 */
	private void showErrorMessage (final String errorMessage)
	{
		mErrorTextView.setVisibility (View.VISIBLE);
		mErrorTextView.setText (errorMessage);
	}

	private void showLoadingView ()
	{
		// Closing first keeps at most one progress dialog, for example when onStart restores it
		// and a new request then starts.
		hideLoadingView ();
		// Built on the current activity, so after a rotation it attaches to the new window.
		mProgressDialog = new ProgressDialog (getActivity ());
		mProgressDialog.setMessage (getString (R.string.redeeming_coupon));
		mProgressDialog.show ();
	}

	private void hideLoadingView ()
	{
		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss ();
		}
		mProgressDialog = null;
	}

	public void setFragmentListener (final FragmentListener fragmentListener)
	{
		this.mFragmentListener = fragmentListener;
	}

	/**
	 * Checks run in order and stop at the first failure: an empty coupon marks the coupon field;
	 * an empty email, or one not matching Patterns.EMAIL_ADDRESS, marks the email field; only when
	 * both pass is the request sent.
	 */
	private void validateInfo ()
	{
		final String couponCode = mCouponEditText.getText ().toString ();

		if (TextUtils.isEmpty (couponCode))
		{
			final String errorMessage = getString (R.string.invalid_coupon);
			mCouponEditText.setError (errorMessage);
		}
		else
		{
			final String email = mEmailEditText.getText ().toString ();
			if (TextUtils.isEmpty (email))
			{
				final String errorMessage = getString (R.string.invalid_email);
				mEmailEditText.setError (errorMessage);
			}
			else
			{
				if (!Patterns.EMAIL_ADDRESS.matcher (email).matches ())
				{
					final String errorMessage = getString (R.string.invalid_email);
					mEmailEditText.setError (errorMessage);
				}
				else
				{
					goRedeemCoupon (couponCode, email);
				}
			}
		}
	}

	private void goRedeemCoupon (@NonNull final String couponCode, @NonNull final String email)
	{
		// Cancelling first means that after a double tap only the newest task's result reaches the
		// dialog.
		cancelRedeemCouponTask ();
		mCouponTask = new RedeemCouponAsyncTask (getActivity (), couponCode, email);
		mCouponTask.execute ();
	}

	private void cancelRedeemCouponTask ()
	{
		// Only a running task is cancelled, but the reference is cleared in every case.
		if (mCouponTask != null && mCouponTask.getStatus ().equals (AsyncTask.Status.RUNNING))
		{
			mCouponTask.cancel (true);
		}
		mCouponTask = null;
	}

	/**
	 * Updates the in-memory tour first so the model reflects the coupon at once, then persists it
	 * asynchronously; the progress dialog stays up until that write finishes.
	 */
	private void updateTourOnModel (final int tourVersionGroupId)
	{
		final MYTTour currentTour = MYTApplication.getApplicationModel ().getTour (tourVersionGroupId);
		currentTour.mUsedCoupons = true;
		MYTApplication.getApplicationModel ().tourUpdated (currentTour);
		updateTourInDb (tourVersionGroupId);
	}

	private void cancelUpdateTourDbTask ()
	{
		if (mUpdateTourTask != null && mUpdateTourTask.getStatus ().equals (AsyncTask.Status.RUNNING))
		{
			mUpdateTourTask.cancel (true);
		}
		mUpdateTourTask = null;
	}

	private void updateTourInDb (final int tourVersionGroupId)
	{
		cancelUpdateTourDbTask ();
		mUpdateTourTask = new UpdateTourDbAsyncTask (getActivity (), String.valueOf (tourVersionGroupId));
		mUpdateTourTask.execute ();
	}

	/**
	 * Called once per successful redemption, just before the dialog dismisses itself.
	 */
	public interface FragmentListener
	{
		void onCouponRedeemedSuccessfully ();
	}

	private class RedeemCouponAsyncTask extends MYTServerRequestUtil.SubmitAppWideCouponAsyncTask
	{
		public RedeemCouponAsyncTask (final Context context, @NonNull final String couponCode, @NonNull final String emailAddress)
		{
			super (context, couponCode, emailAddress);
		}

		@Override
		protected void onPreExecute ()
		{
			super.onPreExecute ();
			// Clears any earlier error before showing progress, so a retry starts with a clean
			// form.
			mErrorTextView.setVisibility (View.GONE);
			showLoadingView ();
		}

		@Override
		protected void onPostExecute (final MYTSubmitAppWideCouponJob.SubmitCouponResponse result)
		{
			super.onPostExecute (result);
			final boolean successful = result.wasSuccessful ();
			// Success needs both the flag and a coupon; a successful result without a coupon goes
			// to the error branch.
			if (successful && result.getCoupon () != null)
			{
				final MYTCouponResponse coupon = result.getCoupon ();
				// App-wide coupons finish here; tour coupons go on to the model and database
				// update, which ends the dialog later.
				if (coupon.isAppWideCoupon ())
				{
					//	Update model
					MYTApplication.getApplicationModel ().setHasUsedAppWideCoupon (true);
					hideLoadingView ();
					mFragmentListener.onCouponRedeemedSuccessfully ();
					// dismissAllowingStateLoss is used because the result can arrive after the
					// activity saved its state, when a plain dismiss would throw.
					dismissAllowingStateLoss ();
				}
				else
				{
					final Integer tourVersionGroupId = coupon.getTourVersionGroupId ();
					updateTourOnModel (tourVersionGroupId);
				}
			}
			else
			{
				// The response carries a string resource id rather than text, so it is resolved
				// here.
				final int errorResourceId = result.getErrorMessage ();
				final String errorMessage = getString (errorResourceId);
				showErrorMessage (errorMessage);
				hideLoadingView ();
			}
		}
	}

	/**
	 * The listener is called and the dialog closed once the write finishes, whatever Boolean the
	 * write returns.
	 */
	private class UpdateTourDbAsyncTask extends MYTDatabaseUtil.UpdateTourCouponDBAsyncTask
	{
		public UpdateTourDbAsyncTask (final Context context, @NonNull final String tourVersionGroupId)
		{
			super (context, tourVersionGroupId);
		}

		@Override
		protected void onPostExecute (final Boolean aBoolean)
		{
			super.onPostExecute (aBoolean);
			hideLoadingView ();
			mFragmentListener.onCouponRedeemedSuccessfully ();
			dismissAllowingStateLoss ();
		}
	}
}
