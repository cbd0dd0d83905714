/*
 * Reads device facts. The static methods give the SDK level and model from Build; through the
 * context, the others give the app's version name and the telephony device ID.
 */
package hy.net.hailian.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备信息
 */
public class diviceInfo {
	private Context mContext;

	public diviceInfo(Context context) {
		mContext = context;
	}

	public static int getSdkVersionNum() {
		return Build.VERSION.SDK_INT;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public String getClientVersionName() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives an empty version name instead of an exception.
			return "";
		}
	}

	/* 设备国际唯一识别号 */
	public String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
