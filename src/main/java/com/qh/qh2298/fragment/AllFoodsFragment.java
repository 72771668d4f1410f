/*
 * Shows a seller's product search results as one pager page, with sort tabs (a default/hot/new
 * popup, sales, and price that alternates ascending and descending), a minimum wholesale quantity
 * popup, and a list/grid toggle. Each user choice resets pageIndex to 1 and calls loadData, which
 * packs the current search fields into a "getSearchData" request sent through handlerThread. Its
 * success callback runs parseProductResponse, which clears productList on page 1, appends rows,
 * advances pageIndex and sets the adapter's load-more footer. Every adapter is built over the same
 * productList, so loaded rows survive a layout switch. setSearchParams should run before the view
 * is created, because onViewCreated immediately loads page 1 from those fields.
 */
package com.qh.qh2298.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.qh.common.AppConstants;
import com.qh.qh2298.R;
import com.qh.qh2298.adpater.SellerRecyclerAdapter;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.LoadMoreListView;
import com.qh.widget.MyChangeScrollView;
import com.qh.widget.MyLinearLayout;
import com.qh.widget.MyLoadRecycleView;
import com.qh.widget.RecycleViewLayoutManager;
import com.qh.widget.RefreshableView;
import com.qh.widget.SellerHomeScrollView;
import com.qh.widget.WrapContentViewPager;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The pager, the offset height and the outer scroll view arrive through the constructor, not
 * through fragment arguments, so the lint check for a default constructor is suppressed.
 */
@SuppressLint("ValidFragment")
public class AllFoodsFragment extends Fragment {
	@BindView(R.id.sort_buttons) // 排序按钮
	LinearLayout sort_buttons;
	@BindView(R.id.viewSortDefault) // 排序按钮指示垂直竖线
	View viewSortDefault;
	@BindView(R.id.txtSortDefault) // 排序按钮文字
	TextView txtSortDefault;
	@BindView(R.id.viewSortSale) // 销量排序按钮指示垂直竖线
	View viewSortSale;
	@BindView(R.id.txtSortSale) // 销量排序按钮文字
	TextView txtSortSale;
	@BindView(R.id.viewSortPrice) // 价格排序按钮指示垂直竖线
	View viewSortPrice;
	@BindView(R.id.txtSortPrice) // 价格排序按钮文字
	TextView txtSortPrice;
	@BindView(R.id.viewSortFilter) // 筛选按钮指示垂直竖线
	View viewSortFilter;
	@BindView(R.id.txtFilter) // 筛选按钮文字
	TextView txtFilter;
	@BindView(R.id.tvTip) // 提示文字
	TextView tvTip;

	@BindView(R.id.layDispAll) // 列表与网格控制容器
	FrameLayout layDispAll;
	@BindView(R.id.layAll) // 列表与网格布局
	FrameLayout layAll;

	@BindView(R.id.btnSortDefault) // 默认排序按钮
	RelativeLayout btnSortDefault;
	@BindView(R.id.btnSortSale) // 销量排序按钮
	RelativeLayout btnSortSale;
	@BindView(R.id.btnSortPrice) // 价格排序按钮
	RelativeLayout btnSortPrice;
	@BindView(R.id.btnFilter) // 筛选按钮
	RelativeLayout btnFilter;

	@BindView(R.id.btnDispType) // 显示切换按钮
	RelativeLayout banDipType;
	@BindView(R.id.imgDispType) // 显示类型图标
	ImageView imgDispType;

	@BindView(R.id.vPriceHint) // 价格倾向指示按钮
	View vPriceHint;
	@BindView(R.id.vPopDefault) // 默认排序弹出指示
	View vPopDefault;

	/**
	 * These popup views are looked up again from a new layout each time the default sort popup
	 * opens.
	 */
	TextView popHotText, popNewText, popDefaultText;
	ImageView newCheck, defaultCheck, hotCheck;

	RelativeLayout popHotItem, popNewItem, popDefaultItem;

