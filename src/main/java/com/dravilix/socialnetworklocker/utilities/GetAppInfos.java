/*
 * Builds the app list shown for locking on a background thread and returns it to a listener.
 * onPreExecute may show a spinner that cannot be cancelled. doInBackground calls
 * UiUtility.getApps, which merges listed, installed social network apps with what the database
 * adds. onPostExecute delivers the result and closes the dialog.
 */
package com.dravilix.socialnetworklocker.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dravilix.socialnetworklocker.db.AppInfo;

import java.util.ArrayList;

public class GetAppInfos extends AsyncTask<String, Void, String> {

    private Context mContext;
    private GetAppInfoListener getAppInfoListener;
    private ArrayList<AppInfo> appInfos;
    private ProgressDialog pd;
    private boolean isProgreesReq;

    /**
     * isProgrees chooses whether a blocking dialog is shown while the list loads.
     */
    public GetAppInfos(Activity mActivity, GetAppInfoListener tempGetAppInfoListener, boolean isProgrees) {
        this.mContext = mActivity;
        this.getAppInfoListener = tempGetAppInfoListener;
        this.isProgreesReq = isProgrees;
    }

    @Override
    protected void onPreExecute() {
        if (isProgreesReq) {
            pd = new ProgressDialog(mContext);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        // On the first run getApps also inserts database rows, so that work happens here, off the
        // UI thread.
        appInfos = UiUtility.getApps(mContext);
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // No callback is made for a null or empty result.
        if ((appInfos != null) && (appInfos.size() > 0)) {
            getAppInfoListener.onGetAppListener(appInfos);
        }
        dismissProgress();
    }

    /**
     * Dismisses the progress dialog, for an activity destroyed before the list arrives.
     */
    public void dismissProgress() {
        // Depends on onPreExecute having created pd when the flag is set.
        if (isProgreesReq) {
            pd.dismiss();
        }
    }
}
