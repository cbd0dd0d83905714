/*
 * Shows one of three movie sites in a web view that displays loading progress, and three image
 * tabs switch between the sites. onCreate binds the views, marks tab 0 as selected and sets
 * urlString to the first address. onResume then loads urlString, so coming back to the screen
 * reloads the last chosen site. A tab click sets index and calls changeIndex, which loads the
 * matching address and gives each tab either its selected or its plain icon.
 */
package hy.net.hailian.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hy.net.hailian.view.ProgressWebView;
import hy.net.shouhou.R;

public class MovieWebViewActivity extends  Activity implements View.OnClickListener{
	
	private TextView tv_back;
	private String urlString,btn;
	private MyWebView initWifyWebView;
	private ProgressWebView setwifyWb;
	private ImageView[] iv_Array = new ImageView[]{};
	/**
	 * The selected and plain icons are matched by position with iv_Array and addressArray, so all
	 * four arrays must stay three entries long.
	 */
	private int[] selected = new int[]{R.drawable.c0a,R.drawable.c1a,R.drawable.c2a};
	private int[] select_no = new int[]{R.drawable.c0,R.drawable.c1,R.drawable.c2};
	private String[] addressArray = new String[] {
			"http://www.gewara.com/movie/","http://www.maoyan.com/","http://www.mtime.com/"};
	int index=0;

	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_webview);
		setwifyWb=(ProgressWebView) findViewById(R.id.wifyWebView);
		tv_back=(TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		iv_Array=new ImageView[]{
				(ImageView) findViewById(R.id.btn_01),
				(ImageView) findViewById(R.id.btn_02),
				(ImageView) findViewById(R.id.btn_03)};
		iv_Array[0].setOnClickListener(this);
		iv_Array[1].setOnClickListener(this);
		iv_Array[2].setOnClickListener(this);
		iv_Array[0].setSelected(true);
		iv_Array[0].setImageDrawable(getResources().getDrawable(selected[0]));
		urlString=addressArray[0];
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (urlString != null || urlString.length() != 0) {
			setwifyWb.loadUrl(urlString);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_01:
			index=0;
			changeIndex();
			break;
		case R.id.btn_02:
			index=1;
			changeIndex();
			break;
		case R.id.btn_03:
			index=2;
			changeIndex();
			break;
		case R.id.tv_ref:
			setwifyWb.reload();
			break;
		default:
			break;
		}
	}
	public void changeIndex(){
		// The fixed bound of 3 matches the three tabs. For index 1, tab 1 gets selected[1] and
		// loads the second address, while tabs 0 and 2 get their plain icons.
		for (int i = 0; i < 3; i++) {
			if (i==index) {
				urlString=addressArray[index];
				setwifyWb.loadUrl(addressArray[index]);
				iv_Array[index].setImageDrawable(getResources().getDrawable(selected[index]));
			}else {
				iv_Array[i].setImageDrawable(getResources().getDrawable(select_no[i]));
			}
		}
	} 
			
}
