package com.alsanix.android.eo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import java.util.HashSet;
import java.util.Set;

/**
 * One table: the tours (by version group id) whose coupons have been used.
 */
public class MYTDatabaseUtil extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "myt.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_TOUR_COUPONS = "tour_coupons";
    private static final String COLUMN_VERSION_GROUP_ID = "version_group_id";
    private static final String COLUMN_USED_COUPONS = "used_coupons";

    private MYTDatabaseUtil(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_TOUR_COUPONS + " (" + COLUMN_VERSION_GROUP_ID + " TEXT PRIMARY KEY, "
                + COLUMN_USED_COUPONS + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Only one version so far
    }

    /**
     * Flags the tour's coupons as used. Returns whether the row was written.
     */
    public static boolean setTourUsedCoupons(final Context context, final String versionGroupId) {
        try (MYTDatabaseUtil helper = new MYTDatabaseUtil(context)) {
            final ContentValues values = new ContentValues();
            values.put(COLUMN_VERSION_GROUP_ID, versionGroupId);
            values.put(COLUMN_USED_COUPONS, 1);
            return helper.getWritableDatabase().insertWithOnConflict(TABLE_TOUR_COUPONS, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        }
    }

    /**
     * The version group ids of the tours whose coupons have been used.
     */
    public static Set<String> getToursWithUsedCoupons(final Context context) {
        final Set<String> versionGroupIds = new HashSet<>();
        try (MYTDatabaseUtil helper = new MYTDatabaseUtil(context);
             Cursor cursor = helper.getReadableDatabase().query(TABLE_TOUR_COUPONS, new String[]{COLUMN_VERSION_GROUP_ID},
                     COLUMN_USED_COUPONS + " = ?", new String[]{"1"}, null, null, null)) {
            while (cursor.moveToNext()) {
                versionGroupIds.add(cursor.getString(0));
            }
        }
        return versionGroupIds;
    }

    /**
     * Flags one tour's coupons as used off the UI thread; the result says whether it was written.
     */
    public static class UpdateTourCouponDBAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private final Context mContext;
        private final String mVersionGroupId;

        public UpdateTourCouponDBAsyncTask(final Context context, final String versionGroupId) {
            mContext = context.getApplicationContext();
            mVersionGroupId = versionGroupId;
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            return setTourUsedCoupons(mContext, mVersionGroupId);
        }
    }
}
