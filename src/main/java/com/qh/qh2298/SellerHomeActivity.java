/*
 * Shows one seller's storefront. onCreate sets up the title bar, tabs and listeners, then requests
 * the seller's home record. On success, bindSellerHome fills in the header and badges, builds the
 * two product-list fragments in the tab pager, and starts requests for hot products, coupons and
 * spend-and-save offers. Hot products fill a looping pager of three per page, whose padding pages
 * at each end are swapped for real pages once scrolling stops. Coupons live in favourCards, which
 * the card row, the popup list and the claim request all share. Collecting, claiming from the
 * popup and chatting first send a logged-out user to the login screen, and onActivityResult
 * resumes the action that matches the request code.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.core.widget.NestedScrollView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mobstat.StatService;
import com.qh.image.ImageLoader;
import com.qh.common.AppConstants;
import com.qh.qh2298.WebActivity;
import com.qh.qh2298.adpater.HotGoodsViewPager;
import com.qh.qh2298.adpater.ViewPagerFragmentAdapter;
import com.qh.qh2298.fragment.AllFoodsFragment;
import com.qh.qh2298.fragment.NewFoodFragment;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.EditTextWithDel;
import com.qh.widget.FragmentViewPagerAdapter;
import com.qh.widget.MyActivity;
import com.qh.widget.MyFragmentActivity;
import com.qh.widget.NotifyingScrollView;
import com.qh.widget.QrCodeDialog;
import com.qh.widget.SelfAdapterViewPager;
import com.qh.widget.SellerHomeScrollView;
import com.qh.widget.ShareDialog;
import com.qh.widget.UnfoldHelper;
import com.qh.widget.WrapContentViewPager;
import com.braberia.cloud.ChatUserCard;
import com.braberia.cloud.RongCloudManager;
import com.tencent.tauth.Tencent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家详情
 */
