/*
 * Holds one app's data as the screens list it and as it is stored in the locker table, with no
 * logic of its own. Each field keeps the Java default (0, null or false) until its setter runs.
 */
package com.dravilix.socialnetworklocker.db;

import android.graphics.Bitmap;

/**
 * One app as listed on the screens and stored as a row of the locker table.
 */
public class AppInfo {
    private int appId;
    private String packageName;
    private String appName;
    private Bitmap appIcon;
    /**
     * Raw icon bytes, kept apart from the Bitmap in appIcon; nothing here converts one into the
     * other, so setting one leaves the other unchanged.
     */
    private byte[] icons;
    private boolean selected;
    private boolean defaultApp;
    private boolean isUnsuccessfull;
    /**
     * Kept as plain text; this class puts no format on it.
     */
    private String date;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * This is the only setter of packageName, and getPackageName reads the same field.
     */
    public void setPacakageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Bitmap getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Bitmap appIcon) {
        this.appIcon = appIcon;
    }

    public byte[] getIcons() {
        return icons;
    }

    public void setIcons(byte[] icons) {
        this.icons = icons;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDefaultApp() {
        return defaultApp;
    }

    public void setDefaultApp(boolean defaultApp) {
        this.defaultApp = defaultApp;
    }

    public boolean getIsUnsuccessfull() {
        return isUnsuccessfull;
    }

    public void setIsUnsuccessfull(boolean isUnsuccessfull) {
        this.isUnsuccessfull = isUnsuccessfull;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
