/*
 * Checks connectivity for a context. isNetWork records the current Wi-Fi name in the static
 * wifyName and reports whether the active network is connected. isNetDia shows a dialog whose OK
 * button sets MainIndex.parm to 1 and opens the wireless settings; its cancel button only closes
 * the dialog.
 */
package hy.net.hailian.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import hy.net.hailian.activity.MainIndex;
import hy.net.shouhou.R;

/**
 * 网络状态检查
 */
public class InitUtil {
	/** 当前连接的wifi名称 **/
	public static String wifyName = "";
	private Context mContext;

	public InitUtil(Context context) {
		mContext = context;
	}

	/* 是否有网络，同时更新wifi名称 */
	public boolean isNetWork() {
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		String ssid = wifiManager.getConnectionInfo().getSSID();
		// The quotes are stripped from the SSID, so "shop-wifi" is stored as shop-wifi, and a null
		// SSID becomes empty. The name is updated even when the method returns false.
		wifyName = ssid == null ? "" : ssid.replace("\"", "");
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network this returns false instead of throwing.
		return info != null && info.isConnected();
	}

	/* 无网络时提示用户去设置网络 */
	public void isNetDia() {
		new AlertDialog.Builder(mContext).setTitle("网络设置").setMessage("当前没有可用的网络，是否进行设置？")
				.setPositiveButton(R.string.dia_ok_bn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainIndex.parm = 1;
						mContext.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton(R.string.dia_cancle_bn, null).show();
	}
}
