/*
 * Shows the regular product header: title, collect/share row and a row of quantity-tier prices
 * built from the bean's price list. Any status other than STATUS_NORMAL_ORIGNAL also shows the
 * flash-sale price and a text line counting down to the sale's begin time. A Handler redraws that
 * line through showCurrentTime every second, and getFormatTime turns the remaining milliseconds
 * into text. When the start is reached, showCurrentTime or getFormatTime reports
 * STATUS_FAVOR_BUYING to the hosting activity's status callback. The bean comes from the host in
 * onAttach, with one more attempt in onCreateView.
 */
package com.qh.qh2298.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.qh.widget.ShareDialog;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class ProductDetailOrginalFragment extends BaseFragment {

    /**
     * Status values as passed to newInstance; only STATUS_NORMAL_ORIGNAL hides the flash-sale tip,
     * and STATUS_FAVOR_BUYING is what this fragment reports to the host when the sale starts.
     */
    public final static int STATUS_NORMAL_ORIGNAL = 0;
    public final static int STATUS_FAVOR_BUYING = 3;
    private final static int MSG_COUNT_DOWN = 101;

    /**
     * Stays at the plain look when no arguments are given.
     */
    public int iStatus = STATUS_NORMAL_ORIGNAL;

    private ProductDetailLimitBuyDao.ChangeLimitBuystatus mLisenter;
    private ProductDetailBean bean;
    private TextView tvCountdown;
    private ShareDialog dialog;
    private LinearLayout layoutPriceRange;

    public final static String DEFAULT_FORMAT = "yyyy/MM/dd HH:mm:ss";
    /**
     * This tick re-posts itself every second whatever showCurrentTime found. The loop ends only
     * when onDestroyView removes the message or a tick finds the fragment without an activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerCountDown = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_COUNT_DOWN:

                    if (getActivity() == null) {
                        return;
                    }

                    showCurrentTime();

                    //继续发消息
                    handlerCountDown.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Rebuilds the tier row each call: it removes the old children, then inflates one cell per
     * entry of the bean's price list. Width 0 with weight 1 gives every cell an equal share of the
     * row, so three tiers take a third each.
     */
    @SuppressLint("SetTextI18n")
    private void DisplayProductPriceRange() {
        layoutPriceRange.removeAllViews();
        List<Map<String, String>> listPriceRange = bean.getListPrice();

        for (int i = 0; i < listPriceRange.size(); i++) {
            View addedView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_product_detail_price, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = 0;
            params.weight = 1;
            addedView.setLayoutParams(params);

            TextView tvNum = addedView.findViewById(R.id.tvNum);
            // The first tier is formatted with ProductDetail_Num_Least and its min. Later tiers
            // follow three cases: an empty max gives an open-ended "≥min" label, equal min and max
            // use ProductDetail_Num_More, and anything else prints min-max. Each entry needs min,
            // max and price keys.
            if (i == 0) {
                tvNum.setText(String.format(getString(R.string.ProductDetail_Num_Least), listPriceRange.get(i).get("min")));
            } else {
                if (listPriceRange.get(i).get("max").length() <= 0) {
                    tvNum.setText("≥" + listPriceRange.get(i).get("min") + "件");
                } else if (listPriceRange.get(i).get("min").equals(listPriceRange.get(i).get("max"))) {
                    tvNum.setText(String.format(getString(R.string.ProductDetail_Num_More), listPriceRange.get(i).get("min")));
                } else {
                    tvNum.setText(listPriceRange.get(i).get("min") + "-" + listPriceRange.get(i).get("max") + "件");
                }
            }

            String sPrice = (String) (listPriceRange.get(i).get("price"));
            TextView tvPrice = addedView.findViewById(R.id.tvPrice);
            tvPrice.setText(sPrice);

            layoutPriceRange.addView(addedView);
        }
    }

    /**
     * Pads values below 10 to two digits, e.g. 5 gives "05" and 15 gives "15".
     */
    private String TimeNumberProcess(int iNumber) {

        if (iNumber < 10) {

            return "0" + iNumber;
        } else {

            return "" + iNumber;
        }
    }

    /**
     * Picks a layout by the largest non-zero unit and fills higher zero units with the
     * productDetail_limit_time_0 string. Example: 3,725,000 ms gives 0 days, 1 hour, 2 minutes and
     * 5 seconds, so the hour branch yields 01, 02 and 05 joined by the split string. Under one
     * second every unit is 0, so nothing is appended, the host is told the sale is buying, and an
     * empty string is returned.
     */
    private String getFormatTime(Context context, long timeRemaining) {

        StringBuilder formatText = new StringBuilder();

        long day = timeRemaining / (24 * 60 * 60 * 1000);
        long afterFormatDay = timeRemaining - day * 24 * 60 * 60 * 1000;

        long hour = afterFormatDay / (60 * 60 * 1000);
        long afterFormatHour = afterFormatDay - hour * 60 * 60 * 1000;

        long minute = afterFormatHour / (60 * 1000);
        long afterFormatMinute = afterFormatHour - minute * 60 * 1000;

        long second = afterFormatMinute / (1000);

        // For the positive input showCurrentTime passes, hours, minutes and seconds are already
        // below 24 or 60 after the remainder steps, so these casts keep their values.
        int iDay = (int) day;
        int iHour = (int) hour;
        int iMinute = (int) minute;
        int iSecond = (int) second;

        if (iDay > 0) {

            formatText.append(iDay);
            formatText.append(context.getString(R.string.productDetail_limit_time_day));

            formatText.append(TimeNumberProcess(iHour));
            formatText.append(context.getString(R.string.productDetail_limit_time_split));
            formatText.append(TimeNumberProcess(iMinute));
            formatText.append(context.getString(R.string.productDetail_limit_time_split));
            formatText.append(TimeNumberProcess(iSecond));
        } else if (iHour > 0) {

            formatText.append(TimeNumberProcess(iHour));
            formatText.append(context.getString(R.string.productDetail_limit_time_split));
            formatText.append(TimeNumberProcess(iMinute));
            formatText.append(context.getString(R.string.productDetail_limit_time_split));
            formatText.append(TimeNumberProcess(iSecond));
        } else if (iMinute > 0) {

            formatText.append(context.getString(R.string.productDetail_limit_time_0));
            formatText.append(context.getString(R.string.productDetail_limit_time_split));
            formatText.append(TimeNumberProcess(iMinute));
            formatText.append(context.getString(R.string.productDetail_limit_time_split));
            formatText.append(TimeNumberProcess(iSecond));
        } else if (iSecond > 0) {

            formatText.append(context.getString(R.string.productDetail_limit_time_0));
            formatText.append(context.getString(R.string.productDetail_limit_time_split));
            formatText.append(context.getString(R.string.productDetail_limit_time_0));
            formatText.append(context.getString(R.string.productDetail_limit_time_split));
            formatText.append(TimeNumberProcess(iSecond));
        } else {

            mLisenter.intentToBuyStatus(STATUS_FAVOR_BUYING);
        }

        return formatText.toString();
    }

    /**
     * Keeps the status in the fragment arguments so onCreate restores it, also when the fragment
     * is recreated.
     */
    public static ProductDetailOrginalFragment newInstance(int _iStatus) {

        ProductDetailOrginalFragment fragment = new ProductDetailOrginalFragment();
        Bundle args = new Bundle();
        args.putInt("status", _iStatus);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Draws one tick. While the offset-adjusted now is before timeBegin, it sets the countdown
     * text to the not-started label, three spaces and the formatted remaining time. Otherwise it
     * tells the host to move to STATUS_FAVOR_BUYING. It relies on tvCountdown, which onCreateView
     * sets only for a non-normal status.
     */
    @SuppressLint("SetTextI18n")
    private void showCurrentTime() {

        long offsetTime = bean.getOffsetTime();
        String limitBuyTime = (String) bean.getMapLimitBuy().get("timeBegin");
        // The bean's offset is added to the device clock before comparing with timeBegin.
        long currentTime = (new Date()).getTime() + offsetTime;
        Date startDate = new Date(currentTime);

        if (startDate.before(CommonUtils.parseDateWithFormat(limitBuyTime, DEFAULT_FORMAT))) {
            long timeRemaining = CommonUtils.parseDateWithFormat(limitBuyTime, DEFAULT_FORMAT).getTime() - currentTime;
            tvCountdown.setText(getActivity().getResources().getString(R.string.productDetail_limit_buy_not_start) + "   " + getFormatTime(getActivity(), timeRemaining));
        } else {
            mLisenter.intentToBuyStatus(STATUS_FAVOR_BUYING);
        }
    }

    /**
     * Gives the substring between the first strStart and the first strEnd, or "" when either is
     * missing; an strEnd that first appears before the end of strStart makes substring throw.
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
     * The callback comes from getActivity(), which super.onAttach has already set by this point,
     * and the bean comes from the passed activity. A host that is not both a
     * ProductDetailFragmentActivity and a ChangeLimitBuystatus makes a cast throw.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mLisenter = (ProductDetailLimitBuyDao.ChangeLimitBuystatus) getActivity();
        bean = ((ProductDetailFragmentActivity) activity).getProductDao();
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

        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_product_detail_original, null);

        // Makes a second attempt at fetching the bean; a failure is only printed, and a bean that
        // is still null leaves the inflated layout unfilled.
        if (bean == null) {
            try {
                bean = ((ProductDetailFragmentActivity) getActivity()).getProductDao();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (bean != null) {
            RelativeLayout layLimitBuyTip = rootView.findViewById(R.id.layLimitBuyTip);

            if (iStatus == STATUS_NORMAL_ORIGNAL) {

                layLimitBuyTip.setVisibility(View.GONE);
            } else {

                layLimitBuyTip.setVisibility(View.VISIBLE);
                //设置限时抢购商品活动价格
                TextView tvFavorPrice = rootView.findViewById(R.id.tvFavorPrice);
                tvFavorPrice.setText((String) bean.getMapLimitBuy().get("limitPrice"));

                // tvCountdown must be assigned before the first showCurrentTime call. That first
                // tick is drawn at once, and the handler takes over one second later.
                tvCountdown = rootView.findViewById(R.id.tvLimitTime);
                showCurrentTime();

                handlerCountDown.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
            }
            TextView tvProductTitle = rootView.findViewById(R.id.tvProductTitle);
            tvProductTitle.setText(bean.getProductTitle());

            LinearLayout layColletShare = rootView.findViewById(R.id.layColletShare);
            // The collect/share row is shown only when the bean's product status is true.
            layColletShare.setVisibility(bean.getProductStatus() ? View.VISIBLE : View.GONE);
            RelativeLayout layShare = rootView.findViewById(R.id.layShare);
            // Each tap creates a new share dialog using the first product image, so the bean's
            // image list needs at least one entry.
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
            layoutPriceRange = rootView.findViewById(R.id.layPriceRange);
            DisplayProductPriceRange();
        }
        return rootView;
    }

    /**
     * Removes queued countdown ticks so the self-re-posting loop stops along with the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        handlerCountDown.removeMessages(MSG_COUNT_DOWN);
    }


}
