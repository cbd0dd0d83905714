/*
 * A WebView that draws a thin progress bar across its top and can copy page titles into a
 * TextView. The chrome client shows the bar while a page loads and hides it at 100.
 * onReceivedTitle writes the title only after setTextView has been called. The view also keeps the
 * y position of the last touch-down for getDown_y.
 */
package hy.net.hailian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带加载进度条的WebView，页面标题写入标题栏
 */
public class ProgressWebView extends WebView {
	private ProgressBar progressbar;
	private TextView textView;
	private float down_y;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// These are the WebView's absolute layout params: full width, 5 px high, at x 0 and y 0.
		progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 5, 0, 0));
		addView(progressbar);
		getSettings().setJavaScriptEnabled(true);
		// A plain client keeps links loading in this view instead of an outside browser.
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressbar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				progressbar.setProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (textView != null) {
					textView.setText(title);
				}
			}
		});
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public float getDown_y() {
		return down_y;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			down_y = event.getY();
		}
		// The touch is still passed on, so scrolling and taps work as usual.
		return super.onTouchEvent(event);
	}
}
