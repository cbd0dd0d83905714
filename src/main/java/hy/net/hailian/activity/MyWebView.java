/*
 * Sets up a given WebView for its host activity. loadWebView turns on JavaScript and installs a
 * client whose onPageFinished calls hideImg when the host is a MainIndex.
 */
package hy.net.hailian.activity;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 主页面webView的设置：开启JS，页面在webView内打开，加载完成后隐藏开屏图片
 */
public class MyWebView {
	private WebView webView;
	private Activity activity;

	public MyWebView(WebView webView, Activity activity) {
		this.webView = webView;
		this.activity = activity;
	}

	public void loadWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// With any other host, page loads finish with nothing hidden.
				if (activity instanceof MainIndex) {
					((MainIndex) activity).hideImg();
				}
			}
		});
	}
}
