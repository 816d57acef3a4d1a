/*
 * Callback receiving a loaded list of apps on the UI thread.
 */
package com.dravilix.socialnetworklocker.utilities;

import com.dravilix.socialnetworklocker.db.AppInfo;

import java.util.List;

public interface GetAppInfoListener {
    public void onGetAppListener(List<AppInfo> appInfoLists);
}
