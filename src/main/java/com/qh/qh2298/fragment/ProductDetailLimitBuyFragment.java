/*
 * Shows a flash-sale panel for one product: sale price, struck-through old price, minimum
 * quantity, title, share button and a day/hour/minute/second countdown. The status passed to
 * newInstance picks one of four looks, and onCreateView builds it. The countdown and buying looks
 * then tick once a second through a Handler that calls showCountDownTime or showBuyingTime. Each
 * tick compares the offset-adjusted clock with the sale's begin or end time from the bean's
 * limit-buy map. Once that time is reached, the fragment passes the next status to the hosting
 * activity's callback instead of switching by itself. onAttach must store the bean before
 * onCreateView reads it.
 */
package com.qh.qh2298.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.utils.CommonUtils;
import com.qh.qh2298.ProductDetailBean;
import com.qh.qh2298.ProductDetailFragmentActivity;
import com.qh.qh2298.R;
import com.qh.qh2298.util.ProductDetailLimitBuyDao;
import com.qh.widget.BaseFragment;
import com.qh.widget.MyImageTextView;
import com.qh.widget.ShareDialog;

import java.util.Date;
import java.util.Map;

public class ProductDetailLimitBuyFragment extends BaseFragment {

    /**
     * Status codes shared with the hosting activity's status callback; newInstance stores one
     * under the "status" argument and onCreateView switches on it.
     */
    public final static int STATUS_FAVOR_COUNTDOWN = 2;
    public final static int STATUS_FAVOR_BUYING = 3;
    public final static int STATUS_FAVOR_NO_PRODUCT = 4;
    public final static int STATUS_FAVOR_FINISH = 5;

    /**
     * Message codes for the countdown handler; each one selects which deadline the next tick
     * checks.
     */
    private final static int MSG_COUNT_DOWN = 101;
    private final static int MSG_BUYING = 102;

    /**
     * Pattern used to parse the map's timeBegin and timeEnd strings, so both must be written in
     * this form.
     */
    public final static String DEFAULT_FORMAT = "yyyy/MM/dd HH:mm:ss";

    /**
     * Stays at the countdown look when the fragment has no arguments.
     */
    private int iStatus = STATUS_FAVOR_COUNTDOWN;

    private ProductDetailLimitBuyDao.ChangeLimitBuystatus mListener;
    private ProductDetailBean bean;
    private TextView tvDay, tvHour, tvMinute, tvSecond;
    private ShareDialog dialog;
    private LinearLayout layoutPriceRange;


    /**
     * Each handled message draws one tick, and the drawing method decides whether to post the next
     * one. A tick that arrives after the fragment has lost its activity is dropped, and that also
     * ends the chain.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerCountDown = new Handler() {
        public void handleMessage(Message msg) {

            if (getActivity() == null) {
                return;
            }

            switch (msg.what) {
                case MSG_COUNT_DOWN:

                    showCountDownTime();

                    break;
                case MSG_BUYING:
                    showBuyingTime();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Pads values below 10 to two digits, e.g. 7 gives "07" and 12 gives "12"; values of 100 or
     * more are printed in full.
     */
    private String TimeNumberProcess(long iNumber) {

        if (iNumber < 10) {

            return "0" + iNumber;
        } else {

            return "" + iNumber;
        }
    }

