/*
 * Hosts two favourites fragments, products and sellers, in a pager and drives a shared edit mode
 * for them. The "type" extra picks the starting page. The title-bar, select-all and delete buttons
 * forward their actions through ImplFreshFavFragment to whichever fragment is current. The public
 * bPickAllItem and bShowBottomAction update the bottom bar. Paging is locked while editing, so the
 * current page stays the target of every action.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.qh.common.AppConstants;
import com.qh.qh2298.fragment.FavoriteProductFragment;
import com.qh.qh2298.fragment.FavoriteSellerFragment;
import com.app.utils.CommonUtils;
import com.qh.widget.FragmentViewPagerAdapter;
import com.qh.widget.MyFragmentActivity;
import com.qh.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragmentActivity extends MyFragmentActivity implements View.OnClickListener {

	/**
	 * Contract both favourites fragments implement. The listener fields are cast to Fragment when
	 * added to the pager, so implementations must also be Fragments.
	 */
	public interface ImplFreshFavFragment {
		public void ShowListItemPick(boolean bShow);
		public void DelPickItem();
		public void PickAllItem(boolean bPick);
	}
	
	/**
	 * Toggled only by the enter button; it picks whether that button turns edit mode on or off.
	 */
	private Boolean bEditMode = false;
	private TextView btnEdit;
	private View vAllPick;
	private NoScrollViewPager viewPager;
	private ImplFreshFavFragment mProductListener;
	private ImplFreshFavFragment mSellerListener;
	
	// 用于修改导航View
	private static final int PAGE_GOOD = 0;
	private static final int PAGE_SELLER = 1;
	/**
	 * Kept in step by onCreate and onPageSelected; it decides which listener receives the button
	 * actions.
	 */
	private int iCurPage = PAGE_GOOD;

	// 设置全选状态
	public void bPickAllItem(Boolean bPick) {
		vAllPick.setSelected(bPick);
	}

	// 是否在编辑模式
	public void bShowBottomAction(Boolean bShow) {
		if (bShow) {
			// 编辑模式
			findViewById(R.id.layoutBottom).setVisibility(View.VISIBLE);
		} else {
			// 显示模式
			findViewById(R.id.layoutBottom).setVisibility(View.GONE);
			// Leaving edit mode also clears the select-all indicator.
			vAllPick.setSelected(false);
		}
	}
	
	//------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnTitleBack: {
				this.finish();
				break;
			}
	
			case R.id.enter: {
				if (iCurPage == PAGE_GOOD ) {
					// The fragment receives the new state, the opposite of bEditMode, before the
					// flag is flipped at the end of this case.
					mProductListener.ShowListItemPick(!bEditMode);
				} else {
					mSellerListener.ShowListItemPick(!bEditMode);
				}
				
				if (!bEditMode) {
					btnEdit.setText(getString(R.string.Favorite_TopBtnStatus2));
	                btnEdit.setBackground(null);
	                bShowBottomAction(true);
	                // Locks paging so that edit actions cannot land on the other page.
	                viewPager.setNoScroll(true);
				} else {
					btnEdit.setText(null);
                	btnEdit.setBackground(getResources().getDrawable(R.drawable.new_delete));
                	bShowBottomAction(false);
                	viewPager.setNoScroll(false);
				}
				bEditMode = !bEditMode;
				break;
			}
	
			case R.id.vAllPick: {
				if (iCurPage == PAGE_GOOD ) {
					// The fragment receives the requested select-all state, then the indicator is
					// flipped to match it.
					mProductListener.PickAllItem(!vAllPick.isSelected());
				} else {
					mSellerListener.PickAllItem(!vAllPick.isSelected());
				}
				
				boolean bSel = vAllPick.isSelected();
				if (bSel ) {
					vAllPick.setSelected(false);
				} else {
					vAllPick.setSelected(true);
				}
				break;
			}
			
			case R.id.btnDel: { //删除选中项
				if (iCurPage == PAGE_GOOD ) {
					mProductListener.DelPickItem();
				} else {
					mSellerListener.DelPickItem();
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
        setTitleMenu(null, null);
        
        Intent intent = getIntent();
		String bModeSeller = intent.getStringExtra("type");
		// A missing "type" or "1" opens products; any other value opens sellers.
		if (bModeSeller == null || bModeSeller.equals("1")) { // 默认选中商品切换标签
			initTitle("商品收藏");
			iCurPage = PAGE_GOOD;
		} else { //选中工厂切换标签
    		initTitle("厂家收藏");
    		iCurPage = PAGE_SELLER;
    	}
		
		// finish() does not return from onCreate, so the views and pager below are still set up.
		if(!AppConstants.isLogin) {
			CommonUtils.showShortToast(this,getString(R.string.Login_Hint));
			startActivity(new Intent(this, LoginActivity.class));
			this.finish();
		} 
		
		btnEdit = (TextView) findViewById(R.id.enter);
		btnEdit.setText(null);
		btnEdit.setVisibility(View.VISIBLE);
    	btnEdit.setBackground(getResources().getDrawable(R.drawable.new_delete));
    	btnEdit.setOnClickListener(this);
    	
    	vAllPick = findViewById(R.id.vAllPick);
        vAllPick.setOnClickListener(this);
        
        Button btnDel = (Button) findViewById(R.id.btnDel);
        btnDel.setOnClickListener(this);
		
		viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
		List<Fragment> fragments = new ArrayList<Fragment>();

		mProductListener = new FavoriteProductFragment();
		mSellerListener = new FavoriteSellerFragment();
		fragments.add((Fragment) mProductListener);
		fragments.add((Fragment) mSellerListener);
		
		 // The adapter instance isn't kept; its constructor is given the fragment manager, the
		 // pager and the fragment list.
		 new FragmentViewPagerAdapter(getSupportFragmentManager(), viewPager, fragments);
         // With two pages and a limit of two, both fragments stay attached, so the listener fields
         // keep pointing at live fragments.
         viewPager.setOffscreenPageLimit(fragments.size());
         
         // Mirrors the title choice above, so the page shown matches iCurPage.
         if (bModeSeller != null && !bModeSeller.equals("1"))
         	viewPager.setCurrentItem(PAGE_SELLER);
         
         viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
 			@Override
 			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

 			@Override
 			public void onPageSelected(int position) {
 				// Keeps the title and iCurPage in step with swipes, which are only possible
 				// outside edit mode.
 				if (position == PAGE_GOOD) {
 					initTitle("商品收藏");
 					iCurPage = PAGE_GOOD;
 				} else {
 					initTitle("厂家收藏");
 					iCurPage = PAGE_SELLER;
 				}
 			}
 		});
	}
}
