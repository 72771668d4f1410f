package com.qh.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Folds and unfolds a view with a height animation. The target counts as unfolded while it is
 * visible, so a target that starts GONE starts folded.
 */
public class UnfoldHelper {

	private static final long DURATION = 300;

	private View target;
	private boolean expanded;

	public void setTarget(View target) {
		this.target = target;
		this.expanded = target.getVisibility() == View.VISIBLE;
	}

	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * Unfolds a folded target and folds an unfolded one.
	 */
	public void toggle() {
		if (expanded) {
			fold();
		} else {
			unfold();
		}
		expanded = !expanded;
	}

	private void unfold() {
		// The full height is measured now, because rows may have been added after setTarget.
		int width = ((View) target.getParent()).getWidth();
		target.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int height = target.getMeasuredHeight();
		setHeight(0);
		target.setVisibility(View.VISIBLE);
		animateHeight(0, height, false);
	}

	private void fold() {
		animateHeight(target.getHeight(), 0, true);
	}

	/**
	 * Animates the target's height; at the end the target goes back to wrap_content, so it follows
	 * later changes of its content, and is hidden first when hide is set.
	 */
	private void animateHeight(int from, int to, final boolean hide) {
		ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (hide) {
					target.setVisibility(View.GONE);
				}
				setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		});
		animator.start();
	}

	private void setHeight(int height) {
		ViewGroup.LayoutParams params = target.getLayoutParams();
		params.height = height;
		target.setLayoutParams(params);
	}
}
