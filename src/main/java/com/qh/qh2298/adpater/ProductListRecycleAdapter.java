/*
 * Shows product filter attributes as rows, each with its "name" and an arrow, and toggles an
 * attribute's grid when the row header is tapped. Opening is delegated: when the grid is hidden, a
 * tap calls layoutOnlineListener.showGridView with the row position and turns the arrow down.
 * Closing is done in place: the grid is hidden and the arrow turned up. The context-and-list
 * constructor does not set the listener, so setLayoutOnClickListener must be called before a row
 * is tapped to open.
 */
package com.qh.qh2298.adpater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qh.qh2298.R;
import com.qh.widget.NoScrollGridView;

import java.util.List;
import java.util.Map;

public class ProductListRecycleAdapter extends RecyclerView.Adapter<ProductListRecycleAdapter.MyViewHolder> {

    private Context context;

    /**
     * Values are Objects; each map needs a "name" whose toString becomes the row text.
     */
    private List<Map<String, Object>> listProductFilter;

    private layoutOnlineListener layoutOnClickListener;

    public ProductListRecycleAdapter(Context context, List<Map<String, Object>> listProductFilter) {
        this.listProductFilter = listProductFilter;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout_* attributes on the root of
        // item_product_filter are not applied.
        MyViewHolder myViewHolder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_product_filter, null));
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.tvAttribName.setText(listProductFilter.get(position).get("name").toString());
        holder.layFilterAttribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grid's own visibility is the toggle state; the adapter keeps no open flag
                // and does not reset the grid on bind, so a recycled holder keeps the visibility
                // its last row left.
                if (holder.lvAttribute.getVisibility() == View.GONE) {
                    // The listener is expected to make the grid visible; the adapter only changes
                    // the arrow on this branch.
                    layoutOnClickListener.showGridView(position);
                    holder.ivArrowRight.setBackground(context.getResources().getDrawable(R.drawable.icon_item_gray_down));
                } else {
                    holder.lvAttribute.setVisibility(View.GONE);
                    holder.ivArrowRight.setBackground(context.getResources().getDrawable(R.drawable.icon_item_gray_up));
                }
            }

        });
    }

    @Override
    public int getItemCount() {
        return listProductFilter.size();
    }

    public ProductListRecycleAdapter(layoutOnlineListener layoutOnClickListener) {
        // Sets only the listener; the list and context are given through the other constructor.
        this.layoutOnClickListener = layoutOnClickListener;
    }

    public void setLayoutOnClickListener(layoutOnlineListener layoutOnClickListener) {
        this.layoutOnClickListener = layoutOnClickListener;
    }

    public interface layoutOnlineListener {
        /**
         * Receives the bound position of the tapped row, which indexes listProductFilter.
         */
        void showGridView(int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvAttribName;
        private ImageView ivArrowRight;
        private NoScrollGridView lvAttribute;
        private RelativeLayout layFilterAttribute;

        MyViewHolder(View itemView) {
            super(itemView);
            ivArrowRight = itemView.findViewById(R.id.ivArrowRight);
            tvAttribName = itemView.findViewById(R.id.tvAttribName);
            layFilterAttribute = itemView.findViewById(R.id.layFilterAttrib);
            lvAttribute = itemView.findViewById(R.id.lvAttribute);
        }
    }
}
