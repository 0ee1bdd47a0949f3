/*
 * Base dialog that closes itself when the home key is pressed. Showing registers a receiver for
 * the system close-dialogs broadcast, and the dismiss listener installed at construction
 * unregisters it. Callers' dismiss listeners are not handed to the platform directly:
 * setOnDismissListener only records them, and the internal listener calls the recorded one after
 * unregistering, so subclasses cannot bypass the receiver cleanup.
 */
package com.calbevex.easytouch.holo.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import com.calbevex.simpletools.common.util.Logger;

public class BaseDialog extends Dialog {

	private static final String TAG = BaseDialog.class.getSimpleName();

	/**
	 * Set by setOnDismissListener and called from the internal dismiss listener after the receiver
	 * is removed; may be null.
	 */
	DialogInterface.OnDismissListener userDismissListener;

	public BaseDialog(Context context, int themeId) {
		super(context, themeId);
		// Installing here, before any subclass can call setOnDismissListener, makes the base
		// listener the one the platform actually holds.
		installDismissListener();
	}

	/**
	 * Listen when system key dialog or home key pressed
	 */
	BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
		private static final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
		private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		public void onReceive(android.content.Context context, android.content.Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			// Only the home-key reason dismisses; global actions, recent apps, or any other or
			// missing reason leave the dialog open.
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				if (SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS.equals(intent
						.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
					return;
				} else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(intent
						.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
					// recent apps: nothing to do
				} else if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
					if (isShowing()) {
						dismiss();
					}
				}
			}
		};
	};

	@Override
	public void show() {
		super.show();
		try {
			IntentFilter closeFilter = new IntentFilter(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			// Registered on each show; a failure is logged and the dialog stays shown without
			// home-key handling.
			getContext().registerReceiver(closeReceiver, closeFilter);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, e);
		}
	}

	public void installDismissListener() {
		super.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				try {
					// Unregistering a receiver that is not registered throws; catching it keeps
					// the user listener below from being skipped.
					getContext().unregisterReceiver(closeReceiver);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.error(TAG, e);
				}
				if (userDismissListener != null) {
					userDismissListener.onDismiss(dialog);
				}
			}
		});
	}

	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		// Stores instead of calling super, which would replace the listener that unregisters the
		// receiver.
		userDismissListener = listener;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
