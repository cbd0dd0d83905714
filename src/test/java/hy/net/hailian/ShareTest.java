/*
 * Checks the share bridge message. It shows a two-item platform menu, and picking an item starts
 * an ACTION_SEND intent with the text and the page URL. The second item puts the image URL in the
 * imageUrl extra, while the first puts the text and page URL there, joined by a colon.
 */
package hy.net.hailian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import hy.net.hailian.activity.MainIndex;
import hy.net.shouhou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private final MainIndex main = Robolectric.buildActivity(MainIndex.class).setup().get();

	/**
	 * Sends the same share message on every call, clicks the item at this index and returns the
	 * activity that was started.
	 */
	private Intent share(int platform) throws Exception {
		Host.js((WebView) main.findViewById(R.id.mainwebview),
				"{\"fun\":\"share\",\"text\":\"Good shop\",\"imgurl\":\"http://img.example/1.png\",\"pageurl\":\"http://www.shop.example/p/1\"}");
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "SinaWeibo", "Wechat" }, shadowOf(menu).getItems());
		shadowOf(menu).clickOnItem(platform);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void shareSendsTextAndUrlAndWeiboGetsCustomImageUrl() throws Exception {
		Intent wechat = share(1);
		assertEquals(Intent.ACTION_SEND, wechat.getAction());
		// The text and the page URL are joined by a single space.
		assertEquals("Good shop http://www.shop.example/p/1", wechat.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("嗨练", wechat.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://img.example/1.png", wechat.getStringExtra("imageUrl"));
		assertTrue(wechat.getBooleanExtra("ssoDisabled", false));
		Intent weibo = share(0);
		// The first item fills imageUrl with the text and the page URL instead of the image URL.
		assertEquals("Good shop:http://www.shop.example/p/1", weibo.getStringExtra("imageUrl"));
	}
}
