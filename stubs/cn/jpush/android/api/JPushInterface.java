package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Stand-in for the JPush push client, which no registry here serves: no push server is
 * reached; it keeps what the app gives it (alias, tags, builder, stopped or not).
 */
public class JPushInterface {
	public static String alias;
	public static Set<String> tags;
	public static BasicPushNotificationBuilder builder;
	public static boolean stopped;
	public static boolean resumed;

	public static void init(Context context) {
		stopped = false;
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
	}

	public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
		JPushInterface.builder = builder;
	}

	public static void onResume(Context context) {
		resumed = true;
	}

	public static void onPause(Context context) {
		resumed = false;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}
}
