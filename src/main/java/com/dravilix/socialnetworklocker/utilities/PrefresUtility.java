/*
 * Stores two kinds of settings. Arbitrary string pairs go in a private preference file named after
 * the app_name string. A single boolean goes in the default preference file under the
 * checked_status key. Both write methods use commit, which saves synchronously.
 */
package com.dravilix.socialnetworklocker.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dravilix.socialnetworklocker.R;

public class PrefresUtility {

    public static void updateSharedPreference(final Context context, final String key, final String value) {
        SharedPreferences mkartPref = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mkartPref.edit();
        editor.putString(key, value);
        // commit blocks until the write finishes and returns whether it succeeded; that result is
        // ignored here.
        editor.commit();
    }

    /**
     * value is the fallback returned when key has never been stored.
     */
    public static String getSharedPreference(final  Context context, final String key, final String value) {
        SharedPreferences mkartPref = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return mkartPref.getString(key, value);
    }

    public static void setCheckPref(Context context, boolean flag) {
        SharedPreferences mkartPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mkartPref.edit();
        editor.putBoolean(context.getString(R.string.checked_status), flag);
        editor.commit();
    }

    public static boolean getCheckPref(Context context) {
        SharedPreferences mkartPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads false until set, and UiUtility.addAppsOnList treats false as the first run.
        return mkartPref.getBoolean(context.getString(R.string.checked_status), false);
    }
}
