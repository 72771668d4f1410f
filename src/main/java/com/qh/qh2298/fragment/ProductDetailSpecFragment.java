/*
 * Renders a product's specification entries as name and value rows inside a scrolling layout, or
 * an empty-data notice when there are none. The host must call setSpecList before showData, and
 * must call setScrollViewContainer before onCreateView for the inner ScrollView to be attached.
 * showData also needs the view already created, because it writes into rootView and specLayout.
 */
package com.qh.qh2298.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qh.qh2298.R;
import com.qh.utils.ViewUtils;
import com.qh.widget.BaseFragment;
import com.qh.widget.NullDataLayout;
import com.qh.widget.ScrollViewContainer;

import java.util.List;
import java.util.Map;

/** 规格Fragment */
public class ProductDetailSpecFragment extends BaseFragment {
	private LinearLayout specLayout;
	private FrameLayout rootView;
	private List<Map<String, String>> specList;
	private ScrollViewContainer scrollViewContainer;


	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = (FrameLayout) inflater.inflate(R.layout.fragment_product_detail_spec, null);
		specLayout = (LinearLayout) rootView.findViewById(R.id.layoutSpec);
		ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
		// The container is wired only if it was set before inflation; setting it later does not
		// reach this view.
		if (scrollViewContainer != null) {
			scrollViewContainer.setScrollView(scrollView);
		}
		return rootView;
	}
	public void setScrollViewContainer(ScrollViewContainer scrollViewContainer) {
		this.scrollViewContainer = scrollViewContainer;
	}
	

	public void setSpecList(List<Map<String, String>> specList) {
		this.specList = specList;
	}
	

	@SuppressLint("InflateParams")
	@Override
	public void showData() {

		// An empty list removes everything from rootView, including the scroll view and
		// specLayout, and puts a full-size NullDataLayout in its place.
		if (specList.size() == 0) {
			NullDataLayout nullData = new NullDataLayout(getActivity());
			nullData.setTextTip(getString(R.string.productDetail_Null_Data_Spec));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			if (rootView.getChildCount() > 0) {
				rootView.removeAllViews();
			}
			rootView.addView(nullData, lp);
		} else {
			// Rows are appended to specLayout without clearing it first, so each call adds another
			// full set.
			for (int i = 0; i < specList.size(); i++) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_product_spec, null);
				Map<String, String> map = specList.get(i);
				TextView tvSpecName = (TextView) view.findViewById(R.id.tvInfo1);
				TextView tvSpecValue = (TextView) view.findViewById(R.id.tvInfo2);
				tvSpecName.setText(map.get("name"));
				tvSpecValue.setText(ViewUtils.formatText(map.get("value")));
				specLayout.addView(view);
				// 添加分割线
				if (i + 1 != specList.size()) {
					// A one-pixel divider goes between rows but not after the last one: with 3
					// entries, dividers follow rows 0 and 1 only.
					View divider = new View(getActivity());
					divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
					divider.setBackgroundColor(getActivity().getResources().getColor(R.color.clDetailSubDivider));
					specLayout.addView(divider);
				}
			}
			ViewUtils.addBottomSpace(specLayout);
		}

	}
}
