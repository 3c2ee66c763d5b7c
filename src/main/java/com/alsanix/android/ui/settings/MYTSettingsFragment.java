/*
 * Presents the app settings screen from R.xml.settings and keeps it in step with the application
 * model. onCreate wires the click handlers and seeds the two checkboxes from the model. Between
 * onStart and onStop the fragment listens for model events, and updateView rebuilds the language
 * list and hides the language or coupon entries depending on the loaded app data. Between onResume
 * and onPause it listens for shared-preference changes, which write geofence and audio flags back
 * to the model, apply a new language and restart the activity, and send analytics events.
 */
package com.alsanix.android.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.core.MYTConstants;
import com.alsanix.android.ui.MYTSettingsActivity;
import com.alsanix.android.ui.MYTSplashActivity;
import com.alsanix.android.util.MYTGoogleAnalyticsUtil;
import com.alsanix.android.util.MYTUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import nz.co.jsalibrary.android.event.JSAOnEventListener;
import nz.co.jsalibrary.android.event.events.JSAPropertyChangeEvent;
import nz.co.jsalibrary.android.util.JSALogUtil;
import nz.co.jsalibrary.android.util.JSANetworkUtil;

public class MYTSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, JSAOnEventListener<JSAPropertyChangeEvent> {

    /**
     * Parallel lists: the code and the display name at the same index describe one language. They
     * feed the language ListPreference's entry values and entries.
     */
    private ArrayList<String> mSupportedLanguageCodes;
    private ArrayList<String> mSupportedLanguageNames;
    /**
     * Set only when the host activity implements FragmentListener.
     */
    private FragmentListener mFragmentListener;

