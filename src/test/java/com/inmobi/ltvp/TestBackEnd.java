package com.inmobi.ltvp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.inmobi.ltvp.events.IMLTVPEvents;
import com.inmobi.ltvp.net.NetworkManager;
import com.inmobi.ltvp.util.IMAppUtils;
import com.inmobi.ltvp.util.IMPingQueue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A back end on a loopback port for the tests: it serves the config and answers every POST with
 * the status and reply that the test sets, keeping each decoded form body.
 */
public class TestBackEnd {
	public final BlockingQueue<Map<String, String>> forms = new LinkedBlockingQueue<Map<String, String>>();
	public volatile int status = 200;
	public volatile String reply = "";
	private final HttpServer server;

	public TestBackEnd() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/config", exchange -> respond(exchange, 200,
				"{\"eventUrl\":\"" + url("/events") + "\",\"actionUrl\":\"" + url("/action") + "\",\"timeinterval\":1000}"));
		server.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] nameValue = pair.split("=", 2);
				form.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
			}
			forms.add(form);
			respond(exchange, status, reply);
		});
		server.start();
	}

	private String url(String path) {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
	}

	private static void respond(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** Sets the library up as a game does, with its config from this back end, and waits for the config. */
	public IMLTVPEvents startLibrary() throws InterruptedException {
		IMAppUtils.CONFIG_URL = url("/config");
		IMLTVPEvents events = IMLTVPEvents.getInstance(RuntimeEnvironment.getApplication());
		await(() -> IMPingQueue.getInstance().getActionUrl() != null);
		return events;
	}

	/** The host's part: once the ping loop runs, the network is marked connected and the connectivity broadcast comes. */
	public static void connect() throws InterruptedException {
		await(() -> NetworkManager.mHandler != null);
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public interface Condition {
		boolean holds();
	}

	public static void await(Condition condition) throws InterruptedException {
		for (int wait = 0; wait < 1000 && !condition.holds(); wait++)
			Thread.sleep(10);
		if (!condition.holds())
			throw new AssertionError("timed out");
	}
}
