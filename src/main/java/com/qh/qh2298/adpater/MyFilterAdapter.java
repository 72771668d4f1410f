/*
 * Shows a filter group's values as one-line centred labels, 32 dp high, styled as picked or not by
 * each map's select flag. Each getView reuses the recycled TextView or builds one, then sets the
 * text, colours and a new rounded background from the map at that position. A recycled label
 * therefore never keeps the previous row's look, and every map must carry select.
 */
package com.qh.qh2298.adpater;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.utils.CommonUtils;
import com.qh.qh2298.R;

import java.util.List;
import java.util.Map;

/**
 * 商品筛选属性值列表适配器
 */
public class MyFilterAdapter extends BaseAdapter {
    /**
     * Values of one filter group: "name" is shown, "select" is "1" for a picked value. Entry 0 is
     * the group's "All".
     */
    private List<Map<String, String>> listAttrib;
    private Context context;

    public MyFilterAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.listAttrib = list;
    }

    @Override
    public int getCount() {
        return listAttrib.size();
    }

    @Override
    public Object getItem(int position) {
        return listAttrib.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view is the TextView itself, with no wrapper or holder, so this cast holds
        // only for views this adapter built.
        TextView tvName = (TextView) convertView;
        if (tvName == null) {
            tvName = new TextView(context);
            tvName.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(context, 32.0)));
            tvName.setGravity(Gravity.CENTER);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tvName.setSingleLine(true);
            // Long names are cut with an ellipsis at the end instead of wrapping, keeping each
            // label on one 32 dp line.
            tvName.setEllipsize(TextUtils.TruncateAt.END);
        }
        tvName.setText(listAttrib.get(position).get("name"));

        // A picked value has red text and a red outline, the others dark text on grey.
        boolean selected = listAttrib.get(position).get("select").equals("1");
        int red = context.getResources().getColor(R.color.clAccountRed);
        // A fresh drawable on each bind, because its stroke and colour are set in place; one
        // drawable shared between labels would repaint all of them.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(CommonUtils.dpToPx(context, 3.0));
        if (selected) {
            background.setColor(Color.WHITE);
            background.setStroke(CommonUtils.dpToPx(context, 1.0), red);
            tvName.setTextColor(red);
        } else {
            background.setColor(Color.rgb(0xf5, 0xf5, 0xf5));
            tvName.setTextColor(context.getResources().getColor(R.color.clColor333));
        }
        tvName.setBackground(background);
        return tvName;
    }
}
