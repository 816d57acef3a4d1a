/*
 * Helpers for dialogs, building app lists, converting icons and formatting timestamps. getApps
 * scans launcher activities and keeps those whose package appears in a CSV list. Each kept app
 * becomes an AppInfo through addAppsOnList, which on the first run inserts it into the database as
 * selected and otherwise reads its stored selection. The same list is then handed to the database
 * and sorted by name. getAllApps instead lists every launcher app, unfiltered.
 */
package com.dravilix.socialnetworklocker.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import com.dravilix.socialnetworklocker.R;
import com.dravilix.socialnetworklocker.db.AppInfo;
import com.dravilix.socialnetworklocker.db.DatabaseConstants;
import com.dravilix.socialnetworklocker.db.DatabaseHandler;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class UiUtility {

    /**
     * Both buttons share onClickListener, so it must tell them apart by the which argument:
     * BUTTON_POSITIVE for Ok, BUTTON_NEGATIVE for Reset.
     */
    public static void passwordMsgDialog(Activity context, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.app_name));
        builder.setMessage(context.getString(R.string.pwd_confrm_msg));
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", onClickListener);
        builder.setNegativeButton("Reset", onClickListener);
        AlertDialog fileSaveAlert = builder.create();
        fileSaveAlert.show();
    }

    public static void wrongPasswordMsgDialog(Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.app_name));
        builder.setMessage(context.getString(R.string.wrong_pwd_reenter));
        builder.setCancelable(false);
        // A null listener makes Ok just close the dialog.
        builder.setPositiveButton("Ok", null);
        AlertDialog fileSaveAlert = builder.create();
        fileSaveAlert.show();
    }

    /**
     * Order matters: social network apps fill the list first, then the database is given the same
     * list, and only then is it sorted.
     */
    public static ArrayList<AppInfo> getApps(Context context) {
        ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
        getSocialNetworkApps(context, appInfos);
        getSelectedApp(context, appInfos);
        return SortUtils.sortByName(appInfos, context);
    }

    public static ArrayList<AppInfo> getUnsuccessfullAttemptsApps(Context context) {
        // The cast requires the database to return an ArrayList; any other List type would throw
        // ClassCastException here.
        return SortUtils.sortByName((ArrayList<AppInfo>) getUnsuccessfullAttemptsApp(context), context);
    }

    /**
     * Linear, case-insensitive scan that stops at the first match; an empty list gives false.
     */
    public static boolean isPackageAddedInList(ArrayList<AppInfo> list, String packageName) {
        boolean isAvailable = false;
        for (AppInfo appInfo : list) {
            if (appInfo.getPackageName().equalsIgnoreCase(packageName)) {
                isAvailable = true;
                break;
            }
        }
        return isAvailable;
    }

    public static Bitmap getBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(),
                resId);
    }

    public static byte[] getBitmapAsBytes(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return byteArray;
    }

    public static Bitmap convertIconToBitmap(Drawable drawable)
    {
        if(drawable instanceof BitmapDrawable)
        {
            // A BitmapDrawable already wraps a bitmap, and that same bitmap is returned.
            return ((BitmapDrawable)drawable).getBitmap();
        }
        else
        {
            // Other drawables are drawn onto a new ARGB bitmap at their minimum size; a width or
            // height of zero makes createBitmap throw IllegalArgumentException.
            int width = drawable.getMinimumWidth();
            int height = drawable.getMinimumHeight();

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return bitmap;
        }
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        // Upper-casing lets the result be compared with the upper-case device name in
        // AppConstants.
        String deviceName = manufacturer.toUpperCase(Locale.getDefault());
        return deviceName;
    }

    public static ArrayList<AppInfo> getAllApps(Context context) {
        ArrayList<AppInfo> appInfos = getLauncherApp(context);
        return SortUtils.sortByName(appInfos, context);
    }

    private static ArrayList<AppInfo> getLauncherApp(Context context) {
        PackageManager pm = context.getPackageManager();
        // ACTION_MAIN with CATEGORY_LAUNCHER matches the activities that appear in the app
        // launcher.
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(i, 0);
        ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
        // Each matching activity becomes its own entry, so a package with two launcher activities
        // appears twice in this list.
        for (ResolveInfo resolveInfo : resolveInfoList) {
            AppInfo appInfo = new AppInfo();
            appInfo.setPacakageName(resolveInfo.activityInfo.packageName);
            appInfo.setAppName(resolveInfo.activityInfo.loadLabel(context.getPackageManager()).toString());
            // The icon is loaded and converted twice: once into PNG bytes for setIcons and once as
            // a Bitmap for setAppIcon.
            appInfo.setIcons(UiUtility.getBitmapAsBytes(UiUtility.convertIconToBitmap(resolveInfo.activityInfo.loadIcon(context.getPackageManager()))));
            appInfo.setAppIcon(UiUtility.convertIconToBitmap(resolveInfo.activityInfo.loadIcon(context.getPackageManager())));
            appInfo.setDefaultApp(false);
            // The id is String.hashCode of the package name, the same key addAppsOnList uses for
            // getAppSelectedStatus.
            appInfo.setAppId(resolveInfo.activityInfo.packageName.hashCode());
            appInfos.add(appInfo);
        }

        return SortUtils.sortByName(appInfos, context);
    }

    private static ArrayList<AppInfo> getSocialNetworkApps(Context context, ArrayList<AppInfo> appInfos) {
        // The CSV list decides which packages count as social networks; only installed launcher
        // activities from it are kept.
        ArrayList<String> packageNameList = Utility.readCSVFile(context);
        DatabaseHandler databaseHandler = DatabaseHandler.getInstance(context);

        PackageManager pm = context.getPackageManager();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(i, 0);

        for (ResolveInfo resolveInfo : resolveInfoList) {
            for (int j = 0; j < packageNameList.size(); j++) {
                if (packageNameList.get(j).equalsIgnoreCase(resolveInfo.activityInfo.packageName)) {
                    // Keeps one entry per package, even when the CSV names it twice; for example,
                    // if a listed package has two launcher activities, the first is added and the
                    // second skipped.
                    if(!isPackageAddedInList(appInfos, resolveInfo.activityInfo.packageName)) {
                        // Google+ exposes several launcher activities; only its home activity is listed
                        if (resolveInfo.activityInfo.packageName.equalsIgnoreCase(AppConstants.GOOGLE_DEFAULT_PACKAGE_NAME) && resolveInfo.activityInfo.name.contains(AppConstants.GOOGLE_PLUSE_APPLICATION_NAME)) {
                            addAppsOnList(resolveInfo, context, databaseHandler, appInfos);
                        } else if(!resolveInfo.activityInfo.packageName.equalsIgnoreCase(AppConstants.GOOGLE_DEFAULT_PACKAGE_NAME)){
                               addAppsOnList(resolveInfo, context, databaseHandler, appInfos);
                        }
                    }
                }
            }
        }
        Log.v("add", "getSocialNetworkApps " + appInfos.size());
        // sortByName reorders the caller's list in place, since it returns the same object.
        return SortUtils.sortByName(appInfos, context);
    }

    private static void getSelectedApp(Context context, ArrayList<AppInfo> appInfos) {
        DatabaseHandler databaseHandler = DatabaseHandler.getInstance(context);
        // This method returns nothing, so anything the database contributes reaches getApps only
        // through the list passed in.
        databaseHandler.getAddedAppInfo(appInfos);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getDate(long milliSeconds) {
        String DATE_FORMAT = "dd/MM/yyyy";
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe,
        // across threads.
        DateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        // Day comes first and is zero-padded, so the 5th of March formats as 05/03 followed by the
        // four-digit year, in the default time zone.
        return formatter.format(calendar.getTime());
    }

    @SuppressLint("SimpleDateFormat")
    public static String getTime(long milliSeconds) {
        String TIME_FORMAT = "hh:mm:ss aa";
        // hh is the 12-hour clock and aa the AM/PM marker, so 13:05:09 formats as 01:05:09 PM.
        DateFormat formatter = new SimpleDateFormat(TIME_FORMAT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    private static List<AppInfo> getUnsuccessfullAttemptsApp(Context context) {
        DatabaseHandler databaseHandler = DatabaseHandler.getInstance(context);
        return databaseHandler.getUnsuccessAttemptsAppInfo();
    }

    private static void addAppsOnList(ResolveInfo resolveInfo, Context context, DatabaseHandler databaseHandler, ArrayList<AppInfo> appInfos) {
        AppInfo appInfo = new AppInfo();
        appInfo.setPacakageName(resolveInfo.activityInfo.packageName);
        appInfo.setAppName(resolveInfo.activityInfo.loadLabel(context.getPackageManager()).toString());
        appInfo.setIcons(UiUtility.getBitmapAsBytes(UiUtility.convertIconToBitmap(resolveInfo.activityInfo.loadIcon(context.getPackageManager()))));
        appInfo.setAppIcon(UiUtility.convertIconToBitmap(resolveInfo.activityInfo.loadIcon(context.getPackageManager())));

        // Entries built here are flagged as defaults, unlike the entries from getLauncherApp.
        appInfo.setDefaultApp(true);
        // On first run every social network app is selected and stored
        if (!PrefresUtility.getCheckPref(context)) {
            appInfo.setSelected(true);
            // As long as the check preference reads false, each call inserts this row again.
            databaseHandler.insert(DatabaseConstants.TABLE_SOCIAL_NETWORK_LOCKER, appInfo, null);
        } else {
            // After the first run, the selection comes from the database row keyed by the package
            // name's hashCode.
            appInfo.setSelected(databaseHandler.getAppSelectedStatus(resolveInfo.activityInfo.packageName.hashCode()));
        }
        appInfo.setAppId(resolveInfo.activityInfo.packageName.hashCode());
        appInfos.add(appInfo);
    }
}
