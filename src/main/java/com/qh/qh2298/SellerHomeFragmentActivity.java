/*
 * Shows one seller's shop page: header, banners, hot products, coupons, full-reduction and freight
 * offers, plus two pages that hold the all-goods and new-goods fragments. onCreate wires the views
 * and calls getSellerHomeData. Its success callback fills the header and pager through
 * ProcessReturnData, which also starts the hot-product request, and then starts the coupon and
 * reduce requests. Each response fills one of the shared lists (listHotGoods, listFavour,
 * listFreight, listReduce) and redraws its own section. Login-gated actions go to LoginActivity
 * first and resume in onActivityResult, keyed by the REQUEST_CODE_* constants.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.baidu.mobstat.StatService;
import com.qh.common.AppConstants;
import com.qh.qh2298.fragment.SellerAllGoodsFragment;
import com.qh.qh2298.fragment.SellerNewGoodsFragment;
import com.qh.qh2298.util.DialogSellerFavour;
import com.qh.qh2298.util.DialogSellerFreight;
import com.qh.qh2298.util.DialogSellerReduce;
import com.app.utils.CommonUtils;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.EditTextWithDel;
import com.qh.widget.MyChangeScrollView;
import com.qh.widget.MyFragmentActivity;
import com.qh.widget.QrCodeDialog;
import com.qh.widget.RecycleViewLayoutManager;
import com.qh.widget.SellerHomeScrollView;
import com.qh.widget.ShareDialog;
import com.qh.widget.WrapContentViewPager;
import com.braberia.cloud.UserInfo2;
import com.braberia.cloud.UserInfoCache;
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
 * Holds the state for one seller page. sSellerId and sSellerLoginName come from the launching
 * intent and may be replaced by the server's values in ProcessReturnData. Every later request and
 * intent reads the current values.
 */
public class SellerHomeFragmentActivity extends MyFragmentActivity implements OnClickListener, OnPageChangeListener {
    /**
     * Never null after onCreate: a missing "id" extra becomes an empty string, and
     * ProcessReturnData may replace it with the server's sellerId before the fragments and the
     * hot-product request use it.
     */
    private String sSellerId = "";
    private String sSellerLoginName = "";

    private SellerAllGoodsFragment allGoodsFragment;
    private SellerNewGoodsFragment newGoodsFragment;

    private TextView tvNumsAll, tvNumsNew;
    private WrapContentViewPager viewPager;
    /**
     * Set when the intent's "type" extra equals "1". ProcessReturnData then opens the new-goods
     * page once the pager exists.
     */
    private Boolean isNewProductsPage = false;

    private Context context;
    private List<Fragment> fragments;

    //非滑动布局高度
    private int heightTopBottom;

    private RelativeLayout layTitle;
    private ImageButton btnTitleBack, btnTitleMenu;
    private ShareDialog dialogShare;
    private LayoutInflater inflater = null;
    /**
     * Width of one top-menu tab in pixels: the screen width divided by the number of tabs in
     * tvGroups. It is also the step by which vMenuSwipe slides in DetailMoreClick.
     */
    private int ScrollWidth;
    private SellerHomeScrollView myScroll;

    private LinearLayout layMoreHot = null;
    private ImageView ivCollect = null;
    private WebView webView = null;
    private EditTextWithDel edtInput = null;
    private ImageView sort;
    private List<Map<String, String>> listHotGoods = null;
    private String sSellerName = "";
    private String sSellerImage = "";
    /**
     * Mirrors the server's "favorite" flag. doFavSeller reads it to choose between add and delete,
     * then flips it only after the request succeeds.
     */
    private boolean bFavorited = false;
    private List<Map<String, String>> listFavour, listReduce, listFreight;
    private TextView vipNum;
    private static final int REQUEST_CODE_FAVOUR = 101;
    private static final int REQUEST_CODE_FAVORITE = 102;
    private static final int REQUEST_CODE_TALK = 103;
    /**
     * Index in listFavour of the coupon card last tapped. refreshFavourList sets it from the
     * card's tag, and getSellerFavour reads it both to build the request and to mark that entry as
     * received.
     */
    private int iClickFavourPos = -1;

    private SimpleAdapter simpleAdapter;

    /**
     * Threshold for the coupon "more" indicators in displaySellerFavour: they appear only when
     * listFavour holds more than this many entries.
     */
    private static final int ITEM_NUMS_FAVOUR = 1;
    /**
     * Number of reduce offers drawn inline. Further entries stay in listReduce and are shown only
     * through DialogSellerReduce.
     */
    private static final int ITEM_NUMS_REDUCE = 1;
    private static final int PAGE_INTRO = 0, PAGE_SPEC = 1;
    private TextView[] tvGroups;
    /**
     * Current left offset of vMenuSwipe in pixels. It is the start point of the next translation
     * and is updated after each move, so the indicator never jumps back to zero.
     */
    private int startLeft;
    private View vMenuSwipe;
    /**
     * Card whose receive request is in flight. getSellerFavour's success callback updates its
     * label and then clears this field.
     */
    SellerHomeCouponView couponView = null;

    /**
     * Index of the highlighted top-menu tab. DetailMoreClick compares against it to skip redundant
     * animations, and it starts on PAGE_INTRO to match the all-goods page that initViewPager
     * selects.
     */
    private int iCurPageIndex = PAGE_INTRO;

    /**
     * QR payload from the server's "codeString". It stays null until ProcessReturnData runs, so
     * the QR dialog opened before that receives null.
     */
    private String codeString;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar height is added to these offsets because initSellerHomeTitle makes the status
        // bar transparent and lets content draw under it.
        setContentView(R.layout.activity_seller_home);

        context = SellerHomeFragmentActivity.this;
        // myScroll must be assigned before initSellerHomeTitle, which attaches the fade listener
        // to it.
        myScroll = findViewById(R.id.scrollView);

        ImageView imgTwoCode = findViewById(R.id.imgTwoCode);
        vipNum = findViewById(R.id.vipNum);

        LinearLayout layoutSelect = findViewById(R.id.layoutSelect);
        LinearLayout layoutBottom = findViewById(R.id.layoutBottom);
        LinearLayout layoutIntro = findViewById(R.id.layoutIntro);
        LinearLayout newLayout = findViewById(R.id.newLayout);

