package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Stand-in for Ping++'s payment screen: no payment can be made here, so it always answers
 * unpaid (pay_result "fail", never RESULT_OK) and names the charge it was given.
 */
public class PaymentActivity extends Activity {
	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String extra;
		try {
			JSONObject charge = new JSONObject(getIntent().getStringExtra(EXTRA_CHARGE));
			extra = "charge " + charge.optString("id") + " channel " + charge.optString("channel")
					+ " amount " + charge.optString("amount");
		} catch (Exception e) {
			extra = "charge unreadable";
		}
		Intent result = new Intent();
		result.putExtra("pay_result", "fail");
		result.putExtra("error_msg", "no payment can be made here");
		result.putExtra("extra_msg", extra);
		setResult(RESULT_CANCELED, result);
		finish();
	}
}
