/*
 * Groups products by time: each entry of listTime becomes one section whose header is its toString
 * and whose body is a non-scrolling grid of the listNew products whose "time" equals it. A single
 * footer follows the sections, and setShow decides whether its loading layout is visible. Grouping
 * happens on every bind by scanning all of listNew and copying the image, title, id, nums and
 * price fields of matching maps into a new list for SellerNewProductAdpater. Both lists are held
 * by reference.
 */
package com.qh.qh2298.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qh.qh2298.R;
import com.qh.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewRecycleViewAdpater extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Map<String, String>> listNew;

    private Context context;
    /**
     * Raw list; only toString of each element is used, both as header text and as the value
     * matched against each product's "time".
     */
    private List listTime;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private int type;
    /**
     * Defaults to true, so the footer's loading layout shows until setShow(false) is followed by a
     * rebind of the footer.
     */
    private boolean show = true;

    public NewRecycleViewAdpater(List listTime, List<Map<String, String>> listNew, Context context) {
        this.listTime = listTime;
        this.listNew = listNew;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // One position per time group plus one for the footer; e.g. 3 groups give 4 positions,
        // with position 3 the footer.
        return listTime.size() + 1;
    }

    // 1: time group item, 2: footer
    @Override
    public int getItemViewType(int position) {
        return position != listTime.size() ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position != listTime.size()) {
            MyNewViewHolder myNewViewHolder = (MyNewViewHolder) holder;
            myNewViewHolder.timeSort.setText(listTime.get(position).toString());

            int i;
            final List<Map<String, String>> shopList = new ArrayList<>();
            // Every bind scans the whole product list; e.g. 5 groups and 200 products take 1000
            // comparisons once every group is bound.
            for (i = 0; i < listNew.size(); i++) {
                // A product whose "time" matches no group appears in no grid; the product's map
                // must hold "time", since equals is called on it.
                if (listNew.get(i).get("time").equals(listTime.get(position).toString())) {
                    Map<String, String> map = new HashMap<>();
                    map.put("image", listNew.get(i).get("image"));
                    map.put("title", listNew.get(i).get("title"));
                    map.put("id", listNew.get(i).get("id"));
                    map.put("nums", listNew.get(i).get("nums"));
                    map.put("price", listNew.get(i).get("price"));
                    shopList.add(map);
                }
            }
            // A new grid adapter on each bind replaces whatever a recycled holder showed before.
            SellerNewProductAdpater sellerNewAdpater = new SellerNewProductAdpater(shopList, context);
            myNewViewHolder.gvNewGoods.setAdapter(sellerNewAdpater);
        } else {
            if (show) {
                ((FootViewHolder) holder).load_layout.setVisibility(View.VISIBLE);
            } else {
                ((FootViewHolder) holder).load_layout.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 1 and 2 match getItemViewType, which produces no other value.
        switch (viewType) {
            case 1:
                return new NewRecycleViewAdpater.MyNewViewHolder(LayoutInflater.from(context).inflate(R.layout.seller_new_product, parent, false));
            case 2:
                return new NewRecycleViewAdpater.FootViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.new_food_load_more, parent, false));
            default:
                return null;
        }

    }

    /**
     * Read only in onBindViewHolder, so a footer already on screen changes when it is next bound,
     * e.g. after the adapter is notified.
     */
    public void setShow(boolean show) {
        this.show = show;
    }

    //底部加载更多视图
    public class FootViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout load_layout;

        FootViewHolder(View itemView) {
            super(itemView);
            load_layout = itemView.findViewById(R.id.load_layout);

        }

    }

    class MyNewViewHolder extends RecyclerView.ViewHolder {
        private TextView timeSort;
        private NoScrollGridView gvNewGoods;

        MyNewViewHolder(View itemView) {
            super(itemView);
            timeSort = itemView.findViewById(R.id.timeSort);
            gvNewGoods = itemView.findViewById(R.id.gvNewGoods);

        }
    }
}
