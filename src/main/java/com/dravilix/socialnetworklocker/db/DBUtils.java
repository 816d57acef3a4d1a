/*
 * Builds the ContentValues row that DatabaseHandler.insert writes for an AppInfo. The table name
 * picks the mapping, and a private helper fills a static ContentValues that getContentValues
 * creates fresh on each call and then returns. Booleans are stored as 1 or 0 to match the int
 * columns.
 */
package com.dravilix.socialnetworklocker.db;

import android.content.ContentValues;

public class DBUtils {

    /**
     * Shared by the two methods; the helper writes into whatever object getContentValues last
     * created.
     */
    private static ContentValues contentValues;

    public static ContentValues getContentValues(String tableName,
                                                 Object objectToInsert) {
        // Replaced before any mapping so values from an earlier row cannot carry over; for any
        // table other than the locker table the returned object stays empty.
        contentValues = new ContentValues();
        if (tableName.equalsIgnoreCase(DatabaseConstants.TABLE_SOCIAL_NETWORK_LOCKER)) {
            setContentValuesforAppLocks((AppInfo) objectToInsert);
        }
        return contentValues;
    }

    private static void setContentValuesforAppLocks(AppInfo appInfo) {

        // The id is the package name's String.hashCode, so one package always gives the same
        // primary key; for example "ab" gives 97*31+98 = 3105.
        contentValues.put(DatabaseConstants.SOCIAL_NETWORK_LOCKER_APP_ID,
                appInfo.getPackageName().hashCode());
        contentValues.put(DatabaseConstants.SOCIAL_NETWORK_LOCKER_APP_NAME,
                appInfo.getAppName());
        contentValues.put(DatabaseConstants.SOCIAL_NETWORK_LOCKER_PKG_NAME,
                appInfo.getPackageName());

        if (appInfo.isSelected()) {
            contentValues.put(DatabaseConstants.SOCIAL_NETWORK_LOCKER_LOCK_STATUS, 1);
        } else {
            contentValues.put(DatabaseConstants.SOCIAL_NETWORK_LOCKER_LOCK_STATUS, 0);
        }

        if (appInfo.isDefaultApp()) {
            contentValues.put(DatabaseConstants.SOCIAL_NETWORK_LOCKER_IS_SOCIAL_APP, 1);
        } else {
            contentValues.put(DatabaseConstants.SOCIAL_NETWORK_LOCKER_IS_SOCIAL_APP, 0);
        }

        contentValues.put(DatabaseConstants.SOCIAL_NETWORK_LOCKER_APP_ICON, appInfo.getIcons());
        if (appInfo.getIsUnsuccessfull()) {
            contentValues.put(DatabaseConstants.SOCIAL_NETWORK_LOCKER_UNSUCCESSFULL_ATTEMPT, 1);
        } else {
            contentValues.put(DatabaseConstants.SOCIAL_NETWORK_LOCKER_UNSUCCESSFULL_ATTEMPT, 0);
        }
        contentValues.put(DatabaseConstants.SOCIAL_NETWORK_LOCKER_UNSUCCESSFULL_ATTEMPT_DATETIME, appInfo.getDate());
    }

}
