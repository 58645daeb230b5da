/*
 * Uploads stored events on a background message loop while the device is connected. startInstance
 * creates the singleton once, which starts MessageLoopThread to publish mHandler, and fills in the
 * payload builder and connectivity receiver if they are missing. When connectivity returns and the
 * start-handle flag shows no ping chain running, a MESSAGE_PING is scheduled after the configured
 * interval. Each ping builds one payload from the database events, posts it to the event URL and
 * schedules the next ping. When there is nothing to send or no connection, the chain stops and the
 * flag is cleared so the next connectivity event can restart it.
 */
package com.inmobi.ltvp.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.inmobi.commons.internal.IMLog;
import com.inmobi.ltvp.db.IMAppDatabaseManager;
import com.inmobi.ltvp.util.IMAppUtils;
import com.inmobi.ltvp.util.IMPingQueue;
import com.inmobi.ltvp.util.SessionInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/**
 * The Class NetworkManager periodically sends the stored events to the server while connectivity is available.
 * Events are deleted after a 200 response, or after repeated failures.
 */
public class NetworkManager {

	/**
	 * Assigned on the loop thread, so it can still be null just after startInstance returns;
	 * onNetworkAvailable checks for that.
	 */
	public static Handler mHandler;
	public static final int MESSAGE_PING = 1001;
	/**
	 * Counts consecutive non-200 responses. Exceptions during a ping leave it unchanged, and so do
	 * the stored events, which are retried on the next ping.
	 */
	private int failureCount = 0;

	// Builds payloads from the stored events
	private PayloadBuilder payloadBuilder;

	// Broadcast receiver for connectivity events
	private IMAppConnectivityReceiver connectivityReceiver;

	// Singleton instance
	private static NetworkManager instance;

	private NetworkManager() {
		new MessageLoopThread().start();
		IMLog.debug("InMobiLTVPSDK_1.1.1", "NetworkManager-> Constructor ");
	}

	/**
	 * Repeated calls return the same instance and only fill in parts that are still null.
	 */
	public static synchronized NetworkManager startInstance() {

		if (instance == null) {
			instance = new NetworkManager();
		}

		if (instance.payloadBuilder == null) {
			instance.payloadBuilder = new PayloadBuilder();
		}

		if (instance.connectivityReceiver == null) {
			instance.connectivityReceiver = new IMAppConnectivityReceiver(IMAppUtils.getContext(), new IMAppConnectivityReceiver.OnNetworkAvailableListener() {

				@Override
				public void onNetworkUnavailable() {
					Log.v("InMobiLTVPSDK_1.1.1", "Connectivity gone");
				}

				@Override
				public void onNetworkAvailable() {
					Log.v("InMobiLTVPSDK_1.1.1", "Connectivity came");
					// The flag is set before scheduling so repeated connectivity events do not
					// start a second, parallel ping chain.
					if (mHandler != null && !IMAppUtils.getStartHandle()) {
						IMAppUtils.setStartHandle(true);
						mHandler.sendEmptyMessageDelayed(MESSAGE_PING, IMAppUtils.getTimeinterval());
					}
				}
			});
		}
		return instance;
	}

	private void sendPayload(IMPayload mPayload, String appid) {
		String postData;
		HttpURLConnection connection = null;
		IMNetworkCommon networkCommon = null;
		try {
			IMLog.debug("InMobiLTVPSDK_1.1.1", "Ping URL: " + IMPingQueue.getInstance().getEventUrl());
			postData = buildPostBody(mPayload.getCompletePayload(), appid);
			Log.v("InMobiLTVPSDK_1.1.1", mPayload.getCompletePayload());
			networkCommon = new IMNetworkCommon();
			connection = networkCommon.setupConnection(IMPingQueue.getInstance().getEventUrl());
			networkCommon.postData(connection, postData);
			IMLog.debug("InMobiLTVPSDK_1.1.1", "Http Status Code: " + connection.getResponseCode());
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				failureCount = 0;
				// Deletes only the rows whose ids were in this payload, so events stored after it
				// was built stay queued.
				IMAppDatabaseManager.getInstance().deleteEvents(mPayload.getTableIdList());
			} else {
				Log.v("InMobiLTVPSDK_1.1.1", "Server return" + connection.getResponseCode());
				failureCount++;
				// Drop the events after five consecutive failed pings
				if (failureCount >= 5) {
					failureCount = 0;
					IMAppDatabaseManager.getInstance().deleteEvents(mPayload.getTableIdList());
				}
			}
			BufferedReader rd = null;
			try {
				// For an error status HttpURLConnection usually throws here; this happens after
				// the delete decisions above, so only the response logging is skipped.
				rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));

				String line;
				StringBuilder response = new StringBuilder();
				while ((line = rd.readLine()) != null) {
					response.append(line);
					response.append('\n');
				}
				IMLog.debug("InMobiLTVPSDK_1.1.1", "Ping Response: " + response.toString());
			} finally {
				connection.disconnect();
				networkCommon.closeResource(rd);
			}
		} catch (Exception exception) {
			IMLog.debug("InMobiLTVPSDK_1.1.1", "Exception Pinging", exception);
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Builds the POST body from the payload and the app id; the payload is URL-encoded.
	 *
	 * @param logline The payload
	 * @param appid   The app id
	 * @return POST body to be send to the remote server
	 */
	private String buildPostBody(String logline, String appid) {
		StringBuilder sb = new StringBuilder();
		if (logline != null) {
			sb.append("payload=");
			sb.append(IMNetworkCommon.getURLEncoded(logline));
		}
		if (appid != null) {
			sb.append("&app_id=");
			sb.append(appid);
		}
		return sb.toString();
	}

	class MessageLoopThread extends Thread {

		@Override
		public void run() {
			Looper.prepare();
			mHandler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					boolean isSuccess = false;
					IMLog.debug("InMobiLTVPSDK_1.1.1", "NetworkManager->handleMessag: msg:" + msg);

					// Any other message is ignored but still reported as handled.
					switch (msg.what) {
						case MESSAGE_PING:
							// If the device is offline, isSuccess stays false, which ends the
							// chain below.
							if (connectivityReceiver != null && connectivityReceiver.isConnected() && payloadBuilder != null) {

								IMPayload mPayload = payloadBuilder.getPayloadList(IMAppDatabaseManager.getInstance().getEvents(), IMAppUtils.getContext());

								// A null complete payload means there is nothing to send, so this
								// ping does not reschedule.
								if (mPayload.getCompletePayload() != null) {
									sendPayload(mPayload, SessionInfo.getAppId(IMAppUtils.getContext()));
									isSuccess = true;
								}
							}
							// The next ping is scheduled after any send attempt, even one that
							// failed.
							if (isSuccess)
								mHandler.sendEmptyMessageDelayed(MESSAGE_PING, IMAppUtils.getTimeinterval());
							else
								IMAppUtils.setStartHandle(false);
							break;
					}
					return true;
				}
			});
			// Blocks for the rest of the thread's life, processing the handler's messages.
			Looper.loop();
		}
	}
}
