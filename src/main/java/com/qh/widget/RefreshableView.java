/*
 * A pull-to-refresh wrapper around a ListView. A header view is inflated at index 0 and hidden by
 * a negative top margin. onLayout, on its first changed layout, takes the ListView from index 1
 * and sends its touches to onTouch. Dragging down from the top of the list sets the header margin
 * to half the drag plus the hidden margin, and moves state through BEGIN, RELEASE and REFRESHING.
 * RefreshTask animates the header back to hidden. finishRefresh ends a refresh, stores the current
 * time under a key built from refreshKey, and starts that animation.
 */
package com.qh.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qh.qh2298.R;

/**
 * 下拉刷新类
 *
 * SCROLL_STEP           下拉头部回滚时每一步的topMargin变化量。
 * ONE_MINUTE_MILLIS     相对于校准时间的一分钟。
 * ONE_HOUR_MILLIS       相对于校准时间的一小时。
 * ONE_DAY_MILLIS        相对于校准时间的一天。
 * ONE_MONTH_MILLIS      相对于校准时间的一月(30天)。
 * ONE_YEAR_MILLIS       相对于校准时间的一年(360天)。
 * state                 当前的状态。
 * listView              下拉刷新控件内的ListView。
 * headerHiddenMargin    下拉头部完全隐藏时的topMargin,通常为负的下拉头部高度。
 * refreshListener       刷新动作的监听器。
 */

public class RefreshableView extends LinearLayout implements View.OnTouchListener {

    /**
     * These four states drive the header. BEGIN means pulling but not yet far enough, RELEASE
     * means far enough to refresh on lift, REFRESHING means the header is pinned open, and IDLE
     * means no pull is active.
     */
    public static final int STATE_BEGIN = 0;
    public static final int STATE_RELEASE = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_IDLE = 3;
    /**
     * Negative, because each animation step moves the header upward, toward the hidden margin.
     */
    public static final int SCROLL_STEP = -20;
    public static final long ONE_MINUTE_MILLIS = 60 * 1000;
    public static final long ONE_HOUR_MILLIS = 60 * ONE_MINUTE_MILLIS;
    public static final long ONE_DAY_MILLIS = 24 * ONE_HOUR_MILLIS;
    public static final long ONE_MONTH_MILLIS = 30 * ONE_DAY_MILLIS;
    public static final long ONE_YEAR_MILLIS = 12 * ONE_MONTH_MILLIS;
    private static final String PREF_KEY_UPDATED_AT = "updated_at";
    /**
     * Added to PREF_KEY_UPDATED_AT so that each list stores its own last-refresh time. With the
     * default of -1, the key is "updated_at-1".
     */
    private int refreshKey = -1;
    private int state = STATE_IDLE;
    /**
     * The state last shown in the header. updateHeaderState only changes the header when state
     * differs from it.
     */
    private int lastState = STATE_IDLE;
    private TextView descriptionView;
    private ImageView arrowView;
    private ProgressBar progressBar;
    private View headerView;
    private int headerHiddenMargin;
    private ListView listView;
    /**
     * Raw screen Y where the current pull started. Drag distance is measured from this point.
     */
    private float startY;
    private boolean initialized;
    /**
     * True when the list is scrolled to its very top or has no children, so a downward drag should
     * pull the header.
     */
    private boolean ableToPull;
    private RefreshListener refreshListener;
    private MarginLayoutParams headerParams;
    private int touchSlop;
    private SharedPreferences prefs;

