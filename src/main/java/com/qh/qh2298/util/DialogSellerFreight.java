/*
 * Shows a full-width dialog anchored to the bottom of the screen, describing a seller's freight
 * offer. The constructor formats the money limit, the begin and end times and the region into
 * three string resources, and wires the close button to dismiss the dialog. onStart slides the
 * content in, and show stretches the window to the display width before displaying it.
 */
package com.qh.qh2298.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.qh.qh2298.R;

public class DialogSellerFreight extends Dialog{

    private Context mContext;
    private View dialogContentView;

    public DialogSellerFreight(Context context, String mnyLimit, String timeBegin, String timeEnd, String region) {
        super(context, R.style.Dialog);
        this.mContext=context;
        //初始化布局
        dialogContentView= LayoutInflater.from(mContext).inflate(R.layout.dialog_seller_freight, null);
        setContentView(dialogContentView);
        //设置窗口显示的位置为下方
        getWindow().getAttributes().gravity= Gravity.BOTTOM;

        TextView tvFreightLimit=(TextView)dialogContentView.findViewById(R.id.tvFreightLimit);
        String sLimit=mContext.getResources().getString(R.string.SellerHome_FreightHint1);
        // Each value is inserted into its resource template with String.format; the time template
        // receives the begin time before the end time.
        tvFreightLimit.setText(String.format(sLimit,mnyLimit));

        TextView tvFreightTime=(TextView)dialogContentView.findViewById(R.id.tvFreightTime);
        String sTime=mContext.getResources().getString(R.string.SellerHome_FavourUseTime);
        tvFreightTime.setText(String.format(sTime,timeBegin,timeEnd));

        TextView tvRegion=dialogContentView.findViewById(R.id.tvFreightRegion);
        String sRegion=mContext.getResources().getString(R.string.SellerHome_FreightHint2);
        tvRegion.setText(String.format(sRegion,region));

        TextView btnCancel=(TextView)findViewById(R.id.close);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    /**
     * 设置动画
     */
    @Override
    protected void onStart() {
        // The slide-in animation replays on every start, not only the first time the dialog is
        // shown.
        Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.push_bottom_in);
        dialogContentView.startAnimation(animation);
        super.onStart();
    }
    /**
     * 设置宽度全屏
     */
    @Override
    public void show() {
        // The context must be an Activity, since the display width comes from its window manager;
        // the width is set before super.show() so it applies the first time the dialog is shown.
        Display display=((Activity)mContext).getWindowManager().getDefaultDisplay();
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = display.getWidth();//设置宽度
        getWindow().setAttributes(params);//设置生效
        super.show();
    }

}
