/*
 * Shows a dialog anchored to the bottom of the screen that lists a seller's promotions, with one
 * map of string fields per row. The constructor inflates the layout and writes the company name.
 * It sizes the list container to at most five rows and binds an adapter that turns each map into
 * one formatted sentence. show() stretches the window to the display width before it appears.
 * onStart() plays the push_bottom_in animation on the content view each time the dialog starts,
 * and the close icon only dismisses.
 */
package com.qh.qh2298.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qh.qh2298.R;
import com.app.utils.CommonUtils;

import java.util.List;
import java.util.Map;

public class DialogProductFavour extends Dialog {
    /**
     * Caps only the container height; longer lists still bind every entry and scroll inside the
     * fixed-height container.
     */
    private static final int MAX_DISPLAY_NUMS = 5;

    /**
     * Must be an Activity, because show() casts it to reach the window manager.
     */
    private Context mContext = null;
    /**
     * Kept as a field so onStart() animates the same root view that was set as content.
     */
    private View dialogContentView;

    public DialogProductFavour(Context ctx, String companyName, List<Map<String, String>> list) {
        super(ctx, R.style.Dialog);
        mContext = ctx;

        dialogContentView = LayoutInflater.from(ctx).inflate(R.layout.dialog_seller_reduce, null);
        setContentView(dialogContentView);
        if (getWindow() != null) {
            getWindow().getAttributes().gravity = Gravity.BOTTOM;
        }

        TextView tvCompany = (TextView) dialogContentView.findViewById(R.id.tvSellearName);
        tvCompany.setText(companyName);

        LinearLayout layList = dialogContentView.findViewById(R.id.layList);
        // The height is set explicitly as a row count times (row dimension plus 2 px); with a 40
        // px row, 3 entries give 126 px, 7 entries are capped at 5 rows giving 210 px, and an
        // empty list gives 0.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layList.getLayoutParams();
        if (list.size() < MAX_DISPLAY_NUMS) {
            params.height = (mContext.getResources().getDimensionPixelSize(R.dimen.item_product_favoure_height) + 2) * list.size();
        } else {
            params.height = (mContext.getResources().getDimensionPixelSize(R.dimen.item_product_favoure_height) + 2) * MAX_DISPLAY_NUMS;
        }
        layList.setLayoutParams(params);
        ListView lvFavour = (ListView) dialogContentView.findViewById(R.id.lvReduce);
        MySimpleAdapter adapter = new MySimpleAdapter(list);
        lvFavour.setAdapter(adapter);

        ImageView btnClose = (ImageView) dialogContentView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        // 展示动画
        Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.push_bottom_in);
        dialogContentView.startAnimation(animation);
        super.onStart();
    }

    @Override
    public void show() {
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Throws ClassCastException if the dialog was built with a context that is not an
            // Activity.
            params.width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
            getWindow().setAttributes(params);
        }
        super.show();
    }

    private class MySimpleAdapter extends BaseAdapter {
        List<Map<String, String>> mData;

        public MySimpleAdapter(List<Map<String, String>> datas) {
            mData = datas;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Inflates only when no recycled view is offered; the text below is rewritten on every
            // bind, so a reused row never keeps an earlier entry's sentence.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.list_product_favour, null);
            }
            // A type of 0 picks the FavourLimit family of strings; any other parsed value picks
            // the FavourMember family.
            int type = CommonUtils.parseIntSafe(mData.get(i).get("type"));
            double value = CommonUtils.parseDoubleSafe(mData.get(i).get("value"));
            // Each map needs a "postage" entry; only the exact string "1" counts as postage, so
            // values like "true" or " 1" do not.
            boolean isPostage = mData.get(i).get("postage").equals("1");

            TextView tvFavour = (TextView) convertView.findViewById(R.id.tvFavour);
            if (type == 0) {
                if (isPostage) {
                    // With postage and a value of exactly zero, the variant that takes only the
                    // name is used, so no amount is printed.
                    if (value == 0) {
                        tvFavour.setText(String.format(mContext.getResources().getString(R.string.ShoppingCart_FavourLimitPostage2), mData.get(i).get("name")));
                    } else {
                        tvFavour.setText(String.format(mContext.getResources().getString(R.string.ShoppingCart_FavourLimitPostage), value, mData.get(i).get("name")));
                    }
                } else {
                    tvFavour.setText(String.format(mContext.getResources().getString(R.string.ShoppingCart_FavourLimit), value, mData.get(i).get("name")));
                }
            } else {
                if (isPostage) {
                    // Member rows pass the value multiplied by ten, so 0.85 reaches
                    // formatDoubleTrimZeros as 8.5 and 0.9 as 9.0.
                    tvFavour.setText(String.format(mContext.getResources().getString(R.string.ShoppingCart_FavourMemberPostage), CommonUtils.formatDoubleTrimZeros(value * 10), mData.get(i).get("name")));
                } else {
                    tvFavour.setText(String.format(mContext.getResources().getString(R.string.ShoppingCart_FavourMember), CommonUtils.formatDoubleTrimZeros(value * 10), mData.get(i).get("name")));
                }
            }

            return convertView;
        }
    }
}
