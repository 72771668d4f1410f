/*
 * Plays a live stream from a URL passed in the start intent inside a small overlay window that
 * floats over other apps. onCreate prepares one shared LayoutParams anchored near the bottom-right
 * corner and registers a broadcast receiver. onStartCommand stores the room id and URL, then
 * inflates the window, starts the player and attaches the view. Player size events and drag
 * gestures both change that same LayoutParams and push it with updateViewLayout. The close button,
 * a tap, or an "endlive" broadcast stop the service, and onDestroy then releases the player, the
 * receiver and the view.
 */
package com.qh.qh2298.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.qh.qh2298.LiveVideoActivity;
import com.qh.qh2298.R;
import com.app.utils.CommonUtils;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class FloatingWindowService extends Service {

	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;

	private String roomId;
	private TXLivePlayer mLivePlayer;
	private TXCloudVideoView mPullView;
	private String url;
	private View display;
	/**
	 * Static, so it is shared by all instances; registration happens only while it is null, and
	 * onDestroy sets it back to null.
	 */
	private static LiveEndReceiver receiver;

	/**
	 * Registers on the application context for the custom LIVE_END action; the null check stops a
	 * second onCreate from registering the receiver twice.
	 */
	private void registerReceiveLiveEnd(){
		if (receiver == null) {
			try {
				receiver = new LiveEndReceiver();
				IntentFilter intFilter = new IntentFilter();
				intFilter.addAction("android.intent.action.LIVE_END_RECEIVER");
				this.getApplication().registerReceiver(receiver, intFilter);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	private void showFloatingWindow() {
		// Without overlay permission nothing is inflated or added, so display and mLivePlayer stay
		// null and onDestroy skips their cleanup.
		if (Settings.canDrawOverlays(this)) {
			display = LayoutInflater.from(this).inflate(R.layout.layout_float_video, null);
			ImageView iv = display.findViewById(R.id.btnClose);
			iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FloatingWindowService.this.stopSelf();
					}
				});
			
			mPullView = display.findViewById(R.id.videoplayer);
			mLivePlayer = new TXLivePlayer(this);
			mLivePlayer.setPlayerView(mPullView);
			mLivePlayer.startPlay(url, 1);
			mLivePlayer.setPlayListener(new ITXLivePlayListener() {
					@Override
					public void onPlayEvent(int i, Bundle bundle) {
						// Resize the window to the video's aspect ratio
						int w = bundle.getInt("EVT_PARAM1");
						int h = bundle.getInt("EVT_PARAM2");
						// Only events that carry a positive width and height in
						// EVT_PARAM1/EVT_PARAM2 resize the window; every other event is ignored.
						if (w > 0 && h > 0) {
							try {
								// The shorter side is fixed at 108dp and the longer side is
								// scaled, with integer division. For example, a 1280x720 stream
								// where 108dp is 324px gives height 324 and width 324*1280/720 =
								// 576.
								if (w > h) {
									layoutParams.height = CommonUtils.dpToPx(getBaseContext(), 108);
									layoutParams.width = layoutParams.height * w / h;
								}
								else {
									layoutParams.width = CommonUtils.dpToPx(getBaseContext(), 108);
									layoutParams.height = layoutParams.width * h / w;
								}
								DisplayMetrics dm = getResources().getDisplayMetrics();
								// Re-anchors the window 15dp from the right edge and 90dp from the
								// bottom, so a resize also drops any position the user has dragged
								// to.
								layoutParams.x = dm.widthPixels - layoutParams.width - CommonUtils.dpToPx(getBaseContext(), 15);
								layoutParams.y = dm.heightPixels - layoutParams.height - CommonUtils.dpToPx(getBaseContext(), 90);
								// Any exception from the update is caught and printed, and the
								// window keeps its previous size.
								windowManager.updateViewLayout(display, layoutParams);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onNetStatus(Bundle bundle) {
						
					}
				});

			// The player listener above and the drag listener below both change this same
			// layoutParams object after the view is added.
			windowManager.addView(display, layoutParams);

			display.setOnTouchListener(new FloatingOnTouchListener());
		}
	}

	@Override 
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		// From API 26, overlay windows must use TYPE_APPLICATION_OVERLAY; older releases use
		// TYPE_PHONE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		else {
			layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		// With LEFT|TOP gravity, x and y are absolute offsets from the top-left corner, which both
		// the bottom-right placement and the drag deltas depend on.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// These flags let key input, and touches outside the small window, pass through to
		// whatever is underneath.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The initial portrait size is 108x192dp. On a 1080px-wide screen at density 3, width is
		// 324px and x = 1080 - 324 - 45 = 711.
		layoutParams.width = CommonUtils.dpToPx(this, 108);
		layoutParams.height = CommonUtils.dpToPx(this, 192);
		layoutParams.x = dm.widthPixels - layoutParams.width - CommonUtils.dpToPx(this, 15);
		layoutParams.y = dm.heightPixels - layoutParams.height - CommonUtils.dpToPx(this, 90);
		
		registerReceiveLiveEnd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both fields stay null if onStartCommand never showed the window, for example when the
        // intent was null or permission was missing.
        if (mLivePlayer != null) {
            mLivePlayer.stopPlay(true);
        }
		if (mPullView != null) {
			mPullView.onDestroy();
		}
		if(receiver != null) {
			// Clearing the static field lets the next instance of the service register again.
			getApplication().unregisterReceiver(receiver);
			receiver = null;
		}
        if (windowManager != null && display != null) {
            windowManager.removeView(display);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a system restart, carries no URL, so the service stops itself and
        // asks not to be restarted.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        roomId = intent.getStringExtra("id");
        url = intent.getStringExtra("url");
        // Every start command runs showFloatingWindow again with the new extras.
        showFloatingWindow();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * x and y hold the last raw pointer position, used for per-event drag deltas; downX and downY
     * hold the press point, used for tap detection.
     */
    private class FloatingOnTouchListener implements View.OnTouchListener {
        private int x;
        private int y;
        private int downX;
        private int downY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    downX = x;
                    downY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    // The window moves by the delta since the previous event, not since the press,
                    // so it follows the finger. A pointer going from (500,800) to (510,790) shifts
                    // the window by +10 and -10.
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    x = nowX;
                    y = nowY;
                    FloatingWindowService.this.layoutParams.x = FloatingWindowService.this.layoutParams.x + movedX;
                    FloatingWindowService.this.layoutParams.y = FloatingWindowService.this.layoutParams.y + movedY;
					windowManager.updateViewLayout(view, layoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                    // A release close to the press point counts as a tap: reopen the live room
                    if (Math.abs(event.getRawX() - downX) < 2 && Math.abs (event.getRawY() - downY) < 2) {
                        // The room activity receives the stored roomId; NEW_TASK is required when
                        // starting an activity from a service context.
                        Intent intent = new Intent(getBaseContext(), LiveVideoActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("id", roomId);
						getBaseContext().startActivity(intent);
		                FloatingWindowService.this.stopSelf();
                    }
                    break;
            }
            // Returning false leaves the event unconsumed by this listener.
            return false;
        }
    }
	
	/**
	 * Stops the service only when the extras carry the command "endlive"; any other command, or an
	 * empty one, is ignored.
	 */
	private class LiveEndReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bd = intent.getExtras();
            String cmd = bd.getString("command");
            if ((cmd != null) && (cmd.length() > 0)) {
                if (cmd.equals("endlive")) {
                    CommonUtils.showLongToast(getBaseContext(), getString(R.string.LiveRoom_EndHint));
                    FloatingWindowService.this.stopSelf();
                }
            }
        }
    }
}
