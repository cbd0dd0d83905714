/*
 * A RelativeLayout that passes every size change, with the new and old width and height, to the
 * one listener set through setLayoutSizeChangedListener.
 */
package hy.net.hailian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 根布局，大小变化（软键盘弹起或收起）时通知监听者
 */
public class HeightChangedLayout extends RelativeLayout {
	private LayoutSizeChangedListener mListener;

	public HeightChangedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLayoutSizeChangedListener(LayoutSizeChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, size changes go unreported, and setting a listener later does not
		// replay them.
		if (mListener != null) {
			mListener.onLayoutSizeChanged(w, h, oldw, oldh);
		}
	}

	public interface LayoutSizeChangedListener {
		void onLayoutSizeChanged(int w, int h, int oldw, int oldh);
	}
}
