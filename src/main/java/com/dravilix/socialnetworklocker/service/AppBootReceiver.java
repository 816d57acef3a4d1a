package com.dravilix.socialnetworklocker.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravilix.socialnetworklocker.db.AppInfo;
import com.dravilix.socialnetworklocker.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * The Class AppBootReceiver is used to start application service once device
 * boot is completed to protect selected applications from any access
 */
public class AppBootReceiver extends BroadcastReceiver {
    private String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";
    private DatabaseHandler databaseHandler;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the boot broadcast starts the service. It also needs at least one selected app, so
        // a null or empty list starts nothing.
        if (BOOT_ACTION.equals(intent.getAction())) {
            databaseHandler = DatabaseHandler.getInstance(context);
            ArrayList<AppInfo> arrselectedAppList = getSelectedAppList();
            if (arrselectedAppList != null && arrselectedAppList.size() > 0) {
                Intent startServiceIntent = new Intent(context, ProtectorService.class);
                context.startService(startServiceIntent);
            }
        }
    }

    /**
     * Gets the selected application list.
     *
     * @return the selected app list
     */
    private ArrayList<AppInfo> getSelectedAppList() {
        // The cast throws ClassCastException if the handler returns a List that is not an
        // ArrayList.
        ArrayList<AppInfo> resolveList =
                (ArrayList<AppInfo>) databaseHandler.getSelectedAppInfo();
        return resolveList;
    }
}
