/*
 * Shows one seller's products in a paged RecyclerView that can switch between a list and a
 * two-column grid, with a sort bar for composite/hot/new, sales, price and a
 * minimum-wholesale-quantity filter. Each sort or filter click updates the shared state
 * (iSortType, iBeginNums), resets iCurPage to 1 and calls DoSearchAction(true). DoSearchAction
 * builds a JSON request from that state, and its success callback fills listProduct, which the
 * adapter reads directly. Scrolling down to the last item requests the next page with the same
 * state. setData must supply the seller, category and keyword before the view is created, because
 * onViewCreated fires the first search.
 */
package com.qh.qh2298.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qh.common.AppConstants;
import com.qh.qh2298.R;
import com.qh.qh2298.SellerHomeFragmentActivity;
import com.qh.qh2298.adpater.SellerRecyclerAdapter;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.LoadMoreListView;
import com.qh.widget.MyLinearLayout;
import com.qh.widget.RecycleViewLayoutManager;
import com.qh.widget.RefreshableView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SellerAllGoodsFragment extends Fragment {

    private RelativeLayout btnSortDefault;
    private View viewSortDefault;
    private TextView txtSortDefault;
    private View vPopDefault;//默认排序下面的那个三角
    private RelativeLayout btnSortPrice;
    private View viewSortPrice;
    private TextView txtSortPrice;
    private View vPriceHint;
    private RelativeLayout btnSortSale;
    private View viewSortSale;
    private TextView txtSortSale;
    private LinearLayout sort_buttons;
    private View viewSortFilter;
    private TextView txtFilter;
    private RelativeLayout btnFilter;
    private TextView tvSortDefault;
    private TextView tvSortHot;
    private TextView tvSortNew;
    private RelativeLayout tvSortDefaultLayout;
    private RelativeLayout tvSortHotLayout;
    private RelativeLayout tvSortNewLayout;
    private ImageView imgSort;
    private ImageView imgHot;
    private ImageView imgNew;
    /**
     * Next page to request, 1-based; set back to 1 before every new query and incremented after
     * each successful response, so page 1's response is the one that clears the list.
     */
    private int iCurPage = 1;
    private List<Map<String, String>> listAll = new ArrayList<Map<String, String>>();
    /**
     * Minimum wholesale quantity sent as numsWholesale; 0 means no filter. The popup presets are
     * 1, 50 and 100, and choosing any sort resets it to 0.
     */
    private int iBeginNums = 0;
    private EditText edtPriceBegin = null;
    private EditText edtPriceEnd = null;
    private EditText edtBeginNums = null;
    private TextView tvSearchInput = null;
    private ImageButton btnTitleSellerCategory = null;
    private RelativeLayout laySearchBox = null;
    /**
     * Backing list shared by reference with every SellerRecyclerAdapter built here; the search
     * callback mutates it in place and then notifies the adapter.
     */
    private List<Map<String, String>> listProduct = null;
    /**
     * Created on the first search and reused, so the callback is registered only once.
     */
    private HandlerThread handlerSearch = null;
    private LayoutInflater inflater = null;
    private RefreshableView refreshableView = null;
    private LoadMoreListView loadMoreListView = null;
    private boolean bDipIcon = false;

    private ImageView imgDispType;
    private RelativeLayout btnDispType;
    private MyLinearLayout layTop;
    private RelativeLayout layPop;
    private View laySortDefault;
    /**
     * Height taken from the fragment arguments; subtracted from the screen height when sizing
     * layAll.
     */
    private int heightTopBottom = 0;

    private RecyclerView recyclerView;
    private RecycleViewLayoutManager layoutManager;
    private SellerRecyclerAdapter sellerProductAdapter;

    /**
     * Index order is the contract for SetTopMenuSelected: 0 default sort, 1 sales, 2 price, 3
     * wholesale filter.
     */
    private TextView[] tvGroups;
    private View[] viewGroups;

    private String sellerId;
    private String categoryId;
    private String inputKey;

    private FrameLayout layAll;
    private View view;
    private TextView tvTip;
    private View header;

    /**
     * Sort codes sent as the iSort request field.
     */
    public static final int SORT_DEFAULT = 0;
    public static final int SORT_HOT = 1;
    public static final int SORT_PRICE_UP = 2;
    public static final int SORT_PRICE_DOWN = 3;
    public static final int SORT_NEW = 4;
    public static final int SORT_SALE = 5;

    private int iSortType = SORT_DEFAULT;

    /**
     * Use this factory rather than the constructor: onCreate reads "titleHeight" from the
     * arguments, and getArguments() is null without them.
     */
    public static SellerAllGoodsFragment newInstance(int heightTopBottom) {
        Bundle args = new Bundle();
        args.putInt("titleHeight",heightTopBottom);
        SellerAllGoodsFragment fragment = new SellerAllGoodsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        heightTopBottom=getArguments().getInt("titleHeight");
    }

    @SuppressLint({"InflateParams"})
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.seller_all_list, null);
    }

    /**
     * Binds the sort bar and list, sets up the initial list layout and the load-more scroll
     * listener, sizes the content area, registers with the host activity and starts the first
     * search. The host must be a SellerHomeFragmentActivity because of the casts below.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnSortDefault = (RelativeLayout) view.findViewById(R.id.btnSortDefault);
        viewSortDefault = (View) view.findViewById(R.id.viewSortDefault);
        txtSortDefault = (TextView) view.findViewById(R.id.txtSortDefault);
        vPopDefault = (View) view.findViewById(R.id.vPopDefault);

        btnSortPrice = (RelativeLayout) view.findViewById(R.id.btnSortPrice);
        viewSortPrice = (View) view.findViewById(R.id.viewSortPrice);
        txtSortPrice = (TextView) view.findViewById(R.id.txtSortPrice);
        vPriceHint = (View) view.findViewById(R.id.vPriceHint);

        btnSortSale = (RelativeLayout) view.findViewById(R.id.btnSortSale);
        viewSortSale = (View) view.findViewById(R.id.viewSortSale);
        txtSortSale = (TextView) view.findViewById(R.id.txtSortSale);

        btnFilter = (RelativeLayout) view.findViewById(R.id.btnFilter);
        txtFilter = (TextView) view.findViewById(R.id.txtFilter);
        viewSortFilter = (View) view.findViewById(R.id.viewSortFilter);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        btnDispType = (RelativeLayout) view.findViewById(R.id.btnDispType);
        imgDispType = (ImageView) view.findViewById(R.id.imgDispType);
        layAll = (FrameLayout) view.findViewById(R.id.layAll);
        tvTip = (TextView) view.findViewById(R.id.tvTip);
        sort_buttons=(LinearLayout) view.findViewById(R.id.sort_buttons);

        txtFilter.setText("起批量");
        listProduct = new ArrayList<Map<String, String>>();

        // Both arrays follow the same order so that one index selects a label and its indicator
        // together.
        tvGroups = new TextView[]{txtSortDefault, txtSortSale, txtSortPrice, txtFilter};
        viewGroups = new View[]{viewSortDefault, viewSortSale, viewSortPrice, viewSortFilter};
        // Toggles between list (adapter mode 1, LinearLayoutManager) and two-column grid (adapter
        // mode 2, GridLayoutManager). flag starts false, so the first tap switches to grid. A new
        // adapter is built on the same listProduct each time, so loaded items survive the switch.
        btnDispType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag) {
                    imgDispType.setBackgroundResource(R.drawable.new_icon_disp_list);
                    //设置布局管理器
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(linearLayoutManager);
                    //设置适配器
                    sellerProductAdapter = new SellerRecyclerAdapter(listProduct, getActivity(), 1);
                    recyclerView.setAdapter(sellerProductAdapter);
                    flag = false;
                } else {
                    imgDispType.setBackgroundResource(R.drawable.new_icon_disp);
                    //设置布局管理器
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    //设置适配器
                    sellerProductAdapter = new SellerRecyclerAdapter(listProduct, getActivity(), 2);
                    recyclerView.setAdapter(sellerProductAdapter);
                    flag = true;
                }
            }
        });


        sort_buttons.measure(0, 0);
        sort_buttons.getMeasuredHeight();

        //设置布局管理器
        layoutManager = new RecycleViewLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        //设置适配器
        sellerProductAdapter = new SellerRecyclerAdapter(listProduct, getActivity(), 1);
        recyclerView.setAdapter(sellerProductAdapter);
        // Loads the next page when a scroll stops with the last item fully visible and the last
        // movement was downward. The cast works for both display modes because GridLayoutManager
        // extends LinearLayoutManager. It always asks for iCurPage; there is no check against the
        // total count here.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            // Tracks the direction of the last onScrolled call, so an upward fling that ends at
            // the bottom does not trigger loading.
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1) {
                        if (isSlidingToLast) {
                            // false keeps the current items; the callback appends because iCurPage
                            // is no longer 1.
                            DoSearchAction(false);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    //大于0表示，正在向下滚动
                    isSlidingToLast = true;
                } else {
                    //小于等于0表示停止或向上滚动
                    isSlidingToLast = false;
                }
            }
        });

        //设置fragment的高度
        int height = CommonUtils.getScreenHeight(getActivity()) - CommonUtils.getStatusBarHeight(getActivity()) - heightTopBottom- CommonUtils.dpToPx(getActivity(),40.5);
        // The height is screen minus status bar minus heightTopBottom minus 40.5dp. For example,
        // with a 1920px screen, a 72px status bar, heightTopBottom 300 and dpToPx giving 122, the
        // result is 1426px. The width is the full screen width.
        int width = CommonUtils.getScreenWidth(getActivity());
        FrameLayout.LayoutParams tem = (FrameLayout.LayoutParams) layAll.getLayoutParams();
        tem.width = width;
        tem.height = height;
        layAll.setLayoutParams(tem);
        // The header is inflated only to measure it; its height goes to the activity along with
        // the initial layout manager.
        header = LayoutInflater.from(getActivity()).inflate(R.layout.seller_header, null);
        header.measure(0, 0);
        ((SellerHomeFragmentActivity) getActivity()).setChangeListener(layoutManager, header.getMeasuredHeight());
        ((SellerHomeFragmentActivity) getActivity()).setPagerPos(view, 0);
        btnSortDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopWidows();
            }
        });

        btnSortSale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSaleOrder();
            }
        });

        btnSortPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPriceOrder();
            }
        });

        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBegin();
            }
        });

        // The first search, page 1 with the default sort and no filter; it relies on setData
        // having run.
        this.DoSearchAction(true);
    }

    /**
     * Opens the wholesale-quantity popup below the filter button, pre-filled from iBeginNums and
     * with the matching preset highlighted. Each preset and OK apply the filter, reset to page 1,
     * search again and mark the filter tab as selected.
     */
    void setBegin() {
        View scrollView = getActivity().findViewById(R.id.scrollView);
        // This local shadows the field and is looked up through the activity; the OK handler
        // reaches the field through SellerAllGoodsFragment.this.txtFilter.
        TextView txtFilter = (TextView) getActivity().findViewById(R.id.txtFilter);
        int[] location = new int[2];
        txtFilter.getLocationOnScreen(location);
        int x = location[0];
        //参数一为左右偏移，参数二为上下偏移
        scrollView.scrollBy(0, location[1] - 330);

        final View popWindow = LayoutInflater.from(getActivity()).inflate(R.layout.seller_begin, null);

        //创建自定义PopupWindow的实例，并对其进行一些属性的设置
        final PopupWindow popWnd = new PopupWindow(popWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWnd.setOutsideTouchable(true);
        popWnd.setFocusable(true);
        popWnd.setBackgroundDrawable(new BitmapDrawable());
        final EditText edit_begin_num = (EditText) popWindow.findViewById(R.id.edit_begin_num);

        final TextView wholesale_type_one = (TextView) popWindow.findViewById(R.id.wholesale_type_one);
        final TextView wholesale_type_two = (TextView) popWindow.findViewById(R.id.wholesale_type_two);
        final TextView wholesale_type_three = (TextView) popWindow.findViewById(R.id.wholesale_type_three);

        // 0 means no filter, so the box is left empty rather than showing "0".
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

        TextView tv_reset = (TextView) popWindow.findViewById(R.id.tv_reset);
        TextView tv_ok = (TextView) popWindow.findViewById(R.id.tv_ok);

        wholesale_type_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iBeginNums = 1;
                popWnd.dismiss();
                iCurPage = 1;
                DoSearchAction(true);
                BeginClick();
            }
        });

        wholesale_type_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iBeginNums = 50;
                popWnd.dismiss();
                iCurPage = 1;
                DoSearchAction(true);
                BeginClick();
            }
        });

        wholesale_type_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iBeginNums = 100;
                popWnd.dismiss();
                iCurPage = 1;
                DoSearchAction(true);
                BeginClick();
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input clears the filter. BeginClick first highlights the filter tab (index
                // 3), then the next two lines undo that highlight, so no tab appears active.
                if (edit_begin_num.getText().toString().equals("")) {
                    iBeginNums = 0;
                    popWnd.dismiss();
                    iCurPage = 1;
                    DoSearchAction(true);
                    BeginClick();
                    SellerAllGoodsFragment.this.txtFilter.setSelected(false);
                    SellerAllGoodsFragment.this.txtFilter.setTextColor(getResources().getColor(R.color.clNormalTextGray2));
                } else if (edit_begin_num.getText().toString().trim().length() > 5) {
                    CommonUtils.showShortToast(getActivity(), "数据超出起批筛选范围");
                } else {
                    iBeginNums = Integer.valueOf(edit_begin_num.getText().toString());
                    popWnd.dismiss();
                    iCurPage = 1;
                    DoSearchAction(true);
                    BeginClick();
                }
                // Runs on every branch, so the popup also closes after the too-long toast and the
                // input is lost.
                popWnd.dismiss();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });

        // Reset only clears the input and the preset highlights; iBeginNums and the list stay
        // unchanged until a preset or OK is pressed.
        tv_reset.setOnClickListener(new View.OnClickListener() {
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

        //准备好了，最后设置位置并显示我们的popupWindow
        popWnd.showAsDropDown(btnFilter);
    }

    /**
     * Highlights the filter tab (index 3) and puts the default-sort arrow back in its plain state.
     */
    private void BeginClick() {
        SetTopMenuSelected(3);
        vPopDefault.setBackgroundResource(R.drawable.sort_button_popup_down);
    }

    /**
     * Stores the search scope that DoSearchAction reads. Call it before the view is created: if
     * inputKey is null, URLEncoder.encode throws, and the fields after keyInput are never put into
     * the request.
     */
    public void setData(int activeCurPage, String sellerId, String categoryId, String inputKey, int portMix) {
        this.sellerId = sellerId;
        this.categoryId = categoryId;
        this.inputKey = inputKey;
    }

    void showPopWidows() {
        // The filter is cleared when a sort is picked from the popup. Dismissing it without a
        // choice keeps the filter.
        View pop = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_sort_type, null);
        //创建自定义PopupWindow的实例，并对其进行一些属性的设置
        final PopupWindow popWnd = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWnd.setOutsideTouchable(true);
        popWnd.setFocusable(false);
        popWnd.setBackgroundDrawable(new BitmapDrawable());
        tvSortDefault = (TextView) pop.findViewById(R.id.tvSortDefault);
        tvSortHot = (TextView) pop.findViewById(R.id.tvSortHot);
        tvSortNew = (TextView) pop.findViewById(R.id.tvSortNew);
        tvSortDefaultLayout = (RelativeLayout) pop.findViewById(R.id.tvSortDefaultLayout);
        tvSortHotLayout = (RelativeLayout) pop.findViewById(R.id.tvSortHotLayout);
        tvSortNewLayout = (RelativeLayout) pop.findViewById(R.id.tvSortNewLayout);
        imgSort = (ImageView) pop.findViewById(R.id.imgSort);
        imgHot = (ImageView) pop.findViewById(R.id.imgHot);
        imgNew = (ImageView) pop.findViewById(R.id.imgNew);
        //按当前排序方式标记选中项
        switch (txtSortDefault.getText().toString()) {
            case "综合":
                tvSortDefault.setTextColor(getActivity().getResources().getColorStateList(R.color.clSortHeaderFocus));
                imgSort.setBackground(getResources().getDrawable(R.drawable.chose));
                imgHot.setVisibility(View.INVISIBLE);
                imgNew.setVisibility(View.INVISIBLE);
                imgSort.setVisibility(View.VISIBLE);
                break;
            case "最热":
                tvSortHot.setTextColor(getActivity().getResources().getColorStateList(R.color.clSortHeaderFocus));
                tvSortDefault.setTextColor(getActivity().getResources().getColorStateList(R.color.clNormalTextGray2));
                imgHot.setBackground(getResources().getDrawable(R.drawable.chose));
                imgNew.setBackground(getResources().getDrawable(R.drawable.default_chose));
                imgSort.setBackground(getResources().getDrawable(R.drawable.default_chose));
                imgHot.setVisibility(View.VISIBLE);
                imgNew.setVisibility(View.INVISIBLE);
                imgSort.setVisibility(View.INVISIBLE);
                break;
            case "最新":
                tvSortNew.setTextColor(getActivity().getResources().getColorStateList(R.color.clSortHeaderFocus));
                tvSortDefault.setTextColor(getActivity().getResources().getColorStateList(R.color.clNormalTextGray2));
                imgNew.setBackground(getResources().getDrawable(R.drawable.chose));
                imgSort.setBackground(getResources().getDrawable(R.drawable.default_chose));
                imgHot.setBackground(getResources().getDrawable(R.drawable.default_chose));
                imgHot.setVisibility(View.INVISIBLE);
                imgNew.setVisibility(View.VISIBLE);
                imgSort.setVisibility(View.INVISIBLE);
                break;
        }


        // Each sort item drops the wholesale filter, stores its sort code, copies its label onto
        // the sort button and restarts from page 1. The label it sets is what the switch above
        // matches the next time the popup opens.
        tvSortDefaultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iBeginNums = 0;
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
                iBeginNums = 0;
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
                iBeginNums = 0;
                iSortType = SORT_NEW;
                txtSortDefault.setText(R.string.ProductList_SortNew);
                popWnd.dismiss();
                vPopDefault.setBackgroundResource(R.drawable.donw_arrow_with_color);
                SetTopMenuSelected(0);
                iCurPage = 1;
                DoSearchAction(true);
            }
        });
        //准备好了，最后设置位置并显示我们的popupWindow
        popWnd.showAsDropDown(btnSortDefault);
    }

    /**
     * Each tap flips the price order: any other sort goes to SORT_PRICE_UP (2), up goes to
     * SORT_PRICE_DOWN (3), and down goes back to up. SetTopMenuSelected must run first because it
     * hides vPriceHint; the branches below show it again with the right arrow.
     */
    void setPriceOrder() {
        iBeginNums = 0;
        SetTopMenuSelected(2);
        if (iSortType == SORT_PRICE_UP) {
            iSortType = SORT_PRICE_DOWN;
            vPriceHint.setVisibility(View.VISIBLE);
            vPriceHint.setBackgroundResource(R.drawable.sort_button_sort_down);
        } else {
            iSortType = SORT_PRICE_UP;
            vPriceHint.setVisibility(View.VISIBLE);
            vPriceHint.setBackgroundResource(R.drawable.sort_button_sort_up);
        }
        iCurPage = 1;
        DoSearchAction(true);
        vPopDefault.setBackgroundResource(R.drawable.sort_button_popup_down);
    }

    /**
     * Selects sales order (5) and drops the wholesale filter. Repeated taps keep the same order
     * and just reload from page 1.
     */
    void setSaleOrder() {
        iBeginNums = 0;
        SetTopMenuSelected(1);
        if (iSortType != SORT_SALE) {
            iSortType = SORT_SALE;
        }
        iCurPage = 1;
        DoSearchAction(true);
        vPopDefault.setBackgroundResource(R.drawable.sort_button_popup_down);
    }

    /**
     * True while the grid is showing; read by the display-type toggle.
     */
    boolean flag = false;

    /**
     * Colours the label at iCurSelected orange and all other labels with the unfocused colour.
     * Every indicator view is hidden whichever tab is chosen, and the price arrow is always hidden
     * too, so callers that need it must show it afterwards.
     */
    private void SetTopMenuSelected(int iCurSelected) {
        for (int i = 0; i < tvGroups.length; i++) {
            if (i == iCurSelected) {
                tvGroups[i].setTextColor(getResources().getColor(R.color.orange));
                tvGroups[i].setSelected(true);
                viewGroups[i].setVisibility(View.GONE);
                viewGroups[i].setSelected(true);
                if (i == 2) {
                    vPriceHint.setVisibility(View.GONE);
                }
            } else {
                tvGroups[i].setTextColor(getResources().getColor(R.color.clTabNoFocus));
                tvGroups[i].setSelected(false);
                viewGroups[i].setVisibility(View.GONE);
                viewGroups[i].setSelected(false);
                if (i == 2) {
                    vPriceHint.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sends a search for iCurPage with the current sort, filter and scope. bClear is passed
     * through to the handler. The callback clears listProduct only when the response is for page
     * 1, appends the parsed items, advances iCurPage and shows the load-more footer while items
     * remain. The error callback does nothing, so a failed request leaves the list and page
     * unchanged.
     */
    private void DoSearchAction(final boolean bClear) {
        if (handlerSearch == null) {
            handlerSearch = new HandlerThread(this, false);
            handlerSearch.setCallback(new HandlerThread.StatusCallback() {
                @Override
                public void ProcessStatusSuccess(JSONObject response) throws Exception {
                    // An empty returnData string skips the whole update, including the page
                    // increment.
                    if (response.getString("returnData").length() > 0) {
                        if (iCurPage == 1) {
                            listProduct.clear();
                        }
                        JSONObject returnData = response.getJSONObject("returnData");
                        // dataCount is the total number of matches across all pages; it drives
                        // both the empty tip and the load-more footer.
                        int iCount = Integer.valueOf(returnData.getString("dataCount"));
                        if (iCount > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            tvTip.setVisibility(View.GONE);
                            if (returnData.getString("productList").length() > 0) {
                                JSONArray listArr = returnData.getJSONArray("productList");
                                for (int i = 0; i < listArr.length(); i++) {
                                    JSONObject oneObj = (JSONObject) listArr.opt(i);

                                    Map<String, String> item = new HashMap<>();

                                    item.put("id", oneObj.getString("id"));
                                    // The server sends title and address URL-encoded, so they are
                                    // decoded as UTF-8 before display.
                                    item.put("title", URLDecoder.decode(oneObj.getString("title"), "UTF-8"));
                                    item.put("image", oneObj.getString("image"));
                                    item.put("price", oneObj.getString("price"));
                                    item.put("nums", oneObj.getString("nums"));
                                    // Optional fields get defaults ("0" or an empty string) so the
                                    // adapter always finds every key in the map.
                                    if (oneObj.has("numsBrower")) {
                                        item.put("numsBrower", oneObj.getString("numsBrower"));
                                    } else {
                                        item.put("numsBrower", "0");
                                    }
                                    if (oneObj.has("favourList")) {
                                        item.put("favourList", oneObj.getString("favourList"));
                                    } else {
                                        item.put("favourList", "");
                                    }
                                    if (oneObj.has("address")) {
                                        item.put("address", URLDecoder.decode(oneObj.getString("address"), "UTF-8"));
                                    } else {
                                        item.put("address", "");
                                    }
                                    item.put("mix", oneObj.getString("mix"));
                                    listProduct.add(item);
                                }
                            }
                        } else {
                            // With no matches the tip replaces the list. The page counter still
                            // advances below.
                            recyclerView.setVisibility(View.GONE);
                            tvTip.setVisibility(View.VISIBLE);
                        }
                        iCurPage++;
                        sellerProductAdapter.notifyDataSetChanged();
                        sellerProductAdapter.setShowLoadMore(false);
                        //还有未加载的数据时显示加载更多
                        if (listProduct.size() < iCount) {
                            sellerProductAdapter.setShowLoadMore(true);
                        } else {
                            sellerProductAdapter.setShowLoadMore(false);
                        }
                    }
                }

                @Override
                public void ProcessStatusError(int iStatus, int iErrorCode, String strErrorMsg) {

                }
            });
        }
        // The request carries the login name and password from AppConstants along with the paging,
        // scope, filter and sort fields.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userId", AppConstants.userName);
            jsonObj.put("userPwd", AppConstants.loginPwd);

            jsonObj.put("pageIndex", iCurPage + "");
            // The page size is fixed at 14; the load-more logic compares the accumulated count
            // against dataCount and does not depend on this value.
            jsonObj.put("pageSize", "14");//每页多少行

            jsonObj.put("iSearch", "1");
            jsonObj.put("sellerId", sellerId);
            jsonObj.put("categoryId", categoryId);
            jsonObj.put("keyInput", URLEncoder.encode(inputKey, "UTF-8"));

            jsonObj.put("iFilter", String.valueOf(0));

            // The price range fields are always sent empty; only the wholesale quantity and sort
            // vary per request.
            String sPriceBegin = "", sPriceEnd = "";
            jsonObj.put("priceBegin", sPriceBegin);
            jsonObj.put("priceEnd", sPriceEnd);

            jsonObj.put("numsWholesale", String.valueOf(iBeginNums));
            jsonObj.put("iSort", String.valueOf(iSortType));//(0综合，1最热，2价格低到高，3价格高到低，4最新，5销量)
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        handlerSearch.request(bClear, "getSearchData", jsonObj.toString());
    }
}
