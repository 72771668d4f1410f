/*
 * Shows a paged, sortable and filterable list of product search results, and sends taps on the
 * results to the product detail, web and search screens. updateActivityForm seeds the query fields
 * from the Intent. DoSearchAction turns those fields, plus the attribute selections held in
 * listProductFilter, into a "getSearchData" request, and ProcessReturnData appends each returned
 * page to listProduct, which MyAdapterList shows as one product per row or two per row. The sort
 * header, the wholesale-quantity popup, pull-to-refresh, load-more and the right-hand filter
 * drawer each change the shared query fields and call DoSearchAction again, resetting iCurPage to
 * 1 whenever a fresh result set is wanted. The drawer gets its category tree and attribute groups
 * from doSearchFilterData, and mFliterDialogStatus records which drawer page is showing so the
 * back key can step out of it.
 */
package com.qh.qh2298;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qh.common.AppConstants;
import com.qh.qh2298.adpater.MyFilterAdapter;
import com.qh.qh2298.adpater.ProductListRecycleAdapter;
import com.qh.qh2298.util.WebViewUtil;
import com.app.utils.CommonUtils;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.LoadMoreListView;
import com.qh.widget.MyActivity;
import com.qh.widget.MyLinearLayout;
import com.qh.widget.NoScrollGridView;
import com.qh.widget.NullDataLayout;
import com.qh.widget.RefreshableView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListActivity extends MyActivity implements OnClickListener, Animation.AnimationListener {
    /**
     * Looked up again and given a new LinearLayoutManager and ProductListRecycleAdapter each time
     * the filter data arrives. It lists the attribute groups of listProductFilter inside the
     * drawer.
     */
    RecyclerView parentList;
    private ProductListRecycleAdapter productListRecycleAdapter;
    //recycleview
    private int iCurPage = 1;    //当前页码
    /**
     * Read from the "sellerId" extra, so it is null when the caller passed none. DoSearchAction
     * then leaves the "sellerId" key out of the request.
     */
    private String sSellerId = "";    //卖家ID
    private String sInputKey = "";   //关键词
    /**
     * Sent as "iFilter" to getSearchData and as "goodsType" to getSearchFilterData. Its only
     * assignment in this class is the initial 0.
     */
    private int iFilter = 0;
    private double dPriceBegin = 0;    //最低价格,0不限
    private double dPriceEnd = 0;    //最高价格,0不限
    private int iBeginNums = 0;        //起批量起始数
    private int iSortType = 0;        //排序类型  0.默认排序 1.热销上升 2.价格上升 3.价格下降 4.上架时间降序 5.销量排序
    /**
     * Search box text. It shows the title extra, a formatted search hint, or a category name
     * looked up by doSearchCategory.
     */
    private TextView tvSearchInput = null;
    //排序
    public static final int SORT_DEFAULT = 0;        //默认排序
    public static final int SORT_HOT = 1;            //热销上升
    public static final int SORT_PRICE_UP = 2;        //价格上升
    public static final int SORT_PRICE_DOWN = 3;    //价格下降
    public static final int SORT_NEW = 4;            //上架时间降序
    public static final int SORT_SALE = 5;            //销量排序
    /**
     * beginClick turns this label orange when a wholesale minimum is applied, and showPop's
     * confirm button turns it gray again when the field is emptied.
     */
    private TextView startPointForGroupSell;    //起批量信息
    /**
     * Check marks beside the three entries of the default-sort popup; popSortTypeWindow shows only
     * the one that matches iSortType.
     */
    ImageView imgSort, imgHot, imgNew;
    View viewSortBegin;
    RelativeLayout tvSortDefaultLayout, tvSortHotLayout, tvSortNewLayout;
    FrameLayout main_content;
    //搜索键
    private ImageButton btnTitleSellerCategory = null;
    private RelativeLayout laySearchBox = null;
    //默认排序
    private RelativeLayout btnSortDefault = null;
    /**
     * Underline views for the three sort buttons. Every shown path sets them to GONE.
     */
    private View viewSortDefault = null;
    private TextView txtSortDefault = null;
    /**
     * Arrow drawable on the default-sort button. It is swapped between the popup-down and the
     * colored-arrow resources as the popup and the other sort buttons are used.
     */
    private View vPopDefault = null;
    //价格排序
    private RelativeLayout btnSortPrice = null;
    private View viewSortPrice = null;
    private TextView txtSortPrice = null;
    /**
     * Shows the up or down price arrow only while iSortType is SORT_PRICE_UP or SORT_PRICE_DOWN,
     * and is INVISIBLE otherwise.
     */
    private View vPriceHint = null;
    //销量优先
    private RelativeLayout btnSortSale = null;
    private View viewSortSale = null;
    private TextView txtSortSale = null;
    //高级搜索
    private TextView txtFilter = null;
    private View vgFilter = null;
    private ImageView btnDispType = null;    //显示类型
    /**
     * MyAdapterList keeps this same list object as mData, so clearing or adding here and then
     * calling notifyDataSetChanged is how the visible list changes.
     */
    private List<Map<String, String>> listProduct = null;    //产品列表
    /**
     * Carries every getSearchData request. Its callback, set in onCreate, feeds ProcessReturnData
     * and ends the refresh or load-more state.
     */
    private HandlerThread handlerSearch = null;
    private LayoutInflater inflater = null;    //用于载入item
    /**
     * False shows one product per row; true packs two products per row. getCount, getView and the
     * row click handler all branch on it.
     */
    private boolean bDispIcon = false;    //显示类型
    private RefreshableView refreshableView1 = null;
    private LoadMoreListView loadMoreListView1 = null;
    private MyAdapterList adapterProductList = null;
    /**
     * Category tree for the drawer. Entry 0 is a synthetic "all categories" item whose "children"
     * is an empty string; the other entries hold a List of child maps with "id" and "name".
     */
    private List<Map<String, Object>> listProductCatetory = null;
    /**
     * Attribute groups, each a map of "name" and a "children" list. Child 0 is a synthetic "All"
     * entry with an empty id. Every child holds "select" as the string "1" or "0". The recycler
     * adapter, the per-group grid adapters and DoSearchAction all share these map objects.
     */
    private List<Map<String, Object>> listProductFilter = null;
    /**
     * Snapshot used by the drawer back button to restore a group's "select" flags. showGridView
     * and updateActivityForm clear it.
     */
    private List<Map<String, String>> listAttribBackup = null;
    /**
     * Index into listProductFilter that the back button restores. Opening the category page sets
     * it to -1, so the restore is skipped.
     */
    private int iCurSelAttribNo = 0;    //当前选择的属性
    //高级搜索
    private TextView tvFilterTitle = null;
    private DrawerLayout mDrawerLayout = null;
    /**
     * onKeyDown reads it: any value above 0 makes Back act on the drawer, and 2 or more returns to
     * the drawer's main page instead of closing it.
     */
    private int mFliterDialogStatus = 0;    //0.未显示,1.主窗体显示,2.类目显示,3.属性显示
    /**
     * "0" means no category filter. The code compares it with equals, and both the category tree
     * and the reset button test it against "0".
     */
    private String sSelCategoryId = "0";    //分类
    private String sSelCategoryName = "";
    private EditText edtPriceBegin = null;
    private EditText edtPriceEnd = null;
    private MyAdapterCategory adapterCategory = null;
    private boolean mIsTitleHide = false; // 搜索标题栏是否隐藏
    private boolean mIsAnim = false;  // 是否正在执行动画
    /**
     * Position of the previous touch event in dispatchTouchEvent, used to measure how far each
     * move travelled.
     */
    private float lastY = 0, lastX = 0;
    private LinearLayout searchTitle = null;
    private boolean bIsTopHide = true; // top按钮是否隐藏
    private ImageView btn_top = null;
    /**
     * Image address loaded into imgAD, filled from the response's "adImage" field.
     */
    private String adUrl = "";
    /**
     * Tap target of the ad image, filled from the response's "adUrl" field and passed to
     * WebViewUtil or WebActivity.
     */
    private String adImgUrl = "";
    /**
     * Grid of the attribute group opened most recently. The drawer reset button clears attribute
     * selections only while this grid is visible.
     */
    private NoScrollGridView gridViewAttribute;
    RelativeLayout beginNumLayout;
    /**
     * Its intercept flag is set to true while the default-sort popup is open and set back to false
     * whenever the popup closes or a sort is chosen.
     */
    private MyLinearLayout layTop;
    private View laySortDefault;
    private RelativeLayout layPop;
    private MyFilterAdapter myAdapterFilter;
    LinearLayout choseLayout;
    TextView btnOk;
    /**
     * Upper bound on how many values may be selected in one attribute group, as counted by
     * getSelAttribNums.
     */
    public static final int MAX_SELECT_ATTRIB = 5;

    /**
     * Builds one getSearchData request from the current query fields and filter selections. The
     * page requested is iCurPage, so callers that want a new result set must set iCurPage to 1
     * first. ProcessReturnData handles the reply through handlerSearch's callback.
     */
    @SuppressWarnings("unchecked")
    private void DoSearchAction(boolean bGetData) {
        // These buttons stay disabled until ProcessReturnData receives a non-zero product count,
        // so no sort or display-type change can start during the request.
        btnTitleSellerCategory.setEnabled(false);
        btnSortDefault.setEnabled(false);
        btnSortPrice.setEnabled(false);
        btnSortSale.setEnabled(false);
        btnDispType.setEnabled(false);

        JSONObject sendJson = new JSONObject();
        try {
            // Login credentials come from AppConstants and are sent with every search.
            sendJson.put("userId", AppConstants.userName);
            sendJson.put("userPwd", AppConstants.loginPwd);
            sendJson.put("pageIndex", "" + iCurPage);
            // Fourteen products per page. Whether more pages can be loaded is decided later from
            // the server's dataCount, not from this size.
            sendJson.put("pageSize", "14");
            sendJson.put("iSearch", "1");
            if (sSellerId != null) sendJson.put("sellerId", sSellerId);
            sendJson.put("categoryId", sSelCategoryId);
            // A missing "inputKey" extra leaves sInputKey null. Replacing it with "" here also
            // makes the later URLEncoder call in doSearchFilterData work on a string.
            if (sInputKey == null) sInputKey = "";
            // The keyword is URL-encoded as UTF-8 inside the JSON; for example "red cup" is sent
            // as "red+cup".
            sendJson.put("keyInput", URLEncoder.encode(sInputKey, "UTF-8"));
            sendJson.put("iFilter", String.valueOf(iFilter));
            sendJson.put("priceBegin", String.valueOf(dPriceBegin));
            sendJson.put("priceEnd", String.valueOf(dPriceEnd));
            sendJson.put("numsWholesale", String.valueOf(iBeginNums));
            sendJson.put("iSort", String.valueOf(iSortType));

            // One entry per attribute group that has at least one real value selected. For
            // example, if "Color" has Red and Blue selected and "Size" still has All selected,
            // only Color is sent, with the ids of Red and Blue.
            JSONArray jsonFilter = new JSONArray();
            for (int i = 0; i < listProductFilter.size(); i++) {
                // If a group's "All" entry (index 0) is selected, the group puts no restriction on
                // the search, so it is skipped.
                if (((List<Map<String, String>>) listProductFilter.get(i).get("children"))
                        .get(0)
                        .get("select")
                        .equals("1")) continue;
                JSONObject json = new JSONObject();
                json.put("name", URLEncoder.encode(listProductFilter.get(i).get("name").toString(), "UTF-8"));
                JSONArray children = new JSONArray();
                // Starts at 1 so the synthetic "All" entry, whose id is empty, is never sent.
                for (int j = 1; j < ((List<Map<String, String>>) listProductFilter.get(i).get("children")).size(); j++) {
                    if (((List<Map<String, String>>) listProductFilter.get(i).get("children"))
                            .get(j)
                            .get("select")
                            .equals("1")) {
                        JSONObject childJson = new JSONObject();
                        childJson.put("id", ((List<Map<String, String>>) listProductFilter.get(i).get("children"))
                                .get(j)
                                .get("id"));
                        children.put(childJson);
                    }
                }
                json.put("children", children);
                jsonFilter.put(json);
            }
            sendJson.put("filterList", jsonFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passes bGetData through to requestWithLoading. Callers pass true for header sorts,
        // filter confirmation and new intents, and false for refresh, load-more and wholesale
        // changes.
        handlerSearch.requestWithLoading(bGetData, "getSearchData", sendJson.toString());
    }

    /**
     * Merges one page of getSearchData results into listProduct and updates the empty view, the
     * buttons, the drawer lock and the load-more state. An empty "returnData" returns before
     * anything changes, so iCurPage is not advanced and the header buttons stay disabled.
     */
    protected void ProcessReturnData(JSONObject resultJson) throws Exception {
        if (resultJson.getString("returnData").length() <= 0)
            return;
        // A first-page response replaces the list instead of appending to it. This is why every
        // new search sets iCurPage to 1.
        if (iCurPage == 1) {
            listProduct.clear();
        }
        JSONObject dataJson = resultJson.getJSONObject("returnData");
        // The ad fields are overwritten only when present, so a response without them keeps the
        // previous values.
        if (dataJson.has("adImage")) {
            adUrl = (String) dataJson.get("adImage");
        }
        if (dataJson.has("adUrl")) {
            adImgUrl = (String) dataJson.get("adUrl");
        }
        // dataCount is the total number of matches across all pages, not the size of this page.
        int iPostionSize = Integer.valueOf(dataJson.getString("dataCount"));
        // productList is read as a string first, so an empty value skips the array parse instead
        // of throwing.
        if (iPostionSize > 0 && dataJson.getString("productList").length() > 0) {
            JSONArray jsonArray = dataJson.getJSONArray("productList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objJson = (JSONObject) jsonArray.opt(i);
                Map<String, String> map1 = new HashMap<String, String>();
                map1.put("id", objJson.getString("id"));
                map1.put("title", URLDecoder.decode(objJson.getString("title"), "UTF-8"));
                map1.put("image", objJson.getString("image"));
                map1.put("price", objJson.getString("price"));
                map1.put("nums", objJson.getString("nums"));
                // numsBrower, favourList and address are optional and default to "0", "" and "" so
                // the adapter can read them without null checks.
                if (objJson.has("numsBrower"))
                    map1.put("numsBrower", objJson.getString("numsBrower"));
                else
                    map1.put("numsBrower", "0");
                if (objJson.has("favourList"))
                    map1.put("favourList", objJson.getString("favourList"));
                else
                    map1.put("favourList", "");
                if (objJson.has("address"))
                    map1.put("address", URLDecoder.decode(objJson.getString("address"), "UTF-8"));
                else
                    map1.put("address", "");
                map1.put("mix", objJson.getString("mix"));
                listProduct.add(map1);
            }
        }
        // Advanced after every non-empty response, even one with no products, so the next
        // load-more asks for the following page.
        iCurPage++;

        if (iPostionSize > 0) {
            ShowNullData(false, "");
            refreshableView1.setVisibility(View.VISIBLE);
            // The filter drawer starts locked closed in onCreate and is unlocked only once a
            // search returns matches.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // Toast of loaded versus total; for example, two pages of 14 out of 40 matches shows
            // "28/40".
            CommonUtils.showShortToast(ProductListActivity.this, listProduct.size() + "/" + iPostionSize);
            btnTitleSellerCategory.setEnabled(true);
            btnSortDefault.setEnabled(true);
            btnSortPrice.setEnabled(true);
            btnSortSale.setEnabled(true);
            // The display-type toggle is enabled only when at least one product is loaded.
            btnDispType.setEnabled(listProduct.size() > 0);
        } else {
            refreshableView1.setVisibility(View.GONE);
            ShowNullData(true, getString(R.string.ProductList_NoData));
        }
        adapterProductList.notifyDataSetChanged();
        // After the increment above, a value of 2 means the first page was just loaded, so the
        // list jumps back to its top.
        if (iCurPage == 2) {
            loadMoreListView1.requestFocusFromTouch();
            loadMoreListView1.setSelection(0);
        }
        // Load-more stays on while fewer products are loaded than the total; with 28 of 40 it
        // stays on, and with 40 of 40 it turns off.
        loadMoreListView1.setCanLoadMore(listProduct.size() < iPostionSize);
    }

    /**
     * Shows or hides the empty-result view inside layDispAll. It reuses the layNullData view when
     * one is found, and otherwise creates a NullDataLayout and adds it. The hint text gets the
     * no-result image above it.
     */
    private void ShowNullData(boolean bShow, String sHint) {
        final LinearLayout layListAll = (LinearLayout) findViewById(R.id.layDispAll);
        View nullView = findViewById(R.id.layNullData);
        if (bShow) {
            if (nullView != null) {
                nullView.setVisibility(View.VISIBLE);
            } else {
                nullView = new NullDataLayout(this);
                nullView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                layListAll.addView(nullView);
            }
            final TextView itemQH1 = (TextView) nullView.findViewById(R.id.tvTip);
            itemQH1.setText(sHint);
            Drawable drawableBuy = getResources().getDrawable(R.drawable.no_search_result);
            // setCompoundDrawables draws nothing for a drawable without bounds, so the image's own
            // minimum size is applied first.
            drawableBuy.setBounds(0, 0, drawableBuy.getMinimumWidth(), drawableBuy.getMinimumHeight());
            itemQH1.setCompoundDrawables(null, drawableBuy, null, null);
        } else {
            if (nullView != null)
                nullView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the back-to-top button once the first visible row is past the top, and hides it again
     * at row 0.
     */
    private class OnListScrollListener implements OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // bIsTopHide records the current state, so the visibility is changed only on the
            // transition and not on every scroll callback.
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
     * Adapter over listProduct with two layouts. In icon mode each row holds two products and owns
     * their click handling. In list mode each row is one product, and clicks go through the
     * ListView's item listener.
     */
    private class MyAdapterList extends BaseAdapter {
        List<Map<String, String>> mData;

        MyAdapterList(Context context, List<Map<String, String>> iData) {
            mData = iData;
        }

        @Override
        public int getCount() {
            int iSize = mData.size();
            // In icon mode the row count is rounded up to cover an odd last product; for example,
            // 7 products give ceil(3.5) = 4 rows.
            return bDispIcon ? (int) Math.ceil(iSize / 2.0f) : iSize;
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parentgroup) {
            if (mData.size() <= 0) return null;
            View view = convertView;
            if (bDispIcon) {
                // Recycled views may come from the other display mode, so the view is reinflated
                // when it lacks this mode's photo view.
                if (convertView == null
                        || convertView.findViewById(R.id.imgPhoto1) == null)
                    view = inflater.inflate(R.layout.list_product_icon, null);
                // Row n shows products 2n and 2n+1; for example, row 3 shows indices 6 and 7.
                int idx = position * 2;
                if (idx >= mData.size()) return view;
                ImageView imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto1);
                GlideUtils.loadWithDefault(ProductListActivity.this, mData.get(idx).get("image"), imgPhoto);
                ((TextView) view.findViewById(R.id.txtTitle1)).setText(mData.get(idx).get("title"));
                ((TextView) view.findViewById(R.id.txtPrice1)).setText(String.format("%.2f", CommonUtils.parseDoubleSafe(mData.get(idx).get("price"))));
                ((TextView) view.findViewById(R.id.txtNums1)).setText(mData.get(idx).get("nums"));
                //icon 1
                RelativeLayout layIcon = (RelativeLayout) view.findViewById(R.id.layIcon1);
                // The product id rides on the cell's tag, so the click handler reads it from the
                // view instead of from the position.
                layIcon.setTag(mData.get(idx).get("id"));
                layIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String productId = v.getTag().toString();
                        Intent intentProduct = new Intent(ProductListActivity.this, ProductDetailFragmentActivity.class);
                        intentProduct.putExtra("id", productId);
                        startActivity(intentProduct);
                    }
                });
                //icon 2
                layIcon = (RelativeLayout) view.findViewById(R.id.layIcon2);
                // The second cell is hidden on the last row when the product count is odd; with 7
                // products, row 3 has idx 6 and index 7 does not exist.
                if (idx + 1 < mData.size()) {
                    layIcon.setVisibility(View.VISIBLE);
                    imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto2);
                    GlideUtils.loadWithDefault(ProductListActivity.this, mData.get(idx + 1).get("image"), imgPhoto);
                    ((TextView) view.findViewById(R.id.txtTitle2)).setText(mData.get(idx + 1).get("title"));
                    ((TextView) view.findViewById(R.id.txtPrice2)).setText(String.format("%.2f", CommonUtils.parseDoubleSafe(mData.get(idx + 1).get("price"))));
                    ((TextView) view.findViewById(R.id.txtNums2)).setText(mData.get(idx + 1).get("nums"));
                    layIcon.setTag(mData.get(idx + 1).get("id"));
                    layIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String productId = v.getTag().toString();
                            Intent intentProduct = new Intent(ProductListActivity.this, ProductDetailFragmentActivity.class);
                            intentProduct.putExtra("id", productId);
                            startActivity(intentProduct);
                        }
                    });
                } else {
                    layIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                if (convertView == null
                        || convertView.findViewById(R.id.imgPhoto) == null)
                    view = inflater.inflate(R.layout.list_product, null);
                ImageView imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
                GlideUtils.loadWithDefault(ProductListActivity.this, mData.get(position).get("image"), imgPhoto);
                ((TextView) view.findViewById(R.id.txtTitle)).setText(mData.get(position).get("title"));
                ((TextView) view.findViewById(R.id.txtCity)).setText(mData.get(position).get("address"));
                ImageView ivMix = (ImageView) view.findViewById(R.id.ivMix);
                // The "mix" flag must be present and equal to "1" to show the mix icon.
                // ProcessReturnData always copies it from the response.
                if (mData.get(position).get("mix").equals("1"))
                    ivMix.setVisibility(View.VISIBLE);
                else
                    ivMix.setVisibility(View.GONE);
                String sProductFavourList;
                LinearLayout layFavourList = (LinearLayout) view.findViewById(R.id.layFavourList);
                sProductFavourList = mData.get(position).get("favourList");
                // favourList is a JSON array of offers whose "title" fields are URL-encoded. An
                // empty string hides the whole offer row.
                if (sProductFavourList.length() > 0) {
                    try {
                        JSONArray jsonArray = new JSONArray(sProductFavourList);
                        String tvFavourTitleList[] = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = (JSONObject) jsonArray.opt(i);
                            tvFavourTitleList[i] = URLDecoder.decode(obj.getString("title"), "UTF-8");
                        }
                        // For each label in the strProductFavourList resource, the flag is set
                        // when any offer title contains that label. Flags 0, 1 and 2 drive icons
                        // 1, 2 and 3, so the resource needs at least three entries.
                        String tvFavourList[] = getResources().getStringArray(R.array.strProductFavourList);
                        int FavourFlag[] = new int[tvFavourList.length];
                        for (int i = 0; i < tvFavourList.length; i++)
                            for (int j = 0; j < tvFavourTitleList.length; j++)
                                if (tvFavourTitleList[j].contains(tvFavourList[i])) {
                                    FavourFlag[i] = 1;
                                    break;
                                }

                        // All three icons are hidden first because recycled rows may still show
                        // icons from another product.
                        ImageView tvFavour = (ImageView) view.findViewById(R.id.tvFavour1);
                        tvFavour.setVisibility(View.GONE);
                        tvFavour = (ImageView) view.findViewById(R.id.tvFavour2);
                        tvFavour.setVisibility(View.GONE);
                        tvFavour = (ImageView) view.findViewById(R.id.tvFavour3);
                        tvFavour.setVisibility(View.GONE);
                        if (FavourFlag[0] == 1) {
                            tvFavour = (ImageView) view.findViewById(R.id.tvFavour1);
                            tvFavour.setVisibility(View.VISIBLE);
                        }
                        if (FavourFlag[1] == 1) {
                            tvFavour = (ImageView) view.findViewById(R.id.tvFavour2);
                            tvFavour.setVisibility(View.VISIBLE);
                        }
                        if (FavourFlag[2] == 1) {
                            tvFavour = (ImageView) view.findViewById(R.id.tvFavour3);
                            tvFavour.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException | UnsupportedEncodingException e) {
                        // A parse or decode error hides all three icons and leaves the offer row
                        // visible.
                        e.printStackTrace();
                        view.findViewById(R.id.tvFavour1).setVisibility(View.GONE);
                        view.findViewById(R.id.tvFavour2).setVisibility(View.GONE);
                        view.findViewById(R.id.tvFavour3).setVisibility(View.GONE);
                    }
                    layFavourList.setVisibility(View.VISIBLE);
                } else {
                    layFavourList.setVisibility(View.GONE);
                }

                ((TextView) view.findViewById(R.id.txtPrice)).setText(String.format("%.2f", CommonUtils.parseDoubleSafe(mData.get(position).get("price"))));
                ((TextView) view.findViewById(R.id.txtNums)).setText(mData.get(position).get("nums"));
            }
            return view;
        }
    }

    /**
     * 加载更多分类信息
     */
    protected void doSearchFilterData(final boolean bGetCategory, final String sCurCategoryId) {
        // Loads the filter drawer's data. Attribute groups are reloaded on every call; the
        // category tree is reloaded only when bGetCategory is true. Each call has its own
        // HandlerThread, and its callback rebuilds the drawer adapters from the response.
        HandlerThread handler = new HandlerThread(this);
        handler.setCallback(new HandlerThread.StatusCallback() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void ProcessStatusError(int iStatus, int iSub, String sError) {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void ProcessStatusSuccess(JSONObject resultJson) throws Exception {
                if (resultJson.getString("returnData").length() <= 0)
                    return;
                // The attribute groups are always replaced, because they depend on the category
                // passed in sCurCategoryId.
                listProductFilter.clear();
                JSONObject dataJson = resultJson.getJSONObject("returnData");
                if (bGetCategory) {
                    listProductCatetory.clear();
                    // The synthetic first group stands for "all categories". Its "children" is an
                    // empty string, which MyAdapterCategory treats as having no children.
                    Map<String, Object> map00 = new HashMap<String, Object>();
                    map00.put("id", "0");
                    map00.put("name", getString(R.string.ProductFilter_AllCategoryHint));
                    map00.put("children", "");
                    listProductCatetory.add(map00);
                    if (dataJson.getString("catgoryList").length() > 0) {
                        JSONArray jsonCategoryList = dataJson.getJSONArray("catgoryList");
                        for (int i = 0; i < jsonCategoryList.length(); i++) {
                            JSONObject json_o = (JSONObject) jsonCategoryList.opt(i);
                            Map<String, Object> map1 = new HashMap<String, Object>();
                            map1.put("id", json_o.getString("id"));
                            map1.put("name", URLDecoder.decode(json_o.getString("name"), "UTF-8"));
                            List<Map<String, String>> children = new ArrayList<Map<String, String>>();
                            JSONArray jsonSubList = json_o.getJSONArray("children");
                            for (int j = 0; j < jsonSubList.length(); j++) {
                                JSONObject json_co = (JSONObject) jsonSubList.opt(j);
                                Map<String, String> map2 = new HashMap<String, String>();
                                map2.put("id", json_co.getString("id"));
                                map2.put("name", URLDecoder.decode(json_co.getString("name"), "UTF-8"));
                                children.add(map2);
                            }
                            map1.put("children", children);
                            listProductCatetory.add(map1);
                        }
                    }
                    //分类控件
                    RelativeLayout btnFilterCategory = (RelativeLayout) findViewById(R.id.btnFilterCategory);
                    // The click listener is set again each time the category tree is reloaded, so
                    // it always shows the current listProductCatetory.
                    btnFilterCategory.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //列出分类明细
                            iCurSelAttribNo = -1;
                            mFliterDialogStatus = 2;
                            tvFilterTitle.setText(R.string.ProductFilter_AllCategoryHint);
                            choseLayout.setVisibility(View.GONE);
                            findViewById(R.id.layProductFliter).setVisibility(View.GONE);
                            findViewById(R.id.btnFilterBack).setVisibility(View.VISIBLE);
                            findViewById(R.id.layProductAttrib).setVisibility(View.VISIBLE);
                            ExpandableListView elvCategory = (ExpandableListView) findViewById(R.id.elvCategory);
                            elvCategory.setVisibility(View.VISIBLE);
                            elvCategory.setGroupIndicator(null);
                            adapterCategory = new MyAdapterCategory(listProductCatetory);
                            elvCategory.setAdapter(adapterCategory);
                            // Expanding one group collapses all the others, so at most one
                            // category is open at a time.
                            elvCategory.setOnGroupExpandListener(new OnGroupExpandListener() {
                                @Override
                                public void onGroupExpand(int groupPosition) {
                                    for (int i = 0; i < listProductCatetory.size(); i++) {
                                        if (groupPosition == i) continue;
                                        elvCategory.collapseGroup(i);
                                    }
                                }
                            });
                            elvCategory.setOnGroupClickListener(new OnGroupClickListener() {
                                @Override
                                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                    // Tapping the "all categories" group clears a chosen category,
                                    // returns to the main drawer page and reloads the attributes.
                                    // When no category is chosen, the tap does nothing more.
                                    if (groupPosition == 0
                                            && !sSelCategoryId.equals("0")) {
                                        sSelCategoryId = "0";
                                        sSelCategoryName = "";
                                        adapterCategory.notifyDataSetChanged();
                                        returnToFilterMainForm();
                                        TextView tvCategorySel = (TextView) findViewById(R.id.tvCategorySel);
                                        tvCategorySel.setText(sSelCategoryName);
                                        doSearchFilterData(false, sSelCategoryId);
                                    }
                                    // Returning false leaves the normal expand and collapse
                                    // behavior to ExpandableListView.
                                    return false;
                                }
                            });
                            elvCategory.setOnChildClickListener(new OnChildClickListener() {
                                @Override
                                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                    // The chosen name is shown as "Parent/Child", for example
                                    // "Clothing/Shirts", while only the child id is stored for the
                                    // search.
                                    sSelCategoryId = ((List<Map<String, String>>) listProductCatetory.get(groupPosition).get("children")).get(childPosition).get("id");
                                    sSelCategoryName = listProductCatetory.get(groupPosition).get("name") + "/" + ((List<Map<String, String>>) listProductCatetory.get(groupPosition).get("children")).get(childPosition).get("name");
                                    adapterCategory.notifyDataSetChanged();
                                    returnToFilterMainForm();
                                    TextView tvCategorySel = (TextView) findViewById(R.id.tvCategorySel);
                                    tvCategorySel.setText(sSelCategoryName);
                                    // A new category changes which attributes apply, so the
                                    // attribute groups are fetched again without the tree.
                                    doSearchFilterData(false, sSelCategoryId);
                                    return false;
                                }
                            });

                            if (listProductCatetory.size() > 0) {
                                if (sSelCategoryId.equals("0")) {
                                    // With no category chosen, group 1, the first real category,
                                    // is expanded by default.
                                    elvCategory.expandGroup(1);
                                } else {
                                    // Otherwise the group containing the chosen child id is
                                    // expanded; the break leaves only the inner loop.
                                    for (int i = 1; i < listProductCatetory.size(); i++)
                                        for (int j = 0; j < ((List<Map<String, String>>) listProductCatetory.get(i).get("children")).size(); j++)
                                            if (((List<Map<String, String>>) listProductCatetory.get(i).get("children"))
                                                    .get(j)
                                                    .get("id")
                                                    .equals(sSelCategoryId)) {
                                                elvCategory.expandGroup(i);
                                                break;
                                            }
                                }
                            }
                        }
                    });
                }    //分类

                if (dataJson.getString("filterList").length() > 0) {
                    JSONArray jsonFilterList = dataJson.getJSONArray("filterList");
                    for (int i = 0; i < jsonFilterList.length(); i++) {
                        JSONObject json_o = (JSONObject) jsonFilterList.opt(i);
                        JSONArray jsonFilterItems = json_o.getJSONArray("children");
                        // Groups with no values are dropped, so every stored group has at least
                        // one real value after "All".
                        if (jsonFilterItems.length() <= 0) continue;
                        Map<String, Object> map1 = new HashMap<String, Object>();
                        map1.put("name", URLDecoder.decode(json_o.getString("name"), "UTF-8"));
                        List<Map<String, String>> children = new ArrayList<Map<String, String>>();
                        // Each group starts with "All" selected, meaning no restriction, until the
                        // user picks values in its grid.
                        Map<String, String> map2 = new HashMap<String, String>();
                        map2.put("id", "");
                        map2.put("name", getString(R.string.ProductFilter_AllHint));
                        map2.put("select", "1");
                        children.add(map2);
                        for (int j = 0; j < jsonFilterItems.length(); j++) {
                            JSONObject json_co = (JSONObject) jsonFilterItems.opt(j);
                            map2 = new HashMap<String, String>();
                            map2.put("id", json_co.getString("id"));
                            map2.put("name", URLDecoder.decode(json_co.getString("name"), "UTF-8"));
                            map2.put("select", "0");
                            children.add(map2);
                        }
                        map1.put("children", children);
                        listProductFilter.add(map1);
                    }
                }    //属性

                parentList = findViewById(R.id.parentList);
                LinearLayoutManager layoutManager = new LinearLayoutManager(ProductListActivity.this);
                parentList.setLayoutManager(layoutManager);
                // The recycler adapter gets the same listProductFilter object, so the selection
                // changes made below show up once notifyDataSetChanged is called.
                productListRecycleAdapter = new ProductListRecycleAdapter(ProductListActivity.this, listProductFilter);
                parentList.setAdapter(productListRecycleAdapter);
                productListRecycleAdapter.setLayoutOnClickListener(new ProductListRecycleAdapter.layoutOnlineListener() {
                    @Override
                    public void showGridView(int viewNum) {
                        // viewNum is the adapter position of the tapped group, so its row view
                        // holds the grid to open.
                        View childViewView = parentList.getLayoutManager().findViewByPosition(viewNum);
                        mFliterDialogStatus = 3;
                        listAttribBackup.clear();
                        findViewById(R.id.elvCategory).setVisibility(View.GONE);
                        //列出属性明细
                        gridViewAttribute = (NoScrollGridView) childViewView.findViewById(R.id.lvAttribute);
                        gridViewAttribute.setSelector(new ColorDrawable(0)); //将GridView中item的选中色设置为透明
                        gridViewAttribute.setVisibility(View.VISIBLE);
                        // The grid edits these child maps in place. They are the same objects
                        // DoSearchAction reads, so the selection applies to the next search
                        // without copying.
                        final List<Map<String, String>> listAttrib = (List<Map<String, String>>) listProductFilter.get(viewNum).get("children");
                        myAdapterFilter = new MyFilterAdapter(ProductListActivity.this, listAttrib);
                        gridViewAttribute.setAdapter(myAdapterFilter);
                        gridViewAttribute.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Rules for one group: tapping "All" selects it and clears every
                                // value; tapping a selected value clears it and re-selects "All"
                                // if nothing is left; tapping an unselected value selects it and
                                // clears "All", but only while fewer than MAX_SELECT_ATTRIB
                                // entries are selected.
                                if (position == 0) {
                                    if (listAttrib.get(0).get("select").equals("0")) {
                                        listAttrib.get(0).put("select", "1");
                                        for (int k = 1; k < listAttrib.size(); k++)
                                            listAttrib.get(k).put("select", "0");
                                    }
                                } else if (listAttrib.get(position).get("select").equals("1")) {
                                    listAttrib.get(position).put("select", "0");
                                    if (getSelAttribNums(listAttrib) == 0)
                                        listAttrib.get(0).put("select", "1");
                                } else if (getSelAttribNums(listAttrib) < MAX_SELECT_ATTRIB) {
                                    listAttrib.get(position).put("select", "1");
                                    listAttrib.get(0).put("select", "0");
                                } else {
                                    CommonUtils.showShortToast(ProductListActivity.this, String.format(getString(R.string.ProductFilter_MaxSelNumsHint), MAX_SELECT_ATTRIB));
                                    return;
                                }
                                myAdapterFilter.notifyDataSetChanged();
                                // The group row in the recycler is redrawn as well, so its summary
                                // follows the grid.
                                productListRecycleAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
                productListRecycleAdapter.notifyDataSetChanged();
            }
        });
        // The filter request carries the goods type, the category and the encoded keyword, plus
        // "getCategory" as "1" or "0" to ask for the tree or not.
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("goodsType", String.valueOf(iFilter));
            sendJson.put("categoryId", sCurCategoryId);
            sendJson.put("keyInput", URLEncoder.encode(sInputKey, "UTF-8"));
            if (bGetCategory)
                sendJson.put("getCategory", "1");
            else
                sendJson.put("getCategory", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.request(true, "getSearchFilterData", sendJson.toString());
    }

    /**
     * Two-level adapter over listProductCatetory. It marks the currently chosen category using
     * sSelCategoryId from the activity.
     */
    private class MyAdapterCategory extends BaseExpandableListAdapter {
        List<Map<String, Object>> mData;

        MyAdapterCategory(List<Map<String, Object>> iData) {
            mData = iData;
        }

        @Override
        public int getGroupCount() {
            return mData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // With only the synthetic "all categories" entry loaded, no group has children.
            if (mData.size() <= 1) return 0;
            // An empty-string "children" marks the synthetic entry. A List's toString is never
            // empty, since even an empty list prints "[]", so real groups fall through to their
            // list size.
            return mData.get(groupPosition).get("children").toString().length() > 0 ?
                    ((List<Map<String, String>>) mData.get(groupPosition).get("children")).size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mData.get(groupPosition);
        }

        @SuppressWarnings("rawtypes")
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return ((List) mData.get(groupPosition).get("children")).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.list_product_filter_category1, null);
            TextView tvGroupTitle = (TextView) convertView.findViewById(R.id.tvCategoryName1);
            tvGroupTitle.setText(mData.get(groupPosition).get("name").toString());
            ImageView ivArrowRight = (ImageView) convertView.findViewById(R.id.ivArrowRight);
            // The "all categories" group shows the selection icon when no category is chosen and
            // hides the arrow otherwise. Real groups with children show an up or down arrow that
            // follows isExpanded.
            if (groupPosition == 0) {
                if (sSelCategoryId.equals("0"))
                    ivArrowRight.setBackgroundResource(R.drawable.icon_filter_attrib_sel);
                else
                    ivArrowRight.setVisibility(View.GONE);
            } else if (mData.get(groupPosition).get("children").toString().length() > 0) {
                ivArrowRight.setVisibility(View.VISIBLE);
                if (isExpanded)
                    ivArrowRight.setBackgroundResource(R.drawable.icon_item_gray_up);
                else
                    ivArrowRight.setBackgroundResource(R.drawable.icon_item_gray_down);
            } else {
                ivArrowRight.setVisibility(View.GONE);
            }
            return convertView;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_product_filter_category2, null);
            }
            TextView tvChildTitle = (TextView) convertView.findViewById(R.id.tvCategoryName2);
            tvChildTitle.setText(((List<Map<String, String>>) mData.get(groupPosition).get("children")).get(childPosition).get("name"));
            ImageView ivCategorySel = (ImageView) convertView.findViewById(R.id.ivCategorySel);
            // A check mark shows on the child whose id equals sSelCategoryId, so after
            // notifyDataSetChanged only the new choice is marked.
            if (((List<Map<String, String>>) mData.get(groupPosition).get("children")).get(childPosition).get("id").equals(sSelCategoryId))
                ivCategorySel.setVisibility(View.VISIBLE);
            else
                ivCategorySel.setVisibility(View.GONE);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Walks the view tree recursively and sets every TextView that carries a tag back to the "All"
     * hint. Views without a tag are left alone.
     */
    protected void resetAllSelAttribDisplay(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup) {
                resetAllSelAttribDisplay((ViewGroup) v);
            } else if (v instanceof TextView) {
                TextView tv = (TextView) v;
                if (v.getTag() != null)
                    tv.setText(R.string.ProductFilter_AllHint);
            }
        }
    }

    /**
     * Switches the drawer back to its main page: status 1, the main title, the back button and
     * sub-page hidden, the filter form and confirm button shown.
     */
    protected void returnToFilterMainForm() {
        mFliterDialogStatus = 1;
        tvFilterTitle.setText(R.string.ProductList_TitleBut);
        findViewById(R.id.btnFilterBack).setVisibility(View.GONE);
        findViewById(R.id.layProductAttrib).setVisibility(View.GONE);
        choseLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.layProductFliter).setVisibility(View.VISIBLE);
        btnOk.setVisibility(View.VISIBLE);
    }

    /**
     * Binds every view, wires all header, drawer, list and popup listeners, creates handlerSearch,
     * and finally runs updateActivityForm. updateActivityForm starts the first search, so the
     * listeners and lists created above must exist before that call.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);

        imgSort = findViewById(R.id.imgSort);
        imgHot = findViewById(R.id.imgHot);
        imgNew = findViewById(R.id.imgNew);
        tvSortDefaultLayout = findViewById(R.id.tvSortDefaultLayout);
        tvSortHotLayout = findViewById(R.id.tvSortHotLayout);
        tvSortNewLayout = findViewById(R.id.tvSortNewLayout);
        main_content = findViewById(R.id.main_content);
        beginNumLayout = findViewById(R.id.beginNum_layout);
        startPointForGroupSell = findViewById(R.id.startPointForGroupSell);
        viewSortBegin = findViewById(R.id.viewSortBegin);
        parentList = findViewById(R.id.parentList);
        choseLayout = findViewById(R.id.chose_layout);
        btnOk = findViewById(R.id.btnOk);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setVisibility(View.GONE);
        SetFormBackAction();
        setTitleMenu(null, null);
        searchTitle = (LinearLayout) findViewById(R.id.include1);
        btn_top = (ImageView) findViewById(R.id.iv_top);
        // Back-to-top also brings back a hidden search title before scrolling the list to position
        // 0.
        btn_top.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsTitleHide) {
                    mIsTitleHide = false;
                    searchTitle.setVisibility(View.VISIBLE);
                }
                loadMoreListView1.smoothScrollToPosition(0);
            }
        });
        btn_top.setVisibility(View.INVISIBLE);
        // 初始化变量
        listProduct = new ArrayList<>();
        listAttribBackup = new ArrayList<>();
        inflater = LayoutInflater.from(this);

        btnSortDefault = (RelativeLayout) findViewById(R.id.btnSortDefault);
        txtSortDefault = (TextView) findViewById(R.id.txtSortDefault);
        viewSortDefault = findViewById(R.id.viewSortDefault);
        vPopDefault = findViewById(R.id.vPopDefault);
        // 默认排序
        btnSortDefault.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the sort-type popup instead of searching directly; the search runs when an
                // entry in the popup is picked.
                popSortTypeWindow();
                viewSortBegin.setVisibility(View.GONE);
            }
        });
        //价格排序
        btnSortPrice = (RelativeLayout) findViewById(R.id.btnSortPrice);
        txtSortPrice = (TextView) findViewById(R.id.txtSortPrice);
        viewSortPrice = findViewById(R.id.viewSortPrice);
        vPriceHint = findViewById(R.id.vPriceHint);
        btnSortPrice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Price sorting toggles between up and down, and any other current sort switches
                // to price up first.
                if (iSortType == SORT_PRICE_UP)
                    iSortType = SORT_PRICE_DOWN;
                else
                    iSortType = SORT_PRICE_UP;
                clickHeaderButton();
                viewSortBegin.setVisibility(View.GONE);
                vPopDefault.setBackgroundResource(R.drawable.sort_button_popup_down);
            }
        });

        // 销量优先
        btnSortSale = (RelativeLayout) findViewById(R.id.btnSortSale);
        txtSortSale = (TextView) findViewById(R.id.txtSortSale);
        viewSortSale = findViewById(R.id.viewSortSale);
        btnSortSale.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping sales sort again while it is already active does not repeat the search.
                if (iSortType != SORT_SALE) {
                    iSortType = SORT_SALE;
                    clickHeaderButton();
                }
                viewSortBegin.setVisibility(View.GONE);
                vPopDefault.setBackgroundResource(R.drawable.sort_button_popup_down);
            }
        });

        // 起批量
        beginNumLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the wholesale-quantity popup and clears the header underlines.
                showPop();
                viewSortDefault.setVisibility(View.GONE);
                viewSortPrice.setVisibility(View.GONE);
                viewSortSale.setVisibility(View.GONE);
                viewSortBegin.setVisibility(View.GONE);

            }
        });
        // 高级搜索
        RelativeLayout btnFilter = (RelativeLayout) findViewById(R.id.btnFilter);
        txtFilter = (TextView) findViewById(R.id.txtFilter);
        btnFilter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            }

        });

        btnDispType = (ImageView) findViewById(R.id.showType);
        btnDispType.setVisibility(View.VISIBLE);
        btnDispType.setBackgroundResource(R.drawable.new_icon_disp_list);
        btnDispType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When switching modes, the first visible row is converted so roughly the same
                // products stay in view. For example, list row 10 maps to icon row 5, and icon row
                // 5 maps back to list row 10.
                if (bDispIcon) {
                    bDispIcon = false;
                    btnDispType.setBackgroundResource(R.drawable.new_icon_disp_list);
                    int iCurIdx = loadMoreListView1.getFirstVisiblePosition();
                    adapterProductList.notifyDataSetChanged();
                    loadMoreListView1.setSelection(iCurIdx * 2);
                } else {
                    bDispIcon = true;
                    btnDispType.setBackgroundResource(R.drawable.new_icon_disp);
                    int iCurIdx = loadMoreListView1.getFirstVisiblePosition();
                    adapterProductList.notifyDataSetChanged();
                    loadMoreListView1.setSelection(iCurIdx / 2);
                }
            }
        });
        //选择属性窗体
        ImageButton btnFilterBack = (ImageButton) findViewById(R.id.btnFilterBack);
        tvFilterTitle = (TextView) findViewById(R.id.tvFilterTitle);
        // 筛选
        listProductCatetory = new ArrayList<>();
        listProductFilter = new ArrayList<>();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Swiping the drawer open stays blocked until ProcessReturnData receives a non-empty
        // result.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // Closing the drawer resets the dialog status and hides the soft keyboard left
                // open by the price fields.
                mFliterDialogStatus = 0;
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);//hide keyboard
                imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // The drawer reopens on whichever page it was closed on, so the status follows the
                // visibility of the back button.
                if (findViewById(R.id.btnFilterBack).getVisibility() == View.VISIBLE)
                    mFliterDialogStatus = 2;
                else
                    mFliterDialogStatus = 1;
                drawerView.setClickable(true);
                // Filter data, including the category tree, is fetched only on the first open
                // after the attribute list was emptied, for example by a new Intent.
                if (listProductFilter.size() <= 0)
                    doSearchFilterData(true, sSelCategoryId);
            }

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        //价格
        edtPriceBegin = (EditText) findViewById(R.id.edtPriceBegin);
        edtPriceEnd = (EditText) findViewById(R.id.edtPriceEnd);
        //确定
        TextView btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mFliterDialogStatus = 0;
                mDrawerLayout.closeDrawers();
                // Prices are read from the text fields here, so edits count only when this button
                // is tapped.
                dPriceBegin = CommonUtils.parseDoubleSafe(edtPriceBegin.getText().toString());
                dPriceEnd = CommonUtils.parseDoubleSafe(edtPriceEnd.getText().toString());
                // A reversed range is swapped, so begin 100 and end 50 become 50 to 100. An end of
                // 0 means no upper limit, so begin 100 and end 0 stay as they are.
                if (dPriceBegin > dPriceEnd
                        && dPriceEnd > 0) {
                    dPriceBegin = CommonUtils.parseDoubleSafe(edtPriceEnd.getText().toString());
                    dPriceEnd = CommonUtils.parseDoubleSafe(edtPriceBegin.getText().toString());
                }
                // A zero value means no limit, so its field is cleared instead of showing 0.
                if (dPriceBegin == 0)
                    edtPriceBegin.setText("");
                if (dPriceEnd == 0)
                    edtPriceEnd.setText("");
                // The confirmed filters start a new result set from page 1.
                iCurPage = 1;
                DoSearchAction(true);
            }
        });
        //重置
        TextView btnReset = findViewById(R.id.reset);
        btnReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edtPriceBegin.setText("");
                edtPriceEnd.setText("");
                // The category is reset only while the category row is visible. updateActivityForm
                // hides that row when the Intent fixed a category.
                if(findViewById(R.id.layFilterCategory).getVisibility() == View.VISIBLE) {
                    if (!sSelCategoryId.equals("0")) {
                        sSelCategoryId = "0";
                        sSelCategoryName = "";
                        TextView tvCategorySel = (TextView) findViewById(R.id.tvCategorySel);
                        tvCategorySel.setText(sSelCategoryName);
                        doSearchFilterData(false, sSelCategoryId);
                    }
                }
                // Attribute selections are reset only once a group grid has been opened. Every
                // group gets "All" back, and its values are cleared.
                if (gridViewAttribute != null && gridViewAttribute.getVisibility() == View.VISIBLE) {
                    for (int i = 0; i < listProductFilter.size(); i++) {
                        for (int j = 0; j < ((List<Map<String, String>>) listProductFilter.get(i).get("children")).size(); j++)
                            ((List<Map<String, String>>) listProductFilter.get(i).get("children")).get(j).put("select", "0");
                        ((List<Map<String, String>>) listProductFilter.get(i).get("children")).get(0).put("select", "1");
                    }
                    myAdapterFilter.notifyDataSetChanged();
                    productListRecycleAdapter.notifyDataSetChanged();
                }
            }
        });
        btnFilterBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the saved "select" flags back into the current attribute group before
                // leaving the sub-page; the category page skips this because it set the index to
                // -1.
                if (iCurSelAttribNo >= 0) {
                    for (int i = 0; i < ((List<Map<String, String>>) listProductFilter.get(iCurSelAttribNo).get("children")).size(); i++)
                        ((List<Map<String, String>>) listProductFilter.get(iCurSelAttribNo).get("children"))
                                .get(i)
                                .put("select", listAttribBackup.get(i).get("select"));
                }
                returnToFilterMainForm();
            }
        });

        // 下拉刷新
        refreshableView1 = (RefreshableView) findViewById(R.id.refreshableView);
        refreshableView1.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from page 1, so ProcessReturnData replaces the list.
                iCurPage = 1;
                DoSearchAction(false);
            }
        }, 10);
        // 创建变量
        loadMoreListView1 = (LoadMoreListView) findViewById(R.id.loadMoreListView);
        loadMoreListView1.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more leaves iCurPage as ProcessReturnData advanced it, so the next page is
                // requested and appended.
                DoSearchAction(false);
            }
        });
        loadMoreListView1.setCacheColorHint(0);
        loadMoreListView1.setDivider(new ColorDrawable(getResources().getColor(R.color.clListDivider)));
        // The divider is half a density unit, truncated to whole pixels; at density 2.0 it is 1
        // pixel, and at 1.5 it becomes 0.
        loadMoreListView1.setDividerHeight((int) (0.5 * getResources().getDisplayMetrics().density));
        adapterProductList = new MyAdapterList(this, listProduct);
        loadMoreListView1.setAdapter(adapterProductList);

        loadMoreListView1.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In icon mode each cell has its own click listener, so the row-level click is
                // ignored.
                if (bDispIcon) return;
                Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);
                Intent intentProduct = new Intent(ProductListActivity.this, ProductDetailFragmentActivity.class);
                intentProduct.putExtra("id", map.get("id").toString());
                startActivity(intentProduct);
            }
        });
        loadMoreListView1.setOnScrollListener(new OnListScrollListener());

        // 搜索框
        laySearchBox = (RelativeLayout) findViewById(R.id.layCategorySearch);
        laySearchBox.setVisibility(View.VISIBLE);
        findViewById(R.id.tvSearchHint).setVisibility(View.GONE);
        tvSearchInput = (TextView) findViewById(R.id.tvSearchInput);
        Drawable drawSearch = getResources().getDrawable(R.drawable.icon_home_search);
        if (drawSearch != null) {
            drawSearch.setBounds(0, 0, drawSearch.getMinimumWidth(), drawSearch.getMinimumHeight());
            tvSearchInput.setCompoundDrawables(drawSearch, null, null, null);
        }
        tvSearchInput.setVisibility(View.VISIBLE);
        // 实例化业务处理模块
        handlerSearch = new HandlerThread(this, true);
        handlerSearch.bindLoadingView((FrameLayout) findViewById(R.id.layAll), (LinearLayout) findViewById(R.id.layDispAll));
        handlerSearch.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int status, int iSub, String sError) {
                // A server error containing this fixed phrase is shown in the empty view in place
                // of the list, not as a toast.
                if (sError.contains("法律法规和政策")) {
                    findViewById(R.id.layDispAll).setVisibility(View.VISIBLE);
                    refreshableView1.setVisibility(View.GONE);
                    ShowNullData(true, sError);
                } else {
                    // An error during pull-to-refresh shows a long toast, when the message is not
                    // empty, and ends the refresh. Any other failed request marks the load-more
                    // footer as failed.
                    if (refreshableView1.isRefreshing()) {
                        if (sError.length() > 0)
                            CommonUtils.showLongToast(ProductListActivity.this, sError);
                        refreshableView1.finishRefresh();
                    } else {
                        loadMoreListView1.showError();
                    }
                }
            }

            @Override
            public void ProcessStatusSuccess(JSONObject resultJson) throws Exception {
                ProcessReturnData(resultJson);
                if (refreshableView1.isRefreshing()) {
                    refreshableView1.finishRefresh();
                } else {
                    // Any successful request that is not a pull-to-refresh ends by calling
                    // showNoMore on the list.
                    loadMoreListView1.showNoMore();
                }
                ImageView imgAD = findViewById(R.id.imgAD);
                // The ad image shows only when the last response carried an image address, and a
                // tap opens its target URL.
                if (!adUrl.equals("")) {
                    imgAD.setVisibility(View.VISIBLE);
                    GlideUtils.loadWithDefault(ProductListActivity.this, adUrl, imgAD);
                    imgAD.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // WebViewUtil gets the first chance to handle the link. Otherwise only
                            // "http" links, which include "https", open in WebActivity.
                            if (WebViewUtil.dealWebUrl(ProductListActivity.this, adImgUrl)) return;
                            if (adImgUrl.startsWith("http")) {
                                Intent intent = new Intent(ProductListActivity.this, WebActivity.class);
                                intent.putExtra("url", adImgUrl);
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    imgAD.setVisibility(View.GONE);
                }
            }
        });
        //分类pop
        layPop = (RelativeLayout) findViewById(R.id.layPop);
        laySortDefault = findViewById(R.id.laySortDefault);
        layTop = findViewById(R.id.layTop);
        layTop.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the sort popup is showing, any touch on the top bar closes it and is
                // consumed. Otherwise the touch passes through and interception is turned off.
                if (layPop.isShown()) {
                    if (laySortDefault.isShown()) {
                        layPop.setVisibility(View.GONE);
                        layTop.setInterceptEvent(false);
                    } else {
                        layPop.setVisibility(View.GONE);
                        layTop.setInterceptEvent(false);
                    }
                    return true;
                }
                layTop.setInterceptEvent(false);
                return false;
            }
        });

        // Runs last because it starts the first search, which needs every view and adapter bound
        // above.
        updateActivityForm(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updateActivityForm(intent);
    }

    /**
     * Back closes the sort popup first. If the popup is not showing, it steps back from a drawer
     * sub-page to the main page, or closes the drawer from the main page. Only when none of these
     * is open does it reach the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && layPop.isShown()) {
            if (laySortDefault.isShown()) {
                vPopDefault.setBackgroundResource(R.drawable.sort_button_popup_down);
            }
            layPop.setVisibility(View.GONE);
            layTop.setInterceptEvent(false);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK
                && mFliterDialogStatus > 0) {
            if (mFliterDialogStatus >= 2) {
                returnToFilterMainForm();
            } else {
                mFliterDialogStatus = 0;
                mDrawerLayout.closeDrawers();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resets all search state from an Intent and starts a new search. Both onCreate and
     * onNewIntent call it, so a new Intent clears the loaded products, the category tree and the
     * attribute selections. The "categoryId" extra must be present, because equals is called on
     * it.
     */
    private void updateActivityForm(Intent intent) {
        String sTitle = intent.getStringExtra("title");
        sSellerId = intent.getStringExtra("sellerId");
        sInputKey = intent.getStringExtra("inputKey");
        String sCurCategoryId = intent.getStringExtra("categoryId");
        iBeginNums = intent.getIntExtra("numsWholesale", 0);
        dPriceBegin = intent.getDoubleExtra("priceBegin", 0);
        dPriceEnd = intent.getDoubleExtra("priceEnd", 0);
        // The "sort" extra picks the initial sort; a missing extra gives 0, the default sort.
        iSortType = intent.getIntExtra("sort", 0);
        //页面初始化
        iCurPage = 1;
        listAttribBackup.clear();
        listProductFilter.clear();
        sSelCategoryId = "0";
        sSelCategoryName = "";
        TextView tvCategorySel = (TextView) findViewById(R.id.tvCategorySel);
        tvCategorySel.setText(sSelCategoryName);
        listProduct.clear();
        if (adapterProductList != null)
            adapterProductList.notifyDataSetChanged();
        listProductCatetory.clear();
        if (adapterCategory != null)
            adapterCategory.notifyDataSetChanged();
        // The header is drawn for the sort taken from the Intent before the search starts.
        DisplaySortHeader(iSortType);
        sSelCategoryId = sCurCategoryId;
        // When the Intent fixes a category, the category row is hidden in the drawer, so the reset
        // button will not clear it.
        if (!sSelCategoryId.equals("0"))
            findViewById(R.id.layFilterCategory).setVisibility(View.GONE);
        btnTitleSellerCategory = (ImageButton) findViewById(R.id.btnTitleButton1);
        // With a fixed category and no title, the search box is emptied and then filled by
        // doSearchCategory with the category's name.
        if (!sSelCategoryId.equals("0")) {
            if (sTitle == null) {
                doSearchCategory(sSelCategoryId);
                tvSearchInput.setText("");
            } else
                tvSearchInput.setText(String.format(getString(R.string.Search_SearchHint1), sTitle));
        } else {
            tvSearchInput.setText(sTitle);
        }
        // Tapping the search box opens SearchActivity with the current keyword.
        laySearchBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductListActivity.this, SearchActivity.class);
                intent.putExtra("inputKey", sInputKey);
                startActivity(intent);
            }
        });
        btnTitleSellerCategory.setVisibility(View.GONE);
        //价格
        dPriceBegin = 0;
        dPriceEnd = 0;
        iBeginNums = 0;
        edtPriceBegin.setText("");
        edtPriceEnd.setText("");
        //执行搜索
        DoSearchAction(true);
    }

    /**
     * Opens the seller's category screen with sSellerId when the title button is the clicked view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTitleButton1:
                Intent intentCategory = new Intent(ProductListActivity.this, SellerCategoryActivity.class);
                intentCategory.putExtra("sellerId", sSellerId);
                startActivity(intentCategory);
                break;
            default:
                break;
        }
    }

    /**
     * The title is made visible when any slide animation starts, so slide-in shows it before it
     * moves.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        searchTitle.setVisibility(View.VISIBLE);
    }

    /**
     * After a slide-out the title is set to GONE, and clearing mIsAnim lets dispatchTouchEvent
     * start the next animation.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (mIsTitleHide) {
            searchTitle.setVisibility(View.GONE);
        }
        mIsAnim = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Fetches the full category tree and shows the name of the category whose id matches
     * sCurrentCategoryId in the search box. It checks top-level ids first and then each group's
     * children, and stops at the first match. Blank names leave the text unchanged.
     */
    @SuppressWarnings("unchecked")
    protected void doSearchCategory(final String sCurrentCategoryId) {
        HandlerThread handler = new HandlerThread(this, true);
        handler.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int iStatus, int iSub, String sError) {
                if (sError.length() > 0)
                    CommonUtils.showLongToast(ProductListActivity.this, sError);
            }

            @Override
            public void ProcessStatusSuccess(JSONObject resultJson) throws Exception {
                if (resultJson.getString("returnData").length() <= 0)
                    return;
                JSONObject dataJson = resultJson.getJSONObject("returnData");

                JSONArray jsonCategoryList = null;
                if (dataJson.getString("categoryList").length() <= 0)
                    return;
                jsonCategoryList = dataJson.getJSONArray("categoryList");
                for (int i = 0; i < jsonCategoryList.length(); i++) {
                    JSONObject json_o = (JSONObject) jsonCategoryList.opt(i);
                    if (json_o.getString("id").equals(sCurrentCategoryId)) {
                        String sParentCategoryName = URLDecoder.decode(json_o.getString("name"), "UTF-8");
                        if (sParentCategoryName.length() > 0)
                            tvSearchInput.setText(sParentCategoryName);
                        return;
                    } else {
                        JSONArray jsonSubList = json_o.getJSONArray("children");
                        for (int j = 0; j < jsonSubList.length(); j++) {
                            JSONObject json_co = (JSONObject) jsonSubList.opt(j);
                            if (json_co.getString("id").equals(sCurrentCategoryId)) {
                                String sChildCategoryName = URLDecoder.decode(json_co.getString("name"), "UTF-8");
                                if (sChildCategoryName.length() > 0) {
                                    tvSearchInput.setText(sChildCategoryName);
                                }
                                return;
                            }
                        }
                    }
                }
            }
        });
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("userId", AppConstants.userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.request(true, "getCategoryData", sendJson.toString());
    }

    /**
     * Starts a new sorted search from page 1: it releases the top bar's touch interception,
     * redraws the header for iSortType and shows the loading state.
     */
    private void clickHeaderButton() {
        iCurPage = 1;
        layTop.setInterceptEvent(false);
        DisplaySortHeader(iSortType);
        DoSearchAction(true);
    }

    /**
     * Paints the sort header for the given type. Everything is reset to gray first, then only the
     * active control is highlighted. Default, hot and new sorts all highlight the default button,
     * and for hot and new its label is changed to that sort's name.
     */
    protected void DisplaySortHeader(int iSortType) {
        viewSortDefault.setVisibility(View.GONE);
        txtSortDefault.setTextColor(getBaseContext()
                .getResources()
                .getColorStateList(R.color.clNormalTextGray2));
        vPopDefault.setBackgroundResource(R.drawable.donw_arrow_with_color);
        viewSortPrice.setVisibility(View.GONE);
        txtSortPrice.setTextColor(getBaseContext()
                .getResources()
                .getColorStateList(R.color.clNormalTextGray2));
        vPriceHint.setVisibility(View.INVISIBLE);
        viewSortSale.setVisibility(View.GONE);
        txtSortSale.setTextColor(getBaseContext()
                .getResources()
                .getColorStateList(R.color.clNormalTextGray2));
        txtFilter.setTextColor(getBaseContext()
                .getResources()
                .getColorStateList(R.color.clNormalTextGray2));
        if (iSortType == SORT_PRICE_DOWN) {
            viewSortPrice.setVisibility(View.GONE);
            vPriceHint.setVisibility(View.VISIBLE);
            vPriceHint.setBackgroundResource(R.drawable.sort_button_sort_down);
            txtSortPrice.setTextColor(getResources().getColor(R.color.orange));
        } else if (iSortType == SORT_PRICE_UP) {
            viewSortPrice.setVisibility(View.GONE);
            vPriceHint.setVisibility(View.VISIBLE);
            vPriceHint.setBackgroundResource(R.drawable.sort_button_sort_up);
            txtSortPrice.setTextColor(getResources().getColor(R.color.orange));
        } else if (iSortType == SORT_SALE) {
            viewSortSale.setVisibility(View.GONE);
            txtSortSale.setTextColor(getBaseContext()
                    .getResources()
                    .getColorStateList(R.color.clSortHeaderFocus));
            // Sales sort sets the text color twice; the second call, orange, is the one that takes
            // effect.
            txtSortSale.setTextColor(getResources().getColor(R.color.orange));
        } else {
            viewSortDefault.setVisibility(View.GONE);
            txtSortDefault.setTextColor(getBaseContext()
                    .getResources()
                    .getColorStateList(R.color.clSortHeaderFocus));
            if (iSortType == SORT_HOT)
                txtSortDefault.setText(R.string.ProductList_SortHot);
            else if (iSortType == SORT_NEW)
                txtSortDefault.setText(R.string.ProductList_SortNew);
        }
    }

    /**
     * Shows the default-sort popup with a 250 ms slide-down and marks the entry that matches
     * iSortType. While the popup is open, layTop intercepts touches so a tap on the top bar closes
     * it. Picking an entry sets iSortType, updates the button label and runs clickHeaderButton.
     */
    public void popSortTypeWindow() {
        layPop.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int touchYY = (int) event.getY();

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int[] location = new int[2];
                    View searchLay = laySortDefault.findViewById(R.id.laySortMenu);
                    searchLay.getLocationOnScreen(location);

                    View areaLay = findViewById(R.id.laySortDefault);
                    int hhh = areaLay.getHeight();
                    // The close threshold is the menu's top on screen minus the popup area's
                    // height. An ACTION_UP below it closes the popup, and every touch is consumed.
                    int visibleY = location[1] - hhh;
                    // 点在菜单以下时关闭弹窗
                    if (touchYY > visibleY)
                        layPop.setVisibility(View.GONE);
                }

                layTop.setInterceptEvent(false);
                return true;
            }
        });

        TextView tvSortDefault = (TextView) laySortDefault.findViewById(R.id.tvSortDefault);
        tvSortDefaultLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                iSortType = SORT_DEFAULT;
                layPop.setVisibility(View.GONE);
                txtSortDefault.setText(R.string.ProductList_SortDefault);
                clickHeaderButton();
            }
        });
        TextView tvSortHot = (TextView) laySortDefault.findViewById(R.id.tvSortHot);
        tvSortHotLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                iSortType = SORT_HOT;
                layPop.setVisibility(View.GONE);
                txtSortDefault.setText(R.string.ProductList_SortHot);
                clickHeaderButton();
            }
        });
        TextView tvSortNew = (TextView) laySortDefault.findViewById(R.id.tvSortNew);
        tvSortNewLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                iSortType = SORT_NEW;
                layPop.setVisibility(View.GONE);
                txtSortDefault.setText(R.string.ProductList_SortNew);
                clickHeaderButton();
            }
        });
        tvSortDefault.setTextColor(getBaseContext()
                .getResources()
                .getColorStateList(R.color.clNormalTextGray2));
        tvSortHot.setTextColor(getBaseContext()
                .getResources()
                .getColorStateList(R.color.clNormalTextGray2));
        tvSortNew.setTextColor(getBaseContext()
                .getResources()
                .getColorStateList(R.color.clNormalTextGray2));
        imgSort.setBackground(getResources().getDrawable(R.drawable.default_chose));
        imgHot.setBackground(getResources().getDrawable(R.drawable.default_chose));
        imgNew.setBackground(getResources().getDrawable(R.drawable.default_chose));
        imgSort.setVisibility(View.INVISIBLE);
        imgHot.setVisibility(View.INVISIBLE);
        imgNew.setVisibility(View.INVISIBLE);
        // The literal values 0, 1 and 4 are SORT_DEFAULT, SORT_HOT and SORT_NEW. For price or
        // sales sorts, no check mark is shown.
        if (iSortType == 0) {
            imgSort.setVisibility(View.VISIBLE);
            imgHot.setVisibility(View.INVISIBLE);
            imgNew.setVisibility(View.INVISIBLE);
            tvSortDefault.setTextColor(getBaseContext()
                    .getResources()
                    .getColorStateList(R.color.clSortHeaderFocus));
            imgSort.setBackground(getResources().getDrawable(R.drawable.chose));
        }
        if (iSortType == 1) {
            tvSortHot.setTextColor(getBaseContext()
                    .getResources()
                    .getColorStateList(R.color.clSortHeaderFocus));
            imgSort.setVisibility(View.INVISIBLE);
            imgHot.setVisibility(View.VISIBLE);
            imgNew.setVisibility(View.INVISIBLE);
            imgHot.setBackground(getResources().getDrawable(R.drawable.chose));
        }

        if (iSortType == 4) {
            tvSortNew.setTextColor(getBaseContext()
                    .getResources()
                    .getColorStateList(R.color.clSortHeaderFocus));
            imgSort.setVisibility(View.INVISIBLE);
            imgHot.setVisibility(View.INVISIBLE);
            imgNew.setVisibility(View.VISIBLE);
            imgNew.setBackground(getResources().getDrawable(R.drawable.chose));
        }

        // 创建滑动动画效果
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        // 动画时间
        animation.setDuration(250);
        animation.setInterpolator(new AccelerateInterpolator());
        // The animation starts from one full height above the popup's own position, so the menu
        // slides down into place.
        laySortDefault.startAnimation(animation);
        laySortDefault.setVisibility(View.VISIBLE);
        layPop.setVisibility(View.VISIBLE);
        layPop.requestFocus();
        layTop.setInterceptEvent(true);
    }

    /**
     * Shows the wholesale minimum-quantity popup under the wholesale button, and dims the list
     * while it is open. The presets 1, 50 and 100 apply at once. The confirm button applies a
     * typed number, or clears the limit when the field is empty. Every apply restarts the search
     * from page 1.
     */
    private void showPop() {
        View view = LayoutInflater.from(this).inflate(R.layout.seller_begin, null);
        // Full width and content height (-1 and -2 are MATCH_PARENT and WRAP_CONTENT). It is
        // focusable so it can take input and be dismissed by touches outside it.
        final PopupWindow popWindow = new PopupWindow(view, -1, -2, true);
        popWindow.setOutsideTouchable(true);
        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);
        final EditText edit_begin_num = (EditText) view.findViewById(R.id.edit_begin_num);
        final TextView wholesale_type_one = (TextView) view.findViewById(R.id.wholesale_type_one);
        final TextView wholesale_type_two = (TextView) view.findViewById(R.id.wholesale_type_two);
        final TextView wholesale_type_three = (TextView) view.findViewById(R.id.wholesale_type_three);
        // The current minimum is shown again: a non-zero value fills the text field, and matching
        // presets are highlighted in orange.
        wholesale_type_one.setSelected(iBeginNums == 1);
        wholesale_type_one.setTextColor(getResources().getColor(R.color.clOrangePrice));
        if (iBeginNums != 0) {
            edit_begin_num.setText(String.valueOf(iBeginNums));
        }
        if (iBeginNums == 1) {
            wholesale_type_one.setSelected(true);
            wholesale_type_one.setTextColor(getResources().getColor(R.color.clOrangePrice));
        } else {
            wholesale_type_one.setSelected(false);
            wholesale_type_one.setTextColor(getResources().getColor(R.color.black_44444));
        }
        if (iBeginNums == 50) {
            wholesale_type_two.setSelected(true);
            wholesale_type_two.setTextColor(getResources().getColor(R.color.clOrangePrice));
        } else {
            wholesale_type_two.setSelected(false);
            wholesale_type_two.setTextColor(getResources().getColor(R.color.black_44444));
        }
        if (iBeginNums == 100) {
            wholesale_type_three.setSelected(true);
            wholesale_type_three.setTextColor(getResources().getColor(R.color.clOrangePrice));
        } else {
            wholesale_type_three.setSelected(false);
            wholesale_type_three.setTextColor(getResources().getColor(R.color.black_44444));
        }
        TextView tv_reset = (TextView) view.findViewById(R.id.tv_reset);
        TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        wholesale_type_one.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // iCurPage is set to 1 before the search so ProcessReturnData replaces the list
                // instead of appending to it.
                iBeginNums = 1;
                popWindow.dismiss();
                iCurPage = 1;
                DoSearchAction(false);
                beginClick();
            }
        });
        wholesale_type_two.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                iBeginNums = 50;
                popWindow.dismiss();
                iCurPage = 1;
                DoSearchAction(false);
                beginClick();
            }
        });
        wholesale_type_three.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                iBeginNums = 100;
                popWindow.dismiss();
                iCurPage = 1;
                DoSearchAction(false);
                beginClick();
            }
        });
        tv_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field removes the wholesale limit and turns the label gray again.
                if (edit_begin_num.getText().toString().equals("")) {
                    iBeginNums = 0;
                    ((TextView) findViewById(R.id.startPointForGroupSell)).setTextColor(getResources().getColor(R.color.clNormalTextGray2));
                    iCurPage = 1;
                    DoSearchAction(false);
                } else {
                    // More than five characters is refused with a toast, so the largest accepted
                    // value is 99999.
                    if (edit_begin_num.getText().toString().trim().length() > 5) {
                        CommonUtils.showShortToast(ProductListActivity.this, "数据超出起批筛选范围");
                    } else {
                        iBeginNums = Integer.valueOf(edit_begin_num.getText().toString().trim());
                        iCurPage = 1;
                        DoSearchAction(false);
                        beginClick();
                    }
                }
                popWindow.dismiss();

            }
        });
        // Reset only clears the popup's own controls; iBeginNums and the search stay unchanged
        // until a preset or the confirm button is used.
        tv_reset.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                edit_begin_num.setText("");
                wholesale_type_one.setSelected(false);
                wholesale_type_one.setTextColor(getResources().getColor(R.color.black_44444));
                wholesale_type_two.setSelected(false);
                wholesale_type_two.setTextColor(getResources().getColor(R.color.black_44444));
                wholesale_type_three.setSelected(false);
                wholesale_type_three.setTextColor(getResources().getColor(R.color.black_44444));
            }
        });
        // Any dismissal, by button or by an outside touch, restores the list to full opacity.
        popWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        popWindow.showAsDropDown(beginNumLayout);

    }

    /**
     * Dims only the product list, not the whole window, by setting the ListView's alpha.
     */
    public void backgroundAlpha(float bgAlpha) {
        loadMoreListView1.setAlpha(bgAlpha);
    }

    /**
     * Turns the wholesale label orange to show a wholesale minimum is active.
     */
    private void beginClick() {
        ((TextView) findViewById(R.id.startPointForGroupSell)).setTextColor(getResources().getColor(R.color.orange));
    }

    /**
     * 滑动监听
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event goes to the normal dispatch first, so children handle touches whatever this
        // method returns afterwards.
        super.dispatchTouchEvent(event);
        // While a title animation runs, movement is ignored, so a new slide cannot start before
        // onAnimationEnd clears the flag.
        if (mIsAnim)
            return false;
        int action = event.getAction();
        float y = event.getY();
        float x = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                lastX = x;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Each move is measured against the previous event, not against the ACTION_DOWN
                // point, so only a single jump of more than 5 pixels starts a slide.
                float days = Math.abs(y - lastY);
                float daysX = Math.abs(x - lastX);
                // True when the finger moved down the screen; the title slides out on upward moves
                // and back in on downward moves.
                boolean isUp = y > lastY ? true : false;
                lastY = y;
                lastX = x;
                // An upward move while the title shows plays push_top_in and marks the title
                // hidden. A downward move while it is hidden plays push_top_out. Smaller moves
                // change nothing.
                if (days > 5 && !mIsTitleHide && !isUp) {
                    Animation scrollTitle = AnimationUtils.loadAnimation(this,
                            R.anim.push_top_in);
                    scrollTitle.setAnimationListener(this);
                    searchTitle.startAnimation(scrollTitle);
                } else if (days > 5 && mIsTitleHide && isUp) {
                    Animation scrollTitle = AnimationUtils.loadAnimation(this,
                            R.anim.push_top_out);
                    scrollTitle.setAnimationListener(this);
                    searchTitle.startAnimation(scrollTitle);
                } else {
                    return false;
                }
                // The hidden flag is flipped when the animation starts, so onAnimationEnd knows
                // whether to set the title to GONE.
                mIsTitleHide = !mIsTitleHide;
                mIsAnim = true;
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        // Always returns false, whatever the normal dispatch above returned.
        return false;
    }

    /**
     * Counts entries whose "select" is "1", including the "All" entry, for the per-group limit
     * check.
     */
    private int getSelAttribNums(List<Map<String, String>> listAttrib) {
        int iCountSelNums = 0;
        for (int i = 0; i < listAttrib.size(); i++)
            if (listAttrib.get(i).get("select").equals("1"))
                iCountSelNums++;
        return iCountSelNums;
    }
}
