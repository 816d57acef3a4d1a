/*
 * Runs a four-digit PIN entry: digit buttons call setVal, which masks each digit on the next empty
 * slot button and keeps the digit in that button's tag. When the fourth slot fills, setPassword
 * joins the tags and checks the result. With no stored password, the first entry is kept and a
 * second must match it before a dialog confirms saving; with one stored, a match opens
 * InstalledAppsScreen. On first launch it also schedules the notification receiver once, guarded
 * by a preference flag.
 */
package com.dravilix.socialnetworklocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravilix.socialnetworklocker.reciever.NotificationReceiver;
import com.dravilix.socialnetworklocker.utilities.PrefresUtility;
import com.dravilix.socialnetworklocker.utilities.UiUtility;

public class LoginScreen extends Activity {
	/**
	 * The four slot buttons, filled left to right; each one's text shows the mask and its tag
	 * holds the digit.
	 */
	Button mBtn1;
	Button mBtn2;
	Button mBtn3;
	Button mBtn4;

	private LinearLayout linearLayoutPass;
	private TextView mTextViewEnterPass;
	private TextView txtTitle;
	/**
	 * True between the first and second entry while a new password is being set; prePassword holds
	 * the first entry during that time.
	 */
	private boolean passwordConfirmed = false;
	private String prePassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_app_lock_main);

		Log.v("Schedule: ", "inside LoginScreen");
		SharedPreferences prefs = getSharedPreferences(
				getString(R.string.app_name), Context.MODE_PRIVATE);
		// The flag reads false until it is written, so schedule runs only on the first create
		// after install or after app data is cleared.
		if (!prefs.getBoolean("isFirstTime", false)) {
			NotificationReceiver.schedule(this, true);
			prefs.edit().putBoolean("isFirstTime", true).commit();
			Log.v("Schedule: ", "inside LoginScreen");
		}
		initViews();
	}

	/**
	 * Used to initial all View related views *
	 */
	public void initViews() {
		mBtn1 = (Button) findViewById(R.id.button_pass_1);
		mBtn2 = (Button) findViewById(R.id.button_pass_2);
		mBtn3 = (Button) findViewById(R.id.button_pass_3);
		mBtn4 = (Button) findViewById(R.id.button_pass_4);
		mTextViewEnterPass = (TextView) findViewById(R.id.textview_enterpass);
		linearLayoutPass = (LinearLayout) findViewById(R.id.layout_password);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		// An empty stored password means none has been set yet, which picks the set-up heading
		// over the enter-PIN one.
		if (PrefresUtility.getSharedPreference(LoginScreen.this,
				getString(R.string.password), "").equals("")) {
			txtTitle.setText(getString(R.string.heading));
		} else {
			txtTitle.setText(getString(R.string.numpass));
		}
	}

	/**
	 * Used to add password one by one *
	 */

	public void setVal(String val) {

		// A slot counts as free by its text, so clear, which empties only the texts, makes all
		// four free again.
		if (mBtn1.getText().toString().equals("")) {
			linearLayoutPass.setVisibility(View.VISIBLE);
			mTextViewEnterPass.setVisibility(View.GONE);
			mBtn1.setText("*");
			mBtn1.setTag(val);

		} else if (mBtn2.getText().toString().equals("")) {
			mBtn2.setText("*");
			mBtn2.setTag(val);

		} else if (mBtn3.getText().toString().equals("")) {
			mBtn3.setText("*");
			mBtn3.setTag(val);

		} else if (mBtn4.getText().toString().equals("")) {
			mBtn4.setText("*");
			mBtn4.setTag(val);

			// Only the fourth digit triggers a check; a tap while all four slots hold text changes
			// nothing.
			setPassword();
		}

	}

	public void set1(View view) {
		setVal(getResources().getString(R.string.one));
	}

	public void set2(View view) {
		setVal(getResources().getString(R.string.two));
	}

	public void set3(View view) {
		setVal(getResources().getString(R.string.three));
	}

	public void set4(View view) {
		setVal(getResources().getString(R.string.four));
	}

	public void set5(View view) {
		setVal(getResources().getString(R.string.five));
	}

	public void set6(View view) {
		setVal(getResources().getString(R.string.six));
	}

	public void set7(View view) {
		setVal(getResources().getString(R.string.seven));
	}

	public void set8(View view) {
		setVal(getResources().getString(R.string.eight));
	}

	public void set9(View view) {
		setVal(getResources().getString(R.string.nine));
	}

	public void set0(View view) {
		setVal(getResources().getString(R.string.zero));
	}

	public void setCancel(View v) {
		finish();
	}

	/**
	 * Used to set Or conform Password and add password to shared preference *
	 */
	public void setPassword() {
		// Slot tags are appended in order 1 to 4; a slot with no tag shows a warning and adds
		// nothing, and only slot 4 decides validate.
		StringBuilder mConfirmPass = new StringBuilder();
		boolean validate = false;
		if (mBtn1.getTag() != null) {
			String btn1 = mBtn1.getTag().toString();
			mConfirmPass.append(btn1);

		} else {
			showWarning(getResources().getString(R.string.blank_pwd));
		}
		if (mBtn2.getTag() != null) {
			String btn2 = mBtn2.getTag().toString();
			mConfirmPass.append(btn2);
		} else {
			showWarning(getResources().getString(R.string.blank_pwd));
		}
		if (mBtn3.getTag() != null) {
			String btn3 = mBtn3.getTag().toString();
			mConfirmPass.append(btn3);
		} else {
			showWarning(getResources().getString(R.string.blank_pwd));
		}
		if (mBtn4.getTag() != null) {
			String btn4 = mBtn4.getTag().toString();
			mConfirmPass.append(btn4);
			validate = true;
		} else {
			validate = false;
			showWarning(getResources().getString(R.string.blank_pwd));
		}
		if (validate) {
			final String savedPass = PrefresUtility.getSharedPreference(
					LoginScreen.this, getString(R.string.password), "");
			// An empty saved password means set-up mode: the first full entry is stored in
			// prePassword, and the second is compared with it.
			if (savedPass.equals("")) {

				if (passwordConfirmed) {
					if (prePassword.equals(mConfirmPass.toString())) {
						final String newPass = prePassword;
						UiUtility.passwordMsgDialog(LoginScreen.this,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Only the positive button saves and moves on; any other
										// choice resets set-up, so the user starts again from the
										// first entry.
										if (which == DialogInterface.BUTTON_POSITIVE) {
											PrefresUtility
													.updateSharedPreference(
															LoginScreen.this,
															getString(R.string.password),
															newPass);
											Intent intent = new Intent(
													LoginScreen.this,
													InstalledAppsScreen.class);
											startActivity(intent);
											LoginScreen.this.finish();
										} else {
											passwordConfirmed = false;
											prePassword = "";
											
											initViews();
											clear(mTextViewEnterPass);
										}
									}
								});
					} else {
						// On a mismatch passwordConfirmed stays true, so the next entry is
						// compared with the same first entry.
						UiUtility.wrongPasswordMsgDialog(LoginScreen.this);
						clear(mTextViewEnterPass);
					}
				} else {
					prePassword = mConfirmPass.toString();
					passwordConfirmed = true;
					txtTitle.setText("Re-enter password");
					clear(txtTitle);
				}
			} else {
				if (savedPass.equals(mConfirmPass.toString())) {
					Intent intent = new Intent(LoginScreen.this,
							InstalledAppsScreen.class);
					startActivity(intent);
					finish();
				} else {
					// null is passed because clear does not use its argument.
					clear(null);
					showWarning("Incorrect password!");
				}
			}
		}
	}

	/**
	 * The View parameter is not used. Only the slot texts are emptied; the tags keep the last
	 * digits until the next entry overwrites them, and the prompt shows again in place of the
	 * slots.
	 */
	public void clear(View view) {
		mBtn1.setText("");
		mBtn3.setText("");
		mBtn2.setText("");
		mBtn4.setText("");
		mTextViewEnterPass.setVisibility(View.VISIBLE);
		linearLayoutPass.setVisibility(View.GONE);

	}

	/**
	 * Shows a one-button alert whose button only closes it.
	 */
	public void showWarning(String msg) {

		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.warn))
				.setMessage(msg)
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}

}
