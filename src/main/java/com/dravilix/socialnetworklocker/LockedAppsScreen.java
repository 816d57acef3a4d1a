/*
 * Shows the apps stored as selected in the database as a grid, or an empty-state message when
 * there are none. The list is read from DatabaseHandler on creation. It is read again when
 * InstalledAppsScreen, opened from the add image, returns. ProtectorService starts on creation; on
 * back it is started if the database still holds selected apps and stopped otherwise.
 */
package com.dravilix.socialnetworklocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dexati.adclient.Dexati;
import com.dravilix.socialnetworklocker.adapters.SelectedAppsAdapter;
import com.dravilix.socialnetworklocker.db.AppInfo;
import com.dravilix.socialnetworklocker.db.DatabaseHandler;
import com.dravilix.socialnetworklocker.service.ProtectorService;
import com.dravilix.socialnetworklocker.utilities.GetAppInfoListener;

import java.util.ArrayList;
import java.util.List;

public class LockedAppsScreen extends Activity implements GetAppInfoListener,
		View.OnClickListener {
	private DatabaseHandler databaseHandler;
	private ImageView mImageviewAddApps;
	private SelectedAppsAdapter selectedAppsAdapter;
	private GridView gridViewApps;
	private TextView textViewEmptyMsg;
	/**
	 * Request code for InstalledAppsScreen; any other code skips the grid reload.
	 */
	private static final int REQUEST_CODE = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locked_layout);
		Dexati.initialize(this);
		databaseHandler = DatabaseHandler.getInstance(LockedAppsScreen.this);
		textViewEmptyMsg = (TextView) findViewById(R.id.textViewEmptyMsg);
		mImageviewAddApps = (ImageView) findViewById(R.id.add_app_imageView);
		mImageviewAddApps.setOnClickListener(this);
		gridViewApps = (GridView) findViewById(R.id.list);
		setAdapter(getSelectedAppList());
		startAppService();
	}

	private void startAppService() {
		Intent intent = new Intent(LockedAppsScreen.this,
				ProtectorService.class);
		this.startService(intent);
	}

	private void stopAppService() {
		Intent intent = new Intent(LockedAppsScreen.this,
				ProtectorService.class);
		this.stopService(intent);
	}

	public void setAdapter(List<AppInfo> appInfo) {
		// Null and empty both take the else branch: the grid is hidden and the message shown, and
		// any earlier adapter stays attached to the hidden grid.
		if (appInfo != null && appInfo.size() > 0) {
			gridViewApps.setVisibility(View.VISIBLE);
			textViewEmptyMsg.setVisibility(View.GONE);
			selectedAppsAdapter = new SelectedAppsAdapter(
					LockedAppsScreen.this, appInfo);
			gridViewApps.setAdapter(selectedAppsAdapter);
		} else {
			gridViewApps.setVisibility(View.GONE);
			textViewEmptyMsg.setVisibility(View.VISIBLE);
		}
	}

	private ArrayList<AppInfo> getSelectedAppList() {
		// The cast requires getSelectedAppInfo to return an ArrayList, or it throws
		// ClassCastException.
		ArrayList<AppInfo> appInfosList = (ArrayList<AppInfo>) databaseHandler
				.getSelectedAppInfo();
		return appInfosList;
	}

	@Override
	public void onGetAppListener(List<AppInfo> appInfos) {

	}

	@Override
	public void onBackPressed() {
		// Re-read from the database instead of taken from the grid, so the service decision uses
		// the stored selection at the moment of leaving.
		ArrayList<AppInfo> appInfos = getSelectedAppList();
		if (appInfos != null && appInfos.size() > 0) {
			startAppService();
		} else {
			stopAppService();
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_app_imageView:
			// The listener stays off until onActivityResult puts it back, so a second tap cannot
			// open InstalledAppsScreen twice.
			mImageviewAddApps.setOnClickListener(null);
			Intent intent = new Intent(LockedAppsScreen.this,
					InstalledAppsScreen.class);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE) {
			setAdapter(getSelectedAppList());
		}
		// Restored for any request code, undoing the removal made in onClick.
		mImageviewAddApps.setOnClickListener(this);
		super.onActivityResult(requestCode, resultCode, data);
	}

}
