/*
 * Shows a seller's new products on one page of a ViewPager, fetching pages of ten through the
 * "getSellerGoodsNew" request and appending each page to the list the adapter already shows.
 * onViewCreated starts the first fetch, attaches the adapter over the shared productMaps and
 * timeList, and asks for the next page when a downward drag settles on the last row. The
 * RecyclerView's own scrolling is enabled only while the outer seller home scroll view is scrolled
 * past the header's height. The loading flag allows one request at a time, and pageIndex advances
 * only after a response that reports a non-zero total.
 */
package com.qh.qh2298.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qh.qh2298.R;
import com.qh.qh2298.adpater.FooterAdapter;
import com.qh.qh2298.adpater.NewRecycleViewAdpater;
import com.app.utils.HandlerThread;
import com.qh.widget.MyChangeScrollView;
import com.qh.widget.RecycleViewLayoutManager;
import com.qh.widget.ScrollViewContainer;
import com.qh.widget.SellerHomeScrollView;
import com.qh.widget.WrapContentViewPager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卖家主页的新品Fragment
 */
@SuppressLint("ValidFragment")
public class NewFoodFragment extends Fragment
{	
	View rootView;
	@BindView(R.id.layout)FrameLayout layout;
	@BindView(R.id.recyclerView)RecyclerView recyclerView;
	@BindView(R.id.tvTip)TextView tvTip;
	NewRecycleViewAdpater recycleAdapter;
	RecycleViewLayoutManager layoutManager;
	/**
	 * Rows gathered across all loaded pages, each map holding id, title, image, price, nums and
	 * time; the adapter reads this same list, so it only grows and is never replaced.
	 */
	private List<Map<String, String>> productMaps = new ArrayList<Map<String,String>>();
	/**
	 * Next page to request, starting at 1; it is raised after each successful response whose
	 * dataCount is above zero.
	 */
	int pageIndex = 1;
	/**
	 * Total reported by the server; once productMaps reaches this size, the adapter's
	 * setShow(false) is called.
	 */
	int dataCount;
	/**
	 * Set before a request goes out and cleared in both callbacks, so a bottom reached during a
	 * request triggers no second one.
	 */
	boolean loading = false;
	View headerView, footerView;
	FooterAdapter footerAdapter;
	private ScrollViewContainer scrollContainer;
	private FrameLayout contentLayout;
	/**
	 * Distinct "time" values in first-seen order, shared with the adapter together with
	 * productMaps.
	 */
	List timeList = new ArrayList();
	SellerHomeScrollView homeScrollView;
	WrapContentViewPager pager;
	String sellerId;
	TextView countView;
	private int verticalPadding;
	
