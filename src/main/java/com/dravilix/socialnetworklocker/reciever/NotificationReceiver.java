/*
 * Posts a notification that counts the apps with unsuccessful unlock attempts, and reschedules
 * itself each time through AlarmManager. schedule sets an alarm for 8:00 today, or for one week
 * later when it is not the first run, and the alarm's broadcast comes back to onReceive. On the
 * first broadcast after install, onReceive only stores a flag and reschedules; on later broadcasts
 * it posts the notification and then schedules again. The static fields mIsFirstTime and mContext
 * carry state from the static schedule call and onReceive into notifyUnsuccessfullAttempts.
 */
package com.dravilix.socialnetworklocker.reciever;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dravilix.socialnetworklocker.LoginScreen;
import com.dravilix.socialnetworklocker.R;
import com.dravilix.socialnetworklocker.UnsuccessfullAttempts;
import com.dravilix.socialnetworklocker.db.AppInfo;
import com.dravilix.socialnetworklocker.utilities.UiUtility;

import java.util.ArrayList;
import java.util.Calendar;

public class NotificationReceiver extends BroadcastReceiver {
	private static final int EVENT_CHECK_HOUR_OF_DAY = 8;
	private static final int EVENT_CHECK_MINUTE_OF_DAY = 0;
	/**
	 * Set on every schedule call; when it is true, notifyUnsuccessfullAttempts builds the
	 * notification but does not post it.
	 */
	private static boolean mIsFirstTime;
	private static final int EVENT_AFTER_7_ID = 3217 + 3;
	private static ArrayList<AppInfo> appInfos;
	private static Context mContext;
	private String HOLIDAY_NEXT_WEEK = "holiday after 7 days are ";
	private NotificationManager mManager;

	public NotificationReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		SharedPreferences prefs = mContext.getSharedPreferences(
				mContext.getString(R.string.app_name), Context.MODE_PRIVATE);

		// The flag defaults to true, so only the first broadcast after install takes this branch;
		// commit writes false synchronously before the schedule call.
		if (prefs.getBoolean("isFirstTime", true)) {
			prefs.edit().putBoolean("isFirstTime", false).commit();
			schedule(mContext, true);

		} else {
			// notifyUnsuccessfullAttempts reads mIsFirstTime, which holds the value from the last
			// schedule call in this process.
			notifyUnsuccessfullAttempts(EVENT_AFTER_7_ID, HOLIDAY_NEXT_WEEK);
			// This branch runs only after the flag was read as false, so this passes false and the
			// next alarm lands a week later.
			schedule(context, prefs.getBoolean("isFirstTime", true));
		}

	}

	public static void schedule(Context context, boolean isFirstTime) {

		Log.v("Schedule: ", " inside schedule");
		Intent intent = new Intent(context, NotificationReceiver.class);

		// With request code 0, flags 0 and the same explicit intent, every call gets the same
		// PendingIntent, so cancel removes the alarm set by an earlier call.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
				0);
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pending);

		Calendar currentCalendar = Calendar.getInstance();
		// Only the time of day changes and the date stays today, so a first-run call made after
		// 8:00 gives a time already past, which AlarmManager delivers at once.
		currentCalendar.set(Calendar.HOUR_OF_DAY, EVENT_CHECK_HOUR_OF_DAY);
		currentCalendar.set(Calendar.MINUTE, EVENT_CHECK_MINUTE_OF_DAY);
		currentCalendar.set(Calendar.SECOND, 0);
		mIsFirstTime = isFirstTime;
		if (!isFirstTime) {
			Log.v("Schedule: ", " inside isFirstTime");
			// 604800000 ms is 7 × 24 × 3600 × 1000, one week; for example, today at 08:00:00
			// becomes the same time seven days later.
			currentCalendar.setTimeInMillis(currentCalendar.getTimeInMillis()
					+ 604800000);
		}

		alarm.cancel(pending);
		// RTC uses wall-clock time and does not wake the device. The same intent and request code
		// 0 replace any earlier alarm.
		alarm.set(AlarmManager.RTC, currentCalendar.getTimeInMillis(), pending);

	}

	public void notifyUnsuccessfullAttempts(int notifId, String prefix) {
		Log.v("Schedule: ", " inside notifyUnsuccessfullAttempts");

		mManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		appInfos = UiUtility.getUnsuccessfullAttemptsApps(mContext);
		Intent notificationIntent;
		// With at least one recorded failure, a tap opens UnsuccessfullAttempts; otherwise it
		// opens LoginScreen and the title reads 0.
		if (appInfos.size() > 0) {
			notificationIntent = new Intent(mContext,
					UnsuccessfullAttempts.class);
		} else {
			notificationIntent = new Intent(mContext, LoginScreen.class);
		}
		notificationIntent.putExtra("notifyId", notifId);

		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code, so the tap
		// carries the newly built intent and its notifyId extra.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext,
				notifId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		String tickerText = mContext.getString(R.string.app_name);

		String contentTitle = appInfos.size() + " "
				+ mContext.getString(R.string.unsucess);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				mContext).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(contentTitle)
				.setTicker(tickerText).setContentIntent(contentIntent);
		builder.setAutoCancel(true);
		// Swiping the notification away fires NotificationDeleteReceiver, which cancels every
		// notification this app has posted.
		builder.setDeleteIntent(PendingIntent.getBroadcast(mContext, 0, new Intent(mContext, NotificationDeleteReceiver.class), 0));

		if (!mIsFirstTime) // Don't show the first time after install
			mManager.notify(notifId, builder.build());
	}

}