    /**
     * Keeps the status in the fragment arguments so onCreate can read it back, also after the
     * fragment is recreated.
     */
    public static ProductDetailLimitBuyFragment newInstance(int _iStatus) {

        ProductDetailLimitBuyFragment fragment = new ProductDetailLimitBuyFragment();
        Bundle args = new Bundle();
        args.putInt("status", _iStatus);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets all four countdown fields to "00" for the finished look.
     */
    private void showBuyFinish() {
        tvDay.setText(TimeNumberProcess(0));
        tvHour.setText(TimeNumberProcess(0));
        tvMinute.setText(TimeNumberProcess(0));
        tvSecond.setText(TimeNumberProcess(0));
    }

    /**
     * Counts down to the sale end. While the offset-adjusted now is before timeEnd, it draws the
     * remaining time and schedules the next MSG_BUYING tick one second later. Once timeEnd is
     * reached, it asks the activity to switch to STATUS_FAVOR_FINISH and posts no further tick.
     */
    private void showBuyingTime() {
        long offsetTime = bean.getOffsetTime();
        String mLimitTime = (String) bean.getMapLimitBuy().get("timeEnd");
        // Adds the bean's offset to the device clock, and the comparison below uses that sum.
        long currentTime = (new Date()).getTime() + offsetTime;
        Date date = new Date(currentTime);
        if (date.before(CommonUtils.parseDateWithFormat(mLimitTime, DEFAULT_FORMAT))) {
            long timeRemaining = CommonUtils.parseDateWithFormat(mLimitTime, DEFAULT_FORMAT).getTime() - currentTime;
            showTime(timeRemaining);
            handlerCountDown.sendEmptyMessageDelayed(MSG_BUYING, 1000);
        } else {
            mListener.intentToBuyStatus(STATUS_FAVOR_FINISH);
        }
    }


    /**
     * Runs the same loop as showBuyingTime but against timeBegin; when the start is reached, the
     * activity is told to move to STATUS_FAVOR_BUYING.
     */
    private void showCountDownTime() {

        long offsetTime = bean.getOffsetTime();
        String limitBuyTime = (String) bean.getMapLimitBuy().get("timeBegin");
        long currentTime = (new Date()).getTime() + offsetTime;
        Date startDate = new Date(currentTime);

        if (startDate.before(CommonUtils.parseDateWithFormat(limitBuyTime, DEFAULT_FORMAT))) {
            long timeRemaining = CommonUtils.parseDateWithFormat(limitBuyTime, DEFAULT_FORMAT).getTime() - currentTime;
            showTime(timeRemaining);
            handlerCountDown.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
        } else {
            mListener.intentToBuyStatus(STATUS_FAVOR_BUYING);
        }
    }

    /**
     * Splits milliseconds into whole days, hours, minutes and seconds by peeling off each unit's
     * remainder. The unit products stay within int range (a day is 86,400,000 ms). Example:
     * 90,061,000 ms gives 1 day; the remainder 3,661,000 gives 1 hour; 61,000 gives 1 minute;
     * 1,000 gives 1 second, shown as 01 01 01 01. Leftover milliseconds are dropped.
     */
    private void showTime(long timeRemaining) {
        long day = timeRemaining / (24 * 60 * 60 * 1000);
        long afterFormatDay = timeRemaining - day * 24 * 60 * 60 * 1000;

        long hour = afterFormatDay / (60 * 60 * 1000);
        long afterFormatHour = afterFormatDay - hour * 60 * 60 * 1000;

        long minute = afterFormatHour / (60 * 1000);
        long afterFormatMinute = afterFormatHour - minute * 60 * 1000;

        long second = afterFormatMinute / (1000);

        tvDay.setText(TimeNumberProcess(day));
        tvHour.setText(TimeNumberProcess(hour));
        tvMinute.setText(TimeNumberProcess(minute));
        tvSecond.setText(TimeNumberProcess(second));
    }

    /**
     * Returns the text between the first strStart and the first strEnd, or an empty string when
     * either is absent; e.g. "a[b]c" with "[" and "]" gives "b". The first strEnd must not begin
     * before the first strStart ends, or substring throws.
     */
    public String getInsideString(String str, String strStart, String strEnd) {
        if (!str.contains(strStart)) {
            return "";
        }
        if (!str.contains(strEnd)) {
            return "";
        }
        int strStartIndex = str.indexOf(strStart);
        int strEndIndex = str.indexOf(strEnd);
        String result = str.substring(strStartIndex + strStart.length(), strEndIndex);
        return result;
    }



    /**
     * Takes both the product bean and the status callback from the host, so the host must be a
     * ProductDetailFragmentActivity that also implements ChangeLimitBuystatus, or a cast throws.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        bean = ((ProductDetailFragmentActivity) activity).getProductDao();
        mListener = (ProductDetailLimitBuyDao.ChangeLimitBuystatus) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            iStatus = getArguments().getInt("status");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so no container-supplied layout parameters are applied to the
        // root.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_product_detail_limit_buy, null);


        //View Top

        final LinearLayout layAll = (LinearLayout) rootView.findViewById(R.id.layAll);
        LinearLayout layoutCountDown = (LinearLayout) rootView.findViewById(R.id.layoutCountDown);
        TextView limitImage = (TextView) rootView.findViewById(R.id.limitImage);
        final TextView layoutNull = (TextView) rootView.findViewById(R.id.layoutNull);
        RelativeLayout layoutPrice = (RelativeLayout) rootView.findViewById(R.id.layoutPrice);
        TextView tvPrice = (TextView) rootView.findViewById(R.id.tvPrice);
        // limitPrice, limitBeginNums, clientHint and freePostage are read from the bean's
        // limit-buy map, so the map must hold them for this view to build.
        tvPrice.setText((String) bean.getMapLimitBuy().get("limitPrice"));
        TextView tvOldPrice = (TextView) rootView.findViewById(R.id.tvOldPrice);
        tvOldPrice.setText(bean.getPriceOld());
        // setFlags replaces the paint's whole flag set with just strike-through.
        tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        final TextView tvNums = (TextView) rootView.findViewById(R.id.tvNums);
        tvNums.setText(String.format(getString(R.string.ProductDetail_Num_Least), bean.getMapLimitBuy().get("limitBeginNums")));
        final TextView tvStatus = (TextView) rootView.findViewById(R.id.tvStatus);
        tvDay = (TextView) rootView.findViewById(R.id.tvDay);
        tvHour = (TextView) rootView.findViewById(R.id.tvHour);
        tvMinute = (TextView) rootView.findViewById(R.id.tvMinute);
        tvSecond = (TextView) rootView.findViewById(R.id.tvSecond);


        //设置限时抢购商品标题
        MyImageTextView tvProductTitle = (MyImageTextView) rootView.findViewById(R.id.tvProductTitle);
        String imageTag;
        imageTag = bean.getProductTitle();
        SpannableString ss = new SpannableString(imageTag);
        tvProductTitle.setMText(ss);
        tvProductTitle.setTextSize(14);
        tvProductTitle.setMaxTextLine(2);
        tvProductTitle.setNextLineLeftPadding(CommonUtils.dpToPx(getActivity(), 10.0));
        tvProductTitle.setTextColor(getResources().getColor(R.color.clColor333));

        // The hint row is made visible only for a non-empty hint; otherwise it keeps the layout's
        // own visibility.
        if (((String) bean.getMapLimitBuy().get("clientHint")).length() > 0) {
            TextView tvClientHint = (TextView) rootView.findViewById(R.id.tvClientHint);
            tvClientHint.setText((String) bean.getMapLimitBuy().get("clientHint"));
            tvClientHint.setVisibility(View.VISIBLE);
        }

        RelativeLayout layShare = (RelativeLayout) rootView.findViewById(R.id.layShare);
        // Builds a new ShareDialog on each tap from the product title, a share hint, the first
        // entry of the product's image list and a detail URL built from the product id; the image
        // list must not be empty.
        layShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = String.format("https://m.store.example/detail/%s", bean.getProductId());
                dialog = new ShareDialog(getActivity(),
                        bean.getProductTitle(),
                        getString(R.string.Share_ProductHint),
                        (String) (bean.getListImage().get(0).get("image")), url, "");
                dialog.show();
            }
        });


        // Only the countdown and buying looks start a tick loop. The sold-out look hides the
        // countdown row but still runs the end-time loop, so the move to finished still happens.
        // The finished look shows zeros and starts no loop.
        switch (iStatus) {
            case STATUS_FAVOR_COUNTDOWN:
                //未开始
                tvStatus.setText(getActivity().getString(R.string.productDetail_limit_buy_not_start));
                layAll.setBackgroundResource(R.color.clColorGreen);
                showCountDownTime();
                break;
            case STATUS_FAVOR_BUYING:
                //开始
                tvStatus.setText(getActivity().getString(R.string.productDetail_limit_buy_start));
                layAll.setBackgroundResource(R.color.red);
                showBuyingTime();
                break;
            case STATUS_FAVOR_NO_PRODUCT:
                //售罄
                layAll.setBackgroundResource(R.color.red);
                layoutNull.setVisibility(View.VISIBLE);
                layoutNull.setText("已售罄");
                layoutNull.setBackgroundResource(R.color.clProductDetailRed);
                tvNums.setBackgroundResource(R.color.clProductDetailRed);
                layoutCountDown.setVisibility(View.GONE);
                showBuyingTime();
                break;
            case STATUS_FAVOR_FINISH:
                //已结束
                limitImage.setBackground(getResources().getDrawable(R.drawable.limit));
                limitImage.setTextColor(getResources().getColor(R.color.white));
                layAll.setBackgroundResource(R.color.clColorDF);
                layoutNull.setVisibility(View.VISIBLE);
                layoutNull.setText("活动已结束");
                layoutCountDown.setVisibility(View.GONE);

                showBuyFinish();
                break;
        }


        //设置包邮
        Map<String, String> addressId = bean.getMapLimitBuy();
        if (addressId.get("freePostage").equals("1")) {
            rootView.findViewById(R.id.freePost).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.freePost).setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Drops every pending tick so no countdown drawing runs against the destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handlerCountDown.removeCallbacksAndMessages(null);
    }


}
