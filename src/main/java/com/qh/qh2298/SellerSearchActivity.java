/*
 * Shows one seller's products matching a keyword and category, fetched page by page through the
 * "getSearchData" request and listed in a RecyclerView inside a SmartRefreshLayout. DoSearchAction
 * builds each request from shared state: iCurPage, iSortType, iBeginNums, sellerId, categoryId and
 * inputKey. Each sort or filter control changes that state, resets iCurPage to 1 and calls
 * DoSearchAction. The reply reaches ProcessReturnData through the HandlerThread callback, which
 * fills listProduct, advances the page and tells the refresh layout whether more rows remain.
 * onCreate must create listProduct, the adapter and handlerSearch before its closing first search.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qh.common.AppConstants;
import com.qh.qh2298.adpater.SellerSearchAdapter;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.LoadMoreListView;
import com.qh.widget.MyActivity;
import com.qh.widget.MyLinearLayout;
import com.qh.widget.RefreshableView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SellerSearchActivity extends MyActivity {

     SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    TextView tvTip;
    private RelativeLayout btnDispType;
    ImageView imgDispType;
    private SellerSearchAdapter sellerSearchAdapter;


    /**
     * Next page to request, counted from 1. A new search sets it back to 1, and ProcessReturnData
     * increments it after each reply that reports data.
     */
    private int iCurPage = 1;
    private List<Map<String, String>> listAll = new ArrayList();
    private String sellerId;
    private String categoryId;
    /**
     * Minimum wholesale quantity sent as numsWholesale, where 0 means no filter. The setBegin
     * popup sets it, and every sort action clears it to 0 before searching.
     */
    private int iBeginNums = 0;

    private EditText edtPriceBegin = null;
    private EditText edtPriceEnd = null;
    private EditText edtBeginNums = null;
    View viewSortDefault;
    View viewSortSale;
    View viewSortPrice;
    View viewSortFilter;

    private TextView[] tvGroups;
    private View[] viewGroups;
    private TextView tvSearchInput = null;

    private ImageButton btnTitleSellerCategory = null;


    LinearLayout layDispAll;
    RelativeLayout btnSortDefault;
    TextView txtSortDefault;
    RelativeLayout btnSortSale;
    TextView txtSortSale;
    RelativeLayout btnSortPrice;

    private String inputKey;
    /**
     * Rows shared with whichever SellerSearchAdapter is current; the display toggle builds new
     * adapters over this same list, so rows survive a switch. Each map holds id, title, image,
     * price, nums, numsBrower, favourList, address and mix.
     */
    private List<Map<String, String>> listProduct = null;
    /**
     * Sends requests and delivers results to the StatusCallback set in onCreate; it is null until
     * onCreate creates it, so no search may run before that.
     */
    private HandlerThread handlerSearch = null;
    private LayoutInflater inflater = null;
    private RefreshableView refreshableView = null;
    private LoadMoreListView loadMoreListView = null;
    private boolean bDipIcon = false;
    ImageView imgSort;

    TextView txtSortPrice;
    RelativeLayout btnFilter;
    TextView txtFilter;

    TextView tvSortDefault;
    TextView tvSortHot;
    TextView tvSortNew;
    RelativeLayout tvSortDefaultLayout;
    RelativeLayout tvSortHotLayout;
    RelativeLayout tvSortNewLayout;
    ImageView imgHot;
    ImageView imgNew;
    View vPopDefault;
    View vPriceHint;


    FrameLayout layAll;
    private LinearLayoutManager layoutManager;
    LinearLayout sort_buttons;


    private MyLinearLayout layTop;
    private RelativeLayout layPop;
    private View laySortDefault;
    private View view;
    private View header;
    //综合排序
    public static final int SORT_DEFAULT = 0;
    //最热排序
    public static final int SORT_HOT = 1;
    //价格从低到高的排序
    public static final int SORT_PRICE_UP = 2;
    //价格从高到低的排序
    public static final int SORT_PRICE_DOWN = 3;
    //新品排序
    public static final int SORT_NEW = 4;
    //销量排序
    public static final int SORT_SALE = 5;

    /**
     * Holds one of the SORT_ constants and is sent as iSort. The launching intent's "sort" extra
     * overwrites this initial value.
     */
    private int iSortType = SORT_DEFAULT;
    // true while the grid display is shown
    boolean flag = false;

    /**
     * Builds the request from current state with a fixed page size of 14, an empty price range and
     * iFilter 0, then passes Blocking straight through as the first argument of
     * requestWithLoading. A null inputKey makes URLEncoder.encode throw; the catch then only
     * prints it, so the later fields are never added, but the request is still sent.
     */
    private void DoSearchAction(boolean Blocking) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", AppConstants.userName);
            obj.put("userPwd", AppConstants.loginPwd);
            obj.put("pageIndex", iCurPage + "");
            obj.put("pageSize", "14");
            obj.put("iSearch", "1");
            obj.put("sellerId", sellerId);
            obj.put("categoryId", categoryId);
            obj.put("keyInput", URLEncoder.encode(inputKey, "UTF-8"));
            obj.put("iFilter", String.valueOf(0));
            obj.put("priceBegin", "");
            obj.put("priceEnd", "");
            obj.put("numsWholesale", String.valueOf(iBeginNums));
            obj.put("iSort", String.valueOf(iSortType));
        } catch (Exception e) {
            e.printStackTrace();
        }


        handlerSearch.requestWithLoading(Blocking, "getSearchData", obj.toString());

    }

    /**
     * Index order follows tvGroups from onCreate: 0 default, 1 sales, 2 price, 3 filter. The
     * chosen tab gets orange text and selected state while the others turn gray. Every indicator
     * view is hidden either way, so only its selected flag differs.
     */
    private void SetTopMenuSelected(int iSelect) {

        for (int i = 0; i < tvGroups.length; i++) {
            if (i == iSelect) {

                tvGroups[i].setTextColor(getResources().getColor(R.color.orange));
                tvGroups[i].setSelected(true);
                viewGroups[i].setVisibility(View.GONE);
                viewGroups[i].setSelected(true);
            } else {
                tvGroups[i].setTextColor(getResources().getColor(
                        R.color.clTabNoFocus));
                tvGroups[i].setSelected(false);
                viewGroups[i].setVisibility(View.GONE);
                viewGroups[i].setSelected(false);
            }
        }
    }

    /**
     * Loads the search parameters from the intent; a missing "sort" extra gives 0, which is
     * SORT_DEFAULT. It must run before the first DoSearchAction, because that request reads these
     * fields.
     */
    private void updateActivityForm(Intent intent) {
        String title = intent.getStringExtra("title");
        sellerId = intent.getStringExtra("id");
        categoryId = intent.getStringExtra("categoryId");
        inputKey = intent.getStringExtra("inputKey");
        iSortType = intent.getIntExtra("sort", 0);
        tvSearchInput.setText(title);
    }


    /**
     * Does nothing if returnData is an empty string, so the current rows stay. dataCount is the
     * total across all pages, not this page's size.
     */
    protected void ProcessReturnData(JSONObject returnData) throws Exception {
        if (returnData.getString("returnData").length() > 0) {

            // On page 1 the old rows are cleared first, so a new search or refresh replaces the
            // list while later pages append to it.
            if (this.iCurPage == 1) {
                listProduct.clear();
            }
            refreshLayout.finishLoadMore();
            JSONObject jObj = returnData.getJSONObject("returnData");

            int nums = Integer.valueOf(jObj.getString("dataCount"));

            // Zero results hides the list and shows the tip view instead. In that branch the page
            // is not advanced and the no-more-data flag is left as it was.
            if (nums > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                tvTip.setVisibility(View.GONE);

                // productList is checked as a string first, so an empty value skips parsing but
                // still counts as a loaded page below.
                if (jObj.getString("productList").length() > 0) {
                    JSONArray jArr = jObj.getJSONArray("productList");

                    for (int i = 0; i < jArr.length(); i++) {
                        // Each element is cast to JSONObject; a missing required key such as id or
                        // mix throws out of this method to the callback.
                        JSONObject item = (JSONObject) jArr.opt(i);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("id", item.getString("id"));
                        map.put("title",
                                URLDecoder.decode(item.getString("title"), "UTF-8"));
                        map.put("image", item.getString("image"));
                        map.put("price", item.getString("price"));
                        map.put("nums", item.getString("nums"));
                        // numsBrower, favourList and address are optional in the reply and default
                        // to "0" or "", so the adapter always finds every key.
                        if (item.has("numsBrower")) {
                            map.put("numsBrower", item.getString("numsBrower"));
                        } else {
                            map.put("numsBrower", "0");
                        }
                        if (item.has("favourList")) {
                            map.put("favourList", item.getString("favourList"));
                        } else {
                            map.put("favourList", "");
                        }
                        if (item.has("address")) {
                            map.put("address", URLDecoder.decode(item.getString("address"), "UTF-8"));
                        } else {
                            map.put("address", "");
                        }
                        map.put("mix", item.getString("mix"));

                        listProduct.add(map);

                    }

                }
                // The page number moves forward even when productList was empty, so the next
                // load-more asks for the following page.
                this.iCurPage++;
                sellerSearchAdapter.notifyDataSetChanged();

                // no more data once every item has been loaded
                refreshLayout.setNoMoreData(listProduct.size() < nums ? false : true);
            } else {
                recyclerView.setVisibility(View.GONE);
                tvTip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up below belong to this layout, so setContentView must come first.
        this.setContentView(R.layout.seller_home_search);

        btnSortDefault = (RelativeLayout) findViewById(R.id.btnSortDefault);

        viewSortDefault = findViewById(R.id.viewSortDefault);
        txtSortDefault = (TextView) findViewById(R.id.txtSortDefault);
        vPopDefault = findViewById(R.id.vPopDefault);

        btnSortPrice = (RelativeLayout) findViewById(R.id.btnSortPrice);
        viewSortPrice = findViewById(R.id.viewSortPrice);
        txtSortPrice = (TextView) findViewById(R.id.txtSortPrice);
        vPriceHint = findViewById(R.id.vPriceHint);
        btnSortSale = (RelativeLayout) findViewById(R.id.btnSortSale);
        viewSortSale = findViewById(R.id.viewSortSale);

        txtSortSale = (TextView) findViewById(R.id.txtSortSale);
        btnFilter = (RelativeLayout) findViewById(R.id.btnFilter);
        txtFilter = (TextView) findViewById(R.id.txtFilter);
        viewSortFilter = findViewById(R.id.viewSortFilter);

        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        tvTip = findViewById(R.id.tvTip);

        btnDispType = findViewById(R.id.btnDispType);

        imgDispType = findViewById(R.id.imgDispType);
        layAll = (FrameLayout) findViewById(R.id.layAll);

        layDispAll = (LinearLayout) findViewById(R.id.layDispAll);


        sort_buttons = (LinearLayout) findViewById(R.id.sort_buttons);

        // The fourth tab is labelled as the minimum-batch filter that setBegin opens.
        txtFilter.setText("起批量");

        // Keeps the soft keyboard closed on entry, since the search box here is a tappable
        // TextView rather than an input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        TextView tv = (TextView) findViewById(R.id.txtTitle);
        tv.setVisibility(View.GONE);
        SetFormBackAction();
        setTitleMenu(null, null);
        RelativeLayout layCategorySearch = this.findViewById(R.id.layCategorySearch);
        layCategorySearch.setVisibility(View.VISIBLE);
        TextView textView = (TextView) this.findViewById(R.id.tvSearchHint);
        textView.setVisibility(View.GONE);

        tvSearchInput = (TextView) this.findViewById(R.id.tvSearchInput);
        Drawable dr = getResources().getDrawable(R.drawable.icon_home_search);
        if (dr != null) {
            dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
            tvSearchInput.setCompoundDrawables(dr, null, null, null);
        }
        tvSearchInput.setVisibility(View.VISIBLE);

        // Reads the intent before any click handler or search can use sellerId, categoryId or
        // inputKey.
        updateActivityForm(this.getIntent());
        // Tapping the search bar opens NewSellerSearchActivity for the same seller and finishes
        // this screen, so the new search replaces it in the back stack.
        layCategorySearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SellerSearchActivity.this, NewSellerSearchActivity.class);
                intent.putExtra("id",sellerId);
                startActivity(intent);
                finish();

            }
        });


        ImageView imgCategory = (ImageView) this.findViewById(R.id.imgTitleText);
        imgCategory.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) imgCategory.getLayoutParams();
        layoutParams2.leftMargin = CommonUtils.dpToPx(this, 10.0);
        imgCategory.setLayoutParams(layoutParams2);
        imgCategory.setBackground(this.getResources().getDrawable(R.drawable.icon_company_category1));
        // The category icon opens SellerCategoryActivity with the seller id and keeps this screen
        // underneath.
        imgCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SellerSearchActivity.this, SellerCategoryActivity.class);
                intent.putExtra("sellerId",sellerId);
                startActivity(intent);

            }
        });

        listProduct = new ArrayList<Map<String, String>>();
        // Both arrays must keep this order, because the index passed to SetTopMenuSelected picks
        // the tab by position.
        tvGroups = new TextView[] {txtSortDefault, txtSortSale, txtSortPrice, txtFilter};
        viewGroups = new View[] {viewSortDefault, viewSortSale, viewSortPrice,
                viewSortFilter};

        // Swaps between a one-column list (adapter mode 1) and a two-column grid (adapter mode 2).
        // A new adapter over the shared listProduct is built each time, so loaded rows and the
        // page counter are kept.
        btnDispType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (flag) {
                    imgDispType.setBackgroundResource(R.drawable.new_icon_disp_list);


                    LinearLayoutManager layoutManager = new LinearLayoutManager(SellerSearchActivity.this);
                    recyclerView.setLayoutManager(layoutManager);
                    sellerSearchAdapter = new SellerSearchAdapter(listProduct, SellerSearchActivity.this, 1);
                    recyclerView.setAdapter(sellerSearchAdapter);


                    flag=false;

                } else {
                    imgDispType.setBackgroundResource(R.drawable.new_icon_disp);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(SellerSearchActivity.this, 2);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    sellerSearchAdapter = new SellerSearchAdapter(listProduct, SellerSearchActivity.this, 2);
                    recyclerView.setAdapter(sellerSearchAdapter);

                    flag=true;


                }


            }
        });

        // Starts in list mode, matching flag's initial false.
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);



        sellerSearchAdapter = new SellerSearchAdapter(listProduct, this, 1);
        recyclerView.setAdapter(sellerSearchAdapter);

        // Pull-to-refresh restarts from page 1, so ProcessReturnData clears the old rows.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                iCurPage = 1;
                DoSearchAction(true);


            }
        });
        // Load-more leaves iCurPage alone and asks for the page ProcessReturnData last advanced
        // to.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                DoSearchAction(false);
            }
        });

        // bindLoadingView gives the handler the container and content views used while loading.
        handlerSearch = new HandlerThread(this, true);
        handlerSearch.bindLoadingView((FrameLayout)findViewById(R.id.layAll), (LinearLayout)findViewById(R.id.layDispAll));
        handlerSearch.setCallback(new HandlerThread.StatusCallback() {

            // On failure a toast is shown and whichever gesture is active is ended, so the spinner
            // does not stay up. isRefreshing is false during a load-more, which selects
            // finishLoadMore.
            @Override
            public void ProcessStatusError(int httpCode, int returnCode,
                                           String message) {
                CommonUtils.showLongToast(SellerSearchActivity.this, "加载失败");

                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void ProcessStatusSuccess(JSONObject returnData)
                    throws Exception {
                // Parsing runs before the gesture is finished. If ProcessReturnData throws, the
                // two finish calls below are skipped.
                SellerSearchActivity.this.ProcessReturnData(returnData);

                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
        btnSortDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopWidows();
            }
        });

        btnSortSale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSaleOrder();
            }
        });

        btnSortPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPriceOrder();
            }
        });

        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setBegin();
            }
        });

        // First load on entry, using the sort and parameters taken from the intent.
        iCurPage = 1;
        DoSearchAction(true);


    }



    /**
     * Opens the minimum-batch popup under the filter tab. It pre-fills the text box with the
     * current value when non-zero and highlights the preset 1, 50 or 100 that equals it. Example:
     * with iBeginNums 50 the box shows "50" and only the second preset is orange.
     */
    void setBegin() {
        SetTopMenuSelected(3);
        View view = LayoutInflater.from(this).inflate(R.layout.seller_begin, null);
        final PopupWindow popWnd = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWnd.setOutsideTouchable(true);
        // The popup must be focusable so its EditText can receive typed input.
        popWnd.setFocusable(true);
        popWnd.setBackgroundDrawable(new BitmapDrawable());
        popWnd.update();

        final EditText edit_begin_num = view.findViewById(R.id.edit_begin_num);
        final TextView wholesale_type_one = view.findViewById(R.id.wholesale_type_one);
        final TextView wholesale_type_two = view.findViewById(R.id.wholesale_type_two);
        final TextView wholesale_type_three = view.findViewById(R.id.wholesale_type_three);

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

        TextView tv_reset = view.findViewById(R.id.tv_reset);
        TextView tv_ok = view.findViewById(R.id.tv_ok);


        // Presets apply at once: each stores its value, closes the popup and searches from page 1
        // without going through the OK button.
        wholesale_type_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iBeginNums = 1;

                popWnd.dismiss();
                iCurPage = 1;
                DoSearchAction(true);

            }
        });

        wholesale_type_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                iBeginNums = 50;

                popWnd.dismiss();
                iCurPage = 1;
                DoSearchAction(true);

            }
        });

        wholesale_type_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                iBeginNums = 100;

                popWnd.dismiss();
                iCurPage = 1;
                DoSearchAction(true);

            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty box clears the filter to 0, grays the tab label and searches from page
                // 1, passing false to requestWithLoading where the other paths pass true.
                if (edit_begin_num.getText().toString().equals("")) {
                    SellerSearchActivity.this.iBeginNums = 0;
                    ((TextView) findViewById(R.id.txtFilter)).setTextColor(getResources().getColor(R.color.clNormalTextGray2));
                    iCurPage = 1;
                    DoSearchAction(false);
                } else {
                    // More than five characters is rejected with a toast and no search; up to five
                    // digits, at most 99999, stays within int range for Integer.valueOf. The popup
                    // still closes below in both cases.
                    if (edit_begin_num.getText().toString().trim().length() > 5) {
                        CommonUtils.showShortToast(SellerSearchActivity.this, "数据超出起批筛选范围");
                    } else {
                        iBeginNums = Integer.valueOf(edit_begin_num.getText().toString());

                        iCurPage = 1;
                        DoSearchAction(true);
                    }
                }

                popWnd.dismiss();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            }
        });

        tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset only clears the popup's controls. iBeginNums and the results stay
                // unchanged until a preset or OK is tapped.
                edit_begin_num.setText("");
                wholesale_type_one.setSelected(false);
                wholesale_type_one.setTextColor(getResources().getColor(R.color.black_44444));
                wholesale_type_two.setSelected(false);
                wholesale_type_two.setTextColor(getResources().getColor(R.color.black_44444));
                wholesale_type_three.setSelected(false);
                wholesale_type_three.setTextColor(getResources().getColor(R.color.black_44444));


            }
        });

        popWnd.showAsDropDown(btnFilter);

    }

    /**
     * Stores only sellerId, categoryId and inputKey; type and sort are not used. No search is
     * started, so the next DoSearchAction picks the values up.
     */
    public void setData(int type, String sellerId, String categoryId, String inputKey, int sort) {
        this.sellerId = sellerId;
        this.categoryId = categoryId;
        this.inputKey = inputKey;
    }

    /**
     * Toggles the price direction. Only SORT_PRICE_UP flips to SORT_PRICE_DOWN; any other sort,
     * including SORT_PRICE_DOWN, becomes SORT_PRICE_UP. Example: from SORT_SALE the first tap
     * gives up and the second gives down, and the arrow drawable follows each change.
     */
    void setPriceOrder() {
        iBeginNums = 0;
        SetTopMenuSelected(2);
        if (iSortType == SORT_PRICE_UP) {
            iSortType = SORT_PRICE_DOWN;
            vPriceHint.setBackgroundResource(R.drawable.sort_button_sort_down);
        } else {
            iSortType = SORT_PRICE_UP;
            vPriceHint.setBackgroundResource(R.drawable.sort_button_sort_up);
        }
        iCurPage = 1;
        DoSearchAction(true);
    }

    /**
     * Switches to sales order and clears the batch filter. Tapping again reruns the same search
     * from page 1.
     */
    void setSaleOrder() {
        iBeginNums = 0;
        SetTopMenuSelected(1);
        if (iSortType != SORT_SALE) {
            iSortType = SORT_SALE;
        }
        iCurPage = 1;
        DoSearchAction(true);
    }

    /**
     * Opens the sort menu under the default tab and clears the batch filter when it opens, even if
     * the menu is dismissed without a choice. The header arrow flips up here and is reset only
     * when an option is picked.
     */
    void showPopWidows() {
        iBeginNums = 0;
        vPopDefault.setBackgroundResource(R.drawable.sort_button_popup_up);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_sort_type, null);

        final PopupWindow popWnd = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWnd.setOutsideTouchable(true);
        popWnd.setFocusable(false);
        popWnd.setBackgroundDrawable(new BitmapDrawable());

        tvSortDefault = (TextView) view.findViewById(R.id.tvSortDefault);
        tvSortHot = (TextView) view.findViewById(R.id.tvSortHot);
        tvSortNew = (TextView) view.findViewById(R.id.tvSortNew);

        tvSortDefaultLayout = (RelativeLayout) view.findViewById(R.id.tvSortDefaultLayout);
        tvSortHotLayout = (RelativeLayout) view.findViewById(R.id.tvSortHotLayout);
        tvSortNewLayout = (RelativeLayout) view.findViewById(R.id.tvSortNewLayout);

        imgSort = (ImageView) view.findViewById(R.id.imgSort);
        imgHot = (ImageView) view.findViewById(R.id.imgHot);
        imgNew = (ImageView) view.findViewById(R.id.imgNew);

        // The option that matches the header tab's current text is marked as chosen. Text matching
        // none of the three cases leaves every option unmarked.
        switch (txtSortDefault.getText().toString()) {
            case "综合":

                tvSortDefault.setTextColor(getResources().getColorStateList(R.color.clSortHeaderFocus));
                imgSort.setBackground(getResources().getDrawable(R.drawable.chose));

                imgHot.setVisibility(View.INVISIBLE);
                imgNew.setVisibility(View.INVISIBLE);
                imgSort.setVisibility(View.VISIBLE);


                break;
            case "最热":

                tvSortHot.setTextColor(getResources().getColorStateList(R.color.clSortHeaderFocus));
                tvSortDefault.setTextColor(getResources().getColorStateList(R.color.clNormalTextGray2));
                imgHot.setBackground(getResources().getDrawable(R.drawable.chose));
                imgNew.setBackground(getResources().getDrawable(R.drawable.default_chose));
                imgSort.setBackground(getResources().getDrawable(R.drawable.default_chose));
                imgHot.setVisibility(View.VISIBLE);
                imgNew.setVisibility(View.INVISIBLE);
                imgSort.setVisibility(View.INVISIBLE);

                break;
            case "最新":

                tvSortNew.setTextColor(getResources().getColorStateList(R.color.clSortHeaderFocus));
                tvSortDefault.setTextColor(getResources().getColorStateList(R.color.clNormalTextGray2));
                imgNew.setBackground(getResources().getDrawable(R.drawable.chose));
                imgSort.setBackground(getResources().getDrawable(R.drawable.default_chose));
                imgHot.setBackground(getResources().getDrawable(R.drawable.default_chose));
                imgHot.setVisibility(View.INVISIBLE);
                imgNew.setVisibility(View.VISIBLE);
                imgSort.setVisibility(View.INVISIBLE);

                break;

        }


        // Each option sets iSortType, copies its label into the header tab, restores the arrow,
        // selects tab 0 and restarts from page 1, so a later tap on this menu marks the same
        // option.
        tvSortDefaultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                iSortType = SORT_DEFAULT;
                txtSortDefault.setText(R.string.ProductList_SortDefault);
                popWnd.dismiss();
                vPopDefault.setBackgroundResource(R.drawable.donw_arrow_with_color);
                iCurPage = 1;
                SetTopMenuSelected(0);
                DoSearchAction(true);


            }
        });

        tvSortHotLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iSortType = SORT_HOT;
                txtSortDefault.setText(R.string.ProductList_SortHot);
                popWnd.dismiss();
                vPopDefault.setBackgroundResource(R.drawable.donw_arrow_with_color);
                SetTopMenuSelected(0);
                iCurPage = 1;
                DoSearchAction(true);

            }
        });
        tvSortNewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iSortType = SORT_NEW;
                txtSortDefault.setText(R.string.ProductList_SortNew);

                popWnd.dismiss();
                vPopDefault.setBackgroundResource(R.drawable.donw_arrow_with_color);
                SetTopMenuSelected(0);
                iCurPage = 1;
                DoSearchAction(true);

            }
        });

        popWnd.showAsDropDown(btnSortDefault);

    }


}
