/*
 * Holds the app-wide state: the loaded app data and its tour list, the colour palette, a few
 * settings kept in the default shared preferences, and the last user location. The tours, the
 * forced language and getAppData mean little until setAppData runs. setAppData marks each tour's
 * used-coupon flag from the database and then notifies the registered listeners with a
 * property-change event named by one of two event strings.
 */
package com.alsanix.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alsanix.android.eo.database.MYTDatabaseUtil;
import com.alsanix.android.eo.object.MYTAppData;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.util.MYTColorPalette;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import nz.co.jsalibrary.android.event.JSAOnEventListener;
import nz.co.jsalibrary.android.event.events.JSAPropertyChangeEvent;

/**
 * App-wide state: app data, its tours, the colour palette, the settings' preferences and the user
 * location. Listeners are called on the calling thread.
 */
public class MYTApplicationModel {

    /**
     * The property names carried by fired events, which let listeners tell a data load from a tour
     * change.
     */
    private static final String EVENT_APP_DATA_LOADED = "event_app_data_loaded";
    private static final String EVENT_TOUR_UPDATED = "event_tour_updated";

    // Keys shared with the settings screen (R.xml.settings)
    private static final String LOCATION_KEY = "location_preference";
    private static final String AUTO_PLAY_STOP_AUDIO_KEY = "auto_play_stop_audio_preference";
    private static final String LANGUAGE_KEY = "language_preference";
    private static final String HAS_USED_APP_WIDE_COUPON_KEY = "has_used_app_wide_coupon";

    private final Context mContext;
    private final SharedPreferences mPreferences;
    private final MYTColorPalette mColorPalette;
    /**
     * Copy-on-write, so fireEvent loops over a snapshot: a listener that unregisters inside
     * onEvent causes no ConcurrentModificationException, and a listener added during a delivery
     * first hears the next event.
     */
    private final List<JSAOnEventListener<JSAPropertyChangeEvent>> mListeners = new CopyOnWriteArrayList<>();
    private MYTAppData mAppData;
    /**
     * Starts empty, so getTours and getTour work before any app data is loaded, and getTour
     * returns null then.
     */
    private List<MYTTour> mTours = new ArrayList<>();
    private Location mUserLocation;

    public MYTApplicationModel(final Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mColorPalette = new MYTColorPalette(context);
    }

    public MYTAppData getAppData() {
        return mAppData;
    }

    /**
     * Takes the tours from the app data, flags those whose coupons the database records as used,
     * then fires "event_app_data_loaded".
     */
    public void setAppData(final MYTAppData appData) {
        mAppData = appData;
        // Keeps the app data's own list, not a copy, so the flags set below also show through
        // appData.mTours.
        mTours = appData.mTours;
        // The table stores ids as text, so each int group id is compared through String.valueOf;
        // for example group 42 matches the row "42".
        final Set<String> usedCouponTours = MYTDatabaseUtil.getToursWithUsedCoupons(mContext);
        for (final MYTTour tour : mTours) {
            tour.mUsedCoupons = usedCouponTours.contains(String.valueOf(tour.mVersionGroupID));
        }
        fireEvent(EVENT_APP_DATA_LOADED);
    }

    public List<MYTTour> getTours() {
        return mTours;
    }

    /**
     * Returns the tour with this version group id, or null.
     */
    public MYTTour getTour(final int versionGroupId) {
        // A linear scan in which the first tour with a matching group id wins if ids repeat.
        for (final MYTTour tour : mTours) {
            if (tour.mVersionGroupID == versionGroupId) {
                return tour;
            }
        }
        return null;
    }

    public void tourUpdated(final MYTTour tour) {
        fireEvent(EVENT_TOUR_UPDATED);
    }

    public void registerListener(final JSAOnEventListener<JSAPropertyChangeEvent> listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(final JSAOnEventListener<JSAPropertyChangeEvent> listener) {
        mListeners.remove(listener);
    }

    private void fireEvent(final String propertyName) {
        // All listeners of one firing share a single event object.
        final JSAPropertyChangeEvent event = new JSAPropertyChangeEvent(propertyName);
        for (final JSAOnEventListener<JSAPropertyChangeEvent> listener : mListeners) {
            listener.onEvent(event);
        }
    }

    public MYTColorPalette getColorPalette() {
        return mColorPalette;
    }

    /**
     * Tours have no colours of their own, so every tour screen uses the app palette.
     */
    public MYTColorPalette getTourColorPalette(final boolean tourColors) {
        return mColorPalette;
    }

    public void setHasUsedAppWideCoupon(final boolean used) {
        mPreferences.edit().putBoolean(HAS_USED_APP_WIDE_COUPON_KEY, used).apply();
    }

    /**
     * Nothing in this app downloads or parses collections.
     */
    public boolean isDownloadingCollections() {
        return false;
    }

    public boolean isParsingCollectionItems() {
        return false;
    }

    public boolean getGlobalTourGeofencesEnabled() {
        // Defaults to false when the key was never written, so geofences stay off until the
        // setting is turned on.
        return mPreferences.getBoolean(LOCATION_KEY, false);
    }

    public void setGlobalTourGeofencesEnabled(final boolean enabled) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a get that follows already sees the new value.
        mPreferences.edit().putBoolean(LOCATION_KEY, enabled).apply();
    }

    public boolean getGlobalAutoPlayStopAudioForGeofence() {
        return mPreferences.getBoolean(AUTO_PLAY_STOP_AUDIO_KEY, false);
    }

    public void setGlobalAutoPlayStopAudioForGeofence(final boolean enabled) {
        mPreferences.edit().putBoolean(AUTO_PLAY_STOP_AUDIO_KEY, enabled).apply();
    }

    /**
     * The app data's forced language wins over the chosen one; "_" means the device language.
     */
    public String getPreferredLanguageCode() {
        // Example: forced language "de" with chosen "en" gives "de". A null or empty forced
        // language falls through to the preference, and "_" is returned when neither is set.
        if (mAppData != null && !TextUtils.isEmpty(mAppData.mForcedLanguage)) {
            return mAppData.mForcedLanguage;
        }
        return mPreferences.getString(LANGUAGE_KEY, "_");
    }

    public Location getUserLocation() {
        return mUserLocation;
    }

    public void setUserLocation(final Location userLocation) {
        mUserLocation = userLocation;
    }
}
