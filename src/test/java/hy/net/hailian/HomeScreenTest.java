/*
 * Drives MainIndex, wifyWebviewActivity and MovieWebViewActivity under Robolectric and checks how
 * they react to lifecycle steps, menu items, keys and JSON messages sent to the page's `android`
 * bridge. Most tests go through start(), which also runs Host.settle so the main looper and the
 * AsyncTask pool are drained before anything is asserted. Bridge messages are sent either on the
 * test thread with Host.js or on a thread of their own with Host.jsOnBridge. Results are read back
 * as the last URL a shadow WebView was asked to load, because callbacks to the page arrive as
 * javascript: URLs.
 */
package hy.net.hailian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import hy.net.hailian.activity.MainIndex;
import hy.net.hailian.activity.MovieWebViewActivity;
import hy.net.hailian.activity.wifyWebviewActivity;
import hy.net.shouhou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	/**
	 * MainIndex must load this URL on start, on a menu refresh and when the network comes back.
	 */
	private static final String HOME = "https://www.shop.example/b/index.html";

	/**
	 * Builds MainIndex through create, start and resume, then settles, so posted and background
	 * work is done before a test reads any view.
	 */
	private MainIndex start() {
		MainIndex main = Robolectric.buildActivity(MainIndex.class).setup().get();
		Host.settle();
		return main;
	}

	/**
	 * Returns null when the WebView with this id has loaded nothing, which the no-network test
	 * relies on.
	 */
	private String loaded(Activity activity, int id) {
		return shadowOf((WebView) activity.findViewById(id)).getLastLoadedUrl();
	}

	@Test
	public void startLoadsHomePageAndHidesPictureWhenLoaded() throws Exception {
		// The activity is built without settling so that enterImg can be checked before any
		// page-finished callback has run.
		MainIndex main = Robolectric.buildActivity(MainIndex.class).setup().get();
		WebView web = main.findViewById(R.id.mainwebview);
		assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// The client returns false for another page on the same site, so the WebView loads it
		// itself.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.shop.example/b/x.html"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.enterImg).getVisibility());
		// Robolectric's WebView never loads anything, so onPageFinished is fired by hand; only
		// after that does enterImg go.
		Host.pageFinished(web);
		assertEquals(View.GONE, main.findViewById(R.id.enterImg).getVisibility());
	}

	@Test
	public void noNetworkOffersSettingsAndLoadsHomeWhenBack() {
		ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the test can restore the real network later.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, MainIndex loads nothing and shows a dialog instead.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<MainIndex> controller = Robolectric.buildActivity(MainIndex.class).setup();
		MainIndex main = controller.get();
		assertNull(loaded(main, R.id.mainwebview));
		// Button -1 is the dialog's positive button; clicking it opens the wireless settings and
		// sets parm to 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		Host.settle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		// parm is static, so its value outlives this activity.
		assertEquals(1, MainIndex.parm);
		// Cycling back to resume while still offline must load nothing.
		controller.pause().stop().restart().resume();
		assertNull(loaded(main, R.id.mainwebview));
		shadowOf(cm).setActiveNetworkInfo(network);
		// Once the network is back, the same cycle loads HOME and resets parm to 0.
		controller.pause().stop().restart().resume();
		assertEquals(HOME, loaded(main, R.id.mainwebview));
		assertEquals(0, MainIndex.parm);
	}

	@Test
	public void menuRefreshBringsPictureBackAndReloadsExitCloses() throws Exception {
		MainIndex main = start();
		WebView web = main.findViewById(R.id.mainwebview);
		// Hides enterImg first, so that the refresh can be seen bringing it back.
		Host.pageFinished(web);
		// Makes a script URL the last load, so the assert after the refresh proves that HOME was
		// loaded again.
		main.CalltoJs("javascript:x()");
		Host.settle();
		// The menu is filled by the activity itself, so its items can be found by resource id.
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(R.id.ref));
		assertEquals(View.VISIBLE, main.findViewById(R.id.enterImg).getVisibility());
		assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
		main.onOptionsItemSelected(menu.findItem(R.id.exit));
		assertTrue(main.isFinishing());
	}

	@Test
	public void inputBarSendsTextAndHidesWhenKeyboardCloses() throws Exception {
		MainIndex main = start();
		WebView web = main.findViewById(R.id.mainwebview);
		View bar = main.findViewById(R.id.bottom_linear);
		// Sent from a thread of its own, as a device's WebView does; the settle inside jsOnBridge
		// then runs whatever MainIndex has posted to the main looper.
		Host.jsOnBridge(web, "{\"fun\":\"inputKeyboard\",\"backFun\":\"say(str)\"}");
		assertEquals(View.VISIBLE, bar.getVisibility());
		EditText edit = main.findViewById(R.id.editText1);
		assertTrue(edit.hasFocus());
		// Both kinds of quote are typed: the double quotes come out escaped with backslashes
		// inside a double-quoted string, while the apostrophe passes through unchanged.
		edit.setText("it's \"ok\"");
		main.findViewById(R.id.send_btn).performClick();
		Host.settle();
		// backFun becomes the body of a function that takes str, and that function is called with
		// the typed text.
		assertEquals("javascript:(function(str){say(str)})(\"it's \\\"ok\\\"\")", shadowOf(web).getLastLoadedUrl());
		// The size grows from 480x400 to 480x700 at the same width, which reads as the keyboard
		// closing and hides the bar.
		main.onLayoutSizeChanged(480, 700, 480, 400);
		Host.settle();
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void openAndCloseKeyboardMoveThePage() throws Exception {
		MainIndex main = start();
		WebView web = main.findViewById(R.id.mainwebview);
		FrameLayout page = main.findViewById(R.id.mainIndexlayout);
		// With top set to 120, the page layout is shifted up by setting its top margin to -120.
		Host.jsOnBridge(web, "{\"fun\":\"openKeyboard\",\"top\":120}");
		assertEquals(-120, ((FrameLayout.MarginLayoutParams) page.getLayoutParams()).topMargin);
		// The bar is shown by hand so that closeKeyboard can be seen hiding it.
		main.findViewById(R.id.bottom_linear).setVisibility(View.VISIBLE);
		Host.jsOnBridge(web, "{\"fun\":\"closeKeyboard\"}");
		assertEquals(0, ((FrameLayout.MarginLayoutParams) page.getLayoutParams()).topMargin);
		assertEquals(View.GONE, main.findViewById(R.id.bottom_linear).getVisibility());
	}

	@Test
	public void goUrlOpensPageAndFirstViewRunsBackFun() throws Exception {
		MainIndex main = start();
		// goUrl starts wifyWebviewActivity for a result under WEBVIEW_BACK, carrying the url and
		// the title.
		Host.js((WebView) main.findViewById(R.id.mainwebview),
				"{\"fun\":\"goUrl\",\"url\":\"http://www.shop.example/b/a.html\",\"title\":\"Shop\",\"backFun\":\"done()\"}");
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MainIndex.WEBVIEW_BACK, started.requestCode);
		// The page is built from the captured intent, so it sees exactly what MainIndex sent.
		wifyWebviewActivity page = Robolectric.buildActivity(wifyWebviewActivity.class, started.intent).setup().get();
		WebView web = page.findViewById(R.id.wifyWebView);
		assertEquals("http://www.shop.example/b/a.html", shadowOf(web).getLastLoadedUrl());
		TextView title = page.findViewById(R.id.tv_pagetitle);
		assertEquals("Shop", title.getText().toString());
		// The progress bar is the WebView's first child: it is shown at 40 and hidden at 100.
		View progress = ((android.view.ViewGroup) web).getChildAt(0);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, progress.getVisibility());
		// ProgressWebView records the y of a down event, here 300, as down_y.
		web.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 300, 0));
		assertEquals(300, (int) ((hy.net.hailian.view.ProgressWebView) web).getDown_y());
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Shop page");
		assertEquals("Shop page", title.getText().toString());
		// tv_ref reloads the current page once rather than loading a new URL.
		page.findViewById(R.id.tv_ref).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// firstView finishes the page with a result that makes MainIndex run done() with nothing
		// inside the call parentheses.
		Host.js(web, "{\"fun\":\"firstView\"}");
		assertTrue(page.isFinishing());
		// Robolectric does not pass results between activities, so the page's result code and
		// intent are handed to MainIndex directly.
		shadowOf(main).callOnActivityResult(started.requestCode, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		Host.settle();
		assertEquals("javascript:(function(str){done()})()", loaded(main, R.id.mainwebview));
	}

	@Test
	public void gomovieOpensFirstSiteAndTabsSwitch() throws Exception {
		MainIndex main = start();
		// gomovie starts MovieWebViewActivity with a plain start, not for a result.
		Host.js((WebView) main.findViewById(R.id.mainwebview), "{\"fun\":\"gomovie\"}");
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<MovieWebViewActivity> screen = Robolectric.buildActivity(MovieWebViewActivity.class, intent).setup();
		MovieWebViewActivity movie = screen.get();
		// The first tab's site is loaded when the screen opens.
		assertEquals("http://www.gewara.com/movie/", loaded(movie, R.id.wifyWebView));
		// btn_02 switches the same WebView to the second site and swaps the tab images: c1a on the
		// chosen tab and c0 on the other.
		movie.findViewById(R.id.btn_02).performClick();
		assertEquals("http://www.maoyan.com/", loaded(movie, R.id.wifyWebView));
		assertEquals(R.drawable.c1a, shadowOf(((ImageView) movie.findViewById(R.id.btn_02)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.c0, shadowOf(((ImageView) movie.findViewById(R.id.btn_01)).getDrawable()).getCreatedFromResId());
		// Pausing and resuming keeps the chosen tab's site instead of going back to the first.
		screen.pause().resume();
		assertEquals("http://www.maoyan.com/", loaded(movie, R.id.wifyWebView));
		movie.findViewById(R.id.tv_back).performClick();
		assertTrue(movie.isFinishing());
	}

	@Test
	public void backKeyCallsPageGoBack() {
		MainIndex main = start();
		// Back is sent as both a down and an up event; the activity hands it to the page as
		// A.goBack() and does not finish.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.settle();
		assertEquals("javascript:A.goBack()", loaded(main, R.id.mainwebview));
		assertFalse(main.isFinishing());
	}
}
