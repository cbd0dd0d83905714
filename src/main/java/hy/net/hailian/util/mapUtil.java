/*
 * Opens an address in a map app through a geo URI. The constructor stores the context in a static
 * field, and openMap uses it, so a mapUtil must be built before openMap is called.
 */
package hy.net.hailian.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 用地图打开地址
 */
public class mapUtil {
	private static Context mContext;

	public mapUtil(Context context) {
		mContext = context;
	}

	public static void openMap(String address) {
		// The address is URI-encoded, so spaces become %20.
		mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
	}
}
