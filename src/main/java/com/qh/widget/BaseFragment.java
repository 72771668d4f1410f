/*
 * Base fragment that delays its first data load until its view exists and the fragment is visible,
 * and keeps a pending-refresh flag. onCreateView sets isInitView. showData clears that flag and
 * calls showSubDetail, so that hook runs once per created view; showData is reached from onResume
 * when the visible hint is set, or from setUserVisibleHint(true). Update sets bFreshUi, and the
 * next setUserVisibleHint(true) then calls RefreshUi. In this class RefreshUi only clears the
 * flag, and onDestroyView clears it too. ShowNullData and HideNullData show or hide an empty-data
 * view with id layNullData inside a given parent.
 */
package com.qh.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.qh.qh2298.R;

public class BaseFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set by Update and cleared by RefreshUi or onDestroyView, so a refresh requested while hidden
	 * is applied the next time the fragment becomes visible.
	 */
	private boolean bFreshUi = false;
	/**
	 * True from view creation until the first showData call, which keeps showSubDetail from
	 * running twice for the same view.
	 */
	private boolean isInitView = false;

	protected void HideNullData(ViewGroup layParent) {
		View layView = layParent.findViewById(R.id.layNullData);
		if (layView != null) {
			layView.setVisibility(View.GONE);
		}
	}

	public void RefreshUi() {
		bFreshUi = false;
	}

	/**
	 * 显示空数据提示，没有时创建并添加到最前面
	 * 
	 * @param layParent
	 * @param strText
	 * @param resIdDrawable
	 */
	protected void ShowNullData(ViewGroup layParent, String strText, int resIdDrawable) {
		layParent.setVisibility(View.VISIBLE);
		View layView = layParent.findViewById(R.id.layNullData);
		if (layView != null) {
			layView.setVisibility(View.VISIBLE);
		} else {
			NullDataLayout layNullData = new NullDataLayout(getActivity());
			layNullData.setTextTip(strText);
			// A resource id of -1 skips setting a drawable on the tip.
			if (resIdDrawable != -1) {
				layNullData.setTextDrawable(resIdDrawable);
			}

			// Index 0 places the tip before all existing children, and -1, -1 is MATCH_PARENT for
			// both width and height.
			layParent.addView(layNullData, 0, new LinearLayout.LayoutParams(
					-1, -1));
		}
	}

	public void Update() {
		bFreshUi = true;
	}

	public void Update(String data) {
		Update();
	}

	/**
	 * 这个方法是fragment对用户不可见时调用
	 * 
	 */
	public void ExitFragment() {
	}

	/**
	 * 这个方法是fragment对用户可见时调用
	 * 
	 */
	public void ResumeFragment() {
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		isInitView = true;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		bFreshUi = false;
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only when the visible hint is set, so a page that is not yet visible waits for
		// setUserVisibleHint(true).
		if (getUserVisibleHint()) {
			showData();
		}
	}

	@Override
	public void onViewCreated(@NonNull View view,
			Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			showData();
			if (bFreshUi) {
				RefreshUi();
			}
			ResumeFragment();
		} else {
			ExitFragment();
		}
	}

	@Override
	public void onClick(View view) {
	}

	public void showSubDetail() {

	}

	public void showData() {
		if (isInitView) {
			isInitView = false;
			showSubDetail();
		}
	}

	public interface ResultListener {
		void onProgress(int percentage);

		void onDone();
	}
}
