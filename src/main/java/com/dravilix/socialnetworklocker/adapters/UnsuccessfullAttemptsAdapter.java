/*
 * Shows a read-only list of app entries, each row giving the app name and a time stamp. Each
 * item's date string holds a millisecond count, which getView parses and formats through UiUtility
 * as the time followed by the date.
 */
package com.dravilix.socialnetworklocker.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravilix.socialnetworklocker.R;
import com.dravilix.socialnetworklocker.db.AppInfo;
import com.dravilix.socialnetworklocker.utilities.UiUtility;

import java.util.ArrayList;
import java.util.List;

public class UnsuccessfullAttemptsAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<AppInfo> appInfos;
	private LayoutInflater layoutInflater;

	/**
	 * 
	 * Constructor of class
	 * 
	 * @param context
	 * @param appInfos
	 * @param packageManager
	 */
	public UnsuccessfullAttemptsAdapter(Context context, List<AppInfo> appInfos,
			PackageManager packageManager) {
		mContext = context;
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is kept by reference, not copied, and anything other than an ArrayList makes
		// this cast throw ClassCastException.
		this.appInfos = (ArrayList<AppInfo>) appInfos;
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
		// Ids are positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// If no data, initialize and inflate the view
		if (convertView == null) {
			// A recycled view is reused as is; both text fields are overwritten on every bind, so
			// no stale value carries over.
			convertView = layoutInflater
					.inflate(R.layout.unsuccessfull, null);
		}
		TextView txtAppName = (TextView) convertView
				.findViewById(R.id.txtAppName);
		TextView txtTime = (TextView) convertView.findViewById(R.id.txtTime);
		
		AppInfo appInfo = appInfos.get(position);

		txtAppName.setText(appInfo.getAppName());
		
		// getDate must hold a decimal long; a null, empty or non-numeric string makes
		// Long.parseLong throw NumberFormatException.
		long milisecond=Long.parseLong(appInfo.getDate());
		
		// The same millisecond value feeds both calls, giving the time, then one space, then the
		// date.
		String dateTime=UiUtility.getTime(milisecond) + " " + UiUtility.getDate(milisecond);
		txtTime.setText(dateTime);

		return convertView;
	}
}
