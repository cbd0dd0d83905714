package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Ping++ payment SDK, a billing service that can't be had here: it opens the
 * stand-in PaymentActivity, which always answers unpaid.
 */
public class Pingpp {
	/** neither 1 nor 2, the camera's and crop's request codes **/
	public static final int REQUEST_CODE_PAYMENT = 3;

	public static void createPayment(Activity activity, String charge) {
		Intent intent = new Intent(activity, PaymentActivity.class);
		intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
		activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}
}