        {
            LinearLayout layTitleTop = findViewById(R.id.layTitleTop);
            FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) layTitleTop.getLayoutParams();
            // Pushes the title row below the transparent status bar so the icons do not overlap
            // it.
            layout.topMargin = CommonUtils.getStatusBarHeight(context);
            layTitleTop.setLayoutParams(layout);
        }

        RelativeLayout layBack = findViewById(R.id.layBack);
        // Example: with a 24 px status bar and dpToPx(140) returning 420, the banner area becomes
        // 444 px tall, so the visible banner stays 140 dp.
        layBack.getLayoutParams().height = CommonUtils.dpToPx(context, 140.0) + CommonUtils.getStatusBarHeight(context);

        // Must run before layTitle.measure below, because layTitle is only assigned inside
        // initSellerHomeTitle.
        initSellerHomeTitle();

        Intent itSellerHome = getIntent();
        sSellerId = itSellerHome.getStringExtra("id");
        if (sSellerId == null)
            sSellerId = "";

        sSellerLoginName = itSellerHome.getStringExtra("loginName");
        if (sSellerLoginName == null)
            sSellerLoginName = "";

        inflater = LayoutInflater.from(this);

        webView = findViewById(R.id.webHome);
        webView.getSettings().setJavaScriptEnabled(true);
        // The WebView stays hidden until onPageFinished makes it visible, so a blank or
        // half-loaded page is never shown. If no URL is ever loaded, it stays hidden.
        webView.setVisibility(View.GONE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setVisibility(View.VISIBLE);
            }
        });

        layBack.setOnClickListener(this);
        ivCollect = findViewById(R.id.ivCollect);

        ivCollect.setOnClickListener(this);

        layMoreHot = findViewById(R.id.layMoreHot);
        layMoreHot.setOnClickListener(this);

        findViewById(R.id.imgShare).setOnClickListener(this);

        // The offer blocks, hot-products row and separators start hidden. Each becomes visible
        // only when its request returns a non-empty list.
        findViewById(R.id.layFavorInfo).setVisibility(View.GONE);
        findViewById(R.id.layReduceInfo).setVisibility(View.GONE);
        findViewById(R.id.layFreightInfo).setVisibility(View.GONE);

        layMoreHot.setVisibility(View.GONE);
        findViewById(R.id.split_lineOne).setVisibility(View.GONE);
        findViewById(R.id.split_lineTwo).setVisibility(View.GONE);

        tvNumsAll = findViewById(R.id.all_num);
        tvNumsNew = findViewById(R.id.news_num);

        // Measuring with 0, 0 passes MeasureSpec.UNSPECIFIED, so the title's natural height is
        // read before layout. heightTopBottom is that height plus the bottom bar height, and it is
        // later handed to both goods fragments.
        layTitle.measure(0, 0);
        heightTopBottom = layTitle.getMeasuredHeight();
        heightTopBottom += getResources().getDimensionPixelOffset(R.dimen.bottom_bar_height);

        listHotGoods = new ArrayList<>();
        listFavour = new ArrayList<>();
        listReduce = new ArrayList<>();
        listFreight = new ArrayList<>();
        tvGroups = new TextView[]{
                findViewById(R.id.tvIntro),
                findViewById(R.id.tvSpec)
        };

        vMenuSwipe = findViewById(R.id.vMenuSwipe);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        SellerHomeFragmentActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenW = displayMetrics.widthPixels;
        // Example: a 1080 px wide screen with two tabs gives ScrollWidth 540, so the indicator
        // sits at 0 for the intro tab and 540 for the spec tab.
        ScrollWidth = screenW / tvGroups.length;

        layoutIntro.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps three things in sync: the top tab indicator, the pager page and the two
                // count labels. viewPager is assigned only in ProcessReturnData, so these taps
                // depend on the seller data having loaded.
                DetailMoreClick(PAGE_INTRO);
                viewPager.setCurrentItem(0);
                viewPager.setCurrentPage(0);
                tvNumsAll.setTextColor(getResources().getColor(R.color.orange));
                tvNumsNew.setTextColor(getResources().getColor(R.color.clTabNoFocus));
            }
        });
        newLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailMoreClick(PAGE_SPEC);
                viewPager.setCurrentItem(1);
                viewPager.setCurrentPage(1);
                tvNumsAll.setTextColor(getResources().getColor(R.color.clTabNoFocus));
                tvNumsNew.setTextColor(getResources().getColor(R.color.orange));
            }
        });
        imgTwoCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // codeString is read at tap time, so the dialog shows whatever ProcessReturnData
                // last stored.
                QrCodeDialog dig = new QrCodeDialog(SellerHomeFragmentActivity.this,codeString);
                dig.show();
            }
        });

        String sNewFlag = itSellerHome.getStringExtra("type");
        if (sNewFlag != null) {
            // Only the exact string "1" selects the new-goods page. Any other value, or no extra,
            // keeps the all-goods page.
            if (sNewFlag.equals("1")) {
                isNewProductsPage = true;
            }
        }

        //获取店铺信息
        getSellerHomeData(false);

    }

    /**
     * Scrolling progress is not used; only page selection and the idle state matter here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {

        //如果current是真实数据的position,修改标志
        int realPos = position;
        if (position == 0) {
            realPos = listHotGoods.size() / 3;
        } else if (position == listHotGoods.size() / 3 + 1) {
            realPos = 1;
        }
        if (position != realPos) {
            isChange = true;
        }
    }

    /**
     * Raised by onPageSelected when a position was remapped, and lowered again once the pager
     * reports the idle state.
     */
    private boolean isChange = false;

    /**
     * Pages are taken by index from the list passed in, so getItem(0) is the all-goods fragment
     * and getItem(1) the new-goods fragment, in the order initViewPager adds them.
     */
    public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragments;

        public ViewPagerFragmentAdapter(FragmentManager fm, List<Fragment> mFragments) {
            super(fm);
            this.mFragments = mFragments;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 0 is ViewPager.SCROLL_STATE_IDLE. The flag is reset only after scrolling has fully
        // settled.
        if (state == 0) {
            if (isChange) {
                isChange = false;
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void initHotDataView() {
        // Called only from getHotProduct after a non-empty response, so the row becomes visible
        // only when there is at least one product.
        layMoreHot.setVisibility(View.VISIBLE);
        LinearLayout layImages = findViewById(R.id.id_gallery);
        layImages.removeAllViews();
        int count = listHotGoods.size();
        // id_gallery is cleared first, so each call shows only the current list. The product id
        // rides in the view tag and is read back on click.
        for (int i = 0; i < count; i++) {
            // 新建布局
            View itemView = View.inflate(this, R.layout.item_image_title, null);

            // 初始化布局的UI控件
            ImageView image = itemView.findViewById(R.id.iv_HotSeller);
            TextView price = itemView.findViewById(R.id.tv_HotPrice);

            // Each map was filled by getHotProduct with URL-decoded "id", "title", "image" and
            // "price" values. The title is stored but not drawn here.
            GlideUtils.loadWithDefault(context, listHotGoods.get(i).get("image"), image);
            price.setText("￥" + listHotGoods.get(i).get("price"));
            itemView.setTag(listHotGoods.get(i).get("id"));
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String sProductId = (String) v.getTag();
                    Intent itHot = new Intent(context, ProductDetailFragmentActivity.class);
                    itHot.putExtra("id", sProductId);
                    startActivity(itHot);
                }
            });

            layImages.addView(itemView);
        }
    }

    @Override
    public void onClick(View view) {
        // The ids handled here match views given this listener in onCreate and
        // initSellerHomeTitle. Other ids fall through the switch and are ignored.
        switch (view.getId()) {
            case R.id.btnTitleBack:
                finish();
                break;
            case R.id.ivCollect:
                // When AppConstants.isLogin is false, login is shown first, and the favorite
                // toggle runs from onActivityResult only on RESULT_OK.
                if (!AppConstants.isLogin) {
                    Intent itLogin = new Intent(context, LoginActivity.class);
                    startActivityForResult(itLogin, REQUEST_CODE_FAVORITE);
                } else {
                    doFavSeller();
                }

                break;
            case R.id.imgShare:
                // The dialog is built on the first tap and reused afterwards, so it keeps the
                // seller name, image and id that were current at that moment.
                if (dialogShare == null) {
                    String sUrl = String.format("https://m.shop.example/shop/%s", sSellerId);
                    dialogShare = new ShareDialog(context, sSellerName, getString(R.string.Share_SellerHint), sSellerImage, sUrl, "");
                }
                dialogShare.show();
                break;
            case R.id.layCategory:

                // Same destination and extra as the sort icon's listener in initSellerHomeTitle.
                Intent intent = new Intent(context, SellerCategoryActivity.class);
                intent.putExtra("sellerId", sSellerId);
                startActivity(intent);
                break;
            case R.id.layProfile:
                // Passes the seller's identity and favourite state along so the profile screen can
                // show them without another request.
                String mUrl = String.format("https://m.shop.example/shop/introduce/%s", sSellerId);
                Intent itProfile = new Intent(context, WebActivity.class);
                itProfile.putExtra("title", getString(R.string.Title_SellerProfile));
                itProfile.putExtra("url", mUrl);
                itProfile.putExtra("sSellerLoginName", sSellerLoginName);
                itProfile.putExtra("sSellerName", sSellerName);
                itProfile.putExtra("sSellerImage", sSellerImage);
                itProfile.putExtra("bFavorited", bFavorited);
                itProfile.putExtra("sSellerId", sSellerId);
                startActivity(itProfile);
                break;
            case R.id.layTalk:
                // A logged-out tap shows login first; onActivityResult then reloads the seller
                // data and opens the chat. When logged in, chat starts only if the seller's login
                // name is known, so a tap with an empty name does nothing.
                if (!AppConstants.isLogin) {
                    Intent itLogin = new Intent(context, LoginActivity.class);
                    startActivityForResult(itLogin, REQUEST_CODE_TALK);
                } else if (sSellerLoginName.length() > 0) {
                    doGotoTalk();
                }
                break;
        }

    }

    private void initSellerHomeTitle() {
        layTitle = findViewById(R.id.layTitle);

        // The title starts fully transparent (alpha 0) over the banner, and the scroll listener
        // below fades it in.
        layTitle.setBackgroundColor(Color.argb(0, 255, 255, 255));
        CommonUtils.setStatusBarColor((Activity) context, getResources().getColor(R.color.transparent), true, true);
        myScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            float scale = 0;
            int alpha = 0;

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fades the title bar in over the first 255 px of scroll, where alpha equals
                // scrollY. Example: scrollY 100 gives scale 0.392 and alpha 99; alpha under 128
                // keeps light status-bar icons and white title icons. From 255 px on, the bar is
                // opaque white and the icons switch to their dark variants. The listener refers to
                // views assigned later in this method, which is fine because it fires only after
                // the user scrolls.
                if (scrollY < 255) {
                    scale = (float) scrollY / 255;
                    alpha = (int) (scale * 255);
                    layTitle.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                    CommonUtils.setStatusBarColor((Activity) context, Color.argb(alpha, 255, 255, 255), alpha < 128, true);
                    sort.setBackground(getResources().getDrawable(R.drawable.icon_company_category));
                    btnTitleMenu.setImageResource(R.drawable.menu_white);
                    btnTitleBack.setImageResource(R.drawable.new_title_back_witle);
                    edtInput.setHintTextColor(getResources().getColor(R.color.white));
                } else {
                    layTitle.setBackgroundColor(Color.argb(255, 255, 255, 255));
                    CommonUtils.setStatusBarColor((Activity) context, Color.argb(255, 255, 255, 255), false, true);
                    sort.setBackground(getResources().getDrawable(R.drawable.icon_company_category1));
                    btnTitleMenu.setImageResource(R.drawable.menu);
                    btnTitleBack.setImageResource(R.drawable.new_title_back);
                    edtInput.setHintTextColor(getResources().getColor(R.color.clColor999));
                }
            }
        });
        btnTitleBack = findViewById(R.id.btnTitleBack);
        btnTitleBack.setImageResource(R.drawable.new_title_back_witle);
        btnTitleBack.setVisibility(View.VISIBLE);
        btnTitleBack.setOnClickListener(this);

        View tvTitle = findViewById(R.id.txtTitle);
        tvTitle.setVisibility(View.GONE);
        View layTitleText = findViewById(R.id.viewTitle);
        layTitleText.setVisibility(View.GONE);

        RelativeLayout layTitleSearch = findViewById(R.id.layTitleSearch);

        View btnSeachType = findViewById(R.id.btnSearchType);
        btnSeachType.setVisibility(View.GONE);
        layTitleSearch.setVisibility(View.VISIBLE);
        // Half-transparent search background (128 of 255) so the banner shows through the search
        // box.
        layTitleSearch.getBackground().setAlpha(128);
        edtInput = findViewById(R.id.edtSearch);
        edtInput.setHint(R.string.SellerHome_SearchHint);
        edtInput.setHintTextColor(getResources().getColor(R.color.white));
        edtInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The search field is used as a button: a tap opens the seller-scoped search screen with
        // this seller's id instead of accepting input here.
        edtInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itHot = new Intent(context, NewSellerSearchActivity.class);
                itHot.putExtra("id", sSellerId);
                startActivity(itHot);
            }
        });

        sort = findViewById(R.id.imgTitleText);
        sort.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sort.getLayoutParams();
        params.leftMargin = CommonUtils.dpToPx(context, 10.0);
        sort.setLayoutParams(params);
        sort.setBackground(getResources().getDrawable(R.drawable.icon_company_category));
        sort.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SellerCategoryActivity.class);
                intent.putExtra("sellerId", sSellerId);

                startActivity(intent);
            }
        });

        RelativeLayout layCategory = findViewById(R.id.layCategory);
        layCategory.setOnClickListener(this);

        RelativeLayout layProfile = findViewById(R.id.layProfile);
        layProfile.setOnClickListener(this);

        RelativeLayout layTalk = findViewById(R.id.layTalk);
        layTalk.setOnClickListener(this);

        // setTitleMenu is called before btnTitleMenu is looked up, and the icon is then set to the
        // white variant to match the transparent title at scroll 0.
        setTitleMenu(null, null);
        btnTitleMenu = findViewById(R.id.btnTitleMenu);
        btnTitleMenu.setImageResource(R.drawable.menu_white);

    }


    /*获取店铺信息*/
    private void getSellerHomeData(final boolean bTalk) {
        View layBottom = findViewById(R.id.layoutBottom);
        // The bottom bar stays hidden until the request succeeds, so its actions cannot be used
        // while data is missing.
        layBottom.setVisibility(View.GONE);
        HandlerThread hd = new HandlerThread(SellerHomeFragmentActivity.this, true);
        hd.bindLoadingView(findViewById(R.id.layAll), findViewById(R.id.layDispAll));
        hd.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject returnObject) throws Exception {
                StatService.onEvent(context, "SellerHome", "", 1);

                // Order matters: ProcessReturnData may replace sSellerId, and the coupon and
                // reduce requests that follow read the updated id.
                ProcessReturnData(returnObject);
                getSellerFavourList();
                getSellerReduceList();
                if (bTalk)
                    doGotoTalk();

                layBottom.setVisibility(View.VISIBLE);
            }

            @Override
            public void ProcessStatusError(int nCode, int nSubCode, String sHint) {
                // Error code 2 shows the hint and closes the screen; other errors show the hint
                // and leave the page as it is.
                if (nCode == 2) {
                    CommonUtils.showLongToast(context, sHint);
                    finish();
                } else
                    CommonUtils.showLongToast(context, sHint);
            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AppConstants.userName);
            jsonObject.put("userPwd", AppConstants.loginPwd);
            jsonObject.put("sellerId", sSellerId);
            jsonObject.put("sellerLoginName", sSellerLoginName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is the only request here that is bound to the loading views layAll and layDispAll
        // and uses requestWithLoading. The others run as plain request calls.
        hd.requestWithLoading(true, "getSellerHome", jsonObject.toString());
    }

    /**
     * Expects fragments to be a fresh list and both goods fragments to be built already;
     * ProcessReturnData ensures this just before the call. The offscreen limit equals the page
     * count (2), so neither fragment is destroyed when the user switches pages.
     */
    private void initViewPager() {
        fragments.add(allGoodsFragment);
        fragments.add(newGoodsFragment);
        ViewPagerFragmentAdapter viewPagerFragmentAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(viewPagerFragmentAdapter);
        //设置缓存  全部缓存
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(0);
        // Swiping is turned off, so pages change only through the tab taps and the new-products
        // jump.
        viewPager.setNoScroll(true);
        viewPager.setCurrentPage(0);
    }

    protected void ProcessReturnData(JSONObject returnObject) throws Exception {
        // An empty "returnData" skips all the filling, but the new-products jump at the end still
        // runs if viewPager was set by an earlier call.
        if (returnObject.getString("returnData").length() > 0) {
            JSONObject jsonObject = returnObject.getJSONObject("returnData");

            if (jsonObject.has("sellerId"))
                sSellerId = jsonObject.getString("sellerId");

            // The hot-product request is started after the server's sellerId has replaced the
            // intent's value, so it queries the confirmed seller.
            getHotProduct();
            viewPager = findViewById(R.id.viewpager);

            allGoodsFragment = SellerAllGoodsFragment.newInstance(heightTopBottom);
            newGoodsFragment = SellerNewGoodsFragment.newInstance(sSellerId, heightTopBottom);
            tvNumsAll.setText(jsonObject.getString("numsAll"));

            // numsAll must be a decimal integer string; any other value throws
            // NumberFormatException out of the success callback, after the label was already set.
            int value = Integer.valueOf(jsonObject.getString("numsAll"));
            allGoodsFragment.setData(value, sSellerId, "0", "", 0);
            fragments = new ArrayList<>();
            fragments.clear();
            initViewPager();

            if (jsonObject.has("codeString")){
                codeString = jsonObject.getString("codeString");
            }


            if (jsonObject.has("loginName"))
                sSellerLoginName = jsonObject.getString("loginName");

            if (jsonObject.has("numsVIP")) {
                vipNum.setText(jsonObject.getString("numsVIP") + "年");
            }

            // The shop title arrives URL-encoded as UTF-8; for example "%E5%BA%97" decodes to one
            // CJK character and "+" to a space.
            sSellerName = URLDecoder.decode(jsonObject.getString("title"), "UTF-8");
            TextView tvSellerTitle = findViewById(R.id.tvTitle);
            tvSellerTitle.setText(sSellerName);
            sSellerImage = jsonObject.getString("imgLogo");
            if (sSellerImage.length() > 0) {
                ImageView logo = findViewById(R.id.imgLogo);
                GlideUtils.loadRoundedImageWithPlaceholder(context, sSellerImage, R.drawable.icon_seller_default, logo, 3);
            }
            ImageView zhi = findViewById(R.id.imgZhi);
            // Each badge is shown only when its flag is exactly "1". getString throws if a flag
            // key is missing, which ends the rest of this method.
            if (jsonObject.getString("flagAuth").equals("1"))
                zhi.setVisibility(View.VISIBLE);
            else
                zhi.setVisibility(View.GONE);

            ImageView you = findViewById(R.id.imgYou);
            if (jsonObject.getString("flagHigh").equals("1"))
                you.setVisibility(View.VISIBLE);
            else
                you.setVisibility(View.GONE);

            ImageView zheng = findViewById(R.id.imgZheng);
            if (jsonObject.getString("flagSafe").equals("1"))
                zheng.setVisibility(View.VISIBLE);
            else
                zheng.setVisibility(View.GONE);

            // When "favorite" is missing, bFavorited keeps its previous value, which starts as
            // false.
            if (jsonObject.has("favorite"))
                bFavorited = jsonObject.getString("favorite").equals("1");
            SetBtnFavStatus(bFavorited);

            // Missing "urlShow" leaves the WebView untouched and hidden; present but empty hides
            // it explicitly.
            if (jsonObject.has("urlShow")) {
                String sUrl = java.net.URLDecoder.decode(jsonObject.getString("urlShow"), "UTF-8");
                if (sUrl.length() > 0)
                    webView.loadUrl(sUrl);
                else
                    webView.setVisibility(View.GONE);
            }
            findViewById(R.id.layDispAll).setVisibility(View.VISIBLE);
        }
        // Runs after the data block so the pager exists. It applies the same state as tapping the
        // new-goods tab.
        if (isNewProductsPage && viewPager != null) {
            DetailMoreClick(PAGE_SPEC);
            viewPager.setCurrentItem(1);
            viewPager.setCurrentPage(1);
            tvNumsAll.setTextColor(getResources().getColor(R.color.clTabNoFocus));
            tvNumsNew.setTextColor(getResources().getColor(R.color.orange));
        }
    }

    /**
     * Called after each non-empty coupon response. It sets up the coupon title, which opens the
     * full-list dialog, draws the first coupon card, and, when freight offers exist, adds a
     * freight row from the first freight entry.
     */
    protected void displaySellerFavour() {
        findViewById(R.id.tvFavourMore).setVisibility(listFavour.size() > ITEM_NUMS_FAVOUR ? View.VISIBLE : View.GONE);
        findViewById(R.id.ivFavourMore).setVisibility(listFavour.size() > ITEM_NUMS_FAVOUR ? View.VISIBLE : View.GONE);

        RelativeLayout layout = findViewById(R.id.layFavourTitle);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSellerFavour dialogSellerFavour = new DialogSellerFavour(context, listFavour);
                dialogSellerFavour.SetOnReceiveFavourListener(new DialogSellerFavour.OnReceiveFavourListener() {
                    @Override
                    public void ReceiveFavoury(List<Map<String, String>> list) {
                        // The dialog hands back its possibly updated list, which replaces
                        // listFavour, and the single visible card is redrawn from it.
                        listFavour = list;
                        refreshFavourList();
                    }
                });

                dialogSellerFavour.show();
            }
        });

        refreshFavourList();


        if (listFreight.size() > 0) {
            // Only the first freight entry is shown. Both the more indicators and the dialog
            // depend on its "disableRegion" being non-empty.
            findViewById(R.id.sellerFreightUnfolder).setVisibility(listFreight.get(0).get("disableRegion").length() > 0 ? View.VISIBLE : View.GONE);
            findViewById(R.id.ivArrowFreightMore).setVisibility(listFreight.get(0).get("disableRegion").length() > 0 ? View.VISIBLE : View.GONE);
            findViewById(R.id.layFreightTitle).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listFreight.get(0).get("disableRegion").length() > 0) {
                        DialogSellerFreight sellerFreight = new DialogSellerFreight(
                                context,
                                listFreight.get(0).get("mnyLimit"),
                                listFreight.get(0).get("timeBegin"),
                                listFreight.get(0).get("timeEnd"),
                                listFreight.get(0).get("disableRegion"));
                        sellerFreight.show();
                    }

                }
            });

            LinearLayout layContainer = findViewById(R.id.layFreightMain);
            View localView = LayoutInflater.from(context).inflate(R.layout.item_seller_home_freight, null);
            ((TextView) localView.findViewById(R.id.tvFreightLimit)).setText(listFreight.get(0).get("mnyLimit"));
            ((TextView) localView.findViewById(R.id.tvFreightUseTime)).setText(String.format(getString(R.string.SellerHome_FavourUseTime), listFreight.get(0).get("timeBegin"), listFreight.get(0).get("timeEnd")));
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llParams.topMargin = CommonUtils.dpToPx(context, 12.0);
            localView.setLayoutParams(llParams);
            // layFreightMain is not cleared here, so each call of displaySellerFavour appends one
            // more freight row.
            layContainer.addView(localView);

        }
    }

    /**
     * Sets the whole window's opacity, from 0.0 (invisible) to 1.0 (opaque).
     */
    private void backgroundAlpha(float f) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = f;
        getWindow().setAttributes(params);
    }

    private void refreshFavourList() {
        LinearLayout layout = findViewById(R.id.ll_favourCard);
        layout.setVisibility(View.VISIBLE);
        layout.removeAllViews();
        // At most one card is drawn, so an empty list leaves the container visible but empty.
        int count = listFavour.size() > 1 ? 1 : listFavour.size();

        for (int i = 0; i < count; i++) {

            // Non-numeric types become 0, and values above 2 are capped at 2. Example: "5" gives 2
            // and "x" gives 0. The result is used by setFavourType as an index into strFavourType.
            int type = Math.min(CommonUtils.parseIntOrZero(listFavour.get(i).get("type")), 2);
            String mnyFavour = listFavour.get(i).get("mnyFavour");
            String mnyLimit = listFavour.get(i).get("mnyLimit");
            String timeBegin = listFavour.get(i).get("timeBegin");
            String timeEnd = listFavour.get(i).get("timeEnd");
            String status = listFavour.get(i).get("status");
            SellerHomeCouponView favourCardView =
                    new SellerHomeCouponView(context,
                            type,
                            listFavour.get(i).get("newFlag").equals("1"),
                            listFavour.get(i).get("partProductFlag").equals("1"),
                            mnyFavour,
                            mnyLimit,
                            timeBegin,
                            timeEnd,
                            status);
            favourCardView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(favourCardView);
            // The card's list index is stored as its tag and read back on tap into iClickFavourPos
            // for getSellerFavour.
            favourCardView.setTag(i);
            favourCardView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    iClickFavourPos = (int) v.getTag();
                    couponView = (SellerHomeCouponView) v;
                    getSellerFavour();
                }
            });
        }
    }

    //滚动超过指定高度时允许列表滚动
    public void setChangeListener(final RecycleViewLayoutManager layoutManager, final int height) {
        if (myScroll != null) {
            myScroll.addScrollListener(new MyChangeScrollView.ScrollPositionListener() {
                @Override
                public void onScrollListener(int ScrollY) {
                    if (ScrollY > height) {
                        layoutManager.setScrollEnabled(true);
                    } else {
                        layoutManager.setScrollEnabled(false);
                    }
                }
            });
        }
    }


    /**
     * Coupon card view. The nine-argument constructor sets mNew and mPartProduct before initData
     * runs, because setFavourType reads them. The other constructors leave both false and fill
     * nothing.
     */
    public class SellerHomeCouponView extends LinearLayout {


        private Context mContext;
        private boolean mNew = false;
        private boolean mPartProduct = false;
        private TextView tvFavourType,
                tv_number,
                tv_allNum,
                tv_date,
                tv_state;


        public SellerHomeCouponView(Context context) {
            super(context);
            initView(context);
        }

        public SellerHomeCouponView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }


        public SellerHomeCouponView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initView(context);

        }


        public SellerHomeCouponView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            initView(context);
        }

        public SellerHomeCouponView(Context context, int favourType, boolean isNew, boolean isPartProduct, String mnyFavour, String mnyLimit, String timeBegin, String timeEnd, String status) {
            super(context);
            this.mNew = isNew;
            this.mPartProduct = isPartProduct;
            initView(context);
            initData(favourType, mnyFavour, mnyLimit, timeBegin, timeEnd, status);

        }

        public void initData(int favourType, String mnyFavour, String mnyLimit, String timeBegin, String timeEnd, String status) {
            setFavourType(favourType);
            setMnyFavour(mnyFavour);
            setMnyLimit(mnyLimit);
            setDate(timeBegin, timeEnd);
            setState(status);
        }

        private void initView(Context context) {
            this.mContext = context;
            // Inflates the layout into this view itself, so the text views found below are its own
            // children.
            LayoutInflater.from(context).inflate(R.layout.layout_seller_home_favour, this);
            tvFavourType = findViewById(R.id.tvFavourType);
            tv_number = findViewById(R.id.tv_number);
            tv_allNum = findViewById(R.id.tv_allNum);
            tv_date = findViewById(R.id.tv_date);
            tv_state = findViewById(R.id.tv_state);

        }

        public void setDate(String dateStart, String dateEnd) {
            tv_date.setText(String.format(mContext.getString(R.string.SellerHome_FavourUseTime), dateStart, dateEnd));
        }

        /**
         * Chooses the label: new and partial-product, then new only, then partial-product only.
         * Only when neither flag is set does favourType index the strFavourType array.
         */
        public void setFavourType(int favourType) {
            String fType;
            if (mNew && mPartProduct) {
                fType = mContext.getString(R.string.MyFavour_NewAndPartHint);
            } else if (mNew) {
                fType = mContext.getString(R.string.MyFavour_NewFlagHint);
            } else if (mPartProduct) {
                fType = mContext.getString(R.string.MyFavour_PartProductHint);
            } else {
                fType = mContext.getResources().getStringArray(R.array.strFavourType)[favourType];
            }
            tvFavourType.setText(fType);
        }

        public void setMnyFavour(String mnyFavour) {
            tv_number.setText(String.format(mContext.getString(R.string.SellerHome_FavourPrice), mnyFavour));
        }

        public void setMnyLimit(String mnyLimit) {
            tv_allNum.setText(String.format(mContext.getString(R.string.SellerHome_FavourCanUsePrice), mnyLimit));
        }

        public void setState(String status) {
            tv_state.setText(status);
            // Only "1" shows the received label; every other status, including the default "0"
            // from getSellerFavourList, shows the receive button text, replacing the raw status
            // set just before.
            if (status.equals("1")) {
                tv_state.setText(mContext.getString(R.string.SellerHome_FavourCardStatus1));
            } else {
                tv_state.setText(mContext.getString(R.string.SellerHome_BtnReceive));
            }
        }
    }

    /*领取店铺优惠券*/
    private void getSellerFavour() {
        HandlerThread hd = new HandlerThread(context);
        hd.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject returnObject) {
                CommonUtils.showShortToast(context, "恭喜您领取成功");
                listFavour.get(iClickFavourPos).put("status", "1");
                if (couponView != null) {
                    couponView.setState("1");
                    couponView = null;
                }
            }

            @Override
            public void ProcessStatusError(int nCode, int nSubCode, String sHint) {

            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AppConstants.userName);
            jsonObject.put("userPwd", AppConstants.loginPwd);
            jsonObject.put("favourId", listFavour.get(iClickFavourPos).get("id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        hd.request(true, "setUserCollectFavour", jsonObject.toString());
    }

    /*获取店铺商品优惠券信息*/
    private void getSellerFavourList() {
        HandlerThread hd = new HandlerThread(SellerHomeFragmentActivity.this, true);
        hd.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject returnObject) throws Exception {
                {
                    JSONArray arrayList = returnObject.getJSONObject("returnData").getJSONArray("favourList");
                    if (arrayList.length() > 0) {

                        if (listFavour != null)
                            listFavour.clear();
                        if (listFreight != null)
                            listFreight.clear();

                        for (int i = 0; i < arrayList.length(); i++) {
                            JSONObject getObj = arrayList.getJSONObject(i);
                            Map<String, String> favour = new HashMap<>();

                            favour.put("id", getObj.getString("id"));
                            favour.put("type", getObj.getString("type"));
                            favour.put("name", URLDecoder.decode(getObj.getString("name"), "UTF-8"));
                            favour.put("mnyFavour", getObj.getString("mnyFavour"));
                            favour.put("mnyLimit", getObj.getString("mnyLimit"));
                            favour.put("timeBegin", getObj.getString("timeBegin"));
                            favour.put("timeEnd", getObj.getString("timeEnd"));
                            favour.put("disableRegion", getObj.getString("disableRegion"));
                            favour.put("partProductFlag", getObj.getString("partProductFlag"));
                            favour.put("newFlag", getObj.getString("newFlag"));
                            // A coupon without "status" is treated as not received ("0").
                            favour.put("status", getObj.has("status") ? getObj.getString("status") : "0");
                            // Type "3" entries are freight offers and go to listFreight; every
                            // other type goes to listFavour for the coupon cards.
                            if (getObj.getString("type").equals("3")) {
                                listFreight.add(favour);
                            } else {
                                listFavour.add(favour);
                            }
                        }
                        // displaySellerFavour runs before the visibility checks. When only freight
                        // offers arrive, the coupon block stays hidden but the freight block is
                        // shown.
                        displaySellerFavour();
                        if (listFavour.size() > 0)
                            findViewById(R.id.layFavorInfo).setVisibility(View.VISIBLE);
                        if (listFreight.size() > 0)
                            findViewById(R.id.layFreightInfo).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void ProcessStatusError(int nCode, int nSubCode, String sHint) {
                if (sHint.length() > 0)
                    CommonUtils.showLongToast(context, sHint);

                // Any error hides the coupon block; the freight block keeps its current
                // visibility.
                findViewById(R.id.layFavorInfo).setVisibility(View.GONE);
            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AppConstants.userName);
            jsonObject.put("userPwd", AppConstants.loginPwd);
            jsonObject.put("sellerId", sSellerId);
            jsonObject.put("productId", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        hd.request(false, "getSellerFavourListNew", jsonObject.toString());
    }

    /**
     * Requests the seller's hot products. Only a non-empty list replaces listHotGoods and redraws
     * the gallery; errors and empty lists leave the row as it was, hidden at first.
     */
    private void getHotProduct() {
        HandlerThread hd = new HandlerThread(SellerHomeFragmentActivity.this, true);
        hd.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject returnObject) throws Exception {
                {
                    JSONObject data = returnObject.getJSONObject("returnData");
                    JSONArray arrayList = data.getJSONArray("productList");

                    if (arrayList.length() > 0) {
                        listHotGoods.clear();
                        for (int i = 0; i < arrayList.length(); i++) {
                            // opt returns null for a non-object element, and the getString that
                            // follows then throws a NullPointerException.
                            JSONObject getObj = (JSONObject) arrayList.opt(i);
                            Map<String, String> hotGoods = new HashMap<>();

                            hotGoods.put("id", java.net.URLDecoder.decode(getObj.getString("id"), "UTF-8"));
                            hotGoods.put("title", java.net.URLDecoder.decode(getObj.getString("title"), "UTF-8"));
                            hotGoods.put("image", java.net.URLDecoder.decode(getObj.getString("image"), "UTF-8"));
                            hotGoods.put("price", java.net.URLDecoder.decode(getObj.getString("price"), "UTF-8"));
                            listHotGoods.add(hotGoods);
                        }
                        initHotDataView();
                    }
                }
            }

            @Override
            public void ProcessStatusError(int nCode, int nSubCode, String sHint) {
            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sellerId", sSellerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hd.request(false, "getSellerGoodsHot", jsonObject.toString());
    }


    //获取店铺满减
    private void getSellerReduceList() {
        HandlerThread hd = new HandlerThread(SellerHomeFragmentActivity.this, true);

        hd.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject returnObject) throws Exception {
                JSONArray arrayList = returnObject.getJSONObject("returnData").getJSONArray("reduceList");
                if (arrayList.length() > 0) {

                    if (listReduce != null)
                        listReduce.clear();

                    LinearLayout linearLayout = findViewById(R.id.layReduceMain);
                    linearLayout.removeAllViews();
                    TextView textView = findViewById(R.id.sellerReduceUnfolder);
                    ImageView ivArrowReduceMore = findViewById(R.id.ivArrowReduceMore);
                    for (int i = 0; i < arrayList.length(); i++) {
                        JSONObject getObj = arrayList.getJSONObject(i);
                        Map<String, String> reduce = new HashMap<>();
                        String mnyFavour = getObj.getString("mnyFavour");
                        String mnyLimit = getObj.getString("mnyLimit");
                        String timeBegin = getObj.getString("timeBegin");
                        String timeEnd = getObj.getString("timeEnd");
                        reduce.put("mnyFavour", mnyFavour);
                        reduce.put("mnyLimit", mnyLimit);
                        reduce.put("timeBegin", timeBegin);
                        reduce.put("timeEnd", timeEnd);
                        listReduce.add(reduce);

                        if (i < ITEM_NUMS_REDUCE) {
                            addTextView(linearLayout, mnyLimit, mnyFavour, timeBegin, timeEnd);
                        }
                    }
                    findViewById(R.id.layReduceInfo).setVisibility(View.VISIBLE);
                    findViewById(R.id.split_lineOne).setVisibility(View.VISIBLE);
                    //设置更多点击
                    if (arrayList.length() <= 1) {
                        textView.setVisibility(View.GONE);
                        ivArrowReduceMore.setVisibility(View.GONE);
                    } else {
                        textView.setVisibility(View.VISIBLE);
                        ivArrowReduceMore.setVisibility(View.VISIBLE);
                        View layTitle = findViewById(R.id.layReduceTitle);
                        layTitle.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogSellerReduce mDialogSellerReduce = new DialogSellerReduce(context, listReduce);
                                mDialogSellerReduce.show();
                            }
                        });
                    }
                }
            }

            // Builds one reduce row: limit, discount and the formatted validity period, placed 12
            // dp below the previous row.
            private void addTextView(LinearLayout linearLayout, String mnyLimit, String mnyFavour, String timeBegin, String timeEnd) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_seller_home_reduce, null);
                TextView tvMnyLimit = view.findViewById(R.id.tvMnyLimit);
                TextView tvMnyFavour = view.findViewById(R.id.tvMnyFavour);
                TextView tvFreightLimit = view.findViewById(R.id.tvFreightLimit);
                tvMnyLimit.setText(mnyLimit + "");
                tvMnyFavour.setText(mnyFavour + "");
                tvFreightLimit.setText(String.format(getString(R.string.SellerHome_FavourUseTime), timeBegin, timeEnd));
                LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llParams.topMargin = CommonUtils.dpToPx(context, 12.0);
                view.setLayoutParams(llParams);
                linearLayout.addView(view);
            }

            @Override
            public void ProcessStatusError(int nCode, int nSubCode, String sHint) {
                // Errors only show a toast when there is a hint; the reduce block stays hidden.
                if (sHint.length() > 0)
                    CommonUtils.showLongToast(context, sHint);
            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sellerId", sSellerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        hd.request(false, "getSellerReduceList", jsonObject.toString());
    }

    /**
     * Sets the collect icon from the given state; doFavSeller calls it after flipping bFavorited.
     */
    private void SetBtnFavStatus(boolean bFavor) {
        if (bFavor)
            ivCollect.setBackgroundResource(R.drawable.seller_collected);
        else
            ivCollect.setBackgroundResource(R.drawable.bookmark);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Tencent's result hook runs first for every request code, so share results from the QQ
        // SDK are handled before the login cases.
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
        // Only a successful login resumes the gated action; a cancelled login leaves the favourite
        // and chat untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FAVOUR:
                    getSellerFavourList();
                    break;
                case REQUEST_CODE_FAVORITE:
                    doFavSeller();
                    break;
                case REQUEST_CODE_TALK:
                    // Reloads the seller data with bTalk true so the chat opens with the login
                    // name and name the server returns.
                    getSellerHomeData(true);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adds or removes the seller as a favourite depending on bFavorited at call time, and flips it
     * only on success. The activity result becomes RESULT_OK once the seller is no longer a
     * favourite and RESULT_CANCELED after adding, so the caller can tell that a favourite was
     * removed. Errors change nothing.
     */
    private void doFavSeller() {
        HandlerThread hd = new HandlerThread(context);
        hd.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject returnObject) {
                if (bFavorited) {
                    ivCollect.setBackgroundResource(R.drawable.bookmark);
                    CommonUtils.showShortToast(context, getString(R.string.SellerHome_FavoriteDelOkHint));
                } else {
                    ivCollect.setBackgroundResource(R.drawable.seller_collected);
                    CommonUtils.showShortToast(context, getString(R.string.SellerHome_FavoriteAddOkHint));
                }
                bFavorited = !bFavorited;
                SetBtnFavStatus(bFavorited);

                if (!bFavorited)
                    setResult(RESULT_OK);
                else
                    setResult(RESULT_CANCELED);
            }

            @Override
            public void ProcessStatusError(int nCode, int nSubCode, String sHint) {

            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AppConstants.userName);
            jsonObject.put("userPwd", AppConstants.loginPwd);
            jsonObject.put("sellerId", sSellerId);
            // The channel value from the app's meta-data is sent only when adding a favourite.
            if (!bFavorited)
                jsonObject.put("channel", CommonUtils.readMetaData(this, "BaiduMobAd_CHANNEL"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (bFavorited)
            hd.request(true, "delFavSeller", jsonObject.toString());
        else
            hd.request(true, "addFavSeller", jsonObject.toString());
    }


    /**
     * The null check lets this be called before onCreate has found the label.
     */
    public void setNewsNum(String sNum) {
        if (tvNumsNew != null) {
            tvNumsNew.setText(sNum);
        }
    }


    /**
     * Opens a private chat keyed by the seller's login name. It then puts the seller's name and
     * logo into both UserInfoCache and RongIM's cache, so the chat shows them without a further
     * lookup.
     */
    protected void doGotoTalk() {
        RongIM.getInstance().startPrivateChat(context, sSellerLoginName, sSellerName);
        final UserInfo2 userInfo = new UserInfo2();
        userInfo.setUserId(sSellerLoginName);
        userInfo.setName(sSellerName);
        userInfo.setPortraitUri(sSellerImage);
        if (UserInfoCache.getInstance() != null)
            UserInfoCache.getInstance().putUserInfo(userInfo);
        UserInfo user = new UserInfo(sSellerLoginName, sSellerName, Uri.parse(sSellerImage));
        RongIM.getInstance().refreshUserInfoCache(user);
    }

    /**
     * 头部菜单点击处理
     *
     * @param currentIndex
     */
    private void DetailMoreClick(int currentIndex) {
        // Repeated taps on the current tab do nothing. Otherwise the indicator slides from
        // startLeft to ScrollWidth times the index; with ScrollWidth 540, moving to PAGE_SPEC goes
        // from 0 to 540.
        if (iCurPageIndex != currentIndex) {
            iCurPageIndex = currentIndex;

            SetTopMenuSelected();
            CommonUtils.translateView(vMenuSwipe, startLeft, ScrollWidth * currentIndex, 0, 0);
            startLeft = ScrollWidth * currentIndex;
        }
    }

    /**
     * Exactly one tab, the one at iCurPageIndex, is orange and selected; all others use the
     * no-focus colour.
     */
    private void SetTopMenuSelected() {
        for (int i = 0; i < tvGroups.length; i++) {
            if (i == iCurPageIndex) {
                tvGroups[i].setTextColor(getResources().getColor(R.color.orange));
                tvGroups[i].setSelected(true);
            } else {
                tvGroups[i].setTextColor(getResources().getColor(R.color.clTabNoFocus));
                tvGroups[i].setSelected(false);
            }
        }

    }

    /**
     * Forwards a page view and its sort value to the pager. Calls made before ProcessReturnData
     * has assigned viewPager are dropped.
     */
    public void setPagerPos(final View view, final int sort) {
        if (viewPager != null) {
            viewPager.addPageView(view, sort);
        }
    }
}