	View headerView;
	/**
	 * Starts with scrolling disabled. The outer scroll listener turns scrolling on only after the
	 * header has scrolled past.
	 */
	RecycleViewLayoutManager layoutManager;

	private MyLinearLayout filterContainer;
	private MyLoadRecycleView recyclerView;

	private SellerRecyclerAdapter adapter;

	private int sellerType; // 卖家类型
	private int listType; // 列表类型
	private String sellerId;// 卖家ID
	private String categoryId;// 分类ID
	private String keyword; // 查询关键字
	private View noData;
	private TextView[] sortTexts; // 顺序排序按钮文字
	private View[] sortIndicators; // 顺序排序竖线
	private List<Map<String, String>> productRows = new ArrayList<Map<String, String>>();
	private int filterType = 0;
	/**
	 * These codes are sent as iSort. The price tab alternates between 2 and 3.
	 */
	public static final int SORT_DEFAULT = 0;  // 默认：0
	public static final int SORT_HOT = 1;  // 最热：1
	public static final int SORT_PRICE_ASC = 2;  //price：2（由低到高）   (操作分别为：点击一次升序，再点击一次降序，如此循环)
	public static final int SORT_PRICE_DESC = 3;  //price：3（由高到低）
	public static final int SORT_NEW = 4;  //最新：4
	public static final int SORT_SALE = 5;  // 销量：5
	/**
	 * Both are sent through String.valueOf, so the defaults go out as "0.0".
	 */
	private double priceBegin = 0;
	private double priceEnd = 0;
	/**
	 * 0 means no minimum. Every sort tab and the filter button reset it to 0. The filter popup
	 * sets 1, 50, 100 or a typed value.
	 */
	private int wholesaleNum = 0;
	private EditText beginNumInput = null;
	private EditText wholesaleInputOne = null;
	private EditText wholesaleInputTwo = null;
	/**
	 * The 1-based page to request next. parseProductResponse increments it after each successful
	 * reply, and any sort or filter change sets it back to 1 so the next reply replaces the list.
	 */
	private int pageIndex = 1;
	private View emptyView;
	private TextView footerHint = null;
	private ImageButton backButton = null;
	private RelativeLayout headerBackLayout = null;
	private List<Map<String, String>> productList = null;
	private RelativeLayout rootLayout;
	private HandlerThread handlerThread = null;
	private LayoutInflater inflater = null;
	private RefreshableView refreshView = null;
	private LoadMoreListView loadMoreList = null;
	private boolean loaded = false;
	private int sortType = SORT_DEFAULT;
	/**
	 * Starts false, to match the initial linear adapter built with display type 1.
	 */
	boolean gridMode = false;

	WrapContentViewPager viewPager;
	SellerHomeScrollView scrollView;
	/**
	 * Subtracted twice from the screen height when the list container is sized.
	 */
	int offsetHeight = 0;

	@SuppressLint("ValidFragment")
	public AllFoodsFragment(WrapContentViewPager viewPager, int offsetHeight, SellerHomeScrollView scrollView) {
		this.viewPager = viewPager;
		this.scrollView = scrollView;
		this.offsetHeight = offsetHeight;
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
		super.onCreateView(inflater, root, savedInstanceState);
		View v = inflater.inflate(R.layout.seller_all_list, root, false);

		return v;

	}

	@Override
	@SuppressLint("InflateParams")
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		viewPager.addPageView(v, 0);
		// Must run before any use of the @BindView fields, which are null until now. It also wires
		// the @OnClick handlers.
		ButterKnife.bind(this, v);

		txtFilter.setText("起批量");
		productList = new ArrayList<Map<String, String>>();

		recyclerView = (MyLoadRecycleView) v.findViewById(R.id.recyclerView);

		// 排序按钮文字
		sortTexts = new TextView[] {
				txtSortDefault,
				txtSortSale,
				txtSortPrice,
				txtFilter };

		// 排序竖线
		sortIndicators = new View[] {
				viewSortDefault,
				viewSortSale,
				viewSortPrice,
				viewSortFilter };

