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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private static final String PAY = "{\"fun\":\"app_pay\",\"type\":\"wx\",\"price\":\"12.50\",\"subject\":\"Tea\",\"body\":\"Green tea\"}";

	private ShadowActivity.IntentForResult pay(Activity activity, int webView) throws Exception {
		Host.js((WebView) activity.findViewById(webView), PAY);
		assertTrue(Host.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null
				|| ShadowAlertDialog.getLatestAlertDialog() != null));
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void payReachesPaymentScreenWithServerChargeAndEndsUnpaid() throws Exception {
		Host.useServer();
		MainIndex main = Robolectric.buildActivity(MainIndex.class).setup().get();
		ShadowActivity.IntentForResult started = pay(main, R.id.mainwebview);
		assertEquals(Pingpp.REQUEST_CODE_PAYMENT, started.requestCode);
		JSONObject charge = new JSONObject(started.intent.getStringExtra(PaymentActivity.EXTRA_CHARGE));
		assertEquals("wx", charge.getString("channel"));
		assertEquals(1250, charge.getInt("amount"));
		assertFalse(charge.getBoolean("paid"));
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
		assertTrue(payment.isFinishing());
		assertNotEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
		shadowOf(main).callOnActivityResult(started.requestCode, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.startsWith("fail\nno payment can be made here\ncharge " + charge.getString("id")));
	}

	@Test
	public void payWithNoServerShowsErrorDialog() throws Exception {
		Host.proxy(Host.freePort());
		MainIndex main = Robolectric.buildActivity(MainIndex.class).setup().get();
		assertNull(pay(main, R.id.mainwebview));
		assertEquals("请求出错\n请检查URL\nURL无法获取charge", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void webPagePaysWithWechatChannel() throws Exception {
		Host.useServer();
		Intent open = new Intent().putExtra("url_ad", "http://www.shop.example/b/pay.html");
		wifyWebviewActivity page = Robolectric.buildActivity(wifyWebviewActivity.class, open).setup().get();
		ShadowActivity.IntentForResult started = pay(page, R.id.wifyWebView);
		assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("wx", new JSONObject(started.intent.getStringExtra(PaymentActivity.EXTRA_CHARGE)).getString("channel"));
	}
}
