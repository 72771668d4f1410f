package com.qh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView that asks its listener for the next page when the user scrolls to its end. A footer
 * shows the loading, failed (tap to retry) and no-more states; it is hidden while idle.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_ERROR = 2;
	private static final int STATE_NO_MORE = 3;

	private OnLoadMoreListener onLoadMoreListener;
	private OnScrollListener onScrollListener;
	private boolean bCanLoadMore = true;
	private int iState = STATE_IDLE;
	private int iScrollState = SCROLL_STATE_IDLE;

	private LinearLayout layFooterContent;
	private ProgressBar pbFooter;
	private TextView tvFooter;

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		// The footer row stays in the list; only its content is hidden, so an idle footer takes no height.
		LinearLayout footer = new LinearLayout(context);
		footer.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layFooterContent = new LinearLayout(context);
		layFooterContent.setOrientation(LinearLayout.HORIZONTAL);
		layFooterContent.setGravity(Gravity.CENTER);
		layFooterContent.setPadding(padding, padding, padding, padding);
		pbFooter = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		layFooterContent.addView(pbFooter, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tvFooter = new TextView(context);
		tvFooter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tvFooter.setPadding(padding, 0, 0, 0);
		layFooterContent.addView(tvFooter, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		footer.addView(layFooterContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// A failed page is loaded again by tapping the footer.
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				retryLoad();
			}
		});
		addFooterView(footer, null, false);
		updateFooter(STATE_IDLE);
		super.setOnScrollListener(this);
	}

	private void updateFooter(int state) {
		iState = state;
		switch (state) {
			case STATE_LOADING:
				layFooterContent.setVisibility(View.VISIBLE);
				pbFooter.setVisibility(View.VISIBLE);
				tvFooter.setText("正在加载...");
				break;
			case STATE_ERROR:
				layFooterContent.setVisibility(View.VISIBLE);
				pbFooter.setVisibility(View.GONE);
				tvFooter.setText("加载失败，点击重试");
				break;
			case STATE_NO_MORE:
				layFooterContent.setVisibility(View.VISIBLE);
				pbFooter.setVisibility(View.GONE);
				tvFooter.setText("没有更多了");
				break;
			default:
				layFooterContent.setVisibility(View.GONE);
				break;
		}
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.onLoadMoreListener = listener;
	}

	/**
	 * Whether another page exists. Outside of a load the footer follows it at once.
	 */
	public void setCanLoadMore(boolean bCanLoadMore) {
		this.bCanLoadMore = bCanLoadMore;
		if (iState != STATE_LOADING) {
			updateFooter(bCanLoadMore ? STATE_IDLE : STATE_NO_MORE);
		}
	}

	/**
	 * Ends a load that succeeded: the footer hides, or says there is no more when no page is left.
	 */
	public void showNoMore() {
		updateFooter(bCanLoadMore ? STATE_IDLE : STATE_NO_MORE);
	}

	/**
	 * Ends a load that failed: the footer offers a retry.
	 */
	public void showError() {
		updateFooter(STATE_ERROR);
	}

	public void onLoadMoreComplete() {
		showNoMore();
	}

	public void onLoadMoreError() {
		showError();
	}

	/**
	 * Loads the failed page again.
	 */
	public void retryLoad() {
		if (iState == STATE_ERROR) {
			startLoad();
		}
	}

	private void startLoad() {
		if (onLoadMoreListener == null) {
			return;
		}
		updateFooter(STATE_LOADING);
		onLoadMoreListener.onLoadMore();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The list listens to itself and passes every call on.
		this.onScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		iScrollState = scrollState;
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// Only a scroll by the user starts a load, not the layout that shows the first page.
		if (iScrollState != SCROLL_STATE_IDLE && bCanLoadMore && iState == STATE_IDLE
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoad();
		}
	}
}
