/*
 * Robolectric tests for the protector service that covers a locked app with a PIN window, and for
 * the receivers around it. Each test starts from a saved PIN of 4719, two locked apps, one
 * unlocked app and a freshly created service. poll fakes the app in front and delivers a start
 * command, and the window manager shadow shows whether a locker window was added. Screen, package
 * and boot broadcasts are sent through the real context and run by idling the main looper.
 */
package com.dravilix.socialnetworklocker;

import static com.dravilix.socialnetworklocker.TestSupport.column;
import static com.dravilix.socialnetworklocker.TestSupport.context;
import static com.dravilix.socialnetworklocker.TestSupport.settle;
import static com.dravilix.socialnetworklocker.TestSupport.storeApp;
import static com.dravilix.socialnetworklocker.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravilix.socialnetworklocker.db.DatabaseHandler;
import com.dravilix.socialnetworklocker.service.AppBootReceiver;
import com.dravilix.socialnetworklocker.service.ProtectorService;
import com.dravilix.socialnetworklocker.utilities.PrefresUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/** Jobs 6 and 7: the locker window over a locked app, and protection from boot. */
@RunWith(RobolectricTestRunner.class)
public class ProtectorServiceTest {
    /**
     * Created in setUp and destroyed in tearDown, so each test gets its own service instance.
     */
    private ServiceController<ProtectorService> service;

    @Before
    public void setUp() throws Exception {
        PrefresUtility.updateSharedPreference(context(), context().getString(R.string.password), "4719");
        storeApp("com.whatsapp", "WhatsApp", true);
        storeApp("com.facebook.katana", "Facebook", true);
        storeApp("com.example.notes", "Notes", false);
        service = Robolectric.buildService(ProtectorService.class).create();
        // On a device the service's inflater gives its views the service as their context, so the
        // window's android:onClick names reach the service's handlers. Robolectric's gives them the
        // base context, so the service gets the device's inflater here.
        Field inflater = ProtectorService.class.getDeclaredField("inflater");
        // The field is not public. If it is renamed, getDeclaredField throws NoSuchFieldException
        // and every test fails in setUp.
        inflater.setAccessible(true);
        inflater.set(service.get(), LayoutInflater.from(context()).cloneInContext(service.get()));
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        TestSupport.resetDatabase();
    }

    /** Puts the package in front and delivers one polling start command. */
    private void poll(String packageName) {
        // Only this one task is reported, so its top activity is the only app the service can see
        // in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        service.startCommand(0, 1);
    }

    private static List<View> windows() {
        // The views added to the window manager; the locker window is the only one the service
        // adds here.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) context()
                .getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static void broadcast(Intent intent) {
        context().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<?> alarms() {
        // The tests take the single scheduled alarm to be the service's polling alarm.
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms();
    }

    @Test
    public void aLockedAppGetsTheLockerWindowUntilTheRightPin() throws Exception {
        poll("com.whatsapp");
        assertEquals(1, windows().size());
        View window = windows().get(0);

        // A wrong PIN changes the prompt, clears the boxes, shows a toast and marks the app's row
        // as a failed attempt stamped with the current time. The other locked app keeps no time.
        tap(window, "1234");
        settle();
        assertEquals("Wrong Password",
                ((TextView) window.findViewById(R.id.textview_enterpass)).getText().toString());
        assertEquals("", ((TextView) window.findViewById(R.id.button_pass_1)).getText().toString());
        assertEquals("Incorrect password!", ShadowToast.getTextOfLatestToast());
        assertEquals("1", column("com.whatsapp", "unsuccessfull"));
        long recorded = Long.parseLong(column("com.whatsapp", "datetime"));
        assertTrue(Math.abs(System.currentTimeMillis() - recorded) < 60000);
        assertNull(column("com.facebook.katana", "datetime"));

        // The correct PIN removes the window.
        tap(window, "4719");
        assertTrue(windows().isEmpty());
    }

    @Test
    public void cancelRemovesTheWindowAndGoesHome() {
        poll("com.facebook.katana");
        // Cancel removes the window and starts the home screen.
        TestSupport.withText(windows().get(0), context().getString(R.string.cancel)).get(0)
                .performClick();
        assertTrue(windows().isEmpty());
        Intent home = shadowOf(service.get()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void ownAndUnlockedAppsAreNeverCovered() {
        // Neither this app itself nor an unlocked app gets a window.
        poll(context().getPackageName());
        poll("com.example.notes");
        assertTrue(windows().isEmpty());
    }

    @Test
    public void screenOffStopsPollingAndScreenOnStartsItAgain() {
        poll("com.whatsapp");
        tap(windows().get(0), "4719");
        // Once unlocked, the same app is not covered again while the screen stays on.
        poll("com.whatsapp");
        assertTrue(windows().isEmpty());
        assertEquals(1, alarms().size());

        // Screen off cancels the polling alarm, and screen on sets it again. After that the same
        // app is covered again.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(alarms().isEmpty());
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(1, alarms().size());
        poll("com.whatsapp");
        assertEquals(1, windows().size());
    }

    @Test
    public void aPackageEventDeletesOnlyTheLockedAppsNoLongerInstalled() {
        // The package must be gone from the package manager before the removal broadcast, so only
        // its row is deleted and the other two rows stay.
        shadowOf(context().getPackageManager()).deletePackage("com.whatsapp");
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.whatsapp")));
        assertNull(column("com.whatsapp", "pckgName"));
        assertNotNull(column("com.facebook.katana", "pckgName"));
        assertNotNull(column("com.example.notes", "pckgName"));
    }

    @Test
    public void bootStartsTheServiceOnlyWhenAnAppIsLocked() throws Exception {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(ProtectorService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
        // Called directly with another action, the receiver starts nothing.
        new AppBootReceiver().onReceive(context(), new Intent(Intent.ACTION_DATE_CHANGED));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        DatabaseHandler.getInstance(context()).update(
                "UPDATE socialNetworkLockerTable SET status=0");
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
