/*
 * Watches the app in the foreground and covers selected apps with a full-screen PIN window drawn
 * over other apps. onCreate registers the screen and package receivers and starts a repeating
 * alarm that fires a PendingIntent for this service, so each tick runs onStartCommand and
 * handleCommand, which polls the top task. When a selected app comes to the front,
 * showLockerWindow inflates the overlay; the public digit methods pass digits to setVal, which
 * fills four masked slots and then calls setPassword to check the stored PIN. A wrong entry is
 * written to the database by UpdateTable, and screen-off and screen-on stop and restart the alarm.
 */
package com.dravilix.socialnetworklocker.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.socialnetworklocker.R;
import com.dravilix.socialnetworklocker.db.AppInfo;
import com.dravilix.socialnetworklocker.db.DatabaseConstants;
import com.dravilix.socialnetworklocker.db.DatabaseHandler;
import com.dravilix.socialnetworklocker.utilities.AppConstants;
import com.dravilix.socialnetworklocker.utilities.PrefresUtility;

import java.util.ArrayList;

/**
 * Background service responsible to show the locker window when a protected application is opened.
 * Also register {@link ScreenStatusReceiver} and {@link PackageStateReceiver}
 */
public class ProtectorService extends Service {
    private static final String TAG = ProtectorService.class.getSimpleName();
    /**
     * Cached by getServiceIntent so that startAlarm and stopAlarm work on the same PendingIntent;
     * because it is static, it outlives any one service instance.
     */
    private static PendingIntent service_intent = null;
    /**
     * Reset at the start of every poll; true once this poll has shown the overlay, which skips the
     * launcher fallback check.
     */
    private static boolean isLockerCalled = false;
    /**
     * Top package seen by the previous poll; the checks run only when the top package changes, and
     * screen-on empties it so the same app is checked again.
     */
    public String lastPackageName = "";
    private ScreenStatusReceiver mScreenStatusReceiver;
    private PackageStateReceiver mPkgStateReceiver;
    private DatabaseHandler databaseHandler;
    /**
     * Request code of the service PendingIntent that the repeating alarm fires.
     */
    private static int REQUEST_CODE = 1539;
    @SuppressWarnings("deprecation")
    private ActivityManager activityManager;
    private WindowManager windowManager;
    /**
     * Current overlay view; every showLockerWindow call replaces it, and the slot and prompt
     * fields below point into it.
     */
    private View view;
    private LayoutInflater inflater;
    private Button mBtn1;
    private Button mBtn2;
    private Button mBtn3;
    private Button mBtn4;
    private TextView mTextViewEnterPass;
    private LinearLayout linearLayoutPass;

