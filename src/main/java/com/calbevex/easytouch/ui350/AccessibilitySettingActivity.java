/*
 * Shows a screen asking the user to open the system accessibility settings. onCreate loads the
 * layout with a fade transition and sends the two settings controls and the cancel button to
 * onClick. onClick logs an event for the choice and then closes the activity.
 */
package com.calbevex.easytouch.ui350;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.holo.R;
import com.calbevex.simpletools.common.BaseServiceActivity;

public class AccessibilitySettingActivity extends BaseServiceActivity implements View.OnClickListener {
	private static final String TAG = AccessibilitySettingActivity.class
			.getSimpleName();

	@Override
	public void onClick(View v) {
		// The settings image and the settings button share one case, so both lead to the same
		// action.
		switch (v.getId()) {
			case R.id.iv_access_settings:
			case R.id.btn_access_settings:
				MobclickAgent.onEvent(this, "noroot_dialog_ok");
				com.c.a.a_2.c(this, "noroot_dialog_ok");

				// If the settings screen fails to start, the error is only printed and the
				// activity still finishes.
				try {
					Intent intent = new Intent(
							android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
				break;
			case R.id.btn_access_cancel:
				MobclickAgent.onEvent(this, "noroot_dialog_cancel");
				com.c.a.a_2.c(this, "noroot_dialog_cancel");

				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fade_in_quick, R.anim.fade_out);
		setContentView(R.layout.activity_accessibility_message);
		findViewById(R.id.btn_access_cancel).setOnClickListener(this);
		findViewById(R.id.iv_access_settings).setOnClickListener(this);
		findViewById(R.id.btn_access_settings).setOnClickListener(this);
	}


}
