package hy.net.hailian;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.shadows.ShadowLooper;

/**
 * What the host does for the tests and the runner: lets the main looper and the app's
 * background tasks finish, finishes a page, calls the page's `android`, runs the stand-in server.
 */
public class Host {
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 500; i++) {
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
			main.idleFor(Duration.ofMillis(700));
			if (!busy && main.isIdle()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** waits for work on threads the app starts itself, such as the contacts query */
	public static boolean until(java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			settle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		return done.getAsBoolean();
	}

	/** the WebView's page finished loading, as a real WebView tells its client */
	public static void pageFinished(WebView view) {
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		settle();
	}

	public static Object call(WebView view, String name, String json) throws Exception {
		Object bridge = shadowOf(view).getJavascriptInterface("android");
		Method method = json == null ? bridge.getClass().getMethod(name) : bridge.getClass().getMethod(name, String.class);
		method.setAccessible(true);
		Object answer = json == null ? method.invoke(bridge) : method.invoke(bridge, json);
		settle();
		return answer;
	}

	/** the stand-in server of stubs/, started once, with the app's fixed hosts pointed at it */
	public static File apk;
	private static int port;

	public static void useServer() throws Exception {
		if (port == 0) {
			apk = File.createTempFile("Lezai", ".apk");
			Files.write(apk.toPath(), "PK apk".getBytes());
			port = freePort();
			File keystore = new File(apk.getPath() + ".p12");
			keystore.deleteOnExit();
			Process process = new ProcessBuilder("java", "stubs/server/AppServer.java", String.valueOf(port), apk.getPath(), keystore.getPath())
					.inheritIO().start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			for (int i = 0; i < 300; i++) {
				try (Socket socket = new Socket("127.0.0.1", port)) {
					break;
				} catch (IOException e) {
					Thread.sleep(100);
				}
			}
			System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", server.AppServer.PASSWORD);
		}
		proxy(port);
	}

	public static void proxy(int to) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(to));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(to));
	}

	public static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	public static void js(WebView view, String json) throws Exception {
		call(view, "method", json);
	}

	/** as js, but on a thread of its own, as a real WebView calls `android` on its JavaBridge thread */
	public static void jsOnBridge(WebView view, String json) throws Exception {
		Object bridge = shadowOf(view).getJavascriptInterface("android");
		Method method = bridge.getClass().getMethod("method", String.class);
		method.setAccessible(true);
		Exception[] failed = new Exception[1];
		Thread javaBridge = new Thread(() -> {
			try {
				method.invoke(bridge, json);
			} catch (Exception e) {
				failed[0] = e;
			}
		}, "JavaBridge");
		javaBridge.start();
		javaBridge.join();
		if (failed[0] != null) {
			throw failed[0];
		}
		settle();
	}
}
