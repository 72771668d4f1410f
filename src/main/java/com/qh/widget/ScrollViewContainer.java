/*
 * Stacks two child views and slides them together by one vertical offset, from 0 on the top page
 * down to -maxOffset on the bottom page. dispatchTouchEvent turns drags into offset changes only
 * when the inner scrolling view is at its edge. On release it picks a page by position or fling
 * speed and starts PageTimer. Timer ticks reach animHandler, which steps the offset until it
 * reaches an end, and every change calls requestLayout so onLayout repositions both children.
 * Touch listeners installed at first measure track the top child's scroll, and PageListener
 * receives page changes, the picture-gone flag and LoadData.
 */
package com.qh.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.qh.qh2298.R;
import com.app.utils.CommonUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ScrollViewContainer extends RelativeLayout {
	private boolean initialized = false;
	private float lastTouchY;
	private PageTimer scrollTimer;
	private int maxOffset;
	private float offset;
	/**
	 * Animation direction read by animHandler: 0 steps the offset down to -maxOffset and ends on
	 * page 1, 1 steps it up to 0 and ends on page 0, and 2 is idle.
	 */
	private int animState = 2;
	@SuppressLint("HandlerLeak")
	private Handler animHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (offset != 0) {
				if (animState == 0) { // 关闭
					offset -= SCROLL_STEP;
					if (offset <= -maxOffset) {
						offset = -maxOffset;
						animState = 2;
						currentPage = 1;
					}
				} else if (animState == 1) { // 打开
					offset += SCROLL_STEP;
					if (offset >= 0) {
						offset = 0;
						animState = 2;
						currentPage = 0;
					}
				} else {
					scrollTimer.stop();
				}
			}
			requestLayout();
		};
	};
	private int currentPage = 0;
	private int contentWidth;
	private View topView;
	/**
	 * Stays 0 while the container may still take over the gesture. A move the container does not
	 * consume increments it, and a second pointer sets it to -1, keeping the container out until
	 * the next ACTION_DOWN.
	 */
	private int touchState;
	private boolean atScrollEnd;
	private boolean gridViewIsTop = true;
	private boolean webAtTop;

	public ScrollViewContainer(Context context) {
		super(context);
		init();
	}

	private View.OnTouchListener scrollTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ScrollView scrollView = (ScrollView) v;
			int scrollY = scrollView.getScrollY();
			// Largest possible scrollY, so equality means the top child is scrolled to its bottom.
			int sc = scrollView.getChildAt(0).getMeasuredHeight()
					- scrollView.getMeasuredHeight();
			if (scrollY == sc && currentPage == 0) {
				atScrollEnd = true;
				gridViewIsTop = false;
			} else {
				atScrollEnd = false;
			}
			boolean b;

			b = !(scrollView.getScrollY() <= getContext().getResources()
					.getDimensionPixelSize(R.dimen.product_detail_image_height));

			pageListener.pictureIsGone(b);
			return false;
		}
	};

	private View.OnTouchListener webTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			NoScrollViewPager view = (NoScrollViewPager) v;
			int scrollY = view.getScrollY();
			webAtTop = scrollY == 0 && currentPage == 1;
			return false;
		}
	};

	class PageTimer {
		private Timer timer;
		private Handler handler;
		private TimerTaskHandler task;

		public PageTimer(Handler handler) {
			this.handler = handler;
			timer = new Timer();
		}

		/**
		 * Cancels any earlier task so only one tick stream runs, and rebuilds the Timer because
		 * stop discards it and a cancelled Timer cannot schedule again.
		 */
		public void start(long time) {
			if (task != null) {
				task.cancel();
				task = null;
			}
			if (timer == null) {
				timer = new Timer();
			}
			task = new TimerTaskHandler(handler);
			timer.schedule(task, 0, time);
		}

		public void stop() {
			if (task != null) {
				task.cancel();
				task = null;
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}

		class TimerTaskHandler extends TimerTask {
			private Handler handler;

			public TimerTaskHandler(Handler handler) {
				this.handler = handler;
			}

			@Override
			public void run() {
				// Runs on the Timer thread, so it only posts a message instead of touching the
				// view.
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	private void init() {
		scrollTimer = new PageTimer(animHandler);
		pageListener = new PageListener() {

			@Override
			public void pictureIsGone(boolean flag) {

			}

			@Override
			public void pageChange(int pageIndex) {

			}

			@Override
			public void LoadData() {

			}
		};
	}

	public ScrollViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			} else {
				velocityTracker.clear();
			}
			lastTouchY = ev.getY();
			velocityTracker.addMovement(ev);
			touchState = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			velocityTracker.addMovement(ev);
			// Adding dy makes an upward drag push the offset negative; the offset is clamped to
			// the range -maxOffset to 0.
			if (atScrollEnd && currentPage == 0 && touchState == 0) {
				offset = offset + (ev.getY() - lastTouchY);
				if (offset > 0) {
					offset = 0;
					currentPage = 0;
				} else {
					if (offset < -maxOffset) {
						offset = -maxOffset;
						currentPage = 1;
					}
				}
				// Once the pages have moved more than 8px, children get ACTION_CANCEL so they stop
				// scrolling.
				if (offset < -8) {
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
			} else if (currentPage == 1 && touchState == 0) {

				// Dragging back from page 1 needs the view chosen by position (0 web, 1 scroll, 2
				// grid) to be at its top.
				if ((webView != null && webView.getScrollY() == 0 && position == 0)
						|| (scrollView != null && scrollView.getScrollY() == 0 && position == 1)
						|| (gridView != null && gridViewIsTop && position == 2)) {
					offset = offset + (ev.getY() - lastTouchY);
					if (offset < -maxOffset) {
						offset = -maxOffset;
						currentPage = 1;
						if (pageListener != null) {
							pageListener.pageChange(1);
						}
					} else {
						if (offset > 0) {
							offset = 0;
							currentPage = 0;
							if (pageListener != null) {
								pageListener.pageChange(0);
							}
						}
					}
					if (offset > 8 - maxOffset) {
						ev.setAction(MotionEvent.ACTION_CANCEL);
					}
				}
			} else {
				touchState += 1;
			}
			lastTouchY = ev.getY();
			requestLayout();
			break;
		case MotionEvent.ACTION_UP:
			lastTouchY = ev.getY();
			velocityTracker.addMovement(ev);
			// Velocity is in pixels per 700 ms. Between pages, a slow release snaps by the halfway
			// line: with maxOffset 1000, offset -600 goes to page 1 and -400 to page 0. A fast
			// release follows the fling direction, upward to page 1.
			velocityTracker.computeCurrentVelocity(700);

			float vy = velocityTracker.getYVelocity();
			if (offset != 0 && offset != -maxOffset) {
				if (Math.abs(vy) < 500) {
					if (offset <= -maxOffset / 2) {
						if (pageListener != null) {
							pageListener.pageChange(1);
						}
						animState = 0;
					} else {
						if (offset > -maxOffset / 2) {
							if (pageListener != null) {
								pageListener.pageChange(0);
							}
							animState = 1;
						}
					}
				} else {
					if (vy < 0) {
						if (pageListener != null) {
							pageListener.pageChange(1);
						}
						animState = 0;
					} else {
						if (pageListener != null) {
							pageListener.pageChange(0);
						}
						animState = 1;
					}
				}
				scrollTimer.start(2);
				try {
					if (velocityTracker != null) {
						velocityTracker.recycle();
						velocityTracker = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_DOWN:
			touchState = -1;
			break;
		}
		try {
			super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public interface PageListener {
		void pageChange(int pageIndex);

		void pictureIsGone(boolean flag);

		void LoadData();
	}

	public PageListener pageListener;

	public void setListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	public WebView webView;
	public ScrollView scrollView;
	public GridView gridView;
	private VelocityTracker velocityTracker;
	private int position;

	public void setPosition(int position) {
		this.position = position;
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Within 5px of the bottom page, every layout pass posts a LoadData call 100ms later.
		if (offset <= -maxOffset + 5) {
			postDelayed(new Runnable() {

				@Override
				public void run() {
					pageListener.LoadData();
				}
			}, 100);
		}
		topView.layout(0, (int) offset, contentWidth, topView.getMeasuredHeight()
				+ (int) offset);
		bottomView.layout(0, topView.getMeasuredHeight()
				+ (int) offset, contentWidth, (topView.getMeasuredHeight()
				+ (int) offset + bottomView.getMeasuredHeight()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!initialized) {
			// Travel distance is the height less dpToPx of 92. It is computed once, so later
			// resizes keep the first value.
			int h = getMeasuredHeight() - CommonUtils.dpToPx(getContext(), 92.0);
			initialized = true;
			maxOffset = h;
			contentWidth = getMeasuredWidth();
			// Child 0 must be a ScrollView and child 1 a NoScrollViewPager, matching the casts in
			// the two touch listeners.
			topView = (View) getChildAt(0);
			bottomView = (View) getChildAt(1);
			bottomView.setOnTouchListener(webTouchListener);
			topView.setOnTouchListener(scrollTouchListener);
		}
	}

	/**
	 * Jumps to a page without animation or pageChange; asking for the current page does nothing.
	 */
	public void setCurrentPageIndex(int pageIndex) {
		if (currentPage == pageIndex) {
			return;
		}
		currentPage = pageIndex;
		offset = (pageIndex == 0) ? 0 : -maxOffset;
		requestLayout();
	}

	@Override
	protected void onDetachedFromWindow() {
		scrollTimer.stop();
		super.onDetachedFromWindow();
	}

	public void setGridView(GridView gridView) {
		this.gridView = gridView;

	}

	public void setGridViewIsTop(Boolean flag) {
		gridViewIsTop = flag;

	}

	public ScrollViewContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private View bottomView;
	public static final int STATE_CLOSING = 0;
	public static final int STATE_OPENING = 1;
	public static final int STATE_IDLE = 2;
	public static final float SCROLL_STEP = 6.5f;
}
