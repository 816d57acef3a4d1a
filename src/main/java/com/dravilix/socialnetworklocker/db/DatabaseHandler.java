/*
 * Gives the app a single access point to the locker table. getInstance builds one handler whose
 * constructor opens a writable database through DatabaseHelper, and every later call reuses that
 * connection. The generic insert, update, delete and query wrappers pass SQL or ContentValues
 * straight to SQLiteDatabase. The lookup methods run a where clause through the seven-argument
 * executeQuery and turn each row into an AppInfo, mapping an int flag of 1 to true and any other
 * value to false. Callers must close cursors returned by the executeQuery methods; the lookups
 * here close their own.
 */
package com.dravilix.socialnetworklocker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dravilix.socialnetworklocker.utilities.UiUtility;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler {

    private Context appContext;
    private SQLiteDatabase database;
    private SQLiteStatement compiledStatement;

    /**
     * Created on the first getInstance call and then reused, so the handler keeps the context from
     * that first call.
     */
    private static DatabaseHandler databaseHandler = null;

    private DatabaseHandler(Context context) {
        Log.i("DatabaseHandler", "In ctr");
        appContext = context;
        DatabaseHelper dbHlpr = new DatabaseHelper(appContext,
                DatabaseConstants.DATABASE_NAME, null,
                DatabaseConstants.DATABASE_VERSION);

        // Opening here runs DatabaseHelper.onCreate, or onUpgrade and onDowngrade, when the file
        // is new or its version differs, so the table exists before any method below runs.
        database = dbHlpr.getWritableDatabase();
    }

    public static DatabaseHandler getInstance(Context any) {

        // Only the first call constructs the handler; contexts passed on later calls are ignored.
        if (databaseHandler == null) {
            Log.i("DatabaseHandler", "Database handler is null");
            databaseHandler = new DatabaseHandler(any);
        }
        return databaseHandler;
    }

    public void insert(String tablename, String insertQuery) {
        // The SQL text runs exactly as given, and the table name argument plays no part; the
        // compiled statement is closed after each run.
        compiledStatement = database.compileStatement(insertQuery);
        compiledStatement.execute();
        compiledStatement.close();
    }

    public long insert(String tableName, Object objectToInsert,
                       String nullColumn) {
        // Rows for the locker table come from DBUtils; for any other table the values are empty,
        // and SQLiteDatabase.insert then needs nullColumn to name a column to set to null. Returns
        // the new row id, or -1 when the insert fails, for example on a duplicate appId.
        ContentValues values = DBUtils.getContentValues(tableName,
                objectToInsert);
        return database.insert(tableName, nullColumn, values);
    }

    public void insert(ContentValues values, String tableName) {
        // The row id is discarded, so a failed insert is not reported to the caller.
        database.insert(tableName, null, values);
    }

    public void update(String query) {
        database.execSQL(query);
    }

    public void delete(String tablename, String caluse, String[] args) {
        // Each '?' in the clause is filled from args in order; a null clause deletes every row.
        database.delete(tablename, caluse, args);
    }

    public void update(String table, ContentValues cv, String whereClause,
                       String[] whereArgs) {
        Log.v("hi", "update " + whereClause);
        // The result is the number of rows changed, and it is only logged.
        int result = database.update(table, cv, whereClause, whereArgs);
        Log.v("hi", "result " + result);
    }

    public Cursor executeQuery(String query) {
        Log.i("DatabaseHandler", query);
        // No bind arguments are passed, so any values must already be inside the query text.
        Cursor resultSet = database.rawQuery(query, null);
        return resultSet;
    }

    public void executeSQL(String query)
    {
        Log.i("DatabaseHandler", query);
        database.execSQL(query);
    }


    public Cursor executeQuery(String table, String[] columns,
                               String selection, String[] selectionArgs, String groupBy,
                               String having, String orderBy) {
        // A null argument leaves that part out of the query; null columns returns every column.
        Cursor resultSet = database.query(table, columns, selection,
                selectionArgs, groupBy, having, orderBy);
        return resultSet;

    }

    public void closeDatabase() {
        // Skips a null or already closed database, so a second call does nothing.
        if (database != null && database.isOpen())
            database.close();
    }

    // For locked app
    public List<AppInfo> getSelectedAppInfo() {

        List<AppInfo> appInfoList = new ArrayList<AppInfo>();

        // Builds "status = 1", which matches the rows whose lock flag is set.
        String whereClause = DatabaseConstants.SOCIAL_NETWORK_LOCKER_LOCK_STATUS + " = " + "1";
        Cursor cursor = databaseHandler.executeQuery(DatabaseConstants.TABLE_SOCIAL_NETWORK_LOCKER, null, whereClause, null, null, null, null);
        // The loop walks by count from the first row; with no match the count is 0, the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            AppInfo info = new AppInfo();
            // Column positions are looked up by name on each row, so the order of columns in the
            // table does not matter.
            info.setAppId(cursor.getInt(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_APP_ID)));
            info.setPacakageName(cursor.getString(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_PKG_NAME)));
            info.setAppName(cursor.getString(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_APP_NAME)));
            if (cursor.getInt(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_IS_SOCIAL_APP)) == 1) {
                info.setDefaultApp(true);
            } else {
                info.setDefaultApp(false);
            }

            if (cursor.getInt(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_UNSUCCESSFULL_ATTEMPT)) == 1) {
                info.setIsUnsuccessfull(true);
            } else {
                info.setIsUnsuccessfull(false);
            }

            if (cursor.getInt(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_LOCK_STATUS)) == 1) {
                info.setSelected(true);
            } else {
                info.setSelected(false);
            }
            info.setDate(cursor.getString(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_UNSUCCESSFULL_ATTEMPT_DATETIME)));

            // The raw icon bytes are decoded into a Bitmap for display and also kept through
            // setIcons, so DBUtils can write the same bytes back through getIcons.
            byte[] image = cursor.getBlob(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_APP_ICON));

            Bitmap bitmap_image = BitmapFactory.decodeByteArray(image, 0, image.length);
            info.setAppIcon(bitmap_image);
            info.setIcons(image);
            appInfoList.add(info);
            cursor.moveToNext();
        }
        cursor.close();
        return appInfoList;
    }

    public boolean getAppSelectedStatus(int appId) {
        // appId is the primary key, so at most one row matches; the id goes into the where clause
        // as a plain number.
        String where = DatabaseConstants.SOCIAL_NETWORK_LOCKER_APP_ID + " = " + appId;
        Cursor cursor = databaseHandler.executeQuery(DatabaseConstants.TABLE_SOCIAL_NETWORK_LOCKER, null, where, null, null, null, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                // On an empty result the count check stops getInt from being reached, and the
                // method falls through to false.
                if (cursor.getCount() > 0) {
                    if (cursor.getInt(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_LOCK_STATUS)) == 1) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even after the early return of true, so the cursor is closed on every path.
                if (!cursor.isClosed())
                    cursor.close();
            }
        }
        return false;
    }


    public boolean getUnsuccessfullAttemptsStatus(int appId) {
        String where = DatabaseConstants.SOCIAL_NETWORK_LOCKER_APP_ID + " = " + appId;
        Cursor cursor = databaseHandler.executeQuery(DatabaseConstants.TABLE_SOCIAL_NETWORK_LOCKER, null, where, null, null, null, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    // Same lookup as getAppSelectedStatus but reads the unsuccessful-attempt flag;
                    // an absent app or any exception gives false.
                    if (cursor.getInt(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_UNSUCCESSFULL_ATTEMPT)) == 1) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (!cursor.isClosed())
                    cursor.close();
            }

        }

        return false;
    }


    public boolean isAppAvail(int appId) {
        boolean isAvail = false;
        String where = DatabaseConstants.SOCIAL_NETWORK_LOCKER_APP_ID + " = " + appId;
        Cursor cursor = databaseHandler.executeQuery(DatabaseConstants.TABLE_SOCIAL_NETWORK_LOCKER, null, where, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            // Any matching row counts as present, whatever its flags.
            if (cursor.getCount() > 0) {
                isAvail = true;
            }
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return isAvail;
    }

    // For Added APP
    public List<AppInfo> getAddedAppInfo(ArrayList<AppInfo> appInstlist) {

        // Selects the rows whose viewerApp flag is 0.
        String whereClause = DatabaseConstants.SOCIAL_NETWORK_LOCKER_IS_SOCIAL_APP + " = " + "0";
        Cursor cursor = databaseHandler.executeQuery(DatabaseConstants.TABLE_SOCIAL_NETWORK_LOCKER, null, whereClause, null, null, null, null);
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            String packageName = cursor.getString(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_PKG_NAME));
            // Rows whose package is already in the caller's list, as judged by
            // UiUtility.isPackageAddedInList, are skipped, so a package is not listed twice.
            if (!UiUtility.isPackageAddedInList(appInstlist, packageName)) {
                AppInfo info = new AppInfo();
                info.setAppId(cursor.getInt(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_APP_ID)));
                info.setPacakageName(cursor.getString(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_PKG_NAME)));
                info.setAppName(cursor.getString(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_APP_NAME)));
                if (cursor.getInt(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_IS_SOCIAL_APP)) == 1) {
                    info.setDefaultApp(true);
                } else {
                    info.setDefaultApp(false);
                }

                if (cursor.getInt(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_LOCK_STATUS)) == 1) {
                    info.setSelected(true);
                } else {
                    info.setSelected(false);
                }

                if (cursor.getInt(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_UNSUCCESSFULL_ATTEMPT)) == 1) {
                    info.setIsUnsuccessfull(true);
                } else {
                    info.setIsUnsuccessfull(false);
                }
                info.setDate(cursor.getString(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_UNSUCCESSFULL_ATTEMPT_DATETIME)));

                byte[] image = cursor.getBlob(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_APP_ICON));

                Bitmap bitmap_image = BitmapFactory.decodeByteArray(image, 0, image.length);
                info.setAppIcon(bitmap_image);
                info.setIcons(image);
                // Appends to the list the caller passed in; that same list is returned, so the
                // caller's list is changed in place.
                appInstlist.add(info);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return appInstlist;
    }

    // Get the list of apps having unsuccessfull attempts
    public List<AppInfo> getUnsuccessAttemptsAppInfo() {

        ArrayList<AppInfo> appInfoList = new ArrayList<AppInfo>();

        // Selects the rows flagged as having an unsuccessful attempt.
        String whereClause = DatabaseConstants.SOCIAL_NETWORK_LOCKER_UNSUCCESSFULL_ATTEMPT + " = " + "1";
        Cursor cursor = databaseHandler.executeQuery(DatabaseConstants.TABLE_SOCIAL_NETWORK_LOCKER, null, whereClause, null, null, null, null);
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            String packageName = cursor.getString(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_PKG_NAME));
            // Checked against the list being built, so each package name is added at most once.
            if (!UiUtility.isPackageAddedInList(appInfoList, packageName)) {
                AppInfo info = new AppInfo();
                info.setAppId(cursor.getInt(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_APP_ID)));
                info.setPacakageName(cursor.getString(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_PKG_NAME)));
                info.setAppName(cursor.getString(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_APP_NAME)));
                if (cursor.getInt(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_IS_SOCIAL_APP)) == 1) {
                    info.setDefaultApp(true);
                } else {
                    info.setDefaultApp(false);
                }

                if (cursor.getInt(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_LOCK_STATUS)) == 1) {
                    info.setSelected(true);
                } else {
                    info.setSelected(false);
                }

                if (cursor.getInt(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_UNSUCCESSFULL_ATTEMPT)) == 1) {
                    info.setIsUnsuccessfull(true);
                } else {
                    info.setIsUnsuccessfull(false);
                }
                info.setDate(cursor.getString(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_UNSUCCESSFULL_ATTEMPT_DATETIME)));

                byte[] image = cursor.getBlob(cursor.getColumnIndex(DatabaseConstants.SOCIAL_NETWORK_LOCKER_APP_ICON));

                Bitmap bitmap_image = BitmapFactory.decodeByteArray(image, 0, image.length);
                info.setAppIcon(bitmap_image);
                info.setIcons(image);
                appInfoList.add(info);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return appInfoList;
    }
}
