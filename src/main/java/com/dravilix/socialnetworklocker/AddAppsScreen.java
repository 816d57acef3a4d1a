/*
 * Shows a checkable list of apps so the user can pick more of them, reusing the installed-apps
 * layout with its add button hidden. On creation it starts a GetAllAppInfos task, which reports
 * back through onGetAppListener; that call stores the list and binds an AllAppsAdapter to it. The
 * select-all checkbox flips the selected flag on every loaded entry. The save button only closes
 * the screen, which returns control to whatever started it.
 */
package com.dravilix.socialnetworklocker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.dravilix.socialnetworklocker.adapters.AllAppsAdapter;
import com.dravilix.socialnetworklocker.db.AppInfo;
import com.dravilix.socialnetworklocker.utilities.GetAllAppInfos;
import com.dravilix.socialnetworklocker.utilities.GetAppInfoListener;

import java.util.ArrayList;
import java.util.List;

public class AddAppsScreen extends Activity implements GetAppInfoListener, CompoundButton.OnCheckedChangeListener{
	/**
	 * Public and static, so any class can reach this list view; it is reassigned on every
	 * setAdapter call.
	 */
	public static ListView listViewApps;
	private Button mButtonSelectedApp;
	private AllAppsAdapter allAppsAdapter;
	private ArrayList<AppInfo> appInfos;
	private CheckBox mCheckBoxSelectAll;
	private GetAllAppInfos getAllAppInfos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.installed_apps_layout);
		mButtonSelectedApp=(Button)findViewById(R.id.save_selected_button);
		mButtonSelectedApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The shared layout's add-apps button has no role on this screen, so it is hidden.
		findViewById(R.id.button_add_apps).setVisibility(View.GONE);
		mCheckBoxSelectAll=(CheckBox)findViewById(R.id.checkbox_selectall);
		mCheckBoxSelectAll.setOnCheckedChangeListener(this);
		if (appInfos != null && appInfos.size() > 0) {
			setAdapter(appInfos);
		} else {
			// Kept in a field so onDestroy can close the task's progress dialog.
			getAllAppInfos = new GetAllAppInfos(AddAppsScreen.this,
					AddAppsScreen.this, true);
			getAllAppInfos.execute();
		}
		
	}

	@Override
	protected void onDestroy() {
		// A list still loading when the screen goes, as on rotation, has its dialog closed here.
		getAllAppInfos.dismissProgress();
		super.onDestroy();
	}
	public void setAdapter(ArrayList<AppInfo> appInfos) {
		// Looked up on each call rather than in onCreate, so this screen does not set the field
		// until a list is bound.
		listViewApps = (ListView) findViewById(R.id.listViewApps);
		allAppsAdapter = new AllAppsAdapter(
				AddAppsScreen.this, appInfos,
				getPackageManager());
		listViewApps.setAdapter(allAppsAdapter);
	}
	@Override
	public void onGetAppListener(List<AppInfo> appInfos) {
		// The cast needs the list passed in to be an ArrayList; any other List type throws
		// ClassCastException here.
		this.appInfos=(ArrayList<AppInfo>)appInfos;
		setAdapter((ArrayList<AppInfo>)appInfos);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Select all marks every loaded entry and then redraws. Before onGetAppListener has set
		// appInfos there is nothing to mark.
		if (appInfos == null)
			return;
		for (AppInfo appInfo : appInfos) {
			appInfo.setSelected(isChecked);
		}
		allAppsAdapter.notifyDataSetChanged();
	}
	
	

}
