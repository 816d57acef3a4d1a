/*
 * Robolectric tests for the report of failed unlock attempts and for the list screen it opens.
 * Failed attempts are written straight into the locker table, in the same columns the protector
 * service uses. The report is driven through the alarm manager shadow: a date change schedules
 * NotificationReceiver, firing the alarm posts the notification, and every firing must set the
 * alarm again. The isFirstTime preference decides whether a firing posts anything.
 */
package com.dravilix.socialnetworklocker;

import static com.dravilix.socialnetworklocker.TestSupport.context;
import static com.dravilix.socialnetworklocker.TestSupport.prefs;
import static com.dravilix.socialnetworklocker.TestSupport.settle;
import static com.dravilix.socialnetworklocker.TestSupport.storeApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.socialnetworklocker.db.DatabaseHandler;
import com.dravilix.socialnetworklocker.reciever.NotificationDeleteReceiver;
import com.dravilix.socialnetworklocker.reciever.NotificationReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Jobs 8 and 9: the weekly report of failed attempts and the list it opens. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
    /**
     * One week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
     */
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    /** Stores a failed attempt on the app's row as ProtectorService does. */
    private static void failedAttempt(String packageName, long when) {
        // Updates only the row whose package matches, so an app that was never stored gets no
        // attempt.
        ContentValues values = new ContentValues();
        values.put("unsuccessfull", 1);
        values.put("datetime", String.valueOf(when));
        DatabaseHandler.getInstance(context()).update("socialNetworkLockerTable", values,
                "pckgName = ?", new String[] {packageName});
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Today's 08:00 plus the given days, to the second. */
    private static long eightOClock(long plus) {
        // Calendar.getInstance keeps the current milliseconds, and the division by 1000 drops
        // them, so two times that differ only in milliseconds compare equal. With plus 0 the
        // result is today's 08:00:00 in seconds.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 8);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        return (today.getTimeInMillis() + plus) / 1000;
    }

    /** Fires the alarm that is set for NotificationReceiver and checks that it is set again. */
    private static void fireAndExpectRearmed(long plus) {
        // Takes the earliest scheduled alarm as the receiver's own; the idle lets the broadcast it
        // sends run before the next alarm is read.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(eightOClock(plus), alarms().peekNextScheduledAlarm().triggerAtTime / 1000);
    }

    private static Notification report(boolean isFirstTime) {
        // Sets isFirstTime before the date change, so the firing that follows sees the chosen
        // value.
        prefs().edit().putBoolean("isFirstTime", isFirstTime).commit();
        context().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        fireAndExpectRearmed(WEEK);
        // The report is the notification posted under id 3220.
        return shadowOf(notifications()).getNotification(3220);
    }

    @Test
    public void theWeeklyReportCountsTheAppsWithFailedAttempts() {
        storeApp("com.whatsapp", "WhatsApp", true);
        storeApp("com.facebook.katana", "Facebook", true);
        storeApp("com.example.notes", "Notes", true);
        // Three locked apps, two of them with a failed attempt, so the title counts 2.
        failedAttempt("com.whatsapp", System.currentTimeMillis());
        failedAttempt("com.facebook.katana", System.currentTimeMillis());

        Notification notification = report(false);
        assertEquals("2 " + context().getString(R.string.unsucess),
                notification.extras.getString(Notification.EXTRA_TITLE));
        // A report with attempts opens the attempts list, and dismissing it goes to
        // NotificationDeleteReceiver.
        assertEquals(UnsuccessfullAttempts.class.getName(), shadowOf(notification.contentIntent)
                .getSavedIntent().getComponent().getClassName());
        assertEquals(NotificationDeleteReceiver.class.getName(), shadowOf(notification.deleteIntent)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withNoFailedAttemptTheReportOpensTheLoginScreen() {
        storeApp("com.whatsapp", "WhatsApp", true);
        Notification notification = report(false);
        // With no failed attempt the count is 0, and the report opens the login screen instead.
        assertEquals("0 " + context().getString(R.string.unsucess),
                notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(LoginScreen.class.getName(), shadowOf(notification.contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theFirstRunsPostNothing() {
        prefs().edit().putBoolean("isFirstTime", true).commit();
        // Schedules the first run for today at 08:00. Firing it clears isFirstTime and sets the
        // alarm a week later, yet neither that firing nor the next one posts a notification.
        NotificationReceiver.schedule(context(), true);
        fireAndExpectRearmed(0);
        assertFalse(prefs().getBoolean("isFirstTime", true));
        fireAndExpectRearmed(WEEK);
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void dismissingTheReportClearsTheNotifications() {
        Notification notification = report(false);
        assertEquals(1, shadowOf(notifications()).size());
        // Sending the saved delete intent clears every notification.
        context().sendBroadcast(shadowOf(notification.deleteIntent).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void theListShowsEachAppWithItsAttemptTime() throws Exception {
        storeApp("com.whatsapp", "WhatsApp", true);
        storeApp("com.facebook.katana", "Facebook", true);
        storeApp("com.example.notes", "Notes", true);
        // A fixed time, so the expected text does not depend on when the test runs.
        long when = 1765000000000L;
        failedAttempt("com.whatsapp", when);
        failedAttempt("com.facebook.katana", when + 60000);

        Activity screen = Robolectric.buildActivity(UnsuccessfullAttempts.class).setup().get();
        settle();
        ListView list = (ListView) screen.findViewById(R.id.listView_unsuccessfull_attempts);
        TestSupport.layout(list);
        assertEquals(2, list.getChildCount());
        // Facebook's attempt is a minute later than WhatsApp's and comes first, so the newest
        // attempt is listed at the top.
        assertEquals("Facebook", text(list, 0, R.id.txtAppName));
        // The time shows in the local zone as hh:mm:ss aa dd/MM/yyyy.
        assertEquals(new SimpleDateFormat("hh:mm:ss aa dd/MM/yyyy").format(new Date(when + 60000)),
                text(list, 0, R.id.txtTime));
        assertEquals("WhatsApp", text(list, 1, R.id.txtAppName));
    }

    @Test
    public void withNoAttemptTheListStaysEmpty() throws Exception {
        storeApp("com.whatsapp", "WhatsApp", true);
        Activity screen = Robolectric.buildActivity(UnsuccessfullAttempts.class).setup().get();
        settle();
        // With no failed attempt stored, no adapter is set on the list.
        assertNull(((ListView) screen.findViewById(R.id.listView_unsuccessfull_attempts))
                .getAdapter());
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
