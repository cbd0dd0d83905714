package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush client's notification builder: it keeps the notification defaults.
 */
public class BasicPushNotificationBuilder {
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
