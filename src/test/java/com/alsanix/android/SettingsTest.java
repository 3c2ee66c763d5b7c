/*
 * Checks the settings screen opened from the home activity's menu: the analytics hit on text size,
 * checkboxes bound to the application model, the update check, the coupon dialog, and how app data
 * shapes the preference list. settingsController clicks the settings menu item and builds the
 * started activity from that intent. fragment finds the preference fragment in
 * android.R.id.content, and clickPreference clicks a preference by finding its row in the
 * fragment's list.
 */
package com.alsanix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.core.MYTApplicationModel;
import com.alsanix.android.eo.object.MYTAppData;
import com.alsanix.android.ui.MYTSettingsActivity;
import com.alsanix.android.ui.MYTSplashActivity;
import com.alsanix.android.ui.dialog.MYTEnterCouponDialogFragment;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

    static ActivityController<MYTSettingsActivity> settingsController(Activity home) {
        shadowOf(home).clickMenuItem(R.id.settings);
        // The activity is built from the intent the menu click started, and setup() takes it
        // through create, start and resume.
        return Robolectric.buildActivity(MYTSettingsActivity.class, nextStartedActivity()).setup();
    }

    static MYTSettingsActivity openSettings(Activity home) {
        return settingsController(home).get();
    }

    static PreferenceFragment fragment(Activity settings) {
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    static void clickPreference(Activity settings, String key) {
        PreferenceFragment fragment = fragment(settings);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Rows are matched by identity against the Preference for the key, and performItemClick
        // goes through the same handler as a tap. A key with no row clicks nothing and fails
        // silently.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == fragment.findPreference(key)) {
                list.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void textSizeChangeSendsAnalyticsEvent() {
        MYTSettingsActivity settings = openSettings(openHome());
        ((ListPreference) fragment(settings).findPreference("text_size_preference")).setValue("2");
        // The newest Analytics log line is the hit sent by the value change.
        String hit = ShadowLog.getLogsForTag("Analytics").get(ShadowLog.getLogsForTag("Analytics").size() - 1).msg;
        // The setting value "2" must show up as event value 20 in the hit.
        for (String field : new String[] {"&ec=app_settings", "&ea=settings_text_size", "&el=/app/1/settings/text_size", "&ev=20"}) {
            assertTrue(hit, hit.contains(field));
        }
    }

    @Test
    public void locationAndAudioCheckboxesFollowModel() {
        MYTApplicationModel model = MYTApplication.getApplicationModel();
        // Geofences are enabled before the screen opens, so the location checkbox must start
        // checked; the audio checkbox is expected unchecked without being set.
        model.setGlobalTourGeofencesEnabled(true);
        MYTSettingsActivity settings = openSettings(openHome());
        assertTrue(((CheckBoxPreference) fragment(settings).findPreference("location_preference")).isChecked());
        assertFalse(((CheckBoxPreference) fragment(settings).findPreference("auto_play_stop_audio_preference")).isChecked());
        // Each click toggles its checkbox, and the model must follow.
        clickPreference(settings, "location_preference");
        clickPreference(settings, "auto_play_stop_audio_preference");
        assertFalse(model.getGlobalTourGeofencesEnabled());
        assertTrue(model.getGlobalAutoPlayStopAudioForGeofence());
    }

    @Test
    public void checkForUpdatesNeedsNetworkThenRestartsSplash() {
        MYTSettingsActivity settings = openSettings(openHome());
        ConnectivityManager connectivity = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the second click can be made online again.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        clickPreference(settings, "check_for_updates");
        assertEquals(settings.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // While offline only a toast appears and no activity starts.
        assertNull(nextStartedActivity());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        clickPreference(settings, "check_for_updates");
        Intent splash = nextStartedActivity();
        assertEquals(MYTSplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash activity starts in a new task that clears the old one, and the flags must be
        // exactly these two.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
    }

    @Test
    public void enterCouponShowsCouponDialog() {
        MYTSettingsActivity settings = openSettings(openHome());
        clickPreference(settings, "enter_coupon");
        // The dialog is shown through a fragment transaction, so pending ones run first to make it
        // findable by tag.
        settings.getFragmentManager().executePendingTransactions();
        assertTrue(settings.getFragmentManager().findFragmentByTag(MYTEnterCouponDialogFragment.TAG) instanceof MYTEnterCouponDialogFragment);
    }

    @Test
    public void appDataShapesLanguageListAndCouponEntry() {
        MYTSettingsActivity settings = openSettings(openHome());
        PreferenceFragment fragment = fragment(settings);
        ListPreference language = (ListPreference) fragment.findPreference("language_preference");
        // Entry values and entries line up: "_" pairs with "Device language".
        assertArrayEquals(new CharSequence[] {"_", "en", "de", "fr"}, language.getEntryValues());
        // The French name comes from Locale, so the expectation matches the JVM's own display
        // name.
        assertArrayEquals(new CharSequence[] {"Device language", "English", "Deutsch", new Locale("fr").getDisplayLanguage()}, language.getEntries());
        MYTAppData appData = MYTApplication.getApplicationModel().getAppData();
        // Setting the same app data again must not add entries.
        MYTApplication.getApplicationModel().setAppData(appData);
        assertEquals(4, language.getEntryValues().length);
        appData.mForcedLanguage = "de";
        appData.mHasAppCoupons = false;
        // A forced language and no app coupons make the live screen drop the language and coupon
        // preferences once setAppData is called.
        MYTApplication.getApplicationModel().setAppData(appData);
        assertNull(fragment.findPreference("language_preference"));
        assertNull(fragment.findPreference("enter_coupon"));
    }

    @Test
    public void languageChangeRestartsSettings() {
        MYTSettingsActivity settings = openSettings(openHome());
        ((ListPreference) fragment(settings).findPreference("language_preference")).setValue("en");
        // Choosing a language finishes this screen and starts a fresh settings activity in its
        // place.
        assertTrue(settings.isFinishing());
        assertEquals(MYTSettingsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
