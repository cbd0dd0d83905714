/*
 * Gets a cropped picture for the page. openCamera takes a photo into camera.jpg, and
 * startPhotoZoom crops that file. startLibZoom picks an image from the gallery with the same crop
 * settings. Each crop is written to crop.jpg. Results return to the host activity's
 * onActivityResult with PHOTO_CAMERA or PHOTO_CROP. setPicToView reads crop.jpg, encodes it as a
 * JPEG data URL and passes it to backFun through MainIndex's CalltoJs. The context must be an
 * Activity, because requests go through startActivityForResult.
 */
package hy.net.hailian.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import hy.net.hailian.activity.MainIndex;
import hy.net.hailian.app.Constents;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 拍照、图库选取和剪切，剪切后的图片交给页面
 */
public class ZoomPhoto {
	/** 拍照、剪切的请求码 **/
	public static final int PHOTO_CAMERA = 1;
	public static final int PHOTO_CROP = 2;
	/**
	 * Used for both sides when no size is given, which gives a square 200 by 200 crop.
	 */
	private static final int DEFAULT_SIZE = 200;
	private Context mContext;
	private String backFun;
	private int width;
	private int height;
	/**
	 * Both files live in Constents.HEAD_PATH and are reused by every request, so each new photo or
	 * crop replaces the last one.
	 */
	private File cameraFile = new File(Constents.HEAD_PATH, "camera.jpg");
	private File cropFile = new File(Constents.HEAD_PATH, "crop.jpg");

	public ZoomPhoto(Context context, String backFun) {
		this(context, backFun, DEFAULT_SIZE, DEFAULT_SIZE);
	}

	public ZoomPhoto(Context context, String backFun, int width, int height) {
		mContext = context;
		this.backFun = backFun;
		this.width = width;
		this.height = height;
	}

	/* 打开相机拍照 */
	public void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		((Activity) mContext).startActivityForResult(intent, PHOTO_CAMERA);
	}

	/* 从图库选取并剪切 */
	public void startLibZoom() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		cropExtras(intent);
	}

	/* 剪切拍好的照片 */
	public void startPhotoZoom() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(cameraFile), "image/*");
		cropExtras(intent);
	}

	private void cropExtras(Intent intent) {
		intent.putExtra("crop", "true");
		// Aspect and output both use width and height, so the crop frame keeps that ratio and is
		// saved at that size, for example 200 by 200.
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		// With return-data false, the cropper is asked to write to EXTRA_OUTPUT instead of
		// returning the image in the result.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		((Activity) mContext).startActivityForResult(intent, PHOTO_CROP);
	}

	/* 把剪切后的图片以data URL交给页面 */
	public void setPicToView() throws IOException {
		// The whole file is read into one array sized from its length.
		byte[] data = new byte[(int) cropFile.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(cropFile));
		in.readFully(data);
		in.close();
		// NO_WRAP keeps the Base64 on one line, and the Base64 alphabet has no quote that could
		// break the single-quoted JavaScript string.
		String url = "data:image/jpeg;base64," + Base64.encodeToString(data, Base64.NO_WRAP);
		MainIndex.mainIndex_Instance.CalltoJs("javascript:(function(str){" + backFun + "})('" + url + "')");
	}
}
