package com.dravilix.socialnetworklocker.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.socialnetworklocker.R;
import com.dravilix.socialnetworklocker.db.AppInfo;
import com.dravilix.socialnetworklocker.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for apps already chosen. The cancel icon sets the app's status to 0 and drops it from
 * the list; there is no checkbox.
 */
public class SelectedAppsAdapter extends BaseAdapter {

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
	 */
	public SelectedAppsAdapter(Context context, List<AppInfo> appInfos) {
		mContext = context;
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The caller must pass an ArrayList, or this cast throws ClassCastException.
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// If no data, initialize and inflate the view
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.selcted_apps_adapter, null);
		}

		TextView txtAppName = (TextView) convertView
				.findViewById(R.id.txtAppName);
		
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.drag_handle);
		
		ImageView imgCancel = (ImageView) convertView
				.findViewById(R.id.img_cancel);
		
		imgCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// position was captured at bind time. notifyDataSetChanged() below rebinds every
				// row, so later clicks see the shifted indexes.
				AppInfo appInfo = appInfos.get(position);
				// The database write runs in the background, while the list entry is removed at
				// once on the UI thread.
				new UpdateTable(0, appInfo.getAppId()).execute();
				appInfos.remove(position);
				notifyDataSetChanged();
			}
		});
		// Setting the textview with the app name
		txtAppName.setText(appInfos.get(position).getAppName());
		imageView.setImageBitmap(appInfos.get(position).getAppIcon());
		return convertView;
	}

	/**
	 * This method removes the item from the list of the adapter
	 * 
	 * @param item
	 */
	public void remove(AppInfo item) {
		// This does not call notifyDataSetChanged(), so the caller must refresh the list.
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
		appInfos.set(to, item);
		notifyDataSetChanged();
	}
	
	public class UpdateTable extends AsyncTask<Object, Object, Object> {

		int status;
		int appId;

		public UpdateTable(int tempStatus, int appId) {

			status = tempStatus;
			this.appId = appId;

		}

		@Override
		protected Object doInBackground(Object... params) {

			// This builds the whole statement, so status 0 and appId 7 give "UPDATE
			// socialNetworkLockerTable SET status=0 WHERE appId=7".
			String query = "UPDATE socialNetworkLockerTable SET status="
					+ status + " WHERE appId=" + appId;
			databaseHandler.update(query);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
		}

	}
}
