/*
 * Shows a paged, sortable list of sellers fetched with the "getSearchSeller" request.
 * DoSearchAction sends the shared page, keyword and sort state. The HandlerThread callback passes
 * each reply to ProcessReturnData, which fills listSeller, and MySimpleAdapter renders that list.
 * A tab change resets to page 1 and changes the sort code; pull-to-refresh resets to page 1;
 * load-more asks for the next page. Separately, dispatchTouchEvent slides the top search bar out
 * or in on vertical swipes, and the scroll listener toggles a back-to-top button.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.qh.common.AppConstants;
import com.app.utils.CommonUtils;
import com.app.utils.GlideUtils;
import com.bumptech.glide.Glide;
import com.app.utils.HandlerThread;
import com.qh.widget.EditTextWithDel;
import com.qh.widget.LoadMoreListView;
import com.qh.widget.MyActivity;
import com.qh.widget.NullDataLayout;
import com.qh.widget.RefreshableView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerListActivity extends MyActivity implements Animation.AnimationListener {

    /**
     * 1-based page index sent as pageIndex. Tab changes and pull-to-refresh reset it to 1.
     * ProcessReturnData increments it after each non-empty reply, so load-more requests the
     * following page.
     */
    private int iCurPage = 1;
    /**
     * Taken from the "flag" extra. When 1, the received title is only displayed and the keyword
     * sent is emptied. When 0, the title is the keyword and is passed on to SearchActivity.
     */
    private int iFlag = 0;
    private String sInputKey = "";
    /**
     * Sort code sent as iSort; starts from the "sort" extra and is overwritten by tab selection.
     */
    private String sSort = "0";
    /**
     * The same list instance is handed to the adapter, so clear/add in ProcessReturnData appear
     * after notifyDataSetChanged.
     */
    private List<Map<String, Object>> listSeller = null;
    private HandlerThread handlerSearch = null;
    private LayoutInflater inflater = null;
    private RefreshableView refreshableView1 = null;
    private LoadMoreListView loadMoreListView1 = null;
    private MySimpleAdapter adapter;
    private LinearLayout searchTitle = null;
    private ImageView btn_top = null;
    private TabLayout tabLayout;
    LinearLayout tabStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_list);

        Intent intent = getIntent();
        iFlag = intent.getIntExtra("flag", 0);
        sInputKey = intent.getStringExtra("title");
        sSort = intent.getStringExtra("sort");

        // The plain title is hidden because the search box takes its place in the title bar.
        View tvTitle = this.initTitle("");
        tvTitle.setVisibility(View.GONE);
        this.setTitleMenu(null, null);

        //输入框搜索
        RelativeLayout tltSearch = (RelativeLayout) findViewById(R.id.layTitleSearch);
        tltSearch.setVisibility(View.VISIBLE);

        TextView tvOptType = (TextView) this.findViewById(R.id.btnSearchType);
        tvOptType.setVisibility(View.GONE);

        EditTextWithDel edtSearch = (EditTextWithDel) this.findViewById(R.id.edtSearch);
        // The box cannot take focus or show a cursor, so a tap only fires the click listener
        // below, which opens SearchActivity instead of editing in place.
        edtSearch.disableClear();
        edtSearch.setCursorVisible(false);
        edtSearch.setFocusable(false);
        edtSearch.setFocusableInTouchMode(false);
        edtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SellerListActivity.this, SearchActivity.class);
                intent.putExtra("type", 2);
                // The current keyword is prefilled in the search screen only when it was a real
                // keyword (flag 0).
                if (iFlag == 0) {
                    intent.putExtra("input", sInputKey);
                }

                startActivity(intent);
            }
        });

        searchTitle = (LinearLayout) findViewById(R.id.include1);
        btn_top = (ImageView) findViewById(R.id.iv_top);
        btn_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a swipe had hidden the search bar, it is shown again and the flag reset, so
                // the next swipe is judged from the shown state.
                if (mIsTitleHide) {
                    mIsTitleHide = false;
                    searchTitle.setVisibility(View.VISIBLE);
                }
                loadMoreListView1.smoothScrollToPosition(0);
            }
        });
        // Starts invisible; OnListScrollListener reveals it once the first visible row is past
        // position 0.
        btn_top.setVisibility(View.INVISIBLE);

        // 多标签
        tabLayout = ((TabLayout) findViewById(R.id.tab_layout));
        List<String> tabTitles = new ArrayList<>(); // 标题
        tabTitles.add("综合排序");
        tabTitles.add("销量优先");
        tabTitles.add("人气最高");
        tabTitles.add("最新厂家");
        for (int i = 0; i < tabTitles.size(); i++) {

            tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(i)));
        }

        // Maps the selected tab's text to a sort code, so the cases must match the four titles
        // added above. Unmatched text keeps the previous sSort.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String s = String.valueOf(tab.getText());
                switch (s) {
                    case "综合排序":
                        sSort = "0";
                        break;
                    case "销量优先":
                        sSort = "2";
                        break;
                    case "人气最高":
                        sSort = "1";
                        break;
                    case "最新厂家":
                        sSort = "4";
                        break;
                    default:
                        break;
                }
                // Tabs stay unclickable until the success or error callback calls noClick(true),
                // which prevents a second sort request while one is pending.
                noClick(false);
                // Page 1 makes ProcessReturnData clear the list instead of appending.
                iCurPage = 1;
                DoSearchAction(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The box shows the received title even when flag 1 empties the keyword on the next lines.
        edtSearch.setText(sInputKey);
        if (iFlag == 1) {
            sInputKey = "";
        }
        listSeller = new ArrayList<>();
        inflater = LayoutInflater.from(this);

        refreshableView1 = (RefreshableView) findViewById(R.id.refreshableView);
        refreshableView1.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onRefresh() {
                iCurPage = 1;
                DoSearchAction(false);
            }
        }, 6);

        loadMoreListView1 = (LoadMoreListView) findViewById(R.id.loadMoreListView);
        loadMoreListView1.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Does not reset iCurPage; it uses the value already advanced by the last
                // successful reply.
                DoSearchAction(false);
            }
        });

        loadMoreListView1.setCacheColorHint(0);
        loadMoreListView1.setDivider(new ColorDrawable(getResources().getColor(R.color.clListDivider)));
        // Half a density-independent pixel in pixels, truncated. For example, density 2.0 gives 1
        // px, while density 1.0 gives 0.5, which truncates to 0.
        loadMoreListView1.setDividerHeight((int) (0.5 * getResources().getDisplayMetrics().density));

        adapter = new MySimpleAdapter(listSeller);
        loadMoreListView1.setAdapter(adapter);

        loadMoreListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
                // The item is a map built in ProcessReturnData; its "id" string identifies the
                // seller whose home page is opened.
                Map<String, Object> map = (Map<String, Object>) av
                        .getItemAtPosition(arg2);
                //加载店铺首页
                Intent intent = new Intent(
                        SellerListActivity.this,
                        SellerHomeFragmentActivity.class);
                intent.putExtra("id", map.get("id").toString());
                startActivityForResult(intent, 0);
            }
        });

        loadMoreListView1.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
        // Toggles the back-to-top button from the first visible row.
        loadMoreListView1.setOnScrollListener(new OnListScrollListener());

        handlerSearch = new HandlerThread(this, true);
        handlerSearch.bindLoadingView((FrameLayout) findViewById(R.id.layAll), (LinearLayout) this.findViewById(R.id.layDispAll));
        handlerSearch.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int type, int rc, String msg) {
                // Tabs are re-enabled on failure too. A pull-refresh in progress shows the message
                // (if any) and ends; any other request puts the load-more footer into its error
                // state.
                noClick(true);
                if (refreshableView1.isRefreshing()) {
                    if (msg.length() > 0) {
                        CommonUtils.showLongToast(SellerListActivity.this, msg);
                    }
                    refreshableView1.finishRefresh();
                } else {
                    loadMoreListView1.showError();
                }
            }

            @Override
            public void ProcessStatusSuccess(JSONObject obj) throws Exception {
                // The list is updated first, then the tabs are unlocked. The refresh indicator is
                // closed for pull-refresh; otherwise the load-more footer is finished.
                ProcessReturnData(obj);
                noClick(true);
                if (refreshableView1.isRefreshing()) {
                    refreshableView1.finishRefresh();
                } else {
                    loadMoreListView1.showNoMore();
                }
            }

        });

        // Initial load of page 1 with the full loading view.
        DoSearchAction(true);
    }

    /**
     * Sets clickability of every tab view. Child 0 of the TabLayout is taken as the strip holding
     * one view per tab.
     */
    private void noClick(boolean b) {
        tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            if (tabView != null) {
                tabView.setClickable(b);
            }
        }
    }


    /**
     * Renders one row per seller map; item ids are simply positions.
     */
    private class MySimpleAdapter extends BaseAdapter {
        List<Map<String, Object>> mData;

        MySimpleAdapter(List<Map<String, Object>> mData) {
            this.mData = mData;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so every text, badge visibility and image slot below is set on
            // each call rather than only on inflation.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_seller, null);
            }
            TextView txtTitle = ((TextView) convertView
                    .findViewById(R.id.txtTitle));
            txtTitle.setText(this.mData.get(position).get("title").toString());
            //范围
            TextView tvRange = ((TextView) convertView.findViewById(R.id.txtRange));
            tvRange.setText(this.mData.get(position).get("range").toString());
            //个数
            TextView txtNumsTitle = ((TextView) convertView.findViewById(R.id.txtNums));
            txtNumsTitle.setText("共" + this.mData.get(position).get("numsGoods").toString());

            TextView tvNewTitle = ((TextView) convertView.findViewById(R.id.newNum));
            tvNewTitle.setText("上新" + this.mData.get(position).get("numsNew").toString() + "件");
//            资质逻辑
            ImageView txtZhi = (ImageView) convertView.findViewById(R.id.imgZhi);
            // Badge flags are compared as the string "1"; any other value hides the badge. The two
            // badges below follow the same rule.
            if(this.mData.get(position).get("flagAuth").equals("1")){
                txtZhi.setVisibility(View.VISIBLE);
            }else{
                txtZhi.setVisibility(View.GONE);
            }
//            优势逻辑
            ImageView txtYou = (ImageView) convertView.findViewById(R.id.imgYou);
            if(this.mData.get(position).get("flagHigh").equals("1")){
                txtYou.setVisibility(View.VISIBLE);
            }else{
                txtYou.setVisibility(View.GONE);
            }
//            正品逻辑
            ImageView txtZheng = (ImageView) convertView.findViewById(R.id.imgZheng);
            if(this.mData.get(position).get("flagSafe").equals("1")){
                txtZheng.setVisibility(View.VISIBLE);
            }else{
                txtZheng.setVisibility(View.GONE);
            }
//            vip逻辑
            TextView txtNumVip = (TextView) convertView.findViewById(R.id.numVip);
            txtNumVip.setVisibility(View.VISIBLE);
            txtNumVip.setText(this.mData.get(position).get("numsVIP").toString() + "年");

            ImageView imageOne = (ImageView) convertView.findViewById(R.id.image_one);
            ImageView imageTwo = (ImageView) convertView.findViewById(R.id.image_two);
            ImageView imageThree = (ImageView) convertView.findViewById(R.id.image_three);
            ImageView imageFour = (ImageView) convertView.findViewById(R.id.image_four);
            TextView imageOnePrice = (TextView) convertView.findViewById(R.id.image_OnePrice);
            TextView imageTwoPrice = (TextView) convertView.findViewById(R.id.image_TwoPrice);
            TextView imageThreePrice = (TextView) convertView.findViewById(R.id.image_ThreePrice);
            TextView imageFourPrice = (TextView) convertView.findViewById(R.id.image_FourPrice);

            // The raw goods array stored by ProcessReturnData; its length decides whether the
            // image row is shown.
            JSONArray arrGoodList = (JSONArray) this.mData.get(position).get("goodsList");
            LinearLayout imageBox = (LinearLayout) convertView.findViewById(R.id.ll_imageArray);
            if (arrGoodList.length()<=0){
                imageBox.setVisibility(View.GONE);
            }else{
                imageBox.setVisibility(View.VISIBLE);
            }

            // All four slots are blanked first so a recycled row keeps no images or prices from
            // another seller. For example, a seller with 2 goods leaves slots three and four
            // empty.
            clearSlot(imageOne, imageOnePrice);
            clearSlot(imageTwo, imageTwoPrice);
            clearSlot(imageThree, imageThreePrice);
            clearSlot(imageFour, imageFourPrice);
            // Only indexes 0 to 3 have a case, so a seller with 6 goods shows just the first four.
            for (int i = 0; i < arrGoodList.length(); i++) {
                try {
                    JSONObject obj = (JSONObject) arrGoodList.opt(i);
                    switch (i) {
                        case 0:
                            GlideUtils.loadWithDefault(SellerListActivity.this, obj.getString("image"), imageOne);
                            imageOnePrice.setBackground(getResources().getDrawable(R.color.clPopBuyList));
                            // The price string goes through parseDoubleSafe and two-decimal
                            // formatting; for example "12.5" becomes "￥12.50".
                            imageOnePrice.setText(String.format("￥%.2f", CommonUtils.parseDoubleSafe(obj.getString("price"))));
                            break;
                        case 1:
                            GlideUtils.loadWithDefault(SellerListActivity.this, obj.getString("image"), imageTwo);
                            imageTwoPrice.setBackground(getResources().getDrawable(R.color.clPopBuyList));
                            imageTwoPrice.setText(String.format("￥%.2f", CommonUtils.parseDoubleSafe(obj.getString("price"))));
                            break;
                        case 2:
                            GlideUtils.loadWithDefault(SellerListActivity.this, obj.getString("image"), imageThree);
                            imageThreePrice.setBackground(getResources().getDrawable(R.color.clPopBuyList));
                            imageThreePrice.setText(String.format("￥%.2f", CommonUtils.parseDoubleSafe(obj.getString("price"))));
                            break;
                        case 3:
                            GlideUtils.loadWithDefault(SellerListActivity.this, obj.getString("image"), imageFour);
                            imageFourPrice.setBackground(getResources().getDrawable(R.color.clPopBuyList));
                            imageFourPrice.setText(String.format("￥%.2f", CommonUtils.parseDoubleSafe(obj.getString("price"))));
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return convertView;
        }

        private void clearSlot(ImageView image, TextView price) {
            // Cancels any pending Glide load for the recycled view and removes its image.
            Glide.with(SellerListActivity.this).clear(image);
            price.setBackground(null);
            price.setText("");
        }

    }


    /**
     * Applies one reply to the list. An empty returnData string changes nothing, including the
     * page counter. Otherwise page 1 replaces the rows, later pages append, and the empty-state
     * view and load-more ability are updated from dataCount.
     */
    protected void ProcessReturnData(JSONObject obj) throws Exception {
        if (obj.getString("returnData").length() > 0) {
            if (iCurPage == 1) {
                listSeller.clear();
            }

            JSONObject objReturn = obj.getJSONObject("returnData");
            // Total number of sellers across all pages, not the count in this reply.
            int maxLen = Integer.valueOf(objReturn.getString("dataCount"));

            if (maxLen > 0 && objReturn.getString("sellerList").length() > 0) {
                JSONArray arrData = objReturn.getJSONArray("sellerList");
                for (int i = 0; i < arrData.length(); i++) {
                    JSONObject tempObj = (JSONObject) arrData.opt(i);

                    Map<String, Object> shop = new HashMap<>();
                    shop.put("id", tempObj.getString("id"));
                    // Title, range and address arrive URL-encoded and are decoded as UTF-8; the
                    // counts, flags and id are stored as received.
                    shop.put("title", URLDecoder.decode(tempObj.getString("title"), "UTF-8"));
                    shop.put("image", tempObj.getString("image"));
                    shop.put("range", URLDecoder.decode(tempObj.getString("range"), "UTF-8"));
                    shop.put("address", URLDecoder.decode(tempObj.getString("address"), "UTF-8"));
                    shop.put("numsGoods", tempObj.getString("numsGoods"));
                    shop.put("numsNew",tempObj.getString("numsNew"));
                    shop.put("flagAuth",tempObj.getString("flagAuth"));
                    shop.put("flagHigh",tempObj.getString("flagHigh"));
                    shop.put("flagSafe",tempObj.getString("flagSafe"));
                    shop.put("goodsList",tempObj.getJSONArray("goodsList"));
                    shop.put("numsVIP",tempObj.getString("numsVIP"));
                    listSeller.add(shop);
                }
            }

            // Advanced even when sellerList is empty, as long as returnData was non-empty.
            iCurPage++;
            // A zero or negative total hides the whole list and shows the "no seller" placeholder.
            if (maxLen <= 0) {
                refreshableView1.setVisibility(View.GONE);
                ShowNullData(true, getString(R.string.ProductList_NoSeller));
            } else {
                ShowNullData(false, "");
                refreshableView1.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
            // Load-more stays enabled while fewer rows are held than the total. With dataCount 30
            // and pages of 14, the results are: after page 1, 14 < 30; after page 2, 28 < 30;
            // after page 3, 30 stops it.
            loadMoreListView1.setCanLoadMore(listSeller.size() < maxLen);
        }
    }

    /**
     * Shows or hides the empty-result placeholder. If no layNullData view is found, a
     * NullDataLayout filling the parent is created and added to layDispAll. Hiding does nothing
     * when no such view is found.
     */
    private void ShowNullData(boolean bShow, String sShow) {
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layDispAll);
        View nullView = (View) findViewById(R.id.layNullData);
        if (bShow) {
            if (nullView != null) {
                nullView.setVisibility(View.VISIBLE);
            } else {
                nullView = new NullDataLayout(this);
                nullView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                mainLayout.addView(nullView);
            }

            TextView tvTip = (TextView) nullView.findViewById(R.id.tvTip);
            tvTip.setText(sShow);

            //设置上下左右的图标
            Drawable searchResult = getResources().getDrawable(R.drawable.no_search_result);
            // setCompoundDrawables draws by the drawable's bounds, so they are set to its minimum
            // size; unset bounds would give an empty drawable.
            searchResult.setBounds(0, 0, searchResult.getMinimumWidth(), searchResult.getMinimumHeight());
            tvTip.setCompoundDrawables(null, searchResult, null, null);

        } else {
            if (nullView != null) {
                nullView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the request from the shared state: login from AppConstants, the current page, a fixed
     * page size of 14, the UTF-8 URL-encoded keyword and the sort code. bLoading selects whether
     * the loading view is shown.
     */
    private void DoSearchAction(boolean bLoading) {
        JSONObject objParam = new JSONObject();
        try {
            objParam.put("userId", AppConstants.userName);
            objParam.put("userPwd", AppConstants.loginPwd);
            objParam.put("pageIndex", iCurPage + "");
            objParam.put("pageSize", "14");
            objParam.put("keyInput", URLEncoder.encode(sInputKey, "UTF-8"));
            objParam.put("iSort",sSort);
        } catch (Exception e) {
            e.printStackTrace();
        }

        handlerSearch.requestWithLoading(bLoading, "getSearchSeller", objParam.toString());
    }

    private class OnListScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // bIsTopHide records the button state, so visibility changes only when crossing
            // between row 0 and any later row.
            if (firstVisibleItem > 0 && bIsTopHide) {
                btn_top.setVisibility(View.VISIBLE);
                bIsTopHide = false;
            } else if (firstVisibleItem == 0 && !bIsTopHide) {
                btn_top.setVisibility(View.INVISIBLE);
                bIsTopHide = true;
            }
        }

    }

    /**
     * True while the back-to-top button is invisible.
     */
    private boolean bIsTopHide = true;

    /**
     * 上一次滑动后，顶部搜索栏的状态。
     */
    private boolean mIsTitleHide = false;
    /**
     * 是否开始动画
     */
    private boolean mIsAnim = false;
    private float lastX = 0; // 上一次滑动的x
    private float lastY = 0; // 上一次滑动的y

    /**
     * 滚动时，向上自动隐藏顶部搜索栏，向下则出现
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children always receive the event first; the method then returns false regardless of
        // their result.
        super.dispatchTouchEvent(ev);
        if (mIsAnim)
            return false;
        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        boolean goingUp = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                lastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs(y - lastY);
                float dx = Math.abs(x - lastX);
                // y growing means the finger moves down the screen, which is the gesture that
                // brings the bar back.
                if (y > lastY) // 下滑
                    goingUp = true;
                else
                    // 上滑
                    goingUp = false;
                lastY = y;
                lastX = x;
                // A move of over 5 px between events triggers the slide. For example, y 200 to 190
                // gives dy 10 upward, so a shown bar starts hiding.
                if (dy > 5 && !mIsTitleHide && !goingUp) { // 向上滑动,top hide
                    Animation shortAnim = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
                    shortAnim.setAnimationListener(this);
                    searchTitle.startAnimation(shortAnim);
                } else if (dy > 5 && mIsTitleHide && goingUp) { // 向下滑动,top show
                    Animation shortAnim = AnimationUtils.loadAnimation(this, R.anim.push_top_out);
                    shortAnim.setAnimationListener(this);
                    searchTitle.startAnimation(shortAnim);
                } else
                    return false;
                // The state flips when the animation starts, so onAnimationEnd already sees the
                // target state.
                mIsTitleHide = !mIsTitleHide;
                mIsAnim = true;
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return false;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The bar is removed from layout only after the hide animation finishes; mIsAnim is
        // cleared to accept new gestures.
        if (mIsTitleHide) {
            searchTitle.setVisibility(View.GONE);
        }
        mIsAnim = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The bar is made visible for both directions so the show animation is visible too.
        searchTitle.setVisibility(View.VISIBLE);
    }
}
