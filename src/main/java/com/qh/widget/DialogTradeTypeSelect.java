/*
 * Presents a full-width dialog at the bottom of the screen with a grid of product categories
 * fetched through the HandlerThread request helper. It reports the tapped category's name and id
 * to a registered listener, then dismisses. The constructor builds the grid over an empty list and
 * starts the load at once. The success callback appends decoded entries to that same list and
 * refreshes the adapter. The selection listener must be set before a tap, since the click handler
 * calls it without a null check.
 */
package com.qh.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qh.qh2298.R;
import com.app.utils.HandlerThread;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品分类选择组件
 *
 *
 */

public class DialogTradeTypeSelect extends Dialog {

    private OnTradeTypeSelectListener listener;

    private NoScrollGridView gridView;

    /**
     * It shares the items list with the dialog, so entries the load callback appends appear after
     * notifyDataSetChanged.
     */
    TradeTypeAdapter adapter;
    private List<Map<String,String>> items;
    private LayoutInflater inflater;

    private View contentView;
    private Context context;


    private HandlerThread handlerThread;


    public DialogTradeTypeSelect(@NonNull Context context) {
        super(context, R.style.Dialog);
        this.context=context;
        contentView= LayoutInflater.from(this.context).inflate(R.layout.dialog_trade_type,null);
        setContentView(contentView);
        getWindow().getAttributes().gravity = Gravity.BOTTOM;

        inflater=LayoutInflater.from(context);
        gridView= (NoScrollGridView) contentView.findViewById(R.id.gridHotWord);
        items=new ArrayList<>();
        adapter=new TradeTypeAdapter(items);
        gridView.setAdapter(adapter);

        TextView close= (TextView) contentView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The load starts in the constructor, before show, with useCache set to true for the
        // request.
        loadTradeTypes(true);
    }

    @Override
    public void show() {
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes(); //获取对话框当前的参数值
        p.width = d.getWidth(); //宽度设置为屏幕
        getWindow().setAttributes((android.view.WindowManager.LayoutParams) p);
        super.show();
    }

    @Override
    protected void onStart() {
        Animation animation= AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        contentView.startAnimation(animation);
        super.onStart();
    }

    /**
     * 加载商品分类
     */
    private void loadTradeTypes(boolean useCache) {
        //加载数据
        handlerThread=new HandlerThread(context,true);
        handlerThread.request(useCache,"getUserTradeType","");
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jsonObject) throws Exception {
                // An empty returnData string skips parsing and the refresh, while an empty
                // tradeTypeList still reaches the refresh below.
                if(jsonObject.getString("returnData").length()>0){
                    jsonObject=jsonObject.getJSONObject("returnData");
                    if(jsonObject.getString("tradeTypeList").length()>0){
                        JSONArray jsonArray=jsonObject.getJSONArray("tradeTypeList");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject object=jsonArray.getJSONObject(i);
                            Map<String,String> hashMap=new HashMap<>();
                            hashMap.put("id",object.getString("id"));
                            // Names arrive URL-encoded and are decoded as UTF-8, so a '+' becomes
                            // a space.
                            hashMap.put("name",URLDecoder.decode(object.getString("name"),"UTF-8"));
                            // Entries are only appended here and the list is never cleared.
                            items.add(hashMap);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void ProcessStatusError(int i, int nextTime, String errMsg) {
            }
        });
    }


    public class TradeTypeAdapter extends BaseAdapter {

        private List<Map<String,String>> items;

        TradeTypeAdapter(List<Map<String, String>> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the row id.
            return i;
        }

        @Override
        public View getView(final int position, View converView, ViewGroup parent) {
            converView=convertView(converView);
            final TextView textView= (TextView) converView.findViewById(R.id.txtTitle);
            textView.setText(items.get(position).get("name"));
            // The first cell is always drawn with the orange border and white text; other cells
            // get the defaults saved in the tag, which resets recycled cells that were
            // highlighted.
            if(position==0){
                textView.setBackground(context.getResources().getDrawable(R.drawable.shape_border_orange));
                textView.setTextColor(context.getResources().getColor(R.color.white));
            }else{
                Object[] defaults=(Object[]) textView.getTag();
                textView.setBackground((Drawable) defaults[0]);
                textView.setTextColor((ColorStateList) defaults[1]);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap reports the shown name and that row's id, tints the cell orange and
                    // closes the dialog.
                    listener.onSelected(textView.getText().toString(),items.get(position).get("id"));
                    textView.setBackground(context.getResources().getDrawable(R.color.orange));
                    dismiss();
                }
            });
            return converView;
        }

        /**
         * A new cell saves its original background and text colors as a two-element tag, which
         * getView reads back for positions other than 0; recycled views keep the tag from when
         * they were inflated.
         */
        private View convertView(View converView) {
            if(converView==null){
                converView=inflater.inflate(R.layout.grid_hot_word,null,false);
                TextView title=(TextView) converView.findViewById(R.id.txtTitle);
                title.setTag(new Object[]{title.getBackground(),title.getTextColors()});
            }
            return converView;
        }
    }


    public void setOnTradeTypeSelectListener(OnTradeTypeSelectListener listener){
        this.listener=listener;
    }

    public interface OnTradeTypeSelectListener{
        /**
         * 选择商品分类
         */
        void onSelected(String classify, String id);
    }
}
