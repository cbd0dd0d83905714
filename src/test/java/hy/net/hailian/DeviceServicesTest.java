/*
 * Tests MainIndex's page-facing services end to end under Robolectric. Each test builds the
 * activity, then sends JSON requests through Host or calls the SystemManagerActivity instance
 * directly. It then checks what came out: the JavaScript URL the page loaded last, started
 * intents, dialogs, toasts or registered receivers. Shadows seed telephony, Wi-Fi, location and
 * contacts so the app reads test values. Host.settle is called after most actions, before
 * checking.
 */
package hy.net.hailian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import hy.net.hailian.activity.MainIndex;
import hy.net.hailian.activity.SystemManagerActivity;
import hy.net.hailian.activity.wifyWebviewActivity;
import hy.net.shouhou.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {
	/**
	 * The application context whose system services the shadows configure.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<MainIndex> controller;
	private MainIndex main;
	private WebView web;

	/**
	 * setup runs the activity from create through resume; the page is the view with id
	 * mainwebview.
	 */
	private void start() {
		controller = Robolectric.buildActivity(MainIndex.class).setup();
		main = controller.get();
		web = main.findViewById(R.id.mainwebview);
		Host.settle();
	}

	/**
	 * Sends a request with backFun cb(str) and returns the single-quoted argument. From
	 * javascript:(function(str){cb(str)})('02:00:00:aa:bb:cc') it skips the four characters })('
	 * and drops the closing ' and ), leaving 02:00:00:aa:bb:cc.
	 */
	private String answer(String fun) throws Exception {
		Host.js(web, "{\"fun\":\"" + fun + "\",\"backFun\":\"cb(str)\"}");
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("javascript:(function(str){cb(str)})('"));
		return url.substring(url.indexOf("})('") + 4, url.length() - 2);
	}

	@Test
	public void getVersionsAnswersVersionName() throws Exception {
		start();
		// getVersions answers directly with the version name, here 1.0, not through a callback.
		assertEquals("1.0", Host.call(web, "getVersions", null));
	}

	@Test
	public void deviceIdMacAndPositionReachThePage() throws Exception {
		// Services are seeded before start so the app finds these values once it runs.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setBSSID("02:00:00:aa:bb:cc");
		shadowOf(wifi).setSSID("\"shop-wifi\"");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		start();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		// The location is delivered after start and then settled, so it reaches the running app.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		Host.settle();
		// getDeviceId answers one JSON object holding the device ID, the version, the Wi-Fi name
		// without quotes and the latitude.
		JSONObject device = new JSONObject(answer("getDeviceId"));
		assertEquals("860000000000001", device.getString("did"));
		assertEquals("1.0", device.getString("appVersion"));
		assertEquals("shop-wifi", device.getString("wifi"));
		// Coordinates come back as text with six decimals.
		assertEquals("31.230400", device.getString("lat"));
		assertEquals("121.473700", new JSONObject(answer("lonlat")).getString("lon"));
		assertEquals("02:00:00:aa:bb:cc", answer("getmac"));
		// A second activity that hosts its own page answers getmac in the same way.
		wifyWebviewActivity page = Robolectric.buildActivity(wifyWebviewActivity.class, new Intent().putExtra("url_ad", "http://www.shop.example/b/wifi.html")).setup().get();
		Host.js((WebView) page.findViewById(R.id.wifyWebView), "{\"fun\":\"getmac\",\"backFun\":\"cb(str)\"}");
		assertEquals("javascript:(function(str){cb(str)})('02:00:00:aa:bb:cc')", shadowOf((WebView) page.findViewById(R.id.wifyWebView)).getLastLoadedUrl());
	}

	@Test
	public void addresslistAnswersEachContactOnce() throws Exception {
		// Registering the provider under the contacts authority sends the app's contact query to
		// Contacts.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		start();
		Host.js(web, "{\"fun\":\"addresslist\",\"backFun\":\"cb(str)\"}");
		// The answer arrives later, so the test waits for the callback URL before comparing.
		assertTrue(Host.until(() -> shadowOf(web).getLastLoadedUrl().contains("cb(str)")));
		// Three rows give two entries: the second row repeats the first contact's other columns,
		// and only its first number appears.
		assertEquals("javascript:(function(str){cb(str)})('[{\"desplayName\":\"Li Lei\",\"phoneNum\":\"13800000001\"},"
				+ "{\"desplayName\":\"Han Meimei\",\"phoneNum\":\"13800000002\"}]')", shadowOf(web).getLastLoadedUrl());
	}

	/** the phone's contacts: Li Lei has two numbers, the page gets the first */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor uses the app's projection, so each row must give exactly that many
			// values, seven here, in the projection's order; any other count makes addRow throw
			// IllegalArgumentException.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { 1, "Li Lei", "13800000001", "L", 7, 0L, "k7" });
			cursor.addRow(new Object[] { 2, "Li Lei", "13800000009", "L", 7, 0L, "k7" });
			cursor.addRow(new Object[] { 3, "Han Meimei", "13800000002", "H", 8, 0L, "k8" });
			return cursor;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void homeKeyThenLeavingAndComingBackTellThePage() {
		start();
		// A home-key broadcast with the action and reason that HomeWatcher matches.
		Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
		app.sendBroadcast(home);
		Host.settle();
		controller.pause().stop();
		Host.settle();
		// After the home key, leaving the activity tells the page appStop.
		assertEquals("javascript:appStop()", shadowOf(web).getLastLoadedUrl());
		controller.restart();
		Host.settle();
		// Coming back tells the page appStart with Wi-Fi and MAC. The unset shadow Wi-Fi reports
		// <unknown ssid> and an empty MAC.
		assertEquals("javascript:appStart({\"wifi\":\"<unknown ssid>\",\"mac\":\"\"})", shadowOf(web).getLastLoadedUrl());
		controller.resume().pause().stop();
		Host.settle();
		// Leaving again with no new home key does not replace appStart with appStop.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:appStart"));
	}

	@Test
	public void pushIsSetUpAndPageCanStopAndResumeIt() {
		start();
		// Push is registered with the device's ANDROID_ID as the alias and vibration as the
		// notification default.
		assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), JPushInterface.alias);
		assertEquals(Notification.DEFAULT_VIBRATE, JPushInterface.builder.notificationDefaults);
		// close stops push and answers closeYes; open resumes it and answers openYes.
		SystemManagerActivity.system_Instence.pushTool("close");
		Host.settle();
		assertTrue(JPushInterface.stopped);
		assertEquals("javascript:A.getPush('closeYes')", shadowOf(web).getLastLoadedUrl());
		SystemManagerActivity.system_Instence.pushTool("open");
		Host.settle();
		assertFalse(JPushInterface.stopped);
		assertEquals("javascript:A.getPush('openYes')", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void updateDownloadsApkAndOpensInstaller() throws Exception {
		// Host.useServer is called before start, and the installer must receive a file equal byte
		// for byte to Host.apk.
		Host.useServer();
		start();
		Host.js(web, "{\"fun\":\"update\"}");
		// The download runs off the main thread, so the test waits until an activity start is
		// recorded.
		assertTrue(Host.until(() -> shadowOf(main).peekNextStartedActivity() != null));
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/LeZai/Cache/apk/Lezai.apk"));
		assertArrayEquals(Files.readAllBytes(Host.apk.toPath()), Files.readAllBytes(Paths.get(install.getData().getPath())));
	}

	@Test
	public void alertSmsGradeTelMapToastAndHomeListener() throws Exception {
		start();
		SystemManagerActivity tool = SystemManagerActivity.system_Instence;
		// The positive button runs backFun with an empty string argument.
		Host.js(web, "{\"fun\":\"alert\",\"title\":\"Hi\",\"text\":\"Sure?\",\"backFun\":\"ok()\",\"num\":\"two\"}");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sure?", shadowOf(alert).getMessage());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals("javascript:(function(str){ok()})('')", shadowOf(web).getLastLoadedUrl());
		// sms opens a composer addressed by smsto, with the text in sms_body.
		Host.js(web, "{\"fun\":\"sms\",\"message\":\"hello\",\"num\":\"10086\"}");
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals("smsto:10086", sms.getDataString());
		assertEquals("hello", sms.getStringExtra("sms_body"));
		// grade opens the store page for the app's own package.
		Host.js(web, "{\"fun\":\"grade\"}");
		assertEquals("market://details?id=hy.net.shouhou", shadowOf(main).getNextStartedActivity().getDataString());
		// tel asks first: the call starts only after the positive button of the call_title dialog.
		tool.tel("10010");
		alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.call_title), shadowOf(alert).getTitle());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals("tel:10010", shadowOf(main).getNextStartedActivity().getDataString());
		// The map request carries the address URI-encoded.
		tool.openMap("上海 南京路");
		assertEquals("geo:0,0?q=" + android.net.Uri.encode("上海 南京路"), shadowOf(main).getNextStartedActivity().getDataString());
		tool.showToast("saved", "0");
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
		// stopHomeLister unregisters exactly one receiver from the application.
		int receivers = shadowOf(main.getApplication()).getRegisteredReceivers().size();
		tool.stopHomeLister();
		assertEquals(receivers - 1, shadowOf(main.getApplication()).getRegisteredReceivers().size());
		// The positive button of cancle_Dia finishes the activity.
		tool.cancle_Dia();
		alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.back_title), shadowOf(alert).getTitle());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void exitTellsPageAndCloses() throws Exception {
		start();
		SecurityManager before = System.getSecurityManager();
		// This SecurityManager turns System.exit into a SecurityException that carries the status,
		// so the test JVM keeps running. The empty checkPermission allows every other check,
		// including restoring the previous manager in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			Host.js(web, "{\"fun\":\"exit\"}");
			// Reaching this line means exit was never called.
			fail("the app did not exit");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// Before exiting, the app finishes the activity and tells the page appStop.
		assertTrue(main.isFinishing());
		assertEquals("javascript:appStop()", shadowOf(web).getLastLoadedUrl());
	}
}
