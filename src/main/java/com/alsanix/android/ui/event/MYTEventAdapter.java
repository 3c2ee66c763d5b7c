/*
 * Binds each event to a list row: name, offer button, an HTML description whose web links go to
 * the listener, and the start date split into month, day and full text. The row at the list's
 * checked position is expanded, showing the bottom container, the location address and up to five
 * title lines. Collapsed rows show the formatted start date in the address line instead. Every tap
 * on a title, address, offer button, date or web link is passed to the Listener with its event or
 * URL.
 */
package com.alsanix.android.ui.event;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.data.MYTEvent;
import com.alsanix.android.util.MYTColorPalette;
import com.alsanix.android.util.MYTTextUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nz.co.jsalibrary.android.widget.adapter.JSACustomArrayAdapter;
import nz.co.jsalibrary.android.widget.adapter.JSACustomRowWrapper;

public class MYTEventAdapter extends JSACustomArrayAdapter <MYTEvent, MYTEventAdapter.SectionWrapper>
{
	/**
	 * Read on every bind to find which row is expanded.
	 */
	private final ListView                     mListView;
	@NonNull
	private final Listener                     mListener;
	/**
	 * True when the list has one header row, which shifts the list's positions by one against the
	 * adapter's.
	 */
	private final boolean                      mHasHeader;

	/**
	 * Full weekday, unpadded day, short month, then 12-hour time with marker; month and day are
	 * shown alone by the next two formats, all in the default locale.
	 */
	private final SimpleDateFormat UI_DATE_FORMAT    = new SimpleDateFormat ("EEEE d MMM, h:mm a", Locale.getDefault ());
	private final SimpleDateFormat MONTH_DATE_FORMAT = new SimpleDateFormat ("MMM", Locale.getDefault ());
	/**
	 * Two-digit day, so day 5 shows as "05".
	 */
	private final SimpleDateFormat DAY_DATE_FORMAT   = new SimpleDateFormat ("dd", Locale.getDefault ());

	public MYTEventAdapter (final Context context, @NonNull final List <MYTEvent> data, @NonNull final ListView listView,
	                        @NonNull final Listener listener, final boolean hasHeader)
	{
		super (SectionWrapper.class, context, R.layout.event_row, data);

		mListView = listView;
		mListener = listener;
		mHasHeader = hasHeader;
	}

