package com.alsanix.android.core;

public class MYTConstants {

    /**
     * Language codes offered in the settings, in the order of R.array.supported_language_names.
     * "_" means the device language.
     */
    public static final String[] SUPPORTED_LANGUAGE_CODES = {"_", "en", "de"};
}
