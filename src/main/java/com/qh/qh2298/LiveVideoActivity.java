/*
 * Plays a live room's FLV stream and runs its chat room, likes, product recommendations and
 * manager tools. onCreate binds the views and builds the player, then getLiveInfor loads the room
 * from the server. For a room with status 1 it connects to the chat service, and a successful
 * connect joins the chat room. Joining starts the stream, shows the controls, registers
 * LiveMsgReceiver and replays the saved recommendation to it. The receiver turns LIVE_MSG_RECEIVER
 * broadcasts into chat lines or into updates of counters, mute state, manager rights and the
 * recommendation card. Several buttons leave through startFloatingButtonService, which checks the
 * overlay permission, opens a target screen and keeps the stream in FloatingWindowService.
 */
package com.qh.qh2298;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qh.common.AppConstants;
import com.qh.qh2298.bean.LiveTalkDataBean;
import com.qh.qh2298.util.DialogInputMsg;
import com.qh.qh2298.util.DialogLiveFollow;
import com.qh.qh2298.util.DialogLiveSel;
import com.qh.qh2298.util.DialogLiveShare;
import com.qh.qh2298.util.DialogLiveUser;
import com.qh.qh2298.util.FloatingWindowService;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.app.utils.Utils;
import com.qh.widget.DivergeView;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;
import com.braberia.cloud.RongMessageManager;
import com.sunfusheng.marqueeview.MarqueeView;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ITXLivePlayListener so that startRTMPPull can register the activity as the player's
 * listener; of its events only a network disconnect is acted on.
 */
public class LiveVideoActivity extends MyActivity implements ITXLivePlayListener {
	private static final String TAG = "TXLiveVideo";
	/**
	 * Static, so at most one receiver is held at a time. registerReceiveLiveMsg does nothing while
	 * it is set, and onDestroy unregisters it from the application context and sets it back to
	 * null.
	 */
	private static LiveMsgReceiver receiver;
	/**
	 * Durations in milliseconds. The arrival banner slides in for TIME_USER_ENTER_IN, and its
	 * fade-out is posted TIME_USER_ENTER_IN + TIME_USER_ENTER_STAY = 3000 ms after it starts.
	 */
	private static final int TIME_USER_ENTER_IN = 1000;
	private static final int TIME_USER_ENTER_STAY = 2000;
	/**
	 * Used for every recommendation card animation, both the scale/alpha set and the height
	 * animator, so all of them finish together.
	 */
	private static final int TIME_RECOMMEND_IN = 1000;
	/**
	 * onActivityResult only checks REQUEST_CODE_FLOAT. A return from login is picked up in
	 * onResume, which reloads the room once AppConstants.isLogin is set.
	 */
	private static final int REQUEST_CODE_LOGIN = 101;
	private static final int REQUEST_CODE_FLOAT = 102;
	private DivergeView mDivergeView;
	/**
	 * Bitmaps for the like effect, filled in initFormClick with six images at indexes 0 to 5.
	 * Provider reads from this list, and onDestroy sets it to null.
	 */
	private ArrayList<Bitmap> mList;
	/**
	 * Index of the next like bitmap. The like button and the qh:like handler both advance it, and
	 * each resets it to 0 once it reaches mList.size(), so it cycles 0..5.
	 */
	private int mIndex = 0;
	/**
	 * Set to this activity in onCreate before any other method uses it.
	 */
	private Context context;
	private TXLivePlayer mLivePlayer;
	private TXCloudVideoView mPullView;
	private String mRoomId;				// 房间号
	private String mRoomUid;			// 房间用户id
	private String mRoomName;			// 房间名称
	private String mRoomDesc;			// 房间描述
	private String mListId;				// 商品列表Id
	/**
	 * Goods, like and online counts as last reported by the server or by chat commands; the
	 * matching TextViews show them.
	 */
	private int mGoodsNums;				// 商品数量
	private int mSupportNums;			// 支持数量
	private int mOnlineNums;			// 在线数量
	private int mVipYears;				// 是否Vip (x年Vip)
	private boolean mAuthIsYou;			// 认证：优品质量推荐店铺
	private boolean mAuthIsZheng;		// 认证：正品保障商家
	private boolean mIsVisitor;			// 是否游客
	private boolean mIsPulling;			// 播放状态
	private boolean mIsManager = false;	// 是否直播间管理员
	private boolean mIsProhibited = false;    // 是否被禁言
	private boolean mIsAllProhibited = false; // 是否全直播间禁言
	private boolean mIsCollected = false;	// 是否直播间关注
	private String mPullUrl;			// 播放地址
	private String mLivePhoto;			// 主播头像Url
	private String mLiveName;			// 主播昵称
	/**
	 * ANDROID_ID in upper case. It is sent with the room request and with each like, and qh:like
	 * compares it so this device's own likes are not counted twice.
	 */
	private String deviceUid;			// 设备ID
	/**
	 * Notice text joined from the room's remindtext array. When it is empty, layNotice stays
	 * hidden and no marquee starts.
	 */
	private StringBuilder strMessage;	// 消息滚动
	private String mIdFloat;			// 选择一个商品的id
	private String mIdRecommend;		// 推荐的商品ID
	/**
	 * Product pushed to the room when it was loaded. joinRongChatRoom rebroadcasts these fields as
	 * a qh:recommend command. The id defaults to "" when nothing was pushed.
	 */
	private String mSendProductId = "";
	private String mSendProductTitle;
	private String mSendProductImage;
	private String mSendProductPrice;
	/**
	 * Display time in seconds; the qh:recommend handler multiplies it by 1000.
	 */
	private int mSendProductTime;
	private TextView tvLiveId;
	private ImageView ivLivePhoto;			// 主播头像
	private TextView tvLiveName;
	private TextView tvGoodsNums;
	private TextView tvOnlineNums;
	private TextView btnFollow;				// 关注和已关注
	private TextView tvSupportNums;
	private Button 	 btnSupport;			// 点赞按钮
	private TalkAdapter talkAdapter;
	private ArrayList<LiveTalkDataBean> listMessage;
	private RecyclerView rvTalk;
	private DialogLiveUser dialogLiveUser;
	private Button btnMore;
	private TextView tvTalk;				// 发言入口
	private Button  btnSilentList;			// 被点击黑名单的按钮
	private PowerManager.WakeLock mWakeLock;// 屏幕常亮
	private ArrayList<String> mAryListWord;	// 自定义的关键字
	/**
	 * Chooses the screen createFloatView opens: 0 is product detail for mIdFloat, 1 is the seller
	 * home for mRoomId, 2 is the shopping cart. Each click handler sets it just before calling
	 * startFloatingButtonService.
	 */
	private int mActivity = 0;

	/**
	 * Supplies DivergeView with a bitmap for each index passed to startDiverges. The index is
	 * always wrapped below mList.size() first, and null is returned once onDestroy has cleared the
	 * list.
	 */
	class Provider implements DivergeView.DivergeProvider {
		public Bitmap getBitmap(Object o) {
			if(mList == null) {
				return null;
			} else {
				return mList.get((Integer)o);
			}
	    }
	}

	// 执行用户进入动画
	private Handler handlerUserEnter = new Handler();
	/**
	 * Fades the arrival banner out. The welcome handler removes any pending copy before posting a
	 * new one, so only the latest arrival's timer is live.
	 */
	private Runnable runnableUserEnter = new Runnable() {
		public void run() {
			userEnterOutAnimation();
		}};

