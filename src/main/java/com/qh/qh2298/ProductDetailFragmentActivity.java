/*
 * Shows one product's detail screen. onCreate binds the views, sets up the video helper and sends
 * the product-detail request and a server-time request. ShowProductDetailUi then fills the screen
 * from the detail response and wires the buy, cart, favorite, chat, seller and menu actions.
 * dataDao holds the parsed product data that later clicks and dialogs read, and limitBuyDao is
 * built inside ShowProductDetailUi, so the buy flow depends on that render having run. Actions
 * that need a logged-in user first open LoginActivity with a request code and resume in
 * onActivityResult. A ScrollViewContainer switches between the product page and an HTML detail
 * page that is loaded only when first needed.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.qh.common.AppConstants;
import com.qh.qh2298.adpater.GroomViewAdapter;
import com.qh.qh2298.adpater.ProductServiceAssureAdapter;
import com.qh.qh2298.fragment.ProductDetailIntroFragment;
import com.qh.qh2298.util.DialogAssure;
import com.qh.qh2298.util.DialogProductAttrSelect;
import com.qh.qh2298.util.DialogProductDetailSpec;
import com.qh.qh2298.util.DialogSellerFavour;
import com.qh.qh2298.util.DialogSellerFreight;
import com.qh.qh2298.util.DialogSellerReduce;
import com.qh.qh2298.util.FloatingWindowService;
import com.qh.qh2298.util.ProductDetailLimitBuyDao;
import com.qh.qh2298.util.UiUtils;
import com.qh.qh2298.util.WebViewUtil;
import com.app.utils.CommonUtils;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.app.utils.LocalTrace;
import com.qh.widget.FragmentViewPagerAdapter;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;
import com.qh.widget.MyFragmentActivity;
import com.qh.widget.NoScrollViewPager;
import com.qh.widget.NotifyingScrollView;
import com.qh.widget.QrCodeDialog;
import com.qh.widget.ScrollTitleController;
import com.qh.widget.ScrollViewContainer;
import com.qh.widget.ShareDialog;
import com.braberia.cloud.GoodsLinkMessage;
import com.braberia.cloud.UserInfo2;
import com.braberia.cloud.UserInfoCache;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoHelper;
import com.tencent.tauth.Tencent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one product id, taken from the launching intent's "id" extra. It also receives
 * limited-time-buy status changes through ProductDetailLimitBuyDao.ChangeLimitBuystatus.
 */
