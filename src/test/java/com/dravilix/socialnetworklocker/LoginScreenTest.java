/*
 * Robolectric tests for the launcher screen's PIN handling: a first launch sets a PIN by entering
 * it twice and confirming, and later launches compare each entry with the saved PIN. Digits are
 * tapped by their button text through TestSupport.tap, and the four boxes and the title show which
 * step the screen is on. Dialog buttons post their clicks, so press idles the main looper before
 * the test checks what the click did.
 */
package com.dravilix.socialnetworklocker;

import static com.dravilix.socialnetworklocker.TestSupport.context;
import static com.dravilix.socialnetworklocker.TestSupport.prefs;
import static com.dravilix.socialnetworklocker.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dravilix.socialnetworklocker.reciever.NotificationReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 and 2: setting the PIN and logging in on the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    /**
     * Reads the PIN saved under the key named by R.string.password, or null when none is saved.
     */
    private static String savedPin() {
        return prefs().getString(context().getString(R.string.password), null);
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString();
    }

    /**
     * Joins the text of the four PIN boxes, so "" means all are cleared and "***" means three
     * digits are entered.
     */
    private static String boxes(Activity screen) {
        return "" + ((TextView) screen.findViewById(R.id.button_pass_1)).getText()
                + ((TextView) screen.findViewById(R.id.button_pass_2)).getText()
                + ((TextView) screen.findViewById(R.id.button_pass_3)).getText()
                + ((TextView) screen.findViewById(R.id.button_pass_4)).getText();
    }

    private static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Clicks a button of the latest dialog and runs the click that the dialog posts. */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Without this idle the posted click has not run, and the checks that follow would see the
        // old state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity enterNewPinTwice(String first, String second) throws Exception {
        Activity screen = TestSupport.launch();
        View root = screen.getWindow().getDecorView();
        tap(root, first);
        tap(root, second);
        return screen;
    }

    @Test
    public void firstLaunchSetsThePinAndOpensTheAppList() throws Exception {
        // A first launch shows the heading, sets isFirstTime and schedules an alarm for
        // NotificationReceiver.
        Activity screen = TestSupport.launch();
        assertEquals(context().getString(R.string.heading), title(screen));
        assertTrue(prefs().getBoolean("isFirstTime", false));
        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        assertEquals(NotificationReceiver.class.getName(), shadowOf(shadowOf(alarms)
                .getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        View root = screen.getWindow().getDecorView();
        tap(root, "471");
        assertEquals("***", boxes(screen));
        tap(root, "9");
        // The fourth digit ends the first entry, clears the boxes and asks for the PIN again.
        assertEquals("Re-enter password", title(screen));
        assertEquals("", boxes(screen));
        tap(root, "4719");
        assertEquals(context().getString(R.string.pwd_confrm_msg), latestDialogMessage());
        // Only the positive button of the confirmation saves the PIN, then opens the app list and
        // finishes.
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("4719", savedPin());
        assertEquals(InstalledAppsScreen.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDifferentSecondEntryIsRefused() throws Exception {
        enterNewPinTwice("4719", "4718");
        // A second entry that differs from the first shows a warning and saves nothing.
        assertEquals(context().getString(R.string.wrong_pwd_reenter), latestDialogMessage());
        assertNull(savedPin());
    }

    @Test
    public void resetStartsTheSetupOver() throws Exception {
        Activity screen = enterNewPinTwice("4719", "4719");
        // The negative button discards both entries and returns to the heading. The eight taps
        // after it are the PIN 1234 entered twice, which the positive button then saves.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(savedPin());
        assertEquals(context().getString(R.string.heading), title(screen));
        tap(screen.getWindow().getDecorView(), "12341234");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1234", savedPin());
    }

    @Test
    public void theSavedPinOpensTheAppList() throws Exception {
        prefs().edit().putString(context().getString(R.string.password), "4719").commit();
        Activity screen = TestSupport.launch();
        // With a saved PIN the screen asks for it, and a matching entry opens the list with no
        // confirmation dialog.
        assertEquals(context().getString(R.string.numpass), title(screen));
        tap(screen.getWindow().getDecorView(), "4719");
        assertEquals(InstalledAppsScreen.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aWrongPinWarnsAndClearsTheBoxes() throws Exception {
        prefs().edit().putString(context().getString(R.string.password), "4719").commit();
        Activity screen = TestSupport.launch();
        View root = screen.getWindow().getDecorView();
        tap(root, "1234");
        // A wrong entry warns, clears the boxes, opens nothing and leaves the saved PIN as it was.
        assertEquals("Incorrect password!", latestDialogMessage());
        assertEquals("", boxes(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("4719", savedPin());

        tap(root, "47");
        // Clear empties a partial entry, here two digits, and Cancel finishes the screen.
        TestSupport.withText(root, context().getString(R.string.clear)).get(0).performClick();
        assertEquals("", boxes(screen));
        TestSupport.withText(root, context().getString(R.string.cancel)).get(0).performClick();
        assertTrue(screen.isFinishing());
    }
}
