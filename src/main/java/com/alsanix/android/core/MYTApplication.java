/*
 * Keeps itself in a static field, builds the single MYTApplicationModel and applies the app
 * language at start; the static getters then give that context, model and debuggable flag to code
 * that has no Context of its own.
 */
package com.alsanix.android.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.alsanix.android.util.MYTUtil;

/**
 * Holds the one application model and gives static access to the application context.
 */
public class MYTApplication extends Application {

    private static MYTApplication sInstance;

    private MYTApplicationModel mApplicationModel;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mApplicationModel = new MYTApplicationModel(this);
        MYTUtil.setAppLanguage();
    }

    public static Context getContext() {
        return sInstance;
    }

    public static MYTApplicationModel getApplicationModel() {
        return sInstance.mApplicationModel;
    }

    public static boolean isDebugging() {
        // Tests the FLAG_DEBUGGABLE bit of the application info flags, so it follows whether the
        // build is debuggable.
        return (sInstance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
