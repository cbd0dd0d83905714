/*
 * Sharing here only starts Android's ACTION_SEND with the params as extras, unlike ShareSDK, which
 * shares through the named platform's own client or API.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for a ShareSDK platform: sharing sends Android's ACTION_SEND with the title,
 * the text and url, the image url and whether SSO was disabled.
 */
public class Platform {
	private Context context;
	private String name;
	private boolean ssoDisabled;

	public Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void SSOSetting(boolean disabled) {
		ssoDisabled = disabled;
	}

	public void share(ShareParams params) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, params.title);
		intent.putExtra(Intent.EXTRA_TEXT, params.text + " " + params.url);
		intent.putExtra("platform", name);
		intent.putExtra("imageUrl", params.imageUrl);
		intent.putExtra("ssoDisabled", ssoDisabled);
		context.startActivity(intent);
	}

	public static class ShareParams {
		String title;
		String text;
		String imageUrl;
		String url;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
