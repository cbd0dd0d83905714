/*
 * Reads the screen size in pixels and converts dp to pixels, using the context's display metrics.
 */
package hy.net.hailian.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸和单位换算
 */
public class TransformUtil {
	private DisplayMetrics dm;

	public TransformUtil(Context context) {
		dm = context.getResources().getDisplayMetrics();
	}

	public int getPXWidth() {
		return dm.widthPixels;
	}

	public int getPXHeight() {
		return dm.heightPixels;
	}

	public int dip2px(int dip) {
		// Adding 0.5 before the cast rounds the result. At density 1.5, 3 dp gives 4.5 + 0.5 = 5,
		// and 10 dp gives 15.5, which becomes 15.
		return (int) (dip * dm.density + 0.5f);
	}
}
