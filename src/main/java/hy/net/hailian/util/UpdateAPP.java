/*
 * Downloads the APK from a fixed address and asks the system to install it. update starts an
 * AsyncTask whose background step fetches the file with OkHttp into a fixed path under external
 * storage. Its result step then runs on the main thread and opens the package installer for that
 * file. Any exception or unsuccessful response yields null, and then nothing is opened.
 */
package hy.net.hailian.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 下载新版本的apk并交给系统安装
 */
public class UpdateAPP {
	private static final String APK_URL = "http://www.shop.example/apk/Lezai.apk";
	private Context mContext;

	public UpdateAPP(Context context) {
		mContext = context;
	}

	public void update() {
		new DownloadTask().execute(APK_URL);
	}

	class DownloadTask extends AsyncTask<String, Void, File> {
		@Override
		protected File doInBackground(String... url) {
			File apk = new File(Environment.getExternalStorageDirectory().getPath() + "/LeZai/Cache/apk/Lezai.apk");
			try {
				Response response = new OkHttpClient().newCall(new Request.Builder().url(url[0]).build()).execute();
				if (!response.isSuccessful()) {
					return null;
				}
				// Missing parent folders are created. FileOutputStream then overwrites any earlier
				// download at the same path.
				apk.getParentFile().mkdirs();
				InputStream in = response.body().byteStream();
				OutputStream out = new FileOutputStream(apk);
				byte[] buffer = new byte[8192];
				int len;
				// Copies the body in 8 KB chunks until read returns -1 at the end of the stream.
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
				return apk;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(File apk) {
			if (apk == null) {
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			// An activity started from a context that is not an activity needs this flag.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
}
