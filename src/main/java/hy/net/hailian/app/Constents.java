/*
 * Holds the shared folder path under external storage where photos and crops are written.
 */
package hy.net.hailian.app;

import android.os.Environment;

public class Constents {
	/** 拍照和剪切图片的保存目录 **/
	public static final String HEAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/LeZai/Cache/head/";
}
