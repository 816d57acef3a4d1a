/*
 * Holds the SQL text that DatabaseHelper runs to create and drop the locker table, built from the
 * names in DatabaseConstants so the schema and the column constants match.
 */
package com.dravilix.socialnetworklocker.db;

public class QueryConstants {

    /**
     * IF NOT EXISTS lets this statement run again without error. appId is the primary key, so a
     * second insert for the same package hash fails. The flags are int columns holding 1 or 0, and
     * the icon is a BLOB.
     */
    public static String CREATE_TABLE_SOCIALNETWORK = "CREATE TABLE IF NOT EXISTS  "
            + DatabaseConstants.TABLE_SOCIAL_NETWORK_LOCKER
            + "("
            + DatabaseConstants.SOCIAL_NETWORK_LOCKER_APP_ID
            + " int,"
            + DatabaseConstants.SOCIAL_NETWORK_LOCKER_PKG_NAME
            + " varchar(100), "
            + DatabaseConstants.SOCIAL_NETWORK_LOCKER_APP_NAME
            + " varchar(40),"
            + DatabaseConstants.SOCIAL_NETWORK_LOCKER_LOCK_STATUS
            + " int,"
            + DatabaseConstants.SOCIAL_NETWORK_LOCKER_APP_ICON + " BLOB,"
            + DatabaseConstants.SOCIAL_NETWORK_LOCKER_IS_SOCIAL_APP
            + " int,"
            + DatabaseConstants.SOCIAL_NETWORK_LOCKER_UNSUCCESSFULL_ATTEMPT + " int,"
            + DatabaseConstants.SOCIAL_NETWORK_LOCKER_UNSUCCESSFULL_ATTEMPT_DATETIME + " varchar(40)" + ","
            + "PRIMARY KEY("
            + DatabaseConstants.SOCIAL_NETWORK_LOCKER_APP_ID + ")" + ") ;";

    /**
     * Has no IF EXISTS, so it raises an error when the table is missing; onUpgrade catches that
     * error.
     */
    public static String DROP_TABLE_SOCIALNETWORK = "drop table "
            + DatabaseConstants.TABLE_SOCIAL_NETWORK_LOCKER;


}
