/*
 * Adds pull-to-refresh to a vertical LinearLayout: a header inflated at index 0 sits above the top
 * edge through a negative top margin, and touches on the content child move it. While the content
 * is scrolled to the top, dragging down moves the header by half the drag, switching between
 * STATE_BEGIN and STATE_RELEASE as it passes margin 0. Releasing in RELEASE pins the header fully
 * open, enters STATE_REFRESHING and calls the OnRefreshListener; releasing in BEGIN animates it
 * back. The owner calls collapseHeader when the refresh is done, which runs CollapseTask to slide
 * the header hidden and return to STATE_DONE.
 */
package com.qh.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qh.qh2298.R;

public class RefreshableWebView extends LinearLayout implements View.OnTouchListener {

	/**
	 * Pixels the header margin moves per collapse frame; negative because collapsing moves it up.
	 */
	public static final int SCROLL_STEP = -20;

	public static final int STATE_BEGIN = 0;
	public static final int STATE_RELEASE = 1;
	public static final int STATE_REFRESHING = 2;
	public static final int STATE_DONE = 3;
	public static final long ONE_YEAR_MS = (long) 1000 * 60 * 60 * 24 * 30 * 12;//12个月
	public static final long ONE_MONTH_MS = (long) 1000 * 60 * 60 * 24 * 30;//一个月的时间
	public static final long ONE_DAY_MS = (long) 1000 * 60 * 60 * 24;//一天的时间
	public static final long ONE_HOUR_MS = (long) 1000 * 60 * 60;//一个小时的时间
	public static final long ONE_MINUTE_MS = (long) 1000 * 60;//一分钟的时间

	/**
	 * lastState lets updateHeaderView skip redrawing when the state has not changed.
	 */
	private int lastState = STATE_DONE, state = STATE_DONE;
	/**
	 * Raw screen Y where the current pull started; drag distance is measured from it.
	 */
	private float touchStartY;
	private int touchSlop;
	private boolean layoutDone, ableToPull;
	private View header, scrollContent;
	private ProgressBar progressBar;
	private ImageView arrowImage;
	private TextView descriptionText;
	/**
	 * Negative header height; a topMargin at this value hides the header completely.
	 */
	private int headerHiddenMargin;
	private MarginLayoutParams headerLayoutParams;
	private OnRefreshListener refreshListener;

	public RefreshableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Skipped when isInEditMode is true, so a layout preview shows only the declared children.
		if (!this.isInEditMode()) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated without a parent, then added as child 0, so the declared content becomes
			// child 1.
			this.header = inflater.inflate(R.layout.pull_refresh_header, null,
					true);
			this.progressBar = (ProgressBar) this.header
					.findViewById(R.id.progress_bar);
			this.arrowImage = (ImageView) this.header.findViewById(R.id.arrow);
			this.descriptionText = (TextView) this.header
					.findViewById(R.id.description);

