/*
 * Lists the distinct products of an order, one row per map in mapList, each with its image, title
 * and a count line built from listGoods. For a row, every listGoods entry with the same "id" adds
 * one to a product count and its "nums" to a quantity, and both fill the OrderList_ProductNums
 * format string. A tap on the image opens ProductDetailFragmentActivity for that id, while a tap
 * elsewhere on the row calls the ItemOnclick set on the adapter.
 */
package com.qh.qh2298.adpater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qh.qh2298.ProductDetailFragmentActivity;
import com.qh.qh2298.R;
import com.app.utils.GlideUtils;
import com.app.utils.CommonUtils;

import java.util.List;
import java.util.Map;

public class OrderProductListAdapter extends RecyclerView.Adapter<OrderProductListAdapter.ProductViewHolder> {

    private List<Map<String, String>> mapList;
    /**
     * Entries are matched to rows by "id" and may appear in any order; each needs "id" and "nums".
     */
    private List<Map<String, String>> listGoods;
    private Context context;
    private ItemOnclick itemOnclick;

    public OrderProductListAdapter(List<Map<String, String>> mapList, List<Map<String, String>> listGoods, Context context) {
        this.listGoods = listGoods;
        this.context = context;
        this.mapList = mapList;
    }

    @NonNull
    @Override
    public OrderProductListAdapter.ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A tap reads the adapter's current listener, so a later setItemOnclick also reaches
        // holders that already exist.
        OrderProductListAdapter.ProductViewHolder viewHolder = new OrderProductListAdapter.ProductViewHolder(
                LayoutInflater.from(context).inflate(R.layout.recycle_order_list_goods, null));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull OrderProductListAdapter.ProductViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        GlideUtils.loadWithDefault(context, mapList.get(position).get("image"), holder.imgPhoto);
        holder.txtTitle.setText(mapList.get(position).get("title"));
        // Example: for row id "7" and entries (7, nums 2), (9, nums 1), (7, nums 3), the count is
        // 2 and the quantity 5.
        int tvProductCount = 0;
        int tvNums = 0;
        for (int i = 0; i < listGoods.size(); i++) {
            if (listGoods.get(i).get("id").equals(mapList.get(position).get("id"))) {
                tvProductCount++;
                // parseIntSafe turns the nums string into an int before it is added to the
                // quantity.
                tvNums += CommonUtils.parseIntSafe(listGoods.get(i).get("nums"));
            }
        }
        // The format string receives the product count first and the quantity second.
        holder.tvProductCount.setText(String.format(context.getString(R.string.OrderList_ProductNums), tvProductCount, tvNums));
        holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductDetailFragmentActivity.class);
                // Uses the position captured at bind time to pick the product id.
                intent.putExtra("id", mapList.get(position).get("id"));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mapList.size();
    }

    public OrderProductListAdapter(ItemOnclick itemOnclick) {
        this.itemOnclick = itemOnclick;
    }

    public void setItemOnclick(ItemOnclick itemOnclick) {
        // Replaces the listener that every existing and future row holder calls on tap.
        this.itemOnclick = itemOnclick;
    }

    public interface ItemOnclick {
        void goDetail();
    }

    class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imgPhoto;
        private TextView txtTitle, tvProductCount;
        private RelativeLayout layout;

        ProductViewHolder(View itemView) {
            super(itemView);
            imgPhoto = itemView.findViewById(R.id.imgPhoto);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            tvProductCount = itemView.findViewById(R.id.tvProductCount);
            layout = itemView.findViewById(R.id.layout);
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // goDetail takes no arguments, so the callback is not told which row was tapped.
            itemOnclick.goDetail();
        }
    }
}