    @Override
    public void onCreate() {
        Log.d(TAG, "ProtectorService created");
        getRequiredServices();
        mScreenStatusReceiver = new ScreenStatusReceiver();
        IntentFilter screenStatusIntentFilter = new IntentFilter();
        screenStatusIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStatusIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenStatusReceiver, screenStatusIntentFilter);
        mPkgStateReceiver = new PackageStateReceiver();
        IntentFilter packageStatusIntentFilter = new IntentFilter();
        packageStatusIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageStatusIntentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageStatusIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageStatusIntentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageStatusIntentFilter.addDataScheme("package");
        registerReceiver(mPkgStateReceiver, packageStatusIntentFilter);
        startAlarm(this);
        super.onCreate();
    }

    @SuppressWarnings("deprecation")
    private void getRequiredServices() {
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand();
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then starts the alarm again, so polling resumes.
        return START_STICKY;
    }

    /**
     * Polls the top task and shows the locker if it belongs to a selected app. Packages whose
     * names start with this app's package name are never locked, but they still count as a
     * change of the app in front.
     */
    private void handleCommand() {
        isLockerCalled = false;
        try {
            @SuppressWarnings("deprecation")
            String packageName =
                    activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
            // Same top package as the last poll means nothing happens, so an app already unlocked
            // is not covered again on every tick.
            if (!lastPackageName.equals(packageName)) {
                lastPackageName = packageName;
                if (!packageName.startsWith(getPackageName())) {
                    @SuppressWarnings("deprecation")
                    String topActivity =
                            activityManager.getRunningTasks(1).get(0).topActivity.toString();
                    Log.e("app locker", "current " + packageName + " topActivityName " + topActivity);
                    ArrayList<AppInfo> selectedAppList =
                            (ArrayList<AppInfo>) DatabaseHandler.getInstance(ProtectorService.this)
                                    .getSelectedAppInfo();
                    // Each selected entry is checked in turn; if the overlay is shown again in the
                    // same pass, showLockerWindow replaces the earlier view.
                    for (int i = 0; i < selectedAppList.size(); i++) {
                        // For this one package a package match is not enough: the top activity's
                        // name must contain GOOGLE_PLUSE_APPLICATION_NAME and must not contain
                        // GOOGLE_PHOTO_APPLICATION_NAME.
                        if (selectedAppList.get(i).getPackageName()
                                .equalsIgnoreCase(AppConstants.GOOGLE_DEFAULT_PACKAGE_NAME)) {
                            @SuppressWarnings("deprecation")
                            String topActivityName =
                                    activityManager.getRunningTasks(1).get(0).topActivity
                                            .toString();
                            if (packageName.equals(selectedAppList.get(i).getPackageName())
                                    && topActivityName.contains(AppConstants.GOOGLE_PLUSE_APPLICATION_NAME)
                                    && !topActivityName.contains(AppConstants.GOOGLE_PHOTO_APPLICATION_NAME)) {
                                isLockerCalled = true;
                                showLockerWindow();
                            }
                        } else if (packageName.equals(selectedAppList.get(i).getPackageName())) {
                            isLockerCalled = true;
                            showLockerWindow();
                        }
                        if (!isLockerCalled) {
                            // Fallback when nothing has matched yet: if the launcher package is in
                            // front and this entry is PACKAGE_NAME_FROM_LIST, the launcher is
                            // covered only if it requests APP_PERMISSION.
                            if (packageName.equalsIgnoreCase(AppConstants.LAUNCHER_PACKAGE_NAME)
                                    && selectedAppList.get(i).getPackageName()
                                    .equalsIgnoreCase(AppConstants.PACKAGE_NAME_FROM_LIST)) {
                                try {
                                    PackageInfo pkgInfo =
                                            getPackageManager().getPackageInfo(packageName,
                                                    PackageManager.GET_PERMISSIONS);
                                    String[] requestedPermissions = pkgInfo.requestedPermissions;
                                    // requestedPermissions is null when the package declares no
                                    // permissions.
                                    if (requestedPermissions != null) {
                                        for (int p = 0; p < requestedPermissions.length; p++) {
                                            if (requestedPermissions[p]
                                                    .equals(AppConstants.APP_PERMISSION)) {
                                                showLockerWindow();
                                                isLockerCalled = true;
                                                break;
                                            }
                                        }
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }

                }
            }
        } catch (NullPointerException crash) {
            getRequiredServices();
            Log.d(TAG, "ProtectorService crashed .");
            crash.printStackTrace();
        } catch (Exception e) {
            Log.d(TAG, "ProtectorService crashed .");
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Cancelling the alarm stops it from starting the service again; the two unregister calls
        // pair with the registrations in onCreate.
        stopAlarm(this);
        unregisterReceiver(mScreenStatusReceiver);
        unregisterReceiver(mPkgStateReceiver);
        // A locker window still showing goes with the service.
        if (view != null && view.getParent() != null) {
            windowManager.removeView(view);
        }
        Log.d(TAG, "ProtectorService stopped.");
    }

    /**
     * Fills the first empty slot with '*' and keeps the real digit in that button's tag. The first
     * digit swaps the prompt for the slot row, and the fourth calls setPassword; a fifth digit
     * while all four show '*' does nothing.
     */
    public void setVal(String val) {

        if (mBtn1.getText().toString().equals("")) {
            linearLayoutPass.setVisibility(View.VISIBLE);
            mTextViewEnterPass.setVisibility(View.GONE);
            mBtn1.setText("*");
            mBtn1.setTag(val);
        } else if (mBtn2.getText().toString().equals("")) {
            mBtn2.setText("*");
            mBtn2.setTag(val);

        } else if (mBtn3.getText().toString().equals("")) {
            mBtn3.setText("*");
            mBtn3.setTag(val);
        } else if (mBtn4.getText().toString().equals("")) {
            mBtn4.setText("*");
            mBtn4.setTag(val);
            setPassword();
        }
    }

    @SuppressLint("NewApi")
    private void showLockerWindow() {
        Log.v("test", "showLockerWindow");
        // The services are fetched again if missing, so the inflate and addView calls below have
        // them.
        if (windowManager == null || inflater == null) {
            getRequiredServices();
        }
        try {
            // Removes any earlier overlay before adding the new one; removeView throws if the view
            // is already detached, for example after a correct PIN, and the empty catch lets the
            // new overlay still be added.
            if (view != null) {
                windowManager.removeView(view);
            }
        } catch (Exception e) {
        }
        view = inflater.inflate(R.layout.locker_window_layout, null);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Asks to hide the navigation and status bars while the overlay covers the app.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        mTextViewEnterPass = (TextView) view.findViewById(R.id.textview_enterpass);
        linearLayoutPass =
                (LinearLayout) view.findViewById(R.id.layout_password);
        mBtn1 = (Button) view.findViewById(R.id.button_pass_1);
        mBtn2 = (Button) view.findViewById(R.id.button_pass_2);
        mBtn3 = (Button) view.findViewById(R.id.button_pass_3);
        mBtn4 = (Button) view.findViewById(R.id.button_pass_4);
        // TYPE_PHONE puts the window above other apps and needs the draw-over-apps permission;
        // FLAG_NOT_FOCUSABLE keeps key focus away from the overlay, while the full-screen size
        // still takes all touches.
        WindowManager.LayoutParams mainParams =
                new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_PHONE
                        , WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.OPAQUE);
        mainParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        windowManager.addView(view, mainParams);
    }

    /**
     * Each digit handler reads its digit text from string resources and passes it to setVal; the
     * View argument is not used.
     */
    public void set1(View v) {
        setVal(getResources().getString(R.string.one));
    }

    public void set2(View v) {
        setVal(getResources().getString(R.string.two));
    }

    public void set3(View v) {
        setVal(getResources().getString(R.string.three));
    }

    public void set4(View v) {
        setVal(getResources().getString(R.string.four));
    }

    public void set5(View v) {
        setVal(getResources().getString(R.string.five));
    }

    public void set6(View v) {
        setVal(getResources().getString(R.string.six));
    }

    public void set7(View v) {
        setVal(getResources().getString(R.string.seven));
    }

    public void set8(View v) {
        setVal(getResources().getString(R.string.eight));
    }

    public void set9(View v) {
        setVal(getResources().getString(R.string.nine));
    }

    public void set0(View v) {
        setVal(getResources().getString(R.string.zero));
    }

    /**
     * Removes the overlay and starts the home screen, so the locked app stays behind it; a failed
     * removal is only logged, and home still starts. NEW_TASK is needed because the activity is
     * started from a service.
     */
    public void setCancel(View v) {
        Intent home = new Intent();
        home.setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {

            windowManager.removeView(view);

        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }
        startActivity(home);
    }

    /**
     * Builds the entered PIN from the four tags in slot order, for example tags 1, 2, 3 and 4 give
     * "1234". It shows a blank warning for each missing tag and compares only when the fourth tag
     * is set.
     */
    public void setPassword() {

        StringBuilder mConfirmPass = new StringBuilder();
        if (mBtn1.getTag() != null) {
            String s = mBtn1.getTag().toString();
            mConfirmPass.append(s);
        } else {
            showWarning(getResources().getString(R.string.blank_pwd));
        }
        if (mBtn2.getTag() != null) {
            String s = mBtn2.getTag().toString();
            mConfirmPass.append(s);
        } else {
            showWarning(getResources().getString(R.string.blank_pwd));
        }
        if (mBtn3.getTag() != null) {
            String s = mBtn3.getTag().toString();
            mConfirmPass.append(s);
        } else {
            showWarning(getResources().getString(R.string.blank_pwd));
        }
        boolean validate = false;
        if (mBtn4.getTag() != null) {
            String s = mBtn4.getTag().toString();
            mConfirmPass.append(s);
            validate = true;
        } else {
            showWarning(getResources().getString(R.string.blank_pwd));
        }

        if (validate) {
            String pwd = PrefresUtility.getSharedPreference(this, getString(R.string.password), "");
            // A match removes the overlay and uncovers the app below.
            if (pwd.equals(mConfirmPass.toString())) {
                if (view != null) {
                    windowManager.removeView(view);
                }
            } else {
                // On a mismatch the slots are cleared for a new try, and the front app's package
                // gets status 1 and the current time in milliseconds, written by UpdateTable on a
                // background thread.
                clear(null);
                mTextViewEnterPass.setText("Wrong Password");
                showWarning("Incorrect password!");
                // UpdateTable writes through this field, so it must be set before execute is
                // called.
                databaseHandler = DatabaseHandler.getInstance(ProtectorService.this);
                String packageName =
                        activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
                Log.v("hi", "opening " + packageName);
                String currentTime = String.valueOf(System.currentTimeMillis());
                new UpdateTable(1, packageName, currentTime).execute();

            }

        }

    }

    /**
     * Empties only the slot texts and brings back the prompt; the tags stay, and the next round of
     * setVal overwrites them.
     */
    public void clear(View view) {
        mBtn1.setText("");
        mBtn3.setText("");
        mBtn2.setText("");
        mBtn4.setText("");
        mTextViewEnterPass.setVisibility(View.VISIBLE);
        linearLayoutPass.setVisibility(View.GONE);
    }

    /**
     * Shows the warning.
     *
     * @param msg the msg
     */
    public void showWarning(String msg) {
        Toast.makeText(ProtectorService.this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * The lookup result is not used; the answer is only whether NameNotFoundException is thrown.
     */
    public boolean isPackageInstalled(String targetPackage) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Start alarm.
     *
     * @param c the c
     */
    private static final void startAlarm(Context c) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = getServiceIntent(c);
        long interval = AppConstants.TRIGGER_INTERVAL;
        Log.d(TAG, "Scheduling alarm (interval=" + interval + ")");
        // ELAPSED_REALTIME counts from boot and does not wake the device; with a start time of
        // now, the first tick fires at once and then repeats every TRIGGER_INTERVAL ms.
        long startTime = SystemClock.elapsedRealtime();
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, startTime, interval, pi);
    }

    /**
     * Gets the service intent.
     *
     * @param c the c
     * @return the service intent
     */
    private static final PendingIntent getServiceIntent(Context c) {
        // Built once per process with REQUEST_CODE, so the cancel in stopAlarm matches the alarm
        // set by startAlarm.
        if (service_intent == null) {
            Intent i = new Intent(c, ProtectorService.class);
            service_intent = PendingIntent.getService(c, REQUEST_CODE, i, 0);
        }
        return service_intent;
    }

    /**
     * Stop alarm.
     *
     * @param c the c
     */
    private static final void stopAlarm(Context c) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = getServiceIntent(c);
        am.cancel(pi);
    }

    /**
     * The Class PackageStateReceiver is a broadcast receiver used to register for any application install/uninstall/update events.
     * If a protected application is no longer installed, remove it from the protected applications list
     */
    private final class PackageStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On any add, change, remove or replace of a package, every selected app is checked,
            // and rows are deleted for those no longer installed; a row is found by appId, the
            // String.hashCode of its package name turned into text.
            ArrayList<AppInfo> selectedAppInfoList =
                    (ArrayList<AppInfo>) DatabaseHandler.getInstance(ProtectorService.this)
                            .getSelectedAppInfo();
            if (selectedAppInfoList != null && selectedAppInfoList.size() > 0) {
                for (AppInfo appinfo : selectedAppInfoList) {
                    if (!isPackageInstalled(appinfo.getPackageName())) {
                        DatabaseHandler.getInstance(ProtectorService.this).delete(DatabaseConstants.TABLE_SOCIAL_NETWORK_LOCKER,
                                "appId=?", new String[]{String
                                        .valueOf(appinfo.getPackageName().hashCode())});
                    }
                }
            }
        }
    }

    /**
     * The Class ScreenStatusReceiver is a broadcast receiver use to register for screen on or off status
     */
    private final class ScreenStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Emptying lastPackageName makes the next poll treat the front app as new, so a
            // selected app that was open before the screen went off is covered again.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.d(TAG, "Screen ON");
                lastPackageName = "";
                startAlarm(ProtectorService.this);
            }
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d(TAG, "Screen OFF");
                // With the alarm cancelled, polling stops while the screen is off.
                stopAlarm(ProtectorService.this);
            }
        }
    }

    /**
     * Writes the failed-attempt status and time on a background thread to the row whose pckgName
     * matches, using the outer databaseHandler field.
     */
    public class UpdateTable extends AsyncTask {
        private String packageName;
        private String time;
        private int status;

        public UpdateTable(int tempStatus, String pacakage, String time) {
            status = tempStatus;
            packageName = pacakage;
            this.time = time;
        }

        @Override
        protected Object doInBackground(Object... params) {
            Log.v("hi", "UpdateTable");
            String whereClause = "pckgName = ?";
            ContentValues updateValues = new ContentValues();
            updateValues.put(DatabaseConstants.SOCIAL_NETWORK_LOCKER_UNSUCCESSFULL_ATTEMPT, status);
            updateValues.put(DatabaseConstants.SOCIAL_NETWORK_LOCKER_UNSUCCESSFULL_ATTEMPT_DATETIME, time);
            databaseHandler.update(DatabaseConstants.TABLE_SOCIAL_NETWORK_LOCKER,
                    updateValues, whereClause, new String[]{packageName});
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            //not using now
        }
    }

}