	// 执行推荐商品动画
	private Handler handlerRecommen = new Handler();
	/**
	 * Hides the recommendation card. The qh:recommend handler cancels the previous timer before
	 * scheduling this, so a new product restarts the countdown.
	 */
	private Runnable runnableRecommend = new Runnable() {
		public void run() {
			recomendOutAnimation();
		}};

	@Override
	public void onNetStatus(Bundle bundle) {

	}

	/**
	 * Only PLAY_ERR_NET_DISCONNECT is handled; every other event is ignored.
	 */
	@SuppressLint({"WakelockTimeout", "InvalidWakeLockTag"})
	@Override
	public void onPlayEvent(int event, Bundle param) {
		String msg = "receive event: " + event + ", " + param.getString(TXLiveConstants.EVT_MSG);
		// On a disconnect, a running floating window is first told to end through the
		// LIVE_END_RECEIVER broadcast, then this screen closes.
		if(event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
			// 关闭浮窗
			if (Utils.isServiceRunning(context, "com.qh.qh2298.util.FloatingWindowService")) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.LIVE_END_RECEIVER");
				intent.putExtra("command", "endlive");
				sendBroadcast(intent);
			}
			// A dialog cannot be shown on a finishing or destroyed activity, so that case uses a
			// toast on the application context and finishes at once.
			Activity activity = (Activity)context;
			if(activity==null || activity.isDestroyed() || activity.isFinishing()) {
				Utils.showShortToast(getApplicationContext(), getString(R.string.LiveRoom_ErrorHint));
				finish();
			} else {
				// Not cancelable, so the only way out is OK, which finishes the activity.
				new MyAlertDialog.Builder(context)
						.setMessage(R.string.LiveRoom_ErrorHint)
						.setPositiveButton(getString(R.string.Alert_Ok), (dialog, which) -> finish())
						.setCancelable(false)
						.show();
			}
		}
	}

	// 退出直播间
	private void closeLive() {
		// Asks for confirmation only while the stream plays. On OK, stopRTMPPull leaves the chat
		// room and clears the stored room id before the activity finishes.
		if (mIsPulling) {
			new MyAlertDialog.Builder(context)
					.setMessage(getString(R.string.LiveRoom_QuitHint))
					.setPositiveButton(getString(R.string.Alert_Ok), (dialog, which) -> {
						stopRTMPPull();
						finish();
					})
					.setNegativeButton(getString(R.string.Alert_Cancel), null).show();
		} else {
			finish();
		}
	}

	/**
	 * The three mActivity checks are separate ifs, so exactly one target opens for the values 0, 1
	 * and 2. The floating window then gets the room id and pull URL so playback can go on over the
	 * new screen; onResume stops that service when the user comes back.
	 */
	private void createFloatView() {
		if(mActivity == 0) {
			Intent intent = new Intent(context, ProductDetailFragmentActivity.class);
			intent.putExtra("id", mIdFloat);
			startActivity(intent);
		}
		if(mActivity == 1) {
			Intent intent = new Intent(context, SellerHomeFragmentActivity.class);
			intent.putExtra("id", mRoomId);
			startActivity(intent);
		}
		if(mActivity == 2) {
			Intent intent = new Intent(context, ShoppingCartActivity.class);
			intent.putExtra("homeEnter", false);
			startActivity(intent);
		}
		// Skipped when the service already runs, so repeated jumps never start a second window.
		if (!Utils.isServiceRunning(context, "com.qh.qh2298.util.FloatingWindowService")) {
			Intent intent = new Intent(context, FloatingWindowService.class);
			intent.putExtra("id", mRoomId);
			intent.putExtra("url", mPullUrl);
			startService(intent);
		}
	}

	// 完成向导
	private void doneGuide() {
		// Shows the guide once per install. The flag "guide_live_1" in the "data" preferences
		// stays false until the guide's close button is pressed. Until then the top buttons,
		// notice, bottom bar and like area are hidden.
		SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		boolean isDoneGuide = sp.getBoolean("guide_live_1", false);
		if(!isDoneGuide) {
			View view = findViewById(R.id.viewStatus);
			// The spacer gets the status bar height so the guide content starts below the status
			// bar.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			layoutParams.height = Utils.getStatusBarHeight(context);
			view.setLayoutParams(layoutParams);
			findViewById(R.id.layGuide).setVisibility(View.VISIBLE);
			findViewById(R.id.btnClose).setVisibility(View.GONE);
			findViewById(R.id.layTopButton).setVisibility(View.GONE);
			findViewById(R.id.layNotice).setVisibility(View.GONE);
			findViewById(R.id.layBottom).setVisibility(View.GONE);
			findViewById(R.id.laySupport).setVisibility(View.GONE);
			TextView btnGuideClose = findViewById(R.id.btnGuideClose);
			ImageView btnGuideBottom = findViewById(R.id.layGuideBottom);
			// Managers see a different bottom guide image from other viewers.
			btnGuideBottom.setImageResource(mIsManager ? R.drawable.bg_live_guide_bottom_manager : R.drawable.bg_live_guide_bottom_normal);
			btnGuideClose.setOnClickListener(v -> {
				// The flag is saved before the controls are restored, so even if restoring fails
				// the guide does not return next time.
				sp.edit().putBoolean("guide_live_1", true).apply();
				findViewById(R.id.layGuide).setVisibility(View.GONE);
				findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
				findViewById(R.id.layTopButton).setVisibility(View.VISIBLE);
				findViewById(R.id.layBottom).setVisibility(View.VISIBLE);
				findViewById(R.id.laySupport).setVisibility(View.VISIBLE);
				// The notice was hidden during the guide and only comes back, with its marquee,
				// when strMessage has text.
				findViewById(R.id.layNotice).setVisibility(strMessage.toString().length()>0 ? View.VISIBLE : View.GONE);
				if(strMessage.toString().length()>0) {
					MarqueeView marqueeView = findViewById(R.id.tvMsgTitle);
					marqueeView.startWithText(strMessage.toString(), R.anim.anim_right_in, R.anim.anim_left_out);
				}
			});
		} else {
			findViewById(R.id.layNotice).setVisibility(strMessage.toString().length()>0 ? View.VISIBLE : View.GONE);
			if(strMessage.toString().length()>0) {
				MarqueeView marqueeView = findViewById(R.id.tvMsgTitle);
				marqueeView.startWithText(strMessage.toString(), R.anim.anim_right_in, R.anim.anim_left_out);
			}
		}
	}

	// 关注或取消关注
	@SuppressLint("SetTextI18n")
	private void followLiver(boolean isEnable) {
		HandlerThread http = new HandlerThread(context);
		http.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusSuccess(JSONObject json) {
				mIsCollected = isEnable;
				btnFollow.setText(mIsCollected ? getString(R.string.LiveRoom_IsFollowHint):getString(R.string.LiveRoom_NoFollowHint));
			}
			@Override
			public void ProcessStatusError(int code, int stat, String msg) {
			}
		});
		JSONObject json = new JSONObject();
		try {
			json.put("roomid", mRoomId);
			json.put("collect", isEnable);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = "/api/live/collect";
		http.requestWithType(true, url, 1, json.toString());
	}

	// 获取直播间信息
	private void getLiveInfor() {
		// The loading view passed to bindLoadingView covers layAll and layDispAll while the
		// request runs.
		HandlerThread http = new HandlerThread(context, true);
		http.bindLoadingView(findViewById(R.id.layAll), findViewById(R.id.layDispAll));
		http.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusError(int code, int stat, String msg) {
				// An error closes the room: the stream is stopped if playing, and a non-cancelable
				// dialog finishes the activity on OK.
				if (mIsPulling) {
					stopRTMPPull();
				}
				new MyAlertDialog.Builder(context)
						.setMessage(msg)
						.setPositiveButton(getString(R.string.Alert_Ok), (dialog, which) -> finish())
						.setCancelable(false)
						.show();
			}

			@SuppressLint("SetTextI18n")
			@Override
			public void ProcessStatusSuccess(JSONObject json) throws Exception {
				JSONObject data = json.getJSONObject("data");
				mRoomId = data.getString("id");
				// ".flv" is appended because startRTMPPull plays with PLAY_TYPE_LIVE_FLV; for
				// example "x/live/7" becomes "x/live/7.flv".
				mPullUrl = data.getString("livepulluri") + ".flv";
				mLivePhoto = data.getString("avatarurl");
				if (mLivePhoto.startsWith("//")) {
					mLivePhoto = "http:" + mLivePhoto;
				}
				mLiveName = data.getString("companyname");
				mRoomName = data.getString("name");
				mRoomDesc = data.getString("description");
				mListId = data.getString("listid");
				mGoodsNums = data.getInt("listproductnum");
				mSupportNums = data.getInt("likecount");
				mOnlineNums = data.getInt("viewcount");
				mIsManager = data.getBoolean("ismanager");
				mIsProhibited = data.getBoolean("isprohibited");
				mIsAllProhibited = data.getBoolean("allprohibition");
				mIsCollected = data.getBoolean("iscollected");
				mVipYears = data.getInt("vipnum");
				mAuthIsYou = data.getBoolean("isquality");
				mAuthIsZheng = data.getBoolean("ismemberdiscount");
				mIsVisitor = data.getBoolean("isvisitor");
				mRoomUid = data.getString("uuid");
				// The word list is replaced only when the key holds a value. Otherwise the earlier
				// words stay. It is the same ArrayList the input dialog receives.
				if(!data.isNull("shortcutwords")) {
					mAryListWord.clear();
					JSONArray array = data.getJSONArray("shortcutwords");
					for (int i=0; i<array.length(); i++) {
						mAryListWord.add(array.opt(i).toString());
					}
				}
				// Without a pushed product the previous values stay, and on first load
				// mSendProductId stays "".
				if(!data.isNull("pushproduct")) {
					JSONObject jsonProduct = data.getJSONObject("pushproduct");
					if (jsonProduct != null) {
						mSendProductId = jsonProduct.getString("productid");
						mSendProductTitle = jsonProduct.getString("productname");
						mSendProductImage = jsonProduct.getString("imageurl");
						mSendProductPrice = jsonProduct.getString("beginprice");
						mSendProductTime = jsonProduct.getInt("timeoutnum");
					}
				}
				int status = data.getInt("status");
				// Only status 1 goes on to fill the screen and connect to chat; any other status
				// shows a blocking dialog that closes the room.
				if(status == 1) {
					// The notice is rebuilt each load; the remindtext entries are joined with no
					// separator, so ["a","b"] gives "ab".
					strMessage.delete(0, strMessage.length());
					JSONArray jsonRemindText = data.getJSONArray("remindtext");
					for (int j=0; j<jsonRemindText.length(); j++) {
						strMessage.append(jsonRemindText.opt(j));
					}
					btnFollow.setText(mIsCollected? getString(R.string.LiveRoom_IsFollowHint):getString(R.string.LiveRoom_NoFollowHint));
					tvLiveId.setText(mRoomId);
					tvLiveName.setText(mLiveName);
					GlideUtils.loadCircleImage(context, mLivePhoto, R.drawable.user_icon_without_login, ivLivePhoto);
					tvGoodsNums.setText("" + mGoodsNums);
					tvSupportNums.setText("" + mSupportNums);
					tvOnlineNums.setText(getString(R.string.LiveRoom_OnLineHint) + " " + mOnlineNums);
					tvOnlineNums.setVisibility(mOnlineNums>0 ? View.VISIBLE:View.GONE);
					// Priority order: visitor first, then a whole-room mute, then a mute on this
					// user, else the normal prompt. The qh:prohibition handler repeats the same
					// order.
					tvTalk.setText(mIsVisitor ? R.string.LiveRoom_TalkVistorHint:
							mIsAllProhibited ? R.string.LiveRoom_TalkAllProhibitHint :
							mIsProhibited ? R.string.LiveRoom_TalkProhibitHint :
							R.string.LiveRoom_TalkHint);
					btnSilentList.setVisibility(mIsManager ? View.VISIBLE:View.GONE);

					// Logged-in users connect with the stored token. Visitors use the token from
					// the response and get the visitor display name, which joinRongChatRoom checks
					// to skip the welcome.
					String token = AppConstants.rongToken;
					if(mIsVisitor) {
						AppConstants.dispName = getString(R.string.LiveRoom_VistorHint);
						token = data.getString("token");
					}

					// Both connect callbacks act only while mLivePlayer is set. On success the
					// chat room is joined, and the stream starts only after that join.
					RongMessageManager.getInstance().connect(token, new RongMessageManager.ConnectCallback() {
						@Override
						public void linkRongServerError(String error) {
							if (mLivePlayer != null) {
								new MyAlertDialog.Builder(context)
										.setMessage("连接融云服务器失败：" + error)
										.setPositiveButton(getString(R.string.Alert_Ok), (dialog, which) -> finish())
										.setCancelable(false)
										.show();
							}
						}

						@Override
						public void linkRongServerIsOk(String userId) {
							if (mIsVisitor) {
								// For visitors, the chat user id becomes userName, which the mute
								// and manager commands compare against.
								AppConstants.userName = userId;
							}
							if (mLivePlayer != null) {
								joinRongChatRoom();
							}
						}
					});

				} else {
					new MyAlertDialog.Builder(context)
							.setMessage(getString(R.string.LiveRoom_NoOnlineErrHint))
							.setPositiveButton(getString(R.string.Alert_Ok), (dialog, which) -> finish())
							.setCancelable(false)
							.show();
				}
			}
		});
		JSONObject json = new JSONObject();
		try {
			// The device id is sent in the body; the room id goes in the path, so after
			// onNewIntent the new room is requested.
			json.put("deviceId", deviceUid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = "/api/live/liveroom/" + mRoomId;
		http.requestWithLoadingType(true, url, 2, json.toString());
	}

	@SuppressWarnings("ConstantConditions")
	@SuppressLint({"UseCompatLoadingForDrawables", "InvalidWakeLockTag"})
	private void initFormClick() {
		mPullView = findViewById(R.id.video_view);
		tvOnlineNums = findViewById(R.id.tvOnlineNums);
		tvOnlineNums.setVisibility(View.GONE);
		tvLiveId = findViewById(R.id.tvLiveId);
		ivLivePhoto = findViewById(R.id.ivLivePhoto);
		tvLiveName = findViewById(R.id.tvLiveName);
		tvGoodsNums = findViewById(R.id.tvGoodsNums);
		tvSupportNums = findViewById(R.id.tvSupportNums);
		mList = new ArrayList<>();
		// Each drawable must be a BitmapDrawable and must exist, or the cast or requireNonNull
		// throws during onCreate. The six bitmaps become indexes 0 to 5.
		mList.add(((BitmapDrawable) Objects.requireNonNull(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_support_1, null))).getBitmap());
		mList.add(((BitmapDrawable) Objects.requireNonNull(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_support_2, null))).getBitmap());
		mList.add(((BitmapDrawable) Objects.requireNonNull(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_support_3, null))).getBitmap());
		mList.add(((BitmapDrawable) Objects.requireNonNull(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_support_4, null))).getBitmap());
		mList.add(((BitmapDrawable) Objects.requireNonNull(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_support_5, null))).getBitmap());
		mList.add(((BitmapDrawable) Objects.requireNonNull(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_support_6, null))).getBitmap());
		mDivergeView = findViewById(R.id.divergeView);
		// Posted, so the provider is set after the view has been attached.
		mDivergeView.post(new Runnable() {
			@Override
			public void run() {
				mDivergeView.setDivergeViewProvider(new Provider());
			}
		});
		findViewById(R.id.ivLivePhoto).setOnClickListener(v -> {
			if(mIsVisitor) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivityForResult(intent, REQUEST_CODE_LOGIN);
			} else {
				// Opens the seller home for this room by way of the floating window flow.
				mActivity = 1;
				startFloatingButtonService();
			}
		});
		btnFollow = findViewById(R.id.btnFollow);
		btnFollow.setOnClickListener(v -> {
			if(mIsVisitor) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivityForResult(intent, REQUEST_CODE_LOGIN);
			} else {
				// Unfollowing asks for confirmation first; following is sent at once.
				if(mIsCollected) {
					new MyAlertDialog.Builder(context)
							.setMessage(getString(R.string.LiveRoom_CancelFollowHint))
							.setPositiveButton(getString(R.string.Alert_Ok), (dialog, which) -> followLiver(false))
							.setNegativeButton(getString(R.string.Alert_Cancel), null).show();
				} else {
					followLiver(true);
				}
			}
		});
		LinearLayout layRoomInfor = findViewById(R.id.layRoomInfor);
		// The dialog's follow action calls btnFollow.performClick, so it goes through the same
		// visitor and confirmation checks.
		layRoomInfor.setOnClickListener(v -> new DialogLiveFollow(context,
				mLivePhoto,
				mLiveName,
				mVipYears,
				mAuthIsYou,
				mAuthIsZheng,
				mRoomName,
				mRoomId,
				mRoomDesc,
				mIsCollected,
				() -> btnFollow.performClick()).show());
		ImageView btnClose = findViewById(R.id.btnClose);
		btnClose.setOnClickListener(v -> closeLive());
		// listMessage is the only chat list; TalkAdapter keeps a reference to it through setData,
		// and the adapter is attached to rvTalk only after the chat room is joined.
		listMessage = new ArrayList<>();
		rvTalk = findViewById(R.id.rvTalk);
		rvTalk.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		talkAdapter = new TalkAdapter(this);
		ImageView btnNoticeClose = findViewById(R.id.btnNoticeClose);
		btnNoticeClose.setOnClickListener(v -> findViewById(R.id.layNotice).setVisibility(View.GONE));
		btnSupport = findViewById(R.id.btnSupport);
		// Each tap sends the next bitmap, wrapping at the list size; after the sixth tap mIndex is
		// 6, so the seventh resets it to 0. The button shrinks to 80% around its centre for 200
		// ms. The shown count rises only when updateSupport succeeds.
		btnSupport.setOnClickListener(v -> {
			if (mIndex >= mList.size()) {
				mIndex = 0;
			}
			mDivergeView.startDiverges(mIndex);
			mIndex++;
			int width = btnSupport.getMeasuredWidth();
			int height = btnSupport.getMeasuredHeight();
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, width/2.0f, height/2.0f);
			scaleAnimation.setDuration(200);
			scaleAnimation.setRepeatMode(Animation.RESTART);
			btnSupport.startAnimation(scaleAnimation);
			updateSupport();
		});
		RelativeLayout laySelGoods = findViewById(R.id.laySelGoods);
		// Type 0 opens the goods list, titled with the goods count. Its callbacks open a product
		// through the floating flow, post a try-on line to chat when not muted, or push a product
		// to the room.
		laySelGoods.setOnClickListener(v -> new DialogLiveSel(context,
				0,
				getString(R.string.LiveRoom_TitleGoodsHint) + " " + mGoodsNums,
				mListId,
				mIsManager,
				mRoomId,
				mIdRecommend,
				new DialogLiveSel.OnMyListener() {
			@Override
			public void gotoProductDetail(String idFloat) {
				mActivity = 0;
				mIdFloat = idFloat;
				startFloatingButtonService();
			}
			@Override
			public void gotoProductTry(String tryId) {
				if(mIsProhibited || mIsAllProhibited) {
					Utils.showShortToast(context, getString(R.string.LiveRoom_ProhibitNoTryHint));
				} else {
					// A local string holding the try-on text for the chosen id, not the notice
					// field of the same name.
					String strMessage = "试穿一下" + tryId + "号";
					sendRongMessage("room"+mRoomId, strMessage);
					// Echoed locally with "我" as user and name. The adapter's name click ignores
					// that user, so own lines never open the mute dialog.
					LiveTalkDataBean dataBean = new LiveTalkDataBean("我", "我", strMessage);
					listMessage.add(dataBean);
					talkAdapter.setData(listMessage);
				}
			}
			@Override
			public void sendGoodsRecommend(String recommendId) {
				sendGoodsToTalk(recommendId);
			}
		}).show());
		RelativeLayout layRecommend = findViewById(R.id.layRecommend);
		layRecommend.setOnClickListener(v -> {
			mActivity = 0;
			// The tag holds the product id the qh:recommend handler set on the card.
			mIdFloat = v.getTag().toString();
			startFloatingButtonService();
		});
		tvTalk = findViewById(R.id.tvTalk);
		tvTalk.setOnClickListener(v -> {
			if(mIsVisitor) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivityForResult(intent, REQUEST_CODE_LOGIN);
			} else if (!mIsProhibited && !mIsAllProhibited) {
				Dialog dialog = new DialogInputMsg(context, mAryListWord, text -> {
					if(text.length()<=0) {
						Utils.showShortToast(context, "请输入内容");
					} else {
						// Replaces CRLF first, then lone CR, then lone LF, so "a\r\nb" becomes "a
						// b" with one space rather than two.
						String msg = text.replaceAll("\r\n", " ");
						msg = msg.replaceAll("\r", " ");
						msg = msg.replaceAll("\n", " ");
						sendRongMessage("room"+mRoomId, msg);
						LiveTalkDataBean dataBean = new LiveTalkDataBean("我", "我", msg);
						listMessage.add(dataBean);
						talkAdapter.setData(listMessage);
					}
				});
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});
		btnMore = findViewById(R.id.btnReport);
		btnMore.setOnClickListener(v -> {
			if(mIsVisitor) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivityForResult(intent, REQUEST_CODE_LOGIN);
			} else {
				popupMenuMore();
			}
		});
		btnSilentList = findViewById(R.id.btnSilentList);
		// Type 2 opens the silenced-user list; the button is visible only to managers.
		btnSilentList.setOnClickListener(v -> new DialogLiveSel(context,
				2,
				getString(R.string.LiveRoom_TitleSilentHint),
				"",
				mIsManager,
				mRoomId,
				"",
				null).show());
		Button btnFavour = findViewById(R.id.btnFavour);
		btnFavour.setOnClickListener(v -> {
			if(mIsVisitor) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivityForResult(intent, REQUEST_CODE_LOGIN);
			} else {
				// Type 1 opens the favourites list for logged-in users.
				new DialogLiveSel(context,
						1,
						getString(R.string.LiveRoom_TitleFavourHint),
						"",
						mIsManager,
						mRoomId,
						"",
						null).show();
			}
		});
		Button btnShopCart = findViewById(R.id.btnShopCart);
		btnShopCart.setOnClickListener(v -> {
			if(mIsVisitor) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivityForResult(intent, REQUEST_CODE_LOGIN);
			} else {
				// Opens the shopping cart by way of the floating window flow.
				mActivity = 2;
				startFloatingButtonService();
			}
		});
	}

	/**
	 * Builds the player for mPullView with automatic cache adjustment bounded by 1 and 5. Playback
	 * itself starts only in startRTMPPull.
	 */
	private void initPuller() {
		mLivePlayer = new TXLivePlayer(context);
		mLivePlayer.setPlayerView(mPullView);
		TXLivePlayConfig mPlayConfig = new TXLivePlayConfig();
		mPlayConfig.setAutoAdjustCacheTime(true);
		mPlayConfig.setMinAutoAdjustCacheTime(1);
		mPlayConfig.setMaxAutoAdjustCacheTime(5);
		mLivePlayer.setConfig(mPlayConfig);
	}

	// 加入融云聊天组
	private void joinRongChatRoom() {
		// The chat room id is "room" followed by the room id; the same form is used for sending
		// and quitting.
		RongIMClient.getInstance().joinExistChatRoom("room"+mRoomId, -1, new RongIMClient.OperationCallback() {
			@Override
			public void onSuccess() {
				// startRTMPPull returns true on every path, so this block runs after every
				// successful join.
				if (startRTMPPull()) {
					findViewById(R.id.layTopButton).setVisibility(View.VISIBLE);
					findViewById(R.id.layBottom).setVisibility(View.VISIBLE);
					findViewById(R.id.laySupport).setVisibility(View.VISIBLE);
					rvTalk.setAdapter(talkAdapter);
					// The receiver must be registered before the qh:recommend broadcast below, or
					// that broadcast would reach nothing.
					registerReceiveLiveMsg();
					// getLiveInfor sets dispName to the visitor hint string for visitors.
					// Visitors therefore announce no welcome.
					if(!AppConstants.dispName.equals(getString(R.string.LiveRoom_VistorHint))) {
						// The welcome payload carries the masked display name; receivers show it
						// in the arrival banner.
						CommandMessage commandMessage = CommandMessage.obtain("qh:welcome", " {\"name\": \"" + Utils.maskMobileNumber(AppConstants.dispName) + "\"}");
						RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, "room"+mRoomId, commandMessage, null, null, new RongIMClient.SendMessageCallback() {
							@Override
							public void onSuccess(Integer integer) {
							}
							@Override
							public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
							}
						});
					}
					// 发送商品推荐接口
					Intent intent = new Intent();
					// Feeds the product saved from the room info through this activity's own
					// qh:recommend handler. With no pushed product, the null title, image and
					// price are dropped by put, so that handler's getString throws a JSONException
					// it catches and no card appears.
					intent.setAction("android.intent.action.LIVE_MSG_RECEIVER");
					intent.putExtra("user", "");
					intent.putExtra("name", "");
					intent.putExtra("command", "qh:recommend");
					JSONObject jsonRecommend = new JSONObject();
					try {
						jsonRecommend.put("productid", mSendProductId);
						jsonRecommend.put("productname", mSendProductTitle);
						jsonRecommend.put("imageurl", mSendProductImage);
						jsonRecommend.put("beginprice", mSendProductPrice);
						jsonRecommend.put("timeoutnum", mSendProductTime);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					intent.putExtra("data", jsonRecommend.toString());
					sendBroadcast(intent);
					// Runs last, so the guide or notice appears only once the stream and controls
					// are up.
					doneGuide();
				}
			}
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				// A failed join leaves the stream unstarted and closes the room when OK is
				// pressed.
				new MyAlertDialog.Builder(context)
						.setMessage("加入聊天室失败，请重新启动程序")
						.setPositiveButton(getString(R.string.Alert_Ok), (dialog, which) -> finish())
						.setCancelable(false)
						.show();
			}
		});
	}

	/**
	 * Shows a small popup with report and share items. Each item takes the popup from its tag and
	 * dismisses it before opening its own dialog.
	 */
	private void popupMenuMore() {
		LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
		@SuppressLint("InflateParams")
		View v = layoutInflater.inflate(R.layout.dialog_report_popup, null);
		final PopupWindow popupWindow = new PopupWindow(v, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		TextView tvReport = v.findViewById(R.id.tvReport);
		tvReport.setTag(popupWindow);
		tvReport.setOnClickListener(view -> {
			PopupWindow popup = (PopupWindow)view.getTag();
			if(popup!=null) {
				popup.dismiss();
			}
			new MyAlertDialog.Builder(context)
					.setMessage(getString(R.string.LiveRoom_ReportHint))
					.setPositiveButton(getString(R.string.LiveRoom_BtnReportOkHint), (dialog, which) -> {
						// 打开举报窗口
						Intent intent = new Intent(context, LiveReportActivity.class);
						intent.putExtra("roomId", mRoomId);
						startActivity(intent);
					})
					.setNegativeButton(getString(R.string.LiveRoom_BtnReturnHint), null)
					.show();
		});
		TextView tvShare = v.findViewById(R.id.tvShare);
		tvShare.setTag(popupWindow);
		tvShare.setOnClickListener(view -> {
			PopupWindow popup = (PopupWindow)view.getTag();
			if(popup!=null) {
				popup.dismiss();
			}
			// 发送分享
			new DialogLiveShare(context,
					mLivePhoto,
					mRoomName,
					mRoomId,
					mLiveName,
					mVipYears,
					mAuthIsYou,
					mAuthIsZheng).show();
		});
		DisplayMetrics display = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(display);
		// Shifted left by half of btnMore's width and up by 82 dp plus its height, so the popup
		// sits above the button instead of below it.
		popupWindow.showAsDropDown(btnMore, -btnMore.getWidth() /2, Utils.dpToPx(context, -82.0) - btnMore.getHeight());
	}

	// 开始拉流播放
	private boolean startRTMPPull() {
		mPullView.setVisibility(View.VISIBLE);
		mLivePlayer.setPlayListener(this);
		mLivePlayer.startPlay(mPullUrl, TXLivePlayer.PLAY_TYPE_LIVE_FLV);
		mIsPulling = true;
		// While playing, the room id is kept in AppConstants.roomId and in the "RoomId"
		// preference. stopRTMPPull resets both to "".
		AppConstants.roomId = mRoomId;
		SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		sp.edit().putString("RoomId", AppConstants.roomId).apply();
		return true;
	}

	// 停止拉流播放
	private void stopRTMPPull() {
		RongIMClient.getInstance().quitChatRoom("room"+mRoomId, null);
		mLivePlayer.stopPlay(true);
		mPullView.setVisibility(View.GONE);
		if(mWakeLock!=null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		mIsPulling = false;
		AppConstants.roomId = "";
		SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		sp.edit().putString("RoomId", AppConstants.roomId).apply();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * measure(0, 0) gives the banner's unconstrained width, so it slides in from exactly its own
	 * width off-screen; a 300 px banner starts at x = -300. The banner is made visible when the
	 * slide starts, not before.
	 */
	private void userEnterInAnimation() {
		final LinearLayout layUserEnter = findViewById(R.id.layUserEnter);
		layUserEnter.setVisibility(View.INVISIBLE);
		layUserEnter.clearAnimation();
		layUserEnter.measure(0, 0);
		int width = layUserEnter.getMeasuredWidth();
		TranslateAnimation translateAnimation = new TranslateAnimation(-width, 0, 0, 0);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(translateAnimation);
		animationSet.setDuration(TIME_USER_ENTER_IN);
		animationSet.setRepeatCount(0);
		animationSet.setRepeatMode(Animation.REVERSE);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				findViewById(R.id.layUserEnter).setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationEnd(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		layUserEnter.startAnimation(animationSet);
	}

	/**
	 * Fades the banner out over TIME_USER_ENTER_IN and then makes it INVISIBLE, which keeps its
	 * layout space, unlike GONE.
	 */
	private void userEnterOutAnimation() {
		final LinearLayout layUserEnter = findViewById(R.id.layUserEnter);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		alphaAnimation.setDuration(TIME_USER_ENTER_IN);
		alphaAnimation.setRepeatCount(0);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.layUserEnter).setVisibility(View.INVISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		layUserEnter.startAnimation(alphaAnimation);
	}

	/**
	 * Grows the card from nothing, scaling about the point (0, 60 dp) while fading in. At the same
	 * time its height animates from 0 to 60 dp, so the views below move smoothly. fillAfter keeps
	 * the final state.
	 */
	private void recommendInAnimation() {
		final RelativeLayout layRecommend = findViewById(R.id.layRecommend);
		final int padding = Utils.dpToPx(context, 60.0);
		// GONE and cleared first, so a new product restarts the animation from empty even while
		// the old card is still showing.
		layRecommend.setVisibility(View.GONE);
		layRecommend.clearAnimation();
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 0, Utils.dpToPx(context, 60.0));
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setDuration(TIME_RECOMMEND_IN);
		animationSet.setRepeatMode(Animation.REVERSE);
		animationSet.setFillAfter(true);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				layRecommend.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationEnd(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		layRecommend.startAnimation(animationSet);
		ValueAnimator valueAnimator = ValueAnimator.ofInt(0, padding);
		valueAnimator.addUpdateListener(animation -> {
			layRecommend.getLayoutParams().height = (Integer) animation.getAnimatedValue();
			layRecommend.requestLayout();
		});
		valueAnimator.setDuration(TIME_RECOMMEND_IN);
		valueAnimator.start();
	}

	/**
	 * Reverse of recommendInAnimation: height 60 dp to 0 and scale and alpha to 0 over the same
	 * time, then GONE when done.
	 */
	private void recomendOutAnimation() {
		final RelativeLayout layRecommend = findViewById(R.id.layRecommend);
		ValueAnimator valueAnimator = ValueAnimator.ofInt(Utils.dpToPx(context, 60.0), 0);
		valueAnimator.addUpdateListener(animation -> {
			layRecommend.getLayoutParams().height = (Integer) animation.getAnimatedValue();
			layRecommend.requestLayout();
		});
		valueAnimator.setDuration(TIME_RECOMMEND_IN);
		valueAnimator.start();

		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, 0, Utils.dpToPx(context, 60.0));
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animationSet.setDuration(TIME_RECOMMEND_IN);
		animationSet.setRepeatMode(Animation.REVERSE);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.layRecommend).setVisibility(View.GONE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		layRecommend.startAnimation(animationSet);
	}

	@SuppressLint("HardwareIds")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_video);
		context = this;
		if(Utils.isMobileNetworkConnected(this)) {
			Utils.showLongToast(context, getString(R.string.LiveRoom_MobileDataHint));
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Upper-cased so it matches the uuid sent with likes when qh:like compares them.
		deviceUid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
		// 调整Top按钮位置
		LinearLayout layTopButton = findViewById(R.id.layTopButton);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layTopButton.getLayoutParams();
		// Pushes the top buttons below the status bar; with a 24 px bar and density 2 the margin
		// is 24 + 30 = 54 px.
		layoutParams.topMargin = Utils.getStatusBarHeight(context) + Utils.dpToPx(context, 15.0);
		layTopButton.setLayoutParams(layoutParams);
		// 调整Close按钮位置
		ImageView btnClose = findViewById(R.id.btnClose);
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) btnClose.getLayoutParams();
		layoutParams1.topMargin = Utils.getStatusBarHeight(context) + Utils.dpToPx(context, 10.0);
		btnClose.setLayoutParams(layoutParams1);
		Utils.setStatusBarColor(this, 0, true, true);
		// 初始化变量
		mRoomId = getIntent().getStringExtra("id");
		mAryListWord = new ArrayList<>();
		strMessage = new StringBuilder();
		// 初始化界面控件
		initFormClick();
		initPuller();
		// 清除所有状态
		findViewById(R.id.layTopButton).setVisibility(View.GONE);
		findViewById(R.id.layNotice).setVisibility(View.GONE);
		findViewById(R.id.layUserEnter).setVisibility(View.INVISIBLE);
		findViewById(R.id.layRecommend).setVisibility(View.GONE);
		findViewById(R.id.layBottom).setVisibility(View.GONE);
		findViewById(R.id.laySupport).setVisibility(View.GONE);
		// 调取数据
		getLiveInfor();
	}

	/**
	 * Registered on the application context with RECEIVER_NOT_EXPORTED, so it gets only this app's
	 * broadcasts. It is registered at most once because the static field is checked first.
	 */
	private void  registerReceiveLiveMsg() {
		if (receiver == null) {
			try {
				receiver = new LiveMsgReceiver();
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("android.intent.action.LIVE_MSG_RECEIVER");
				getApplication().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("SetTextI18n")
	private class LiveMsgReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String user = bundle.getString("user");
			String name = bundle.getString("name");
			String command = bundle.getString("command");
			String data = bundle.getString("data");
			if(command != null) {
				if(command.length() > 0) {
					try {
						// The data is parsed before any command is matched. Bad JSON or a missing
						// key throws a JSONException, which is caught below and drops the rest of
						// that command.
						JSONObject json = new JSONObject(data);
						if (command.equalsIgnoreCase("qh:welcome")) {
							String msg = json.getString("name") + " 来了";
							TextView tvContent = findViewById(R.id.tvContent);
							tvContent.setText(msg);
							// The old fade-out is cancelled before the new banner animates, and a
							// fresh one is posted 3000 ms later, so quick arrivals keep the banner
							// up.
							handlerUserEnter.removeCallbacks(runnableUserEnter);
							userEnterInAnimation();
							handlerUserEnter.postDelayed(runnableUserEnter, TIME_USER_ENTER_IN + TIME_USER_ENTER_STAY);
						} else if (command.equalsIgnoreCase("qh:prohibition")) {
							String userId = json.getString("userid");
							// An empty userid means the whole room was muted or unmuted. A
							// matching userid means only this user was. AppConstants.userName is
							// the id compared here, and for visitors it comes from the chat
							// connect callback.
							if (userId.length() > 0 && AppConstants.userName.equals(userId)) {
								mIsProhibited = json.getBoolean("enabled");
							}
							if (userId.length() <= 0) {
								mIsAllProhibited = json.getBoolean("enabled");
							}
							tvTalk.setText(mIsVisitor ? R.string.LiveRoom_TalkVistorHint :
									mIsAllProhibited ? R.string.LiveRoom_TalkAllProhibitHint :
										mIsProhibited ? R.string.LiveRoom_TalkProhibitHint :
											R.string.LiveRoom_TalkHint);
						} else if (command.equalsIgnoreCase("qh:like")) {
							String uuid = json.getString("uuid");
							// This device's own likes are skipped: the tap already animated and
							// updateSupport adds to the count.
							if (!uuid.equals(deviceUid)) {
								mSupportNums = json.getInt("count");
								tvSupportNums.setText("" + mSupportNums);
								int count = json.getInt("likecount");
								// One effect per reported like; with likecount 3 and mIndex 5 the
								// indexes used are 5, 0, 1, leaving mIndex at 2.
								for (int i=0; i<count; i++) {
									if (mIndex >= mList.size()) {
										mIndex = 0;
									}
									mDivergeView.startDiverges(mIndex);
									mIndex++;
								}
							}
						} else if (command.equalsIgnoreCase("qh:viewcount")) {
							mOnlineNums = json.getInt("count");
							tvOnlineNums.setText("在线 " + mOnlineNums);
							tvOnlineNums.setVisibility(mOnlineNums>0 ? View.VISIBLE:View.GONE);
						} else if (command.equalsIgnoreCase("qh:recommend")) {
							// The id goes into mIdRecommend for the goods dialog and into the
							// card's tag for its click handler.
							mIdRecommend = json.getString("productid");
							int timeoutnum = json.getInt("timeoutnum");
							RelativeLayout layRecommend = findViewById(R.id.layRecommend);
							layRecommend.setTag(mIdRecommend);
							ImageView ivGoodsPhoto = findViewById(R.id.ivGoodsPhoto);
							String livePhoto = json.getString("imageurl");
							GlideUtils.loadRoundedImageWithPlaceholder(context, livePhoto, R.drawable.icon_default_left_round_5dp, ivGoodsPhoto, 5);
							TextView tvGoodsTitle = findViewById(R.id.tvGoodsTitle);
							tvGoodsTitle.setText(json.getString("productname"));
							TextView tvGoodsPrice = findViewById(R.id.tvGoodsPrice);
							tvGoodsPrice.setText("￥" + json.getString("beginprice") + "起");
							handlerRecommen.removeCallbacks(runnableRecommend);
							recommendInAnimation();
							// Hides the card after its display time plus the 1000 ms slide-in; a
							// timeoutnum of 10 gives 11000 ms.
							handlerRecommen.postDelayed(runnableRecommend, timeoutnum*1000 + TIME_USER_ENTER_IN);
						} else if (command.equalsIgnoreCase("qh:setmanager")) {
							String userId = json.getString("userid");
							// Only the named user's manager state changes, which also shows or
							// hides the silenced-list button.
							if (AppConstants.userName.equals(userId)) {
								mIsManager = json.getBoolean("enabled");
								Utils.showShortToast(context, mIsManager ? getString(R.string.LiveRoom_ManagerOkHint):getString(R.string.LiveRoom_ManagerCancelHint));
								btnSilentList.setVisibility(mIsManager ? View.VISIBLE:View.GONE);
							}
						} else if (command.equalsIgnoreCase("qh:endlive")) {
							String uuid = json.getString("uuid");
							if (uuid != null) {
								// Only an end for this room's owner uuid closes the screen; ends
								// for other rooms are ignored.
								if (!uuid.equals(mRoomUid)) {
									return;
								}
							}
							// 关闭浮窗
							if (Utils.isServiceRunning(context, "com.qh.qh2298.util.FloatingWindowService")) {
								Intent inOut = new Intent();
								inOut.setAction("android.intent.action.LIVE_END_RECEIVER");
								inOut.putExtra("command", "endlive");
								sendBroadcast(inOut);
							}
							// The server message, if not empty, is shown as a toast before the
							// activity finishes.
							String message = json.getString("message");
							if(message.length() > 0) {
								Utils.showLongToast(context, message);
							}
							finish();
						} else if (command.equalsIgnoreCase("qh:newlistid")) {
							String uuid = json.getString("uuid");
							if (uuid != null) {
								if (!uuid.equals(mRoomUid)) {
									return;
								}
							}
							// The list id changes only when non-empty. The goods count updates
							// only when productnum is present, and a value that parseIntOrZero
							// cannot read becomes 0.
							String listId = json.getString("listid");
							if (listId != null) {
								if (listId.length() > 0) {
									mListId = listId;
									if(json.has("productnum")) {
										String productNum = json.getString("productnum");
										mGoodsNums = Utils.parseIntOrZero(productNum);
										tvGoodsNums.setText("" + mGoodsNums);
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// No command means ordinary chat: the line is added and the adapter redraws
					// and scrolls to it.
					LiveTalkDataBean  dataBean = new LiveTalkDataBean(user, name, data);
					listMessage.add(dataBean);
					talkAdapter.setData(listMessage);
				}
			}
		}
	}

	@SuppressLint("SetTextI18n")
	private void updateSupport() {
		HandlerThread http = new HandlerThread(context);
		http.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusSuccess(JSONObject json) {
				mSupportNums++;
				tvSupportNums.setText("" + mSupportNums);
			}
			@Override
			public void ProcessStatusError(int code, int stat, String msg) {
			}
		});
		JSONObject j = new JSONObject();
		try {
			j.put("uuid", deviceUid);
			j.put("count", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = "/api/live/like/" + mRoomId;
		http.requestWithType(false, url, 2, j.toString());
	}

	/**
	 * Pushes the chosen product to the room, with its id in the query string and an empty JSON
	 * body; the result is ignored.
	 */
	private void sendGoodsToTalk(String productId) {
		HandlerThread http = new HandlerThread(context);
		http.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusSuccess(JSONObject json) {
			}
			@Override
			public void ProcessStatusError(int code, int stat, String msg) {
			}
		});
		String url = "/api/live/pushproduct/" + mRoomId + "?productId=" + productId;
		http.requestWithType(true, url, 2, "{}");
	}

	/**
	 * Attaches the sender's id, masked display name and image as UserInfo so other viewers can
	 * show who wrote the line.
	 */
	private void sendRongMessage(String roomId, String text) {
		MessageContent messageContent = TextMessage.obtain(text);
		UserInfo userInfo = new UserInfo(AppConstants.userName, Utils.maskMobileNumber(AppConstants.dispName), Uri.parse(AppConstants.userImage));
		messageContent.setUserInfo(userInfo);
		RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, roomId, messageContent, null, null, new IRongCallback.ISendMessageCallback() {
			@Override
			public void onAttached(Message message) {
				message.getContent().getUserInfo();
			}
			@Override
			public void onSuccess(Message message) {
			}
			@Override
			public void onError(Message message, RongIMClient.ErrorCode errorCode) {
			}
		});
	}

	/**
	 * The type is 0 or 1, from the two buttons of DialogLiveUser, and isprohibitions is always
	 * true. The user dialog closes only when the request succeeds.
	 */
	private void setUserSilent(String userId, int type) {
		HandlerThread http = new HandlerThread(context);
		http.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusSuccess(JSONObject json) {
				if (dialogLiveUser != null) {
					dialogLiveUser.dismiss();
				}
			}
			@Override
			public void ProcessStatusError(int code, int stat, String msg) {
			}
		});
		JSONObject j = new JSONObject();
		try {
			j.put("username", userId);
			j.put("roomid", mRoomId);
			j.put("type", type);
			j.put("isprohibitions", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = "/api/live/prohibitions";
		http.requestWithType(true, url, 1, j.toString());
	}

	/*
	 ****************************************************************************
	 * 浮窗成功跳转
	 ****************************************************************************
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On return from the overlay settings screen a toast is shown if permission is still
		// missing. The pending jump is not retried, so the user must tap again.
		if (requestCode == REQUEST_CODE_FLOAT) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(this)) {
					Utils.showShortToast(context, "权限授予失败，无法开启悬浮窗");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * On Android M and later without overlay permission, the user is asked and sent to the
	 * settings screen, and no target screen opens. Earlier versions need no runtime check, and
	 * createFloatView runs at once.
	 */
	private void startFloatingButtonService() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(this)) {
					new MyAlertDialog.Builder(context)
							.setMessage(getString(R.string.LiveRoom_FloatHint))
							.setPositiveButton(getString(R.string.Alert_Ok), (dialog, which) -> startActivityForResult(
									new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())),
									REQUEST_CODE_FLOAT))
							.setNegativeButton(getString(R.string.Alert_Cancel), null)
							.show();
				} else {
					createFloatView();
				}
			} else {
				createFloatView();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	/*
	 ****************************************************************************
	 * 浮窗成功跳转-END
	 ****************************************************************************
	 */

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		String roomId = intent.getStringExtra("id");
		// The same room id does nothing, so reopening the current room keeps its stream and chat.
		if(!mRoomId.equals(roomId)) {
			mRoomId = roomId;
			// 清除所有状态
			findViewById(R.id.layTopButton).setVisibility(View.GONE);
			findViewById(R.id.layNotice).setVisibility(View.GONE);
			findViewById(R.id.layUserEnter).setVisibility(View.INVISIBLE);
			findViewById(R.id.layRecommend).setVisibility(View.GONE);
			findViewById(R.id.layBottom).setVisibility(View.GONE);
			findViewById(R.id.laySupport).setVisibility(View.GONE);
			// The chat lines of the old room are cleared before the new room loads.
			listMessage.clear();
			talkAdapter.notifyDataSetChanged();
			// 调取数据
			getLiveInfor();
		}
	}

	@SuppressLint("InvalidWakeLockTag")
	@Override
	public void onResume() {
		super.onResume();
		// Coming back to this screen ends the floating window, since playback returns here.
		if (Utils.isServiceRunning(context, "com.qh.qh2298.util.FloatingWindowService")) {
			Intent servIntent = new Intent(context, FloatingWindowService.class);
			stopService(servIntent);
		}
		if(mLivePlayer != null) {
			mLivePlayer.resume();
		}
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A new wake lock is made on every resume but acquired only while the stream plays;
		// onPause and stopRTMPPull release it.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
		if (mIsPulling) {
			mWakeLock.acquire();
		}
		// When logged in, a visitor coming back reloads the room info, for example after logging
		// in.
		if(mIsVisitor && AppConstants.isLogin) {
			getLiveInfor();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mLivePlayer != null) {
			mLivePlayer.pause();
		}
		// The wake lock is released only when held, so pausing before playback starts does
		// nothing.
		if (mIsPulling) {
			if(mWakeLock!=null && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the player and destroys the video view. The like bitmaps are then dropped, so
		// Provider returns null, and the shared receiver is unregistered.
		mLivePlayer.stopPlay(true);
		if (mPullView != null) {
			mPullView.onDestroy();
		}
		if(mList != null) {
			mList.clear();
			mList = null;
		}
		if (receiver != null) {
			getApplication().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public void onBackPressed() {
		// While playing, back goes through closeLive's confirmation instead of leaving at once.
		if (mIsPulling) {
			closeLive();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Shows chat lines from listMessage. Tapping a name lets managers silence that user, and each
	 * row lays itself out by the line count of its text.
	 */
	private class TalkAdapter extends RecyclerView.Adapter {
		private Context context;
		private ArrayList<LiveTalkDataBean> mDataList;

		TalkAdapter(Context context) {
			this.context = context;
		}

		private void setData(ArrayList<LiveTalkDataBean> dataList) {
			this.mDataList = dataList;
			notifyDataSetChanged();
			// setData is only called right after a line is added, so the count is at least 1 and
			// the scroll target is the newest line.
			rvTalk.smoothScrollToPosition(talkAdapter.getItemCount() - 1);
		}

		@Override
		public int getItemCount() {
			return (mDataList!=null && mDataList.size()>0) ? mDataList.size() : 0;
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new ViewHolderTalk(LayoutInflater.from(context).inflate(R.layout.list_live_msg_talk, parent, false));
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			ViewHolderTalk viewHolder = (ViewHolderTalk) holder;
			// The name is masked for display, while the tag keeps the raw user id that
			// setUserSilent needs.
			viewHolder.tvUser.setText(Utils.maskMobileNumber(mDataList.get(position).getName()));
			viewHolder.tvUser.setTag(mDataList.get(position).getUser());
			viewHolder.tvUser.setOnClickListener(view -> {
				final String strUser = view.getTag().toString();
				// Own lines ("我") and non-managers get no action; managers get a dialog whose two
				// buttons call setUserSilent with type 0 or 1.
				if ("我".equals(strUser) || !mIsManager) {
					return;
				}
				dialogLiveUser = new DialogLiveUser(context,
						v -> setUserSilent(strUser, 0),
						v -> setUserSilent(strUser, 1));
				dialogLiveUser.show();
			});
			viewHolder.tvContent.setText(mDataList.get(position).getData());
			((TextView) viewHolder.tvContent).post(new Runnable() {
				@Override
				public void run() {
					Layout layout =  viewHolder.tvContent.getLayout();
					if(layout!=null) {
						if(layout.getLineCount() > 1) {
							viewHolder.layMessage.setOrientation(LinearLayout.VERTICAL);
						} else {
							viewHolder.layMessage.setOrientation(LinearLayout.HORIZONTAL);
						}
					}
				}
			});
		}

		/**
		 * Holds the row container, the name view and the text view of list_live_msg_talk.
		 */
		class ViewHolderTalk extends RecyclerView.ViewHolder {
			private LinearLayout layMessage;
			private TextView tvUser;
			private TextView tvContent;
			ViewHolderTalk(@NonNull View itemView) {
				super(itemView);
				layMessage = itemView.findViewById(R.id.layMessage);
				tvUser = itemView.findViewById(R.id.tvUser);
				tvContent = itemView.findViewById(R.id.tvContent);
			}
		}
	}
}
