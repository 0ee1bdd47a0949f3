/*
 * Shows a dialog whose close button dismisses it and whose retry button first posts a message to
 * the caller's Handler. The constructor keeps that Handler. onCreate picks the window type from
 * AppSettings, inflates the layout and routes both buttons to onClick, so any retry work is done
 * by whoever owns the Handler.
 */
package com.calbevex.easytouch.holo.tryluck;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.holo.R;
import com.calbevex.easytouch.holo.settings.AppSettings;
import com.calbevex.easytouch.holo.ui.BaseDialog;
import com.calbevex.easytouch.holo.util.ResourceUtils;

public final class TryLuckConnectFailDialog extends BaseDialog implements View.OnClickListener {
    private Context context;
    private ImageView closeButton;
    private TextView retryButton;

    private Handler handler;

    public TryLuckConnectFailDialog(Context context, Handler handler) {
        super(context, ResourceUtils.getIdentifier(context, "style", "TryLuckDialog"));
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window type depends on the current settings
        if(AppSettings.useSystemErrorWindow()) {
            // A system error or alert window type lets the dialog appear without an activity. It
            // is set in onCreate, before the window is added.
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        }else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        setContentView(R.layout.dialog_try_luck_connect_fail);
        // A touch outside dismisses the dialog without posting anything, the same as the close
        // button.
        setCanceledOnTouchOutside(true);
        closeButton = (ImageView) findViewById(R.id.iv_try_fail_close);
        retryButton = (TextView) findViewById(R.id.tv_try_fail_again);

        closeButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_try_fail_close:
                dismiss();
                break;
            case R.id.tv_try_fail_again:
                // Ask the handler to try connecting again
                Message message = Message.obtain();
                // The Handler's owner has to recognise what value 14. The message is queued before
                // the dialog is dismissed.
                message.what = 14;
                handler.sendMessage(message);
                dismiss();
                break;
        }
    }
}
