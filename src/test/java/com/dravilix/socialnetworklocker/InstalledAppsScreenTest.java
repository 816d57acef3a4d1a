/*
 * Robolectric tests for the screen that chooses which apps to lock and for the screen that adds
 * more apps to it. Each test installs fake launcher apps, opens a screen, works its rows through
 * the helpers below and checks the stored columns through TestSupport.column. The database is
 * reset after every test, so each one starts with no rows. The helpers find rows by their visible
 * name, so the list must be laid out before its children exist.
 */
package com.dravilix.socialnetworklocker;

import static com.dravilix.socialnetworklocker.TestSupport.column;
import static com.dravilix.socialnetworklocker.TestSupport.context;
import static com.dravilix.socialnetworklocker.TestSupport.installLauncherApp;
import static com.dravilix.socialnetworklocker.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.socialnetworklocker.db.AppInfo;
import com.dravilix.socialnetworklocker.db.DatabaseHandler;
import com.dravilix.socialnetworklocker.service.ProtectorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

/** Jobs 3 and 4: choosing the apps to lock, and adding more apps. */
@RunWith(RobolectricTestRunner.class)
public class InstalledAppsScreenTest {

    /**
     * Installs four launcher apps. On a first visit the screen lists only com.whatsapp and
     * com.facebook.katana; the other two appear only once stored or on the add screen.
     */
    private static void installApps() {
        installLauncherApp("com.whatsapp", "WhatsApp");
        installLauncherApp("com.facebook.katana", "Facebook");
        installLauncherApp("com.example.notes", "Notes");
        installLauncherApp("com.example.camera", "Camera");
    }

