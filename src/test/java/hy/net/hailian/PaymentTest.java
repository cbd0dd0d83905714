/*
 * Checks the payment path. An app_pay bridge message makes the activity fetch a charge from a
 * server and start Ping++'s PaymentActivity for a result, and that result comes back as a dialog.
 * Host.useServer starts the local server once, trusts its certificate and proxies both HTTP and
 * HTTPS to it; each test then clears or redirects the proxy to shape the request. Host.until polls
 * because the charge request runs off the main thread.
 */
package hy.net.hailian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

import hy.net.hailian.activity.MainIndex;
import hy.net.hailian.activity.wifyWebviewActivity;
import hy.net.shouhou.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	/**
	 * The price is sent as the string 12.50 and arrives in the charge as the amount 1250, that is,
	 * times 100.
	 */
	private static final String PAY = "{\"fun\":\"app_pay\",\"type\":\"wx\",\"price\":\"12.50\",\"subject\":\"Tea\",\"body\":\"Green tea\"}";

	/**
	 * Returns null when the request failed and a dialog was shown instead of a started activity;
	 * either outcome ends the wait.
	 */
	private ShadowActivity.IntentForResult pay(Activity activity, int webView) throws Exception {
		Host.js((WebView) activity.findViewById(webView), PAY);
		assertTrue(Host.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null
				|| ShadowAlertDialog.getLatestAlertDialog() != null));
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void payReachesPaymentScreenWithServerChargeAndEndsUnpaid() throws Exception {
		Host.useServer();
		System.clearProperty("http.proxyHost"); // the charge is asked for over TLS only
		MainIndex main = Robolectric.buildActivity(MainIndex.class).setup().get();
		ShadowActivity.IntentForResult started = pay(main, R.id.mainwebview);
		assertEquals(Pingpp.REQUEST_CODE_PAYMENT, started.requestCode);
		JSONObject charge = new JSONObject(started.intent.getStringExtra(PaymentActivity.EXTRA_CHARGE));
		assertEquals("wx", charge.getString("channel"));
		assertEquals(1250, charge.getInt("amount"));
		assertFalse(charge.getBoolean("paid"));
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
		// Given this charge, PaymentActivity finishes at once without RESULT_OK.
		assertTrue(payment.isFinishing());
		assertNotEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
		// The result is delivered by hand; the dialog then gives the result, a reason and the
		// charge id on separate lines.
		shadowOf(main).callOnActivityResult(started.requestCode, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.startsWith("fail\nno payment can be made here\ncharge " + charge.getString("id")));
	}

	@Test
	public void payWithNoServerShowsErrorDialog() throws Exception {
		Host.useServer(); // its certificate is trusted before the app's first TLS connection, as in start.sh
		// Points the proxy at a port nothing is listening on, so the charge request fails.
		Host.proxy(Host.freePort());
		MainIndex main = Robolectric.buildActivity(MainIndex.class).setup().get();
		assertNull(pay(main, R.id.mainwebview));
		// A failed request shows this fixed three-line message instead of starting a payment.
		assertEquals("请求出错\n请检查URL\nURL无法获取charge", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Proxying to the server again lets the same activity reach the payment screen, so a
		// failed attempt does not block a later one.
		Host.useServer();
		Host.js((WebView) main.findViewById(R.id.mainwebview), PAY);
		assertTrue(Host.until(() -> shadowOf(main).peekNextStartedActivityForResult() != null));
	}

	@Test
	public void webPagePaysWithWechatChannelAndShowsOutcomeOnSamePage() throws Exception {
		Host.useServer();
		System.clearProperty("http.proxyHost");
		Intent open = new Intent().putExtra("url_ad", "http://www.shop.example/b/pay.html");
		ActivityController<wifyWebviewActivity> screen = Robolectric.buildActivity(wifyWebviewActivity.class, open).setup();
		wifyWebviewActivity page = screen.get();
		WebView web = page.findViewById(R.id.wifyWebView);
		// An app_pay with an empty price and then a lonlat call are sent first; answered holds the
		// page's last load after them.
		Host.js(web, "{\"fun\":\"app_pay\",\"type\":\"wx\",\"price\":\"\"}");
		Host.js(web, "{\"fun\":\"lonlat\",\"backFun\":\"at(str)\"}");
		String answered = shadowOf(web).getLastLoadedUrl();
		ShadowActivity.IntentForResult started = pay(page, R.id.wifyWebView);
		assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("wx", new JSONObject(started.intent.getStringExtra(PaymentActivity.EXTRA_CHARGE)).getString("channel"));
		// The page is stopped while the payment screen is up and restarted only after the result
		// has been delivered, as on a device.
		screen.pause().stop();
		ActivityController<PaymentActivity> payment = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup();
		shadowOf(page).callOnActivityResult(started.requestCode, shadowOf(payment.get()).getResultCode(), shadowOf(payment.get()).getResultIntent());
		screen.restart().resume();
		Host.settle();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("fail\nno payment can be made here"));
		// The outcome appears in a dialog on the same page and loads nothing new into its WebView.
		assertEquals(answered, shadowOf(web).getLastLoadedUrl());
	}
}
