// Stand-in for the maker's shared SDK class of the same name, which no registry serves:
// only the members this library calls, written to Android's Log.
package com.inmobi.commons.internal;

import android.util.Log;

public class IMLog {
	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void debug(String tag, String message, Throwable throwable) {
		Log.d(tag, message, throwable);
	}
}
