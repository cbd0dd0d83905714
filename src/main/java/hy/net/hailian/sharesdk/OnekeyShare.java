/*
 * Shares preset content to a platform the user picks. The setters store the title, text, image
 * URL, link, an SSO flag and an optional callback. show lists each ShareSDK platform by name in a
 * dialog. The tapped platform is passed to share, which builds fresh parameters from the stored
 * fields and lets the callback change them for that platform. It then applies the SSO flag and
 * sends. The fields are read only when the user taps, so the setters must run before that.
 */
package hy.net.hailian.sharesdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * 一键分享：列出平台，选中后按定制的内容分享
 */
public class OnekeyShare {
	private String title;
	private String text;
	private String imageUrl;
	private String url;
	private boolean disableSSO;
	private ShareContentCustomizeCallback customizeCallback;

	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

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

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void show(Context context) {
		final Platform[] platforms = ShareSDK.getPlatformList();
		String[] names = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++) {
			names[i] = platforms[i].getName();
		}
		new AlertDialog.Builder(context).setTitle("分享到").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes names, which was filled in the same order as platforms, so it
				// selects the matching platform.
				share(platforms[which]);
			}
		}).show();
	}

	private void share(Platform platform) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setText(text);
		params.setImageUrl(imageUrl);
		params.setUrl(url);
		// The callback runs after the defaults are filled in, so it can override any of them.
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		platform.SSOSetting(disableSSO);
		platform.share(params);
	}
}
