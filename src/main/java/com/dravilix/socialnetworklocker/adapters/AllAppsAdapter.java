/*
 * Backs a list whose rows show an app's name, icon and a checkbox, where ticking the box adds that
 * app to the locker table and clearing it deletes the app's row. The adapter holds the caller's
 * list by reference and shares the single DatabaseHandler instance. It reads the database directly
 * while drawing each row, to set the box, and writes inserts, updates and deletes through the
 * AsyncTask inner classes off the UI thread. remove and insert edit that same list, so the caller
 * sees those changes.
 */
package com.dravilix.socialnetworklocker.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.socialnetworklocker.R;
import com.dravilix.socialnetworklocker.db.AppInfo;
import com.dravilix.socialnetworklocker.db.DatabaseConstants;
import com.dravilix.socialnetworklocker.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class AllAppsAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<AppInfo> appInfos;
	private LayoutInflater layoutInflater;
	private DatabaseHandler databaseHandler;
	/**
	 * 
	 * Constructor of class
	 * 
	 * @param context
	 * @param appInfos
	 * @param packageManager
	 */
	public AllAppsAdapter(Context context, List<AppInfo> appInfos,
			PackageManager packageManager) {
		mContext = context;
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cast keeps the caller's list itself rather than a copy, and it throws
		// ClassCastException unless the caller passes an ArrayList.
		this.appInfos = (ArrayList<AppInfo>) appInfos;
		databaseHandler = DatabaseHandler.getInstance(context);
	}

	/**
	 * This method returns the arraylist of apps info which are shown in the
	 * adapter
	 * 
	 * @return Arraylist of apps info
	 */
	public ArrayList<AppInfo> getAppInfos() {
		return appInfos;
	}

	@Override
	public int getCount() {
		return appInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return appInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes when rows before it are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// If no data, initialize and inflate the view
		if (convertView == null) {
			convertView = layoutInflater
					.inflate(R.layout.adapter_layout, null);
		}
		// Setting the tag in order to know which item was dragged
		convertView.setTag(position);

		TextView txtAppName = (TextView) convertView
				.findViewById(R.id.txtAppName);
		CheckBox checkBoxStatus = (CheckBox) convertView
				.findViewById(R.id.checkBoxStatus);
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.drag_handle);

		// The listener captures this call's position and is replaced each time the row view is
		// bound, so a recycled view acts on the position it was last bound to.
		checkBoxStatus
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							AppInfo appInfo = appInfos.get(position);
							appInfo.setSelected(false);
							// Checked: the app's row is written to the locker table in the
							// background by InsertTable.
							new InsertTable(appInfo).execute();
						} else {
							AppInfo appInfo = appInfos.get(position);
							appInfo.setSelected(false);
							// Unchecked: every table row with this appId is deleted in the
							// background.
							new DeleteApp(appInfo.getAppId()).execute();
						}
					}
				});

		// Setting the textview with the app name
		txtAppName.setText(appInfos.get(position).getAppName());

		// The box state comes from the database, not from the item's selected flag, so it shows
		// whether the table has an entry for this appId.
		if (!databaseHandler.isAppAvail(appInfos.get(position).getAppId())) {
			checkBoxStatus.setChecked(false);
		} else {
			checkBoxStatus.setChecked(true);
		}

		imageView.setImageBitmap(appInfos.get(position).getAppIcon());
		return convertView;
	}

	/**
	 * This method removes the item from the list of the adapter
	 * 
	 * @param item
	 */
	public void remove(AppInfo item) {
		// Unlike insert, this does not call notifyDataSetChanged, so the caller must refresh the
		// list view itself.
		appInfos.remove(item);
	}

	/**
	 * This method replaces the item at the given position and refreshes the
	 * adapter
	 * 
	 * @param item
	 * @param to
	 */
	public void insert(AppInfo item, int to) {
		// This overwrites rather than shifts: the item at index to is replaced, and to must be
		// within 0..size-1 or ArrayList.set throws.
		appInfos.set(to, item);
		notifyDataSetChanged();
	}

	/**
	 * Sets the lock-status column to the given status for each row whose appId matches, on a
	 * background thread; nothing is done with the result.
	 */
	public class UpdateTable extends AsyncTask<Object, Object, Object> {

		int status;
		int appId;

		public UpdateTable(int tempStatus, int appId) {
			status = tempStatus;
			this.appId = appId;
		}

		@Override
		protected Object doInBackground(Object... params) {

			String whereClause = "appId = " + appId;

			ContentValues cv = new ContentValues();
			cv.put(DatabaseConstants.SOCIAL_NETWORK_LOCKER_LOCK_STATUS, status);

			databaseHandler.update(DatabaseConstants.TABLE_SOCIAL_NETWORK_LOCKER, cv,
					whereClause, null);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
		}
	}

	/**
	 * Hands the whole AppInfo to DatabaseHandler.insert for the locker table on a background
	 * thread.
	 */
	public class InsertTable extends AsyncTask<Object, Object, Object> {

		private AppInfo appInfo;

		public InsertTable(AppInfo tempAppInfo) {
			appInfo = tempAppInfo;
		}

		@Override
		protected Object doInBackground(Object... params) {
			databaseHandler.insert(DatabaseConstants.TABLE_SOCIAL_NETWORK_LOCKER, appInfo, null);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
		}
	}

	/**
	 * Deletes each locker-table row whose appId matches, for example the clause "appId=7" for
	 * appId 7.
	 */
	public class DeleteApp extends AsyncTask<Object, Object, Object> {
		int appId;

		public DeleteApp(int appId) {
			this.appId = appId;
		}

		@Override
		protected Object doInBackground(Object... params) {
			String whereClause = "appId=" + appId;
			databaseHandler.delete(DatabaseConstants.TABLE_SOCIAL_NETWORK_LOCKER, whereClause,
					null);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
		}
	}
}
