/*
 * View helpers for screens. displayTopRightNums sizes and fills a badge TextView according to a
 * count. showNullData shows, creates or hides an empty-data panel inside a parent view, and wires
 * the panel's button to login or home navigation by matching the button text.
 */
package com.qh.qh2298.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qh.qh2298.LoginActivity;
import com.qh.qh2298.MainActivity;
import com.qh.qh2298.R;
import com.app.utils.CommonUtils;

public class UiUtils {


    /**
     * 红点/右上角数字提示显示
     *
     * @param context context
     * @param textView TextView
     * @param number 红点数字
     */
    public static void displayTopRightNums(Context context, TextView textView, int number) {

        // A missing badge view is ignored.
        if (textView == null) {
            return;
        }
        // The cast requires the badge's parent to be a FrameLayout.
        FrameLayout.LayoutParams textMsgParam = (FrameLayout.LayoutParams) textView
                .getLayoutParams();
        // Above 99 shows a 20×14 dp "99+" badge, and 1 to 99 a 14 dp square with the number. A
        // negative count shows a bare 6 dp dot, 5 dp from the top and 8 dp from the right. Zero
        // hides the badge. For example, 150 gives "99+" and -1 a dot.
        if (number > 99) {
            textView.setVisibility(View.VISIBLE);
            textView.setText("99+");
            textView.setBackground(context.getResources().getDrawable(R.drawable.bg_message99));
            // 设置高
            textMsgParam.height = CommonUtils.dip2px(context, 14.0);
            // 设置宽
            textMsgParam.width = CommonUtils.dip2px(context, 20.0);
            // 设置边距
            textMsgParam.setMargins(0, 0, 0, 0);
        } else if (number > 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setBackground(context.getResources().getDrawable(R.drawable.bg_message));
            textView.setText(number + "");
            // 设置高
            textMsgParam.height = CommonUtils.dip2px(context, 14.0);
            // 设置宽
            textMsgParam.width = CommonUtils.dip2px(context, 14.0);
            // 设置边距
            textMsgParam.setMargins(0, 0, 0, 0);
        } else if (number < 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setBackground(context.getResources().getDrawable(R.drawable.bg_message));
            textView.setText("");
            // 设置高
            textMsgParam.height = CommonUtils.dip2px(context, 6.0);
            // 设置宽
            textMsgParam.width = CommonUtils.dip2px(context, 6.0);
            // 设置边距
            textMsgParam.setMargins(0, CommonUtils.dip2px(context, 5.0), CommonUtils.dip2px(context, 8.0), 0);
        } else {
            // Only visibility and background change, so the previous size and margins are kept.
            textView.setVisibility(View.GONE);
            textView.setBackground(null);
        }
        // Reassigning the params applies the size and margin changes.
        textView.setLayoutParams(textMsgParam);
    }


    @SuppressLint("InflateParams")
    public static void showNullData(final Context context, boolean isNullData,
                                    final ViewGroup parentView, int icon, String des,
                                    final String buttonText) {

        // An existing layNullData view is reused; otherwise a new panel is inflated and appended
        // to the parent.
        View show = parentView.findViewById(R.id.layNullData);

        if (isNullData) {
            if (show != null) {
                show.setVisibility(View.VISIBLE);
            } else {
                show = LayoutInflater.from(context).inflate(
                        R.layout.layout_null_data, null);
                show.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                parentView.addView(show);
            }

            ImageView ivNullData = show.findViewById(R.id.ivNull);
            // An icon of 0 selects the default empty-data image.
            if (icon == 0) {
                ivNullData.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.icon_null_data));
            } else {
                ivNullData.setImageDrawable(context.getResources().getDrawable(
                        icon));
            }
            TextView tvTip = show.findViewById(R.id.tvTip);
            tvTip.setText(des);

            Button btnNoData = show.findViewById(R.id.btnNoData);
            // buttonText must not be null; an empty string hides the button.
            btnNoData.setVisibility(buttonText.length() > 0 ? View.VISIBLE
                    : View.GONE);

            if (buttonText.length() > 0) {
                btnNoData.setText(buttonText);
                btnNoData.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The No_Login label opens LoginActivity for a result with request code
                        // 5001, which requires context to be an Activity. The
                        // ShoppingCart_BtnLogin label returns to MainActivity and clears the
                        // activities above it. Any other label does nothing.
                        if (buttonText.equals(context.getString(R.string.No_Login))) {
                            Intent intent = new Intent(context,
                                    LoginActivity.class);
                            ((Activity) context).startActivityForResult(intent,
                                    5001);
                        }
                        if (buttonText
                                .equals(context
                                        .getString(R.string.ShoppingCart_BtnLogin))) {

                            Intent intent = new Intent(context,
                                    MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        } else {
            // Hiding changes visibility only; if no panel was ever created, nothing happens.
            if (show != null) {
                show.setVisibility(View.GONE);
            }
        }
    }

}
