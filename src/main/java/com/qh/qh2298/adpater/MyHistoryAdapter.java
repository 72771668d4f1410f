/*
 * Shows a money history as rows of trade groups followed by one load-more footer. Each row's
 * "tradeList" value holds a JSON array that every bind parses into string maps for a nested list
 * through TradeListAdapter. A row's month header is hidden when its "time" equals the previous
 * row's. Binding the last row sets tradeId to its last trade's id, and a footer tap passes that id
 * with the footer's progress bar and label to FootItemOnClick.loadMore. The first row's date icon
 * hands the same footer views to ShowExitGameAlert.show.
 */
package com.qh.qh2298.adpater;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qh.qh2298.R;
import com.qh.qh2298.UserMoneyDetailActivity;
import com.app.utils.CommonUtils;
import com.qh.widget.ListViewHeight;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHistoryAdapter extends RecyclerView.Adapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private Context context;
    private List<Map<String, String>> mapList;
    /**
     * Paging cursor: starts as the constructor value and is replaced by the last trade id each
     * time the last data row is bound.
     */
    private String tradeId;
    private FootItemOnClick footItemOnClick;
    private int type;
    /**
     * progressBar and loadTextClick are filled by the footer holder's constructor, so they stay
     * null until a footer has been created and then refer to the newest footer.
     */
    private ProgressBar progressBar;
    private TextView loadTextClick;
    private ShowExitGameAlert showExitGameAlert;

    public void setFootItemOnClick(FootItemOnClick footItemOnClick) {
        this.footItemOnClick = footItemOnClick;
    }

    public MyHistoryAdapter(Context context, List<Map<String, String>> mapList, String tradeId) {
        this.context = context;
        this.mapList = mapList;
        this.tradeId = tradeId;
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer, so an empty list still shows a single footer cell.
        return mapList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to the data size is the footer; e.g. with 3 rows, positions 0 to 2
        // are items and 3 is the footer.
        if (position == mapList.size()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof FootViewHolder) {
            // Recomputed on each bind so the load-more label appears once data exists, even if the
            // footer was created while the list was empty.
            holder.itemView.findViewById(R.id.loadTextClick).setVisibility(mapList.size() > 0 ? View.VISIBLE : View.GONE);
        }
        if (holder instanceof MyViewHolder) {
            ((MyViewHolder) holder).imgDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExitGameAlert.show(progressBar, loadTextClick);
                }
            });
            // Only the first row shows the date icon; its tap passes the footer views to the alert
            // callback.
            if (position == 0) {
                ((MyViewHolder) holder).imgDate.setVisibility(View.VISIBLE);
            } else {
                ((MyViewHolder) holder).imgDate.setVisibility(View.GONE);
            }
            ((MyViewHolder) holder).monthLayout.setVisibility(View.VISIBLE);
            // Headers show on the first row and wherever "time" changes; e.g. times A, A, B show
            // headers on rows 0 and 2 only. Only the previous row is compared, so equal times that
            // are not adjacent each get a header.
            if (position > 0) {
                // Every item map must hold "time", since equals is called on it.
                if (mapList.get(position).get("time").equals(mapList.get(position - 1).get("time"))) {
                    ((MyViewHolder) holder).monthLayout.setVisibility(View.GONE);
                } else {
                    ((MyViewHolder) holder).monthLayout.setVisibility(View.VISIBLE);
                }
            }

            ((MyViewHolder) holder).tvTime.setText(mapList.get(position).get("time"));
            ((MyViewHolder) holder).tvExpend.setText(String.format("￥%.2f", CommonUtils.parseDoubleSafe(mapList.get(position).get("expend"))));
            ((MyViewHolder) holder).tvIncome.setText(String.format("￥%.2f", CommonUtils.parseDoubleSafe(mapList.get(position).get("income"))));
            // Built fresh on each bind and captured by the item click listener, so a tap opens a
            // trade from the list this row shows.
            final List<Map<String, String>> tradeList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(mapList.get(position).get("tradeList"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    Map<String, String> map = new HashMap<>();

                    map.put("id", object.getString("id"));
                    map.put("money", object.getString("money"));
                    map.put("balance", object.getString("balance"));
                    // URL-decoding turns percent-escapes and '+' in the server strings back into
                    // text; e.g. "a%20b" becomes "a b".
                    try {
                        map.put("type", URLDecoder.decode(object.getString("type"), "UTF-8"));
                        map.put("description", URLDecoder.decode(object.getString("description"), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    map.put("time", object.getString("time"));
                    map.put("timeDetail", object.getString("timeDetail"));
                    map.put("source", object.getString("source"));
                    map.put("orderNo", object.getString("orderNo"));
                    tradeList.add(map);
                    // tradeId is taken from the last trade of the last row of the list. This
                    // value is what loadMore receives.
                    if (position == mapList.size() - 1) {
                        tradeId = object.getString("id");
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A new TradeListAdapter is set on every bind, so a recycled row does not keep the
            // previous row's trades.
            TradeListAdapter tradeListAdapter = new TradeListAdapter(tradeList, this.context);
            ((MyViewHolder) holder).listView.setAdapter(tradeListAdapter);
            ((MyViewHolder) holder).listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, UserMoneyDetailActivity.class);
                    // The cast holds because each map was created above as a HashMap, which is
                    // Serializable.
                    intent.putExtra("moneyHistory", (Serializable) tradeList.get(position));
                    context.startActivity(intent);
                }
            });


        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ITEM:
                // Inflating against the parent applies the layout_* attributes on the root of
                // list_trade.
                return new MyHistoryAdapter.MyViewHolder(LayoutInflater.from(context).inflate(R.layout.list_trade, parent, false));
            case TYPE_FOOTER:
                return new MyHistoryAdapter.FootViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.load_more, parent, false), footItemOnClick);
            default:
                // getItemViewType only returns the two types above, so this branch is not reached
                // from that method.
                return null;
        }
    }

    //底部加载更多视图
    class FootViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Captured when the footer is created, so a later setFootItemOnClick does not reach a
         * footer that already exists.
         */
        MyHistoryAdapter.FootItemOnClick footItemOnClick;

        FootViewHolder(View itemView, MyHistoryAdapter.FootItemOnClick footItemOnClick) {
            super(itemView);
            itemView.findViewById(R.id.space).setVisibility(View.GONE);
            // Writing the adapter's fields is how ShowExitGameAlert.show receives the footer's
            // views.
            progressBar = itemView.findViewById(R.id.progressBar);
            ((TextView) itemView.findViewById(R.id.loadText)).setVisibility(View.GONE);
            loadTextClick = itemView.findViewById(R.id.loadTextClick);
            // The load-more text is decided when the footer is created and again each time it is
            // bound, so it reflects whether there is data.
            if (mapList.size() > 0) {
                loadTextClick.setVisibility(View.VISIBLE);
            } else {
                loadTextClick.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
            this.footItemOnClick = footItemOnClick;


            // The whole footer is clickable, not only the label.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Shows progress and switches the label before handing off; the callback receives both
            // views so it can restore them when loading ends.
            progressBar.setVisibility(View.VISIBLE);
            loadTextClick.setText("正在加载");
            footItemOnClick.loadMore(progressBar, loadTextClick, tradeId);
        }
    }

    //加载更多事件
    public interface FootItemOnClick {
        /**
         * tradeId is the last trade id taken from the last data row bound so far.
         */
        void loadMore(ProgressBar progressBar, TextView textView, String tradeId);
    }

    public void setShowExitGameAlert(ShowExitGameAlert showExitGameAlert) {
        this.showExitGameAlert = showExitGameAlert;
    }

    public interface ShowExitGameAlert {
        /**
         * Receives the same footer progress bar and label that loadMore gets.
         */
        void show(ProgressBar progressBar, TextView textView);
    }


    class MyViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout monthLayout;
        private TextView tvExpend, tvIncome, tvTime;
        /**
         * Nested list holding the row's trades; its item click opens the tapped trade's details.
         */
        private ListViewHeight listView;
        private ImageView imgDate;


        MyViewHolder(View itemView) {
            super(itemView);

            tvExpend = itemView.findViewById(R.id.expend);
            tvIncome = itemView.findViewById(R.id.income);
            tvTime = itemView.findViewById(R.id.time);
            listView = itemView.findViewById(R.id.listView);
            imgDate = itemView.findViewById(R.id.imgDate);
            monthLayout = itemView.findViewById(R.id.monthLayout);
        }
    }
}
