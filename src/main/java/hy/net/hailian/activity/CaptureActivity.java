/*
 * Scans a QR code from the camera preview and hands its text to the main page. onCreate builds a
 * full-screen SurfaceView with a prompt at the bottom, taken from the intent extra info. onResume
 * opens the camera and registers for both frames and surface events, and surfaceCreated starts the
 * preview on that surface. onPreviewFrame decodes each frame and ignores the ones that fail. The
 * first text it decodes is passed through MainIndex's CalltoJs, and then the activity finishes.
 * onPause undoes onResume in reverse order.
 */
package hy.net.hailian.activity;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;

/**
 * 二维码扫描：相机预览，识别到二维码后把内容交给主页面的回调并关闭
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	/**
	 * Opened in onResume and released and set to null in onPause, so it is only valid between the
	 * two.
	 */
	private Camera camera;
	private SurfaceView surfaceView;
	/**
	 * JavaScript function body, taken from extra p3, that receives the decoded text as str.
	 */
	private String backFun;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backFun = getIntent().getStringExtra("p3");
		FrameLayout layout = new FrameLayout(this);
		surfaceView = new SurfaceView(this);
		layout.addView(surfaceView);
		TextView prompt = new TextView(this);
		prompt.setText(getIntent().getStringExtra("info"));
		prompt.setTextColor(Color.WHITE);
		// The 0x99 alpha makes the black background behind the prompt partly see-through.
		prompt.setBackgroundColor(0x99000000);
		layout.addView(prompt, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera must exist before the holder callback is added, because surfaceCreated uses
		// it.
		camera = Camera.open();
		camera.setPreviewCallback(this);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The callbacks are detached and the preview is stopped before release, so no frame or
		// surface event reaches a released camera.
		surfaceView.getHolder().removeCallback(this);
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/* 每一帧预览数据中查找二维码，找到后回调并关闭 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Frames are read at the preview size; the luminance source uses the whole frame, not
		// cropped and not flipped.
		Camera.Size size = cam.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// Clearing the callback first stops later frames from decoding and calling back again
			// before finish takes effect.
			cam.setPreviewCallback(null);
			// JSONObject.quote turns the text into a quoted, escaped JavaScript string, so a text
			// a"b is passed as "a\"b".
			MainIndex.mainIndex_Instance.CalltoJs("javascript:(function(str){" + backFun + "})(" + JSONObject.quote(text) + ")");
			finish();
		} catch (ReaderException e) {
			// 没有二维码，继续扫描
		}
	}
}