		// 切换列表/网格显示
		banDipType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each switch builds a new adapter over the shared productList, so no reload is
				// needed. Type 1 is paired with a linear manager and type 2 with a two-column
				// grid.
				if (gridMode) {
					imgDispType.setBackgroundResource(R.drawable.new_icon_disp_list);

					LinearLayoutManager manager = new LinearLayoutManager(getActivity());
					recyclerView.setLayoutManager(manager);
					recyclerView.setAdapter(adapter = new SellerRecyclerAdapter(productList, getActivity(), 1));

					gridMode = false;
				} else {
					imgDispType.setBackgroundResource(R.drawable.new_icon_disp);

					GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
					recyclerView.setLayoutManager(manager);
					recyclerView.setAdapter(adapter = new SellerRecyclerAdapter(productList, getActivity(), 2));

					gridMode = true;
				}
			}
		});

		layoutManager = new RecycleViewLayoutManager(getActivity());
		layoutManager.setScrollEnabled(false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter = new SellerRecyclerAdapter(productList, getActivity(), 1));
		// Reaching the bottom requests whatever page pageIndex holds after the last parsed reply.
		recyclerView.setOnReachBottomListener(new MyLoadRecycleView.OnReachBottomListener() {
			@Override
			public void onReachBottom() {
				loadData(false);
			}
		});

		// A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so this gives the bar's natural
		// wrapped height.
		sort_buttons.measure(0, 0);
		int h_sort_button = sort_buttons.getMeasuredHeight();

		//布局顶部参数
		Rect rect = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// The top of the visible display frame is the status bar height when the window is not
		// fullscreen.
		int statusBarHeight = rect.top;

		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		// Example: heightPixels 1920, status bar 72, offsetHeight 150, and 39 dp taken as 117 px
		// gives 1920 - 72 - 300 - 117 = 1431 px for the list area.
		int realHeight = dm.heightPixels - statusBarHeight - offsetHeight * 2 - CommonUtils.dip2px(getActivity(), 39.0);
		int realWidth = dm.widthPixels;

		//设置布局大小
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(realWidth, (int) realHeight);
		// Fixes the list container to that remaining height so it fits below the pinned parts of
		// the screen.
		layDispAll.setLayoutParams(lp);
		// 卖家头部视图
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.seller_header, null);
		// The header is only measured here, never attached. This makes getMeasuredHeight usable as
		// the scroll threshold below.
		headerView.measure(0, 0);
		RelativeLayout layout_back = (RelativeLayout) headerView.findViewById(R.id.layBack);

		// 滚动超过头部高度后才允许列表自身滚动
		scrollView.addScrollListener(new MyChangeScrollView.ScrollPositionListener() {
			@Override
			public void onScrollListener(final int y) {
				// For example, with a 400 px header, y = 401 enables list scrolling and y = 400
				// disables it again.
				if (y > headerView.getMeasuredHeight()) {
					layoutManager.setScrollEnabled(true);
				} else {
					layoutManager.setScrollEnabled(false);
				}
			}
		});

		handlerThread = new HandlerThread(this, true);
		handlerThread.bindLoadingView(
				(FrameLayout) getActivity().findViewById(R.id.layAll),
				(LinearLayout) getActivity().findViewById(R.id.layDispAll)
		);
		handlerThread.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusSuccess(JSONObject jsonData) throws Exception {
				// Every successful reply goes to parseProductResponse, whatever the page or sort.
				parseProductResponse(jsonData);
			}

			@Override
			public void ProcessStatusError(int statusCode, int actionId, String returnMessage) {

			}
		});

		// The first load uses pageIndex 1, the default sort, no wholesale minimum, and the search
		// fields already set.
		loadData(false);
	}

	@OnClick(R.id.btnSortDefault)
	void showPopWidows() {
		// Picking a sort from the popup clears the minimum wholesale quantity (0 is sent as
		// numsWholesale). Dismissing it without a choice keeps the filter.
		vPopDefault.setBackgroundResource(R.drawable.sort_button_popup_up);

		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_sort_type, null);
		// The constructor's focusable flag is overridden to false just below.
		final PopupWindow popupWindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(false);

		popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 要为popWindow设置一个背景才有效
		popDefaultText = (TextView) contentView.findViewById(R.id.tvSortDefault);
		popHotText = (TextView) contentView.findViewById(R.id.tvSortHot);
		popNewText = (TextView) contentView.findViewById(R.id.tvSortNew);

		popDefaultItem = (RelativeLayout) contentView.findViewById(R.id.tvSortDefaultLayout);
		popHotItem = (RelativeLayout) contentView.findViewById(R.id.tvSortHotLayout);
		popNewItem = (RelativeLayout) contentView.findViewById(R.id.tvSortNewLayout);

		defaultCheck = (ImageView) contentView.findViewById(R.id.imgSort);
		hotCheck = (ImageView) contentView.findViewById(R.id.imgHot);
		newCheck = (ImageView) contentView.findViewById(R.id.imgNew);

		// Highlights the popup entry that matches the tab's current label. A label that matches no
		// case leaves the popup as inflated.
		switch (txtSortDefault.getText().toString()) {
			case "综合":
				popDefaultText.setTextColor(getActivity().getResources().getColorStateList(R.color.clSortHeaderFocus));
				defaultCheck.setBackground(getResources().getDrawable(R.drawable.chose));
				break;
			case "最热":
				popHotText.setTextColor(getActivity().getResources().getColorStateList(R.color.clSortHeaderFocus));
				popDefaultText.setTextColor(getActivity().getResources().getColorStateList(R.color.clNormalTextGray2));

				hotCheck.setBackground(getResources().getDrawable(R.drawable.chose));

				newCheck.setBackground(getResources().getDrawable(R.drawable.default_chose));
				defaultCheck.setBackground(getResources().getDrawable(R.drawable.default_chose));
				break;
			case "最新":
				popNewText.setTextColor(getActivity().getResources().getColorStateList(R.color.clSortHeaderFocus));
				popDefaultText.setTextColor(getActivity().getResources().getColorStateList(R.color.clNormalTextGray2));

				newCheck.setBackground(getResources().getDrawable(R.drawable.chose));

				defaultCheck.setBackground(getResources().getDrawable(R.drawable.default_chose));
				hotCheck.setBackground(getResources().getDrawable(R.drawable.default_chose));
				break;
		}

		popDefaultItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				wholesaleNum = 0;
				// All three items highlight tab 0, since they share the default button. They
				// differ only in sortType and in the label shown on the tab.
				sortType = SORT_DEFAULT;
				txtSortDefault.setText(R.string.ProductList_SortDefault);
				popupWindow.dismiss();
				vPopDefault.setBackgroundResource(R.drawable.sort_button_popup_down);

				pageIndex = 1;
				selectSortTab(SORT_DEFAULT);
				loadData(false);
			}
		});

		popHotItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				wholesaleNum = 0;
				sortType = SORT_HOT;
				txtSortDefault.setText(R.string.ProductList_SortHot);
				popupWindow.dismiss();
				vPopDefault.setBackgroundResource(R.drawable.sort_button_popup_down);

				selectSortTab(SORT_DEFAULT);
				pageIndex = 1;
				loadData(false);
			}
		});

		popNewItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				wholesaleNum = 0;
				sortType = SORT_NEW;
				txtSortDefault.setText(R.string.ProductList_SortNew);
				popupWindow.dismiss();
				vPopDefault.setBackgroundResource(R.drawable.sort_button_popup_down);

				selectSortTab(SORT_DEFAULT);
				pageIndex = 1;
				loadData(false);
			}
		});

		popupWindow.showAsDropDown(btnSortDefault); //设置一个View显示视图，就在他的正下方显示
	}

	@OnClick(R.id.btnSortSale)
	void setSaleOrder() {
		wholesaleNum = 0;
		selectSortTab(1);

		if (sortType != SORT_SALE) {
			sortType = SORT_SALE;
		}

		pageIndex = 1;
		loadData(false);
	}

	@OnClick(R.id.btnSortPrice)
	void setPriceOrder() {
		wholesaleNum = 0;
		selectSortTab(2);

		if (sortType == SORT_PRICE_ASC) {
			sortType = SORT_PRICE_DESC;
			vPriceHint.setBackgroundResource(R.drawable.sort_button_sort_down);
		} else {
			sortType = SORT_PRICE_ASC;
			vPriceHint.setBackgroundResource(R.drawable.sort_button_sort_up);
		}

		pageIndex = 1;
		loadData(false);
	}

	@OnClick(R.id.btnFilter)
	void setBegin() {
		wholesaleNum = 0;
		selectSortTab(3);

		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.seller_begin, null);
		final PopupWindow popupWindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 要为popWindow设置一个背景才有效

		final EditText edit_begin_num = (EditText) contentView.findViewById(R.id.edit_begin_num);
		TextView wholesale_type_one = (TextView) contentView.findViewById(R.id.wholesale_type_one);
		TextView wholesale_type_two = (TextView) contentView.findViewById(R.id.wholesale_type_two);
		TextView wholesale_type_three = (TextView) contentView.findViewById(R.id.wholesale_type_three);
		TextView tents = (TextView) contentView.findViewById(R.id.tv_reset);
		TextView tvok = (TextView) contentView.findViewById(R.id.tv_ok);

		// The three presets set minimums of 1, 50 and 100 and reload from page 1.
		wholesale_type_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wholesaleNum = 1;
				popupWindow.dismiss();

				pageIndex = 1;
				loadData(false);
			}
		});
		wholesale_type_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wholesaleNum = 50;
				popupWindow.dismiss();

				pageIndex = 1;
				loadData(false);
			}
		});
		wholesale_type_three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wholesaleNum = 100;
				popupWindow.dismiss();

				pageIndex = 1;
				loadData(false);
			}
		});

		tvok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty field, or text that is not a whole number within int range, closes the
				// popup without reloading.
				if (!edit_begin_num.getText().toString().equals("")) {
					try {
						wholesaleNum = Integer.valueOf(edit_begin_num.getText().toString());
						pageIndex = 1;
						loadData(false);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

				popupWindow.dismiss();
			}
		});

		tents.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reset only empties the input. It neither reloads nor changes wholesaleNum.
				edit_begin_num.setText("");
			}
		});

		popupWindow.showAsDropDown(btnFilter);
	}

	/**
	 * 选择顺序标签
	 *
	 * @param index
	 */
	private void selectSortTab(int index) {
		// Exactly one tab is highlighted when index is 0 to 3. Any other index leaves all four
		// unhighlighted.
		for (int i = 0; i < sortTexts.length; i++) {
			if (i == index) {
				sortTexts[i].setTextColor(getResources().getColor(R.color.orange));
				sortTexts[i].setSelected(true);

				sortIndicators[i].setVisibility(View.VISIBLE);
				sortIndicators[i].setSelected(true);
			} else {
				sortTexts[i].setTextColor(getResources().getColor(R.color.clTabNoFocus));
				sortTexts[i].setSelected(false);

				sortIndicators[i].setVisibility(View.GONE);
				sortIndicators[i].setSelected(false);
			}
		}
	}

	/**
	 * 设置搜索参数
	 *
	 * @param sellerType 卖家类型
	 * @param sellerId   卖家ID
	 * @param categoryId 分类目录ID
	 * @param keyword    关键字
	 * @param listType   列表类型
	 */
	public void setSearchParams(int sellerType, String sellerId, String categoryId, String keyword, int listType) {
		// Only stores the values. The next loadData call reads them; this method neither reloads
		// nor resets pageIndex.
		this.sellerType = sellerType;
		this.sellerId = sellerId;
		this.categoryId = categoryId;
		this.keyword = keyword;
		this.listType = listType;
	}

	/**
	 * 加载数据
	 */
	private void loadData(boolean isPrompt) {
		// Every value is sent as a string. The keyword is URL-encoded as UTF-8, so a space becomes
		// "+". If any put fails, the exception is printed and the partly built object is still
		// sent.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", AppConstants.userName);
			jsonObject.put("userPwd", AppConstants.loginPwd);
			jsonObject.put("pageIndex", String.valueOf(pageIndex));
			jsonObject.put("pageSize", String.valueOf(PAGE_SIZE));
			jsonObject.put("iSearch", "1");
			jsonObject.put("sellerId", sellerId);
			jsonObject.put("categoryId", categoryId);
			jsonObject.put("keyInput", URLEncoder.encode(keyword, "UTF-8"));
			jsonObject.put("iFilter", String.valueOf(filterType));
			jsonObject.put("priceBegin", String.valueOf(priceBegin));
			jsonObject.put("priceEnd", String.valueOf(priceEnd));
			jsonObject.put("numsWholesale", String.valueOf(wholesaleNum));
			jsonObject.put("iSort", String.valueOf(sortType));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// isPrompt is passed through to the loading request. Every call shown here passes false.
		handlerThread.requestWithLoading(isPrompt, "getSearchData", jsonObject.toString());
	}

	// 每页的条目
	private final static int PAGE_SIZE = 14;

	/**
	 * 解析产品列表数据
	 *
	 * @param jsonData JSON格式数据
	 */
	protected void parseProductResponse(JSONObject jsonData) throws Exception {
		// 获取物品列表和条目
		if (jsonData.getString("returnData").length() > 0) {
			// The list is cleared only once a reply for page 1 arrives, so the old rows stay
			// visible while a new sort or filter loads.
			if (pageIndex == 1) {
				productList.clear();
			}
			JSONObject returnDataJSON = jsonData.getJSONObject("returnData");

			// dataCount is the total number of matches across all pages. It decides the tip versus
			// the list and whether more rows remain.
			int dataCount = Integer.valueOf(returnDataJSON.getString("dataCount"));

			if (dataCount > 0) {
				recyclerView.setVisibility(View.VISIBLE);
				tvTip.setVisibility(View.GONE);

				if (returnDataJSON.getString("productList").length() > 0) {
					// 解析JSON格式数据
					JSONArray productListJSON = returnDataJSON.getJSONArray("productList");
					for (int i = 0; i < productListJSON.length(); i++) {
						// title and address are URL-decoded. A missing numsBrower, favourList or
						// address gets the default "0", "" or "", so the adapter always finds
						// these keys.
						JSONObject productJSON = (JSONObject) productListJSON.opt(i);
						Map<String, String> product = new HashMap<String, String>();
						product.put("id", productJSON.getString("id"));
						product.put("title", URLDecoder.decode(productJSON.getString("title"), "UTF-8"));
						product.put("image", productJSON.getString("image"));
						product.put("price", productJSON.getString("price"));
						product.put("nums", productJSON.getString("nums"));
						if (productJSON.has("numsBrower")) {
							product.put("numsBrower", productJSON.getString("numsBrower"));
						} else {
							product.put("numsBrower", "0");
						}
						if (productJSON.has("favourList")) {
							product.put("favourList", productJSON.getString("favourList"));
						} else {
							product.put("favourList", "");
						}
						if (productJSON.has("address")) {
							product.put("address", URLDecoder.decode(productJSON.getString("address"), "UTF-8"));
						} else {
							product.put("address", "");
						}
						product.put("mix", productJSON.getString("mix"));
						productList.add(product);
					}
				}

			} else {
				// A total of 0 hides the list and shows the tip. pageIndex still advances below.
				recyclerView.setVisibility(View.GONE);
				tvTip.setVisibility(View.VISIBLE);
			}

			// Advances even when the page brought no rows, so the next bottom-reached load asks
			// for the page after this one.
			pageIndex += 1;

			adapter.notifyDataSetChanged();
			adapter.setShowLoadMore(false);
			// Example: with dataCount 30, page 1 leaves 14 rows (footer shown), page 2 leaves 28
			// (shown), and page 3 leaves 30 (hidden).
			if (productList.size() < dataCount) {
				// 还有未加载的数据
				adapter.setShowLoadMore(true);
			} else {
				adapter.setShowLoadMore(false);
			}

		}
	}

}
