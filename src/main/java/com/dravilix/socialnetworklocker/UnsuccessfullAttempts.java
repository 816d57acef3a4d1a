/*
 * Lists apps from UiUtility.getUnsuccessfullAttemptsApps, loaded off the main thread by the inner
 * AsyncTask. When asked, the task shows a spinner dialog before it starts, then fetches the list
 * in doInBackground. Back on the main thread it hands a non-empty result to the activity's
 * onGetAppListener, which binds an UnsuccessfullAttemptsAdapter to the list view.
 */
package com.dravilix.socialnetworklocker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.dravilix.socialnetworklocker.adapters.UnsuccessfullAttemptsAdapter;
import com.dravilix.socialnetworklocker.db.AppInfo;
import com.dravilix.socialnetworklocker.utilities.GetAppInfoListener;
import com.dravilix.socialnetworklocker.utilities.UiUtility;

import java.util.ArrayList;
import java.util.List;

public class UnsuccessfullAttempts extends Activity implements GetAppInfoListener{

	private ListView mListView;
	private UnsuccessfullAttemptsAdapter unsuccessfullAttemptsAdapter;
	private ArrayList<AppInfo> appInfos;
	/**
	 * Kept so onDestroy can reach the task's progress dialog.
	 */
	private UnsuccessfullAttemptsAsynch unsuccessfullAttemptsAsynch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("hi", "onCreate");
		setContentView(R.layout.activity_unsuccessfull_attempts);
		if (appInfos != null && appInfos.size() > 0) {
			setAdapter(appInfos);
		} else {
			unsuccessfullAttemptsAsynch = new UnsuccessfullAttemptsAsynch(
					UnsuccessfullAttempts.this, UnsuccessfullAttempts.this, true);
			unsuccessfullAttemptsAsynch.execute();
		}
		// Looked up after the task starts; this works because onPostExecute runs on the main
		// thread only after onCreate has returned.
		mListView=(ListView)findViewById(R.id.listView_unsuccessfull_attempts);
	}

	@Override
	public void onGetAppListener(List<AppInfo> appInfos) {
		this.appInfos=(ArrayList<AppInfo>)appInfos;
		setAdapter(this.appInfos);
	}

	@Override
	protected void onDestroy() {
		// A list still loading when the screen goes, as on rotation, has its dialog closed here.
		if (unsuccessfullAttemptsAsynch.isProgreesReq)
			unsuccessfullAttemptsAsynch.pd.dismiss();
		super.onDestroy();
	}

	public void setAdapter(ArrayList<AppInfo> appInfos){
		unsuccessfullAttemptsAdapter= new UnsuccessfullAttemptsAdapter(UnsuccessfullAttempts.this, appInfos, getPackageManager());
		mListView.setAdapter(unsuccessfullAttemptsAdapter);
	}

	
	/**
	 * An inner class, so it holds a reference to the activity, and onDestroy can read its private
	 * fields directly.
	 */
	class UnsuccessfullAttemptsAsynch extends AsyncTask<String, Void, String> {
		private Context mContext;
		private boolean isProgreesReq;
		private ProgressDialog pd;
		/**
		 * Filled on the worker thread and read in onPostExecute, which AsyncTask runs after
		 * doInBackground finishes.
		 */
		private ArrayList<AppInfo> appInfos;
		private GetAppInfoListener getAppInfoListener;

		public UnsuccessfullAttemptsAsynch(Activity mActivity, GetAppInfoListener tempGetAppInfoListener,
				boolean isProgrees) {
			mContext = mActivity;
			getAppInfoListener = tempGetAppInfoListener;
			isProgreesReq = isProgrees;

		}

		@Override
		protected void onPreExecute() {
			Log.v("hi", "onPreExecute");
			if (isProgreesReq) {
				pd = new ProgressDialog(mContext);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setMessage("Loading...");
				// Not cancelable, so the user cannot dismiss the dialog while the list loads.
				pd.setCancelable(false);
				pd.show();
			}

		}

		@Override
		protected String doInBackground(String... params) {
			appInfos = UiUtility
					.getUnsuccessfullAttemptsApps(mContext);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.v("hi", " onPostExecute");
			// A null or empty result skips the callback, so the list view gets no adapter and
			// stays blank.
			if (appInfos != null && appInfos.size() > 0) {
				getAppInfoListener.onGetAppListener(appInfos);
			}

			if (isProgreesReq) {
				pd.dismiss();
			}
		}

	}

}
