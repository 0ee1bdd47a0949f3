/*
 * Asks whether to enable full-screen hiding and stores the answer in AppSettings as mode 1 for OK
 * or mode 2 for cancel or back; the checkbox writes its state to settings on every tap. Each close
 * goes through the overridden dismiss, which notifies the caller's callback before the dialog
 * closes.
 */
package com.calbevex.easytouch.holo.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calbevex.easytouch.holo.R;
import com.calbevex.easytouch.holo.settings.AppSettings;

public final class FullScreenHideDialog extends BaseDialog {

	TextView cancelButton;
	TextView okButton;
	CheckBox checkBox;
	DismissCallback listener;
	Context context;

	public FullScreenHideDialog(Context context, DismissCallback listener) {
		super(context, R.style.MyDialog);
		this.context = context;
		// Must be non-null, because dismiss calls it unconditionally.
		this.listener = listener;
		installDismissListener();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppSettings.useSystemErrorWindow()) {
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		} else {
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		setContentView(R.layout.dialog_full_screen_hide);
		cancelButton = (TextView) findViewById(R.id.bt_fullscreen_hide_cancel);
		okButton = (TextView) findViewById(R.id.bt_fullscreen_hide_ok);
		checkBox = (CheckBox) findViewById(R.id.cb_fullscreen_hide_check);
		// Starts unchecked on every creation; the stored value changes only when the user taps the
		// box.
		checkBox.setChecked(false);
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean check = checkBox.isChecked();
				AppSettings.setFullScreenHideRemember(check);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel also turns off the enabled setting, whereas back only sets the mode.
				if (AppSettings.isFullScreenHideEnabled()) {
					AppSettings.setFullScreenHideEnabled(false);
				}
				AppSettings.setFullScreenHideMode(2);
				dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppSettings.setFullScreenHideMode(1);
				dismiss();
			}

		});
	}

	@Override
	public void onBackPressed() {
		AppSettings.setFullScreenHideMode(2);
		dismiss();
	}

	public interface DismissCallback {
		void onDismissed();
	}

	@Override
	public void dismiss() {
		// Called before super.dismiss, so the callback runs while the dialog is still showing, and
		// again on each repeated dismiss.
		listener.onDismissed();
		super.dismiss();
	}
	
	
}
