// Stand-in for the maker's shared SDK class of the same name, which no registry serves:
// only the members this library calls.
package com.inmobi.commons.internal;

import android.content.Context;
import android.view.Display;
import android.view.Surface;
import android.webkit.WebSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class InternalSDKUtil {
	public static String getUserAgent(Context context) {
		return WebSettings.getDefaultUserAgent(context);
	}

	/**
	 * @return The JSON text of the ids that are not null, or null when all are. This stand-in
	 * sends the ids as they are: it neither hashes nor encrypts them with the version and key.
	 */
	public static String getUIDMap(String id1, String id2, String udid, String id4, int version, String key) {
		JSONObject map = new JSONObject();
		try {
			map.put("id1", id1);
			map.put("id2", id2);
			map.put("udid", udid);
			map.put("id4", id4);
		} catch (JSONException exception) {
			return null;
		}
		return map.length() == 0 ? null : map.toString();
	}

	public static int getDisplayRotation(Display display) {
		return display.getRotation();
	}

	/**
	 * @return Whether the device's natural orientation is landscape, as on most tablets.
	 */
	public static boolean getWhetherTablet(int rotation, int width, int height) {
		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
			return width > height;
		return height > width;
	}
}
