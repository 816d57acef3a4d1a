package com.dexati.adclient;

import android.content.Context;

/**
 * Stand-in for the Dexati ad SDK, which is not rebuilt here: it only lets LockedAppsScreen make
 * its one call, and shows no ads.
 */
public class Dexati {

    public static void initialize(Context context) {
    }
}
