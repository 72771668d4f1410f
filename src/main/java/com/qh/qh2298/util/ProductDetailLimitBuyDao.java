/*
 * Decides which product-detail panel and buy-button behaviour to show for a product that may be in
 * a timed limited-buy sale, using one shared status field. setCurrentStatus computes
 * mCurrentStatus from the sale window, a time offset and the remaining count, or
 * FreshLimitBuyStatus sets it directly. AddLimitBuyFragment and initBottomButton only read that
 * field, so the status must be set before they are called. Tapping the original-price button runs
 * IntentToProductOrginal, which swaps in the original-price fragment and rewires the button to buy
 * directly.
 */
package com.qh.qh2298.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.qh.qh2298.ProductDetailFragmentActivity;
import com.qh.qh2298.R;
import com.qh.qh2298.fragment.ProductDetailLimitBuyFragment;
import com.qh.qh2298.fragment.ProductDetailOrginalFragment;
import com.app.utils.CommonUtils;
import com.qh.widget.BaseFragment;

import java.util.Date;

/**
 * The activity passed in must be a ProductDetailFragmentActivity, because the button handlers cast
 * it to that type.
 */
public class ProductDetailLimitBuyDao {
    /**
     * 正常 普通商品
     */
    private static final int STATUS_NORMAL_ORIGNAL = 0;
    /**
     * 正常 优惠倒计时
     */
    private static final int STATUS_NORMAL_COUNTDOWN = 1;
    /**
     * 优惠 优惠倒计时（未开抢）
     */
    private static final int STATUS_FAVOUR_COUNTDOWN = 2;
    /**
     * 优惠 优惠抢购中（已开抢）
     */
    public static final int STATUS_FAVOUR_BUYING = 3;
    /**
     * 优惠 优惠无货（抢完结束）
     */
    private static final int STATUS_FAVOUR_NO_PRODUCT = 4;
    /**
     * 优惠 商品返回原价（活动结束商品继续出售，需要按照原价商品出售）
     */
    private static final int STATUS_FAVOUR_FINISH = 5;

    // 活动时间格式
    private static final String DEFAULT_FORMAT = "yyyy/MM/dd HH:mm:ss";
    /**
     * 商品类型：普通商品 0 / 活动商品 1
     */
    private int mProductType;
    /**
     * One of the STATUS_ constants; it is 0 (normal original price) until one of the status
     * setters writes it.
     */
    private int mCurrentStatus;

    private FragmentActivity mActivity;
    private Button btnProductBuy;
    private int mContainerId;

    public ProductDetailLimitBuyDao(FragmentActivity ai_Activity, int al_ProductType, int ai_ContainerId,
                                    Button btnBuy) {
        this.mActivity = ai_Activity;
        this.mProductType = al_ProductType;
        this.mContainerId = ai_ContainerId;
        btnProductBuy = btnBuy;
    }

