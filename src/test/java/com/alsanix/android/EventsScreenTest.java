/*
 * Tests the events tab of the home screen. openEventsTab sets the model's events feed path and
 * then selects tab 3, so each selection fetches that path. The list is read by rendering each row
 * through its adapter. One test covers the bundled events and the saved file when the feed is
 * missing, and then the feed once it exists. The other seeds the saved file and checks expansion,
 * links and the intents a row starts.
 */
package com.alsanix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.ui.home.MYTHomeActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class EventsScreenTest extends AppTestBase {

    @Test
    public void bundledEventsShowFirstThenTheFeedReplacesThem() throws Exception {
        MYTHomeActivity home = openHome();
        // "/missing.json" makes the feed request fail, so the bundled titles must stay, and the
        // failure is confirmed through the MYT log tag.
        ListView bundled = openEventsTab(home, "/missing.json");
        List<String> bundledTitles = List.of("Bundled: Harbour lights evening", "Bundled: Old town history talk");
        waitFor(() -> titles(bundled).equals(bundledTitles));
        waitFor(() -> ShadowLog.getLogsForTag("MYT").stream().anyMatch(log -> log.msg.equals("REQUEST UNSUCCESSFUL")));
        assertEquals(bundledTitles, titles(bundled));
        // After the failed fetch, the events file in the files directory holds the bundled asset
        // byte for byte.
        assertArrayEquals(Files.readAllBytes(Path.of("src/main/assets/events.json")), Files.readAllBytes(savedEvents()));

        // Switching to tab 0 first makes the events tab a new selection rather than a reselection,
        // so it loads again with the new path.
        home.getSupportActionBar().getTabAt(0).select();
        ListView fed = openEventsTab(home, "/events.json");
        waitFor(() -> titles(fed).equals(List.of("Feed: Night market tour", "Feed: Botanic garden walk", "Feed: Museum late opening")));
    }

    @Test
    public void rowsExpandAndSendTheirTapsAsIntents() throws Exception {
        // The file is written before the tab opens, so the list comes from it while the feed path
        // is missing; the second event's startDate is not a timestamp and it has no offers.
        Files.writeString(savedEvents(), "[{'name':'Walk','startDate':'2027-03-05T19:30:00+1300',"
                + "'description':'<p>See <a href=\"http://example.com/walk\">the walk</a> or <a href=\"mailto:a@example.com\">mail us</a></p>',"
                + "'location':{'name':'Wharf','address':'1 Quay Street'},'offers':{'name':'Book','url':'http://example.com/book'}},"
                + "{'name':'Talk','description':'Talk','startDate':'5 March 2027'}]");
        ListView list = openEventsTab(openHome(), "/missing.json");
        waitFor(() -> titles(list).equals(List.of("Walk", "Talk")));

        View collapsed = row(list, 0);
        assertEquals(text(collapsed, R.id.start_date_textview), text(collapsed, R.id.address_textview));
        collapsed.findViewById(R.id.title_textview).performClick();
        View expanded = row(list, 0);
        assertEquals(View.VISIBLE, expanded.findViewById(R.id.bottom_container).getVisibility());
        assertEquals("1 Quay Street", text(expanded, R.id.address_textview));

        expanded.findViewById(R.id.button).performClick();
        assertView("http://example.com/book", nextStartedActivity());
        expanded.findViewById(R.id.add_to_calender_text_view).performClick();
        Intent calendar = nextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(Events.CONTENT_URI, calendar.getData());
        assertEquals("Walk", calendar.getStringExtra(Events.TITLE));
        assertEquals("Wharf", calendar.getStringExtra(Events.EVENT_LOCATION));
        assertEquals("See the walk or mail us", calendar.getStringExtra(Events.DESCRIPTION).trim());
        // 19:30 at +13:00 is 06:30 UTC, so the begin time is that instant in epoch milliseconds.
        assertEquals(Instant.parse("2027-03-05T06:30:00Z").toEpochMilli(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        Spanned description = (Spanned) ((TextView) expanded.findViewById(R.id.description_textview)).getText();
        URLSpan[] urls = description.getSpans(0, description.length(), URLSpan.class);
        ClickableSpan[] links = description.getSpans(0, description.length(), ClickableSpan.class);
        // Only the mailto link is a URLSpan; the http link is another kind of ClickableSpan,
        // picked below as the one that is not urls[0], and it must start an ACTION_VIEW itself.
        assertEquals(1, urls.length);
        assertEquals("mailto:a@example.com", urls[0].getURL());
        assertEquals(2, links.length);
        ClickableSpan link = links[0] == urls[0] ? links[1] : links[0];
        link.onClick(expanded);
        assertView("http://example.com/walk", nextStartedActivity());

        // A second title tap, on a newly rendered row, collapses it, so the expanded state lives
        // in the adapter rather than in the row view.
        row(list, 0).findViewById(R.id.title_textview).performClick();
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.bottom_container).getVisibility());

        View undated = row(list, 1);
        // The undated event leaves the month, date, start date and address empty, yet its start
        // date and calendar views stay visible.
        for (int id : new int[]{R.id.month_textview, R.id.date_textview, R.id.start_date_textview, R.id.address_textview}) {
            assertEquals("", text(undated, id));
        }
        assertEquals(View.VISIBLE, undated.findViewById(R.id.start_date_textview).getVisibility());
        assertEquals(View.VISIBLE, undated.findViewById(R.id.add_to_calender_text_view).getVisibility());
        undated.findViewById(R.id.add_to_calender_text_view).performClick();
        // Its calendar intent carries no begin time, and with no offers its button starts no
        // activity.
        assertFalse(nextStartedActivity().hasExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME));
        undated.findViewById(R.id.button).performClick();
        assertNull(nextStartedActivity());
    }

    private static ListView openEventsTab(MYTHomeActivity home, String feedPath) {
        MYTApplication.getApplicationModel().getAppData().mEventsPath = feedPath;
        home.getSupportActionBar().getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is looked up by the events tab name as its tag, and its whole view is the
        // ListView.
        return (ListView) home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.events)).getView();
    }

    private static Path savedEvents() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "events.json").toPath();
    }

    private static View row(ListView list, int position) {
        // With a null convertView each call renders the row anew, so every read reflects the
        // adapter's state at that moment.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // A list with no adapter yet counts as having no titles, so waitFor can poll before the
        // data arrives.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(text(row(list, i), R.id.title_textview));
        }
        return titles;
    }

    private static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