public class SellerHomeActivity extends MyFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Taken from the "id" extra and never null after onCreate. bindSellerHome replaces it with the
	 * server's sellerId, and every later request, link and share URL reads the current value.
	 */
	private String sellerId = "";
	/**
	 * Filled from the "loginName" extra and then overwritten by the home response. startChat uses
	 * it, and the talk button does nothing for a logged-in user while it is empty.
	 */
	private String sellerLoginName = ""; //卖家融云账号
	private LayoutInflater inflater = null;
	private LinearLayout moreHotLayout = null;
	private LinearLayout reduceLayout = null;
	private ImageView collectButton = null;
	private WebView homeWebView = null;
	private EditTextWithDel searchEdit = null;

	/**
	 * One map per hot product, holding id, title, image and price. setupHotPager pads this list
	 * with blank entries up to three, so the carousel always has at least one full page.
	 */
	private List<Map<String, String>> hotProducts = null;

	private String sellerTitle = "";
	private String sellerLogo = "";
	private int allFoodsCount = 0;
	private int newFoodsCount = 0;
	private int hotCount = 0;
	/**
	 * Whether the current user has collected this seller. It comes from the home response, flips
	 * only after an add or delete request succeeds, and decides which of those two requests
	 * toggleFavorite sends.
	 */
	private boolean favorited = false;
	private boolean hasLoaded = false;
	/**
	 * Stays -1 until a coupon is tapped. receiveFavour indexes favourCards with it when building
	 * the request and again when the response arrives, so it must be a valid index and must not
	 * change while a claim is in flight.
	 */
	private int selectedFavourIndex = -1; //选中的优惠卷的坐标
	/**
	 * Request codes for the login screen. onActivityResult acts on the coupon, collect and talk
	 * codes to resume the action that needed a login.
	 */
	private static final int REQUEST_LOGIN_GENERAL = 100;
	private static final int REQUEST_LOGIN_COUPON = 101;
	private static final int REQUEST_LOGIN_COLLECT = 102;
	private static final int REQUEST_LOGIN_TALK = 103;

	@BindView(R.id.scrollView)
	SellerHomeScrollView myScroll;
	@BindView(R.id.layoutBottom)
	LinearLayout layoutBottom;
	@BindView(R.id.vipNum)  //vip会员的时间
	TextView vipNum;
	/**
	 * Page indices of the content pager: 0 is all products and 1 is new products. This matches the
	 * order in which setupFragments adds the fragments.
	 */
	private static final int TAB_INTRO = 0;

	private static final int TAB_NEW_FOODS = 1;

	/**
	 * Tab labels in display order. Their count splits the screen width into tabWidth.
	 */
	private TextView[] tabViews;
	private View tabIndicator;
	private WrapContentViewPager contentPager;
	private FragmentViewPagerAdapter contentAdapter;
	/**
	 * Pixel width of one tab, which is the screen width divided by the number of tabs. Two tabs on
	 * a 1080-pixel screen give 540.
	 */
	private int tabWidth;
	/**
	 * Current x translation of the indicator in pixels. After selectTab it always equals tabWidth
	 * times currentTab, and the next slide starts from it.
	 */
	private int indicatorOffset;//指示条位置

	@BindView(R.id.layoutIntro) //tab
	LinearLayout layoutIntro;
	@BindView(R.id.layoutSelect)
	LinearLayout layoutSelect;
	@BindView(R.id.newLayout)
	LinearLayout newLayout;
	private NotifyingScrollView contentScroll;
	View tabLayout;
	ImageButton backButton;
	ImageButton menuButton;
	private RelativeLayout titleLayout;
	ImageView titleImage;
	RelativeLayout sellerInfoLayout;
	/**
	 * Natural height of the title bar, measured in onCreate and passed to both product fragments.
	 */
	int headerHeight;
	private TextView allNumText;

	private TextView newNumText;

	private int currentTab = TAB_INTRO;
	private View dividerView;
	private View dividerTwoView;
	View footerView;

	@BindView(R.id.imgTwoCode)
	ImageView imgTwoCode;
	private SelfAdapterViewPager hotViewPager;
	/**
	 * Set by onPageSelected when the hot pager lands on a padding page. Once scrolling goes idle,
	 * onPageScrollStateChanged jumps to pendingPage and clears the flag.
	 */
	private boolean pageWrapPending;
	private int pendingPage;
	/**
	 * Content of the QR-code dialog, read from codeString in the home response. It stays null if
	 * the response has no such key.
	 */
	private String qrCodeString;
	private int pageOffset;
	private List<Map<String, String>> reduceList = null;
	NewFoodFragment newFoodFragment;
	AllFoodsFragment allFoodsFragment;
	List<Fragment> fragments;
	ViewPagerFragmentAdapter fragmentAdapter;

	private List<Map<String, String>> cachedList = null;
	/**
	 * Adapter of the coupon popup. It is null until the popup has been shown once, and each
	 * showing builds a new one.
	 */
	SimpleAdapter couponAdapter;
	private ImageView shareButton;
	/**
	 * Built on the first share tap from the sellerTitle, sellerLogo and sellerId values of that
	 * moment, then reused. Later changes to those values do not reach it.
	 */
	private ShareDialog shareDialog;
	/**
	 * Coupon list shared by the card row, the popup adapter and receiveFavour. loadFavourCards
	 * clears and refills this same list object rather than assigning a new one.
	 */
	private List<Map<String,String>> favourCards;
	String vipNumValue;
	LinearLayout moreLayout;
	LinearLayout hotLayout;
	LinearLayout hotMoreLayout;
	TextView hotNumText;
	int newFoodCount;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_seller_home);
		// Binding has to come before initTitleBar, because it attaches the scroll listener to the
		// bound myScroll.
		ButterKnife.bind(this);

		initTitleBar();

		// 获取商家的Id
		Intent intent = getIntent();
		// A missing extra becomes an empty string, so the later length checks and JSON parameters
		// never see null.
		sellerId = intent.getStringExtra("id");
		if (sellerId == null) {
			sellerId = "";
		}
		sellerLoginName = intent.getStringExtra("loginName");
		if (sellerLoginName == null) {
			sellerLoginName = "";
		}

		// 布局填充器
		inflater = LayoutInflater.from(this);

		// 首页网页
		homeWebView = (WebView) findViewById(R.id.webHome);
		// The page stays hidden until its first load finishes. bindSellerHome keeps it hidden when
		// urlShow decodes to an empty string.
		homeWebView.getSettings().setJavaScriptEnabled(true);
		homeWebView.setVisibility(View.GONE);
		homeWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// 设置为显示
				homeWebView.setVisibility(View.VISIBLE);
			}
		});

		findViewById(R.id.layBack).setOnClickListener(this);
		collectButton = (ImageView) findViewById(R.id.ivCollect);
		collectButton.setOnClickListener(this);
		moreHotLayout = (LinearLayout) findViewById(R.id.layMoreHot);
		moreHotLayout.setOnClickListener(this);
		shareButton = (ImageView) findViewById(R.id.imgShare);
		shareButton.setOnClickListener(this);

		// The coupon, offer and hot sections start hidden along with their dividers. Each one is
		// shown only when its own request returns at least one entry.
		findViewById(R.id.layFavorInfo).setVisibility(View.GONE);
		findViewById(R.id.layReduceInfo).setVisibility(View.GONE);
		moreHotLayout.setVisibility(View.GONE);
		findViewById(R.id.split_lineOne).setVisibility(View.GONE);
		findViewById(R.id.split_lineTwo).setVisibility(View.GONE);

		allNumText=(TextView) findViewById(R.id.all_num);
		newNumText=(TextView) findViewById(R.id.news_num);
		// Measuring with zero specs (UNSPECIFIED) returns the bar's natural height before any
		// layout pass has run.
		titleLayout.measure(0, 0);
		headerHeight = titleLayout.getMeasuredHeight();

		// These lists must exist before loadSellerHome, because its callbacks clear and fill them.
		hotProducts = new ArrayList<>();
		cachedList = new ArrayList<>();
		favourCards = new ArrayList<>();
		hotViewPager = (SelfAdapterViewPager) findViewById(R.id.hot_viewpager);
		// 加载商家首页
		loadSellerHome(false);
		tabViews = new TextView[]{
				(TextView) findViewById(R.id.tvIntro),
				(TextView) findViewById(R.id.tvSpec)};
		tabIndicator = findViewById(R.id.vMenuSwipe);
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: with a 1080-pixel-wide display and two labels, each tab is 540 pixels wide.
		tabWidth = (int) (dm.widthPixels / tabViews.length);

		layoutIntro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// contentPager is assigned only in bindSellerHome, so this listener and the next
				// rely on the home data having loaded. The count colors are set here because
				// refreshTabColors colors only the tab labels.
				selectTab(0);
				contentPager.setCurrentItem(0);
				contentPager.setCurrentPage(0);
				allNumText.setTextColor(getResources().getColor(R.color.orange));
				newNumText.setTextColor(getResources().getColor(R.color.clTabNoFocus));

			}
		});
		newLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(1);
				contentPager.setCurrentItem(1);
				contentPager.setCurrentPage(1);
				allNumText.setTextColor(getResources().getColor(R.color.clTabNoFocus));
				newNumText.setTextColor(getResources().getColor(R.color.orange));
			}
		});

	}
	@OnClick(R.id.imgTwoCode)
	void showTwoCode(){
		// Shows qrCodeString from the last home response.
		QrCodeDialog Dialog = new QrCodeDialog(this,qrCodeString);
		Dialog.show();
	}
	private void setupFragments() {
		// All products goes first and new products second, matching TAB_INTRO and TAB_NEW_FOODS.
		fragments.add(allFoodsFragment);
		fragments.add(newFoodFragment);
		fragmentAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(),fragments);
		contentPager.setAdapter(fragmentAdapter);
		// The offscreen limit equals the fragment count, so both product lists stay alive when
		// switching tabs.
		contentPager.setOffscreenPageLimit(fragments.size());
		contentPager.setCurrentItem(0);
		contentPager.setNoScroll(true);
		contentPager.setCurrentPage(0);
	}

	private void selectTab(int index) {
		// Does nothing when the tab is already selected, which avoids replaying the indicator
		// slide. Switching from 0 to 1 with 540-pixel tabs slides from 0 to 540 and stores 540.
		if (currentTab != index) {
			currentTab = index;
			refreshTabColors();
			CommonUtils.translateView(tabIndicator,
					indicatorOffset,
					tabWidth * index,
					0,0);
			indicatorOffset = tabWidth * index;
		}
	}

	private void refreshTabColors() {
		// currentTab gets the orange color and selected state; every other label gets the no-focus
		// color.
		for (int i = 0; i < tabViews.length; ++i) {
			if (i == currentTab) {
				tabViews[i].setTextColor(getResources().getColor(
						R.color.orange));
				tabViews[i].setSelected(true);
			} else {
				tabViews[i].setTextColor(getResources().getColor(
						R.color.clTabNoFocus));
				tabViews[i].setSelected(false);
			}
		}
	}
	/**
	 * 顶部的标题栏
	 */
	private void initTitleBar() {
		titleLayout = (RelativeLayout) findViewById(R.id.layTitle);
		// The bar starts as fully transparent white, so the header image shows through until the
		// page scrolls.
		titleLayout.setBackgroundColor(Color.argb(0x00, 0xff, 0xff, 0xff));
		// 背景变化
		myScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			int alpha = 0;
			int scrollOffset = 0;
			float ratio = 0.0f;

			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				//透明度变化
				if (scrollY < 255) {
					// Below 255 pixels the alpha roughly tracks scrollY. For example, scrollY 100
					// gives a ratio of about 0.39 and an alpha of about 100, while the icons stay
					// white for the dark header.
					ratio = (float) scrollY/255 ;
					alpha = (int) (255 * ratio);
					titleLayout.setBackgroundColor(Color.argb(alpha, 0xff, 0xff, 0xff));
					titleImage.setBackground(getResources().getDrawable(R.drawable.sort_with_word));
					menuButton.setImageResource(R.drawable.menu_white);
					backButton.setImageResource(R.drawable.new_title_back_witle);
				} else {
					// From 255 pixels down the bar is opaque white, so the icons switch to their
					// dark variants to stay visible.
					titleLayout.setBackgroundColor(Color.argb(255, 0xff, 0xff, 0xff));
					titleImage.setBackground(getResources().getDrawable(R.drawable.sort_gray_with_word));
					menuButton.setImageResource(R.drawable.menu);
					backButton.setImageResource(R.drawable.new_title_back);
				}
			}
		});

		tabLayout = findViewById(R.id.layoutTab);

		backButton = (ImageButton) findViewById(R.id.btnTitleBack);
		backButton.setImageResource(R.drawable.new_title_back_witle);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		findViewById(R.id.txtTitle).setVisibility(View.GONE);

		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layTitleSearch);
		findViewById(R.id.btnSearchType).setVisibility(View.GONE);
		relativeLayout.setVisibility(View.VISIBLE);

		searchEdit = (EditTextWithDel) findViewById(R.id.edtSearch);
		searchEdit.setHint(R.string.SellerHome_SearchHint);
		searchEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到商家的搜索页面
				Intent intent = new Intent(SellerHomeActivity.this,
						NewSellerSearchActivity.class);
				// The search field opens the seller search screen instead of taking input here. It
				// passes the sellerId current at click time.
				intent.putExtra("id", sellerId);
				startActivity(intent);
			}
		});

		titleImage = (ImageView) findViewById(R.id.imgTitleText);
		titleImage.setVisibility(View.VISIBLE);
		// The cast assumes the image's parent is a LinearLayout. The 10dp left margin is applied
		// before the listener is set.
		LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) titleImage.getLayoutParams();
		layoutParams.leftMargin= CommonUtils.dip2px(this,10);
		titleImage.setLayoutParams(layoutParams);
		titleImage.setBackground(getResources().getDrawable(R.drawable.sort_with_word));
		titleImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(SellerHomeActivity.this,SellerCategoryActivity.class);
				intent.putExtra("sellerId",sellerId);
				startActivity(intent);
			}
		});
		((RelativeLayout) findViewById(R.id.layCategory)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layProfile)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layTalk)).setOnClickListener(this);

		//右上角的菜单栏
		ArrayList<Map<String, Object>> mList = new ArrayList<>();
		// Each map's "action" string is what onMenuAction receives. The listener below reacts only
		// to "share" and "mine".
		mList.add(new HashMap<String, Object>(){
			{
				put("image", R.drawable.message);
				put("title",getString(R.string.menu_message));
				put("action","message");
			}
		});
		mList.add(new HashMap<String, Object>(){
			{
				put("image", R.drawable.product_home);
				put("title",getString(R.string.menu_home));
				put("action","home");
			}
		});
		mList.add(new HashMap<String, Object>(){
			{
				put("image", R.drawable.new_share);
				put("title",getString(R.string.menu_share));
				put("action","share");
			}
		});
		mList.add(new HashMap<String, Object>(){
			{
				put("image", R.drawable.mine);
				put("title","我的");
				put("action","mine");
			}
		});

		initTitleMenu(mList,new MyActivity.OnMenuActionListener() {

			@Override
			public void onMenuAction(String action) {
				if(action.equals("share")){
					//分享页面
					if (shareDialog == null) {
						// Builds the same lazily cached dialog as the share button in onClick, so
						// whichever path runs first creates it.
						String shareUrl = String.format(getString(R.string.Share_SellerHint2), sellerId);
						shareDialog=new ShareDialog(SellerHomeActivity.this,sellerTitle,getString(R.string.Share_SellerHint1),sellerLogo,shareUrl,"");
					}
					shareDialog.show();
				}else if(action.equals("mine")){
					Intent mIntent = new Intent();
					// Opens MainActivity with flag "1", the same extra the menu's "mine" entry
					// always sends.
					mIntent.putExtra("flag", "1");
					mIntent.setClass(SellerHomeActivity.this,
							MainActivity.class);
					startActivity(mIntent);

				}
			}
		});

		menuButton = (ImageButton) findViewById(R.id.btnTitleMenu);
		// The white icon matches the transparent bar; the scroll listener swaps it once the bar
		// turns opaque.
		menuButton.setImageResource(R.drawable.menu_white);
		findViewById(R.id.viewTitle).setVisibility(View.GONE);

	}

	/**
	 * 首页的信息
	 *
	 * @param forLogin 加载完成后是否打开聊天
	 */
	private void loadSellerHome(boolean forLogin) {
		// 隐藏底部栏
		findViewById(R.id.layoutBottom).setVisibility(View.GONE);
		// 异步加载数据动作的执行
		HandlerThread handlerThread = new HandlerThread(this,true);
		// Binds the loading display to these layouts while the home request runs. The three
		// follow-up requests use request(false, ...) without this binding.
		handlerThread.bindLoadingView((FrameLayout) findViewById(R.id.layAll), (LinearLayout)findViewById(R.id.layDispAll));
		// On success the order matters. The header is bound first, so sellerId and sellerLoginName
		// come from the response before the coupon and offer requests and the optional chat read
		// them.
		handlerThread.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusSuccess(JSONObject result)
					throws Exception {
				// 卖家首页加载完毕  百度统计
				StatService.onEvent(SellerHomeActivity.this, "SellerHome", "", 1);
				// 显示首页信息
				bindSellerHome(result);
				// 查询优惠卷
				loadFavourCards();
				// 满减卷
				loadReduceInfo();
				// 登录后打开聊天
				if (forLogin) {
					// Used after a login started from the talk button, so the chat opens with the
					// refreshed seller account and title.
					startChat();
				}
				// 底部栏
				findViewById(R.id.layoutBottom).setVisibility(View.VISIBLE);
			}
			@Override
			public void ProcessStatusError(int resultValue, int errorCode,
										   String message) {
				// A resultValue of 2 shows the message and closes the screen. Any other error only
				// shows a toast and keeps the screen open.
				if (resultValue == 2) {
					CommonUtils.showMessage(SellerHomeActivity.this, message);
					finish();
				} else {
					// 处理错误信息
					Toast.makeText(SellerHomeActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}

		});
		JSONObject parameters = new JSONObject();
		try {
			// Sends the stored login name and password together with both seller identifiers. The
			// JSONException catch only logs the error, and the request is still sent.
			parameters.put("userId", AppConstants.userName);
			parameters.put("userPwd", AppConstants.loginPwd);
			parameters.put("sellerId", sellerId);
			parameters.put("sellerLoginName", sellerLoginName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		handlerThread.requestWithLoading(true, "getSellerHome", parameters.toString());
	}

	/**
	 * 显示商家首页信息
	 */
	protected void bindSellerHome(JSONObject resultData) throws Exception {
		// getString returns the value as text. An empty string means no seller data came back, and
		// nothing is bound.
		if (resultData.getString("returnData").length() > 0) {
			JSONObject currentData = resultData.getJSONObject("returnData");
			if (currentData.has("sellerId")) {
				// The id is replaced before loadHotProducts and the fragments read it, so every
				// follow-up uses the server's value.
				this.sellerId = currentData.getString("sellerId");
			}

			// 显示热卖产品
			loadHotProducts();

			// Fragments and their list are rebuilt on every bind, including the second load after
			// a chat login, and the pager gets a new adapter.
			contentPager = (WrapContentViewPager) findViewById(R.id.viewpager);
			//获取最新和全部的相关的信息,实现数据的加载
			newFoodFragment=new NewFoodFragment(contentPager,sellerId,newNumText,headerHeight,myScroll);
			allFoodsFragment=new AllFoodsFragment(contentPager,headerHeight,myScroll);

			//加载全部菜品的数量
			allNumText.setText(currentData.getString("numsAll"));
			// Integer.valueOf throws NumberFormatException for a non-numeric numsAll. That stops
			// the rest of the binding and propagates out of ProcessStatusSuccess.
			allFoodsCount = Integer.valueOf(currentData.getString("numsAll"));
			//全部加载数据
			allFoodsFragment.setSearchParams(allFoodsCount, sellerId, "0", "", 0);
			fragments=new ArrayList<>();
			fragments.clear();
			setupFragments();

			if (currentData.has("codeString")){
				qrCodeString=currentData.getString("codeString");
			}
			if (currentData.has("loginName")) {
				this.sellerLoginName = currentData.getString("loginName");
			}
			if(currentData.has("numsVIP")){
				this.vipNumValue=currentData.getString("numsVIP");
				// The VIP count is shown with the 年 (years) suffix.
				vipNum.setText(this.vipNumValue+"年");
			}
			// 设置商家的抬头
			sellerTitle = URLDecoder.decode(currentData.getString("title"),
					"UTF-8");
			// sellerTitle is decoded as UTF-8 above. It feeds this label, the share dialog and the
			// chat title.
			TextView textTitle = (TextView) findViewById(R.id.tvTitle);
			textTitle.setText(sellerTitle);

			sellerLogo = currentData.getString("imgLogo");
			if (sellerLogo.length() > 0) {

				ImageLoader.displayImage("/shopapp/cache/",
						(ImageView) findViewById(R.id.imgLogo),
						sellerLogo,
						(int) getResources().getDimension(
								R.dimen.product_list_image_width),
						(int) getResources().getDimension(
								R.dimen.product_list_image_height),
						R.drawable.product_default,
						null);
			}
			// 是否是官方直营商家
			ImageView imageZhi = (ImageView) findViewById(R.id.imgZhi);
			// Each badge is visible only when its flag is exactly "1"; any other value hides it.
			if (currentData.getString("flagAuth").equals("1")) {
				imageZhi.setVisibility(View.VISIBLE);
			} else {
				imageZhi.setVisibility(View.GONE);
			}
			ImageView imageYou = (ImageView) findViewById(R.id.imgYou);
			if (currentData.getString("flagHigh").equals("1")) {
				imageYou.setVisibility(View.VISIBLE);
			} else {
				imageYou.setVisibility(View.GONE);
			}
			// 是否是安全经营店铺
			ImageView imageZheng = (ImageView) findViewById(R.id.imgZheng);
			if (currentData.getString("flagSafe").equals("1")) {
				imageZheng.setVisibility(View.VISIBLE);
			} else {
				imageZheng.setVisibility(View.GONE);
			}

			if (currentData.has("favorite")) {
				favorited = currentData.getString("favorite").equals("1");
			}
			// Called even without a favorite key, so the icon then shows the previous value of
			// favorited.
			updateCollectIcon(favorited);
			// 加载首页的页面信息
			if (currentData.has("urlShow")) {
				String url = URLDecoder.decode(currentData.getString("urlShow"),
						"UTF-8");
				if (url.length() > 0) {
					// The WebViewClient in onCreate reveals the view when this page finishes
					// loading.
					homeWebView.loadUrl(url);
				} else {
					homeWebView.setVisibility(View.GONE);
				}
			}
			// Reveals the main content only after the header fields are bound.
			findViewById(R.id.layDispAll).setVisibility(View.VISIBLE);
		}

	}

	// 加载热卖产品
	private void loadHotProducts() {
		// The hot list is requested without binding a loading view, so it fills in after the main
		// content appears.
		HandlerThread handlerThread = new HandlerThread(this,true);
		handlerThread.setCallback(
				new HandlerThread.StatusCallback() {
					@Override
					public void ProcessStatusSuccess(JSONObject result)
							throws Exception {
						JSONArray productArr = result.getJSONObject("returnData")
								.getJSONArray("productList");
						// An empty product list keeps the previous entries and leaves the carousel
						// hidden.
						if (productArr.length() > 0) {//热卖的商品信息的存储
							hotProducts.clear();
							for (int i = 0; i < productArr.length(); i++) {
								JSONObject productData = (JSONObject) productArr.opt(i);
								Map<String, String> productInfo = new HashMap<>();
								// Every field is URL-decoded as UTF-8 before storage, so the pager
								// adapter receives plain text.
								productInfo.put("id",URLDecoder.decode(productData.getString("id"),"UTF-8"));
								productInfo.put("title",
										URLDecoder.decode(productData.getString("title"), "UTF-8"));
								productInfo.put("image", URLDecoder.decode(productData.getString("image"), "UTF-8"));
								productInfo.put("price",
										URLDecoder.decode(productData.getString("price"), "UTF-8"));
								hotProducts.add(productInfo);
							}
							//显示热卖轮播
							setupHotPager();
						}
					}
					// Errors are ignored, so the hot section simply stays hidden.
					@Override
					public void ProcessStatusError(int resultValue,
												   int errorCode, String message) {
					}
				});
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("sellerId", sellerId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		handlerThread.request(false, "getSellerGoodsHot", parameters.toString());
	}

	// 显示热卖轮转信息
	private void setupHotPager() {

		// The hot section and its divider appear only once at least one product has arrived.
		moreHotLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.split_lineTwo).setVisibility(View.VISIBLE);

		// The gap between pages is 30 pixels.
		hotViewPager.setPageMargin(30);

		List<View> viewList=new ArrayList<>();
		//补充空属性的问题
		if(hotProducts.size() == 2){
			Map<String,String> data=new HashMap<>();
			data.put("id","");
			data.put("title","");
			data.put("image","");
			data.put("price","");
			hotProducts.add(data);
			hotViewPager.setCurrentItem(0);
		}
		else if(hotProducts.size() == 1)
		{
			for(int i=0; i<2; i++)
			{
				Map<String,String> data=new HashMap<>();
				data.put("id","");
				data.put("title","");
				data.put("image","");
				data.put("price","");
				hotProducts.add(data);
			}
			hotViewPager.setCurrentItem(0);
		}
		else
		{
			hotViewPager.setCurrentItem(2);
		}
		//头部与尾部都占用一个View
		for(int i=0; i<(hotProducts.size()/3)+2; i++)
		{
			// Creates one view per page: size/3 real pages plus a leading and a trailing padding
			// page. For example, 7 products give 2 real pages and 4 views, and integer division
			// drops the leftover item from the page count.
			View view2 = View.inflate(this, R.layout.item_hot_viewpager, null );
			viewList.add(view2);
		}
		HotGoodsViewPager pager=new HotGoodsViewPager(hotProducts,this,viewList);
		hotViewPager.setAdapter(pager);
		// With at least two real pages, the pager starts on index 2 without animation.
		if (hotProducts.size() >= 6) {
			hotViewPager.setCurrentItem(2, false);
		}
		// Removing first keeps the activity registered only once when setupHotPager runs again
		// after a reload.
		hotViewPager.removeOnPageChangeListener(this);
		hotViewPager.addOnPageChangeListener(this);
		setupPageIndicator();
	}

	/**
	 * 优惠卡片
	 */
	private void loadFavourCards() {
		// Sends the login credentials along with sellerId. The status of each coupon depends on
		// who is asking.
		HandlerThread handlerThread = new HandlerThread(this,true);
		handlerThread.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusSuccess(JSONObject result)
					throws Exception {
				JSONArray favourArr = result.getJSONObject("returnData")
						.getJSONArray("favourList");
				// An empty list leaves the current cards and the section as they were.
				if (favourArr.length() > 0) {
					// Clearing in place keeps the popup adapter, which was built on this list,
					// seeing the new data.
					if (favourCards != null) {
						favourCards.clear();
					}

					for (int i = 0; i < favourArr.length(); i++) {
						JSONObject favourData = favourArr.getJSONObject(i);
						Map<String, String> dataInfo = new HashMap<>();
						dataInfo.put("id", favourData.getString("id"));
						dataInfo.put("timeBegin",
								favourData.getString("timeBegin"));
						dataInfo.put("timeEnd", favourData.getString("timeEnd"));
						dataInfo.put("mnyLimit",
								favourData.getString("mnyLimit"));
						dataInfo.put("mnyFavour",
								favourData.getString("mnyFavour"));
						dataInfo.put("status", favourData.getString("status"));
						favourCards.add(dataInfo);
					}

					// The cards are built before the section is made visible.
					showFavourCards();
					findViewById(R.id.layFavorInfo).setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void ProcessStatusError(int resultValue, int errorCode,
										   String message) {
				// A toast appears only when the server sent a message; the section is hidden
				// either way.
				if (message.length() > 0) {
					Toast.makeText(SellerHomeActivity.this, message,
							Toast.LENGTH_LONG).show();
				}
				findViewById(R.id.layFavorInfo).setVisibility(View.GONE);
			}
		});
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("userId", AppConstants.userName);
			parameters.put("userPwd", AppConstants.loginPwd);
			parameters.put("sellerId", sellerId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		handlerThread
				.request(false, "getSellerFavourList", parameters.toString());
	}

	// 满减信息
	private void loadReduceInfo() {
		HandlerThread handlerThread = new HandlerThread(this,true);
		handlerThread.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusSuccess(JSONObject result)
					throws Exception {
				JSONArray resultArr = result.getJSONObject("returnData")
						.getJSONArray("reduceList");
				// The section stays hidden when there are no offers.
				if (resultArr.length() > 0) {

					LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layReduceMain);
					final LinearLayout moreLayout = (LinearLayout) findViewById(R.id.layReduceMore);
					// Both containers are emptied first, so a repeat load does not duplicate rows.
					mainLayout.removeAllViews();
					moreLayout.removeAllViews();

					final ImageView arrowImage = (ImageView) findViewById(R.id.ivArrowReduceMore);

					for (int i = 0; i < resultArr.length(); i++) {
						JSONObject json = resultArr.getJSONObject(i);
						String limitValue = json.getString("mnyLimit");
						String favourValue = json.getString("mnyFavour");
						String beginDate = json.getString("timeBegin");
						String endDate = json.getString("timeEnd");

						// The first two offers always show, and the expand controls stay hidden.
						// With two or fewer offers, nothing is foldable.
						if (i < 2) {
							addReduceItem(mainLayout, limitValue, favourValue,
									beginDate, endDate);
							findViewById(R.id.sellerReduceUnfolder)
									.setVisibility(View.GONE);
							findViewById(R.id.ivArrowReduceMore)
									.setVisibility(View.GONE);
							continue;
						}
						// The third offer reveals the expand controls and goes into the folded
						// container. Its click handler is created only once, here. Example: 4
						// offers give 2 visible rows and 2 folded ones.
						if (i == 2) {
							findViewById(R.id.sellerReduceUnfolder)
									.setVisibility(View.VISIBLE);
							findViewById(R.id.ivArrowReduceMore)
									.setVisibility(View.VISIBLE);
							addReduceItem(moreLayout, limitValue, favourValue,
									beginDate, endDate);
							// 折叠动画控制
							final UnfoldHelper uf = new UnfoldHelper();
							// The helper animates moreLayout, the same container that holds the
							// folded rows.
							uf.setTarget(moreLayout);
							findViewById(R.id.layReduceUnfold)
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View view) {
											// The arrow is chosen from the state before toggling:
											// expanded now means the list is about to close, so it
											// shows down.
											if (uf.isExpanded()) {
												// 关闭
												arrowImage.setImageDrawable(getResources()
														.getDrawable(
																R.drawable.icon_arrow_down));
											} else {
												// 打开
												arrowImage.setImageDrawable(getResources()
														.getDrawable(
																R.drawable.icon_arrow_up));
											}
											uf.toggle();
										}
									});
							continue;
						}
						// Offers from the fourth onward join the folded container without creating
						// another handler.
						addReduceItem(moreLayout, limitValue, favourValue,
								beginDate, endDate);
					}
					// Shown only when at least one offer exists, together with its divider.
					findViewById(R.id.layReduceInfo).setVisibility(View.VISIBLE);
					findViewById(R.id.split_lineOne).setVisibility(View.VISIBLE);

				}
			}

			// Inflates one offer row, formats both amounts with the same price string and the date
			// range with the coupon validity string, and adds it with a 12dp top margin.
			private void addReduceItem(LinearLayout layout, String limitValue,
									   String favourValue, String beginDate, String endDate) {
				View reduceView = LayoutInflater.from(
						SellerHomeActivity.this).inflate(
						R.layout.item_seller_home_reduce, null);
				// 填充数据
				TextView textLimit = (TextView) reduceView
						.findViewById(R.id.tvMnyLimit);
				TextView textFavour = (TextView) reduceView
						.findViewById(R.id.tvMnyFavour);
				TextView textLimitDate = (TextView) reduceView
						.findViewById(R.id.tvReduceLimit);

				textLimit.setText(String.format(
						getString(R.string.SellerHome_Price), limitValue));
				textFavour.setText(String.format(
						getString(R.string.SellerHome_Price), favourValue));
				textLimitDate.setText(String.format(
						getString(R.string.SellerHome_FavourCardUseTime),
						beginDate, endDate));
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.topMargin = CommonUtils.dip2px(SellerHomeActivity.this, 12);
				reduceView.setLayoutParams(layoutParams);
				layout.addView(reduceView);
			}

			@Override
			public void ProcessStatusError(int resultValue, int errorCode,
										   String message) {
				Toast.makeText(SellerHomeActivity.this, message,
						Toast.LENGTH_LONG).show();
			}
		});
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("sellerId", sellerId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		handlerThread
				.request(false, "getSellerReduceList", parameters.toString());
	}

	// 优惠卷
	protected void showFavourCards() {
		// The "more" link opens the popup that lists every coupon with its claim status.
		findViewById(R.id.scrollviewFavourCard).setVisibility(View.VISIBLE);
		TextView moreText=(TextView) findViewById(R.id.more);
		moreText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 全部优惠卷
				showCouponPopup();
			}
		});
		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.layFavorCard);
		// Old cards are removed, so refilling favourCards never shows duplicates.
		parentLayout.removeAllViews();
		for (int i = 0; i < favourCards.size(); i++) {
			View view = (View) getLayoutInflater().inflate(R.layout.layout_seller_home_favour_card, null);

			((TextView) view.findViewById(R.id.tvLimit)).setText(String.format(
					getString(R.string.SellerHome_FavourCardLimit),
					favourCards.get(i).get("mnyLimit")));
			((TextView) view.findViewById(R.id.tvValue)).setText(favourCards
					.get(i).get("mnyFavour"));
			((TextView) view.findViewById(R.id.tvUseTime)).setText(String
					.format(getString(R.string.SellerHome_FavourCardUseTime),
							favourCards.get(i).get("timeBegin"), favourCards
									.get(i).get("timeEnd")));
			// The tag stores the card's position in favourCards, so the click handler can recover
			// it.
			view.setTag(i);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping a card claims it at once using the tagged index; there is no status
					// or login check on this path.
					selectedFavourIndex = (Integer)v.getTag();
					receiveFavour();
				}
			});

			// -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height, with a 10dp gap after each
			// card.
			LinearLayout.LayoutParams contentLP = new LinearLayout.LayoutParams(
					-2, -1);
			contentLP.rightMargin = CommonUtils.dip2px(this,10);
			view.setLayoutParams(contentLP);
			parentLayout.addView(view);
		}
	}
	/**
	 * popuwindow弹出框
	 */
	private void showCouponPopup() {
		// Builds a new popup each time it is opened, full width and wrapping its content height.
		View couponView = (View) inflater.inflate(R.layout.coupon_layout, null);
		final PopupWindow popupWindow = new PopupWindow(couponView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);  //设置弹出窗口的大小
		popupWindow.setFocusable(true); // 设置为交互式，设置为false后，按返回键不能退出
		// With a background drawable set, the popup handles outside touches and the back key and
		// dismisses itself.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// The screen dims to half alpha while the popup is open; the dismiss listener restores it.
		setWindowAlpha(0.5f);
		//从下到上的弹出动画
		couponView.setAnimation(AnimationUtils.loadAnimation(this,R.anim.push_bottom_in));
		final TextView close = (TextView) couponView.findViewById(R.id.close);
		final ListView couponList = (ListView) couponView
				.findViewById(R.id.coupon_list);
		//关闭
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭弹出框
				popupWindow.dismiss();
			}
		});

		// The from/to arrays are empty because getView binds every row by hand from favourCards.
		couponAdapter = new SimpleAdapter(this,
				favourCards, R.layout.item_coupon_layout,
				new String[] {}, new int[] {
		}) {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				// Inflates a fresh row on every call and ignores convertView.
				View v = inflater.inflate(R.layout.item_coupon_layout, parent, false);

				((TextView) v.findViewById(R.id.mnyFavour)).setText(favourCards.get(position).get("mnyFavour"));
				((TextView) v.findViewById(R.id.tvLimit)).setText(String.format(
						getString(R.string.SellerHome_FavourCardLimit), favourCards.get(position).get("mnyLimit")));
				((TextView) v.findViewById(R.id.tvUseTime)).setText("有效期："+String.format(
						getString(R.string.SellerHome_FavourCardUseTime), favourCards.get(position).get("timeBegin"), favourCards.get(position).get("timeEnd")));

				TextView status = (TextView) v.findViewById(R.id.text_status);

				// Status "0" is claimable and "1" is already claimed; any other value gets the
				// second status text.
				if (favourCards.get(position).get("status").equals("0")) {
					status.setText("立刻领取");
					status.setTextColor(getResources().getColor(R.color.white));
				} else if (favourCards.get(position).get("status").equals("1")){
					status.setTextColor(getResources().getColor(R.color.clColorCCC));
					status.setText(getString(R.string.SellerHome_FavourCardStatus1));
				} else {
					status
							.setTextColor(getResources().getColor(
									R.color.clColorCCC));
					status.setText(getString(R.string.SellerHome_FavourCardStatus2));
				}
				status.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only claimable coupons react. Without a login the index is stored, and
						// after a successful login onActivityResult reloads the coupons instead of
						// claiming.
						if (favourCards.get(position).get("status").equals("0")){
							selectedFavourIndex = position;
							// 领取
							if (!AppConstants.isLogin) {
								Intent intent = new Intent(SellerHomeActivity.this, LoginActivity.class);
								startActivityForResult(intent, REQUEST_LOGIN_COUPON);
							}else {
								receiveFavour();
							}
						}
					}
				});
				return v;
			}

		};
		couponList.setAdapter(couponAdapter);
		// The popup is anchored to the bottom of the window.
		popupWindow.showAtLocation(couponView, Gravity.BOTTOM, 0, 0);
		// 消失的时候触发
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			// Brings the window back to full opacity however the popup was closed.
			@Override
			public void onDismiss() {
				//恢复页面背景的透明度
				setWindowAlpha(1.0f);
			}
		});
	}
	/**
	 * 设置页面窗口的透明度
	 */
	private void setWindowAlpha(float alpha){
		// Sets the alpha of the whole activity window; 1.0 is fully opaque.
		WindowManager.LayoutParams	lp=getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}
	// 领取优惠卷  领取操作
	private void receiveFavour() {
		// The request sends the favourId of the entry at selectedFavourIndex.
		HandlerThread handlerThread = new HandlerThread(this,true);
		handlerThread.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusSuccess(JSONObject result)
					throws Exception {
				Toast.makeText(SellerHomeActivity.this, "恭喜您领取成功", Toast.LENGTH_LONG).show();
				// Marking the same map as claimed updates the popup row and any later view that
				// reads favourCards.
				favourCards.get(selectedFavourIndex).put("status", "1");
				// 弹出框未打开过时列表适配器尚未创建
				if (couponAdapter != null) {
					couponAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void ProcessStatusError(int resultValue, int errorCode,
										   String message) {
				// Every error shows one fixed message, saying the coupon was already claimed or is
				// used up, whatever the server replied.
				Toast.makeText(SellerHomeActivity.this, "您已领取过此优惠券或者优惠券已被领完了", Toast.LENGTH_LONG).show();
			}
		});
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("userId", AppConstants.userName);
			parameters.put("userPwd",AppConstants.loginPwd);
			parameters.put("favourId", favourCards.get(selectedFavourIndex).get("id"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Uses request(true, ...) like the collect toggle, unlike the read-only list requests.
		handlerThread.request(true, "setUserCollectFavour", parameters.toString());
	}
	/**
	 * 聊天功能
	 */
	protected void startChat() {
		/* 启动单聊 */
		RongIM.getInstance().startPrivateChat(this, sellerLoginName,
				sellerTitle);

		// 更新会话卡片样式
		ChatUserCard chatData = new ChatUserCard();
		// The card holds the same id, name and logo as the chat, so the conversation shows the
		// seller's details.
		chatData.setUserId(sellerLoginName);
		chatData.setUserName(sellerTitle);
		chatData.setPortraitUrl(sellerLogo);
		// The card is set only if the manager instance exists; the user-info cache is refreshed in
		// either case.
		if (RongCloudManager.getInstance() != null) {
			RongCloudManager.getInstance().setChatUserCard(chatData);
		}
		UserInfo chatUser = new UserInfo(sellerLoginName, sellerTitle, Uri.parse(sellerLogo));
		RongIM.getInstance().refreshUserInfoCache(chatUser);
	}

	/**
	 * Picks the filled icon for a collected seller and the outline icon otherwise.
	 */
	private void updateCollectIcon(boolean favored) {
		if (favored) {
			collectButton
					.setBackgroundResource(R.drawable.seller_collected);
		} else {
			collectButton
					.setBackgroundResource(R.drawable.seller_collect);
		}
	}

	// 收藏
	private void toggleFavorite() {
		// Built with the one-argument constructor, unlike the other requests in this class.
		HandlerThread handlerThread = new HandlerThread(this);
		handlerThread.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusSuccess(JSONObject result)
					throws Exception {
				// The icon and toast are chosen from the state before the flip: collected means
				// this was a delete.
				if (favorited) {
					collectButton
							.setBackgroundResource(R.drawable.seller_collect);
					Toast.makeText(
							SellerHomeActivity.this,
							getString(R.string.SellerHome_FavoriteDelOkHint),
							Toast.LENGTH_SHORT).show();
				} else {
					collectButton
							.setBackgroundResource(R.drawable.seller_collected);
					Toast.makeText(
							SellerHomeActivity.this,
							getString(R.string.SellerHome_FavoriteAddOkHint),
							Toast.LENGTH_SHORT).show();
				}
				// The flag flips only here, after a successful response. An error leaves both the
				// flag and the icon unchanged.
				favorited = !favorited;
				updateCollectIcon(favorited);
				// 用于刷新收藏夹的标识
				if (!favorited) {
					// RESULT_OK is set when the seller was just removed from the collection;
					// re-adding sets RESULT_CANCELED.
					setResult(RESULT_OK);
				} else {
					setResult(RESULT_CANCELED);
				}
			}
			@Override
			public void ProcessStatusError(int resultValue, int errorCode,
										   String message) {

			}
		});
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("userId", AppConstants.userName);
			parameters.put("userPwd", AppConstants.loginPwd);
			parameters.put("sellerId", sellerId);
			// The channel value from the manifest metadata is sent only with an add request.
			if (!favorited) {
				parameters.put("channel", CommonUtils.getMetaData(this,"BaiduMobAd_CHANNEL"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The current flag chooses between the delete and the add endpoints.
		if (favorited) {
			handlerThread.request(true, "delFavSeller", parameters.toString());
		} else {
			handlerThread.request(true, "addFavSeller", parameters.toString());
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		String url;
		// Dispatches clicks for every view that registered this activity as its listener.
		switch (view.getId()) {
			case R.id.ivCollect:
				// A logged-out user goes to the login screen, and the toggle runs after a
				// successful login.
				if (!AppConstants.isLogin) {
					// 如果没有登录，跳转到登录界面
					intent = new Intent(this, LoginActivity.class);
					startActivityForResult(intent, REQUEST_LOGIN_COLLECT);
				} else {
					toggleFavorite();
				}
				break;
			case R.id.layCategory:
				intent = new Intent(this, SellerCategoryActivity.class);
				intent.putExtra("sellerId", sellerId);
				startActivity(intent);
				break;
			case R.id.layProfile:
				intent = new Intent(this, WebActivity.class);
				// The seller profile page is opened with sellerId as the shop parameter.
				url = String.format("https://m.shopapp.example/app/shopaboutNew.aspx?shopid=%s", sellerId);
				intent.putExtra("title",
						getString(R.string.Title_SellerProfile));
				intent.putExtra("url", url);
				intent.putExtra("sSellerLoginName", sellerLoginName);
				intent.putExtra("sSellerName", sellerTitle);
				intent.putExtra("sSellerImage", sellerLogo);
				// Passes the seller details and the current favorite state to the web screen.
				intent.putExtra("bFavorited", favorited);
				intent.putExtra("sSellerId", sellerId);
				startActivity(intent);
				break;
			case R.id.layTalk:
				if (!AppConstants.isLogin) {
					// 如果没有登录，跳转到登录界面
					intent = new Intent(this, LoginActivity.class);
					startActivityForResult(intent, REQUEST_LOGIN_TALK);
				} else {
					// A logged-in user with no seller account gets no response.
					if (sellerLoginName.length() > 0) {
						startChat();
					}
				}
				break;
			case R.id.btnTitleBack:
				finish();
				break;
			case R.id.imgShare:
				if(shareDialog == null){
					String shareUrl = String.format(getString(R.string.Share_SellerHint2), sellerId);
					shareDialog=new ShareDialog(SellerHomeActivity.this,sellerTitle,getString(R.string.Share_SellerHint1),sellerLogo,shareUrl,"");
				}
				shareDialog.show();
				break;
			case R.id.layNumsNew:
				// Opens the new-products page only while newFoodsCount is positive.
				if (newFoodsCount > 0) {
					Intent i = new Intent(this, WebActivity.class);
					url = String
							.format("https://www.shopapp.example/mshop/ShopNewProducts.aspx?shopId=%s",
									sellerId);
					i.putExtra("title",
							getString(R.string.SellerHome_NewHint));
					i.putExtra("url", url);
					startActivity(i);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the Tencent SDK first, whatever its request code, before the login
		// results are handled.
		Tencent.onActivityResultData(requestCode, resultCode, data, null);
		// Results other than RESULT_OK, such as a cancelled login, resume nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_LOGIN_COUPON:
					loadFavourCards();
					break;
				case REQUEST_LOGIN_COLLECT:
					toggleFavorite();
					break;
				case REQUEST_LOGIN_TALK:
					// Talk reloads the whole home record with forLogin set, so the chat starts
					// with the freshly returned seller account.
					loadSellerHome(true);
					break;
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// State 0 is idle. The jump runs without animation only after the swipe has settled, so
		// the switch from padding page to real page is not visible.
		if (state == 0 && pageWrapPending) {
			pageWrapPending = false;
			hotViewPager.setCurrentItem(pendingPage, false);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		int page = position;
		// Maps padding pages to real ones. With 2 real pages (4 views), position 0 maps to page 2
		// and position 3 maps to page 1; positions 1 and 2 map to themselves and schedule nothing.
		if (position == 0) {
			page = hotProducts.size() / 3;
		} else if (position == hotProducts.size() / 3 + 1) {
			page = 1;
		}
		if (position != page) {
			pageWrapPending = true;
			pendingPage = page;
		}

	}

	private void setupPageIndicator() {
		// Draws one dot per real page, size/3 in total, removing any earlier dots first.
		LinearLayout viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		viewGroup.removeAllViews();

		final ImageView[] titleBarTabIndicatorViews = new ImageView[hotProducts
				.size() / 3];

		for (int i = 0; i < hotProducts.size() / 3; i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = CommonUtils.dip2px(this,5);
			layoutParams.rightMargin = CommonUtils.dip2px(this,5);

			// Index 1 is the second dot; with a single real page, no dot starts highlighted.
			if (i == 1) {
				imageView.setBackgroundResource(R.drawable.icon_point_force);
			} else {
				imageView.setBackgroundResource(R.drawable.icon_point_unforce);
			}
			imageView.setLayoutParams(layoutParams);
			viewGroup.addView(imageView);
			titleBarTabIndicatorViews[i] = imageView;
		}
		// This listener is set separately from the one added in setupHotPager, and both react to
		// page changes.
		hotViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// View position 1 is the first real page, so the position minus one gives the dot
				// index. Padding pages 0 and size/3+1 match no dot until the wrap jump lands.
				int curPosition = position - 1;
				for (int i = 0; i < titleBarTabIndicatorViews.length; i++) {
					if (i == curPosition) {
						titleBarTabIndicatorViews[i]
								.setBackgroundResource(R.drawable.icon_point_force);
					} else {
						titleBarTabIndicatorViews[i]
								.setBackgroundResource(R.drawable.icon_point_unforce);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Opens product details for a clicked list row. The adapter must supply Map<String,String>
	 * items that contain an "id" key.
	 */
	public AdapterView.OnItemClickListener productClickListener  = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The unchecked cast depends on the adapter's item type; a missing "id" throws
			// NullPointerException on toString.
			Map<String,String> map = (Map<String,String>)parent.getItemAtPosition(position);
			Intent intent = new Intent(SellerHomeActivity.this, ProductDetailFragmentActivity.class);
			intent.putExtra("id", map.get("id").toString());
			startActivity(intent);

		}
	};
}
