/*
 * Shows money-change records in a ListView, one row per map. getView reuses or inflates
 * list_money_histroy and fills time, amount, type and description from the map's "time", "money",
 * "type" and "description" values. It colours the amount by its sign.
 */
package com.qh.qh2298.adpater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qh.qh2298.R;

import java.util.List;
import java.util.Map;

/**
 * 资金变动记录列表适配器
 */
public class TradeListAdapter extends BaseAdapter {
    private List<Map<String, String>> tradeList;
    private Context context;

    /**
     * Package-private, so only classes in this package can create it.
     */
    TradeListAdapter(List<Map<String, String>> list, Context context) {
        this.tradeList = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return tradeList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int positon) {
        return positon;
    }


    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View cov, ViewGroup parent) {
        TextView tvTime;
        TextView tvMoney;
        TextView tvType;
        TextView tvName;

        if (cov == null) {
            // A null root means the row's layout_ attributes from the XML are ignored.
            cov = LayoutInflater.from(context).inflate(R.layout.list_money_histroy, null);
        }
        tvTime = (TextView) cov.findViewById(R.id.tvTime);
        tvMoney = (TextView) cov.findViewById(R.id.tvMoney);
        tvType = (TextView) cov.findViewById(R.id.tvType);
        tvName = (TextView) cov.findViewById(R.id.tvName);

        tvTime.setText(tradeList.get(position).get("time"));
        // Any "-" in the text, not only a leading one, picks clPriceGreen; e.g. "-20.00" is green
        // and "20.00" gets tab_titleSelected. The "money" value must not be null.
        if (tradeList.get(position).get("money").contains("-")) {
            tvMoney.setTextColor(context.getResources().getColor(R.color.clPriceGreen));
        } else {
            tvMoney.setTextColor(context.getResources().getColor(R.color.tab_titleSelected));
        }
        tvMoney.setText(tradeList.get(position).get("money"));
        tvType.setText(tradeList.get(position).get("type") + " -");
        tvName.setText(tradeList.get(position).get("description"));


        return cov;
    }
}
