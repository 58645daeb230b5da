// Stand-in for the maker's ad-tracking service, which can't be had here: it keeps the app
// id that init is given and logs the goals it is told of.
package com.inmobi.adtracker.androidsdk;

import android.content.Context;
import android.util.Log;

public class IMAdTracker {
	private static final IMAdTracker instance = new IMAdTracker();
	private String appId;

	public static IMAdTracker getInstance() {
		return instance;
	}

	public void init(Context context, String appId) {
		this.appId = appId;
	}

	public void reportAppDownloadGoal() {
		Log.d("IMAdTracker", "App download goal for " + appId);
	}
}
