/*
 * Stand-in for the app's registration server (not part of this project). It keeps the registered
 * devices in memory and prints each change. Run: java stubs/server/RegistrationServer.java PORT
 * POST /register (deviceRegistrationID, taId, deviceType) adds a device; POST /unregister
 * (deviceRegistrationID) drops one. A request without a deviceRegistrationID is refused with 400.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class RegistrationServer {
	/** Registration id to what the device was registered with. */
	private static final Map<String, String> devices = new TreeMap<>();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/register", exchange -> answer(exchange, true));
		server.createContext("/unregister", exchange -> answer(exchange, false));
		server.start();
		System.out.println("registration server on http://127.0.0.1:" + args[0]);
	}

	private static void answer(HttpExchange exchange, boolean register) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] pair = field.split("=", 2);
			form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
					pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
		}
		String id = form.getOrDefault("deviceRegistrationID", "");
		if (id.isEmpty()) {
			System.out.println("refused " + exchange.getRequestURI() + ": no deviceRegistrationID");
			exchange.sendResponseHeaders(400, -1);
		} else {
			if (register) {
				devices.put(id, "taId " + form.get("taId") + ", type " + form.get("deviceType"));
				System.out.println("registered " + id);
			} else {
				System.out.println(devices.remove(id) == null ? "not registered: " + id : "dropped " + id);
			}
			System.out.println("devices: " + devices);
			exchange.sendResponseHeaders(200, -1);
		}
		exchange.close();
	}
}
