/*
 * Shows the user's coupons grouped by seller, split over four tabs: usable, expiring soon, not yet
 * in effect, and expired. A tab click sets iCurType, slides the underline and requests
 * "getUserFavourListNew" with that type. The success callback parses the reply into MyFavourBean,
 * folds every seller, hands the seller list to FavourCardAdapter and switches between the list and
 * the empty-data view. The adapter reads iCurType on every getView to choose badges, button labels
 * and colors, so the tab value must match the data on screen. Pull-to-refresh repeats the request
 * without the loading view.
 */
package com.qh.qh2298;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qh.common.AppConstants;
import com.qh.qh2298.bean.MyFavourBean;
import com.app.utils.CommonUtils;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.app.utils.ViewHolder;
import com.qh.widget.MyActivity;
import com.qh.widget.NullDataLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MyFavourActivity extends MyActivity implements View.OnClickListener{
    /**
     * Tab type values 1 to 4. They are sent as the request "type", and minus one they give the tab
     * index in selectNavSelection, so the tab views' tags must parse to these numbers.
     */
    public static final int PAGE_FAVOUR_CAN_USE = 1;  // 可用优惠
    public static final int PAGE_FAVOUR_INVALID_SOON= 2;  // 将失效
    public static final int PAGE_FAVOUR_NO_EFFECT = 3;  // 不在有效期内
    public static final int PAGE_FAVOUR_EXPIRED = 4;  // 已过期
    /**
     * Current tab type, shared by the adapter and the request builder; changed only in onClick.
     */
    private int iCurType = PAGE_FAVOUR_CAN_USE;
    /**
     * Cards shown per seller before folding; cards at index 2 and above go into the collapsible
     * "more" container.
     */
    private static final int ITEM_NUMS_OPEN = 2;

    /**
     * One row per seller; each getView rebuilds that seller's coupon cards from scratch into a
     * visible container and a foldable "more" container.
     */
    class FavourCardAdapter extends BaseAdapter {
        private Context mContext;
        private List<MyFavourBean.SellerListBean> mDataList = new ArrayList<>();

        FavourCardAdapter(Context context) {
            mContext = context;
        }

        /**
         * Keeps the given list itself, not a copy; the caller must call notifyDataSetChanged
         * afterwards, as the success callback does.
         */
        private void  setData(List<MyFavourBean.SellerListBean> list) {
            mDataList = list;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int i) {
            return mDataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = ViewHolder.get(mContext, view, viewGroup, R.layout.list_my_favour_seller);

            // 商铺信息
            TextView tvSellerName = (TextView) holder.findView(R.id.tvSellerName);
            tvSellerName.setText(mDataList.get(position).getSellerName());
            ImageView ivSellerLogo = (ImageView) holder.findView(R.id.ivSellerLogo);
            GlideUtils.loadImageWithPlaceholder(mContext, mDataList.get(position).getSellerImage(),
                    R.drawable.icon_seller_default, ivSellerLogo);
            TextView btnSellerEnter = (TextView) holder.findView(R.id.btnSellerEnter);
            btnSellerEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, SellerHomeFragmentActivity.class);
                    intent.putExtra("id", mDataList.get(position).getSellerId());
                    mContext.startActivity(intent);
                }
            });

            // 优惠
            final LinearLayout layFavourList = (LinearLayout) holder.findView(R.id.layFavourList);
            final LinearLayout lyFavourListMore = (LinearLayout) holder.findView(R.id.layFavourListMore);
            // A recycled row can still hold the previous seller's cards, so both containers are
            // emptied before cards are added.
            layFavourList.removeAllViews();
            lyFavourListMore.removeAllViews();
            for (int i = 0; i < mDataList.get(position).getFavourList().size(); i++) {
                // Inflated without a parent; it is attached further down to one of the two
                // containers, chosen by its index.
                View view_favour_card = LayoutInflater.from(mContext).inflate(R.layout.list_my_favour_card, null);
                // 判断优惠券是否即将过期/失效或者过期
                ImageView ivLeftTopHint = view_favour_card.findViewById(R.id.ivLeftTopHint);
                // The corner badge depends on the tab: fixed icons for not-in-effect and
                // expiring-soon, a per-card check on the usable tab, hidden on the expired tab.
                if (iCurType == PAGE_FAVOUR_NO_EFFECT) {
                    ivLeftTopHint.setImageDrawable(mContext.getDrawable(R.drawable.icon_no_effect));
                    ivLeftTopHint.setVisibility(View.VISIBLE);
                } else if (iCurType == PAGE_FAVOUR_INVALID_SOON) {
                    ivLeftTopHint.setImageDrawable(mContext.getDrawable(R.drawable.icon_invalid_soon));
                    ivLeftTopHint.setVisibility(View.VISIBLE);
                } else if (iCurType == PAGE_FAVOUR_CAN_USE){
                    try {
                        // The end date is stretched to the last second of that day; timeEnd must
                        // be in yyyy/MM/dd form, otherwise parsing fails and the badge stays
                        // hidden.
                        String strEndTimeWithHMS = mDataList.get(position).getFavourList().get(i).getTimeEnd() + " 23:59:59";
                        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        Date date = format.parse(strEndTimeWithHMS);
                        Long timeLimit = date.getTime();
                        Long timeNow = new Date().getTime();

                        // Milliseconds divided by 86,400,000 give days as a fraction. Example: 36
                        // hours left gives 1.5, so the badge shows; an end already passed gives a
                        // negative value and 3.0 or more hides it.
                        Double daysGap = (timeLimit - timeNow) / (24.0 * 60.0 * 60.0 * 1000.0);
                        ivLeftTopHint.setImageDrawable(mContext.getDrawable(R.drawable.icon_invalid_soon));
                        if (daysGap >= 0 && daysGap < 3) {
                            ivLeftTopHint.setVisibility(View.VISIBLE);
                        } else {
                            ivLeftTopHint.setVisibility(View.GONE);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        ivLeftTopHint.setVisibility(View.GONE);
                    }
                } else {
                    ivLeftTopHint.setVisibility(View.GONE);
                }

                // Clamped so any type above 2 uses entry 2 of strFavourType.
                int typeNumber = Math.min(CommonUtils.parseIntOrZero(mDataList.get(position).getFavourList().get(i).getType()), 2);
                boolean isNewFavour = mDataList.get(position).getFavourList().get(i).getNewFlag().equals("1");
                boolean isPartProduct = mDataList.get(position).getFavourList().get(i).getPartProductFlag().equals("1");
                // Label priority: new-user plus part-product first, then new-user alone, then
                // part-product alone, otherwise the type name from the array.
                String typeName = isNewFavour && isPartProduct ? mContext.getString(R.string.MyFavour_NewAndPartHint) :
                        isNewFavour ? mContext.getString(R.string.MyFavour_NewFlagHint) :
                                isPartProduct ? mContext.getString(R.string.MyFavour_PartProductHint) :
                                        mContext.getResources().getStringArray(R.array.strFavourType)[typeNumber];
                TextView typeMessage = view_favour_card.findViewById(R.id.tvFavourType);
                typeMessage.setText(typeName);

                // 金额
                TextView mnyFavour = view_favour_card.findViewById(R.id.tvMnyFavour);
                mnyFavour.setText(mDataList.get(position).getFavourList().get(i).getMnyFavour());

                // 使用时间
                TextView tvTimeHint = view_favour_card.findViewById(R.id.tvFavourUseTime);
                String strTimeHint = getString(R.string.MyFavour_ListTimeHint,
                        mDataList.get(position).getFavourList().get(i).getTimeBegin(),
                        mDataList.get(position).getFavourList().get(i).getTimeEnd());
                tvTimeHint.setText(strTimeHint);

                // 金额限制
                TextView tvMnyLimitHint = view_favour_card.findViewById(R.id.tvFavourLimit);
                String strMnyLimitHint = String.format(getString(R.string.MyFavour_MoneyLimit),
                        mDataList.get(position).getFavourList().get(i).getMnyLimit());
                tvMnyLimitHint.setText(strMnyLimitHint);

                // 领取卡
                TextView tvReceiveBtnHint = view_favour_card.findViewById(R.id.tvReceiveCard);
                // The button text is chosen by tab, and the click handler below branches on this
                // same text, so labels and checks must stay in step.
                if (iCurType == PAGE_FAVOUR_NO_EFFECT) {  // 还没生效
                    tvReceiveBtnHint.setText(getString(R.string.MyFavour_BtnToLook));
                } else if (iCurType == PAGE_FAVOUR_EXPIRED) {  // 已经过期
                    tvReceiveBtnHint.setText(R.string.MyFavour_BtnExpired);
                }else {  // 可使用状态 则提示 "立即使用"
                    tvReceiveBtnHint.setText(getString(R.string.MyFavour_BtnToUse));
                }
                // The tag carries the card index; the row position comes from the final parameter
                // captured by the listener.
                tvReceiveBtnHint.setTag(i);
                tvReceiveBtnHint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int index = CommonUtils.parseIntOrZero(view.getTag().toString());
                        String strFavourType = mDataList.get(position).getFavourList().get(index).getType();
                        TextView textView = (TextView) view;
                        String strBtnHint = textView.getText().toString();
                        // Only type "1" coupons with a "use" or "look" label open the coupon's
                        // product page; other non-expired coupons go to the seller's home page.
                        if ((strBtnHint.equals(getString(R.string.MyFavour_BtnToUse)) || strBtnHint.equals(getString(R.string.MyFavour_BtnToLook))) && strFavourType.equals("1")) {
                            Intent intent = new Intent(mContext, FavourProductActivity.class);
                            intent.putExtra("favourId", mDataList.get(position).getFavourList().get(index).getFavourId());
                            intent.putExtra("sellerId", mDataList.get(position).getSellerId());
                            intent.putExtra("type", Math.min(2, CommonUtils.parseIntOrZero(strFavourType)));
                            intent.putExtra("money", String.format(getString(R.string.FavourProduct_FavourMoney),
                                    mDataList.get(position).getFavourList().get(index).getMnyLimit(),
                                    mDataList.get(position).getFavourList().get(index).getMnyFavour()));
                            // The start date is passed only for a not-yet-effective coupon
                            // ("look"), and the end date only for a usable one ("use"); the other
                            // gets an empty string.
                            intent.putExtra("timeBegin", strBtnHint.equals(getString(R.string.MyFavour_BtnToLook)) ?
                                    mDataList.get(position).getFavourList().get(index).getTimeBegin() : "");
                            intent.putExtra("timeEnd", strBtnHint.equals(getString(R.string.MyFavour_BtnToUse)) ?
                                    mDataList.get(position).getFavourList().get(index).getTimeEnd() : "");
                            // canNotUse is true when the seller row's new-user flag is "0" and the
                            // coupon is a new-user coupon.
                            boolean b1 = mDataList.get(position).getNewUserFlag().equals("0");
                            boolean b2 = mDataList.get(position).getFavourList().get(index).getNewFlag().equals("1");
                            intent.putExtra("canNotUse", b1 && b2);
                            intent.putExtra("status", true);
                            mContext.startActivity(intent);
                        } else if (!textView.getText().equals(getString(R.string.MyFavour_BtnExpired))){
                            Intent intent = new Intent(mContext, SellerHomeFragmentActivity.class);
                            intent.putExtra("id", mDataList.get(position).getSellerId());
                            mContext.startActivity(intent);
                        }
                    }
                });

                LinearLayout layFavourBackground = view_favour_card.findViewById(R.id.layFavourBackground);
                TextView tvRmbFlag = view_favour_card.findViewById(R.id.tvRmbFlag);
                TextView layFavourFreight = view_favour_card.findViewById(R.id.layFavourFreight);
                // The expired tab grays out the card and shows the button as small plain text;
                // other tabs use the normal colors and the button background.
                if (iCurType == PAGE_FAVOUR_EXPIRED) {
                    layFavourBackground.setBackground(mContext.getResources().getDrawable(R.drawable.bg_my_favour_list_gray));
                    typeMessage.setTextColor(mContext.getResources().getColor(R.color.clColor76));
                    tvRmbFlag.setTextColor(mContext.getResources().getColor(R.color.clColor76));
                    mnyFavour.setTextColor(mContext.getResources().getColor(R.color.clColor76));
                    tvTimeHint.setTextColor(mContext.getResources().getColor(R.color.clColor76));
                    tvMnyLimitHint.setTextColor(mContext.getResources().getColor(R.color.clColor76));
                    layFavourFreight.setTextColor(mContext.getResources().getColor(R.color.clColor76));
                    tvReceiveBtnHint.setTextColor(mContext.getResources().getColor(R.color.clColor76));
                    tvReceiveBtnHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tvReceiveBtnHint.setBackground(null);
                } else {
                    layFavourBackground.setBackground(mContext.getResources().getDrawable(R.drawable.bg_my_favour_list));
                    typeMessage.setTextColor(mContext.getResources().getColor(R.color.colorFavourText));
                    tvRmbFlag.setTextColor(mContext.getResources().getColor(R.color.colorFavourText));
                    tvTimeHint.setTextColor(mContext.getResources().getColor(R.color.colorFavourText));
                    tvMnyLimitHint.setTextColor(mContext.getResources().getColor(R.color.colorFavourText));
                    layFavourFreight.setTextColor(mContext.getResources().getColor(R.color.colorFavourText));
                    tvReceiveBtnHint.setTextColor(mContext.getResources().getColor(R.color.white));
                    tvReceiveBtnHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    tvReceiveBtnHint.setBackground(mContext.getResources().getDrawable(R.drawable.bg_favour_list_button));
                }

                // 超过ITEM_NUMS_OPEN 优惠卡添加到more 布局
                if (i < ITEM_NUMS_OPEN) {
                    layFavourList.addView(view_favour_card);
                } else {
                    lyFavourListMore.addView(view_favour_card);
                }
            }

            // more 展开覆合
            LinearLayout layMore = (LinearLayout) holder.findView(R.id.layLookMore);
            TextView tvMoreHint = (TextView) holder.findView(R.id.tvMoreHint);
            // Example: 5 coupons show the "more" bar with more_nums = 3 in the unfold hint; with 2
            // or fewer the bar is hidden.
            layMore.setVisibility(mDataList.get(position).getFavourList().size() > ITEM_NUMS_OPEN ? View.VISIBLE : View.GONE);
            lyFavourListMore.setVisibility(mDataList.get(position).getIsOpen() ? View.VISIBLE : View.GONE);
            int more_nums = mDataList.get(position).getFavourList().size() - ITEM_NUMS_OPEN;
            if (mDataList.get(position).getIsOpen()) {
                tvMoreHint.setText(getString(R.string.MyFavour_MoreFoldHint));
            } else {
                tvMoreHint.setText(String.format(getString(R.string.MyFavour_MoreOpenHint),more_nums));
            }
            layMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The fold state lives in the bean, so it survives view recycling; the whole
                    // list redraws to apply it.
                    mDataList.get(position).setIsOpen(!mDataList.get(position).getIsOpen());
                    adapter.notifyDataSetChanged(); // 提示adapter更新,更新可能影响其他不需要更新的item
                }
            });
            return holder.getRootView();
        }
    }

    private FrameLayout layAll;
    /**
     * Container that the loading view is bound to, and that also hosts the empty-data view.
     */
    private LinearLayout layDisAll;
    private SmartRefreshLayout refreshLayout;
    private HandlerThread handlerFavour;

    private FavourCardAdapter adapter;
    private TextView tvCanUse, tvInvalidSoon, tvNoEffect, tvExpired;  // 可使用 -- 已失效
    private ImageView ivSwitchLine;  // 切换的下划线
    /**
     * Width of one tab slot, a quarter of the screen width, used as the underline's step.
     */
    private int indicatorWidth = 0;
    /**
     * Start index for the next underline animation; set after every move.
     */
    private int iLastSelectIndex = 0;  // 下划线当前所在的位置
    private MyFavourBean myFavourBean;


    /**
     * 没有数据
     * @param bShow
     */
    private void ShowNullData(boolean bShow, String strTipHint) {
        // Reuses the view with id layNullData if it exists; otherwise a NullDataLayout is created
        // and added to layDisAll. The refresh list is hidden whenever the empty view is shown.
        View NullDataLayout = findViewById(R.id.layNullData);
        refreshLayout.setVisibility(bShow ? View.GONE : View.VISIBLE);
        if (bShow) {
            if (NullDataLayout != null) {
                NullDataLayout.setVisibility(View.VISIBLE);
            } else {
                NullDataLayout = new NullDataLayout(this);
                NullDataLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                layDisAll.addView(NullDataLayout);
            }

            // The empty view must contain a tvTip text view; the image above the text is set each
            // time it is shown.
            TextView tip = NullDataLayout.findViewById(R.id.tvTip);
            tip.setText(strTipHint);
            Drawable drawable= getResources().getDrawable(R.drawable.bg_new_favour_null_data);
            // setCompoundDrawables draws using the drawable's bounds, so without setBounds the
            // image would have no size.
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            tip.setCompoundDrawables(null, drawable,null,null);
        }else {
            if (NullDataLayout != null)
                NullDataLayout.setVisibility(View.GONE);
        }
    }

    private void getMyFavourListData(boolean showLoading) {
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("userId", AppConstants.userName);
            bodyObject.put("userPwd", AppConstants.loginPwd);
            bodyObject.put("type", iCurType + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // showLoading is true on first load and on tab switches, and false on pull-to-refresh,
        // where the refresh header already shows progress.
        handlerFavour.requestWithLoading(showLoading, "getUserFavourListNew", bodyObject.toString());
    }

    /**
     * 根据当前tag 切换 正在使用的感觉
     */
    private void selectNavSelection() {
        // Types 1 to 4 map to tab indexes 0 to 3; all tabs are reset to the normal color and then
        // the selected one is highlighted.
        int selectIndex = iCurType - 1;
        TextView[] viewArray = new TextView[]{tvCanUse, tvInvalidSoon, tvNoEffect, tvExpired};
        for (int i = 0; i < viewArray.length; i++) {
            viewArray[i].setTextColor(getResources().getColor(R.color.clColor333));
        }
        viewArray[selectIndex].setTextColor(getResources().getColor(R.color.clSortHeaderFocus));

        // 动画 移动
        TranslateAnimation animation = new TranslateAnimation(
                indicatorWidth * iLastSelectIndex,
                indicatorWidth * selectIndex,
                0f,
                0f
        );
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(200);
        // The animation does not move the view's layout, so fillAfter keeps the underline at its
        // end point. The next move starts from iLastSelectIndex. Example: 1080 px screen, slot
        // 270, tab 0 to tab 2 slides from 0 to 540.
        animation.setFillAfter(true);
        ivSwitchLine.startAnimation(animation);
        iLastSelectIndex = selectIndex;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCanUse:
            case R.id.tvInvalidSoon:
            case R.id.tvNoEffect:
            case R.id.tvExpired:
                // Each tab's tag holds its type value as text.
                int type = CommonUtils.parseIntOrZero(view.getTag().toString());
                // Tapping the tab that is already selected neither animates nor reloads.
                if (type != iCurType) {
                    iCurType = type;
                    selectNavSelection();
                    getMyFavourListData(true);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favour);

        initTitle(R.string.Title_MyFavourList);
        setTitleMenu(null, null);

        tvCanUse = findViewById(R.id.tvCanUse);
        tvInvalidSoon = findViewById(R.id.tvInvalidSoon);
        tvNoEffect = findViewById(R.id.tvNoEffect);
        tvExpired = findViewById(R.id.tvExpired);
        tvCanUse.setOnClickListener(this);
        tvInvalidSoon.setOnClickListener(this);
        tvNoEffect.setOnClickListener(this);
        tvExpired.setOnClickListener(this);

        ivSwitchLine = findViewById(R.id.ivSwitchLine);
        indicatorWidth = CommonUtils.getScreenWidth(this) / 4;
        ViewGroup.LayoutParams layoutParams = ivSwitchLine.getLayoutParams();
        // The underline is 30 dp narrower than its tab slot.
        layoutParams.width = indicatorWidth - CommonUtils.dpToPx(this, 30.0);
        ivSwitchLine.setLayoutParams(layoutParams);

        layAll = findViewById(R.id.layAll);
        layDisAll = findViewById(R.id.layDisAll);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Only pull-down reload is used; each request returns the full list for the tab.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getMyFavourListData(false);
            }
        });
        handlerFavour = new HandlerThread(this, true);
        handlerFavour.bindLoadingView(layAll, layDisAll);
        handlerFavour.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int status, int error, String message) {
                // Any non-empty server message is shown; the refresh header is stopped on failure
                // as well as on success.
                if (message.length() > 0)
                    CommonUtils.showLongToast(MyFavourActivity.this, message);
                refreshLayout.finishRefresh();
            }

            @Override
            public void ProcessStatusSuccess(JSONObject returnData) throws Exception {
                Gson gson = new Gson();
                // The payload is under the "returnData" key of the reply object.
                myFavourBean = gson.fromJson(returnData.getJSONObject("returnData").toString(), MyFavourBean.class);
                // Every seller starts folded after each load, including after tab switches.
                for (int i = 0; i < myFavourBean.getSellerList().size(); i++) {
                    myFavourBean.getSellerList().get(i).setIsOpen(false);
                }
                adapter.setData(myFavourBean.getSellerList());
                adapter.notifyDataSetChanged();
                if (myFavourBean.getSellerList().size() > 0) {
                    ShowNullData(false, "");
                } else {
                    ShowNullData(true, getResources().getString(R.string.my_favourlist_null_data));
                }
                refreshLayout.finishRefresh();
            }
        });

        // The adapter must exist before the first request, because the success callback registered
        // above uses it.
        ListView lvFavour = findViewById(R.id.lvFavour);
        adapter = new FavourCardAdapter(this);
        lvFavour.setAdapter(adapter);

        getMyFavourListData(true);
    }
}
