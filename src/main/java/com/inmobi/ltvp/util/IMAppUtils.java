package com.inmobi.ltvp.util;

import android.content.Context;
import android.provider.Settings;

import com.inmobi.commons.internal.IMLog;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Shared state of the library: the application context, the user agent, the config from the
 * server and the device details sent with an action request.
 */
public class IMAppUtils {
	public static String WEBVIEW_USERAGENT;
	/**
	 * Where updateConfigFromServer fetches the event URL, the action URL and the ping interval.
	 */
	public static String CONFIG_URL = "http://localhost:8080/config";

	private static Context context;
	// Read by the ping loop thread and written by the caller's thread.
	private static volatile boolean startHandle;
	private static volatile long timeinterval = 60000;

	public static void setContext(Context appContext) {
		context = appContext;
	}

	public static Context getContext() {
		return context;
	}

	public static void setStartHandle(boolean started) {
		startHandle = started;
	}

	public static boolean getStartHandle() {
		return startHandle;
	}

	/**
	 * @return The interval between pings in milliseconds.
	 */
	public static long getTimeinterval() {
		return timeinterval;
	}

	/**
	 * Fetches the config on a background thread. On failure the earlier values are kept.
	 */
	public static void updateConfigFromServer() {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(CONFIG_URL).openConnection();
					connection.setConnectTimeout(60000);
					connection.setReadTimeout(60000);
					JSONObject config = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
					IMPingQueue.getInstance().setEventUrl(config.getString("eventUrl"));
					IMPingQueue.getInstance().setActionUrl(config.getString("actionUrl"));
					timeinterval = config.getLong("timeinterval");
				} catch (Exception exception) {
					IMLog.debug("InMobiLTVPSDK_1.1.1", "Exception Updating Config", exception);
				} finally {
					if (connection != null)
						connection.disconnect();
				}
			}
		}.start();
	}

	public static String getUDID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception exception) {
			return null;
		}
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getDeviceDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