	@Override
	protected void updateRow (final SectionWrapper wrapper, final MYTEvent event)
	{
		wrapper.mTitleTextView.setText (event.getName ());
		wrapper.mButton.setText (event.getOfferName ());

		final View.OnClickListener onTitleClicked = new View.OnClickListener ()
		{
			@Override
			public void onClick (final View v)
			{
				mListener.onTitleClicked (event);
			}
		};

		wrapper.mTitleTextView.setOnClickListener (onTitleClicked);
		wrapper.mAddressTextView.setOnClickListener (onTitleClicked);

		// The tag handler lets unordered-list tags in the description render; the result is copied
		// into a builder so link spans can be swapped.
		final Spanned spannedDescription = Html.fromHtml (event.getDescription (), null, new MYTTextUtil.UnorderedListTagHandler ());
		final SpannableStringBuilder strBuilder = new SpannableStringBuilder (spannedDescription);
		// Spans are collected over the whole text before any is replaced, so the loop never sees
		// the new ClickableSpans.
		final URLSpan[] urls = strBuilder.getSpans (0, spannedDescription.length (), URLSpan.class);

		for (final URLSpan url : urls)
		{
			makeLinkClickable (strBuilder, url);
		}

		wrapper.mDescriptionTextView.setText (strBuilder);

		// Without LinkMovementMethod the spans would not receive taps.
		wrapper.mDescriptionTextView.setMovementMethod (LinkMovementMethod.getInstance ());

		final String startDate = event.getStartDate ();
		// Visibility follows the raw start-date string, while the texts below follow the parsed
		// value.
		wrapper.mStartDateTextView.setVisibility (TextUtils.isEmpty (startDate) ? View.GONE : View.VISIBLE);
		wrapper.mAddToCalendarTextView.setVisibility (TextUtils.isEmpty (startDate) ? View.GONE : View.VISIBLE);

		final Date startDateValue = event.getStartDateValue ();
		if (startDateValue != null)
		{
			wrapper.mStartDateTextView.setText (UI_DATE_FORMAT.format (startDateValue));
			wrapper.mMonthTextView.setText (MONTH_DATE_FORMAT.format (startDateValue).toUpperCase ());
			wrapper.mDateTextView.setText (DAY_DATE_FORMAT.format (startDateValue));
		}
		else
		{
			// Cleared so a recycled row does not keep an earlier event's date.
			wrapper.mStartDateTextView.setText (null);
			wrapper.mMonthTextView.setText (null);
			wrapper.mDateTextView.setText (null);
		}

		// The list counts the header in its positions; with a header, checked position 3 is event
		// index 2. With nothing checked, the result is -1 or -2, which matches no event.
		final int checkedItemPosition = mListView.getCheckedItemPosition () - (mHasHeader ? 1 : 0);
		final boolean isChecked = (checkedItemPosition == this.getPosition (event));

		wrapper.mBottomContainer.setVisibility (isChecked ? View.VISIBLE : View.GONE);
		// Expanded rows show the address; collapsed ones show the formatted start date, or nothing
		// when it could not be parsed.
		wrapper.mAddressTextView.setText (isChecked ? event.getLocationAddress () : startDateValue != null ? UI_DATE_FORMAT.format (startDateValue) : null);
		wrapper.mTitleTextView.setMaxLines (isChecked ? 5 : 1);

		// Listeners are rebuilt on every bind because each captures the event currently in the
		// row, which changes as rows are recycled.
		wrapper.mButton.setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (final View v)
			{
				mListener.onOfferButtonClicked (event);
			}
		});

		final View.OnClickListener onAddToCalendarClicked = new View.OnClickListener ()
		{
			@Override
			public void onClick (final View v)
			{
				mListener.onAddToCalendarClicked (event);
			}
		};

		wrapper.mAddToCalendarTextView.setOnClickListener (onAddToCalendarClicked);
		wrapper.mStartDateTextView.setOnClickListener (onAddToCalendarClicked);
	}

	/**
	 * Mailto links keep their URLSpan and default handling. Every other link is replaced by a
	 * ClickableSpan over the same range with the same flags, which passes the URL to the listener.
	 * The range is read before the old span is removed, since afterwards it would no longer be
	 * available.
	 */
	private void makeLinkClickable (@NonNull final SpannableStringBuilder strBuilder, @NonNull final URLSpan span)
	{
		if (!span.getURL ().startsWith ("mailto"))
		{
			final int start = strBuilder.getSpanStart (span);
			final int end = strBuilder.getSpanEnd (span);
			final int flags = strBuilder.getSpanFlags (span);

			final ClickableSpan clickable = new ClickableSpan ()
			{
				@Override
				public void onClick (final View view)
				{
					mListener.onLinkClicked (span.getURL ());
				}
			};

			strBuilder.setSpan (clickable, start, end, flags);
			strBuilder.removeSpan (span);
		}
	}

	/**
	 * Holds a row's views, looked up once when the row is created. Colours from getColorPalette
	 * are applied only here, so a reused row keeps the palette it was created with.
	 */
	public static class SectionWrapper extends JSACustomRowWrapper
	{
		private final TextView mMonthTextView;
		private final TextView mDateTextView;
		private final TextView mTitleTextView;
		private final TextView mAddressTextView;
		private final TextView mDescriptionTextView;
		private final TextView mStartDateTextView;
		private final TextView mAddToCalendarTextView;
		private final Button   mButton;
		private final View     mBottomContainer;

		public SectionWrapper (final View row)
		{
			super (row);

			mMonthTextView = (TextView) row.findViewById (R.id.month_textview);
			mDateTextView = (TextView) row.findViewById (R.id.date_textview);
			mTitleTextView = (TextView) row.findViewById (R.id.title_textview);
			mAddressTextView = (TextView) row.findViewById (R.id.address_textview);
			mDescriptionTextView = (TextView) row.findViewById (R.id.description_textview);
			mStartDateTextView = (TextView) row.findViewById (R.id.start_date_textview);
			mAddToCalendarTextView = (TextView) row.findViewById (R.id.add_to_calender_text_view);
			mButton = (Button) row.findViewById (R.id.button);
			mBottomContainer = row.findViewById (R.id.bottom_container);

			final MYTColorPalette colorPalette = MYTApplication.getApplicationModel ().getColorPalette ();

			//
			// Initialise any colour properties
			//

			mTitleTextView.setTextColor (colorPalette.getTextColor ());
			mAddToCalendarTextView.setTextColor (colorPalette.getLinkColor ());
			mMonthTextView.setTextColor (colorPalette.getTextColor ());
			mDateTextView.setTextColor (colorPalette.getTextColor ());
			mAddressTextView.setTextColor (colorPalette.getTextColor ());
			mDescriptionTextView.setTextColor (colorPalette.getTextColor ());
			mDescriptionTextView.setLinkTextColor (colorPalette.getLinkColor ());
			mStartDateTextView.setTextColor (colorPalette.getTextColor ());
			row.setBackgroundColor (colorPalette.getBackgroundColor ());
			mButton.setTextColor (colorPalette.getTextColor ());
			mButton.setBackgroundDrawable (colorPalette.getButtonStyle ());
		}
	}

	/**
	 * Receives every user action from the rows; the adapter handles none of them itself.
	 */
	public interface Listener
	{
		void onTitleClicked (@NonNull MYTEvent event);

		void onOfferButtonClicked (@NonNull MYTEvent event);

		void onAddToCalendarClicked (@NonNull MYTEvent event);

		void onLinkClicked (@NonNull String url);
	}
}
