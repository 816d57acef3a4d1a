/*
 * Lists apps in the same layout as the add screen, but with the save button hidden and an add
 * button that opens AddAppsScreen for a result. A GetAppInfos task loads the entries and calls
 * back onGetAppListener, which binds an InstalledAdapter. When the add screen returns, the task
 * runs again so the list shows the new picks. ProtectorService starts on creation. On back it is
 * started again when entries are loaded, or stopped when none are.
 */
package com.dravilix.socialnetworklocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.dravilix.socialnetworklocker.adapters.InstalledAdapter;
import com.dravilix.socialnetworklocker.db.AppInfo;
import com.dravilix.socialnetworklocker.service.ProtectorService;
import com.dravilix.socialnetworklocker.utilities.GetAppInfoListener;
import com.dravilix.socialnetworklocker.utilities.GetAppInfos;
import com.dravilix.socialnetworklocker.utilities.PrefresUtility;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppsScreen extends Activity implements GetAppInfoListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Request code for AddAppsScreen; onActivityResult reloads the list only for this code.
	 */
	private static final int REQUEST_CODE = 1000;
	/**
	 * Public static, and assigned once in onCreate before any adapter is set.
	 */
	public static ListView mListviewApp;
	private Button mButtonSelectedApp;
	private InstalledAdapter installedAdapter;
	private ArrayList<AppInfo> appInfos;
	private Button mButtonAddApps;
	private GetAppInfos getAppInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.installed_apps_layout);
		mListviewApp = (ListView) findViewById(R.id.listViewApps);
		mButtonSelectedApp = (Button) findViewById(R.id.save_selected_button);
		mButtonSelectedApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mButtonAddApps = (Button) findViewById(R.id.button_add_apps);
		mButtonAddApps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(InstalledAppsScreen.this,
						AddAppsScreen.class);
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		((CheckBox) findViewById(R.id.checkbox_selectall)).setOnCheckedChangeListener(this);
		// The save button is hidden here, so back is the way out, and back is where onBackPressed
		// decides about the service.
		findViewById(R.id.save_selected_button).setVisibility(View.GONE);
		if (appInfos != null && appInfos.size() > 0) {
			Log.v("add", "onGetAppListener ");
			setAdapter(appInfos);

		} else {
			getAppInfos = new GetAppInfos(InstalledAppsScreen.this,
					InstalledAppsScreen.this, true);
			getAppInfos.execute();
		}
		// Started whatever later loads, so the service runs as soon as this screen opens.
		startAppService();
	}

	public void setAdapter(ArrayList<AppInfo> appInfos) {
		installedAdapter = new InstalledAdapter(InstalledAppsScreen.this,
				appInfos, getPackageManager());
		mListviewApp.setAdapter(installedAdapter);
	}

	@Override
	protected void onDestroy() {
		// Sets the check preference to true the first time this screen is destroyed; later
		// destroys leave it unchanged.
		if (!PrefresUtility.getCheckPref(this)) {
			PrefresUtility.setCheckPref(this, true);
		}
		// A list still loading when the screen goes, as on rotation, has its dialog closed here.
		getAppInfos.dismissProgress();
		super.onDestroy();
	}

	@Override
	public void onGetAppListener(List<AppInfo> appInfos) {
		this.appInfos = (ArrayList<AppInfo>) appInfos;
		setAdapter((ArrayList<AppInfo>) appInfos);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (appInfos == null)
			return;
		for (AppInfo appInfo : appInfos) {
			appInfo.setSelected(isChecked);
		}
		installedAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// appInfos holds the last loaded list; a null or empty list stops ProtectorService instead
		// of starting it.
		if (appInfos != null && appInfos.size() > 0) {
			startAppService();
		} else {
			stopAppService();
		}
		super.onBackPressed();
	}

	private void startAppService() {
		Intent intent = new Intent(InstalledAppsScreen.this,
				ProtectorService.class);
		this.startService(intent);
	}

	private void stopAppService() {
		Intent intent = new Intent(InstalledAppsScreen.this,
				ProtectorService.class);
		this.stopService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked: the add screen's save button calls finish without setting a
		// result, so any return reloads the list.
		if (requestCode == REQUEST_CODE) {
			getAppInfos = new GetAppInfos(InstalledAppsScreen.this,
					InstalledAppsScreen.this, true);
			getAppInfos.execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
