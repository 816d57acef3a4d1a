/*
 * Loads every app that has a launcher activity off the main thread and hands the sorted list to a
 * listener. onPreExecute optionally shows a spinner that cannot be cancelled. doInBackground fills
 * appInfos through UiUtility.getAllApps. onPostExecute, back on the UI thread, delivers the list
 * and closes the dialog.
 */
package com.dravilix.socialnetworklocker.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dravilix.socialnetworklocker.db.AppInfo;

import java.util.ArrayList;

public class GetAllAppInfos extends AsyncTask<String, Void, String> {

    private Context mContext;
    private GetAppInfoListener getAppInfoListener;
    private ArrayList<AppInfo> appInfos;
    private ProgressDialog pd;
    private boolean isProgreesReq;

    /**
     * The activity also serves as the dialog's context; isProgrees decides whether a dialog is
     * created at all.
     */
    public GetAllAppInfos(Activity mActivity, GetAppInfoListener tempGetAppInfoListener, boolean isProgrees) {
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
        // appInfos is written on the worker thread and read in onPostExecute, which AsyncTask runs
        // only after this returns.
        appInfos = UiUtility.getAllApps(mContext);
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null or empty list never reaches the listener, so in that case the caller gets no
        // callback.
        if ((appInfos != null) && (appInfos.size() > 0)) {
            getAppInfoListener.onGetAppListener(appInfos);
        }
        dismissProgress();
    }

    /**
     * Dismisses the progress dialog, for an activity destroyed before the list arrives.
     */
    public void dismissProgress() {
        // pd is created only in onPreExecute, so with the flag set this relies on that method
        // having run first.
        if (isProgreesReq) {
            pd.dismiss();
        }
    }

}
