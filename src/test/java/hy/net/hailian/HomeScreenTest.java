package hy.net.hailian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import hy.net.hailian.activity.MainIndex;
import hy.net.shouhou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	@Test
	public void startLoadsHomePageAndHidesPictureWhenLoaded() throws Exception {
		MainIndex main = Robolectric.buildActivity(MainIndex.class).setup().get();
		WebView web = main.findViewById(R.id.mainwebview);
		assertEquals("http://www.shop.example/b/index.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals(View.VISIBLE, main.findViewById(R.id.enterImg).getVisibility());
		Host.pageFinished(web);
		assertEquals(View.GONE, main.findViewById(R.id.enterImg).getVisibility());
	}
}
