/*
 * Shows a full-width dialog anchored to the bottom of the screen, listing a seller's vouchers that
 * the user can claim. The constructor drops entries whose type is "3", sizes the list container
 * for at most three rows, and binds the remaining entries through the inner adapter. Tapping a
 * row's claim button calls DoReceiveCurrentFavour, which sends a setUserCollectFavour request. On
 * success it marks the voucher claimed, redraws the list and hands the full unfiltered list to the
 * registered listener. The filtered list holds the same map objects as the caller's list, so a
 * status change made through one is visible through the other.
 */
package com.qh.qh2298.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Display;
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

import com.qh.common.AppConstants;
import com.qh.qh2298.R;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogSellerFavour extends Dialog {
    /**
     * Caps the visible height of the list; when there are more entries than this, the list scrolls
     * inside the fixed height.
     */
    private static final int MAX_DISPLAY_NUMS =3;//最大显示3行
    private MySimpleAdapter adapter;//适配器
    private Context mContext;
    private View dialogContentView;
    /**
     * Filled in the constructor and read by the adapter and the claim handler; row positions
     * always index this filtered list, never listFavourOld.
     */
    private List<Map<String,String>> listFavour;//已去掉Type=3的支付返劵类型的代金劵集合
     private OnReceiveFavourListener mOnReceiveFavourListener=null;//接口
    /**
     * Keeps the caller's list reference, so after a claim the listener receives every entry, type
     * 3 included.
     */
    private List<Map<String, String>> listFavourOld;//接口回溯给调用类的参数

    /**
     * 卖家首页领取代金劵 Dialog
     * 构造时会把Type=3的支付返劵类型去掉
     * @param context 上下文参数
     * @param listFavou 卖家代金在集合
     */
    public DialogSellerFavour(Context context,  List<Map<String,String>> listFavou) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.listFavourOld=listFavou;
        this.listFavour=new ArrayList<>();
        //把Type=3的支付返劵类型去掉
        for(int i=0;i<this.listFavourOld.size();i++){
            // Every entry must carry a "type" value; entries of any type other than "3" are kept
            // in their original order.
            if(!this.listFavourOld.get(i).get("type").equals("3")){
                this.listFavour.add(this.listFavourOld.get(i));
            }
        }
        //初始化布局
        dialogContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_seller_favour, null);
        setContentView(dialogContentView);
        //设置窗口显示的位置为下方
        getWindow().getAttributes().gravity = Gravity.BOTTOM;

        //动态设置List的高度
        LinearLayout linearLayout=(LinearLayout) dialogContentView.findViewById(R.id.layList);
        LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)linearLayout.getLayoutParams();
        //判断list的行数是否大于当前规定的最大显示行,如大于MAX_DISPLAY_NUMS则显示MAX_DISPLAY_NUM行的高度
        if(this.listFavour.size()<MAX_DISPLAY_NUMS){
            // Each row takes one item height plus 10 pixels; for example, with a 90px item height
            // and 2 vouchers the container becomes (90+10)*2 = 200px, and with no vouchers it
            // becomes 0.
            lp.height=(mContext.getResources().getDimensionPixelSize(R.dimen.item_seller_favoure_height)+10)*this.listFavour.size();
        }else{
            // From three vouchers on, the height stays at three rows, e.g. (90+10)*3 = 300px, and
            // the remaining rows are reached by scrolling.
            lp.height=(mContext.getResources().getDimensionPixelSize(R.dimen.item_seller_favoure_height)+10)*MAX_DISPLAY_NUMS;
        }
        linearLayout.setLayoutParams(lp);

        ListView listView=(ListView)dialogContentView.findViewById(R.id.lvFavour);
        adapter=new MySimpleAdapter(this.listFavour);
        listView.setAdapter(adapter);
        // Looked up through the dialog rather than dialogContentView; this works because
        // setContentView has already attached the inflated layout.
        TextView btnCancel=(TextView)findViewById(R.id.close);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
    /**
     * 设置动画
     */
    @Override
    protected void onStart() {
        // Plays the slide-in animation on the content view every time the dialog starts, before
        // the framework's own start handling.
        Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.push_bottom_in);
        dialogContentView.startAnimation(animation);
        super.onStart();
    }
    /**
     * 设置宽度全屏
     */
    @Override
    public void show() {
        // The context must be an Activity, because its window manager supplies the display width;
        // any other Context type fails the cast.
        Display display=((Activity)mContext).getWindowManager().getDefaultDisplay();
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = display.getWidth();//设置宽度
        // The width is applied to the window attributes before super.show(), so the dialog appears
        // at full screen width the first time it is shown.
        getWindow().setAttributes(params);//设置生效
        super.show();
    }
    /**
     * Binds the filtered voucher maps to list_my_favour_card rows; getView reads from listFavour
     * directly, which is the same list passed in as mData.
     */
    private class MySimpleAdapter extends BaseAdapter {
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

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view==null){
                view= LayoutInflater.from(mContext).inflate(R.layout.list_my_favour_card, null);
            }
            //隐藏左上角推荐标签
            ImageView imgTop=view.findViewById(R.id.ivLeftTopHint);
            imgTop.setVisibility(View.GONE);

            // The type is parsed to an int and clamped to at most 2 so it can index strFavourType;
            // for example, a type of "5" shows the label at index 2.
            String sType= listFavour.get(i).get("type");
            int iType= CommonUtils.parseIntOrZero(sType);
            if(iType>2){
                iType=2;
            }
            //如果新数据或者部分产品适用，则类型名称显示为“新开优惠券”或“部分产品可用”
            String sNewFlag= listFavour.get(i).get("newFlag");
            String sPartProductFlag= listFavour.get(i).get("partProductFlag");
            String sFavourType;
            // newFlag and partProductFlag must be present; the combined, new-only and part-only
            // hints take precedence, and the type label is used only when neither flag is "1".
            boolean isNew=sNewFlag.equals("1");
            boolean isPart=sPartProductFlag.equals("1");
            if(isNew && isPart){
                sFavourType=mContext.getString(R.string.MyFavour_NewAndPartHint);//"新开优惠券，部分产品可用"
            }
            else if (isNew){
                sFavourType=mContext.getString(R.string.MyFavour_NewFlagHint);//"新开优惠券"
            }
            else if(isPart){
                sFavourType=mContext.getString(R.string.MyFavour_PartProductHint);//"部分产品可用"
            }
            else{
                sFavourType= mContext.getResources().getStringArray(R.array.strFavourType)[iType];
            }
            TextView tvFavourType=view.findViewById(R.id.tvFavourType);
            tvFavourType.setText(sFavourType);

            TextView tvMnyFavour = view.findViewById(R.id.tvMnyFavour);
            tvMnyFavour.setText(listFavour.get(i).get("mnyFavour"));

            TextView tvFavourLimit = view.findViewById(R.id.tvFavourLimit);
            String sLimit=mContext.getResources().getString(R.string.MyFavour_MoneyLimit);
            tvFavourLimit.setText(String.format(sLimit,listFavour.get(i).get("mnyLimit")));

            TextView tvFavourUseTime = view.findViewById(R.id.tvFavourUseTime);
            String sUseTime=mContext.getResources().getString(R.string.MyFavour_ListTimeHint);
            tvFavourUseTime.setText(String.format(sUseTime,listFavour.get(i).get("timeBegin"),listFavour.get(i).get("timeEnd")));

            TextView tvReceiveCard = view.findViewById(R.id.tvReceiveCard);
            // The row position is stored on the button and reset on every bind, so a recycled view
            // always claims the voucher it currently shows.
            tvReceiveCard.setTag(i);

            // Any status other than "1" is treated as unclaimed; both branches set text, colour,
            // size and background because row views are reused.
            if(listFavour.get(i).get("status").equals("1")) {//1代表已领取
                tvReceiveCard.setText(mContext.getResources().getString(R.string.SellerHome_FavourCardStatus1));
                tvReceiveCard.setTextColor(mContext.getResources().getColor(R.color.clColor76));
                tvReceiveCard.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                tvReceiveCard.setBackground(null);
            }
            else{//0代表未领取
                tvReceiveCard.setText(mContext.getResources().getString(R.string.SellerHome_FavourCardStatus0));
                tvReceiveCard.setTextColor(mContext.getResources().getColor(R.color.white));
                tvReceiveCard.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
                tvReceiveCard.setBackground(mContext.getResources().getDrawable(R.drawable.bg_favour_list_button));
            }
            tvReceiveCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos=CommonUtils.parseIntOrZero(view.getTag().toString());
                    //领取当前代金劵
                    DoReceiveCurrentFavour(pos);
                }
            });
            return view;
        }
    }
    /**
     * 领取当前代金劵
     * @param pos 当前代金劵
     */
    private void DoReceiveCurrentFavour(int pos){
        // Each claim creates its own request helper; nothing changes locally until the success
        // callback runs, and an error reply leaves the list as it was.
        HandlerThread handlerThread=new HandlerThread(mContext);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jsonResult) {
                // pos indexes the filtered list as it was when the button was pressed; marking
                // that voucher and notifying the adapter switches its button to the claimed style.
                listFavour.get(pos).put("status", "1");
                adapter.notifyDataSetChanged();
                //遍历原始代金券集合（包括支付返券）
                for (int i=0;i<listFavourOld.size();i++) {
                    if(listFavourOld.get(i).get("id").equals(listFavour.get(pos).get("id"))){
                        listFavourOld.get(i).put("status","1");//已领取
                    }

                }
                //接口回溯给调用类的方法（商品详情不设监听）
                if (mOnReceiveFavourListener != null) {
                    mOnReceiveFavourListener.ReceiveFavoury(listFavourOld);
                }
            }

            @Override
            public void ProcessStatusError(int status, int subStatus, String result) {

            }
        });
        // The request carries the logged-in user's name and password from AppConstants plus the
        // voucher id; a JSONException here is only printed, and the request is still sent.
        JSONObject param=new JSONObject();
        try{
            param.put("userId", AppConstants.userName);
            param.put("userPwd", AppConstants.loginPwd);
            param.put("favourId",listFavour.get(pos).get("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //调用setUserCollectFavour接口
        handlerThread.request(true,"setUserCollectFavour",param.toString());
    }
    /**
     * 接口回调类
     */
    public interface OnReceiveFavourListener{
        /**
         * Receives the caller's original list, including type 3 entries, after a successful claim
         * has updated the statuses.
         */
        public void ReceiveFavoury(List<Map<String, String>> listFavourOld);//将最新的list回溯给调用类
    }
    /**
     * 设置接口
     * @param onReceiveFavourListener 接口
     */
    public void SetOnReceiveFavourListener(OnReceiveFavourListener onReceiveFavourListener) {
        // A claim is reported only if the listener is set before that claim succeeds; with no
        // listener the dialog still updates its own rows.
        mOnReceiveFavourListener = onReceiveFavourListener;
    }
}
