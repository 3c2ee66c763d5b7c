/*
 * Holds one event as Gson reads it from JSON, each field bound by its SerializedName key, and
 * exposes it through the MYTEvent interface. The nested location and offers objects are flattened
 * into separate getters that return null when the object is missing. The start date is kept as the
 * raw string and parsed only when getStartDateValue is called.
 */
package com.alsanix.android.server.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.alsanix.android.data.MYTEvent;
import com.alsanix.android.util.MYTRaygunUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MYTJsonEvent implements MYTEvent {

    @SerializedName("description")
    private String description;
    @SerializedName("location")
    private JsonLocation location;
    @SerializedName("name")
    private String name;
    @SerializedName("offers")
    private JsonOffer offers;
    @SerializedName("organizer")
    private String organizer;
    @SerializedName("startDate")
    private String startDate;
    @SerializedName("url")
    private String url;

    /**
     * An instance field, so each event has its own formatter. The trailing Z reads a time zone
     * offset such as +1200 after the seconds.
     */
    private final SimpleDateFormat INCOMING_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

    @NonNull
    @Override
    public String getDescription() {
        return description;
    }

    @NonNull
    @Override
    public String getName() {
        return name;
    }

    @NonNull
    @Override
    public String getOrganizer() {
        return organizer;
    }

    @NonNull
    @Override
    public String getStartDate() {
        return startDate;
    }

    @Nullable
    @Override
    public Date getStartDateValue() {
        // A string that does not match the pattern gives null: the parse failure is printed and
        // reported to Raygun instead of thrown, so callers must handle null.
        Date date = null;
        try {
            date = INCOMING_DATE_FORMAT.parse(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
            MYTRaygunUtil.sendException(e);
        }
        return date;
    }

    @NonNull
    @Override
    public String getUrl() {
        return url;
    }

    @Nullable
    @Override
    public String getOfferName() {
        // offers is null when the JSON has no offers object; getOfferUrl uses the same check.
        return offers == null ? null : offers.name;
    }

    @Nullable
    @Override
    public String getOfferUrl() {
        return offers == null ? null : offers.url;
    }

    @Nullable
    @Override
    public String getLocationName() {
        return location == null ? null : location.name;
    }

    @Nullable
    @Override
    public String getLocationAddress() {
        return location == null ? null : location.address;
    }

    /**
     * Mirrors the nested location object; only its address and name are read.
     */
    private static class JsonLocation {

        @SerializedName("address")
        private String address;
        @SerializedName("name")
        private String name;
    }

    private static class JsonOffer {

        @SerializedName("name")
        private String name;
        @SerializedName("url")
        private String url;
    }
}