    /**
     * Rows stored by one test would otherwise appear in the next test's lists.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    /**
     * Runs the full setup lifecycle, then settles, because the screens load their lists in the
     * background while a loading dialog shows.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> screen)
            throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        settle();
        return controller;
    }

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.listViewApps);
    }

    /**
     * Reads names from the adapter rather than from the views, so rows not laid out are included,
     * in the adapter's order.
     */
    private static List<String> names(Activity screen) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list(screen).getAdapter().getCount(); i++) {
            names.add(((AppInfo) list(screen).getAdapter().getItem(i)).getAppName());
        }
        return names;
    }

    /**
     * Lays the list out first, because unbound rows have no children to search. Only visible rows
     * are matched, and an AssertionError naming the row is thrown when none matches.
     */
    private static CheckBox box(Activity screen, String name) {
        ListView list = list(screen);
        TestSupport.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.txtAppName))
                    .getText().toString())) {
                return (CheckBox) list.getChildAt(i).findViewById(R.id.checkBoxStatus);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Long-presses the row that holds the checkbox, expects a dialog titled with the app name,
     * confirms it and settles so the removal is done.
     */
    private static void longPressAndConfirm(Activity screen, String name) throws Exception {
        ((View) box(screen, name).getParent()).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(name,
                ((TextView) dialog.findViewById(R.id.textView_title)).getText().toString());
        dialog.findViewById(R.id.button_ok).performClick();
        settle();
    }

    @Test
    public void listsTheSocialAppsLockedAndTogglesTheirStatus() throws Exception {
        installApps();
        Activity screen = open(InstalledAppsScreen.class).get();
        // Opening the screen starts the protector service.
        assertEquals(ProtectorService.class.getName(),
                shadowOf(screen).getNextStartedService().getComponent().getClassName());
        assertEquals(List.of("Facebook", "WhatsApp"), names(screen));
        for (String app : new String[] {"com.facebook.katana", "com.whatsapp"}) {
            // A first visit stores each listed social app as locked (status 1) and as a default
            // app (viewerApp 1).
            assertEquals("1", column(app, "status"));
            assertEquals("1", column(app, "viewerApp"));
        }
        assertTrue(box(screen, "Facebook").isChecked());

        // Each click flips the stored status, here 1 to 0 and back to 1.
        box(screen, "Facebook").performClick();
        settle();
        assertEquals("0", column("com.facebook.katana", "status"));
        box(screen, "Facebook").performClick();
        settle();
        assertEquals("1", column("com.facebook.katana", "status"));
    }

    @Test
    public void laterListingsReadTheStoredStatusInsteadOfStoringAgain() throws Exception {
        installApps();
        open(InstalledAppsScreen.class).destroy();
        // Unlocks Facebook directly in the database between two visits, so the second visit can
        // only show it unchecked if it reads the stored row.
        DatabaseHandler.getInstance(context()).update(
                "UPDATE socialNetworkLockerTable SET status=0 WHERE pckgName='com.facebook.katana'");
        Activity screen = open(InstalledAppsScreen.class).get();
        assertFalse(box(screen, "Facebook").isChecked());
        assertTrue(box(screen, "WhatsApp").isChecked());
        assertEquals("0", column("com.facebook.katana", "status"));
        Cursor rows = DatabaseHandler.getInstance(context()).executeQuery(
                "SELECT * FROM socialNetworkLockerTable");
        // Still two rows after the second visit, so the listing did not insert the apps a second
        // time.
        assertEquals(2, rows.getCount());
        rows.close();
    }

    @Test
    public void aSocialAppCannotBeRemovedButAnAddedOneCan() throws Exception {
        installApps();
        TestSupport.storeApp("com.example.notes", "Notes", false);
        Activity screen = open(InstalledAppsScreen.class).get();
        assertEquals(List.of("Facebook", "Notes", "WhatsApp"), names(screen));

        // A default app is refused with a toast and keeps its row.
        longPressAndConfirm(screen, "Facebook");
        assertEquals("Default Apps canot be removed...", ShadowToast.getTextOfLatestToast());
        assertEquals("1", column("com.facebook.katana", "viewerApp"));

        // A non-default app loses its row, and the list drops it without being reopened.
        longPressAndConfirm(screen, "Notes");
        assertNull(column("com.example.notes", "pckgName"));
        assertEquals(List.of("Facebook", "WhatsApp"), names(screen));
    }

    @Test
    public void selectAllLocksAndUnlocksEveryListedApp() throws Exception {
        installApps();
        Activity screen = open(InstalledAppsScreen.class).get();
        // Facebook is unlocked first so that the first select-all click has a row to turn back to
        // 1.
        box(screen, "Facebook").performClick();
        settle();
        CheckBox selectAll = (CheckBox) screen.findViewById(R.id.checkbox_selectall);
        selectAll.performClick();
        TestSupport.layout(list(screen));
        settle();
        assertEquals("1", column("com.facebook.katana", "status"));
        // The second click unlocks every listed app, WhatsApp included.
        selectAll.performClick();
        TestSupport.layout(list(screen));
        settle();
        assertEquals("0", column("com.facebook.katana", "status"));
        assertEquals("0", column("com.whatsapp", "status"));
    }

    @Test
    public void selectAllOnAnEmptyListDoesNothing() throws Exception {
        // With no app installed the adapter stays null, and a select-all click must not fail.
        Activity empty = open(InstalledAppsScreen.class).get();
        ((CheckBox) empty.findViewById(R.id.checkbox_selectall)).performClick();
        assertNull(list(empty).getAdapter());
    }

    @Test
    public void recreatingAScreenWhileItLoadsClosesItsLoadingDialog() throws Exception {
        installApps();
        for (Class<? extends Activity> screen : List.of(InstalledAppsScreen.class,
                AddAppsScreen.class, UnsuccessfullAttempts.class)) {
            // The held executor keeps the list loading while the screen is recreated, as on
            // rotation.
            CountDownLatch hold = new CountDownLatch(1);
            // This task fills the serial executor until the latch opens, so the screen's loading
            // task waits behind it and the loading dialog is still up when the screen is
            // recreated.
            AsyncTask.SERIAL_EXECUTOR.execute(new FutureTask<Void>(() -> {
                hold.await();
                return null;
            }));
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(screen).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            controller.recreate();
            // Read before the latch opens, so a closed dialog here is due to the recreation and
            // not to the loading finishing.
            boolean leftShowing = loading.isShowing();
            hold.countDown();
            settle();
            assertFalse(screen.getSimpleName(), leftShowing);
        }
    }

    @Test
    public void backKeepsTheServiceOnlyWhileAppsAreListed() throws Exception {
        // With nothing listed, back stops the service.
        Activity empty = open(InstalledAppsScreen.class).get();
        assertNull(list(empty).getAdapter());
        empty.onBackPressed();
        assertEquals(ProtectorService.class.getName(),
                shadowOf(empty).getNextStoppedService().getComponent().getClassName());

        installApps();
        Activity screen = open(InstalledAppsScreen.class).get();
        // Drains the start made on opening, so the next check sees only the start made by back.
        shadowOf(screen).getNextStartedService();
        screen.onBackPressed();
        assertEquals(ProtectorService.class.getName(),
                shadowOf(screen).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void addedAppsAreStoredAndListedAfterReturning() throws Exception {
        installApps();
        Activity installed = open(InstalledAppsScreen.class).get();
        installed.findViewById(R.id.button_add_apps).performClick();
        // Reuses the intent the add button started for a result, both to build the add screen and
        // to deliver its result later.
        Intent addApps = shadowOf(installed).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(AddAppsScreen.class, addApps).setup().get();
        settle();
        // The add screen lists every launcher app, this app itself included, sorted by name, with
        // the social apps already checked.
        assertEquals(List.of("Camera", "Facebook", "Notes", "Social Network Locker", "WhatsApp"),
                names(screen));
        assertTrue(box(screen, "Facebook").isChecked());
        assertFalse(box(screen, "Notes").isChecked());

        box(screen, "Notes").performClick();
        box(screen, "Camera").performClick();
        settle();
        // Checking an app stores it at once as a non-default app (viewerApp 0).
        assertEquals("0", column("com.example.notes", "viewerApp"));
        assertEquals("0", column("com.example.camera", "viewerApp"));
        box(screen, "Camera").performClick();
        settle();
        // Unchecking it again deletes its row.
        assertNull(column("com.example.camera", "pckgName"));
        screen.findViewById(R.id.save_selected_button).performClick();
        assertTrue(screen.isFinishing());

        // Any result, even RESULT_CANCELED, makes the list screen reload and show Notes.
        shadowOf(installed).receiveResult(addApps, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(List.of("Facebook", "Notes", "WhatsApp"), names(installed));
    }
}
