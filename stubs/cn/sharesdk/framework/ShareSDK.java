package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK, which no registry here serves: its platforms share through
 * Android's own share intent.
 */
public class ShareSDK {
	private static Context context;

	public static void initSDK(Context ctx) {
		context = ctx;
	}

	public static Platform[] getPlatformList() {
		return new Platform[] { new Platform(context, "SinaWeibo"), new Platform(context, "Wechat") };
	}
}