    /**
     * In the layout editor the constructor stops early, so prefs and the header are never created.
     * onLayout returns early in the same case.
     */
    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            return;
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        headerView = LayoutInflater.from(context).inflate(R.layout.pull_refresh_header, null, true);
        progressBar = (ProgressBar) headerView.findViewById(R.id.progress_bar);
        arrowView = (ImageView) headerView.findViewById(R.id.arrow);
        descriptionView = (TextView) headerView.findViewById(R.id.description);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadLastUpdateTime();
        setOrientation(VERTICAL);
        addView(headerView, 0);
        // The header stays GONE until onLayout has given it its hidden top margin. This keeps it
        // from showing at full height on the first frame.
        headerView.setVisibility(View.GONE);
    }

    /**
     * 进行箭头的旋转动画。
     */
    private void rotateArrow() {
        // Rotates around the arrow's centre. fillAfter keeps the final angle after the 100 ms
        // animation. Going into RELEASE turns the arrow from 0 to 180 degrees, and going back to
        // BEGIN turns it from 180 to 360, so it points the other way again.
        float pivotX = arrowView.getWidth() / 2f;
        float pivotY = arrowView.getHeight() / 2f;
        float fromDegrees = 0f;
        float toDegrees = 0f;
        if (state == STATE_BEGIN) {
            fromDegrees = 180f;
            toDegrees = 360f;
        } else if (state == STATE_RELEASE) {
            fromDegrees = 0f;
            toDegrees = 180f;
        }
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
                pivotX, pivotY);
        animation.setDuration(100);
        animation.setFillAfter(true);
        arrowView.startAnimation(animation);
    }

    /**
     * 根据当前的状态来更新箭头、提示文字以及上次的更新时间
     */
    private void updateHeaderState() {
        // Runs only when state has changed since lastState, so repeated move events do not restart
        // the arrow animation on each frame.
        if (lastState != state) {
            if (state == STATE_BEGIN) {
                descriptionView.setText(getResources().getString(R.string.PullRefresh_BeginHint));
                arrowView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                rotateArrow();
            } else if (state == STATE_RELEASE) {
                descriptionView.setText(getResources().getString(R.string.PullRefresh_ReleaseHint));
                arrowView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                rotateArrow();
            } else if (state == STATE_REFRESHING) {
                descriptionView.setText(getResources().getString(R.string.PullRefresh_Refreshing));
                progressBar.setVisibility(View.VISIBLE);
                arrowView.clearAnimation();
                arrowView.setVisibility(View.GONE);
            }
            loadLastUpdateTime();
        }
    }

    /**
     * 根据ListView的滚动位置来判断是否要隐藏header头部。
     */
    private void setIsAbleToPull(MotionEvent event) {
        // The list counts as at the top only when item 0 is the first visible item and its top
        // edge is exactly 0. startY is reset just when pulling first becomes possible, so the
        // distance counts from where the list reached the top, not from where the finger first
        // went down.
        View firstChild = listView.getChildAt(0);
        if (firstChild != null) {
            if (listView.getFirstVisiblePosition() == 0
                    && firstChild.getTop() == 0) {
                if (!ableToPull) {
                    startY = event.getRawY();
                }
                ableToPull = true;
            } else {
                // If the list has scrolled away from the top, a partly pulled header is snapped
                // back to hidden.
                if (headerParams.topMargin != headerHiddenMargin) {
                    headerParams.topMargin = headerHiddenMargin;
                    headerView.setLayoutParams(headerParams);
                }
                ableToPull = false;
            }
        } else {
            // A list with no children is treated as at the top, so an empty list can still be
            // pulled to refresh.
            ableToPull = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (isInEditMode()) {
            return;
        }
        // Runs once, on the first layout with changed bounds. The header height is only known
        // then, from R.dimen.pull_to_refresh_height. For example, a height of 60 px gives a hidden
        // margin of -60. The ListView must be the view's first child in XML, because the header
        // sits at index 0.
        if (changed && !initialized) {
            headerView.setVisibility(View.VISIBLE);
            headerHiddenMargin = -getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_height);
            headerParams = (MarginLayoutParams) headerView.getLayoutParams();
            headerParams.topMargin = headerHiddenMargin;
            listView = (ListView) getChildAt(1);
            listView.setOnTouchListener(this);
            initialized = true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pull state is checked again on every event, so a drag that scrolls the list to its top
        // can turn into a pull partway through the gesture.
        setIsAbleToPull(event);
        if (ableToPull) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    int moveHeight = (int) (event.getRawY() - startY);
                    // An upward drag with the header already hidden is given back to the ListView,
                    // so it scrolls normally.
                    if (moveHeight <= 0 && headerParams.topMargin <= headerHiddenMargin) {
                        return false;
                    }
                    // Movement below the system touch slop is ignored. This keeps small finger
                    // jitter from opening the header.
                    if (moveHeight < touchSlop) {
                        return false;
                    }
                    if (state != STATE_REFRESHING) {
                        // State is chosen from the margin set by the previous move, before this
                        // move updates it. With a hidden margin of -60, a 100 px drag gives 100/2
                        // - 60 = -10 (BEGIN). A 140 px drag gives 10, and the next move then
                        // switches to RELEASE.
                        if (headerParams.topMargin > 0) {
                            state = STATE_RELEASE;
                        } else {
                            state = STATE_BEGIN;
                        }
                        headerParams.topMargin = (moveHeight / 2)
                                + headerHiddenMargin;
                        headerView.setLayoutParams(headerParams);
                    }
                    break;
                // The default case also handles events such as cancel, so any gesture end settles
                // the header the same way as a lift.
                case MotionEvent.ACTION_UP:
                default:
                    if (state == STATE_RELEASE) {
                        state = STATE_REFRESHING;
                        updateHeaderState();
                        // A margin of 0 shows the whole header while refreshing. It stays open
                        // until finishRefresh starts the animation that hides it.
                        headerParams.topMargin = 0;
                        headerView.setLayoutParams(headerParams);
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                        return true;
                    } else if (state == STATE_BEGIN) {
                        // The pull was released before it went far enough, so the header is
                        // animated away without a refresh.
                        new RefreshTask().execute();
                    }
                    break;
            }
            if (state == STATE_BEGIN || state == STATE_RELEASE) {
                updateHeaderState();
                // Pressed and focus states are cleared on the list so a pull does not leave a row
                // highlighted as if it had been tapped.
                listView.setPressed(false);
                listView.setFocusable(false);
                listView.setFocusableInTouchMode(false);
                // lastState is recorded only here, for the two pulling states.
                lastState = state;
                return true;
            }
        }
        return false;
    }

    /**
     * 读取上次更新时间。
     */
    private void loadLastUpdateTime() {
        // The stored value is read from the same per-refreshKey preference that finishRefresh
        // writes. It defaults to -1 when nothing has been saved.
        long updatedAtValue = prefs.getLong(PREF_KEY_UPDATED_AT + refreshKey, -1);
        long currentTime = System.currentTimeMillis();
    }

    public boolean isRefreshing() {
        return (state == STATE_REFRESHING);
    }

    /**
     * refreshKey chooses which stored timestamp this view reads and writes. It should be set
     * before the first refresh finishes, otherwise the time is saved under the -1 key.
     */
    public void setRefreshListener(RefreshListener ref, int refreshKey) {
        refreshListener = ref;
        this.refreshKey = refreshKey;
    }

    /**
     * The time is saved under "updated_at" plus refreshKey. For key 3, the key is "updated_at3".
     * RefreshTask then slides the header up from its current margin.
     */
    public void finishRefresh() {
        state = STATE_IDLE;
        prefs.edit().putLong(PREF_KEY_UPDATED_AT + refreshKey, System.currentTimeMillis()).apply();
        new RefreshTask().execute();
    }

    private void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public interface RefreshListener {
        void onRefresh();
    }

    @SuppressLint ("StaticFieldLeak")
    class RefreshTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // Starting from the current margin, the header moves up 20 px about every 10 ms, and
            // each value is published to the UI thread. With a start of 0 and a hidden margin of
            // -60, it publishes -20 and -40, then reaches -60, clamps to it and stops.
            int topMargin = headerParams.topMargin;
            while (true) {
                topMargin = topMargin + SCROLL_STEP;
                if (topMargin <= headerHiddenMargin) {
                    topMargin = headerHiddenMargin;
                    break;
                }
                publishProgress(topMargin);
                sleep(10);
            }
            return topMargin;
        }

        @Override
        protected void onProgressUpdate(Integer... topMargin) {
            headerParams.topMargin = topMargin[0];
            headerView.setLayoutParams(headerParams);
        }

        @Override
        protected void onPostExecute(Integer topMargin) {
            // The final clamped margin hides the header completely. State returns to IDLE here,
            // including after a release that was not far enough.
            headerParams.topMargin = topMargin;
            headerView.setLayoutParams(headerParams);
            state = STATE_IDLE;
        }
    }
}
