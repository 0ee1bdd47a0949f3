/*
 * Tip dialog shown as a system-level window that closes only through its close button, the home
 * key, or back, because outside touches are disabled.
 */
package com.calbevex.easytouch.holo.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calbevex.easytouch.holo.R;
import com.calbevex.easytouch.holo.settings.AppSettings;
import com.calbevex.easytouch.holo.util.ResourceUtils;

public final class ContactsTipDialog extends BaseDialog {

	private TextView closeButton;
	private Context context;

	public ContactsTipDialog(Context context) {
		// The style is looked up by name at runtime through ResourceUtils instead of a compiled R
		// constant.
		super(context, ResourceUtils.getIdentifier(context, "style", "ContactsDialog"));
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window type must be set before setContentView attaches the window content.
		if (AppSettings.useSystemErrorWindow()) {
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		} else {
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		setContentView(R.layout.dialog_contacts_tip);
		setCanceledOnTouchOutside(false);
		closeButton = (TextView) findViewById(R.id.close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