public class ProductDetailFragmentActivity extends MyFragmentActivity
        implements ProductDetailLimitBuyDao.ChangeLimitBuystatus {
    /**
     * Maximum number of favour tags drawn inline in the favour row. The full list is reachable
     * through DialogSellerFavour.
     */
    private static final int ITEM_NUMS_FAVOUR = 2;
    /**
     * Maximum number of reduce lines drawn inline. The arrow and the full-list dialog appear only
     * when the server returns more entries than this.
     */
    private static final int ITEM_NUMS_REDUCE = 2;
    /**
     * Message id that handlerSeverTime waits for before it renders a product response that arrived
     * before the server time.
     */
    private static final int MSG_WHAT_FRESH_UI = 99;
    /**
     * Request codes for LoginActivity. After a successful login, onActivityResult uses them to
     * resume the action the user first tapped: buy, cart, collect or chat. REQUEST_CODE_TRANSIT
     * returns shipping data instead.
     */
    private static final int REQUEST_CODE_PRODUCT_BUY = 100;
    private static final int REQUEST_CODE_SHOPPING_CART = 101;
    private static final int REQUEST_CODE_TRANSIT = 102;
    private static final int REQUEST_CODE_COLLECT = 103;
    private static final int REQUEST_CODE_TALK = 104;

    /**
     * Set to this activity in onCreate. Inner listeners use it as their Context, and it is cast to
     * Activity when starting seller pages.
     */
    private Context context;
    TextView vShopCartNum;
    TextView tabProduct, tabDetail;
    View tabSwipeLeft, tabSwipeRight;
    RecyclerView viewpagerGroom;
    /**
     * Replaced by the "productId" field of the detail response when present. Sent with the detail,
     * favour, collect and chat requests.
     */
    private String sProductId = "";
    /**
     * Read from the "type" intent extra, default 1, and passed to ProductDetailLimitBuyDao when it
     * is created.
     */
    private int iProductType = 0;
    /**
     * Unread message count from RongIM, or one of the flags -1, -2 or -3 that showMsgNum sets when
     * there are no chat messages but server counts are positive. Read by the menu badges and the
     * message menu action.
     */
    private int numsMsg;
    /**
     * Null until ShowProductDetailUi creates it. Holds the limited-buy status that
     * showProductAttrSelectDialog and intentToBuyStatus use.
     */
    private ProductDetailLimitBuyDao limitBuyDao;
    private ImageView ivBack, ivMore;
    /**
     * Forwarded to DialogProductAttrSelect each time the attribute dialog is shown. Reset to false
     * in onCreate.
     */
    private boolean isBuyBeforePro;
    private ShareDialog dialog;
    private TextView ivBuyList;
    private int beginLeft;

    LinearLayout layoutColor;
    LinearLayout layout_Size;
    TextView color;
    TextView size;
    RelativeLayout serviceAssurance;
    RecyclerView recyclerViewSafe;
    ImageView vip;
    TextView vipNum;
    private PopupWindow mPopupWindow;

    private String sProductTitle = "";
    private String sProductImage = "";
    /**
     * Parsed product data shared by every section. It is created in onCreate before any request is
     * sent, so the callbacks and click handlers can always dereference it.
     */
    private ProductDetailBean dataDao;
    /**
     * Buy quantities per attribute row. It is seeded once from the attribute list and then
     * replaced by the dialog's callback, so the selections survive when the dialog is reopened.
     */
    private List<Map<String, String>> listAttribBuy = null;
    /**
     * Colour and size selections reported back by the attribute dialog. They are passed into the
     * next dialog and also shown in the color and size rows.
     */
    private List<Object> colorList = new ArrayList<>();
    private List<Object> sizeList = new ArrayList<>();


    /**
     * Set when the product response arrives before the clock offset is known. getServerTimeAction
     * then posts MSG_WHAT_FRESH_UI to handlerSeverTime.
     */
    private boolean bWaitServerTime;
    /**
     * Created only in the waiting branch of getProductDetailAction. It holds the product response
     * and renders it when the server time arrives.
     */
    private Handler handlerSeverTime;

    /**
     * Set by loadDetail. productBtnClick uses it to scroll the detail web content back to the top.
     */
    private ProductDetailIntroFragment fragmentIntro;

    private TextView tvTransitFee, tvTransitPath;
    private RelativeLayout layVideoPlay = null;
    private LinearLayout btnVideoPlay = null;
    /**
     * Video address from the detail response. While it is empty, the play button stays hidden and
     * displaySmallVideo does nothing.
     */
    private String sProductVideo = "";

    /**
     * Text shown by QrCodeDialog from the menu's code item. It is set only when the response has
     * "codeString".
     */
    private String twoCode;
    /**
     * Target of the ad image click. It is first given to WebViewUtil.dealWebUrl, and only
     * addresses starting with http fall back to WebActivity.
     */
    private String adImgUrl = "";

    //视频播放----------------------
    private GSYVideoHelper smallVideoHelper;
    /**
     * Options builder attached to smallVideoHelper in palyVideoInit. The play button sets the
     * video address on it just before starting playback.
     */
    private GSYVideoHelper.GSYVideoHelperBuilder gsySmallVideoHelperBuilder;

    /**
     * Read and written by collaborators such as the limited-buy and attribute code. The value is
     * handed to each new DialogProductAttrSelect.
     */
    public boolean getBuyBeforePro() {

        return isBuyBeforePro;
    }

    public void setBuyBeforePro(boolean paramBuyBeforePro) {

        this.isBuyBeforePro = paramBuyBeforePro;
    }

    public ProductDetailBean getProductDao() {

        return dataDao;
    }


    /**
     * With the hardware back key, RESULT_OK is set only when the product is not favorited, so the
     * caller gets a result tied to the favorite state. The key is then passed to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!dataDao.isbProductFavorited()) {
                ProductDetailFragmentActivity.this.setResult(Activity.RESULT_OK);
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Callback from the limited-buy code. It refreshes the status, then re-adds the limited-buy
     * fragment and rebuilds the bottom button in that order, so the button reflects the new
     * status.
     */
    @Override
    public void intentToBuyStatus(int status) {
        limitBuyDao.FreshLimitBuyStatus(status);
        limitBuyDao.AddLimitBuyFragment();
        limitBuyDao.initBottomButton();
    }

    /**
     * Album pager adapter backed by the listBigImg field. DisplayProductImage must fill that list
     * before it sets this adapter.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        /**
         * Removes the page view for the position, the mirror of instantiateItem adding it.
         */
        @Override
        public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
            ((ViewPager) container).removeView(listBigImg.get(position));
        }

        @Override
        public int getCount() {
            return listBigImg.size();
        }

        /**
         * Adds the prebuilt page view and returns that same view as the page key. This is why
         * isViewFromObject can compare by identity.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull View container, int position) {
            ((ViewPager) container).addView(listBigImg.get(position), 0);
            return listBigImg.get(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View paramView, @NonNull Object paramObject) {
            return paramView == paramObject;
        }
    }

    /**
     * One inflated album page per product image, rebuilt by DisplayProductImage and shared with
     * ViewPagerAdapter.
     */
    private List<View> listBigImg;

    TextView GoTop;
    NotifyingScrollView scrollView1;
    ScrollViewContainer scrollViewContainer;

    /**
     * 添加渐变色处理
     */
    private void AddTitleAlphachange() {
        // The title bar starts with a white background, and ScrollTitleController varies its
        // visibility with the scroll of scrollView1 over a range equal to the album height.
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.titleBar);

        titleBar.setBackgroundResource(R.color.white);
        NotifyingScrollView scrollView = (NotifyingScrollView) findViewById(R.id.scrollView1);

        ScrollTitleController titleController = new ScrollTitleController(titleBar, getResources().getDrawable(R.color.white), scrollView);

        titleController.setScrollRange((int) getResources().getDimension(R.dimen.product_detail_album_height));
        titleController.setTitleIconListener(new ScrollTitleController.TitleIconListener() {

            @Override
            public void setTitleIconAlpha(int scrollY, int range) {
                // Icons fade out over the first half of the range and the dark variants fade in
                // over the second half. With range 400: at scrollY 100 the alpha is 400-200=200,
                // at 200 it is 0, and at 300 it is 2*300-400=200 on the dark icons.
                if (scrollY > range / 2) {
                    //back
                    ivBack.setBackgroundResource(R.drawable.icon_productdetail_back_1);
                    ivBack.getBackground().setAlpha(2 * scrollY - range);

                    //more
                    ivMore.setBackgroundResource(R.drawable.icon_productdetail_more_1);
                    ivMore.getBackground().setAlpha(2 * scrollY - range);

                    //buylist
                    ivBuyList.setBackgroundResource(R.drawable.icon_productdetail_buylist_1);
                    ivBuyList.getBackground().setAlpha(2 * scrollY - range);
                } else {
                    //back
                    ivBack.setBackgroundResource(R.drawable.icon_productdetail_back);
                    ivBack.getBackground().setAlpha(range - scrollY * 2);

                    //more
                    ivMore.setBackgroundResource(R.drawable.icon_productdetail_more);
                    ivMore.getBackground().setAlpha(range - scrollY * 2);

                    //buylist
                    ivBuyList.setBackgroundResource(R.drawable.icon_productdetail_buylist);
                    ivBuyList.getBackground().setAlpha(range - scrollY * 2);
                }

                // The divider under the title appears only once the scroll has passed the full
                // album height.
                if (scrollY >= range) {
                    findViewById(R.id.vTitleDivider).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.vTitleDivider).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Renders a product-detail response. getProductDetailAction calls it once the server clock
     * offset is known. isProAgian is true only when the reload follows a login made to open the
     * chat, and the chat is then opened at the end. JSON fields read with getString or
     * getJSONObject throw JSONException when missing, which ends the render early.
     */
    @SuppressLint("SetTextI18n")
    private void ShowProductDetailUi(final JSONObject respJson, boolean isProAgian) throws Exception {
        JSONObject dataJson = respJson.getJSONObject("returnData");
        // Returns without touching the screen when the returnData object serializes to an empty
        // string.
        if (dataJson.toString().length() <= 0) {
            return;
        }

        if (dataJson.has("videoUrl")) {
            sProductVideo = dataJson.getString("videoUrl");
        }
        // The play button is shown only when a video address exists. An earlier value is kept if a
        // later response lacks "videoUrl".
        btnVideoPlay.setVisibility(sProductVideo.length() > 0 ? View.VISIBLE : View.GONE);

        if (dataJson.has("productId")) {
            sProductId = dataJson.getString("productId");
        }
        // Derived values used later in the chat's goods-link message. For price tiers 12.5 and 10,
        // sMinPrice becomes "10.0". For minimum quantities 3 and 5, sBeginNums becomes "3".
        sMinPrice = String.valueOf(getProductPrice(dataJson));
        sBeginNums = String.valueOf(getProductBeginNums(dataJson));

        //ad image
        String sAdImgUrl = (String) dataJson.get("adImage");
        // adImage and adUrl are read unconditionally, so both keys must be present in the
        // response. An empty adImage hides the ad.
        adImgUrl = (String) dataJson.get("adUrl");
        final ImageView imgAD = findViewById(R.id.imgAD);
        if (!sAdImgUrl.equals("")) {
            imgAD.setVisibility(View.VISIBLE);
            Glide.with(context).asBitmap().load(sAdImgUrl).dontTransform().into(imgAD);
            imgAD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dealWebUrl gets the first chance to handle the address. Only if it returns
                    // false does an http address open in WebActivity.
                    if (!WebViewUtil.dealWebUrl(context, adImgUrl)) {
                        if (adImgUrl.startsWith("http")) {
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("url", adImgUrl);
                            startActivity(intent);
                        }
                    }
                }
            });
        } else {
            imgAD.setVisibility(View.GONE);
        }

        //two code
        if (dataJson.has("codeString")) {
            twoCode = dataJson.getString("codeString");
        }

        // The page listener is installed on every render, and later renders replace the earlier
        // one.
        initScrollContainer();

        //显示图片
        dataDao.setListImage(dataJson);
        // setListImage must run before DisplayProductImage. DisplayProductImage stores the first
        // image through setProductImage, and the next line reads it for chat and share.
        DisplayProductImage(dataDao.getListImage());
        sProductImage = dataDao.getProductImage();

        //旧价格
        TextView txtOtherPrice = (TextView) findViewById(R.id.txtOtherPrice);
        ColorStateList csl = getResources().getColorStateList(R.color.black);
        txtOtherPrice.setTextColor(csl);
        // The old price is shown with two decimals followed by the currency text. For "88.5" the
        // text is "88.50" plus the RMB string.
        String priceCallTxt = String.format("%.2f", CommonUtils.parseDoubleSafe(dataJson.getString("priceOld"))) + getString(R.string.RMB_CHINESE_Flag);
        txtOtherPrice.setText(priceCallTxt);
        String priceOld = URLDecoder.decode(dataJson.getString("priceOld"), HTTP.UTF_8);
        dataDao.setPriceOld(priceOld);

        //新价格
        dataDao.setListPrice(dataJson);

        //标题
        String title = URLDecoder.decode(dataJson.getString("title"), HTTP.UTF_8);
        sProductTitle = title;
        dataDao.setProductTitle(title);

        //VIP
        if (dataJson.getString("numsVIP").isEmpty()) {
            // An empty numsVIP hides both the VIP icon and the year count. Otherwise the count is
            // shown with the year suffix.
            vipNum.setVisibility(View.GONE);
            vip.setVisibility(View.GONE);
        } else {
            vip.setVisibility(View.VISIBLE);
            vipNum.setVisibility(View.VISIBLE);
            vipNum.setText(dataJson.getString("numsVIP") + "年");
        }

        //是否收藏
        dataDao.setbProductFavorited(dataJson);
        // Status "1" marks the product as on sale in dataDao. The same field is checked again
        // lower down to disable buying when it is "0".
        String status = dataJson.getString("status");
        dataDao.setProductStatus(status.equals("1") ? true : false);

        //收藏和浏览数
        DisplayProductAttention(dataJson);

        // The transit map filled here is updated later in onActivityResult when
        // REQUEST_CODE_TRANSIT returns a city and buy count.
        dataDao.setMapTransit(dataJson);
        dataDao.setListAttrib(dataJson);

        // Tapping the size row runs the same buy flow as the buy button. The row is disabled below
        // when the product is off sale.
        findViewById(R.id.layoutSize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentToProductBuy();
            }
        });

        if (dataJson.has("payHint")) {
            String payHint = URLDecoder.decode(dataJson.getString("payHint"), HTTP.UTF_8);
            ((TextView) findViewById(R.id.tvPayStyle)).setText(payHint);
        }


        // The seller map must be filled before the reduce request, because that request sends
        // sellerId read from this map.
        dataDao.setMapSeller(dataJson);
        displaySellerinfo(dataDao.getMapSeller());
        //优惠
        getSellerFavourListAciton();
        //满减
        getSellerReduceListAction();
        // The favour and reduce sections load asynchronously and appear later. The safeguard
        // section is built directly from this response.
        getSellerSafeGuardListAction(dataJson);
        dataDao.setListSpec(dataJson);
        dataDao.setListRecomm(dataJson);
        // The recommended list reads dataDao.getListRecomm, so it has to run after setListRecomm.
        initView();
        dataDao.setHtmlContent(URLDecoder.decode(dataJson.getString("content"), HTTP.UTF_8));
        // Refreshes the cart badge. Nothing is fetched when the user is not logged in.
        getShoppingCartNum();

        //客服
        if (dataJson.has("urlService")) {
            String urlService = dataJson.getString("urlService");
        }

        // Chat entry in the bottom bar. doGotoTalk needs a non-empty seller login name and does
        // nothing without one.
        RelativeLayout layServiceIm = (RelativeLayout) findViewById(R.id.layServiceIm);
        layServiceIm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isLogin is false, the user is sent to login first. The chat then opens
                // from onActivityResult under REQUEST_CODE_TALK.
                if (AppConstants.isLogin) {
                    doGotoTalk();
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_TALK);
                }
            }
        });

        // Opens the seller home page. The seller id is read from the map when tapped, not when the
        // listener is set.
        RelativeLayout layBottomSeller = (RelativeLayout) findViewById(R.id.layBottomSeller);
        layBottomSeller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CommonUtils.startActivityWithExtras((Activity) context,
                        SellerHomeFragmentActivity.class,
                        new BasicNameValuePair[]{new BasicNameValuePair("id", (String) dataDao.getMapSeller().get("sellerId"))});
            }
        });

        // The collect icon reflects the favorite state that was just parsed.
        // doProductCollectAction flips both the icon and the state after a successful request.
        RelativeLayout layBottomFav = (RelativeLayout) findViewById(R.id.layBottomFav);
        ImageView ivCollect = (ImageView) findViewById(R.id.ivCollect);
        if (dataDao.isbProductFavorited()) {
            ivCollect.setImageResource(R.drawable.product_collected_selector);
        } else {
            ivCollect.setImageResource(R.drawable.icon_gray_company_collect);
        }
        layBottomFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a login the user is sent to log in first. onActivityResult then repeats
                // the collect request under REQUEST_CODE_COLLECT.
                if (!AppConstants.isLogin) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_COLLECT);
                } else {
                    doProductCollectAction(sProductId);
                }
            }
        });

        if (dataJson.has("weight")) {
            String sWeight = URLDecoder.decode(dataJson.getString("weight"), HTTP.UTF_8);
            ((TextView) findViewById(R.id.txtOtherWeight)).setText(sWeight);
        }
        if (dataJson.has("moneyTransit")) {
            String sTransit = URLDecoder.decode(dataJson.getString("moneyTransit"), HTTP.UTF_8);
            ((TextView) findViewById(R.id.txtOtherTransit)).setText(sTransit);
        }
        if (dataJson.has("numsBrower")) {
            String sBrowser = URLDecoder.decode(dataJson.getString("numsBrower"), HTTP.UTF_8);
            ((TextView) findViewById(R.id.txtOtherBrowers)).setText(sBrowser);
        }
        if (dataJson.has("mixContent")) {
            String sMix = dataJson.getString("mixContent");
            if (sMix.length() > 0) {
                findViewById(R.id.layMixDetail).setVisibility(View.VISIBLE);
                findViewById(R.id.vDividerFavor).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tvMixDetail)).setText(URLDecoder.decode(dataJson.getString("mixContent"), HTTP.UTF_8));
            } else {
                findViewById(R.id.layMixDetail).setVisibility(View.GONE);
            }
        }

        TextView tvMix = (TextView) findViewById(R.id.tvMix);
        TextView tvSize = (TextView) findViewById(R.id.tvSize);
        // Builds the colour and size summary lines. Every colour is listed, but sizes come only
        // from the first colour whose sizeList is non-empty. Example: red with S and M, and blue
        // with S, M and L, gives "颜色: red,blue" and "尺码: S,M".
        if (dataJson.has("attribList")) {
            JSONArray attribArray = (JSONArray) dataJson.get("attribList");
            StringBuilder sbColor = new StringBuilder();
            StringBuilder sbSize = new StringBuilder();
            for (int i = 0; i < attribArray.length(); i++) {
                JSONObject objColor = (JSONObject) attribArray.get(i);
                sbColor.append(URLDecoder.decode(objColor.getString("color"), HTTP.UTF_8));
                sbColor.append(",");

                JSONArray sizeList = (JSONArray) objColor.get("sizeList");
                // The size builder is filled only while it is still empty, so later colours do not
                // add duplicate sizes.
                if (sbSize.length() <= 0) {
                    for (int j = 0; j < sizeList.length(); j++) {
                        JSONObject objSize = (JSONObject) sizeList.get(j);
                        sbSize.append(URLDecoder.decode(objSize.getString("size"), HTTP.UTF_8));
                        sbSize.append(",");
                    }
                }
            }
            // Drops the trailing comma that the loop appends after each entry.
            if (sbColor.length() > 0) {
                sbColor = new StringBuilder(sbColor.substring(0, sbColor.length() - 1));
            }
            if (sbSize.length() > 0) {
                sbSize = new StringBuilder(sbSize.substring(0, sbSize.length() - 1));
            }

            tvMix.setText("颜色: " + sbColor);
            tvSize.setText("尺码: " + sbSize);
        } else {
            tvMix.setText("");
            tvSize.setText("");
        }

        Button btnProductBuy = (Button) findViewById(R.id.btnProductBuy);
        // Status "0" turns the buy button into a disabled, grey stop-sale label and also disables
        // the size row. Any other value enables buying.
        if (dataJson.has("status")) {
            String productStatus = URLDecoder.decode(dataJson.getString("status"), HTTP.UTF_8);
            if (productStatus.equals("0")) {
                //设置商品已下架
                btnProductBuy.setText(R.string.ProductDetail_StopSellHint);
                btnProductBuy.setBackgroundColor(getResources().getColor(R.color.clGrayView));
                btnProductBuy.setEnabled(false);
                findViewById(R.id.layoutSize).setEnabled(false);
            } else {
                btnProductBuy.setText(R.string.ProductDetail_BtnBuyNowHint);
                btnProductBuy.setEnabled(true);
            }
        }

        dataDao.setMapLimitBuy(dataJson);
        // Built on every render with the buy button and the fragment container id.
        // intentToBuyStatus and showProductAttrSelectDialog use it, so neither may run before this
        // point.
        limitBuyDao = new ProductDetailLimitBuyDao(ProductDetailFragmentActivity.this, iProductType,
                R.id.layContainer, btnProductBuy);

        //限时抢购
        if (!dataJson.getString("timeBegin").equals("")) {
            // The limited-buy state is set only when timeBegin is non-empty. It uses the server
            // clock offset, which is why rendering waits for getServerTimeAction.
            limitBuyDao.setCurrentStatus(dataDao.getMapLimitBuy().get("timeBegin"), dataDao.getMapLimitBuy().get("timeEnd"),
                    dataDao.getOffsetTime(), CommonUtils.parseIntSafe(dataDao.getMapLimitBuy().get("limitBuyNums")));
        }

        // Stops before any fragment work when the activity is already finishing.
        if (isFinishing()) {
            //activity is destory,can't add limitbuy fragment
            return;
        }

        // Adds the limited-buy fragment and then builds the bottom button from the status just
        // set.
        limitBuyDao.AddLimitBuyFragment();
        limitBuyDao.initBottomButton();

        // Set by the REQUEST_CODE_TALK reload, so the chat opens with seller data from a response
        // fetched after login.
        if (isProAgian) {
            doGotoTalk();
        }
    }

    /**
     * collect and browse counts
     *
     * @param dataJson
     * @throws JSONException
     */
    private void DisplayProductAttention(JSONObject dataJson) throws JSONException {
        // A missing numsCollect falls back to "100". numsBrower is required and throws
        // JSONException when absent, which propagates to the caller.
        if (dataJson.has("numsCollect")) {
            dataDao.setNumsCollect(dataJson.getString("numsCollect"));
        } else {
            dataDao.setNumsCollect("100");
        }
        dataDao.setNumsBrower(dataJson.getString("numsBrower"));
    }

    /**
     * 显示店铺信息
     */
    private void displaySellerinfo(final Map<String, String> mapSellerInfo) {
        // Fills the seller block from the seller map. The three badges are shown only when their
        // flag equals "1", and a null flag value would throw.
        ImageView ivSellerLogo = (ImageView) findViewById(R.id.ivSellerLogo);
        GlideUtils.loadImageWithPlaceholder(context, mapSellerInfo.get("sellerImage"), R.drawable.icon_seller_default, ivSellerLogo);
        ((TextView) findViewById(R.id.tvSellerName)).setText(mapSellerInfo.get("sellerName"));

        ImageView imgZhi = (ImageView) findViewById(R.id.imgZhi);
        if (mapSellerInfo.get("flagAuth").equals("1")) {
            imgZhi.setVisibility(View.VISIBLE);
        } else {
            imgZhi.setVisibility(View.GONE);
        }
        ImageView imgYou = (ImageView) findViewById(R.id.imgYou);
        if (mapSellerInfo.get("flagHigh").equals("1")) {
            imgYou.setVisibility(View.VISIBLE);
        } else {
            imgYou.setVisibility(View.GONE);
        }
        ImageView imgZheng = (ImageView) findViewById(R.id.imgZheng);
        if (mapSellerInfo.get("flagSafe").equals("1")) {
            imgZheng.setVisibility(View.VISIBLE);
        } else {
            imgZheng.setVisibility(View.GONE);
        }

        //全部商品
        LinearLayout laySellerProductAll = (LinearLayout) findViewById(R.id.laySellerProductAll);
        ((TextView) findViewById(R.id.tvSellerProductAll)).setText((CharSequence) dataDao.getMapSeller().get("sellerNumsAll"));
        // The all-products entry does nothing when the count does not parse to a positive number.
        // Otherwise it opens the seller's product list with category "0", an empty key and sort 0.
        laySellerProductAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.parseIntSafe((String) dataDao.getMapSeller().get("sellerNumsAll")) <= 0) {
                    return;
                }
                Intent intent = new Intent(context, ProductListActivity.class);
                intent.putExtra("title", getResources().getString(R.string.SellerGoods_AllHint));
                intent.putExtra("sellerId", (String) dataDao.getMapSeller().get("sellerId"));
                intent.putExtra("categoryId", "0");
                intent.putExtra("inputKey", "");
                intent.putExtra("sort", 0);
                startActivity(intent);
            }
        });

        //上新
        LinearLayout laySellerProductNew = (LinearLayout) findViewById(R.id.laySellerProductNew);
        ((TextView) findViewById(R.id.tvSellerProductNew)).setText((CharSequence) dataDao.getMapSeller().get("sellerNumsNew"));
        // The new-items entry has the same positive-count guard. It then opens a web page whose
        // address is built from the seller id.
        laySellerProductNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.parseIntSafe((String) dataDao.getMapSeller().get("sellerNumsNew")) <= 0) {
                    return;
                }
                String sUrl = String.format("https://m.shop.example/shop/list/%s?month=3",
                        dataDao.getMapSeller().get("sellerId"));
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("title", getString(R.string.SellerHome_NewHint));
                intent.putExtra("url", sUrl);
                startActivity(intent);
            }
        });

        ((TextView) findViewById(R.id.tvSellerProductCollect)).setText((CharSequence) dataDao.getMapSeller().get("sellerNumsFav"));

        // Both the category button and the seller button capture the map passed in, not dataDao,
        // so they use the seller data of this render.
        RelativeLayout btnIntentFilter = (RelativeLayout) findViewById(R.id.btnIntentFilter);
        btnIntentFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SellerCategoryActivity.class);
                intent.putExtra("sellerId", (String) mapSellerInfo.get("sellerId"));
                startActivity(intent);
            }
        });

        RelativeLayout btnIntentSeller = (RelativeLayout) findViewById(R.id.btnIntentSeller);
        btnIntentSeller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.startActivityWithExtras((Activity) context,
                        SellerHomeFragmentActivity.class,
                        new BasicNameValuePair[]{new BasicNameValuePair("id", (String) mapSellerInfo.get("sellerId"))});
            }
        });
    }

    /**
     * send seller info
     */
    protected void doGotoTalk() {
        // Opens a private RongIM chat with the seller and prepares it. The seller is stored in the
        // app's UserInfoCache and in RongIM's cache, so the chat shows a name and portrait. A
        // goods-link message describing this product is then inserted into the conversation.
        final String loginName = (String) dataDao.getMapSeller().get("sellerLoginName");
        String realName = (String) dataDao.getMapSeller().get("sellerName");
        String realPic = (String) dataDao.getMapSeller().get("sellerImage");
        // An empty seller login name skips everything, because there is no chat target.
        if (loginName.length() > 0) {
            RongIM.getInstance().startPrivateChat(context, loginName, realName);
            final UserInfo2 userInfo = new UserInfo2();
            userInfo.setUserId(loginName);
            userInfo.setName(realName);
            userInfo.setPortraitUri(realPic);

            // The cache instance is checked for null before saving, so the chat still opens when
            // it is absent.
            if (UserInfoCache.getInstance() != null) {
                UserInfoCache.getInstance().saveUserInfo(userInfo);
            }

            UserInfo rongUserInfo = new UserInfo(loginName, realName, Uri.parse(realPic));
            RongIM.getInstance().refreshUserInfoCache(rongUserInfo);

            // The card uses values set during the last render: product id, first image, title,
            // lowest price and minimum order quantity.
            GoodsLinkMessage message = new GoodsLinkMessage(
                    loginName,      //targetId
                    sProductId,     //productId
                    sProductImage,  //productImage
                    sProductTitle,  //productTitle
                    sMinPrice,      //productPrice
                    sBeginNums);    //beginNums

            if (RongIM.getInstance() != null) {
                RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, loginName, AppConstants.userName,
                        message, null);
            }
        }
    }

    //保卓
    private void getSellerSafeGuardListAction(JSONObject respJson) {
        // Builds the service-assurance row from "safeguardList". Each id, title and description is
        // URL-decoded. A JSON or decoding error is only printed, and the row then keeps its layout
        // state.
        final List<Map<String, String>> listSafe = new ArrayList<>();
        try {
            JSONArray safeArray = respJson.getJSONArray("safeguardList");
            // An empty array hides the whole assurance row instead of showing an empty list.
            if (safeArray.length() > 0) {
                for (int i = 0; i < safeArray.length(); i++) {
                    JSONObject objSafe = (JSONObject) safeArray.opt(i);
                    Map<String, String> item = new HashMap<>();
                    item.put("id", URLDecoder.decode(objSafe.getString("id"), HTTP.UTF_8));
                    item.put("title", URLDecoder.decode(objSafe.getString("title"), HTTP.UTF_8));
                    item.put("description", URLDecoder.decode(objSafe.getString("description"), HTTP.UTF_8));
                    listSafe.add(item);
                }

                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerViewSafe.setLayoutManager(layoutManager);
                ProductServiceAssureAdapter adapter = new ProductServiceAssureAdapter(this, listSafe, 1);
                recyclerViewSafe.setAdapter(adapter);
                // The horizontal list is frozen, so it does not scroll on its own. The container's
                // click opens DialogAssure with the full list.
                recyclerViewSafe.setLayoutFrozen(true);

                serviceAssurance.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DialogAssure(context, listSafe).show();
                    }
                });
            } else {
                serviceAssurance.setVisibility(View.GONE);
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the seller's reduce offers with the seller id. On success it draws up to
     * ITEM_NUMS_REDUCE lines, and an error hides the section.
     */
    private void getSellerReduceListAction() {
        HandlerThread handThread = new HandlerThread(context, true);
        handThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int statusCode, int messageCode, String str) {

                findViewById(R.id.layReduceAll).setVisibility(View.GONE);
            }

            @Override
            public void ProcessStatusSuccess(JSONObject respJson) throws Exception {
                // Each entry keeps mnyLimit, mnyFavour and both times. Only the two amounts are
                // drawn inline, while the dialog receives the full maps.
                JSONObject dataJson = respJson.getJSONObject("returnData");
                JSONArray json = dataJson.getJSONArray("reduceList");
                if (json.length() > 0) {
                    LinearLayout layReduceMain = (LinearLayout) findViewById(R.id.layReduceMain);
                    ImageView ivArrowReduce = (ImageView) findViewById(R.id.ivArrowReduce);
                    LinearLayout layReduceAll = (LinearLayout) findViewById(R.id.layReduceAll);
                    // Existing lines are cleared first so a repeated render does not stack them.
                    layReduceMain.removeAllViews();
                    final List<Map<String, String>> reduceList = new ArrayList<>();
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject objReduce = json.getJSONObject(i);
                        Map<String, String> reduceItem = new HashMap<>();
                        reduceItem.put("mnyLimit", objReduce.getString("mnyLimit"));
                        reduceItem.put("mnyFavour", objReduce.getString("mnyFavour"));
                        reduceItem.put("timeEnd", objReduce.getString("timeEnd"));
                        reduceItem.put("timeBegin", objReduce.getString("timeBegin"));
                        reduceList.add(reduceItem);
                    }
                    // With 5 entries, 2 lines are drawn and the arrow and dialog are enabled. With
                    // 1 entry, 1 line is drawn and the arrow stays hidden.
                    int itemCount = Math.min(reduceList.size(), ITEM_NUMS_REDUCE);
                    for (int i = 0; i < itemCount; i++) {
                        addTextView(layReduceMain, reduceList.get(i).get("mnyLimit"), reduceList.get(i).get("mnyFavour"));
                    }
                    // The click listener is attached only in this branch, so with two entries or
                    // fewer the row does not react to taps.
                    if (reduceList.size() > ITEM_NUMS_REDUCE) {
                        ivArrowReduce.setVisibility(View.VISIBLE);
                        layReduceAll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new DialogSellerReduce(context, reduceList).show();
                            }
                        });
                    } else {
                        ivArrowReduce.setVisibility(View.GONE);
                    }

                    findViewById(R.id.layReduceAll).setVisibility(View.VISIBLE);
                    findViewById(R.id.vDividerFavor).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.layReduceAll).setVisibility(View.GONE);
                }
            }
        });

        // A failure while building the body is printed, and the request is still sent with
        // whatever was put.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sellerId", dataDao.getMapSeller().get("sellerId"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        handThread.request(false, "getSellerReduceList", jsonObject.toString());
    }

    /**
     * Adds one reduce line, filled from the productDetail_reduce_info format with the threshold
     * and discount amounts, in grey 12sp text with a 5dp bottom margin.
     */
    private void addTextView(LinearLayout layReduceMain, String mnyLimit, String mnyFavour) {
        TextView reduceView = new TextView(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, CommonUtils.dpToPx(context, 5));
        reduceView.setLayoutParams(layoutParams);
        reduceView.setTextColor(getResources().getColor(R.color.clColor666));
        reduceView.setTextSize(12);
        reduceView.setText(getString(R.string.productDetail_reduce_info, mnyLimit, mnyFavour));
        layReduceMain.addView(reduceView);
    }

    /**
     * Requests favour offers for this product with the user's credentials and an empty seller id.
     * On success the results go into dataDao and two rows are drawn: coupon tags and the first
     * freight offer.
     */
    private void getSellerFavourListAciton() {
        HandlerThread handThread = new HandlerThread(context, true);
        handThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int statusCode, int messageCode, String str) {
                findViewById(R.id.layFavour).setVisibility(View.GONE);
            }

            @Override
            public void ProcessStatusSuccess(JSONObject respJson) throws Exception {
                JSONObject dataJson = respJson.getJSONObject("returnData");
                // setListFavour parses the response into dataDao. Both the tag row and the freight
                // row are then read back from dataDao.
                dataDao.setListFavour(dataJson);
                int FavourCount = dataDao.getListFavour().size();
                if (FavourCount > 0) {
                    findViewById(R.id.layFavour).setVisibility(View.VISIBLE);
                    findViewById(R.id.layFavour).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new DialogSellerFavour(context, dataDao.getListFavour()).show();
                        }
                    });
                    findViewById(R.id.vDividerFavor).setVisibility(View.VISIBLE);
                    LinearLayout layFavourList = (LinearLayout) findViewById(R.id.layFavourList);
                    layFavourList.removeAllViews();
                    // Draws at most ITEM_NUMS_FAVOUR red tags. Tapping the row opens the full
                    // favour list in a dialog.
                    for (int i = 0; i < Math.min(ITEM_NUMS_FAVOUR, dataDao.getListFavour().size()); i++) {
                        TextView tvFavourItem = new TextView(context);
                        LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layParam.setMargins(0, 0, CommonUtils.dpToPx(context, 15), 0);
                        tvFavourItem.setLayoutParams(layParam);
                        tvFavourItem.setPadding(CommonUtils.dpToPx(context, 3), CommonUtils.dpToPx(context, 1), CommonUtils.dpToPx(context, 3), CommonUtils.dpToPx(context, 1));
                        tvFavourItem.setTextColor(getResources().getColor(R.color.white));
                        tvFavourItem.setTextSize(12);
                        tvFavourItem.setBackground(getResources().getDrawable(R.drawable.bg_product_favour_red));
                        tvFavourItem.setText(getString(R.string.productDetail_FavourInfo, dataDao.getListFavour().get(i).get("mnyLimit"), dataDao.getListFavour().get(i).get("mnyFavour")));
                        layFavourList.addView(tvFavourItem);
                    }
                } else {
                    findViewById(R.id.layFavour).setVisibility(View.GONE);
                }
                // Only the first freight entry is used. Its arrow and dialog are active only when
                // its disableRegion text is non-empty.
                if (dataDao.getListFavourFreight().size() > 0) {
                    findViewById(R.id.layFreightFavour).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvFreightLimit)).setText("" + dataDao.getListFavourFreight().get(0).get("mnyLimit"));
                    if (dataDao.getListFavourFreight().get(0).get("disableRegion").length() > 0) {
                        findViewById(R.id.ivArrowFreight).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.ivArrowFreight).setVisibility(View.GONE);
                    }
                    findViewById(R.id.layFreightFavour).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dataDao.getListFavourFreight().get(0).get("disableRegion").length() > 0) {
                                new DialogSellerFreight(context, dataDao.getListFavourFreight().get(0).get("mnyLimit"),
                                    dataDao.getListFavourFreight().get(0).get("timeBegin"),
                                    dataDao.getListFavourFreight().get(0).get("timeEnd"),
                                    dataDao.getListFavourFreight().get(0).get("disableRegion")).show();
                            }
                        }
                    });
                    findViewById(R.id.vDividerFavor).setVisibility(View.VISIBLE);

                } else {
                    findViewById(R.id.layFreightFavour).setVisibility(View.GONE);
                }

            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AppConstants.userName);
            jsonObject.put("userPwd", AppConstants.loginPwd);
            jsonObject.put("sellerId", "");
            jsonObject.put("productId", sProductId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handThread.request(false, "getSellerFavourListNew", jsonObject.toString());
    }


    /**
     * Fetches the server time and stores the difference from the phone clock in dataDao. The
     * limited-buy timing uses this offset. If a rendered response is waiting, it is released
     * through handlerSeverTime.
     */
    private void getServerTimeAction() {
        HandlerThread handThread = new HandlerThread(context);
        handThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int statusCode, int messageCode, String str) {

            }

            @Override
            public void ProcessStatusSuccess(JSONObject respJson) throws Exception {
                JSONObject json = respJson.getJSONObject("returnData");
                if (json.has("time")) {
                    String serverTime = json.getString("time");
                    // The time string must match the pattern with milliseconds, such as
                    // "12:00:05.000" after the date part.
                    Date serverDate = CommonUtils.parseDateWithFormat(serverTime, "yyyy-MM-dd HH:mm:ss.SSS");
                    Date phoneDate = new Date();
                    // The offset is server time minus phone time in milliseconds. With server
                    // 12:00:05.000 and phone 12:00:02.500 it is 2500. A negative value means the
                    // phone clock is ahead.
                    Long offsetTime = serverDate.getTime() - phoneDate.getTime();
                    dataDao.setOffsetTime(offsetTime);

                    // The flag is set only when the product response came first. In that case
                    // handlerSeverTime exists and the stored response is rendered now. An error in
                    // this request leaves that response unrendered.
                    if (bWaitServerTime) {
                        handlerSeverTime.sendEmptyMessage(MSG_WHAT_FRESH_UI);
                    }
                }
            }
        });

        JSONObject jsonObject = new JSONObject();
        handThread.request(false, "getServerTime", jsonObject.toString());
    }

    /**
     * Rebuilds the album pager, the page dots and the "n / total" label from the image maps. It
     * also records the first image as the product image, or "" when there is none.
     */
    private void DisplayProductImage(final List<Map<String, String>> listDead) {
        ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
        final TextView tvTag = (TextView) findViewById(R.id.product_tag);
        final LinearLayout viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
        // The dot bar is hidden here and is not made visible again in this method, although the
        // dots are still added to it.
        viewGroup.setVisibility(View.GONE);
        if (listDead.size() > 0) {
            // A new list replaces the old one, so ViewPagerAdapter always pages over this render's
            // images.
            listBigImg = new ArrayList<>();
            final ImageView[] dots = new ImageView[listDead.size()];
            listBigImg.clear();

            tvTag.setText(String.format(getString(R.string.productDetail_seller_picturePage), 1, listDead.size()));
            for (int i = 0; i < listDead.size(); i++) {
                View viewPager = getLayoutInflater().inflate(R.layout.list_album_home, null);
                ImageView img = (ImageView) viewPager.findViewById(R.id.image1);
                // The page index is stored as a tag so that the shared click logic knows which
                // image was tapped.
                img.setTag(R.id.tag_glide_image_postion, i);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DisplayAlbumActivity.class);
                        // Opens the full album at the tapped position, passing the whole image
                        // list as a Serializable extra.
                        int clickPostion = Integer.parseInt(v.getTag(R.id.tag_glide_image_postion).toString());
                        intent.putExtra("pos", clickPostion);
                        intent.putExtra("AlbumData", (Serializable) listDead);
                        startActivity(intent);
                    }
                });
                String imageNet = listDead.get(i).get("image");
                float maxHeight = getResources().getDimension(R.dimen.product_detail_album_height);
                GlideUtils.loadImage(context, imageNet, img);
                listBigImg.add(viewPager);

                dots[i] = new ImageView(this);

                LinearLayout.LayoutParams lp =
                        new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                lp.leftMargin = CommonUtils.dpToPx(this, 5);
                lp.rightMargin = CommonUtils.dpToPx(this, 5);
                // The first dot starts highlighted to match the starting page.
                if (i == 0) {
                    // 默认选中第一张图片
                    dots[i].setBackgroundResource(R.drawable.icon_point_force);
                } else {
                    dots[i].setBackgroundResource(R.drawable.icon_point_unforce);
                }

                dots[i].setLayoutParams(lp);
                viewGroup.addView(dots[i]);

            }
            // A single image hides its only dot.
            if (listDead.size() == 1) {
                dots[0].setVisibility(View.GONE);
            }


            viewpager.setAdapter(new ViewPagerAdapter());
            // 为viewpager增加监听器
            viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Do Nothing
                }

                // Highlights only the selected dot and updates the counter. With 4 images,
                // selecting position 2 shows page 3 of 4.
                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < dots.length; i++) {
                        if (i == position) {
                            dots[i].setBackgroundResource(R.drawable.icon_point_force);

                        } else {
                            dots[i].setBackgroundResource(R.drawable.icon_point_unforce);

                        }
                    }

                    tvTag.setText(String.format(getString(R.string.productDetail_seller_picturePage), (position + 1), listDead.size()));

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Do Nothing
                }

            });

            viewpager.setCurrentItem(0);
        } else {
            // With no images, a default placeholder view is shown instead of the pager.
            findViewById(R.id.ivGoodDetailDefault).setVisibility(View.VISIBLE);
        }
        if (listDead.size() > 0) {
            dataDao.setProductImage(listDead.get(0).get("image"));
        } else {
            dataDao.setProductImage("");
        }
    }


    /**
     * 获取购物车中商品总数量
     */
    public void getShoppingCartNum() {
        // The cart badge is fetched only when isLogin is true. Otherwise it is left as it is.
        if (!AppConstants.isLogin) {
            // Without a login the badge is not fetched, and its last value is kept.
            return;
        }
        // Called from ShowProductDetailUi and from onResume, so the badge refreshes after
        // returning from the cart.
        HandlerThread handThread = new HandlerThread(this);
        handThread.setCallback(new HandlerThread.StatusCallback() {

            @Override
            public void ProcessStatusError(int errCode, int exceptType, String sExceptTips) {
                //do nothing
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void ProcessStatusSuccess(JSONObject respJson) throws Exception {
                JSONObject dataJson = respJson.getJSONObject("returnData");
                if (dataJson.has("nums")) {
                    // The parsed count goes to UiUtils.displayTopRightNums, which draws the badge.
                    int iProductCount = CommonUtils.parseIntOrZero(dataJson.getString("nums"));
                    UiUtils.displayTopRightNums(context, vShopCartNum, iProductCount);
                }
            }
        });

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AppConstants.userName);
            jsonObject.put("userPwd", AppConstants.loginPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handThread.request(false, "getShoppingCartNums", jsonObject.toString());
    }


    /**
     * Adds or removes the favorite, depending on the current flag in dataDao. The flag stays
     * unchanged until the server succeeds.
     */
    public void doProductCollectAction(final String strId) {
        HandlerThread handThread = new HandlerThread(this, true);
        handThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int statusCode, int messageCode, String str) {
                // A status code of 2 prefixes the server text with an add-failed or delete-failed
                // message chosen from the current state. Other codes show the server text alone.
                if (statusCode == 2) {
                    if (dataDao.isbProductFavorited()) {
                        CommonUtils.showLongToast(context, getString(R.string.ProductDetail_FavoriteDelFailHint) + str);
                    } else {
                        CommonUtils.showLongToast(context, getString(R.string.ProductDetail_FavoriteAddFailHint) + str);
                    }
                } else {
                    CommonUtils.showLongToast(context, str);
                }
            }

            @Override
            public void ProcessStatusSuccess(JSONObject respJson) {
                ImageView ivCollect = (ImageView) findViewById(R.id.ivCollect);
                if (dataDao.isbProductFavorited()) {
                    ivCollect.setImageResource(R.drawable.icon_gray_company_collect);
                    CommonUtils.showShortToast(context, getString(R.string.ProductDetail_FavoriteDelOkHint));
                } else {
                    ivCollect.setImageResource(R.drawable.product_collected_selector);
                    CommonUtils.showShortToast(context, getString(R.string.ProductDetail_FavoriteAddOkHint));
                }

                // The flag is inverted last, so the icon and the toast above still read the
                // pre-toggle state.
                dataDao.setProductFavorited(!dataDao.isbProductFavorited());
            }
        });

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AppConstants.userName);
            jsonObject.put("userPwd", AppConstants.loginPwd);
            jsonObject.put("productId", strId);
            // The channel metadata is sent only with an add request.
            if (!dataDao.isbProductFavorited()) {
                //增加收藏时传入渠道
                jsonObject.put("channel", CommonUtils.readMetaData(this, "BaiduMobAd_CHANNEL"));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The endpoint is chosen from the same flag: delFavProduct when already favorited,
        // addFavProduct otherwise.
        if (dataDao.isbProductFavorited()) {
            handThread.request(true, "delFavProduct", jsonObject.toString());
        } else {
            handThread.request(true, "addFavProduct", jsonObject.toString());
        }
    }


    /**
     * 取出前缀与后缀之间的字符串
     */
    public String getInsideString(String fromString, String prefixStr, String postfixStr) {
        // Returns the text between the first prefix and the first postfix, or "" when either is
        // missing. For "[Red, Blue]" with "[" and "]" the result is "Red, Blue".
        String newStr = "";
        if (!fromString.contains(prefixStr))
            return newStr;
        if (!fromString.contains(postfixStr))
            return newStr;
        int tmpIndex = fromString.indexOf(prefixStr);
        newStr = fromString.substring(tmpIndex + prefixStr.length(), fromString.indexOf(postfixStr));
        return newStr;
    }

    /**
     * 跳转 “购物单
     */
    public void IntentToProductBuy() {
        // With no attributes the buy flow stops at an error dialog. Otherwise it requires a login,
        // resuming under REQUEST_CODE_PRODUCT_BUY, and then shows the attribute picker.
        if (dataDao.getListAttrib().size() <= 0) {
            new MyAlertDialog.Builder(context)
                    .setTitle(getString(R.string.Alert_Error))
                    .setMessage(getString(R.string.ProductDetail_BuyNoAttrib))
                    .setPositiveButton(getString(R.string.Alert_Ok), null)
                    .setCancelable(false)
                    .show();
        } else {
            if (!AppConstants.isLogin) {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivityForResult(intent, REQUEST_CODE_PRODUCT_BUY);
            } else {
                showProductAttrSelectDialog();
            }
        }
    }

    /**
     * Callback through which the attribute dialog reports the chosen colours and sizes for
     * display.
     */
    public interface AttributeListener {
        void showAttributeListener(List<Object> colorList, List<Object> sizeList);
    }

    /**
     * Callback through which the attribute dialog hands back the updated buy-quantity list.
     */
    public interface UpdateAttribListListener {
        void onUpdateAttribList(List<Map<String, String>> listAttribs);
    }

    /**
     * Opens the attribute and quantity picker. The price tiers come from either the normal price
     * list or the limited-buy map, depending on limitBuyDao's current status. limitBuyDao must
     * exist, so this can only run after a render.
     */
    private void showProductAttrSelectDialog() {

        List<Map<String, String>> listPrice = new ArrayList<>();
        List<Map<String, String>> listAttrib = new ArrayList<>();
        // When the limited-buy status is 3, one price tier is built from the limited-buy map. For
        // example, limitBeginNums 2, limitBuyNums 10 and limitPrice 9.9 give min 2, max 10 and
        // price 9.9.
        if (limitBuyDao.getCurrentStatus() == 3) {
            Map<String, String> priceMap = new HashMap<>();
            priceMap.put("min", dataDao.getMapLimitBuy().get("limitBeginNums"));
            priceMap.put("max", dataDao.getMapLimitBuy().get("limitBuyNums"));
            priceMap.put("price", dataDao.getMapLimitBuy().get("limitPrice"));
            listPrice.add(priceMap);

            listAttrib.addAll(dataDao.getListAttrib());
        } else {
            listPrice.addAll(dataDao.getListPrice());
            listAttrib.addAll(dataDao.getListAttrib());
        }


        // The buy list is seeded only while it is empty. Each attribute starts with numsBuy "0",
        // its stock as numsAll and the limited-buy cap as limit.
        if (listAttribBuy.size() <= 0) {
            // 初始化购买属性列表
            for (int i = 0; i < listAttrib.size(); i++) {
                Map<String, String> itemAttr = new HashMap<>();
                itemAttr.put("id", listAttrib.get(i).get("id"));
                itemAttr.put("color", listAttrib.get(i).get("color"));
                itemAttr.put("size", listAttrib.get(i).get("size"));
                itemAttr.put("numsAll", listAttrib.get(i).get("nums"));
                itemAttr.put("numsBuy", "0");
                itemAttr.put("limit", dataDao.getMapLimitBuy().get("limitBuyNums"));

                listAttribBuy.add(itemAttr);
            }
        }

        //回调监听
        UpdateAttribListListener listener = new UpdateAttribListListener() {
            @Override
            public void onUpdateAttribList(List<Map<String, String>> listAttribs) {
                // Replaces the list with the dialog's version, so the next dialog starts from the
                // quantities already chosen.
                listAttribBuy = listAttribs;
            }
        };

        //显示选择颜色、尺码
        AttributeListener attributeListener = new AttributeListener() {
            @Override
            public void showAttributeListener(List<Object> colorList, List<Object> sizeList) {
                // Stores the dialog's selections for the next dialog. When any colour was picked,
                // both summary rows show the lists without brackets. Otherwise both rows are
                // hidden.
                ProductDetailFragmentActivity.this.colorList = colorList;
                ProductDetailFragmentActivity.this.sizeList = sizeList;
                if (colorList.size() > 0) {
                    layout_Size.setVisibility(View.VISIBLE);
                    layoutColor.setVisibility(View.VISIBLE);
                    String colorString = getInsideString(colorList.toString(), "[", "]");
                    String sizeString = getInsideString(sizeList.toString(), "[", "]");
                    color.setText(colorString);
                    size.setText(sizeString);
                } else {
                    layout_Size.setVisibility(View.GONE);
                    layoutColor.setVisibility(View.GONE);
                }
            }
        };

        // The boolean argument tells the dialog whether limited-buy pricing applies, using the
        // same status 3 test as the price tiers.
        DialogProductAttrSelect vDialog = new DialogProductAttrSelect(context, sProductId, sProductTitle,
                dataDao.getProductImage(), listPrice, listAttribBuy,
                (limitBuyDao.getCurrentStatus() == 3),
                listener, attributeListener, colorList, sizeList);
        // Must be set before show so the dialog uses the current isBuyBeforePro value.
        vDialog.setBuyBeforePro(isBuyBeforePro);
        vDialog.show();
    }

    /**
     * 跳转 “购物车”
     */
    private void IntentToShoppingCart() {
        Intent intent = new Intent(context, ShoppingCartActivity.class);
        // 清除back stack，返回时退出
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tells the cart screen it was not opened from home.
        intent.putExtra("homeEnter", false);
        startActivity(intent);
    }


    //Tab的那个清空字体颜色的方法
    void clearTabColor() {

        // Resets both tabs to the unselected state. The caller then highlights one.
        tabSwipeLeft.setVisibility(View.INVISIBLE);
        tabSwipeRight.setVisibility(View.INVISIBLE);
        tabProduct.setTextColor(getResources().getColor(R.color.clColor333));
        tabDetail.setTextColor(getResources().getColor(R.color.clColor333));
    }


    /**
     * Index of the detail page inside scrollViewContainer. Page 0 is the product page.
     */
    private static final int PAGE_SPEC = 1;

    /**
     * Switches to the detail page. The HTML fragment is loaded on first use, the tabs are
     * recoloured, the outer scroll moves to the bottom, and any video is shrunk into the small
     * window.
     */
    private void detailBtnClick() {
        // The container's tag is null until loadDetail sets it, so the fragment is created only
        // once.
        if (scrollViewContainer.getTag() == null) {
            loadDetail();
        }
        pageStateChangeTopView(false);

        scrollView1.fullScroll(View.FOCUS_DOWN);
        scrollViewContainer.setCurrentPageIndex(PAGE_SPEC);
        GoTop.setVisibility(View.VISIBLE);
        displaySmallVideo(true);
    }

    /**
     * Returns to the product page. When GoTop is hidden the product page is already showing, so it
     * returns at once.
     */
    private void productBtnClick() {
        if (GoTop.getVisibility() == View.GONE) {
            return;
        }
        pageStateChangeTopView(true);
        // The detail web content is scrolled to its top first, so re-entering the detail page
        // starts at its beginning.
        if (fragmentIntro != null) {
            fragmentIntro.webViewScrollViewTop();
        }
        scrollView1.fullScroll(View.FOCUS_UP);
        scrollViewContainer.setCurrentPageIndex(0);
        GoTop.setVisibility(View.GONE);
        displaySmallVideo(false);
    }

    /**
     * true highlights the product tab and shows the left indicator. false highlights the detail
     * tab and shows the right indicator.
     */
    private void pageStateChangeTopView(boolean productState) {
        tabProduct.setTextColor(productState ? getResources().getColor(R.color.orange) : getResources().getColor(R.color.clColor333));
        tabDetail.setTextColor(productState ? getResources().getColor(R.color.clColor333) : getResources().getColor(R.color.orange));
        tabSwipeRight.setVisibility(productState ? View.INVISIBLE : View.VISIBLE);
        tabSwipeLeft.setVisibility(productState ? View.VISIBLE : View.INVISIBLE);
    }

    private void initScrollContainer() {
        scrollViewContainer.setListener(new ScrollViewContainer.PageListener() {

            // Called when the user drags into the detail page. It highlights the detail tab and
            // loads the HTML fragment on first use.
            @Override
            public void LoadData() {
                clearTabColor();
                tabDetail.setTextColor(getResources().getColor(R.color.orange));
                tabSwipeRight.setVisibility(View.VISIBLE);
                if (scrollViewContainer.getTag() == null) {
                    loadDetail();
                }
            }

            // Page 0 hides GoTop and restores the video to normal size. Any other page shows GoTop
            // and shrinks the video into the small window.
            @Override
            public void pageChange(int index) {
                if (index == 0) {
                    GoTop.setVisibility(View.GONE);
                    displaySmallVideo(false);
                } else {
                    GoTop.setVisibility(View.VISIBLE);
                    displaySmallVideo(true);
                }
                pageStateChangeTopView(index == 0);
            }

            // Follows the container's report of whether the album has scrolled out of view,
            // shrinking or restoring the video.
            @Override
            public void pictureIsGone(boolean status) {
                displaySmallVideo(status);
            }
        });
    }

    /**
     * Does nothing without a video address. Otherwise it switches between the floating small
     * player and normal size, checking isSmall so the same transition is not repeated.
     */
    private void displaySmallVideo(boolean showSmallVideo) {
        if (sProductVideo.length() <= 0) {
            return;
        }
        if (showSmallVideo) {
            if (!smallVideoHelper.isSmall()) {
                // The small player is placed at a point 120dp from each edge, converted to pixels.
                // At density 3 both coordinates are 360.
                int w = com.shuyu.gsyvideoplayer.utils.CommonUtil.dip2px(this, 120);
                int x = w;
                int y = w;
                smallVideoHelper.showSmallVideo(new Point(x, y), true, true);
            }
        } else {
            if (smallVideoHelper.isSmall()) {
                smallVideoHelper.smallVideoToNormal();
            }
        }
    }


    /**
     * Creates the intro fragment with the stored HTML content and the scroll container. The tag
     * set on the container marks the detail page as loaded for detailBtnClick and LoadData.
     */
    private void loadDetail() {
        NoScrollViewPager viewPager = (NoScrollViewPager) findViewById(R.id.viewpager1);
        // The pager is given wrap-content height so it sizes itself to the detail content.
        viewPager.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        fragmentIntro = new ProductDetailIntroFragment();
        fragmentIntro.setWebHtml(dataDao.getHtmlContent());
        fragmentIntro.setScrollLayout(scrollViewContainer);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(fragmentIntro);
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), viewPager, fragments);
        // Any non-null tag counts as loaded.
        scrollViewContainer.setTag(1);
    }

    /**
     * 重写onBackPress方法
     */
    @Override
    public void onBackPressed() {
        // When the helper reports it has left fullscreen, that press is used up and the activity
        // stays open.
        if (smallVideoHelper.backFromFull()) {
            return;
        }

        super.onBackPressed();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result to the Tencent SDK first so its callbacks are delivered, whatever
        // the request code.
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
        // Only RESULT_OK resumes a pending action. A cancelled login leaves the tapped action
        // undone.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PRODUCT_BUY:
                    showProductAttrSelectDialog();
                    break;
                case REQUEST_CODE_SHOPPING_CART:
                    IntentToShoppingCart();
                    break;
                // Reads the chosen destination, fee, city, transit list and buy count from the
                // result. The city and count go into dataDao's transit map, and the path and fee
                // labels are updated.
                case REQUEST_CODE_TRANSIT:
                    String address = data.getStringExtra("name");
                    String transitFree = data.getStringExtra("money");
                    String cityName = data.getStringExtra("cityName");
                    dataDao.getMapTransit().put("cityName", cityName);
                    dataDao.setListTransitInfo((List<Map<String, String>>) data.getSerializableExtra("transitList"));
                    dataDao.getMapTransit().put("buyNum", "" + data.getIntExtra("buyNum", 0));
                    tvTransitPath.setText(String.format(getString(R.string.ProductDetail_TransitPath), dataDao.getMapTransit().get("sendAddr"), cityName));
                    tvTransitFee.setText(String.format(getString(R.string.ProductDetail_TransitInfo3), address, transitFree));
                    break;
                case REQUEST_CODE_COLLECT:
                    doProductCollectAction(sProductId);
                    break;
                // The product is reloaded after login so the chat uses fresh seller data. The
                // reload passes true, and the render then calls doGotoTalk.
                case REQUEST_CODE_TALK:
                    //login in updata seller info
                    getProductDetailAction(true);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //开始请求msg num
    private void showMsgNum() {
        // When logged out, the count is zeroed and the badge hidden, so the menu shows no stale
        // count.
        if (!AppConstants.isLogin) {
            numsMsg = 0;
            ((TextView) findViewById(R.id.tvMsgNums)).setVisibility(View.GONE);
            return;
        }
        // The chat unread count has priority. The server counts are used only when it is zero or
        // below.
        numsMsg = RongIM.getInstance().getRongIMClient().getTotalUnreadCount();
        HandlerThread handThread = new HandlerThread(this);
        handThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int statusCode, int messageCode, String str) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void ProcessStatusSuccess(JSONObject respJson) throws Exception {
                JSONObject dataJson = respJson.getJSONObject("returnData");
                int numsPersonal = CommonUtils.parseIntSafe(dataJson.getString("numsPersonal"));
                int numsSystem = CommonUtils.parseIntSafe(dataJson.getString("numsSystem"));
                int numsFavour = CommonUtils.parseIntSafe(dataJson.getString("numsFavour"));
                // With no chat unread messages, the first positive server count wins: personal
                // gives -1, system -2, favour -3. For example, personal 0, system 4 and favour 7
                // give -2.
                if (numsMsg <= 0) {
                    if (numsPersonal > 0) {
                        numsMsg = -1;
                    } else if (numsSystem > 0) {
                        numsMsg = -2;
                    } else if (numsFavour > 0) {
                        numsMsg = -3;
                    }
                }

                TextView tvMsgNum = ((TextView) findViewById(R.id.tvMsgNums));
                // Positive counts show a number capped as "99+" from 100 up. The negative flags
                // show an empty badge, and anything else hides it.
                if (numsMsg > 0) {
                    if (numsMsg >= 100) {
                        tvMsgNum.setText("99+");
                    } else {
                        tvMsgNum.setText(String.valueOf(numsMsg));
                    }
                    tvMsgNum.setVisibility(View.VISIBLE);
                } else {
                    if (numsMsg == -1 || numsMsg == -2 || numsMsg == -3) {
                        tvMsgNum.setText("");
                        tvMsgNum.setVisibility(View.VISIBLE);
                    } else {
                        tvMsgNum.setVisibility(View.GONE);
                    }
                }
            }
        });

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AppConstants.userName);
            jsonObject.put("userPwd", AppConstants.loginPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handThread.request(false, "getSellerMessageStatistics", jsonObject.toString());
    }

    /**
     * Builds and shows the title menu popup under the more icon. It holds six items in a
     * two-column grid. Each item map carries an icon, title, action key and the current numsMsg
     * for badges.
     */
    private void showPopWindow() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_title_menu, null);
        List<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();
        arrayList.add(new HashMap<String, Object>() {
            {
                put("image", R.drawable.icon_menu_white_message);
                put("title", getString(R.string.menu_message));
                put("action", "message");
                put("nums", "" + numsMsg);
            }
        });

        arrayList.add(new HashMap<String, Object>() {
            {
                put("image", R.drawable.icon_menu_white_home);
                put("title", getString(R.string.menu_home));
                put("action", "home");
                put("nums", "" + numsMsg);
            }
        });

        arrayList.add(new HashMap<String, Object>() {
            {
                put("image", R.drawable.icon_menu_white_mine);
                put("title", getString(R.string.menu_mine));
                put("action", "mine");
                put("nums", "" + numsMsg);
            }
        });

        arrayList.add(new HashMap<String, Object>() {
            {
                put("image", R.drawable.icon_menu_white_kefu);
                put("title", getString(R.string.menu_kefu));
                put("action", "kefu");
                put("nums", "" + numsMsg);
            }
        });

        arrayList.add(new HashMap<String, Object>() {
            {
                put("image", R.drawable.icon_menu_white_code);
                put("title", getString(R.string.menu_code));
                put("action", "code");
                put("nums", "" + numsMsg);
            }
        });

        arrayList.add(new HashMap<String, Object>() {
            {
                put("image", R.drawable.icon_menu_white_share);
                put("title", getString(R.string.menu_forward));
                put("action", "forward");
                put("nums", "" + numsMsg);
            }
        });

        final RecyclerView mListView = (RecyclerView) view.findViewById(R.id.lvMenuItem);
        // Two columns, vertical, for the six items in three rows.
        mListView.setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false));
        final MyActivity.MyRecyclerAdapte myAdapter = new MyActivity.MyRecyclerAdapte(context, arrayList);
        myAdapter.setOnItemClickListener(new MyActivity.MyRecyclerAdapte.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The popup is kept in the list's tag, so an item tap can dismiss it before
                // running its action.
                PopupWindow pWindow = (PopupWindow) mListView.getTag();
                if (pWindow != null) {
                    pWindow.dismiss();
                }
                // Actions are matched by their lower-cased key.
                String action = myAdapter.getItem(position).get("action").toString().toLowerCase();

                if (action.equals("message")) {
                    if (!AppConstants.isLogin) {
                        Intent intent = new Intent(view.getContext(), LoginActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(view.getContext(), MessageFragmentActivity.class);
                        // Message opens MessageFragmentActivity at tab 1, 2 or 3 for the flags -1,
                        // -2 and -3. Real unread counts and zero open tab 0.
                        intent.putExtra("index", (numsMsg == -1 || numsMsg == -2 || numsMsg == -3) ? (numsMsg * -1) : 0);
                        intent.putExtra("homeEnter", false);
                        startActivity(intent);
                    }
                } else if (action.equals("home")) {
                    // Home and mine stop the floating window service if it runs, then return to
                    // MainActivity with NEW_TASK and CLEAR_TOP. Mine also asks for the mine tab.
                    if (CommonUtils.isServiceRunning(view.getContext(), "com.qh.qh2298.util.FloatingWindowService")) {
                        Intent stopIntent = new Intent(view.getContext(), FloatingWindowService.class);
                        view.getContext().stopService(stopIntent);
                    }
                    Intent intent = new Intent(view.getContext(), MainActivity.class);
                    // 清除back stack，返回时退出
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (action.equals("mine")) {
                    if (CommonUtils.isServiceRunning(view.getContext(), "com.qh.qh2298.util.FloatingWindowService")) {
                        Intent stopIntent = new Intent(view.getContext(), FloatingWindowService.class);
                        view.getContext().stopService(stopIntent);
                    }
                    Intent intent = new Intent(view.getContext(), MainActivity.class);
                    // 清除back stack，返回时退出
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("gotoMine", true);
                    startActivity(intent);
                } else if (action.equals("kefu")) {
                    Intent intent = new Intent(view.getContext(), MyCustomerActivity.class);
                    startActivity(intent);
                } else if (action.equals("code")) {
                    // Shows twoCode, which stays null when the response had no codeString.
                    new QrCodeDialog(context, twoCode).show();
                } else if (action.equals("forward")) {
                    Intent intent = new Intent();
                    intent.setClass(context, ProductForwardActivity.class);
                    intent.putExtra("title", sProductTitle);
                    intent.putExtra("sUrl", String.format("https://m.shop.example/detail/%s", sProductId));
                    intent.putExtra("imageList", (Serializable) dataDao.getListImage());
                    intent.putExtra("specList", (Serializable) dataDao.getListSpec());
                    startActivity(intent);
                }
            }
        });

        mListView.setAdapter(myAdapter);
        //创建并显示popWindow
        PopupWindow mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Saved before show so item clicks can reach this popup.
        mListView.setTag(mPopWindow);
        // Focusable and outside-touchable, so a tap outside or the back key dismisses it.
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopupWindow pWindow = (PopupWindow) mListView.getTag();
            }
        });

        // A transparent background drawable is set together with outside touch, so outside taps
        // dismiss the popup with no visible frame.
        ShapeDrawable bgdrawable = new ShapeDrawable(new OvalShape());
        bgdrawable.getPaint().setColor(getResources().getColor(android.R.color.transparent));
        mPopWindow.setBackgroundDrawable(bgdrawable);

        // The popup is new in every call, so it is not yet showing and the drop-down branch runs.
        if (mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        } else {
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            mPopWindow.showAsDropDown(ivMore);
        }
    }

    /**
     * Sets up the horizontal recommended-products list from dataDao.getListRecomm using the groom
     * item layout.
     */
    private void initView() {

        //精品推荐RecyclerView
        final List<Map<String, String>> dataList = dataDao.getListRecomm();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        viewpagerGroom.setLayoutManager(layoutManager);
        GroomViewAdapter viewpagerAdapter = new GroomViewAdapter(getBaseContext(), dataList, R.layout.item_groom_viewpager);
        viewpagerGroom.setAdapter(viewpagerAdapter);
        //设置固定大小
        viewpagerGroom.setHasFixedSize(true);
        //设置动画
        viewpagerGroom.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Requests the product detail with a loading view bound over the layout. On success the
     * response is rendered at once if the clock offset is known, otherwise it is held until
     * getServerTimeAction delivers it. isProAgian is passed through to the render.
     */
    private void getProductDetailAction(final boolean isProAgian) {
        HandlerThread handThread = new HandlerThread(context, true);
        handThread.bindLoadingView((FrameLayout) findViewById(R.id.layAll), (ViewGroup) findViewById(R.id.layDispAll));
        handThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int statusCode, int messageCode, String str) {
                // Status code 2 shows the message briefly and closes the screen. Other errors only
                // show it.
                if (statusCode == 2) {
                    CommonUtils.showShortToast(context, str);
                    finish();
                } else {
                    CommonUtils.showLongToast(context, str);
                }
            }

            @Override
            public void ProcessStatusSuccess(final JSONObject respJson) throws Exception {

                //流量统计
                StatService.onEvent(context, "ProductDetail", "", 1);
                // Each successful load is recorded for analytics and in the local trace.
                LocalTrace.record(context, sProductId);
                //服务器时间没走 就等等吧
                if (dataDao.getOffsetTime() != 0) {
                    // An offset of exactly 0 is treated as not yet received, so that case also
                    // waits for the time message.
                    ShowProductDetailUi(respJson, isProAgian);
                } else {
                    // The flag and the Handler are created together, so a time response that
                    // arrives after this point finds the Handler ready.
                    bWaitServerTime = true;
                    handlerSeverTime = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                // Render errors here are caught and shown as a JSON error toast,
                                // because no caller is left to receive the exception.
                                if (msg.what == MSG_WHAT_FRESH_UI) {
                                    ShowProductDetailUi(respJson, isProAgian);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                CommonUtils.showLongToast(context, getString(R.string.Error_Json_Err));
                            }
                        }
                    };
                }
            }


        });

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AppConstants.userName);
            jsonObject.put("userPwd", AppConstants.loginPwd);
            jsonObject.put("productId", sProductId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // requestWithLoading shows the bound loading view while the request runs.
        handThread.requestWithLoading(true, "getProductDetail", jsonObject.toString());
    }


    /**
     * Lowest unit price for the chat card. When priceType equals the string "0", the minimum over
     * the price tiers is used, otherwise limitPrice. With tiers 12.5, 11 and 10 the result is
     * 10.0.
     */
    private double getProductPrice(JSONObject respJson) {
        // Start value for the minimum search. It is returned unchanged when the tier list is
        // empty.
        double pRet = 100000000;
        try {
            if (respJson.get("priceType").equals("0")) {
                List<Map<String, String>> listPrice = getPriceListFromString(respJson.get("priceList").toString());
                for (int i = 0; i < listPrice.size(); i++) {
                    double dPrice = CommonUtils.parseDoubleSafe(listPrice.get(i).get("price"));
                    if (dPrice < pRet)
                        pRet = dPrice;
                }
            } else {
                // In the non-tier case, limitPrice is read with get and throws JSONException when
                // missing. The exception is printed and the start value is returned.
                pRet = CommonUtils.parseDoubleSafe(respJson.get("limitPrice").toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pRet;
    }

    /**
     * Parses a JSON array string into maps of minNums, maxNums and price. Any parse error is
     * printed, and the entries collected before it are returned.
     */
    private List<Map<String, String>> getPriceListFromString(
            String strList) {
        List<Map<String, String>> priceList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(strList);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.opt(i);
                Map<String, String> item = new HashMap<>();
                item.put("minNums", obj.getString("minNums"));
                item.put("maxNums", obj.getString("maxNums"));
                item.put("price", obj.getString("price"));
                priceList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (priceList);
    }

    /**
     * Smallest minimum order quantity, using the same priceType test as getProductPrice. For tiers
     * with minNums 3, 10 and 50 the result is 3. When no tier lowers it, 999999 is returned.
     */
    private int getProductBeginNums(JSONObject respJson) {
        int iRet = 999999;
        try {
            if (respJson.get("priceType").equals("0")) {
                List<Map<String, String>> listPrice = getPriceListFromString(respJson.get("priceList").toString());
                for (int i = 0; i < listPrice.size(); i++) {
                    int iNums = CommonUtils.parseIntSafe(listPrice.get(i).get("minNums"));
                    if (iNums < iRet)
                        iRet = iNums;
                }
            } else {
                // For the limited price type, limitBeginNums is used directly.
                iRet = CommonUtils.parseIntSafe(respJson.get("limitBeginNums").toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return iRet;
    }

    /**
     * String forms of the lowest price and minimum quantity, set in ShowProductDetailUi and sent
     * in the chat goods-link message.
     */
    private String sMinPrice = "";
    private String sBeginNums = "";

    /**
     * Binds the video area and builds smallVideoHelper. onCreate calls it before any request,
     * because onResume, onPause, onBackPressed and displaySmallVideo all use the helper.
     */
    private void palyVideoInit() {
        layVideoPlay = (RelativeLayout) findViewById(R.id.layVideoPlay);
        btnVideoPlay = (LinearLayout) findViewById(R.id.btnVideoPlay);

        //video paly init
        layVideoPlay.setVisibility(View.GONE);
        btnVideoPlay.setVisibility(View.GONE);
        btnVideoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback switches the UI to the video area, places the player in the big
                // container at position 0 with tag "TAG", sets the address and starts.
                displayVideoUI(true);
                smallVideoHelper.setPlayPositionAndTag(0, "TAG");
                smallVideoHelper.addVideoPlayer(0, new ImageView(context), "TAG", (ViewGroup) findViewById(R.id.big_video_container), btnVideoPlay);
                gsySmallVideoHelperBuilder.setUrl(sProductVideo);
                smallVideoHelper.startPlay();
            }
        });

        TextView btnVideoExit = (TextView) findViewById(R.id.btnVideoExit);
        btnVideoExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit releases this helper's player and every GSY video, then shows the album
                // again.
                smallVideoHelper.releaseVideoPlayer();
                GSYVideoManager.releaseAllVideos();
                displayVideoUI(false);
            }
        });


        smallVideoHelper = new GSYVideoHelper(this);
        gsySmallVideoHelperBuilder = new GSYVideoHelper.GSYVideoHelperBuilder();
        gsySmallVideoHelperBuilder
                .x(true)
                .j(true)
                .b(true)
                .r(false)
                .n(false)
                .h(true)
                .f(false)
                .setVideoAllCallBack(new com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack() {
                    // When playback finishes, the album returns and the player leaves fullscreen
                    // or small mode, whichever it was in.
                    @Override
                    public void onAutoComplete(String url, Object... objects) {
                        super.onAutoComplete(url, objects);
                        displayVideoUI(false);
                        if (smallVideoHelper.isFull()) {
                            smallVideoHelper.backFromFull();
                        } else if (smallVideoHelper.isSmall()) {
                            smallVideoHelper.smallVideoToNormal();
                        }
                    }

                    @Override
                    public void onClickBlank(String url, Object... objects) {
                        // Tapping an empty area of the small player opens it fullscreen.
                        if (smallVideoHelper.isSmall()) {
                            smallVideoHelper.getGsyVideoPlayer().startWindowFullscreen(context, false, true);
                        }
                    }

                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                    }

                    @Override
                    public void onQuitSmallWidget(String url, Object... objects) {
                        super.onQuitSmallWidget(url, objects);
                    }
                });
        // The builder is attached after all options and callbacks are set, so the helper uses them
        // from its first playback.
        smallVideoHelper.setGsyVideoOptionBuilder(gsySmallVideoHelperBuilder);
    }

    /**
     * Swaps between the video area and the album. true hides the play button, album and page
     * label, and shows the video. false reverses this.
     */
    private void displayVideoUI(boolean bVideo) {
        if (bVideo) {
            btnVideoPlay.setVisibility(View.GONE);
            findViewById(R.id.product_tag).setVisibility(View.GONE);
            findViewById(R.id.viewpager).setVisibility(View.GONE);
            layVideoPlay.setVisibility(View.VISIBLE);
        } else {
            layVideoPlay.setVisibility(View.GONE);
            btnVideoPlay.setVisibility(View.VISIBLE);
            findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
            findViewById(R.id.product_tag).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the screen and starts loading. Views are bound first, dataDao and the buy list are
     * created before any request, optional sections start hidden, the video helper is built, then
     * the detail and server-time requests are sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        context = ProductDetailFragmentActivity.this;
        vShopCartNum = (TextView) findViewById(R.id.vShopCartNum);
        tabProduct = (TextView) findViewById(R.id.tab_product);
        tabDetail = (TextView) findViewById(R.id.tab_detail);
        tabSwipeLeft = findViewById(R.id.tab_SwipeLeft);
        tabSwipeRight = findViewById(R.id.tab_SwipeRight);
        viewpagerGroom = (RecyclerView) findViewById(R.id.viewpager_groom);
        layoutColor = (LinearLayout) findViewById(R.id.layoutColor);
        layout_Size = (LinearLayout) findViewById(R.id.layout_Size);
        color = (TextView) findViewById(R.id.color);
        size = (TextView) findViewById(R.id.size);
        serviceAssurance = (RelativeLayout) findViewById(R.id.service_assurance);
        recyclerViewSafe = (RecyclerView) findViewById(R.id.recyclerViewSafe);
        vip = (ImageView) findViewById(R.id.vip);
        vipNum = (TextView) findViewById(R.id.vipNum);
        GoTop = (TextView) findViewById(R.id.GoTop);
        scrollView1 = (NotifyingScrollView) findViewById(R.id.scrollView1);
        scrollViewContainer = (ScrollViewContainer) findViewById(R.id.scrollViewContainer);

        //产品ID
        sProductId = getIntent().getStringExtra("id");
        // The product type defaults to 1 when the intent has no "type" extra.
        iProductType = getIntent().getIntExtra("type", 1);
        isBuyBeforePro = false;
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon follows the same rule as the back key: RESULT_OK only while not
                // favorited, then the screen closes.
                if (!dataDao.isbProductFavorited()) {
                    ProductDetailFragmentActivity.this.setResult(Activity.RESULT_OK);
                }
                finish();
            }
        });

        // Tapping the title bar, like GoTop, returns to the product page.
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.titleBar);
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                productBtnClick();
            }
        });

        GoTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productBtnClick();
            }
        });

        tabDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailBtnClick();
            }
        });

        ivMore = (ImageView) findViewById(R.id.ivMore);
        RelativeLayout layMenuMore = (RelativeLayout) findViewById(R.id.layMenuMore);
        layMenuMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopWindow();
            }
        });

        // The cart needs a login. Otherwise the cart opens after login through
        // REQUEST_CODE_SHOPPING_CART.
        RelativeLayout layShopCart = (RelativeLayout) findViewById(R.id.layShopCart);
        layShopCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!AppConstants.isLogin) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SHOPPING_CART);
                } else {
                    IntentToShoppingCart();
                }
            }
        });

        listAttribBuy = new ArrayList<>();

        dataDao = new ProductDetailBean();
        dataDao.setProductId(sProductId);

        // These sections stay hidden until their data shows them: mix content, reduce, favour and
        // freight rows, and the shared divider.
        findViewById(R.id.layMixDetail).setVisibility(View.GONE);
        findViewById(R.id.layReduceAll).setVisibility(View.GONE);
        findViewById(R.id.layFavour).setVisibility(View.GONE);
        findViewById(R.id.layFreightFavour).setVisibility(View.GONE);
        findViewById(R.id.vDividerFavor).setVisibility(View.GONE);

        palyVideoInit();
        // The detail request is sent before the time request. Either may answer first, and the
        // waiting logic handles both orders.
        getProductDetailAction(false);
        getServerTimeAction();

        // The attribute row opens the specification dialog with whatever spec list dataDao holds
        // when it is tapped.
        RelativeLayout rltLookAllDetail = (RelativeLayout) findViewById(R.id.product_attribute);
        rltLookAllDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                new DialogProductDetailSpec(context, dataDao.getListSpec()).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases this screen's player and all GSY videos once the activity is destroyed.
        smallVideoHelper.releaseVideoPlayer();
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback whenever the screen leaves the foreground.
        smallVideoHelper.getGsyVideoPlayer().onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On each return to the screen, the message badge, cart badge and video playback are
        // refreshed in that order.
        showMsgNum();

        getShoppingCartNum();

        smallVideoHelper.getGsyVideoPlayer().onVideoResume();
    }

}