    public static MYTSettingsFragment newInstance() {

        Bundle args = new Bundle();
        MYTSettingsFragment fragment = new MYTSettingsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public MYTSettingsFragment() {
        mSupportedLanguageCodes = new ArrayList<>();
        mSupportedLanguageNames = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);

        if (getActivity() instanceof MYTSettingsFragment.FragmentListener) {
            mFragmentListener = (MYTSettingsFragment.FragmentListener) getActivity();
        }

        // Check For Updates
        Preference checkForUpdates = findPreference("check_for_updates");
        checkForUpdates.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                // The checks run in order: no network, then a collection download in progress,
                // then collection items being parsed. An update check and its analytics event
                // happen only when all three pass. Returning true marks the click as handled in
                // every case.
                if (!JSANetworkUtil.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                } else if (MYTApplication.getApplicationModel().isDownloadingCollections()) {
                    Toast.makeText(getActivity(), getString(R.string.collection_updates_downloading), Toast.LENGTH_SHORT).show();
                } else if (MYTApplication.getApplicationModel().isParsingCollectionItems()) {
                    Toast.makeText(getActivity(), getString(R.string.collections_being_loaded), Toast.LENGTH_SHORT).show();
                } else {
                    sendGAEvent("settings_check_for_updates", "/app/%s/settings/check_for_updates", 0);
                    MYTSplashActivity.startActivityForUpdates(getActivity());
                }

                return true;
            }
        });

        // Enter Coupon
        Preference enterCouponPref = findPreference("enter_coupon");
        enterCouponPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opening the coupon dialog is delegated to the host activity.
                mFragmentListener.showEnterCouponDialog();
                return true;
            }
        });

        // Location
        CheckBoxPreference locations = (CheckBoxPreference) findPreference("location_preference");
        // The checkboxes are seeded from the model, not from their stored preference value, so the
        // screen reflects what the model is currently using.
        locations.setChecked(MYTApplication.getApplicationModel().getGlobalTourGeofencesEnabled());

        // Audio
        CheckBoxPreference audio = (CheckBoxPreference) findPreference("auto_play_stop_audio_preference");
        audio.setChecked(MYTApplication.getApplicationModel().getGlobalAutoPlayStopAudioForGeofence());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set up a listener whenever a key changes
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause pairs with the registration in onResume, so changes
        // made while paused are not handled here.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration comes before updateView, so an app-data-loaded event arriving afterwards
        // triggers another refresh. onStop removes the listener.
        MYTApplication.getApplicationModel().registerListener(this);

        updateView();
    }

    @Override
    public void onStop() {
        super.onStop();
        MYTApplication.getApplicationModel().unregisterListener(this);
    }

    private void updateView() {
        // The lists are cleared first because updateView runs on every onStart and on each
        // app-data event, and would otherwise collect duplicates.
        mSupportedLanguageCodes.clear();
        mSupportedLanguageNames.clear();

        // Add application languages
        String[] menuCodes = MYTConstants.SUPPORTED_LANGUAGE_CODES;
        mSupportedLanguageCodes.addAll(Arrays.asList(menuCodes));

        // Add application language names
        String[] menuNames = getResources().getStringArray(R.array.supported_language_names);
        // This names array must follow SUPPORTED_LANGUAGE_CODES in order and length, since entries
        // are paired by index.
        mSupportedLanguageNames.addAll(Arrays.asList(menuNames));

        // If app data loaded
        if (MYTApplication.getApplicationModel().getAppData() != null) {
            // Get info pages language codes
            List<String> infoPagesCodes = MYTApplication.getApplicationModel().getAppData().getSupportedLanguages();

            // Check if info pages languages already exists in the 'mSupportedLanguageCodes' list
            for (String infoPagesCode : infoPagesCodes) {
                // A linear search guards against duplicates. For example, with codes [en, fr] and
                // info-page languages [fr, de], only de is appended, named by
                // Locale("de").getDisplayLanguage() in the default locale.
                boolean duplicateFound = false;
                for (String supportedLanguageCode : mSupportedLanguageCodes) {
                    if (supportedLanguageCode.equals(infoPagesCode)) {
                        duplicateFound = true;
                    }
                }

                // If no duplicate found then add extra language
                if (duplicateFound == false) {
                    mSupportedLanguageCodes.add(infoPagesCode);
                    Locale locale = new Locale(infoPagesCode);
                    mSupportedLanguageNames.add(locale.getDisplayLanguage());
                }
            }
        }

        // Hide 'Language Picker' when the app data has a forced language
        if (MYTApplication.getApplicationModel().getAppData() != null && !TextUtils.isEmpty(MYTApplication.getApplicationModel().getAppData().mForcedLanguage)) {
            // When a forced language is set, the picker is removed instead of being filled.
            removeLanguagePreference();
        } else {
            setLanguageListPreferenceData();
        }

        // Hide 'Enter Coupon' preference if no coupons were defined in the app data
        if (MYTApplication.getApplicationModel().getAppData() != null && !MYTApplication.getApplicationModel().getAppData().hasAppCoupons()) {
            // With no app data loaded yet, the coupon entry stays; a later app-data event re-runs
            // this check.
            removeCouponsPreference();
        }
    }

    @Override
    public void onEvent(JSAPropertyChangeEvent event) {
        // Only the app-data-loaded property causes a refresh; every other property change is
        // ignored.
        switch (event.getPropertyName()) {
            case "event_app_data_loaded":
                updateView();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Text Size
        if (key.equals("text_size_preference")) {
            String selectedSizeIndex = sharedPreferences.getString(key, String.valueOf(R.integer.normal_text));
            // The stored value is a numeric string; a non-numeric value makes parseInt throw
            // NumberFormatException.
            int sizeId = Integer.parseInt(selectedSizeIndex);
            long value = calculateTextSize(sizeId);
            sendGAEvent("settings_text_size", "/app/%s/settings/text_size", value);
        }
        // Language
        else if (key.equals("language_preference")) {
            // The language is applied and the activity restarted so that its resources reload in
            // the new language.
            sendGAEvent("settings_change_language", "/app/%s/settings/change_language", 0);
            MYTUtil.setAppLanguage();
            restartActivity();
        } else if (key.equals("location_preference")) {
            boolean locationEnabled = sharedPreferences.getBoolean(key, false);
            // The checkbox state is written through to the model, which is what onCreate reads
            // back when seeding.
            MYTApplication.getApplicationModel().setGlobalTourGeofencesEnabled(locationEnabled);
        } else if (key.equals("auto_play_stop_audio_preference")) {
            boolean autoPlayAudio = sharedPreferences.getBoolean(key, false);
            MYTApplication.getApplicationModel().setGlobalAutoPlayStopAudioForGeofence(autoPlayAudio);
        }
    }

    /**
     * The label is a format pattern whose single %s is filled with the app_id string. The category
     * is fixed for every settings event.
     */
    private void sendGAEvent(String action, String label, long value) {
        String category = "app_settings";
        MYTGoogleAnalyticsUtil.sendEvent(category, action, String.format(label, getString(R.string.app_id)), value);
    }

    /**
     * Converts a size choice into a dp value for analytics. Medium is the default; small or large
     * replace it when the id equals their integer resource. getDimension returns pixels, and
     * dividing by display density gives dp, truncated to long. For example, 24 px at density 1.5
     * gives 16.
     */
    private long calculateTextSize(int sizeId) {
        int sizeDimenResource = R.dimen.application_text_medium;
        if (sizeId == getResources().getInteger(R.integer.small_text)) {
            sizeDimenResource = R.dimen.application_text_small;
        }
        if (sizeId == getResources().getInteger(R.integer.large_text)) {
            sizeDimenResource = R.dimen.application_text_large;
        }

        // This pixel value is only logged; the return value is computed again below.
        long dimension = (long) (getResources().getDimension(sizeDimenResource));
        if (MYTApplication.isDebugging()) {
            JSALogUtil.i("text_size_preference : dimension : " + dimension);
        }

        dimension = (long) (getResources().getDimension(sizeDimenResource) / getResources().getDisplayMetrics().density);
        if (MYTApplication.isDebugging()) {
            JSALogUtil.i("text_size_preference : dimension : density : " + dimension);
        }

        return dimension;
    }

    private void setLanguageListPreferenceData() {
        ListPreference listPreference = (ListPreference) findPreference("language_preference");
        // Names become the visible entries and codes the stored values, so index alignment between
        // the two lists is required.
        String[] names = mSupportedLanguageNames.toArray(new String[mSupportedLanguageNames.size()]);
        String[] codes = mSupportedLanguageCodes.toArray(new String[mSupportedLanguageCodes.size()]);
        listPreference.setEntries(names);
        listPreference.setEntryValues(codes);

        //Set default setting
        String deviceLanguage = MYTApplication.getApplicationModel().getPreferredLanguageCode();
        // A preferred code of "_" is pushed into the list as its value so that the matching entry
        // shows as selected.
        if (deviceLanguage.equals("_")) {
            listPreference.setValue("_");
        }
    }

    private void restartActivity() {
        MYTSettingsActivity.restartActivity(getActivity());
    }

    private void removeLanguagePreference() {
        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");
        ListPreference listPreference = (ListPreference) findPreference("language_preference");
        // The null check lets repeated updateView calls run safely, because findPreference no
        // longer finds the entry once it has been removed.
        if (listPreference != null) {
            preferenceScreen.removePreference(listPreference);
        }
    }

    private void removeCouponsPreference() {
        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");
        Preference preference = findPreference("enter_coupon");

        if (preference != null) {
            preferenceScreen.removePreference(preference);
        }
    }

    /**
     * Implemented by the host activity to show the coupon dialog when the enter_coupon preference
     * is clicked.
     */
    public interface FragmentListener {

        public void showEnterCouponDialog();
    }
}
