/*
 * Reschedules the NotificationReceiver alarm as a non-first run, so it is set for 8:00 one week
 * ahead, whenever this receiver gets a broadcast.
 */
package com.dravilix.socialnetworklocker.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DateChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		NotificationReceiver.schedule(context, false);
		Log.v("Schedule: ", "inside DateChangedReceiver");


	}

}
