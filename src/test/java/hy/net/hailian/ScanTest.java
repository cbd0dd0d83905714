/*
 * Checks that a scan bridge message opens CaptureActivity with backFun in extra p3, and that the
 * camera preview frames sent to it are decoded. A blank frame leaves the scanner open and the page
 * unchanged, while a frame holding a QR code finishes the scanner and hands the decoded text to
 * backFun on MainIndex's WebView.
 */
package hy.net.hailian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import hy.net.hailian.activity.CaptureActivity;
import hy.net.hailian.activity.MainIndex;
import hy.net.shouhou.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	@Test
	public void qrCodeInPreviewReachesCallbackAndBlankFrameDoesNot() throws Exception {
		MainIndex main = Robolectric.buildActivity(MainIndex.class).setup().get();
		WebView web = main.findViewById(R.id.mainwebview);
		Host.js(web, "{\"fun\":\"scan\",\"message\":\"对准二维码\",\"backFun\":\"got(str)\"}");
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("got(str)", intent.getStringExtra("p3"));
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		// The camera is read from a private field so that preview frames can be fed through its
		// shadow.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A YUV 4:2:0 frame has width*height luminance bytes plus half as many again for colour;
		// for example, 640x480 gives 307200 + 153600 = 460800.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		// A copy is passed so that the second frame can start from the untouched all-white buffer.
		shadowOf(camera).invokePreviewCallback(frame.clone());
		Host.settle();
		assertFalse(capture.isFinishing());
		assertEquals("https://www.shop.example/b/index.html", shadowOf(web).getLastLoadedUrl());
		// A size.height square code is drawn into the top-left of the luminance plane, with black
		// for set modules; the text holds a quote and an apostrophe to check escaping.
		BitMatrix code = new QRCodeWriter().encode("shop:42 \"A'", BarcodeFormat.QR_CODE, size.height, size.height);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		Host.settle();
		assertTrue(capture.isFinishing());
		assertEquals("javascript:(function(str){got(str)})(\"shop:42 \\\"A'\")", shadowOf(web).getLastLoadedUrl());
	}
}
