package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own servers, which can't be had here. Run as
 * `java stubs/server/AppServer.java PORT APK KEYSTORE` on 127.0.0.1, with the app's requests sent
 * to it through Java's proxy settings: a CONNECT opens a tunnel to its HTTPS side, whose key and
 * certificate for the app's hosts are in KEYSTORE (made with keytool when missing, password
 * PASSWORD; the app's JVM trusts it as its javax.net.ssl.trustStore); other requests go to its
 * HTTP side. A POST of a PaymentRequest answers a charge made from it (a new id, the channel,
 * amount, subject and body, paid false); a GET answers the APK file.
 */
public class AppServer {
	public static final String PASSWORD = "appserver";
	private static final String HOSTS = "dns:www.shop.example,dns:api.shop.example,dns:www.paydemo.example";
	private static final Pattern FIELD = Pattern.compile("\"(channel|amount|subject|body)\":(\"(?:[^\"\\\\]|\\\\.)*\"|-?\\d+)");

	public static void main(String[] args) throws Exception {
		HttpHandler handler = exchange -> {
			byte[] answer;
			if ("POST".equals(exchange.getRequestMethod())) {
				String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				StringBuilder charge = new StringBuilder("{\"id\":\"ch_" + UUID.randomUUID().toString().replace("-", "") + "\"");
				Matcher m = FIELD.matcher(request);
				while (m.find()) {
					charge.append(",\"").append(m.group(1)).append("\":").append(m.group(2));
				}
				answer = charge.append(",\"paid\":false}").toString().getBytes(StandardCharsets.UTF_8);
			} else {
				answer = Files.readAllBytes(Paths.get(args[1]));
			}
			send(exchange, answer);
		};
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		plain.createContext("/", handler);
		plain.start();
		HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls(new File(args[2]))));
		secure.createContext("/", handler);
		secure.start();
		ServerSocket proxy = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
		while (true) {
			Socket client = proxy.accept();
			new Thread(() -> tunnel(client, plain.getAddress().getPort(), secure.getAddress().getPort())).start();
		}
	}

	/** the key and certificate for the app's hosts, made once with the JDK's keytool */
	private static SSLContext tls(File keystore) throws Exception {
		if (!keystore.exists()) {
			String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
			Process made = new ProcessBuilder(keytool, "-genkeypair", "-alias", "appserver", "-keyalg", "RSA",
					"-dname", "CN=www.shop.example", "-ext", "SAN=" + HOSTS, "-validity", "3650", "-storetype", "PKCS12",
					"-keystore", keystore.getPath(), "-storepass", PASSWORD).inheritIO().start();
			if (made.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	/** a proxy's work: CONNECT host:443 is tunnelled to the HTTPS side, anything else goes on to the HTTP side */
	private static void tunnel(Socket client, int plainPort, int securePort) {
		try (Socket from = client) {
			InputStream in = from.getInputStream();
			String line = readLine(in);
			boolean connect = line.startsWith("CONNECT ");
			try (Socket to = new Socket("127.0.0.1", connect ? securePort : plainPort)) {
				if (connect) {
					while (!readLine(in).isEmpty()) {
						// the CONNECT request's headers
					}
					from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				} else {
					to.getOutputStream().write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
				}
				Thread back = new Thread(() -> copy(to, from));
				back.start();
				copy(from, to);
				back.join();
			}
		} catch (Exception e) {
			// the app or the server closed the connection
		}
	}

	private static void copy(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// closed
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != '\n';) {
			if (b < 0) {
				throw new IOException("closed");
			}
			line.write(b);
		}
		return line.toString(StandardCharsets.ISO_8859_1).trim();
	}

	private static void send(HttpExchange exchange, byte[] answer) throws java.io.IOException {
		exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}
}
