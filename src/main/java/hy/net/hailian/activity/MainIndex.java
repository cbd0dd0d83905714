/*
 * Hosts the app's main web page in a WebView and exposes a JavaScript bridge object named
 * "android", through which the page asks for native features such as keyboard input, scanning,
 * camera, sharing, location and payment. Page requests arrive as JSON strings on the bridge thread
 * and are dispatched on their "fun" field through the JsFun enum. Any view work is posted to
 * mainHandler, while results go back to the page through CalltoJs, which loads a javascript: URL
 * on the main thread, usually wrapping a page-supplied backFun body in a one-argument function.
 * Payments run from the app_pay request through appPay, a PaymentTask that posts the request JSON
 * to the charge endpoint, and the Ping++ SDK, whose result returns in onActivityResult; pay_state
 * blocks a new payment while a request is in flight.
 */
package hy.net.hailian.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.LocationListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.pingplusplus.android.Pingpp;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import hy.net.hailian.anime.Anime;
import hy.net.hailian.domain.AppInfo;
import hy.net.hailian.domain.textAppurl;
import hy.net.hailian.sharesdk.OnekeyShare;
import hy.net.hailian.sharesdk.ShareContentCustomizeCallback;
import hy.net.hailian.util.InitUtil;
import hy.net.hailian.util.LogUtil;
import hy.net.hailian.util.TransformUtil;
import hy.net.hailian.util.diviceInfo;
import hy.net.hailian.view.HeightChangedLayout;
import hy.net.shouhou.R;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own send button, to network location updates and to size changes of the root
 * layout, the last being how a closing soft keyboard is detected.
 */
public class MainIndex extends Activity implements View.OnClickListener,LocationListener,HeightChangedLayout.LayoutSizeChangedListener{
	private static final int MSG_EXPANSION = 10000;
	private static final int MSG_COLLAPSE = 20000;
	/**
	 * Measured in pixels against the growth of the root layout height; a growth of 201 or more
	 * counts as the keyboard closing.
	 */
	private static final int SOFT_KEY_BOARD_MIN_HEIGHT = 200; // 判定软键盘收起的最小高度差
	/**
	 * Set in onCreate and used by ToastShow and by the JavaScript callbacks, so it refers to the
	 * most recently created instance.
	 */
	public static MainIndex mainIndex_Instance;
	/** 用户是否已经使用过 **/
	public static int parm = 0;
	/** 是否是主页发起的启动事件 **/
	public static int homeParm = 0;
	/** webView跳转请求码 **/
	public static final int WEBVIEW_BACK = 1;

	private WebView mainWebView; // 主页面webView
	public Context main_index_Context;// 全局的Context
	private ImageView enterImg; // 闪屏或者其他图片
	public String Qr_prompt;
	private FrameLayout mainIndexlayout;
	private EditText editText1;
	private Button send_btn;
	private LinearLayout bottom_linear;
	private SystemManagerActivity SystemTool;// 系统管理类
	private InitUtil initUtil;
	private Anime anime;// loading时的动画
	private MyWebView initWebView;// 加载webview
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here, as
	 * CalltoJs does, touch the WebView on the UI thread.
	 */
	private Handler webv_main_Handler = new Handler();
	/**
	 * Built at the end of onCreate on the main thread; bridge methods post view changes here
	 * because they run on the JavaBridge thread.
	 */
	private Handler mainHandler;
	private textAppurl appurl;
	private AppInfo appinfo;
	private HeightChangedLayout mHeightChangedLinearLayout;
	private int log = 0;
	private int lat = 0;
	/**
	 * Function body supplied by the last inputKeyboard request; the send button runs it with the
	 * typed text.
	 */
	private String keybord_backfun="";
	private String DeviceID;

