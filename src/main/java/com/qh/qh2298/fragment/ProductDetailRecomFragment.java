/*
 * Recommendation tab of a product's detail: it shows a grid of recommended items or, when the list
 * is empty, a placeholder. It reports to a ScrollViewContainer through setGridViewIsTop whether
 * the grid rests at its top. setScrollContainer must be called before onCreateView for the
 * container to receive the grid. setItems must be called before showSubDetail, which reads
 * items.size() without a null check.
 */
package com.qh.qh2298.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qh.image.ImageLoader;
import com.qh.qh2298.ProductDetailFragmentActivity;
import com.qh.qh2298.R;
import com.app.utils.CommonUtils;
import com.app.utils.ViewHolder;
import com.qh.widget.BaseFragment;
import com.qh.widget.BaseListAdapter;
import com.qh.widget.NullDataLayout;
import com.qh.widget.ScrollViewContainer;

import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 商品详情的推荐页
 */
public class ProductDetailRecomFragment extends BaseFragment
{

	/**
	 * 监听器
	 */
	public interface TopStateListener
	{
		/**
		 * GridView是否滚动到顶部
		 */
		public void onTopChanged(Boolean isTop);
	}

	/**
	 * Root view; the empty-data placeholder is appended to it next to the grid.
	 */
	private LinearLayout rootLayout;
	private ScrollViewContainer scrollContainer;
	private List<Map<String, String>> items;
	private GridView gridView;
	
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		rootLayout = (LinearLayout)inflater.inflate(R.layout.fragment_product_detail_recomm, null);
		gridView = (GridView)rootLayout.findViewById(R.id.gridView);
		// The container receives the grid only if it was set before the view was created.
		if(scrollContainer != null)
		{
			scrollContainer.setGridView(gridView);
		}
		return rootLayout;
	}
	
	public void setItems(List<Map<String, String>> items)
	{
		this.items = items;
	}
	
	public void setScrollContainer(ScrollViewContainer scrollContainer)
	{
		this.scrollContainer = scrollContainer;
	}
	
	@Override
	public void ResumeFragment()
	{
		// An empty list has no grid to scroll, so it is reported as being at the top; a null list
		// reports nothing.
		if(items != null && items.size() == 0)
		{
			scrollContainer.setGridViewIsTop(true);
		}
	}

	@Override
	public void showSubDetail()
	{
		if(items.size() == 0)
		{
			// For an empty list a NullDataLayout filling the parent is added with the
			// recommendation tip text, and the grid is hidden.
			NullDataLayout layout = new NullDataLayout(getActivity());
			layout.setTextTip(getString(R.string.productDetail_Null_Data_Recom));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layout.setBackgroundColor(getResources().getColor(R.color.clActivityBackground));
			rootLayout.addView(layout, layoutParams);
			
			gridView.setVisibility(View.GONE);
		}
		else
		{
			RecomAdapter adapter = new RecomAdapter(getActivity(), items);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// position indexes the same items list the adapter draws from, so the tapped
					// item's id opens its detail activity.
					CommonUtils.startActivity(getActivity(), ProductDetailFragmentActivity.class, 
							new BasicNameValuePair("id", items.get(position).get("id")));
				}
			});
			gridView.setOnScrollListener(new GridScrollListener(new TopStateListener() {
				@Override
				public void onTopChanged(Boolean isTop) {
					scrollContainer.setGridViewIsTop(isTop);
				}
			}));
		}
	}
	
	/**
	 * 推荐适配器
	 */
	public class RecomAdapter extends BaseListAdapter
	{
		RecomAdapter(Context context, List<Map<String, String>> data)
		{
			super(context, data);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = ViewHolder.get(context, convertView, parent,
					R.layout.item_product_detail_recomm);
			
			ImageView imgView = (ImageView)viewHolder.findView(R.id.ivUserIcon);
			TextView tvPrice = (TextView)viewHolder.findView(R.id.tvPrice);
			
			// Width and height both come from product_detail_recomm_height, with product_default
			// passed as the fallback drawable.
			ImageLoader.displayImage("/2298/cache/", imgView, data.get(position).get("imgUrl"),
					(int)context.getResources().getDimension(R.dimen.product_detail_recomm_height),
					(int)context.getResources().getDimension(R.dimen.product_detail_recomm_height),
					R.drawable.product_default, null);
			// The item's price is inserted into the ProductDetail_Shop_Price format string.
			tvPrice.setText(String.format(getString(R.string.ProductDetail_Shop_Price), data.get(position).get("price")));
			return viewHolder.getRootView();
		}
	}
	
	/**
	 * Turns the grid's scroll events into top or not-top reports, sent only when scrolling comes
	 * to rest.
	 */
	public class GridScrollListener implements AbsListView.OnScrollListener
	{
		private TopStateListener topListener;
		
		GridScrollListener(TopStateListener listener)
		{
			topListener = listener;
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				if (view.getFirstVisiblePosition() == 0)
				{
					// getLocationOnScreen fills only index 0 (x) and index 1 (y); only y is
					// compared.
					int location1[] = new int[4];
					int location2[] = new int[4];
					view.getLocationOnScreen(location1);
					view.getChildAt(0).getLocationOnScreen(location2);
					// The grid counts as at the top only when its first child sits exactly 10 dp
					// below the grid's top. For example, at density 3 the grid at y = 200 needs
					// the child at y = 230.
					if (location1[1] == location2[1] - CommonUtils.dpToPx(getActivity(), 10))
					{
						topListener.onTopChanged(true);
						return;
					}
				}
				// Reached when the first visible position is not 0 or the offset differs from 10
				// dp.
				topListener.onTopChanged(false);
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			
		}
		
	}
}
