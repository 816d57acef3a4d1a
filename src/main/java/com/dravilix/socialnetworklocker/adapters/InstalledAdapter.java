/*
 * Backs a list of apps with a name, icon and lock checkbox, where the box follows each item's
 * selected flag and toggling it writes a lock status to the locker table. Ticking sets the flag
 * and either inserts a row, when isAppAvail finds none for the appId, or sets status 1 on the
 * existing row; clearing sets status 0 and keeps the row. A long press stores the row's position
 * in mPosition and opens one reusable dialog built in the constructor. Its OK button deletes the
 * app's rows by package name and drops the app from the list, unless the item is a default app.
 */
package com.dravilix.socialnetworklocker.adapters;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.socialnetworklocker.R;
import com.dravilix.socialnetworklocker.db.AppInfo;
import com.dravilix.socialnetworklocker.db.DatabaseConstants;
import com.dravilix.socialnetworklocker.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class InstalledAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<AppInfo> appInfos;
	private LayoutInflater layoutInflater;
	/**
	 * One dialog instance serves every row; showContextCustomeDialog refills its title and button
	 * listeners on each long press.
	 */
	private Dialog mCustomeDialog;
	private DatabaseHandler databaseHandler;
	/**
	 * Position of the last long-pressed row; the dialog's OK handler reads it at click time, so it
	 * must be set before the dialog is shown.
	 */
	private int mPosition;

	/**
	 * 
	 * Constructor of class
	 * 
	 * @param context
	 * @param appInfos
	 * @param packageManager
	 */
	public InstalledAdapter(Context context, List<AppInfo> appInfos,
			PackageManager packageManager) {
		databaseHandler = DatabaseHandler.getInstance(context);

		mContext = context;
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cast keeps the caller's list itself rather than a copy, and it throws
		// ClassCastException unless an ArrayList is passed.
		this.appInfos = (ArrayList<AppInfo>) appInfos;
		mCustomeDialog = new Dialog(context);
		// requestWindowFeature has to come before setContentView, because a window rejects new
		// features once its content is set.
		mCustomeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mCustomeDialog.setTitle(mContext.getString(R.string.app_name));
		mCustomeDialog.setContentView(R.layout.context_layout);
		mCustomeDialog.setCancelable(true);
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

		checkBoxStatus
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {

							AppInfo appInfo = appInfos.get(position);

							appInfo.setSelected(true);
							// With no row yet, the whole AppInfo, now flagged selected, is
							// inserted; otherwise only the status column of the existing row is
							// set to 1.
							if (!databaseHandler.isAppAvail(appInfo.getAppId()))
								new InsertTable(appInfo).execute();
							else {
								appInfo.setSelected(true);
								new UpdateTable(1, appInfo.getAppId())
										.execute();
							}
						} else {
							AppInfo appInfo = appInfos.get(position);
							appInfo.setSelected(false);
							// Clearing the box keeps the table row and only writes status 0, so a
							// later tick takes the update path rather than inserting again.
							new UpdateTable(0, appInfo.getAppId()).execute();
						}
					}
				});

		// Setting the textview with the app name
		txtAppName.setText(appInfos.get(position).getAppName());

		// The box mirrors the in-memory selected flag kept by the listener, not a database lookup.
		if (appInfos.get(position).isSelected())
			checkBoxStatus.setChecked(true);
		else
			checkBoxStatus.setChecked(false);

		imageView.setImageBitmap(appInfos.get(position).getAppIcon());

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mPosition = position;
				showContextCustomeDialog();
				// Returning false leaves the long click unconsumed, so other handlers on the view
				// may still act on it.
				return false;
			}
		});
		return convertView;
	}

	/**
	 * This method removes the item from the list of the adapter
	 * 
	 * @param item
	 */
	public void remove(AppInfo item) {
		appInfos.remove(item);
	}

	private void showContextCustomeDialog() {

		TextView txt = (TextView) mCustomeDialog
				.findViewById(R.id.textView_title);
		txt.setText(appInfos.get(mPosition).getAppName());

		mCustomeDialog.show();
		// The button listeners are set after show and replaced on every call, so a click reads
		// whatever mPosition holds at that moment.
		mCustomeDialog.findViewById(R.id.button_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// For a package named a.b the clause becomes pckgName='a.b' AND viewerApp
						// = 0. The delete runs directly in the click handler rather than through
						// an AsyncTask, and afterwards the list entry is removed and the view
						// refreshed.
						if (!appInfos.get(mPosition).isDefaultApp()) {
							String where = "pckgName='"
									+ appInfos.get(mPosition).getPackageName()
									+ "' AND viewerApp = 0";
							databaseHandler.delete(DatabaseConstants.TABLE_SOCIAL_NETWORK_LOCKER,
									where, null);
							// remove(int) removes by index and shifts each later item up by one.
							appInfos.remove(mPosition);
							notifyDataSetChanged();
						} else {
							Toast.makeText(mContext,
									"Default Apps canot be removed...",
									Toast.LENGTH_SHORT).show();
						}

						// The dialog closes on both paths, whether or not anything was removed.
						mCustomeDialog.dismiss();
					}

				});

		mCustomeDialog.findViewById(R.id.button_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCustomeDialog.dismiss();
					}
				});
	}

	/**
	 * This method replaces the item at the given position and refreshes the
	 * adapter
	 * 
	 * @param item
	 * @param to
	 */
	public void insert(AppInfo item, int to) {
		appInfos.set(to, item);
		notifyDataSetChanged();
	}

	/**
	 * Writes the given status into the lock-status column for each row with this appId, off the UI
	 * thread; the checkbox listener passes 1 when ticked and 0 when cleared.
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
}
