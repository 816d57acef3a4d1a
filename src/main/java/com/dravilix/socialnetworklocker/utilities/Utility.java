/*
 * Loads the package names of the social network apps from a CSV file bundled in the app's assets.
 */
package com.dravilix.socialnetworklocker.utilities;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Utility {

    /**
     * Name of the asset opened through context.getAssets().
     */
    private static final String SOCIAL_NETWORK_CSV = "social_network_apps.csv";

    /**
     * Reads the package names of the social network apps shipped in the assets, one per line.
     */
    public static ArrayList<String> readCSVFile(Context context) {
        ArrayList<String> packageNames = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(SOCIAL_NETWORK_CSV)));
            String line;
            while ((line = reader.readLine()) != null) {
                // Skips blank and whitespace-only lines and stores the others trimmed, so "
                // com.whatsapp " becomes "com.whatsapp".
                if (line.trim().length() > 0) {
                    packageNames.add(line.trim());
                }
            }
            reader.close();
        } catch (IOException e) {
            Log.e("Utility", "Cannot read " + SOCIAL_NETWORK_CSV, e);
        }
        return packageNames;
    }
}
