// Stand-in for the library's back end, which can't be had here. It serves the config, prints
// the events that it is sent and builds an action from each action request, on loopback.
// Run: java stubs/StubServer.java [port]   (port 8080 by default)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StubServer {
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/config", exchange -> respond(exchange, "{\"eventUrl\":\"" + base(exchange) + "/events\",\"actionUrl\":\""
				+ base(exchange) + "/action\",\"timeinterval\":5000}"));
		server.createContext("/events", exchange -> {
			Map<String, String> form = readForm(exchange);
			System.out.println("Events from app " + form.get("app_id") + ": " + form.get("payload"));
			respond(exchange, "OK");
		});
		server.createContext("/action", exchange -> {
			Map<String, String> form = readForm(exchange);
			String slot = form.getOrDefault("slot_id", "");
			System.out.println("Action request: " + form);
			if (slot.isEmpty()) {
				respond(exchange, "<response/>");
				return;
			}
			String url = base(exchange) + "/slot/" + slot;
			respond(exchange, "<response><action type=\"banner\"><slot w=\"" + form.get("sw") + "\" h=\"" + form.get("sh") + "\"/>"
					+ "<gs>" + url + "/gs</gs><gf>" + url + "/gf</gf><i>" + url + "/i</i><c>" + url + "/c</c>"
					+ "<param key=\"nwid\">" + form.getOrDefault("sa", "").split(",")[0] + "</param>"
					+ "<![CDATA[<p>Action for app " + form.get("app_id") + ", slot " + slot + "</p>]]></action></response>");
		});
		server.start();
		System.out.println("Stand-in back end on http://localhost:" + port + "/config");
	}

	private static String base(HttpExchange exchange) {
		return "http://" + exchange.getRequestHeaders().getFirst("Host");
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] nameValue = pair.split("=", 2);
			form.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
		}
		return form;
	}

	private static void respond(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
