/*
 * Animates a view open or shut by changing its layout height on every animation frame. toggle
 * picks the direction from the view's current visibility and starts one of the two height
 * animations. It also sets a busy flag for the animation's duration, so toggles made during that
 * time are ignored. Expanding first measures the view's natural height and grows from zero;
 * collapsing shrinks from the measured height and hides the view at the end.
 */
package com.qh.widget;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CollapsibleView {
	private View view;
	private int collapsedHeight;
	private Boolean expanded = false;
	private Animation animation;
	private Boolean animating = false;
	private int duration = 200;

	public Boolean isExpanded() {
		return expanded;
	}

	public Boolean isAnimating() {
		return animating;
	}

	public void setView(View view) {
		this.view = view;
	}

	public void setCollapsedHeight(int height) {
		this.collapsedHeight = height;
	}

	/**
	 * Must run on a thread with a Looper, because the no-argument Handler binds to the calling
	 * thread. The busy flag is cleared by this timer after duration ms, not by the animation
	 * finishing.
	 */
	public void toggle() {
		if (!animating) {
			if (view.getVisibility() == View.VISIBLE) {
				animateCollapse();
			}
			else {
				animateExpand();
			}
			animating = true;
			new Handler().postDelayed(new Runnable() { // 延后将animating置false.
				public void run() {
					animating = false;
				}
			}, duration);
		}
	}

	private void animateCollapse() {
		final int fromHeight = view.getMeasuredHeight();

		animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					view.setVisibility(View.GONE);
					expanded = false;
				}
				else {
					// Linear shrink: with fromHeight 200 at interpolatedTime 0.25, the height
					// becomes 200 - 50 = 150. On the last frame the view is hidden instead.
					view.getLayoutParams().height = fromHeight - (int) (fromHeight * interpolatedTime);
					view.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		animation.setDuration(duration);
		view.startAnimation(animation);
	}

	private void animateExpand() {
		// 获取原始高度
		view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Exact parent width with an unspecified height yields the content's full height, even
		// while the view is GONE.
		final int fromHeight = view.getMeasuredHeight();

		// 显示视图并从0高度开始展开
		view.setVisibility(View.VISIBLE);
		// The height is zeroed before the first frame so the view starts from nothing rather than
		// at its full size.
		view.getLayoutParams().height = 0;

		animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					expanded = true;
				}
				// The final frame uses fromHeight exactly, so int truncation of fromHeight *
				// interpolatedTime can't leave it short.
				view.getLayoutParams().height = interpolatedTime == 1 ? fromHeight : (int) (fromHeight * interpolatedTime);
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		animation.setDuration(duration);
		view.startAnimation(animation);
	}

	/**
	 * Applies from the next toggle and also sets how long the busy flag blocks toggles.
	 */
	public void setDuration2(int duration) {
		this.duration = duration;
	}
}
