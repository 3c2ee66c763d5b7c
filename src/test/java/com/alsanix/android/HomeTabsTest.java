/*
 * Drives the home activity's action-bar tabs under Robolectric, on a phone and on a sw600dp tablet
 * configuration. Both tests use selectEachTabAndBack, which selects each of the four tabs in turn
 * and checks which section fragment appears and that the previous page was detached. It then
 * returns to the first tab and expects the same fragment instance back. The phone test also checks
 * a tour list row, the analytics screen hits and the settings menu item.
 */
package com.alsanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.alsanix.android.ui.MYTSettingsActivity;
import com.alsanix.android.ui.collectionlist.MYTCollectionsListFragment;
import com.alsanix.android.ui.event.MYTEventListFragment;
import com.alsanix.android.ui.home.MYTHomeActivity;
import com.alsanix.android.ui.home.MYTHomeFragment;
import com.alsanix.android.ui.information.MYTInformationListFragment;
import com.alsanix.android.ui.tourlist.MYTTourListFragment;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

public class HomeTabsTest extends AppTestBase {

    @Test
    public void phoneTabsAddDetachAndReattachTheirSections() {
        MYTHomeActivity home = openHome();
        Fragment tours = selectEachTabAndBack(home, false);
        assertEquals("Old town", ((ListView) tours.getView()).getAdapter().getItem(1));
        // The regex keeps only the value after &cd= in each Analytics log line, up to the next
        // comma or brace. The events tab adds no hit, while returning to the tours tab logs a
        // second tour_list hit.
        assertEquals(List.of("/app/1/tour_list [| (tour_list)]", "/app/1/collections_list", "/app/1/info_page_list", "/app/1/tour_list [| (tour_list)]"),
                ShadowLog.getLogsForTag("Analytics").stream().map(log -> log.msg.replaceAll(".*&cd=([^,}]*).*", "$1")).collect(Collectors.toList()));

        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        // A true result means the activity handled the item itself.
        assertTrue(home.onOptionsItemSelected(menu.findItem(R.id.settings)));
        assertEquals(MYTSettingsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletTabsEachShowAHomePageWithTheirSection() {
        selectEachTabAndBack(openHome(), true);
    }

    private static Fragment selectEachTabAndBack(MYTHomeActivity home, boolean tablet) {
        List<Class<?>> sections = List.of(MYTTourListFragment.class, MYTCollectionsListFragment.class, MYTInformationListFragment.class, MYTEventListFragment.class);
        Fragment[] pages = new Fragment[4];
        for (int i = 0; i < 4; i++) {
            pages[i] = select(home, i);
            // On a tablet each tab page is a home fragment holding the section in its
            // home_container child; on a phone the page is the section itself.
            Fragment section = tablet ? ((MYTHomeFragment) pages[i]).getChildFragmentManager().findFragmentById(R.id.home_container) : pages[i];
            assertTrue(sections.get(i).isInstance(section) && pages[i].getId() == R.id.parent_container);
            // Switching tabs detaches the previous page rather than removing it, which is why the
            // first page can come back as the same instance.
            assertTrue(i == 0 || pages[i - 1].isDetached());
        }
        assertSame(pages[0], select(home, 0));
        assertTrue(pages[3].isDetached() && !pages[0].isDetached());
        // All four pages stay in the fragment manager, detached or not.
        assertEquals(4, home.getSupportFragmentManager().getFragments().size());
        return pages[0];
    }

    private static Fragment select(MYTHomeActivity home, int tab) {
        home.getSupportActionBar().getTabAt(tab).select();
        // Tab selection commits fragment transactions that run on the main looper, so it is idled
        // before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // Pages are tagged with their tab's text, so the label is the lookup key.
        return home.getSupportFragmentManager().findFragmentByTag(home.getSupportActionBar().getTabAt(tab).getText().toString());
    }
}
