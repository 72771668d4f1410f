/*
 * Shows a full-width dialog anchored to the bottom of the screen, listing a seller's
 * spend-and-save offers, each with a spending threshold, a discount amount and an active period.
 * The constructor sizes the list container for at most five rows based on the number of entries,
 * then binds the list through the inner adapter, which reads each entry by key. onStart plays the
 * slide-in animation, and show stretches the window to the display width.
 */
package com.qh.qh2298.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qh.qh2298.R;

import java.util.List;
import java.util.Map;

public class DialogSellerReduce extends Dialog {
    /**
     * Upper bound on the rows shown at once; longer lists scroll within the five-row height.
     */
    private static final int MAX_DISPLAY_NUMS =5 ;
    private Context mContext;
    private View dialogContentView;
    public DialogSellerReduce(Context context, List<Map<String,String>> listData) {
        super(context, R.style.Dialog);
        this.mContext=context;

        dialogContentView= LayoutInflater.from(mContext).inflate(R.layout.dialog_seller_reduce, null);
        setContentView(dialogContentView);
        //设置窗口显示的位置为下方
        getWindow().getAttributes().gravity= Gravity.BOTTOM;
        //动态设置List的高度
        LinearLayout linearLayout=(LinearLayout) dialogContentView.findViewById(R.id.layList);
        LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)linearLayout.getLayoutParams();
        //判断list的行数是否大于当前规定的最大显示行,如大于MAX_DISPLAY_NUMS则显示MAX_DISPLAY_NUM行的高度
        if(listData.size()<MAX_DISPLAY_NUMS){
            // Each row takes the item height plus 2 pixels; for example, with a 60px item height
            // and 3 offers the container is (60+2)*3 = 186px, and an empty list gives 0.
            lp.height=(mContext.getResources().getDimensionPixelSize(R.dimen.item_seller_reduce_height)+2)*listData.size();
        }else{
            // At five or more offers the height stays at five rows, which is (60+2)*5 = 310px for
            // that example item height.
            lp.height=(mContext.getResources().getDimensionPixelSize(R.dimen.item_seller_reduce_height)+2)*MAX_DISPLAY_NUMS;
        }
        linearLayout.setLayoutParams(lp);
        //布局优惠列表
        ListView listView=(ListView)dialogContentView.findViewById(R.id.lvReduce);
        // The adapter keeps the caller's list reference, so the rows show the entries exactly as
        // given, with no filtering.
        MySimpleAdapter adapter=new MySimpleAdapter(listData);
        listView.setAdapter(adapter);

        TextView btnCancel=(TextView) dialogContentView.findViewById(R.id.close);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
    @Override
    protected void onStart() {
        Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.push_bottom_in);
        dialogContentView.startAnimation(animation);
        super.onStart();
    }
    /**
     * 设置宽度全屏
     */
    @Override
    public void show() {
        // The context must be an Activity to supply the display width; the width is applied before
        // super.show() so the first display is already full width.
        Display display=((Activity)mContext).getWindowManager().getDefaultDisplay();
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = display.getWidth();//设置宽度
        getWindow().setAttributes(params);//设置生效
        super.show();
    }
    private class MySimpleAdapter extends BaseAdapter{
        List<Map<String,String>> mData;
        public MySimpleAdapter(List<Map<String,String>> mData){
            this.mData=mData;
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

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view==null){
                // A view is inflated only when no recycled one is offered; otherwise the existing
                // row's text views are overwritten below.
                view= LayoutInflater.from(mContext).inflate(R.layout.list_seller_reduce, null);
            }
            //须满X
            TextView tv1=view.findViewById(R.id.tvFavour1);
            // Each entry is expected to hold mnyLimit, mnyFavour, timeBegin and timeEnd; both
            // amounts are prefixed with the ￥ sign, and the times fill the
            // ShoppingCart_ListTimeHint template in begin, end order.
            tv1.setText("￥"+mData.get(i).get("mnyLimit"));
            //优惠金额
            TextView tv2=view.findViewById(R.id.tvFavour2);
            tv2.setText("￥"+mData.get(i).get("mnyFavour"));
            //活动时间
            TextView tvTime=view.findViewById(R.id.tvTime);
            String sTime=mContext.getResources().getString(R.string.ShoppingCart_ListTimeHint);
            tvTime.setText(String.format(sTime,mData.get(i).get("timeBegin"),mData.get(i).get("timeEnd")));
            return view;
        }
    }
}
