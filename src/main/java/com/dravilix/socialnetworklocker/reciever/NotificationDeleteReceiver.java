/*
 * Clears all of this app's notifications when a broadcast arrives. NotificationReceiver sets this
 * receiver as its notification's delete intent, so dismissing that notification clears every
 * notification the app has posted.
 */
package com.dravilix.socialnetworklocker.reciever;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationDeleteReceiver extends BroadcastReceiver {

	public NotificationDeleteReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("onReceive: ", "inside NotificationDeleteReceiver");
		NotificationManager nMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancelAll();
	}
}
