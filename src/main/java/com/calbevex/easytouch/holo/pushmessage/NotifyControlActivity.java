/*
 * Trampoline screen opened when a push notification is tapped, able to show over the lock screen.
 * It reads the "action" and "msgid" extras and, if the network is up, reports a click on a
 * background thread. It then starts one of six destinations chosen by the action, broadcasts an
 * app-start notice and finishes.
 */
package com.calbevex.easytouch.holo.pushmessage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.crashreport.agent.CrashAgent;
import com.calbevex.easytouch.holo.stats.PushMessageStats;
import com.calbevex.easytouch.holo.util.NetworkChecker;
import com.calbevex.easytouch.ui350.MainSplashActivity;
import com.calbevex.easytouch.ui350.ThemePreviewActivity;
import com.calbevex.easytouch.ui350.ThemeShopActivity;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.util.Logger;
import com.umeng.analytics.MobclickAgent;

/**
 * notify点击的调用类
 *
 */
public class NotifyControlActivity extends BaseActivity {

	private static final String TAG = NotifyControlActivity.class.getSimpleName();
	/**
	 * Filled from the "msgid" extra and read later by the reporting thread and the theme-shop
	 * branch; stays null when the intent has no extras.
	 */
	private String messageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				 WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		Intent ints = getIntent();
		Bundle b = ints.getExtras();
		// With no extras the action is null, so no branch below matches and only the broadcast and
		// finish run.
		String action = null != b ? b.getString("action") : null;
		if (null != b) {
			messageId = b.getString("msgid");
		}
		
		if(NetworkChecker.isNetworkAvailable(this)){
			// The report runs off the UI thread so onCreate is not held up by network work; the
			// activity may finish before it completes.
			new Thread() {
				@Override
				public void run() {
					try {
						PushMessageStats.reportEvent(getApplicationContext(), messageId, "click");
					} catch (Exception e) {
						MobclickAgent.reportError(getApplicationContext(), e);
						CrashAgent.reportError(getApplicationContext(), e.getMessage());
						e.printStackTrace();
						Logger.logException(TAG, e);
					}
				}
			}.start();
		}

		if ("com.calbevex.easytouch.intent.notify.go_activity".equals(action)) {
			String activityname = "";
			if (null != b) {
				activityname = b.getString("activityname");
			}
			// The class name is resolved inside this app's own package by createComponentIntent.
			Intent intent = createComponentIntent(this, activityname);
			startActivity(intent);
			
		} else if ("com.calbevex.easytouch.intent.notify.go_app".equals(action)) {
			Intent intent = new Intent();
			ComponentName componentName=new ComponentName(getApplicationContext(),MainSplashActivity.class);
			intent.setComponent(componentName);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			
		} else if ("com.calbevex.easytouch.intent.notify.go_custom_market".equals(action)) {
			String packageName = "";
			if (null != b) {
				packageName = b.getString("packagename");
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + packageName));
			try {
				startActivity(intent);
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
			
		} else if("com.calbevex.easytouch.intent.notify.go_custom_pushtheme".equals(action)) {
			String themeName = "";
			if (null != b) {
				themeName = b.getString("themename");
			}
			// The theme shop receives a flag, the theme name and the message id as extras.
			Intent intent = createComponentIntent(this, ThemeShopActivity.class.getName());
			intent.putExtra("pushtheme_flag", true);
			intent.putExtra("pushtheme_name", themeName);
			intent.putExtra("messageid", messageId);
			if(NetworkChecker.isNetworkAvailable(this)){
				PushMessageStats.setPushFlag(getApplicationContext(),false);
			}
			startActivity(intent);
			
		}else if("com.calbevex.easytouch.intent.notify.go_custom_pushthemedetail".equals(action)) {
		   Intent intent = createComponentIntent(this, ThemePreviewActivity.class.getName());
		   if (null != b) {
		    // The whole incoming bundle, including "action" and "msgid", is forwarded to the
		    // preview screen.
		    intent.putExtras(b);
		   }
		   if(NetworkChecker.isNetworkAvailable(this)){
				PushMessageStats.setPushFlag(getApplicationContext(),false);
			}
		   startActivity(intent);
		   
		} else if ("com.calbevex.easytouch.intent.notify.go_url".equals(action)) {
			String url = "";
			if(null != b) {
				url = b.getString("url");
			}
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
		}
		
		// For package "x.y" the action is "x.y.action_notifyappstart"; it is sent whatever the
		// action was.
		Intent intent = new Intent(getPackageName() + ".action_notifyappstart");
		intent.putExtra("pkgName", getPackageName());
		sendBroadcast(intent);
		this.finish();
	}
	
	/**
	 * Builds an ACTION_MAIN intent aimed at a class by name in the given context's package, with
	 * no flags set.
	 */
	private static Intent createComponentIntent(Context pContext, String pClass) {
		Intent lResult = new Intent(Intent.ACTION_MAIN);
		lResult.setComponent(new ComponentName(pContext.getPackageName(), pClass));
		return lResult;
	}
}