	/**
	 * All collaborators arrive through this constructor rather than through arguments, so the lint
	 * check that asks fragments for a no-argument constructor is suppressed here.
	 */
	@SuppressLint("ValidFragment")
	public NewFoodFragment(WrapContentViewPager pager, String sellerId,
			TextView countView, int verticalPadding, SellerHomeScrollView homeScrollView) 
	{
		this.pager = pager;
		this.sellerId = sellerId;
		this.countView = countView;
		this.verticalPadding = verticalPadding;
		this.homeScrollView = homeScrollView;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.seller_new_list, null);
		// The inflated view is handed to the pager as its page at position 1, besides being
		// returned as the fragment's view.
		pager.addPageView(rootView, 1);
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);
		
		// The first fetch is started before the adapter exists; its success callback fills the
		// lists the adapter is built on just below.
		loadProducts();
		// 设置布局
		recycleAdapter = new NewRecycleViewAdpater(timeList, productMaps, getActivity());
		layoutManager = new RecycleViewLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(recycleAdapter);
		
		//滑动监听
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() 
		{
			// True only when the latest scroll delta was downward, so reaching the last row by
			// scrolling up does not fetch another page.
			boolean canLoadMore = false;
			
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
				//判断是否到底部
		        if (newState == RecyclerView.SCROLL_STATE_IDLE 
		    			&& linearLayoutManager.findLastVisibleItemPosition() == linearLayoutManager.getItemCount() - 1)
		        {
		        	if(canLoadMore)
		        	{
		        		loadProducts();
		        	}
		        }
			}
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if(dy > 0)
				{
        			canLoadMore = true;
				}
				else
				{
					canLoadMore = false;
				}
			}
		});
		
		// 获取当前应用下实际应显示的高度
		Rect rect = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// The visible frame's top edge sits below the status bar, so its y value gives the status
		// bar height.
		int top = rect.top;//状态条高度

		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		// For example, heightPixels 1920, top 60 and verticalPadding 100 give 1920 - 60 - 200 =
		// 1660 px for the list's frame.
		int height = dm.heightPixels - top - verticalPadding * 2;
		int width = dm.widthPixels;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
		layout.setLayoutParams(layoutParams);
		
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.seller_header, null);
		// measure(0, 0) passes UNSPECIFIED specs, so getMeasuredHeight returns the header's
		// natural height without attaching the view.
		headerView.measure(0, 0);
		RelativeLayout rlayBack = (RelativeLayout)headerView.findViewById(R.id.layBack);
		
		homeScrollView.addScrollListener(new MyChangeScrollView.ScrollPositionListener()
		{
			@Override
			public void onScrollListener(int y)
			{
				// With a 300 px header, y = 301 lets the list scroll itself, while y = 300 or less
				// keeps its scrolling off.
				if(y > headerView.getMeasuredHeight())
				{
					layoutManager.setScrollEnabled(true);
				}
				else
				{
					layoutManager.setScrollEnabled(false);
				}
			}
		});
	}
	
	/**
	 * 加载商品
	 */
	private void loadProducts()
	{
		if(loading)
		{
			return;
		}
		// Cleared in both the success and the error callback.
		loading = true;
		HandlerThread handlerThread = new HandlerThread(this, true);
		handlerThread.setCallback(new HandlerThread.StatusCallback() {
			
			@Override
			public void ProcessStatusSuccess(JSONObject jsonObject) throws Exception 
			{
				loading = false;
				JSONObject returnObject = jsonObject.getJSONObject("returnData");
				if(returnObject.has("dataCount"))
				{
					countView.setText(returnObject.getString("dataCount"));
				}
				dataCount = Integer.valueOf(returnObject.getString("dataCount"));
				JSONArray productArray = returnObject.getJSONArray("productList");
				if(dataCount > 0)
				{
					// Every field is URL-decoded as UTF-8 except image, which is stored as
					// received.
					for (int i = 0; i < productArray.length(); i++)
					{
						JSONObject object = (JSONObject)productArray.opt(i);
			
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", URLDecoder.decode(object.getString("id"), "UTF-8"));
						map.put("title", URLDecoder.decode(object.getString("title"), "UTF-8"));
						map.put("image", object.getString("image"));
						map.put("price", URLDecoder.decode(object.getString("price"), "UTF-8"));
						map.put("nums", URLDecoder.decode(object.getString("nums"), "UTF-8"));
						map.put("time", URLDecoder.decode(object.getString("time"), "UTF-8"));
			
						productMaps.add(map);
					}
			
					// 去除重复的时间
					for (int i = 0; i < productMaps.size(); i++)
					{
						if(timeList.contains(productMaps.get(i).get("time")) == false)
						{
							timeList.add(productMaps.get(i).get("time"));
						}
					}
					pageIndex++;
					recycleAdapter.notifyDataSetChanged();
					// For example, with a total of 25, the third page brings productMaps to 25, so
					// setShow(false) is called.
					if(dataCount <= productMaps.size())
					{
						recycleAdapter.setShow(false);
					}
				}
				else
				{
					// A reported total of zero hides the list and shows the tip view in its place.
					recyclerView.setVisibility(View.GONE);
					tvTip.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void ProcessStatusError(int code, int ret, String errMsg) {
				// Only the flag is reset, so the next time the bottom is reached the same
				// pageIndex is requested again.
				loading = false;
				
			}
		});
		JSONObject jsonObject = new JSONObject();
		try 
		{
			jsonObject.put("sellerId", sellerId);
			// pageIndex is sent as a string, and the page size is fixed at "10".
			jsonObject.put("pageIndex", String.valueOf(pageIndex));
			jsonObject.put("pageSize", "10");
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		handlerThread.request(false, "getSellerGoodsNew", jsonObject.toString());
	}
}
