/*
 * Fetches version.json from a URL built from AppConfig.SERVER_PREX and the APP_ID manifest
 * meta-data, then compares the first entry's verCode with the installed versionCode. When the
 * server is newer it builds an UpdateInfo holding the download URL, title lines and change-log
 * lines, preferring arrays suffixed with the current language and falling back to unsuffixed ones.
 * It returns null when the response is empty, the server is not newer, or the JSON is malformed.
 * showUpdateDialog is called separately to display a result.
 */
package com.calbevex.easytouch.holo.settings;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.calbevex.easytouch.holo.bean.UpdateInfo;
import com.calbevex.easytouch.holo.manager.LanguageManager;
import com.calbevex.easytouch.holo.ui.UpdateDialog;
import com.calbevex.easytouch.holo.util.AdBase;
import com.calbevex.easytouch.holo.util.AppConfig;
import com.calbevex.easytouch.holo.util.ResourceUtils;
import com.calbevex.simpletools.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {
	private static final String tag = UpdateChecker.class.getSimpleName();
	private static UpdateChecker instance;

	private UpdateChecker() {
	}

	public static UpdateChecker getInstance() {
		// Created on first call; later calls return the same instance.
		if (instance == null) {
			instance = new UpdateChecker();
		}
		return instance;
	}

	/**
	 * 检查是否有更新
	 * 
	 * @param ctx
	 * @return {@link UpdateInfo} 包含更新信息的实体对象
	 */
	public static UpdateInfo checkUpdate(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		// Stays 0 if the package lookup fails, so any positive server verCode then counts as
		// newer.
		int versionCode = 0;

		LanguageManager.getInstance();
		// Used as the key suffix, e.g. "descriptionArray_" + language.
		String language = LanguageManager.getLanguage();

		// 本地版本信息
		try {
			versionCode = pm.getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logException(tag, e);
		}

		com.b.a.a.h request = new AdBase();
		request.a(buildUrl(ctx, "version.json"), null, request.b);
		String json = request.a;
		// A null, blank or literal "null" response means no update is reported.
		if (json == null || json.trim().equals("") || json.trim().equals("null")) {
			return null;
		}

		try {
			JSONArray array = new JSONArray(json);

			// Only the first array element is used; an empty array makes getJSONObject throw
			// JSONException, which is caught below and gives null.
			JSONObject obj = array.getJSONObject(0);
			if (obj == null) {
				return null;
			}

			int latestVersionCode = obj.getInt("verCode");
			String latestVersionName = "";

			// 如果本地版本小于服务器版本就取出服务器上的更新信息
			if (latestVersionCode > versionCode) {
				// Reached only when the server is newer, e.g. installed 5 and server 6; with
				// server 5 the method falls through to null.
				latestVersionName = obj.getString("verName");
				// The APK name is resolved against the same base path as version.json.
				String downloadURL = buildUrl(ctx, obj.getString("apkname"));

				List<String> updateLogList = new ArrayList<String>();
				// 尝试获取对应语言的更新日志
				JSONArray updateLogArray = null;
				try {
					// A missing language key throws JSONException, which is logged and leaves the
					// array null so the default array is tried.
					updateLogArray = obj.getJSONArray("descriptionArray_" + language);
				} catch (JSONException e) {
					Logger.logException(tag, e);
				}
				// An empty language array also falls back to the default array.
				if (updateLogArray != null && updateLogArray.length() > 0) {
					int updateLen = updateLogArray.length();
					for (int i = 0; i < updateLen; i++) {
						JSONObject temp = updateLogArray.getJSONObject(i);
						// Each element must be an object with "description"; otherwise
						// JSONException aborts the whole check and null is returned.
						updateLogList.add(temp.getString("description"));
					}
				} else {
					// 如果没有对应语言的更新日志，就获取默认的更新日志
					try {
						updateLogArray = obj.getJSONArray("descriptionArray");
					} catch (Exception e) {
						Logger.logException(tag, e);
					}
					// If the default array is missing too, the list stays empty rather than null.
					if (updateLogArray != null && updateLogArray.length() > 0) {
						int updateLen = updateLogArray.length();
						for (int i = 0; i < updateLen; i++) {
							JSONObject temp = updateLogArray.getJSONObject(i);
							updateLogList.add(temp.getString("description"));
						}
					}
				}

				List<String> updateTitleList = new ArrayList<String>();
				// 尝试获取对应语言的更新标题
				JSONArray updateTitleArray = null;
				try {
					// Titles use the same lookup order as the change log, reading the "title" key.
					updateTitleArray = obj.getJSONArray("titleArray_" + language);
				} catch (JSONException e) {
					Logger.logException(tag, e);
				}
				if (updateTitleArray != null && updateTitleArray.length() > 0) {
					int updateLen = updateTitleArray.length();
					for (int i = 0; i < updateLen; i++) {
						JSONObject temp = updateTitleArray.getJSONObject(i);
						updateTitleList.add(temp.getString("title"));
					}
				} else {
					// 如果没有对应语言的更新标题，就获取默认的更新标题
					try {
						updateTitleArray = obj.getJSONArray("titleArray");
					} catch (JSONException e) {
						Logger.logException(tag, e);
					}
					if (updateTitleArray != null && updateTitleArray.length() > 0) {
						int updateLen = updateTitleArray.length();
						for (int i = 0; i < updateLen; i++) {
							JSONObject temp = updateTitleArray.getJSONObject(i);
							updateTitleList.add(temp.getString("title"));
						}
					}
				}
				// The package name fills the first two arguments and empty strings fill three
				// others; APP_ID is read from meta-data again.
				return new UpdateInfo(ctx.getPackageName(), ctx.getPackageName(), latestVersionCode, latestVersionName,
						getMetaData(ctx, "APP_ID"), updateTitleList, "", downloadURL, "", updateLogList);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Logger.logException(tag, e);
		}

		return null;
	}

	public static void showUpdateDialog(Context context, UpdateInfo info) {
		// The dialog style is looked up by the name "MyDialog" at run time.
		new UpdateDialog(context, ResourceUtils.getResourceId(context, "style", "MyDialog"), info).show();
	}

	private static String buildUrl(Context context, String postfix) {

		StringBuffer url = new StringBuffer(AppConfig.SERVER_PREX);
		// E.g. with APP_ID "42" and postfix "version.json" the URL is SERVER_PREX +
		// "42/version.json".
		url.append(getMetaData(context, "APP_ID")).append("/").append(postfix);
		return url.toString();
	}

	private static String getMetaData(Context context, String key) {
		String appId = "";
		// Returns an empty string, not null, so buildUrl never appends "null".
		if (context == null || TextUtils.isEmpty(key)) {
			return appId;
		}
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo != null) {
				// If the manifest has no meta-data, metaData is null and the exception is caught
				// below, giving "".
				String msg = appInfo.metaData.getString(key);
				if (msg != null) {
					appId = msg.toString();
				}
			}
		} catch (Exception e) {
			Logger.logException(tag, e);
		}
		return appId;
	}
}