	// JSON.parser json对象转换为java对象
	Gson gson = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);// 初始化
		mainIndex_Instance = this;//主页实例
		main_index_Context = this;//全局Context
		//根布局的监控高度变化的布局
		mHeightChangedLinearLayout=(HeightChangedLayout) findViewById(R.id.rl_root_inMain);
		// Size changes of this root layout drive onLayoutSizeChanged, which collapses the input
		// bar when the keyboard goes away.
		mHeightChangedLinearLayout.setLayoutSizeChangedListener(this);
			
		// 加载进度动画
		anime = new Anime(main_index_Context);// 加载进度
		mainWebView = (WebView) findViewById(R.id.mainwebview);
		enterImg = (ImageView)findViewById(R.id.enterImg);
		
		bottom_linear=(LinearLayout)findViewById(R.id.bottom_linear);  //底部输入栏
		editText1=(EditText)findViewById(R.id.editText1);//输入文字的EditText
		send_btn=(Button)findViewById(R.id.send_btn);
		send_btn.setOnClickListener(this);
		
		SystemTool = new SystemManagerActivity(main_index_Context, mainWebView,
				"MainIndex");// 系统管理工具

		
		initWebView = new MyWebView(mainWebView, this);// 初始化webview
		initWebView.loadWebView();//加载webview
		// The page reaches SendToJs through the global name android, for example
		// android.method(jsonString) or android.getVersions().
		mainWebView.addJavascriptInterface(new SendToJs(), "android");//添加调用
		mainIndexlayout=(FrameLayout)findViewById(R.id.mainIndexlayout);
		// 注册位置监听，onLocationChanged记录经纬度
		((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		
		// 此类为系统自定义的工具类，很多时候都会使用到
		initUtil = new InitUtil(main_index_Context);
		 // Used only by the bridge to turn request strings into a JsonObject whose fields are read
		 // one by one.
		 gson = new GsonBuilder().enableComplexMapKeySerialization().create();
		
		appurl = new textAppurl();
		// The refresh menu reloads from appurl, which holds the same address that loadUrl opens.
		appurl.setAppurl("https://www.shop.example/b/index.html");
		
		// Without a network the page is not loaded here; onResume reloads it later only when parm
		// is 1.
		if (initUtil.isNetWork()) {// 是否有网络
			loadUrl();
		} else {
			initUtil.isNetDia();// 网络设置
		}
		
		// 0 lets the next app_pay request start a payment.
		pay_state=0;		
			// ADJUST_RESIZE makes the window shrink and grow with the keyboard, which is the size
			// change onLayoutSizeChanged turns into MSG_COLLAPSE.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
					   WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			
			//初始化极光的设备ID
			iniJPush();
			
			// Handles 100 and 101 from openKeyboard and closeKeyboard and MSG_COLLAPSE from
			// onLayoutSizeChanged; MSG_EXPANSION has no case here and lands on default, doing
			// nothing.
			mainHandler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 100:
						
					   JsonObject parmsDate01=(JsonObject)msg.obj;
					   String back="";
					   if(parmsDate01.has("backFun")){
						    back=parmsDate01.get("backFun").getAsString();
					   }
					   // top must be a bare JSON number, because the element's JSON text is what
					   // gets parsed as an int.
					   int bottom= Integer.parseInt(parmsDate01.get("top").toString());
					   RelativeLayout.LayoutParams paramFrame=new RelativeLayout.LayoutParams(
								new TransformUtil(main_index_Context).getPXWidth(),
								new TransformUtil(main_index_Context).getPXHeight());
						// A negative top margin lifts the content; top 300 gives margins (0, -300,
						// 0, 0), moving the page up 300 pixels above the keyboard.
						paramFrame.setMargins(0, -bottom, 0, 0);
						mainIndexlayout.setLayoutParams(paramFrame);
						SystemTool.openKeyBoard(back);
						break;
					case 101:
						RelativeLayout.LayoutParams paramFrame01=new RelativeLayout.LayoutParams(
								new TransformUtil(main_index_Context).getPXWidth(),
								new TransformUtil(main_index_Context).getPXHeight());
						// Zero margins put the content back where it was before case 100 lifted
						// it.
						paramFrame01.setMargins(0, 0, 0, 0);
						mainIndexlayout.setLayoutParams(paramFrame01);
						SystemTool.keyBoardCancle();
						break;
					case MSG_COLLAPSE:
						editText1.clearFocus();
						bottom_linear.setVisibility(View.GONE);
						break;
					default:
						break;
					}
				}
			};
	}
	//极光推送初始化
	public void iniJPush() {
		// Any failure while setting up push is printed and swallowed, so the activity still starts
		// without push.
		try {
			//初始化
			JPushInterface.init(getApplicationContext());
			// The ANDROID_ID string becomes the push alias, so pushes can target this device by
			// that id.
			DeviceID = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
			LogUtil.i("", "---7777-----"+DeviceID);
			JPushInterface.setAliasAndTags(getApplicationContext(), DeviceID, null);
			
			 BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(main_index_Context);  
		     // Notifications built from this use only the default vibration.
		     builder.notificationDefaults = Notification.DEFAULT_VIBRATE;  
		     //通知时使用系统默认振动  
		     JPushInterface.setDefaultPushNotificationBuilder(builder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public Context getContext(){
		return main_index_Context;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//支付返回
		super.onActivityResult(requestCode, resultCode, data);
	    // Result of the payment started by Pingpp.createPayment in PaymentTask; after the dialog,
	    // the same result also goes through the resultCode branch below.
	    if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
	    	String result = data.getExtras().getString("pay_result");
	        String errorMsg = data.getExtras().getString("error_msg"); 
	        String extraMsg = data.getExtras().getString("extra_msg");
	        System.out.println("====="+"result=="+result+"====errorMsg===="+errorMsg+"====extraMsg==="+extraMsg);
	        showMsg(result, errorMsg, extraMsg);
	     }
		
		
		// Only non-OK results are handled here; WEBVIEW_BACK returns its callback this way, while
		// OK results go to SystemTool.
		if (resultCode != RESULT_OK) {// 结果不是RESULT_OK时执行
			Log.e("MainIndex", "requestCode = " + requestCode);
			Log.e("MainIndex", "resultCode = " + resultCode);
			Log.e("MainIndex", "data = " + data);
			switch (requestCode) {// 判断调用请求并解析请求结果
			case WEBVIEW_BACK:// 判断WEBVIEW页面的返回请求
				if (data != null) {
					String resString = data.getStringExtra("backfun");// 获取返回值
					// A returned backfun of reload() runs as
					// javascript:(function(str){reload()})(), with str left undefined.
					if (resString != null && resString.length() > 0) { // 判断返回值是否为空
						mainIndex_Instance.CalltoJs("javascript:"
								+ "(function(str){" + resString + "})()");
					}
					LogUtil.i("", "----151515----"+resString);
				}
				break;
			default: 
				break;
			}
		} else {// 结果为RESULT_OK时交给系统管理工具处理
			// OK results for camera, album and other requests are parsed by SystemTool, which
			// holds the page callbacks.
			SystemTool.back_MainIndex_result(requestCode, resultCode, data);
		}
	}

	// web地址
	public void loadUrl() {
		mainWebView.loadUrl("https://www.shop.example/b/index.html");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.ref, 0, "刷新");
		menu.add(0, R.id.exit, 0, "退出");
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		switch (item_id) {
		case R.id.ref:
			// Plays the image animation before the page reload starts.
			anime.bottomAnim(enterImg, 500);
			if (initUtil.isNetWork()) {
				mainWebView.loadUrl(appurl.getAppurl());
			} else {
				initUtil.isNetDia();
			}
			break;
		case R.id.exit:
			this.finish();
			break;
		}
		return true;
	}

	/**
	 * 执行js,调用js中的某个方法
	 */
	public void CalltoJs(final String parameter) {
		// Posting makes this callable from any thread, including the JavaBridge thread; calls run
		// in the order they were posted.
		webv_main_Handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					
					System.out.println("-----------CalltoJs-----"+parameter);
					mainWebView.loadUrl(parameter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/* 按下键盘上返回按钮 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The page decides what back does through its A.goBack(); no native back navigation is
		// done here.
		if (keyCode == event.KEYCODE_BACK) {
			CalltoJs(String.format("javascript:A.goBack()"));
		}
		return false;
	}

	/* 隐藏开屏或者其他图片 */
	public void hideImg() {
		// On API levels below 14 the startup image is kept and a dialog asks for an upgrade;
		// otherwise the image animates away.
		int sdkVersion = diviceInfo.getSdkVersionNum();// 获得Android版本号
		// 当Android版本号小于14(Android4.0版本)时，提示用户更新版本
		if (sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			SystemTool.callDialog("提示", "您的系统版本低于4.0,请更新后再使用!", null, "one");
			// parm 2 marks the unsupported-version case; only parm 1 triggers a reload in
			// onResume.
			parm = 2;
		} else {// 当Android版本号不小于14时，隐藏开机图片
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						anime.topAnim(enterImg, 600);
						
						// Removes a cached apk under external storage each time the startup image
						// is hidden; failures are printed and ignored.
						File fileapkdel = new File(Environment
								.getExternalStorageDirectory().getPath()
								+ "/LeZai/Cache/apk/Lezai.apk");
						if (fileapkdel.exists()) {
							fileapkdel.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/* 结束当前页面 */
	public void closeThisActivity() {

		// Posted to the main handler so finish runs on the UI thread, after any JavaScript already
		// queued there.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				MainIndex.this.finish();
				// Ends the whole process, not just this activity.
				System.exit(0);
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs before onResume, which resets homeParm to 0, so a positive value is acted
		// on here first.
		if (homeParm > 0) { // 由主页发起的启动事件时
			try {
				initUtil.isNetWork();
				JSONObject wifjson = new JSONObject();
						wifjson.put("wifi", InitUtil.wifyName);
						wifjson.put("mac", SystemTool.getMacAd());
				// Sends a JSON object with keys wifi and mac, for example
				// appStart({"wifi":"home","mac":"x"}).
				CalltoJs("javascript:appStart(" + wifjson.toString() + ")");// 启动程序时，传递wifi信息
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// homeParm is cleared in each onResume, so appStop is sent only if it became positive
		// after the last resume.
		if (homeParm > 0) {
			CalltoJs("javascript:appStop()");// 关闭程序，传递状态
		}
	}

	//程序重新载入
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		if (initUtil.isNetWork()) {// 是否有网络
			// parm 1 asks for one reload once the network is back; it is cleared so the next
			// resume does not reload again.
			if (parm == 1) {
				loadUrl();
				parm = 0;
			}
		} 
		homeParm = 0; 
		// A new SystemManagerActivity is built on every resume, replacing the one from onCreate.
		SystemTool = new SystemManagerActivity(main_index_Context, mainWebView,"MainIndex");// 系统管理工具
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the HOME key listener before the activity is torn down.
		SystemTool.stopHomeLister();//停止监听系统HOME键
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 屏幕的方向：纵向或横向
		int orientation = newConfig.orientation;
	}

	/**
	 * 每次Activity获得焦点执行
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	// js调用类
	class SendToJs {
		@JavascriptInterface
		public String getVersions() {// 获得App版本信息
			diviceInfo dInfo = new diviceInfo(main_index_Context);
			String versionName=dInfo.getClientVersionName();
			return versionName;
		}

		@JavascriptInterface
		public void method(final String fun) {// 供js调用的接口方法
			// Expects a JSON string whose fun field names a JsFun constant; other fields depend on
			// the request, and backFun is usually a function body that receives the result as str.
			JsonObject parmsDate  =gson.fromJson(fun, JsonObject.class);
			try { 
			System.out.println("======="+fun);
				// An unknown or missing name becomes novalue, which matches no case and does
				// nothing.
				JsFun jfun = JsFun.toJsFun(parmsDate.get("fun").getAsString());
				switch (jfun) {
				case getmac:{
							if(parmsDate.has("backFun")){
								String back=parmsDate.get("backFun").getAsString();
								String mac=SystemTool.getLocalMacAddressFromWifiInfo(MainIndex.this);
								// With backFun show(str) and a MAC of abc, the page runs
								// javascript:(function(str){show(str)})('abc').
								mainIndex_Instance.CalltoJs("javascript:(function(str){" + back + "})('"+mac+"')");
							}
						}
						break;
				case addresslist:{
					if(parmsDate.has("backFun")){
						String back=parmsDate.get("backFun").getAsString();
						// SystemTool reads the contacts and answers through the given callback.
						SystemTool.getPerson(back);
					}
				}
					break;
					// 电影
				case gomovie:
					Intent goMovie = new Intent(MainIndex.this,
							MovieWebViewActivity.class);
					MainIndex.this.startActivity(goMovie);
					break;
				case lonlat:{
					JSONObject jsonDiviceInfo = new JSONObject();
					jsonDiviceInfo.put("lat",SystemManagerActivity.latString);
					jsonDiviceInfo.put("lon",SystemManagerActivity.lonString);
					// The location JSON is passed inside single quotes, so backFun receives it as
					// a string, not as an object.
					mainIndex_Instance.CalltoJs("javascript:"+ "(function(str){" + parmsDate.get("backFun").getAsString() + "})('"+jsonDiviceInfo.toString()+"')");
				}
					break;
				// Keeps the callback for the send button, then shows and focuses the bottom input
				// bar on the main thread.
				case inputKeyboard:{
					keybord_backfun=parmsDate.get("backFun").getAsString();
					SystemTool.openKeyBoard(keybord_backfun); 
					// 输入栏只能在主线程中改动，JS调用在JavaBridge线程
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							bottom_linear.setVisibility(View.VISIBLE);
							editText1.findFocus();
							editText1.setFocusable(true); 
							editText1.requestFocus();
						}
					});
				}
			      // inputKeyboard has no break and flows into this empty case, which ends the
			      // switch.
			      case deleteuser:{
			    	  
			      }break;
				case getDeviceId:
					// SystemTool receives only the callback body; it produces the id itself.
					SystemTool.setDeviceId(parmsDate.get("backFun").getAsString());
					break;
				case openKeyboard:
					System.out.println("===="+parmsDate.toString());
					// The whole request goes to the handler, which reads top and backFun from it
					// on the main thread.
					Message msg=new Message();
						  msg.what=100;
						  msg.obj=parmsDate;
					mainHandler.sendMessage(msg);
					break;
				case closeKeyboard:
					Message msg01=new Message();
					  msg01.what=101;
					  msg01.obj=parmsDate;
				mainHandler.sendMessage(msg01);
					// Both messages go to the same handler, so the margins reset before the input
					// bar is hidden.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							bottom_linear.setVisibility(View.GONE);
						}
					});
					break;
				case scan:
					String messageString="";
					if(parmsDate.has("message")){
						messageString = parmsDate.get("message").getAsString();
					}
					// backFun is required; message, if present, is shown by the scanner as its
					// prompt.
					startCaptureActivity(messageString,parmsDate.get("backFun").getAsString());
					
					break;
				case sms:
					// Both message and num are required; a missing one ends the call in the catch
					// below.
					SystemTool.sms(parmsDate.get("message").getAsString(), parmsDate.get("num").getAsString());
					break;
				case goUrl:
					String title = "";
					String page_fun = "";
					String backString="";
					if (parmsDate.has("title")) {
						title = parmsDate.get("title").getAsString();
					}
					if (parmsDate.has("page_fun")) {
						// page_fun is passed as the element's JSON text, so a string value keeps
						// its quotes.
						page_fun=parmsDate.get("page_fun").toString();
					}
					if (parmsDate.has("backFun")) {
						backString=parmsDate.get("backFun").getAsString();
					}
					// url is required; title, page_fun and backFun fall back to empty strings.
					goUrl(parmsDate.get("url").getAsString(), title,page_fun,backString); // 正常
					break;
				case alert:
					String backFun = "";
					String num = "";
					if (parmsDate.has("backFun")) {
						backFun = parmsDate.get("backFun").getAsString();
						// num is read only when backFun is present, and then it must also be
						// there.
						num = parmsDate.get("num").getAsString();
					}
					// Goes through the static system_Instence rather than SystemTool.
					SystemManagerActivity.system_Instence.callDialog(parmsDate.get("title").getAsString(), parmsDate.get("text").getAsString(), backFun,  num);
					break;
				case update:
					SystemTool.updateApp();
					break;
				case getOrientation:
					// time defaults to "100" when absent; adjust and backFun are required.
					String timeString = "100";
					if(parmsDate.has("time")){
						timeString = parmsDate.get("time").getAsString();
					}
					SystemTool.getOrientation(parmsDate.get("adjust").getAsString(),
							timeString, parmsDate.get("backFun").getAsString());
					break;
				case stopOrientation:
					SystemTool.stopOrientation();
					break;
				case grade:
					SystemTool.launchMarket();
					break;
				case exit:
					// appStop is queued on the WebView handler before closeThisActivity queues
					// finish, so the page hears it first.
					CalltoJs("javascript:appStop()");
					closeThisActivity();
					break;
				case share:
					// Passes the raw request string, which shareManger parses again with org.json.
					shareManger(fun);
					break;
				case photo:
					// Width and height are used only as a pair; if either is missing both go as
					// empty strings.
					if(parmsDate.has("width")&&parmsDate.has("height")){
						SystemTool.openCamera(parmsDate.get("backFun").getAsString(),parmsDate.get("width").getAsString(),parmsDate.get("height").getAsString());
					}else{
						SystemTool.openCamera(parmsDate.get("backFun").getAsString(),"","");
					}
					
					break;
				case library:
					if(parmsDate.has("width")&&parmsDate.has("height")){
					SystemTool.openlibrary(parmsDate.get("backFun").getAsString(),parmsDate.get("width").getAsString(),parmsDate.get("height").getAsString());
					}else{
						SystemTool.openlibrary(parmsDate.get("backFun").getAsString(),"","");
					}
					break;
			   case app_pay:
					 // While a PaymentTask is in flight pay_state is 1 and the request is ignored.
					 if(pay_state==0){
					 // Fields keep values from earlier calls, so a key missing from this request
					 // reuses the previous value.
					 if(parmsDate.has("type")){
				       type=parmsDate.get("type").getAsString();
					   }
				     if(parmsDate.has("price")){
					   price=parmsDate.get("price").getAsString();
					   }
				     if(parmsDate.has("access_token")){
					   access_token=parmsDate.get("access_token").getAsString();
					   }
					if(parmsDate.has("channel")){
						channel=parmsDate.get("channel").getAsString();
					}
					if(parmsDate.has("service_no")){
						service_no=parmsDate.get("service_no").getAsString();
					}
					if(parmsDate.has("amount")){
						amount=parmsDate.get("amount").getAsString();
					}
					if(parmsDate.has("subject")){
						subject=parmsDate.get("subject").getAsString();
					}
					if(parmsDate.has("body")){
						body=parmsDate.get("body").getAsString();
					}
					System.out.println(type+"----1111---"+price);
				    appPay();
				}
					break;

				}
			} catch (Exception e) {
				// A required field that is missing makes get return null, and the resulting
				// exception ends the request here without any callback to the page.
				System.out.println("----"+e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 启动二维码扫描程序
	 */
	private void startCaptureActivity(String type,String photo) {
		Intent intent = new Intent(this, CaptureActivity.class);
		intent.putExtra("info", type);
		// The extra named p3 carries the page callback body, and info carries the prompt, also
		// kept in Qr_prompt.
		intent.putExtra("p3", photo);
		Qr_prompt = type;
		startActivity(intent);

	}

	public void shareManger(final String jsonCon) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Needs text, imgurl and pageurl; any missing one throws and the share sheet
					// is not shown.
					final JSONObject shareDate = new JSONObject(jsonCon);
					ShareSDK.initSDK(main_index_Context);
					OnekeyShare oks = new OnekeyShare();
					oks.disableSSOWhenAuthorize();
					oks.setTitle("嗨练");
					oks.setText(shareDate.getString("text"));
					// 分享到新浪微博时定制内容
					oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
						@Override
						public void onShare(Platform platform,Platform.ShareParams paramsToShare) {
							if ("SinaWeibo".equals(platform.getName())) {
								try {
									// For the platform named SinaWeibo the image URL is set to the
									// text and page URL joined by a colon.
									paramsToShare.setImageUrl(shareDate.getString("text")+ ":"+ shareDate.getString("pageurl"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
					oks.setImageUrl(shareDate.getString("imgurl"));
					oks.setUrl(shareDate.getString("pageurl"));
					oks.show(main_index_Context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * toast 显示
	 * 
	 * @param test
	 */
	public static void ToastShow(String test) {
		// Needs onCreate to have set mainIndex_Instance.
		Toast.makeText(mainIndex_Instance, test, Toast.LENGTH_SHORT).show();
	}
	
	// enum：通过js识别来定位到具体的方法
	public static enum JsFun {
		/**
		 * Constant names must match the request's fun value exactly, case included; only some of
		 * them have a case in SendToJs.method.
		 */
		app_pay, // js调用拉起支付
		getmac,
		addresslist,
		gomovie,//看电影
		//获取位置信息
		lonlat,
		inputKeyboard,
		deleteuser,
		needMsg,
		addContact,
		sendMsg,
		changeImg,
		voice,
		vibration,
		Toast,
		pointChat,
		logout,
		login,
		regist,
		go_Talk_index,
		//提示框
		alert,
		init,
		getDeviceId,//获取设备号
		openKeyboard,
		closeKeyboard,
		scan,//扫描二维码
		scanError,
		tel,
		//发送短信
		sms,
		//页面跳转
		goUrl,
		post,
		// 升级
		update,
		// 获取方向感应数据
		getOrientation,
		// 停止方向感应
		stopOrientation,
		//好评
		grade,
		// 退出程序，传递状态
		exit,
		// 分享到社交平台
		share,
		gomap,
		//调用相机
		photo,
		//获取相册
		library,
		push,
		/**
		 * Fallback for any name that valueOf rejects.
		 */
		novalue;
		// 参数str为传入的function参数
		public static JsFun toJsFun(String str) {
			try {
				// valueOf throws on an unknown name and on null; both are caught and mapped to
				// novalue.
				return valueOf(str);
			} catch (Exception e) {
				return novalue; 
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			// Six fixed decimals with no forced integer digit: 31.2 becomes "31.200000" and 0.5
			// becomes ".500000".
			DecimalFormat df = new DecimalFormat("#.000000");
			String lon = df.format(location.getLongitude());
			String lat = df.format(location.getLatitude());
			// Stored in SystemManagerActivity's static fields, which the lonlat request reads
			// back.
			SystemManagerActivity.latString  = lat;
			SystemManagerActivity.lonString = lon;
		}
	}
		protected boolean isRouteDisplayed() {
			return false;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			//发送按钮的监听事件
			case R.id.send_btn:
				// 向页面传递输入框输入的字符串
				String contentString = editText1.getText().toString();
				// JSONObject.quote wraps and escapes the text, so He said "hi" reaches the page as
				// "He said \"hi\"" without breaking the script.
				CalltoJs("javascript:"+ "(function(str){" + keybord_backfun + "})("+JSONObject.quote(contentString)+")");
				SystemTool.keyBoardCancle();
				break;
			

			default:
				break;
			}
			
		}

		@Override
		public void onLayoutSizeChanged(int w, int h, int oldw, int oldh) {
			// From 1000 to 1400 pixels is a 400 pixel growth, above 200, so the keyboard counts as
			// closed and the bar collapses; 1000 to 1100, or any shrink, sends MSG_EXPANSION,
			// which does nothing.
			if(h-oldh>SOFT_KEY_BOARD_MIN_HEIGHT){
				mainHandler.sendEmptyMessage(MSG_COLLAPSE);
			}else {
				mainHandler.sendEmptyMessage(MSG_EXPANSION);
			}
		}
	
	//wifyWebviewActivity 跳转
		public void goUrl(String url_inWifi,String title_inWifi,String page_fun_inWifi,String backFunInWifi) {
			Uri.parse(url_inWifi);
			try {
				
				Intent intent = new Intent();
				Bundle bundle=new Bundle();
				// wifyWebviewActivity reads these four extras; its result comes back to
				// onActivityResult under WEBVIEW_BACK.
				bundle.putString("url_ad",url_inWifi);
				bundle.putString("title", title_inWifi);
				bundle.putString("pagefun",page_fun_inWifi);
				bundle.putString("backfun",backFunInWifi);
				intent.setClass(MainIndex.this, wifyWebviewActivity.class);
				intent.putExtras(bundle);
				//利用startActivityForResult跳转，返回结果在onActivityResult中处理
				startActivityForResult(intent, WEBVIEW_BACK);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**--------------------------charge用到的东西，分割线---------------------------------------------**/
		String photo_w;// 照片中心的宽
		String photo_h = "";// 照片中心的高
		/**
		 * Payment fields filled from app_pay requests and read by appPay.
		 */
		String type = "";  //支付的类型
		String price="";
		String channel="";
		String access_token="";
		 String service_no="";
		 String amount="";
		 String subject="";
		 String body="";
		 private long exitTime = 0;//退出的时间
	//app支付
	public void appPay(){//服务器请求数据（charge接口）
		System.out.println("----two----");
		// Nothing is sent unless both type and price are non-empty.
		if (type.length() > 0 && price.length() > 0 ) {
			// Builds a character class matching the China locale's currency symbol, commas,
			// whitespace and dots, so those are stripped from price.
			String replaceable = String.format("[%s, \\s.]",
					NumberFormat.getCurrencyInstance(Locale.CHINA).getCurrency().getSymbol(Locale.CHINA));
			String cleanString = price.toString().replaceAll(replaceable, "");
			//price才能传
			int amount = Integer.valueOf(new BigDecimal(cleanString).toString());
			
			// With a token the full request goes out; without one only channel and amount are
			// sent.
			if(access_token.length()>0){
				if(type.equals(CHANNEL_WECHAT)){				
					// A type other than wx or alipay starts no task.
					new PaymentTask().execute(new PaymentRequest(access_token,CHANNEL_WECHAT, service_no, amount, subject, body ));
				}else if(type.equals(CHANNEL_ALIPAY)){
					new PaymentTask().execute(new PaymentRequest(access_token,CHANNEL_ALIPAY,service_no, amount, subject, body));
				}
			}else{
				if(type.equals(CHANNEL_WECHAT)){				
					new PaymentTask().execute(new PaymentRequest(CHANNEL_WECHAT, amount));		
				}else if(type.equals(CHANNEL_ALIPAY)){
					new PaymentTask().execute(new PaymentRequest(CHANNEL_ALIPAY, amount));
				}
			}

		} 	
	}	
	
	
	private static final int REQUEST_CODE_PAYMENT = 2;
	private static final String CHANNEL_WECHAT = "wx";
	private static final String CHANNEL_ALIPAY = "alipay";

	/**
	 * 1 from onPreExecute until onPostExecute; guards app_pay against a second payment.
	 */
	private int pay_state=0;
	private static final String CHANNEL_UPACP = "upacp";
	private static final String CHANNEL_BFB = "bfb";
	private static final String CHANNEL_JDPAY_WAP = "jdpay_wap";

	/**
	 * Serialized by Gson field by field; the two-argument constructor leaves the strings null, and
	 * Gson omits nulls by default, so that JSON holds only channel and amount.
	 */
	class PaymentRequest {
		String channel;
		int amount;
		String access_token;
		String service_no;
		String subject;
		String body;

		public PaymentRequest(String access_token,String channel, String service_no, int amount, String subject,String body) {
			this.access_token = access_token;
			this.channel = channel;
			this.amount = amount;
			this.service_no=service_no;
			this.subject = subject;
			this.body = body;
		}
		public PaymentRequest(String channel, int amount) {
	        this.channel = channel;
	        this.amount = amount; 
	    }
	}

	private static String YOUR_URL = "https://api.shop.example/finance/pingpp/pay";

	public static final String URL = YOUR_URL;

	class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {

		@Override
		protected void onPreExecute() {
			// Set on execute, before the background post starts, so later app_pay calls are held
			// off at once.
			pay_state=1;
	
		}

		@Override
		protected String doInBackground(PaymentRequest... pr) {

			PaymentRequest paymentRequest = pr[0];
			String data = null;
			String json = new Gson().toJson(paymentRequest);
			System.out.println("4545--" + json);
			try {
				// Blocking network call, which is why it runs in doInBackground; any failure
				// leaves data null.
				data = postJson(URL, json);
				System.out.println("==--4545-reult--" + data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return data;
		}

		/**
		 * onPostExecute方法用于在执行完后台任务后更新UI,显示结果
		 */
		@Override
		protected void onPostExecute(String data) {

			// A null result shows an error dialog and lets the next payment through.
			if (data == null) {
				showMsg("请求出错", "请检查URL","URL无法获取charge");
				pay_state=0;
			} else {
				System.out.println("==--4545---" + data);
				 Log.d("charge",  data);
				 // The server reply is handed to Ping++ as the charge; the result arrives in
				 // onActivityResult.
				 Pingpp.createPayment(MainIndex.this, data);
				 pay_state=0;
			}

		}

	}

	/**
	 * Posts the JSON with a UTF-8 JSON content type and returns the reply body as a string.
	 */
	private static String postJson(String url, String json) throws IOException {

		MediaType type = MediaType.parse("application/json; charset=utf-8");       
		RequestBody body = RequestBody.create(type, json);   

        Request request = new Request.Builder()     
                .url(url)           
                .post(body)         
                .build();   

        OkHttpClient client = new OkHttpClient();     
        Response response = client.newCall(request).execute(); 
     
        // The body is returned whatever the HTTP status; only transport errors throw.
        return response.body().string();            
        
	}

	 /**
	  * Joins the title with each non-empty message on its own line; for ("fail", "", "x") the
	  * dialog reads "fail\nx".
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
        builder.create().show();
    }
}
