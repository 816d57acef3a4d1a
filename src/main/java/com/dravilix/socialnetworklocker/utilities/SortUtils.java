/*
 * Sorts an app list in place by display name, ignoring case, and returns that same list object.
 */
package com.dravilix.socialnetworklocker.utilities;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dravilix.socialnetworklocker.db.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SortUtils {

    public static ArrayList<AppInfo> sortByName(ArrayList<AppInfo> appInfo, Context context) {
        Collections.sort(appInfo, new LexicographicComparator(context.getPackageManager()));

        return appInfo;
    }

    static class LexicographicComparator implements Comparator<AppInfo> {
        public LexicographicComparator(PackageManager pm) {
        }

        @Override
        public int compare(AppInfo app1, AppInfo app2) {
            // Because the comparison ignores case, "alpha" and "Alpha" compare equal, and the
            // stable Collections.sort keeps them in their input order.
            return app1.getAppName().compareToIgnoreCase(app2.getAppName());
        }
    }
}
