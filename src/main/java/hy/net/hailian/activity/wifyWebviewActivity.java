/*
 * Hosts a progress WebView whose page calls into the activity through a JavaScript bridge named
 * "android", passing a JSON string whose "fun" field picks an action such as reading the Wi-Fi MAC
 * address, location, camera or gallery, scanning, sharing or paying. Results go back to the page
 * by loading a "javascript:" URL that wraps the page-supplied backFun body in a one-argument
 * function. UI work runs through mainHandler, which also moves the WebView when layout size
 * changes suggest the soft keyboard opened or closed. Payments post channel and amount to a server
 * in an AsyncTask, start the payment activity with the returned charge, and show its outcome in
 * onActivityResult.
 */
package hy.net.hailian.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import hy.net.hailian.sharesdk.OnekeyShare;
import hy.net.hailian.sharesdk.ShareContentCustomizeCallback;
import hy.net.hailian.util.LogUtil;
import hy.net.hailian.util.TransformUtil;
import hy.net.hailian.view.HeightChangedLayout;
import hy.net.hailian.view.ProgressWebView;
import hy.net.shouhou.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Activity加入WebView 自动获取WIFI的Mac地址
 * 
 */
public class wifyWebviewActivity extends Activity implements View.OnClickListener,
		HeightChangedLayout.LayoutSizeChangedListener {

	/**
	 * Holds the prompt text of the latest scan request, set in startCaptureActivity together with
	 * the "info" intent extra.
	 */
	public String Qr_prompt;
	private ProgressWebView setwifyWb;
	private TextView tv_back;
	private TextView tv_fresh;
	private TextView tv_title;
	private Context webviewContext;
	/**
	 * Helper built in onCreate from this context and the WebView; most bridge actions and image
	 * results are delegated to it.
	 */
	private SystemManagerActivity SystemTool;
	private Handler mainHandler;
	private HeightChangedLayout mHeightChangedLinearLayout;
	/**
	 * Handler codes: MSG_COLLAPSE restores the full-size WebView, MSG_EXPANSION may shift it up;
	 * 100 and 101 are the keyboard open and close codes used by the bridge.
	 */
	private static final int MSG_COLLAPSE = 20000;
	private static final int MSG_EXPANSION = 10000;
	// 软件盘弹起后所占高度阀值
	private static final int SOFT_KEY_BOARD_MIN_HEIGHT = 200;
	Gson gson = null;

	/**
	 * Passed to startActivityForResult for payment so onActivityResult can tell the payment result
	 * apart from camera or gallery results.
	 */
	private static final int REQUEST_CODE_PAYMENT = Pingpp.REQUEST_CODE_PAYMENT;
	private static final String CHANNEL_WECHAT = "wx";
	private static final String CHANNEL_ALIPAY = "alipay";
	private static final String CHANNEL_UPACP = "upacp";
	private static final String CHANNEL_BFB = "bfb";
	private static final String CHANNEL_JDPAY_WAP = "jdpay_wap";
	private String urlString;
	private String title;
	/**
	 * Set to 1 while a PaymentTask is running and back to 0 when it finishes, so app_pay calls
	 * arriving meanwhile are ignored.
	 */
	private int pay_state = 0;
	public static final String URL = "https://www.paydemo.example/1/demo/index.php?s=/App/Pay/buy";

	@SuppressLint({ "JavascriptInterface", "HandlerLeak" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setwify);

		webviewContext = this;

		setwifyWb = (ProgressWebView) findViewById(R.id.wifyWebView);

		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);

		tv_fresh = (TextView) findViewById(R.id.tv_ref);
		tv_fresh.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_pagetitle);
		setwifyWb.setTextView(tv_title);

		mHeightChangedLinearLayout = (HeightChangedLayout) findViewById(R.id.rl_root_inMain);
		mHeightChangedLinearLayout.setLayoutSizeChangedListener(this);
		// Height used for the WebView while the keyboard is up: screen pixels minus 100dp, e.g.
		// 1920 px minus dip2px(100) = 300 gives 1620.
		web_height = new TransformUtil(webviewContext).getPXHeight() - new TransformUtil(this).dip2px(100);
		System.out.println("--4545------" + web_height);

		gson = new GsonBuilder().enableComplexMapKeySerialization().create();

		// Registered before onResume loads the page, so the page can call
		// android.method(jsonString).
		setwifyWb.addJavascriptInterface(new fromJS(), "android");

		// Extras: url_ad is the page to load, title fills the header, backfun is handed back to
		// the caller on a firstView request.
		Bundle bundle = this.getIntent().getExtras();
		urlString = bundle.getString("url_ad");
		title = bundle.getString("title");
		backFun = bundle.getString("backfun");
		tv_title.setText(title);
		LogUtil.i("", backFun + "---7878---" + urlString);

		SystemTool = new SystemManagerActivity(webviewContext, setwifyWb,
				"wifyWebviewActivity");
		/**
		 * JS消息执行Handler
		 */
		mainHandler = new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				// Created in onCreate, so messages are handled on the main thread; bridge calls
				// arrive on another thread and reach the UI only through here.
				switch (msg.what) {
				case 100:
					SystemTool.openKeyBoard("");
					break;

				case 101:
					SystemTool.keyBoardCancle();
					break;

				case MSG_EXPANSION:// Open Layout
					try {
						Rect r = new Rect();
						getWindow().getDecorView().getWindowVisibleDisplayFrame(
								r);
						int screenHeight = getWindow().getDecorView().getRootView()
								.getHeight();
						// Example: screen 1920, visible frame top 60 and bottom 1100, dip2px(45) =
						// 135, gives 1920 - 1100 - 60 - 135 = 625.
						int heightDifference = screenHeight - (r.bottom)
								- (r.top)- new TransformUtil(wifyWebviewActivity.this).dip2px(45);

						RelativeLayout.LayoutParams paramFrame =
								new RelativeLayout.LayoutParams(
										new TransformUtil(webviewContext).getPXWidth(), web_height);
						// Shift the WebView up when the touch point would be hidden by the keyboard
						int down_y = (int) setwifyWb.getDown_y();
						// With heightDifference 625, a touch at y = 700 moves the WebView up by
						// 625 px through a negative top margin; a touch at y = 400 keeps it in
						// place.
						if(down_y>heightDifference){
							paramFrame.setMargins(0, -heightDifference, 0, 0);
						}else{
							paramFrame.setMargins(0, 0, 0, 0);
						}
						
						setwifyWb.setLayoutParams(paramFrame);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				case MSG_COLLAPSE:
					// Restores full screen size with a 45dp top margin below the header and hides
					// the keyboard.
					RelativeLayout.LayoutParams paramFrame01 =
						new RelativeLayout.LayoutParams(
								new TransformUtil(webviewContext).getPXWidth(),
								new TransformUtil(webviewContext).getPXHeight());
					paramFrame01.setMargins(0, new TransformUtil(wifyWebviewActivity.this).dip2px(45), 0, 0);
					setwifyWb.setLayoutParams(paramFrame01);
					SystemTool.keyBoardCancle();
					break;
				}
			}

		};
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 只在还没有加载页面时加载，从支付、扫描、拍照等页面返回时保留当前页面
		if (urlString != null && urlString.length() != 0 && setwifyWb.getUrl() == null) {
			setwifyWb.loadUrl(urlString);
		}
	}

	// 支付返回时显示结果；拍照或图库选取图片后返回的结果交给系统管理工具处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PAYMENT) {
			showMsg(data.getExtras().getString("pay_result"), data.getExtras().getString("error_msg"),
					data.getExtras().getString("extra_msg"));
		}
		// A payment result that comes back with RESULT_OK also passes through here, so both
		// branches can run for one result.
		if (resultCode == RESULT_OK) {
			SystemTool.back_MainIndex_result(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			SystemTool.keyBoardCancle();
			break;
		case R.id.tv_ref:
			setwifyWb.reload();
			break;

		default:
			break;
		}

	}

	@Override
	public void onLayoutSizeChanged(int w, int h, int oldw, int oldh) {
		System.out.println("----22222---");
		// Growth of more than 200 px, e.g. oldh 1000 to h 1700, counts as the keyboard closing;
		// any shrink or smaller growth sends MSG_EXPANSION.
		if (h - oldh > SOFT_KEY_BOARD_MIN_HEIGHT) {
			mainHandler.sendEmptyMessage(MSG_COLLAPSE);// 发送收缩Layout的消息
		} else {
			mainHandler.sendEmptyMessage(MSG_EXPANSION);// 发送展开Layout的消息
		}
	}

	/**
	 * Constant names must match the page's "fun" string exactly; constants without a case in
	 * fromJS.method do nothing.
	 */
	public enum JsFun {
		firstView, app_pay, getmac, addresslist, gomovie, lonlat, inputKeyboard, deleteuser, needMsg, addContact, sendMsg, changeImg, voice, vibration, Toast, pointChat, logout, login, regist, go_Talk_index, alert, init, getDeviceId, openKeyboard, closeKeyboard, scan, scanError, tel, sms, goUrl, post, update, getOrientation, stopOrientation, grade, exit, share, gomap,photo,library, push, novalue;
		/**
		 * JsonObject中找到fun，然后将字符串转化成对象
		 */
		public static JsFun toJsFun(String fun) {
			try {
				// valueOf throws for unknown names and for null, so both map to novalue, which the
				// dispatcher ignores.
				return valueOf(fun);
			} catch (Exception e) {
				return novalue;
			}
		}
	}

	/**
	 * Returned to the caller as the "backfun" extra when the page sends firstView.
	 */
	private String backFun;

	/**
	 * H5 calls Android code
	 */
	class fromJS {
		@JavascriptInterface
		public void method(String parms) {
			JsonObject parmsDate = gson.fromJson(parms, JsonObject.class);
			try {
				System.out.println("---------1212----" + parms);
				// A missing required field throws inside this try, so only the stack trace is
				// printed and that action is skipped.
				switch (JsFun.toJsFun(parmsDate.get("fun").getAsString())) {
				case firstView:
					Intent mIntent = new Intent();
					mIntent.putExtra("backfun", backFun);
					// RESULT_FIRST_USER with the stored backfun tells the starting activity that
					// the page asked to return to the first view.
					wifyWebviewActivity.this.setResult(RESULT_FIRST_USER, mIntent);
					finish();
					break;
				case app_pay:
					// Missing type or price stays empty, and appPay then sends no request.
					if (pay_state==0) {
						String type = "";
						String price = "";
						if (parmsDate.has("type")) {
							type=parmsDate.get("type").getAsString();
							}
						
						if (parmsDate.has("price")) {
							price=parmsDate.get("price").getAsString();
						}
						
						
					
						System.out.println(type +"----1111---"+price);
						
						appPay(type, price);
					}
					
					break;
				case getmac:
					if (parmsDate.has("backFun")) {
						String back = parmsDate.get("backFun").getAsString();
						String mac = SystemTool.getLocalMacAddressFromWifiInfo(wifyWebviewActivity.this);
						// The callback body runs with str as its argument; backFun "setMac(str)"
						// and MAC "aa:bb" give javascript:(function(str){setMac(str)})('aa:bb').
						CalltoJs("javascript:(function(str){"+ back + "})('"+ mac +"')");
					}
					break;
				case addresslist:
					if (parmsDate.has("backFun")) {
						String back = parmsDate.get("backFun").getAsString();
						SystemTool.getPerson(back);
					}
					break;
				case lonlat:
					JSONObject jsonDiviceInfo = new JSONObject();
					// Location comes from static strings kept by SystemManagerActivity and is
					// passed to the page as a JSON string.
					jsonDiviceInfo.put("lat",SystemManagerActivity.latString);
					jsonDiviceInfo.put("lon",SystemManagerActivity.lonString);
					
					CalltoJs("javascript:(function(str){"+parmsDate.get("backFun").getAsString()+"})('"+jsonDiviceInfo.toString()+"')");
					break;
				case alert:
					// Local variables hide the backFun field here; num is read only when backFun
					// is present, otherwise both stay empty.
					String backFun = "";
					String num = "";
					if (parmsDate.has("backFun")) {
						backFun = parmsDate.get("backFun").getAsString();
						num = parmsDate.get("num").getAsString();
					}
					
					// Goes through the static system_Instence rather than the SystemTool built
					// here.
					SystemManagerActivity.system_Instence.callDialog(
							parmsDate.get("title").getAsString(), parmsDate
									.get("text").getAsString(), backFun, num);
					break;
				case getDeviceId:
					// 获取设备信息
					SystemTool.setDeviceId(parmsDate.get("backFun")
							.getAsString());
					break;
				// 打开键盘
				case openKeyboard:
					System.out.println("====" + parmsDate.toString());

					// The message carries the parsed object, but case 100 calls openKeyBoard with
					// an empty string.
					Message msg = new Message();
					msg.what = 100;
					msg.obj = parmsDate;
					mainHandler.sendMessage(msg);
					break;

				// 关闭键盘
				case closeKeyboard:
					Message msg01 = new Message();
					msg01.what = 101;
					msg01.obj = parmsDate;
					mainHandler.sendMessage(msg01);
					break;
				// 二维码扫描
				case scan:
					String messageString = "";
					if (parmsDate.has("message")) {
						messageString = parmsDate.get("message").getAsString();
					}
					startCaptureActivity(messageString, parmsDate.get("backFun")
							.getAsString());
					break;
				// 发送短信
				case sms:
					SystemTool.sms(parmsDate.get("message").getAsString(),
							parmsDate.get("num").getAsString());
					break;

				// 获取方向
				case getOrientation:
					// Interval defaults to "100" when the page omits time; adjust and backFun must
					// be present.
					String timeString = "100";
					if (parmsDate.has("time")) {
						timeString = parmsDate.get("time").getAsString();
					}
					SystemTool.getOrientation(
							parmsDate.get("adjust").getAsString(), timeString,
							parmsDate.get("backFun").getAsString());
					break;
				case stopOrientation:
					SystemTool.stopOrientation();
					break;
				// 评分
				case grade:
					SystemTool.launchMarket();
					break;
				// 分享
				case share:
					// Passes the raw string, which shareManger parses again with org.json.
					shareManger(parms);
					break;
					case photo://打开相机
						// Width and height are forwarded only when both exist; otherwise empty
						// strings go to the camera call.
						if (parmsDate.has("width") && parmsDate.has("height")) {

						SystemTool.openCamera(parmsDate.get("backFun")
								.getAsString(), parmsDate.get("width").getAsString(),parmsDate.get("height").getAsString());
						}else{
							SystemTool.openCamera(parmsDate.get("backFun")
									.getAsString(), "", "");
						}
						break;
					case library://从图库选择
					if (parmsDate.has("width") && parmsDate.has("height")) {

						SystemTool.openlibrary(parmsDate.get("backFun")
								.getAsString(), parmsDate.get("width").getAsString(),parmsDate.get("height").getAsString());
					}else{
						SystemTool.openlibrary(parmsDate.get("backFun")
								.getAsString(), "", "");
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gson serializes this as {"channel":...,"amount":...} for the server request.
	 */
	class PaymentRequest {
		
		String channel;
		int amount;
		public PaymentRequest(String channel,int amount ) {
			this.channel = channel;
			this.amount = amount;
		}
	}

	class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {

		@Override
		protected void onPreExecute() {
			pay_state = 1;
		}

		@Override
		protected String doInBackground(PaymentRequest... pr) {
			// Only the first request is used; appPay always passes exactly one.
			PaymentRequest paymentRequest = pr[0];
			
			// The charge is obtained from the app's own server, not from Ping++ directly.
			String json = new Gson().toJson(paymentRequest);
			String data = null;
			try {
				// Any network or I/O failure leaves data null, which onPostExecute reports.
				data = postJson(URL, json);
				System.out.println("==--4545---" + data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {
			// pay_state is reset on both paths, so a new payment is possible once this returns.
			if (data == null) {
				showMsg("请求出错", "请检查URL", "URL无法获取charge");
				pay_state = 0;
			} else {

				System.out.println("==--4545---" + data);
				Log.d("charge", data);
				Intent intent = new Intent(wifyWebviewActivity.this, PaymentActivity.class);
				intent.putExtra(PaymentActivity.EXTRA_CHARGE, data);
				// The server's charge JSON goes to the payment activity; its result returns under
				// REQUEST_CODE_PAYMENT.
				startActivityForResult(intent, REQUEST_CODE_PAYMENT);
				pay_state = 0;
			}
		}
	}

	public void appPay(String type, String price){
		System.out.println("----two----");
		// An empty type or price does nothing.
		if (type.length() > 0 && price.length() > 0) {
			// Builds a character class of the Locale.CHINA currency symbol, comma, whitespace and
			// period; "¥1,234.50" becomes "123450" because the period is removed too.
			String replaceable = String.format("[%s, \\s.]", NumberFormat.getCurrencyInstance(Locale.CHINA).getCurrency().getSymbol(Locale.CHINA));

			String cleanString = price.toString().replaceAll(replaceable, "");

			// "123450" parses to 123450; text that is not numeric or exceeds int range throws and
			// is caught in the bridge's try.
			int price_int = Integer.valueOf(new BigDecimal(cleanString).toString());
			// Any type other than wx or alipay sends nothing.
			if (type.equals("wx")) {
				new PaymentTask().execute(new PaymentRequest(CHANNEL_WECHAT, price_int));
			}else if (type.equals("alipay")){
				new PaymentTask().execute(new PaymentRequest(CHANNEL_ALIPAY, price_int));
			}
		}


	}

	/**
	 * Synchronous call, so it must run off the main thread, as doInBackground does; the body is
	 * returned whatever the HTTP status.
	 */
	private static String postJson(String url, String json) throws IOException {
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		RequestBody body = RequestBody.create(JSON, json);
		Request request = new Request.Builder()
				.url(url)
				.post(body)
				.build();
		OkHttpClient client = new OkHttpClient();
		Response response = client.newCall(request).execute();
		return response.body().string();
	}
	/**
	 * Adds each non-empty message on its own line: ("fail", "", null) shows just "fail".
	 */
	public void showMsg(String title, String msg1, String msg2) {
		String str = title;
		if (null != msg1 && msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (null != msg2 && msg2.length() != 0) {
			str += "\n" + msg2;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str);
		builder.setTitle("提示");
		builder.setPositiveButton("OK", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * JS Call 分享
	 */
	public void shareManger(final String jsonCon) {
		// Posted to the main thread because the bridge calls this from its own thread.
		mainHandler.post(new Runnable() {

			@Override
			public void run() {

				try {
					// text, imgurl and pageurl are required; a missing one throws JSONException
					// and no share menu appears.
					final JSONObject shareDate = new JSONObject(jsonCon);

					ShareSDK.initSDK(webviewContext);
					OnekeyShare oks = new OnekeyShare();
					// 关闭sso授权
					oks.disableSSOWhenAuthorize();
					oks.setTitle("悦动");
					oks.setText(shareDate.getString("text"));
					oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

						@Override
						public void onShare(Platform platform,
								Platform.ShareParams paramsToShare) {
							// For this single platform the image URL is replaced with
							// "text:pageurl".
							if ("SinaWeibo".equals(platform.getName())) {
								try {
									paramsToShare.setImageUrl(shareDate
											.getString("text")
											+ ":"
											+ shareDate.getString("pageurl"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

					});

					// 图片url
					oks.setImageUrl(shareDate.getString("imgurl"));
					// 网络连接
					oks.setUrl(shareDate.getString("pageurl"));
					// 显示分享菜单
					oks.show(webviewContext);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	// 带提示的二维码扫描
	private void startCaptureActivity(String info, String backFun) {
		Intent intent = new Intent(wifyWebviewActivity.this,
				CaptureActivity.class);
		// 保存
		intent.putExtra("info", info);
		// The page's callback name travels to the scanner in the "p3" extra.
		intent.putExtra("p3", backFun);
		// 对二维码请提示语句进行赋值
		Qr_prompt = info;
		// 启动Activity
		startActivity(intent);
	}

	/**
	 * 控制Android Call JS
	 */
	public void CalltoJs(final String parameter) {
		// WebView calls must run on the main thread, and loading a "javascript:" URL runs the
		// script in the current page.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					System.out.println("-----------CalltoJs-----"
							+ parameter);
						setwifyWb.loadUrl(parameter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Set once in onCreate and read by the MSG_EXPANSION layout.
	 */
	private int web_height = 0;
}
