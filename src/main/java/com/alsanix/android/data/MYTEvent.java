package com.alsanix.android.data;

import java.util.Date;

/**
 * An event of the events feed.
 */
public interface MYTEvent {

    String getDescription();

    String getName();

    String getOrganizer();

    String getStartDate();

    /**
     * The parsed start date, or null when it does not parse.
     */
    Date getStartDateValue();

    String getUrl();

    String getOfferName();

    String getOfferUrl();

    String getLocationName();

    String getLocationAddress();
}