			this.touchSlop = ViewConfiguration.get(context)
					.getScaledTouchSlop();
			// 1 is LinearLayout.VERTICAL, so the header stacks above the content.
			this.setOrientation(1);
			this.addView(this.header, 0);
			// Kept GONE until the first layout has given it a negative margin, so it never shows
			// before being moved out of view.
			this.header.setVisibility(View.GONE);
		}
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs once: the first changed layout hides the header above the top and attaches the
		// touch listener to the content.
		if (!this.isInEditMode() && changed && !this.layoutDone) {
			this.header.setVisibility(View.VISIBLE);
			this.headerHiddenMargin = -this.getResources()
					.getDimensionPixelSize(R.dimen.pull_to_refresh_height);
			this.headerLayoutParams = (MarginLayoutParams) this.header
					.getLayoutParams();
			this.headerLayoutParams.topMargin = this.headerHiddenMargin;
			// Expects one declared child after the header; its scroll position decides whether
			// pulling is allowed.
			this.scrollContent = this.getChildAt(1);
			this.scrollContent.setOnTouchListener(this);
			this.layoutDone = true;
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = false;
		// Focus is restored on each new touch, since an active pull below turns it off.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.scrollContent.setFocusable(true);
			this.scrollContent.setFocusableInTouchMode(true);
		}
		this.setIsAbleToPull(event);
		if (this.ableToPull) {
			int change;
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Drag distance in pixels since the start point; positive means downward.
				change = (int) (event.getRawY() - this.touchStartY);
				// An upward or zero drag is ignored unless the header is already partly shown.
				if (!(change > 0 || this.headerLayoutParams.topMargin > this.headerHiddenMargin))
					return consumed;
				// Drags shorter than the system touch slop are left to the content.
				if (change < this.touchSlop)
					return consumed;
				// While refreshing, moves do not reposition the header.
				if (this.state != RefreshableWebView.STATE_REFRESHING) {
					// State is chosen from the margin before this move updates it, so it lags by
					// one event. Example with a 60 px header: a 150 px drag sets the margin to -60
					// + 75 = 15, and the next move sees 15 > 0 and enters RELEASE.
					if (this.headerLayoutParams.topMargin > 0) {
						this.state = RefreshableWebView.STATE_RELEASE;
					} else {
						this.state = RefreshableWebView.STATE_BEGIN;
					}
					this.headerLayoutParams.topMargin = this.headerHiddenMargin
							+ (change / 2);
					this.header.setLayoutParams(this.headerLayoutParams);
				}
				break;
			case MotionEvent.ACTION_DOWN:
				this.touchStartY = event.getRawY();
				break;
			// Up, cancel and any other action end the pull.
			default:
				if (this.state == RefreshableWebView.STATE_RELEASE) {// 若是释放状态
					this.state = RefreshableWebView.STATE_REFRESHING;// 则设置为刷新
					this.updateHeaderView();
					// Margin 0 shows the whole header while the refresh runs.
					this.headerLayoutParams.topMargin = 0;
					this.header.setLayoutParams(this.headerLayoutParams);
					if (this.refreshListener != null) {
						this.refreshListener.onRefresh();
					}
					// Consumes the release so the content does not also treat it as a click.
					return true;
				}
				if (this.state == RefreshableWebView.STATE_BEGIN) {// 若是开始状态
					// State stays BEGIN until the task's finishCollapse sets DONE.
					new CollapseTask().execute(new Void[0]);// 则需要收缩
				}
				break;
			}
			// During a pull the content loses its pressed state and focus, and the event is
			// consumed so the content does not scroll or click.
			if (this.state == RefreshableWebView.STATE_BEGIN
					|| this.state == RefreshableWebView.STATE_RELEASE) {
				this.updateHeaderView();
				this.scrollContent.setPressed(false);
				this.scrollContent.setFocusable(false);
				this.scrollContent.setFocusableInTouchMode(false);
				this.lastState = this.state;
				consumed = true;
			}
		}
		return consumed;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/**
	 * Called by the owner when the refresh ends; DONE is set at once, so isRefreshing turns false
	 * before the animation finishes.
	 */
	public void collapseHeader() {
		this.state = RefreshableWebView.STATE_DONE;

		new CollapseTask().execute(new Void[0]); // 执行收缩
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	private void setIsAbleToPull(MotionEvent event) {
		// Pulling is allowed only while the content is scrolled to the top.
		if (this.scrollContent.getScrollY() == 0) {
			if (!this.ableToPull) {
				// Records the start point when the content first reaches the top, so a drag that
				// began while scrolled counts only from there.
				this.touchStartY = event.getRawY();
			}
			this.ableToPull = true;
		} else {
			this.ableToPull = false;
		}
	}

	private void updateHeaderView() {
		// Only state changes update the header, so the arrow animates once per transition rather
		// than on every move.
		if (this.lastState != this.state) {
			if (this.state == RefreshableWebView.STATE_BEGIN) {
				this.descriptionText.setText(this.getResources().getString(
						R.string.PullRefresh_BeginHint));
				this.arrowImage.setVisibility(View.VISIBLE);
				this.progressBar.setVisibility(View.GONE);
				this.rotateArrow();
			} else if (this.state == RefreshableWebView.STATE_RELEASE) {
				this.descriptionText.setText(this.getResources().getString(
						R.string.PullRefresh_ReleaseHint));
				this.arrowImage.setVisibility(View.VISIBLE);
				this.progressBar.setVisibility(View.GONE);
				this.rotateArrow();
			} else if (this.state == RefreshableWebView.STATE_REFRESHING) {
				this.descriptionText.setText(this.getResources().getString(
						R.string.PullRefresh_Refreshing));
				this.progressBar.setVisibility(View.VISIBLE);
				// Clears the arrow's retained rotation before hiding it.
				this.arrowImage.clearAnimation();
				this.arrowImage.setVisibility(View.GONE);
			}
		}
	}

	private void rotateArrow() {
		float from = 0, to = 0;
		float pivotXValue = this.arrowImage.getWidth() / 2f;
		float pivotYValue = this.arrowImage.getHeight() / 2f;
		// BEGIN turns the arrow from 180 back to 360 degrees and RELEASE from 0 to 180, around its
		// centre; fillAfter keeps the end angle.
		if (this.state == RefreshableWebView.STATE_BEGIN) {
			from = 180f;
			to = 360f;
		} else if (this.state == RefreshableWebView.STATE_RELEASE) {
			from = 0;
			to = 180f;
		}
		RotateAnimation animation = new RotateAnimation(from, to, pivotXValue,
				pivotYValue);
		animation.setDuration(100);
		animation.setFillAfter(true);
		this.arrowImage.startAnimation(animation);
	}

	private void pause(int millis) {
		try {
			// Called from CollapseTask's background thread, so it paces the animation without
			// blocking the UI thread.
			Thread.sleep(millis);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
	}

	/**
	 * The loop runs in the background; each publishProgress reaches setHeaderMargin on the UI
	 * thread, and finishCollapse runs there at the end.
	 */
	class CollapseTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... arg0) {
			return this.animateToRest((Void[]) arg0);
		}

		@Override
		protected void onPostExecute(Object result) {
			this.finishCollapse((Integer) result);
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			this.setHeaderMargin((Integer[]) values);
		}

		protected Integer animateToRest(Void... args) {
			// Starts from the current margin: 0 after a refresh, or the dragged position after an
			// early release.
			int topMargin = RefreshableWebView.this.headerLayoutParams.topMargin;
			while (true) {
				topMargin += RefreshableWebView.SCROLL_STEP;
				// Example with a 60 px header starting at margin 15: frames publish -5, -25 and
				// -45, then -65 passes -60 and the exact hidden margin is returned, so the header
				// never overshoots.
				if (topMargin <= RefreshableWebView.this.headerHiddenMargin) {
					return RefreshableWebView.this.headerHiddenMargin;
				}
				this.publishProgress(new Integer[] { topMargin });
				// About 10 ms per 20 px frame.
				RefreshableWebView.this.pause(10);
			}
		}

		protected void setHeaderMargin(Integer... margin) {
			RefreshableWebView.this.headerLayoutParams.topMargin = margin[0];
			RefreshableWebView.this.header
					.setLayoutParams(RefreshableWebView.this.headerLayoutParams);
		}

		protected void finishCollapse(Integer topMargin) {
			RefreshableWebView.this.headerLayoutParams.topMargin = topMargin;
			RefreshableWebView.this.header
					.setLayoutParams(RefreshableWebView.this.headerLayoutParams);
			// Resets to DONE so a new pull can start.
			RefreshableWebView.this.state = RefreshableWebView.STATE_DONE;
		}
	}

	public boolean isRefreshing() {
		// True from a release past the threshold until collapseHeader is called.
		return this.state == STATE_REFRESHING;
	}

}
