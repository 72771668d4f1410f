/*
 * Shows a bottom sheet at display width that lists product parameters as name/value rows. The
 * constructor inflates the layout and calls showSubDetail. That method either adds a no-data view
 * or sets MySpecAdapter on the list. The adapter reads the caller's list by position.
 */
package com.qh.qh2298.util;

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
import com.qh.widget.NullDataLayout;

import java.util.List;
import java.util.Map;

public class DialogProductDetailSpec extends Dialog {

    private Context context;
    View layoutSpecView;
    /**
     * Rows are read through their "name" and "value" keys. A missing key yields null, which leaves
     * that cell empty.
     */
    private List<Map<String, String>> listSpec;// 详细参数
    private ListView listView;

    public DialogProductDetailSpec(Context context,List<Map<String, String>> list) {
        super(context, R.style.Dialog);
        this.context = context;
        // The list is stored by reference, so the adapter reads the caller's list object.
        this.listSpec = list;
        layoutSpecView = LayoutInflater.from(context).inflate(R.layout.dialog_product_parameter, null);
        setContentView(layoutSpecView);
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
        listView = (ListView)findViewById(R.id.listSpec);

        // The adapter must be set after listView is looked up, since showSubDetail uses that
        // field.
        showSubDetail();
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogProductDetailSpec.this.dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        layoutSpecView.startAnimation(animation);
        super.onStart();
    }

    @Override
    public void show() {
        // The cast requires an Activity context, otherwise it throws ClassCastException.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setAttributes(p);

        super.show();
    }

    /**
     * 商品详情——商品参数
     */
    public void showSubDetail(){
        // An empty list adds a "no data" tip below the close button instead of an empty list.
        if(listSpec.size() == 0){
            NullDataLayout nullData = new NullDataLayout(context);
            nullData.setTextTip(context.getString(R.string.productDetail_Null_Data_Spec));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            ((ViewGroup) layoutSpecView).addView(nullData, layoutParams);
        }else {
            MySpecAdapter myAdapter = new MySpecAdapter();
            listView.setAdapter(myAdapter);
        }
    }

    /**
     * 商品参数
     */
    class MySpecAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listSpec.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row map, and getItemId uses the position
            // in the same way.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = LayoutInflater.from(context).inflate(R.layout.item_product_spec, null);
            TextView mName = (TextView) item.findViewById(R.id.tvInfo1);
            TextView mValue = (TextView) item.findViewById(R.id.tvInfo2);
            // The first cell shows the row's "name" entry and the second its "value" entry.
            mName.setText(listSpec.get(position).get("name"));
            mValue.setText(listSpec.get(position).get("value"));
            return item;
        }

    }
}
