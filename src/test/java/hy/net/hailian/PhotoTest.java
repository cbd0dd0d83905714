/*
 * Checks the photo bridge calls. photo opens the camera under request 1, an OK result from it
 * opens the crop under request 2, and the cropped file's bytes reach the page's backFun as a
 * base64 JPEG data URL. library opens the gallery directly under request 2. The same steps are
 * checked on wifyWebviewActivity as on MainIndex.
 */
package hy.net.hailian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import hy.net.hailian.activity.MainIndex;
import hy.net.hailian.activity.wifyWebviewActivity;
import hy.net.hailian.app.Constents;
import hy.net.shouhou.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
	/**
	 * JUnit makes a new instance for each test, so every test gets its own activity and WebView,
	 * built without settling.
	 */
	private final MainIndex main = Robolectric.buildActivity(MainIndex.class).setup().get();
	private final WebView web = main.findViewById(R.id.mainwebview);

	@Test
	public void photoCameraThenCropHandsPictureToPage() throws Exception {
		// width and height are sent as strings and become the crop's outputX and outputY.
		Host.js(web, "{\"fun\":\"photo\",\"backFun\":\"show(str)\",\"width\":\"300\",\"height\":\"200\"}");
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(1, camera.requestCode);
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes into HEAD_PATH; only the directory part of the path is compared.
		assertEquals(Constents.HEAD_PATH, photo.getPath().substring(0, photo.getPath().lastIndexOf('/') + 1));
		// No intent comes back; the crop is then opened on the same file URI the camera was given.
		shadowOf(main).callOnActivityResult(1, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(2, crop.requestCode);
		assertEquals(photo, crop.intent.getData());
		assertEquals(300, crop.intent.getIntExtra("outputX", 0));
		assertEquals(200, crop.intent.getIntExtra("outputY", 0));
		// A few bytes with the JPEG start and end markers are enough, because only their base64
		// encoding is compared, not a picture.
		byte[] jpeg = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };
		Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the file that the crop activity would save to its output URI.
		Files.write(Paths.get(cropped.getPath()), jpeg);
		shadowOf(main).callOnActivityResult(2, Activity.RESULT_OK, null);
		Host.settle();
		// The data URL is wrapped in single quotes here, unlike the double-quoted text results in
		// the other tests.
		assertEquals("javascript:(function(str){show(str)})('data:image/jpeg;base64," + Base64.encodeToString(jpeg, Base64.NO_WRAP) + "')",
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void libraryPicksFromGalleryCroppedToDefaultSquare() throws Exception {
		Host.js(web, "{\"fun\":\"library\",\"backFun\":\"show(str)\"}");
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		assertEquals(2, pick.requestCode);
		// Without width and height, the crop size defaults to 200 by 200.
		assertEquals(200, pick.intent.getIntExtra("outputX", 0));
		assertEquals(200, pick.intent.getIntExtra("outputY", 0));
	}

	@Test
	public void webPageHandsCameraResultOnToCrop() throws Exception {
		Intent open = new Intent().putExtra("url_ad", "http://www.shop.example/b/me.html");
		wifyWebviewActivity page = Robolectric.buildActivity(wifyWebviewActivity.class, open).setup().get();
		Host.js((WebView) page.findViewById(R.id.wifyWebView), "{\"fun\":\"photo\",\"backFun\":\"show(str)\"}");
		assertEquals(1, shadowOf(page).getNextStartedActivityForResult().requestCode);
		// A cancelled camera result starts no crop.
		shadowOf(page).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(page).getNextStartedActivityForResult());
		// Only RESULT_OK for request 1 goes on to the crop.
		shadowOf(page).callOnActivityResult(1, Activity.RESULT_OK, null);
		assertEquals("com.android.camera.action.CROP", shadowOf(page).getNextStartedActivityForResult().intent.getAction());
	}
}
