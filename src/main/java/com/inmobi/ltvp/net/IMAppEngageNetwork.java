/*
 * Fetches an action for an ad slot from a server on a background thread and reports the outcome
 * through a caller-supplied callback. requestAction builds a form-style request body from app,
 * device, slot and callback-key data (buildRequestUrl, getOrientationFlag, joinNetworkKeys), posts
 * it to the action URL held by IMPingQueue, and passes the response through readResponse and
 * parseXml to get an IMAppEngageActionPrivate. Result code 0 carries that action; code 1 carries
 * NO_FILL when the response had no action tag, or NETWORK_ERROR for any other failure, including a
 * non-200 status. The Activity is kept for display queries, and its application context is used
 * for device data.
 */
package com.inmobi.ltvp.net;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.inmobi.commons.internal.IMLog;
import com.inmobi.commons.internal.InternalSDKUtil;
import com.inmobi.ltvp.actions.IMLTVPAction;
import com.inmobi.ltvp.actions.IMLTVPCallback;
import com.inmobi.ltvp.container.IMAppEngageActionPrivate;
import com.inmobi.ltvp.util.IMAppUtils;
import com.inmobi.ltvp.util.IMPingQueue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class IMAppEngageNetwork {
	private Context appContext;
	private Activity activity;

	public IMAppEngageNetwork(Activity activity) {
		this.activity = activity;
		this.appContext = activity.getApplicationContext();
	}
	private Random random = new Random();

	/**
	 * Returns at once; the request and both notifyResult calls run on the new thread, never on the
	 * caller's thread.
	 */
	public void requestAction(final IMNetworkCommon.HttpRequestCallback callback, final String appid, final String slot, final Map<String, IMLTVPCallback> callbackMap) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				IMNetworkCommon networkCommon = null;
				try {
					IMLog.debug("InMobiLTVPSDK_1.1.1", "Action URL: " + IMPingQueue.getInstance().getActionUrl());
					String urlRequest = buildRequestUrl(appContext, appid, slot, callbackMap);
					IMLog.debug("InMobiLTVPSDK_1.1.1", urlRequest);
					networkCommon = new IMNetworkCommon();
					connection = networkCommon.setupConnection(IMPingQueue.getInstance().getActionUrl());
					networkCommon.postData(connection, urlRequest);
					// Any exception from building, posting, reading or parsing skips this line and
					// lands in the catch below.
					callback.notifyResult(0, readResponse(networkCommon, connection));
				} catch (Exception exception) {
					Log.d("InMobiLTVPSDK_1.1.1", "Exception Retriving Action");
					if (connection != null)
						connection.disconnect();
					// Matches only the message thrown by parseXml when no action tag was seen; the
					// non-200 exception from readResponse has a different message, so it maps to
					// NETWORK_ERROR.
					if ("NO_FILL".equals(exception.getMessage()))
						callback.notifyResult(1, IMLTVPAction.IMErrorCode.NO_FILL);
					else
						callback.notifyResult(1, IMLTVPAction.IMErrorCode.NETWORK_ERROR);
				}
			}
		}.start();
	}

	/**
	 * Buffers the whole body into one string, adding a newline after each line, then parses that
	 * copy so the raw response can be logged first. The finally block disconnects and closes the
	 * reader whether parsing succeeds or throws.
	 */
	private IMAppEngageActionPrivate readResponse(IMNetworkCommon networkCommon, HttpURLConnection connection) throws Exception {
		IMLog.debug("InMobiLTVPSDK_1.1.1", "Http Status Code: " + connection.getResponseCode());
		BufferedReader rd = null;
		if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
			try {
				rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));

				String line;
				StringBuilder response = new StringBuilder();
				while ((line = rd.readLine()) != null) {
					response.append(line);
					response.append('\n');
				}
				String responseReceived = response.toString();
				IMLog.debug("InMobiLTVPSDK_1.1.1", "Action Response: " + responseReceived);
				return parseXml(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(responseReceived.getBytes()), "UTF-8")));
			} finally {
				connection.disconnect();
				networkCommon.closeResource(rd);
			}
		} else {
			Log.v("InMobiLTVPSDK_1.1.1", "Invalid Request. ");
			throw new Exception("Server did not return 200");
		}
	}

	/**
	 * Walks the tokens and keeps only the most recently opened tag in currentTag, so text is
	 * assigned by the innermost open tag. Each later match overwrites an earlier value in the
	 * action, so the last occurrence wins.
	 */
	private IMAppEngageActionPrivate parseXml(BufferedReader rd) throws Exception {
		IMLog.debug("InMobiLTVPSDK_1.1.1", "Doing XML parsing");
		int event;
		boolean isValidResponse = false;
		String paramKey = null;
		String currentTag = null;
		IMAppEngageActionPrivate appEngageAction = new IMAppEngageActionPrivate();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(rd);
		event = xpp.getEventType();

		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				currentTag = xpp.getName();
				if (currentTag != null) {
					if (currentTag.equalsIgnoreCase("action")) {
						appEngageAction.setActionType(xpp.getAttributeValue(null, "type"));
						// Seeing at least one action tag is the only test of a valid response;
						// without it the method throws NO_FILL even if other fields were filled.
						isValidResponse = true;
					}
					if (currentTag.equalsIgnoreCase("param")) {
						paramKey = xpp.getAttributeValue(null, "key");
					}
					if (currentTag.equalsIgnoreCase("slot")) {
						appEngageAction.setBannerWidth(xpp.getAttributeValue(null, "w"));
						appEngageAction.setBannerHeight(xpp.getAttributeValue(null, "h"));
					}
				}
			} else if (event == XmlPullParser.END_TAG) {
				// Cleared on every end tag, so text that follows a closing tag and precedes the
				// next opening tag is not assigned to any field.
				currentTag = null;
			} else if (event == XmlPullParser.CDSECT) {
				// CDATA is stored whatever tag encloses it.
				appEngageAction.setCdataBlock(xpp.getText());
			} else if (event == XmlPullParser.TEXT) {
				if (currentTag != null && currentTag.equalsIgnoreCase("gs")) {
					appEngageAction.setGsUrl(xpp.getText());
				} else if (currentTag != null && currentTag.equalsIgnoreCase("gf")) {
					appEngageAction.setGfUrl(xpp.getText());
				} else if (currentTag != null && currentTag.equalsIgnoreCase("i")) {
					appEngageAction.setIUrl(xpp.getText());
				} else if (currentTag != null && currentTag.equalsIgnoreCase("c")) {
					appEngageAction.setCUrl(xpp.getText());
				} else if ((currentTag != null && currentTag.equalsIgnoreCase("param")) && (paramKey.equalsIgnoreCase("nwid"))) {
					appEngageAction.setNetworkId(xpp.getText());
				}
			}
			// nextToken, not next, is used so CDATA sections arrive as separate CDSECT tokens
			// instead of being merged into TEXT.
			event = xpp.nextToken();
		}
		if (!isValidResponse)
			throw new Exception("NO_FILL");
		return appEngageAction;
	}

	/**
	 * Values are appended as they are, except the uid map, which is URL-encoded. With appid "abc"
	 * and slot "7", the body starts "app_id=abc" and later holds "&slot_id=7", then do, av, sv,
	 * sw, sh, sd, sa and locale in that order.
	 */
	private String buildRequestUrl(Context context, String appid, String slot, Map<String, IMLTVPCallback> callbackMap) {

		StringBuilder urlBuffer = new StringBuilder();
		urlBuffer.append("app_id=");
		urlBuffer.append(appid);

		if (IMAppUtils.getUDID(context) != null) {
			urlBuffer.append("&uid=");
			urlBuffer.append(IMAppUtils.getUDID(context));
		}

		urlBuffer.append("&u-id-key=");
		// A fresh random int for each request, possibly negative such as "-42". The same key is
		// passed to getUIDMap, so the key sent and the map sent belong together.
		String keyForUidMap = Integer.toString(random.nextInt());
		urlBuffer.append(keyForUidMap);

		if (InternalSDKUtil.getUIDMap(null, null, IMAppUtils.getUDID(context), null, 2, keyForUidMap) != null) {
			urlBuffer.append("&u-id-map=");
			urlBuffer.append(IMNetworkCommon.getURLEncoded(InternalSDKUtil.getUIDMap(null, null, IMAppUtils.getUDID(context), null, 2, keyForUidMap)));
		}

		urlBuffer.append("&u-key-ver=");

		urlBuffer.append("1");

		urlBuffer.append("&slot_id=");
		urlBuffer.append(slot);

		urlBuffer.append("&do=");
		urlBuffer.append(getOrientationFlag());

		if (IMAppUtils.getAppVersion(context) != null) {
			urlBuffer.append("&av=");
			urlBuffer.append(IMAppUtils.getAppVersion(context));
		}

		urlBuffer.append("&sv=");
		urlBuffer.append("1.0.0");

		urlBuffer.append("&sw=");
		urlBuffer.append(IMAppUtils.getScreenWidth(context));

		urlBuffer.append("&sh=");
		urlBuffer.append(IMAppUtils.getScreenHeight(context));

		urlBuffer.append("&sd=");
		urlBuffer.append(IMAppUtils.getDeviceDensity(context));

		urlBuffer.append("&sa=");
		urlBuffer.append(joinNetworkKeys(callbackMap));

		// languageCode,countryCode
		urlBuffer.append("&locale=");
		// Locale toString gives language and country joined by an underscore, such as "en_US".
		urlBuffer.append(Locale.getDefault().toString());

		return urlBuffer.toString();
	}

	/**
	 * For tablets the rotation is shifted one step and wraps from ROTATION_270 to ROTATION_0.
	 * Example: a tablet at ROTATION_90 becomes ROTATION_180 and yields "1", while a phone at
	 * ROTATION_90 yields "0". Any value outside the four constants also yields "0".
	 */
	private String getOrientationFlag() {
		Display d = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int dispRot = InternalSDKUtil.getDisplayRotation(d);
		boolean isDispTablet = InternalSDKUtil.getWhetherTablet(dispRot, activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels);

		if (isDispTablet) {
			dispRot++;
			if (dispRot > Surface.ROTATION_270)
				dispRot = Surface.ROTATION_0;
		}

		switch (dispRot) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				return "1";
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				return "0";
			default:
				return "0";
		}
	}

	/**
	 * Keys follow the map's own iteration order, and no separator is added before the first. A
	 * null or empty map gives "", so the sa parameter is sent empty.
	 */
	private String joinNetworkKeys(Map<String, IMLTVPCallback> callbackMap) {
		StringBuilder joinedString = new StringBuilder();
		boolean first = true;
		int counter = 0;
		if (callbackMap != null) {
			Set<String> keys = callbackMap.keySet();
			for (String k : keys) {
				if (!first)
					joinedString.append(",");
				joinedString.append(k);
				first = false;
				counter++;
			}
		}
		if (counter > 0)
			return joinedString.toString();
		else
			return "";
	}
}
