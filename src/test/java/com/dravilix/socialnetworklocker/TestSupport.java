package com.dravilix.socialnetworklocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravilix.socialnetworklocker.db.AppInfo;
import com.dravilix.socialnetworklocker.db.DatabaseHandler;
import com.dravilix.socialnetworklocker.utilities.UiUtility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Shared steps of the tests: start the app, wait for its AsyncTasks, find views, reset the database. */
final class TestSupport {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The preferences named after app_name, where the app keeps its PIN and flags. */
    static SharedPreferences prefs() {
        return context().getSharedPreferences(context().getString(R.string.app_name),
                Context.MODE_PRIVATE);
    }

    /** Starts the activity that the manifest's launcher intent resolves to, as Android does. */
    static Activity launch() throws Exception {
        Intent intent = context().getPackageManager()
                .getLaunchIntentForPackage(context().getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the AsyncTasks started so far and runs what they post to the main thread. */
    static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            FutureTask<Void> marker = new FutureTask<Void>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            marker.get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The shown views whose text is the given text. */
    static List<TextView> withText(View root, String text) {
        List<TextView> found = new ArrayList<TextView>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /** Clicks the shown buttons labelled with the given digits, one after another. */
    static void tap(View root, String digits) {
        for (char digit : digits.toCharArray()) {
            withText(root, String.valueOf(digit)).get(0).performClick();
        }
    }

    /** Installs an app with one launcher activity, its label and a plain icon. */
    static void installLauncherApp(String packageName, String label) {
        ShadowPackageManager packages = shadowOf(context().getPackageManager());
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        packages.setUnbadgedApplicationIcon(packageName, new BitmapDrawable(
                context().getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    /** Installs a launcher app and stores its row as AddAppsScreen does, locked or not. */
    static void storeApp(String packageName, String label, boolean locked) {
        installLauncherApp(packageName, label);
        for (AppInfo app : UiUtility.getAllApps(context())) {
            if (app.getPackageName().equals(packageName)) {
                app.setSelected(locked);
                DatabaseHandler.getInstance(context()).insert("socialNetworkLockerTable", app, null);
            }
        }
    }

    /** Lays a view out on a phone-sized screen, so that lists and grids make their rows. */
    static void layout(View view) {
        view.measure(1080, 1920);
        view.layout(0, 0, 1080, 1920);
    }

    /** One column of the locker table's row for a package, or null when there is no row. */
    static String column(String packageName, String column) {
        Cursor cursor = DatabaseHandler.getInstance(context()).executeQuery(
                "socialNetworkLockerTable", new String[] {column}, "pckgName = ?",
                new String[] {packageName}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Closes the process-wide database so that the next test opens its own. */
    static void resetDatabase() throws Exception {
        Field instance = DatabaseHandler.class.getDeclaredField("databaseHandler");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((DatabaseHandler) instance.get(null)).closeDatabase();
            instance.set(null, null);
        }
    }
}
