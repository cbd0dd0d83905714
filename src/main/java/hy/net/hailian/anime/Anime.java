/*
 * Slides a view out upward and back again. topAnim moves the view up by its own height over time
 * milliseconds and then makes it GONE; bottomAnim shows it and moves it back to zero offset.
 */
package hy.net.hailian.anime;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;

/**
 * 开屏图片的进出动画
 */
public class Anime {
	public Anime(Context context) {
	}

	/* 向上滑出，结束后隐藏 */
	public void topAnim(final View view, int time) {
		// If the view has not been laid out, getHeight is 0, so the view does not move and only
		// disappears when the animation ends.
		view.animate().translationY(-view.getHeight()).setDuration(time)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						view.setVisibility(View.GONE);
					}
				});
	}

	/* 从上方滑回 */
	public void bottomAnim(View view, int time) {
		view.setVisibility(View.VISIBLE);
		// Clearing the listener stops a listener left by topAnim from hiding the view when this
		// animation ends.
		view.animate().translationY(0).setDuration(time).setListener(null);
	}
}
