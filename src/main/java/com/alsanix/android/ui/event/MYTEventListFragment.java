/*
 * Shows events in a single-choice list in two passes. A background job first reads the saved
 * events; when it finishes, with data or without, a network fetch from the app data's events URL
 * starts. Each non-null result replaces the adapter. The ListView's checked position marks the one
 * expanded row, which title taps toggle. The other adapter callbacks open URLs in a viewer or fill
 * in a calendar insert from the event.
 */
package com.alsanix.android.ui.event;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.data.MYTEvent;
import com.alsanix.android.local.job.MYTLoadEventsFromFileJob;
import com.alsanix.android.server.MYTServerRequestUtil;

import java.util.Date;
import java.util.List;

import nz.co.jsalibrary.android.background.JSABackgroundJobAsyncTask;

/**
 * Events screen. The saved events file is shown first, then the feed from the server replaces it
 * when it arrives. A tapped title expands its row (the ListView's single checked item).
 */
public class MYTEventListFragment extends Fragment implements MYTEventAdapter.Listener
{
	private ListView                           mListView;
	private MYTEventAdapter                    mAdapter;

	public static MYTEventListFragment newInstance ()
	{
		return new MYTEventListFragment ();
	}

	@Override
	public View onCreateView (final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		mListView = new ListView (getActivity ());
		// Single choice allows at most one checked row, so checking one row unchecks the row that
		// was expanded before.
		mListView.setChoiceMode (ListView.CHOICE_MODE_SINGLE);
		return mListView;
	}

	@Override
	public void onActivityCreated (final Bundle savedInstanceState)
	{
		super.onActivityCreated (savedInstanceState);

		final Context context = getActivity ().getApplicationContext ();
		new JSABackgroundJobAsyncTask <List <MYTEvent>> (new MYTLoadEventsFromFileJob (), context, null)
		{
			@Override
			protected void onPostExecute (final List <MYTEvent> events)
			{
				super.onPostExecute (events);
				if (events != null)
				{
					showEvents (events);
				}
				// Called after the file load in every case, so the fetch never starts before the
				// saved events are shown, and a non-null fetch result is what stays on screen.
				fetchEvents (context);
			}
		}.execute ();
	}

	private void fetchEvents (final Context context)
	{
		// Expects the model's app data to be set before this screen opens, since the events URL is
		// read from it.
		new MYTServerRequestUtil.FetchCalendarEventsAsyncTask (context, MYTApplication.getApplicationModel ().getAppData ().getEventsUrl ())
		{
			@Override
			protected void onPostExecute (final List <MYTEvent> events)
			{
				super.onPostExecute (events);
				// A failed fetch gives null and leaves the shown events in place.
				if (events != null)
				{
					showEvents (events);
				}
			}
		}.execute ();
	}

	private void showEvents (final List <MYTEvent> events)
	{
		// A new adapter for each result replaces the whole list rather than merging rows.
		mAdapter = new MYTEventAdapter (mListView.getContext (), events, mListView, this, false);
		mListView.setAdapter (mAdapter);
	}

	private void openUrl (final String url)
	{
		startActivity (new Intent (Intent.ACTION_VIEW, Uri.parse (url)));
	}

	@Override
	public void onTitleClicked (@NonNull final MYTEvent event)
	{
		// Toggle: tapping the expanded row unchecks it, and tapping another row checks that one;
		// notifyDataSetChanged then redraws the rows so the change shows.
		final int position = mAdapter.getPosition (event);
		mListView.setItemChecked (position, !mListView.isItemChecked (position));
		mAdapter.notifyDataSetChanged ();
	}

	@Override
	public void onOfferButtonClicked (@NonNull final MYTEvent event)
	{
		// With no offer URL the button does nothing.
		if (event.getOfferUrl () != null)
		{
			openUrl (event.getOfferUrl ());
		}
	}

	@Override
	public void onAddToCalendarClicked (@NonNull final MYTEvent event)
	{
		// The description is parsed as HTML and flattened to plain text for the calendar's
		// description field.
		final Intent intent = new Intent (Intent.ACTION_INSERT)
				.setData (CalendarContract.Events.CONTENT_URI)
				.putExtra (CalendarContract.Events.TITLE, event.getName ())
				.putExtra (CalendarContract.Events.EVENT_LOCATION, event.getLocationName ())
				.putExtra (CalendarContract.Events.DESCRIPTION, Html.fromHtml (event.getDescription ()).toString ());

		final Date startDate = event.getStartDateValue ();
		// Without a parseable start date, the insert screen opens with no begin time.
		if (startDate != null)
		{
			intent.putExtra (CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTime ());
		}
		startActivity (intent);
	}

	@Override
	public void onLinkClicked (@NonNull final String url)
	{
		openUrl (url);
	}
}
