/*
 * Fades a title bar's background as a NotifyingScrollView scrolls. Each scroll event clamps the
 * vertical offset to scrollRange and maps it through a cosine ease to an alpha from baseAlpha to
 * baseAlpha + 255. That alpha goes to the drawable, the view group's background and an optional
 * TitleIconListener. While disabled, the alpha is only recorded, and it is applied when the
 * controller is re-enabled.
 */
package com.qh.widget;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class ScrollTitleController {

	private static final int MAX_ALPHA = 255;
	private int currentAlpha;
	private int baseAlpha;
	private ViewGroup viewGroup;

	private Drawable drawable;
	private int scrollRange;
	private boolean disabled = false;
	private TitleIconListener titleIconListener;

	public ScrollTitleController(ViewGroup viewGroup, Drawable drawable,
			NotifyingScrollView scrollView) {
		this.viewGroup = viewGroup;
		setDrawable(drawable, true);
		scrollView
				.setOnScrollChangedListener(new NotifyingScrollView.ScrollChangedListener() {
					@Override
					public void onScrollChanged2(ScrollView who, int l, int t,
							int oldl, int oldt) {
						// Clamps t to 0..scrollRange, then flips the sign back. With scrollRange
						// 300, t = 450 gives 300 and an overscroll t = -20 gives 0.
						int scrollY = Math.min(
								Math.max(-t, -scrollRange), 0);
						updateAlphaFromScroll(scrollRange, -scrollY);
					}
				});
	}

	public void setScrollRange(int scrollRange) {
		this.scrollRange = scrollRange;
	}

	public void setAlpha2(int alpha) {
		Drawable drawable = this.drawable;
		if (drawable == null) {
			return;
		}
		// While disabled, only the requested alpha is stored; setDisabled(false) applies it later.
		if (disabled) {
			this.currentAlpha = alpha;
			return;
		}

		drawable.setAlpha(alpha);

		if (viewGroup != null) {
			if (titleIconListener != null) {
				titleIconListener.setTitleIconAlpha(alpha, MAX_ALPHA);
			}

			// The background alpha is capped at 255, because baseAlpha added to the eased value
			// can exceed it.
			if (viewGroup.getBackground() != null)
				viewGroup.getBackground().setAlpha(
						alpha <= MAX_ALPHA ? alpha : MAX_ALPHA);
		}

		this.currentAlpha = alpha;
	}

	
	public Drawable getDrawable() {
		return this.drawable;
	}
	
	// Cosine ease from 0 to MAX_ALPHA over the scroll range, offset by the base alpha.
	private void updateAlphaFromScroll(int range, int scrollY) {
		// With scrollRange 0 the offset is clamped to 0, and 0/0 gives NaN, which the int cast
		// turns into 0, so alpha stays at baseAlpha.
		float progress = scrollY / (float) range;
		if (progress > 1) {
			progress = 1;
		}
		// Worked example: range 300 and scroll 150 give progress 0.5, cos(0.5π) = 0 and
		// interpolation 0.5, so alpha is 127 plus baseAlpha.
		float interpolation = (1.0f - (float) Math.cos(progress * Math.PI)) * 0.5f;
		int newAlpha = (int) (interpolation * MAX_ALPHA) + baseAlpha;
		setAlpha2(newAlpha);
	}

	public void setDrawable(Drawable drawable, boolean mutate) {
		if (mutate) {
			// mutate gives the drawable its own state, so alpha changes do not leak to other users
			// of the same resource.
			drawable = drawable.mutate();
		}
		this.drawable = drawable;
		viewGroup.setBackgroundDrawable(drawable);
		// Reapplies the last alpha to the new drawable; during construction currentAlpha is still
		// 0.
		setAlpha2(this.currentAlpha);
	}

	public int getAlpha() {
		return currentAlpha;
	}

	public void setBaseAlpha(final int alpha) {
		this.baseAlpha = alpha;
		// The base alpha also becomes the current alpha and is applied at once, before any scroll.
		this.currentAlpha = alpha;
		setAlpha2(alpha);
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		boolean wasDisabled = isDisabled();
		this.disabled = disabled;
		// The alpha is reapplied only on a switch from disabled to enabled.
		if (wasDisabled != disabled && !disabled) {
			setAlpha2(this.currentAlpha);
		}
	}

	public void setTitleIconListener(TitleIconListener titleIconListener) {
		this.titleIconListener = titleIconListener;
	}

	public interface TitleIconListener {
		void setTitleIconAlpha(int alpha, int maxAlpha);
	}
}
