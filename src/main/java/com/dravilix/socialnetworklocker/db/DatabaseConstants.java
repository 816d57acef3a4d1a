/*
 * Names the database file, its schema version, and the table and column names shared by the create
 * statement, the row builder and the queries.
 */
package com.dravilix.socialnetworklocker.db;

public class DatabaseConstants {
    public static final String TABLE_SOCIAL_NETWORK_LOCKER = "socialNetworkLockerTable";

    public static final String DATABASE_NAME = "socialNetworkLocker.db";
    /**
     * When this differs from the version stored on the device, DatabaseHelper drops and recreates
     * the table.
     */
    public static final int DATABASE_VERSION = 2;

    public static final String SOCIAL_NETWORK_LOCKER_APP_ID = "appId";
    public static final String SOCIAL_NETWORK_LOCKER_PKG_NAME = "pckgName";
    public static final String SOCIAL_NETWORK_LOCKER_APP_NAME = "appName";
    public static final String SOCIAL_NETWORK_LOCKER_LOCK_STATUS = "status";
    public static final String SOCIAL_NETWORK_LOCKER_IS_SOCIAL_APP = "viewerApp";
    public static final String SOCIAL_NETWORK_LOCKER_APP_ICON = "icon";
    public static final String SOCIAL_NETWORK_LOCKER_UNSUCCESSFULL_ATTEMPT = "unsuccessfull";
    public static final String SOCIAL_NETWORK_LOCKER_UNSUCCESSFULL_ATTEMPT_DATETIME = "datetime";

}