    /**
     * Both normal statuses use the original-price fragment, with argument 0 for plain and 1 for
     * countdown; the four sale statuses use the limit-buy fragment and pass it the status value
     * itself.
     */
    public void AddLimitBuyFragment() {
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        BaseFragment mBaseFragment = null;
        switch (mCurrentStatus) {
            case STATUS_NORMAL_ORIGNAL:
                System.out.println("STATUS_NORMAL_ORIGNAL");
                mBaseFragment = ProductDetailOrginalFragment.newInstance(0);
                break;
            case STATUS_NORMAL_COUNTDOWN:
                System.out.println("STATUS_NORMAL_COUNTDOWN");
                mBaseFragment = ProductDetailOrginalFragment.newInstance(1);
                break;
            case STATUS_FAVOUR_COUNTDOWN:
                System.out.println("STATUS_FAVOUR_COUNTDOWN");
                mBaseFragment = ProductDetailLimitBuyFragment.newInstance(STATUS_FAVOUR_COUNTDOWN);
                break;
            case STATUS_FAVOUR_BUYING:
                System.out.println("STATUS_FAVOUR_BUYING");
                mBaseFragment = ProductDetailLimitBuyFragment.newInstance(STATUS_FAVOUR_BUYING);
                break;
            case STATUS_FAVOUR_NO_PRODUCT:
                System.out.println("STATUS_FAVOUR_NO_PRODUCT");
                mBaseFragment = ProductDetailLimitBuyFragment.newInstance(STATUS_FAVOUR_NO_PRODUCT);
                break;
            case STATUS_FAVOUR_FINISH:
                System.out.println("STATUS_FAVOUR_FINISH");
                mBaseFragment = ProductDetailLimitBuyFragment.newInstance(STATUS_FAVOUR_FINISH);
                break;
            default:
                break;
        }
        ft.replace(mContainerId, mBaseFragment);
        // commitAllowingStateLoss lets the swap run even after the activity has saved its state,
        // though the change may then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * 更新当前活动状态
     *
     * @param limitBuystatus 当前活动状态
     */
    public void FreshLimitBuyStatus(int limitBuystatus) {
        // Skips the time checks in setCurrentStatus; pass one of the STATUS_ constants so the
        // fragment and button methods act on it.
        this.mCurrentStatus = limitBuystatus;
    }

    /**
     * 初始化下边按钮
     */
    public void initBottomButton() {
        // Sale statuses that can't be bought at the sale price (not started, sold out, ended)
        // relabel the button and switch to the original-price view on tap. The other three keep
        // the label and go straight to buying. A value outside the constants leaves the button
        // untouched.
        switch (mCurrentStatus) {
            case ProductDetailLimitBuyDao.STATUS_FAVOUR_NO_PRODUCT: // 优惠无货
            case STATUS_FAVOUR_FINISH: //优惠商品继续售卖
            case STATUS_FAVOUR_COUNTDOWN: // 优惠未开抢
                btnProductBuy.setText(mActivity.getString(R.string.ProductDetail_BtnProductOriginal));
                btnProductBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentToProductOrginal(R.id.layContainer);
                    }
                });
                break;
            case STATUS_FAVOUR_BUYING: // 优惠进行中
            case STATUS_NORMAL_ORIGNAL: // 普通商品
            case STATUS_NORMAL_COUNTDOWN: // 普通优惠未开售
                btnProductBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ProductDetailFragmentActivity) mActivity).IntentToProductBuy();
                    }
                });
                break;
        }
    }

    public int getCurrentStatus() {
        return mCurrentStatus;
    }

    /**
     * 刷新限时抢购商品状态
     */
    public void setCurrentStatus(String beginTime, String endTime, long moEpr, int buyCount) {
        // An empty or null end time means there is no sale, whatever the other arguments are.
        if (TextUtils.isEmpty(endTime)) { // 没有活动的正常商品
            mCurrentStatus = STATUS_NORMAL_ORIGNAL;
        } else { //服务器当前时间
            Date beginDate;
            Date endDate;
            long moEpry;
            Date currentDate = new Date();
            // moEpr is added to the device clock in milliseconds; for example, 5000 makes the
            // reference time five seconds after the device time.
            moEpry =  currentDate.getTime() + moEpr;
            Date moEprDate = new Date(moEpry);
            // 开始时间(beginTime)
            beginDate = CommonUtils.parseDate(beginTime, DEFAULT_FORMAT);
            // 结束时间(endTime)
            endDate = CommonUtils.parseDate(endTime, DEFAULT_FORMAT);
            // before() is strict, so a reference time equal to beginDate falls into the in-sale
            // branch. Product type 0 gives the normal countdown, and any other type gives the sale
            // countdown.
            if (moEprDate.before(beginDate)) {// 优惠倒计时
                if (mProductType == 0) { // 普通商品
                    mCurrentStatus = STATUS_NORMAL_COUNTDOWN;
                } else { // 活动商品
                    mCurrentStatus = STATUS_FAVOUR_COUNTDOWN;
                }

            } else if (moEprDate.before(endDate)) {// 目前时间早于结束时间，那么还没有到结束

                // Inside the window only stock matters, and product type is not checked: buyCount
                // 3 gives STATUS_FAVOUR_BUYING, while 0 or a negative count gives sold out.
                if (buyCount > 0) {// 有货可以抢
                    mCurrentStatus = STATUS_FAVOUR_BUYING;
                } else {// 无货
                    mCurrentStatus = STATUS_FAVOUR_NO_PRODUCT;
                }


            } else {// 优惠结束
                // At or after the end time, type 0 returns to plain original price; other types
                // get the finished status, which still sells at original price.
                if (mProductType == 0) { // 普通商品
                    mCurrentStatus = STATUS_NORMAL_ORIGNAL;
                } else {
                    mCurrentStatus = STATUS_FAVOUR_FINISH;
                }

            }
        }
    }

    /**
     * 加载原价商品详情Fragment (变为购买原价商品)
     *
     * @param ai_ContainerId 容器ID
     */
    private void IntentToProductOrginal(int ai_ContainerId) {
        // Argument 1, the countdown view, is used only when the sale has not started; every other
        // status uses 0.
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        int index;
        if (mCurrentStatus == STATUS_FAVOUR_COUNTDOWN) {
            index = 1;
        } else {
            index = 0;
        }
        ft.replace(ai_ContainerId, ProductDetailOrginalFragment.newInstance(index));
        ft.commitAllowingStateLoss();
        ((ProductDetailFragmentActivity) mActivity).setBuyBeforePro(true);
        //按钮改成立即购买
        btnProductBuy.setText(mActivity.getString(R.string.ProductDetail_BtnBuyNowHint));
        // After the switch the same button buys directly, so a second tap does not reload the
        // original-price view.
        btnProductBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ProductDetailFragmentActivity) mActivity).IntentToProductBuy();

            }
        });
    }


    /**
     * Nothing in this class implements or calls this callback.
     */
    public interface ChangeLimitBuystatus {
        /**
         * 活动状态改变
         *
         * @param li_BuyButtonStatus 当前活动状态
         */
        void intentToBuyStatus(int li_BuyButtonStatus);
    }
}
