package com.inmobi.ltvp.util;

import android.content.Context;

/**
 * Keeps the app id of the last session start, which is sent with each upload.
 */
public class SessionInfo {
	private static final String PREFERENCES = "IMLTVPSessionInfo";
	private static final String APP_ID = "appid";

	public static String getAppId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(APP_ID, null);
	}

	public static void setAppId(Context context, String appid) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(APP_ID, appid).apply();
	}
}
