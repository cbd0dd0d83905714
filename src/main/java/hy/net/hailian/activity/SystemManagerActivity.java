/*
 * Serves a web page as a native helper: though it extends Activity, it is built directly from a
 * Context, and its public methods drive dialogs, camera, gallery, contacts, maps, compass and
 * device info. Most results go back through MainIndex.mainIndex_Instance.CalltoJs, which wraps a
 * caller-supplied function body as (function(str){body})('value') so the page gets value as str.
 * The constructor stores itself in the static system_Instence and builds the helpers that later
 * calls use. State crosses calls in backFun, between callDialog and its click handler, and in
 * zPhoto, between openCamera or openlibrary and back_MainIndex_result.
 */
package hy.net.hailian.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;

import hy.net.hailian.app.Constents;
import hy.net.hailian.domain.AppInfo;
import hy.net.hailian.domain.ContactBean;
import hy.net.hailian.senser.Compass;
import hy.net.hailian.util.HomeWatcher;
import hy.net.hailian.util.InitUtil;
import hy.net.hailian.util.RequestUtil;
import hy.net.hailian.util.UpdateAPP;
import hy.net.hailian.util.ZoomPhoto;
import hy.net.hailian.util.diviceInfo;
import hy.net.hailian.util.mapUtil;
import hy.net.shouhou.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SystemManagerActivity extends Activity {
	public static  SystemManagerActivity system_Instence;
	/**
	 * Rebuilt on each completed contact query. It is keyed by contact id, so only the first phone
	 * row of each contact becomes a ContactBean.
	 */
	private Map<Integer, ContactBean> contactIdMap = null;
	private List<ContactBean> list;
	private Context mContext;
	private UpdateAPP updateApp; 
	public ZoomPhoto zPhoto;
	private RequestUtil uploadHead;
	public Compass cps;
	private HomeWatcher mHomeWatcher;
	/**
	 * These are static and start at "0", so setDeviceId sends "0" for lat and lon until some code
	 * assigns them.
	 */
	public static String latString="0";
	public static String lonString="0";
	private MyAsyncQueryHandler asyncQueryHandler;
	public AppInfo appMac;
	public  SystemManagerActivity(Context context,WebView webView,String from) {
		mContext=context;
		updateApp=new UpdateAPP(mContext);
		system_Instence=this;
		uploadHead=new RequestUtil();
		cps=new Compass(context);
		// Only a MainIndex caller gets a home-key watcher, and stopHomeLister needs it. A home
		// press sets MainIndex.homeParm to 1; a long press does nothing.
		if (from.equals("MainIndex")) {
			mHomeWatcher = new HomeWatcher(mContext);
			mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
				public void onHomePressed() {
					MainIndex.homeParm=1;
				}
				public void onHomeLongPressed() {
				}
			});
			mHomeWatcher.startWatch();
		}
		asyncQueryHandler = new MyAsyncQueryHandler(context.getContentResolver());
	}
	
	/*****
	 * 推送设置
	 */
	public void pushTool(String state) {
		// States other than "open" and "close" are ignored. The page hears openYes or closeYes
		// only after the push call returns; an exception skips that message.
		if (state.equals("open")) {
			try {  
				JPushInterface.resumePush(mContext.getApplicationContext());  
				MainIndex.mainIndex_Instance.CalltoJs("javascript:A.getPush('openYes')");
			} catch (Exception e) {  
				e.printStackTrace();  
			}  
		} else if(state.equals("close")){
			try {
				JPushInterface.stopPush(mContext.getApplicationContext()); 
				MainIndex.mainIndex_Instance.CalltoJs("javascript:A.getPush('closeYes')");
			}catch (Exception e) {  
				e.printStackTrace();  
			}
		}
	}
	
	private Bitmap decodeUriAsBitmap(Uri uri){
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
	
	//地图跳转
	public void openMap(String address){
		new mapUtil(mContext);
		mapUtil.openMap(address);
	}
	
	public void stopOrientation(){  //停止方向监听
		cps.stopCompass();
	}
	public void getOrientation(String first,String second,String third){ //开启方向监听
		cps.setparm(first, second, third);
		cps.startCompass();
	}
	
	public void updateApp(){
		updateApp.update();
	}
	
	 
	
	public void setDeviceId(String backString){ //获取当前系统各项信息并返回
		try {
			// The device, app, Wi-Fi and location values are passed as JSON text in str to the
			// caller's function body, so backString "show(str)" runs show on that text. An
			// exception is printed and no callback is made.
			JSONObject jsonDiviceInfo=new JSONObject();
			String did=new diviceInfo(mContext).getDeviceId();
			String model=diviceInfo.getDeviceModel();
			String version=String.valueOf(diviceInfo.getSdkVersionNum());
			String appVersion=new diviceInfo(mContext).getClientVersionName();
			jsonDiviceInfo.put("did", did);  //获取设备国际唯一识别号
			jsonDiviceInfo.put("model", model);  //获取设备型号名称
			jsonDiviceInfo.put("version", version);  //获取设备version版本号
			jsonDiviceInfo.put("appVersion", appVersion);  //获取Appversion版本号
			jsonDiviceInfo.put("wifi", InitUtil.wifyName); //获取链接的wifiName
			jsonDiviceInfo.put("lat", latString);        //纬度
			jsonDiviceInfo.put("lon", lonString);        //经度
			// 单引号转义，避免WiFi名称等内容跳出JS字符串
			 MainIndex.mainIndex_Instance.CalltoJs("javascript:(function(str){"+backString+"})('"+jsonDiviceInfo.toString().replace("'", "\\'")+"')");
		} catch (Exception e) {
			e.printStackTrace();
		} 

	}
	public String getMacAd(){ //外部地址传入MAC地址
		String macString="";
		// mContext must be an Activity for this cast. The result is "" unless that Activity was
		// started with ACTION_VIEW and a data Uri; then it is the MAC query parameter, so ?MAC=x
		// gives x, and it is null when MAC is absent.
		Intent i_getvalue = ((Activity) mContext).getIntent();  
		String action = i_getvalue.getAction();  
		if(Intent.ACTION_VIEW.equals(action)){  
			Uri uri = i_getvalue.getData();  
			if (uri != null) {  
				macString=uri.getQueryParameter("MAC");
			}  
		} 
		return macString;
	}
	public String getLocalMacAddressFromWifiInfo(Context context){ 
		// Returns the BSSID of the current Wi-Fi connection, switching Wi-Fi on first when it is
		// off.
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE); 
		String address="";
		if (wifiManager.isWifiEnabled()) {
			WifiInfo info = wifiManager.getConnectionInfo(); 
			address = info.getBSSID();
		}else{
			wifiManager.setWifiEnabled(true);
			WifiInfo info = wifiManager.getConnectionInfo(); 
			address = info.getBSSID();
		}
		return address;		
	}
	//自定义提示框
	String backFun="";
	DialogInterface.OnClickListener onClick =new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int num) {
			switch (num) {
			case AlertDialog.BUTTON1:
				// When MainIndex.parm is 2, the positive button closes the activity and resets
				// parm to 0 instead of running backFun.
				if (MainIndex.parm==2) {
					((Activity) mContext).finish(); 
					MainIndex.parm=0;
				}else{
			     // A null backFun, or one containing "undefined", runs nothing. A backFun of
			     // "next()" runs javascript:(function(str){next()})('').
			     if (backFun!=null&&backFun.toString().trim().indexOf("undefined")==-1) {
					 MainIndex.mainIndex_Instance.CalltoJs("javascript:(function(str){"+backFun+"})('')");
				}
				}
				dialog.dismiss();
				// Cleared so that a later dialog opened without a back callback does not run this
				// one again.
				backFun=null;
				break;
			case AlertDialog.BUTTON2:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * judge "one" shows only OK and "two" adds Cancel, both wired to onClick. Any other value
	 * shows an OK button with no listener, so backFun does not run.
	 */
	public void callDialog(String title,String message,String back,String judge){
		if(back!=null&&back.length()>0){
			backFun=back;
		}
		AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
		AlertDialog dialog=builder.create();
		if(!dialog.isShowing()){
			builder.setTitle(title);
			builder.setMessage(message);
			if (judge.equals("one")) {
				builder.setPositiveButton(R.string.dia_ok_bn, onClick);
			}else if(judge.equals("two")){
				builder.setPositiveButton(R.string.dia_ok_bn, onClick);
				builder.setNegativeButton(R.string.dia_cancle_bn, onClick);
			}else {
				builder.setPositiveButton(R.string.dia_ok_bn, null);
			}
			builder.create().show();
		}
	}
	
	
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int button) {
			switch (button) {
			case AlertDialog.BUTTON1:
				dialog.dismiss();
				 ((Activity) mContext).finish();
				break;
			case AlertDialog.BUTTON2:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};	
	 
	public void cancle_Dia() {
		// The dialog is attached to MainIndex.mainIndex_Instance, but the listener finishes
		// mContext. setButton and setButton2 fill the slots that the listener tests as BUTTON1 and
		// BUTTON2.
		AlertDialog isExit = new AlertDialog.Builder(MainIndex.mainIndex_Instance).create();
		isExit.setTitle(R.string.back_title);
		isExit.setMessage("确定要退出吗？");
		isExit.setButton("确定", listener);
		isExit.setButton2("取消", listener);
		isExit.show();
	}
	public void showToast(String testcon ,String time){
		// time is parsed as the Toast duration, so "0" is short and "1" is long. Text that is not
		// an integer throws NumberFormatException.
		Toast.makeText(mContext, testcon, Integer.parseInt(time)).show();
	}
	public void launchMarket(){
		 // Opens this app's store page. If no app handles market: links, the exception is printed
		 // and nothing opens.
		 Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
		 Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			mContext.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
		   e.printStackTrace();
		}
	}
	public void keyBoardCancle(){ //点击空白处使键盘消失影藏
		View view = (((Activity) mContext)).getWindow().peekDecorView();
		// peekDecorView returns null before the window has a decor view, and then there is nothing
		// to hide.
		if (view != null) {
			try {
				InputMethodManager inputmanger = (InputMethodManager)((Activity) mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void openKeyBoard(String back){ //点击输入框时调出键盘
		try {
			InputMethodManager inputMethodManager = (InputMethodManager)((Activity) mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput hides the keyboard if it is shown and shows it if it is hidden, so a
            // call while it is open closes it.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
				
		} catch (Exception e) {
			 
			e.printStackTrace();
		} 
	}
	public void sms(String content,String number){  //短信发送
		Intent intent=new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+number));
		intent.putExtra("sms_body",content);
		mContext.startActivity(intent);
	}
	public void tel(final String phoneNumber){   //拨打电话
		// Asks for confirmation first. OK starts ACTION_CALL, which dials at once and needs the
		// CALL_PHONE permission; a failure to start is printed.
		new AlertDialog.Builder(mContext) .setTitle(R.string.call_title) .setMessage("拨打:"+phoneNumber)
				.setPositiveButton(R.string.dia_ok_bn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();   
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:"+phoneNumber));
						try {
							mContext.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.dia_cancle_bn,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	//打开相机拍照
	public void openCamera(String photoPath, String width,String height) {
		File hdfile=new File(Constents.HEAD_PATH);
		if (!hdfile.exists()) {
			hdfile.mkdirs();
		}
		// A blank width or height selects the ZoomPhoto constructor without a size; otherwise both
		// are parsed as ints. zPhoto is kept for back_MainIndex_result.
		if (width.trim().length()==0||height.trim().length()==0) {
			zPhoto=new ZoomPhoto(mContext,photoPath);
		}else{
			zPhoto=new ZoomPhoto(mContext,photoPath,Integer.parseInt(width),Integer.parseInt(height));
		}
		zPhoto.openCamera();
	}  
	//打开相册选取
	public void openlibrary(String photoPath, String width,String height) {
		File hdfile=new File(Constents.HEAD_PATH);
		if (!hdfile.exists()) {
			hdfile.mkdirs();
		}
		if (width.trim().length()==0||height.trim().length()==0) {
			zPhoto=new ZoomPhoto(mContext,photoPath);
		}else{
			zPhoto=new ZoomPhoto(mContext,photoPath,Integer.parseInt(width),Integer.parseInt(height));
		}
		zPhoto.startLibZoom();
		
	}
	//停止HomeLister
	public void stopHomeLister() { 
		// mHomeWatcher exists only when the constructor got from "MainIndex".
		mHomeWatcher.stopWatch();
	}

	//主界面拍照或图库选取图片后返回的答案
	public void back_MainIndex_result(int requestCode, int resultCode,Intent data) {
		// Continues with the zPhoto set by openCamera or openlibrary. A camera result starts
		// cropping, and a crop result calls setPicToView; other codes are ignored.
		switch (requestCode) {
		case ZoomPhoto.PHOTO_CAMERA:
			try {
				zPhoto.startPhotoZoom();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			//剪切裁剪后的图片
		case ZoomPhoto.PHOTO_CROP: 
			try {
				zPhoto.setPicToView();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		
	}
	
	//通讯录
	@SuppressWarnings("deprecation")
	public void getPerson(String backString){
		// The query runs asynchronously and answers in onQueryComplete. The callback is stored on
		// the shared handler, so a second call made before the first finishes replaces it.
		Uri uri = Phone.CONTENT_URI;
		String[] projection = {
				Phone._ID,
				Phone.DISPLAY_NAME, 
				Phone.NUMBER,
				Phone.SORT_KEY_PRIMARY,
				Phone.CONTACT_ID,
				Phone.PHOTO_ID,
				Phone.LOOKUP_KEY
		};
		asyncQueryHandler.setBackFun(backString);
		asyncQueryHandler.startQuery(0, null, uri,projection, null, null, "sort_key COLLATE LOCALIZED asc");
	}
	
	private class MyAsyncQueryHandler extends AsyncQueryHandler {
		private String backString;
		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}
		public void setBackFun(String back){
			backString=back;
		}
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A null or empty cursor produces no callback to the page.
			if (cursor != null && cursor.getCount() > 0) {
				contactIdMap = new HashMap<Integer, ContactBean>();
				list = new ArrayList<ContactBean>();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					// Column indices follow the projection: 1 name, 2 number, 3 sort key, 4
					// contact id, 5 photo id, 6 lookup key.
					String name = cursor.getString(1);
					String number = cursor.getString(2);
					String sortKey = cursor.getString(3);
					int contactId = cursor.getInt(4);
					Long photoId = cursor.getLong(5);
					String lookUpKey = cursor.getString(6);

					// A contact with two phone rows appears once, with the number from whichever
					// row the sort puts first.
					if (contactIdMap.containsKey(contactId)) {

					} else {

						// 创建联系人对象  
						ContactBean contact = new ContactBean();
						contact.setDesplayName(name);
						contact.setPhoneNum(number);
						list.add(contact);

						contactIdMap.put(contactId, contact);
					}
				}
				if (list.size()>0) {
						
					Gson gson=new Gson();
					String jsonstring=gson.toJson(list);
					System.out.println("-------999----"+jsonstring);
					MainIndex.mainIndex_Instance.CalltoJs("javascript:(function(str){"+backString+"})('"+jsonstring+"')");
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			super.onQueryComplete(token, cookie, cursor);
		}
	}
}
