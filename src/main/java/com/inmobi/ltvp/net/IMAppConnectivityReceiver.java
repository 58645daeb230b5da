/*
 * Reports network availability to a single listener. The constructor registers the receiver for
 * connectivity broadcasts on the given context, so callbacks start as soon as an instance exists.
 * On each broadcast it checks the active network again and calls exactly one of the listener's two
 * methods.
 */
package com.inmobi.ltvp.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registers itself for connectivity changes and tells the listener whether the network is there.
 */
public class IMAppConnectivityReceiver extends BroadcastReceiver {
	public interface OnNetworkAvailableListener {
		void onNetworkAvailable();

		void onNetworkUnavailable();
	}

	private final Context context;
	private final OnNetworkAvailableListener listener;

	public IMAppConnectivityReceiver(Context context, OnNetworkAvailableListener listener) {
		this.context = context;
		this.listener = listener;
		context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent is not read; the current state is queried, so every broadcast gets a fresh
		// answer, which TestBackEnd.connect relies on.
		if (isConnected())
			listener.onNetworkAvailable();
		else
			listener.onNetworkUnavailable();
	}

	public boolean isConnected() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives null, which counts as unavailable.
		return info != null && info.isConnected();
	}
}
