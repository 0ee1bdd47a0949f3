/*
 * Two-button confirmation dialog: OK runs the listener, if one is set, and then closes; cancel
 * just closes. It extends Dialog directly, so it has none of the base dialog's home-key handling.
 */
package com.calbevex.easytouch.holo.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.calbevex.easytouch.holo.R;

public final class WeatherFriendHintDialog extends Dialog implements View.OnClickListener {

	private View cancelButton;
	private View okButton;
	/**
	 * Assign before OK can be pressed; when null, OK only closes the dialog.
	 */
	public ConfirmListener listener;
	private Context context;

	public WeatherFriendHintDialog(Context context) {
		super(context, R.style.WeatherTempSettingDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_weather_friend_hint);
		cancelButton = findViewById(R.id.btn_cancle);
		okButton = findViewById(R.id.btn_ok);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Clicks on any other view fall through with no effect.
		switch(v.getId()) {
		case R.id.btn_cancle:
			dismiss();
			break;
		case R.id.btn_ok:
			if (listener != null) {
				listener.onConfirm();
			}
			dismiss();
			break;
		}
	}

	public interface ConfirmListener {
		void onConfirm();
	}

}
