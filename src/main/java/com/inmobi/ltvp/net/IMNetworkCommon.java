package com.inmobi.ltvp.net;

import com.inmobi.ltvp.util.IMAppUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Form POSTs to the server, shared by the event upload and the action request.
 */
public class IMNetworkCommon {
	/**
	 * Receives the outcome of a request: a status code and its data.
	 */
	public interface HttpRequestCallback {
		void notifyResult(int status, Object data);
	}

	public HttpURLConnection setupConnection(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(60000);
		connection.setReadTimeout(60000);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (IMAppUtils.WEBVIEW_USERAGENT != null)
			connection.setRequestProperty("User-Agent", IMAppUtils.WEBVIEW_USERAGENT);
		return connection;
	}

	public void postData(HttpURLConnection connection, String body) throws IOException {
		OutputStream out = connection.getOutputStream();
		try {
			out.write(body.getBytes("UTF-8"));
		} finally {
			closeResource(out);
		}
	}

	public void closeResource(Closeable resource) {
		if (resource != null) {
			try {
				resource.close();
			} catch (IOException exception) {
				// Nothing is left to do with a resource that cannot be closed.
			}
		}
	}

	public static String getURLEncoded(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException exception) {
			return "";
		}
	}
}
