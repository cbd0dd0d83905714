package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own servers, which can't be had here. Run as
 * `java stubs/server/AppServer.java PORT [APK]` on 127.0.0.1, with the app's requests sent
 * to it through Java's proxy setting. A POST of a PaymentRequest answers a charge made from it
 * (a new id, the channel, amount, subject and body, paid false); a GET answers the APK file.
 */
public class AppServer {
	private static final Pattern FIELD = Pattern.compile("\"(channel|amount|subject|body)\":(\"(?:[^\"\\\\]|\\\\.)*\"|-?\\d+)");

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			byte[] answer;
			int status = 200;
			if ("POST".equals(exchange.getRequestMethod())) {
				String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				StringBuilder charge = new StringBuilder("{\"id\":\"ch_" + UUID.randomUUID().toString().replace("-", "") + "\"");
				Matcher m = FIELD.matcher(request);
				while (m.find()) {
					charge.append(",\"").append(m.group(1)).append("\":").append(m.group(2));
				}
				answer = charge.append(",\"paid\":false}").toString().getBytes(StandardCharsets.UTF_8);
			} else if (args.length > 1) {
				answer = Files.readAllBytes(Paths.get(args[1]));
			} else {
				answer = new byte[0];
				status = 404;
			}
			send(exchange, status, answer);
		});
		server.start();
	}

	private static void send(HttpExchange exchange, int status, byte[] answer) throws java.io.IOException {
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}
}
