/*
 * Lists new products grouped by time, one section per entry of listTime. getView shows the entry's
 * text as the heading and copies from listNew every map whose "time" equals that text. It hands
 * the copies to a fresh SellerNewProductAdpater inside the section's NoScrollGridView.
 */
package com.qh.qh2298.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.qh.qh2298.R;
import com.qh.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按时间分组显示新品的适配器
 */
public class SellerTimeAdpater extends BaseAdapter {
    /**
     * Raw list; entries are compared and displayed through toString, so any element type works.
     */
    private List listTime;
    private List<Map<String, String>> listNew;
    private Context context;

    public SellerTimeAdpater(List listTime, List<Map<String, String>> listNew, Context activity) {
        this.listTime = listTime;
        this.listNew = listNew;
        this.context = activity;
    }

    @Override
    public int getCount() {
        return listTime.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int positon) {
        return positon;
    }


    @Override
    public View getView(final int position, View cov, ViewGroup parent) {
        TextView txtTime;
        GridView gvNewGoods;
        if (cov == null) {
            cov = LayoutInflater.from(context).inflate(R.layout.seller_new_product, parent, false);
        }

        txtTime = (TextView) cov.findViewById(R.id.timeSort);
        txtTime.setText((String) listTime.get(position).toString());

        gvNewGoods = (NoScrollGridView) cov.findViewById(R.id.gvNewGoods);
        List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
        for (int i = 0; i < listNew.size(); i++) {
            // Every map in listNew must carry a "time" value, since equals is called on it. Each
            // section scans the whole product list, so a product whose time is "B" lands only
            // under the "B" heading.
            if (listNew.get(i).get("time").equals(listTime.get(position).toString())) {
                // Only image, title, id, nums and price are copied, which is all the grid adapter
                // reads.
                Map<String, String> map = new HashMap<String, String>();
                map.put("image", listNew.get(i).get("image"));
                map.put("title", listNew.get(i).get("title"));
                map.put("id", listNew.get(i).get("id"));
                map.put("nums", listNew.get(i).get("nums"));
                map.put("price", listNew.get(i).get("price"));
                listData.add(map);
            }
        }

        // A new adapter is set on every getView, so a recycled section never shows the previous
        // group's products.
        gvNewGoods.setAdapter(new SellerNewProductAdpater(listData, context));

        return cov;
    }
}
