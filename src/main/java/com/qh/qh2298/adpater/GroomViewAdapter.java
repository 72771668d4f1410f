/*
 * Binds a list of string maps to cells that each show one image and a price, using a cell layout
 * the caller chooses in the constructor. Each map supplies "imgUrl", "price" and "id".
 * onBindViewHolder loads the image through GlideUtils, formats the price, and wires a tap on the
 * image to open ProductDetailFragmentActivity for that row's id. The list is held by reference, so
 * the item count follows whatever the caller's list holds.
 */
package com.qh.qh2298.adpater;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qh.qh2298.ProductDetailFragmentActivity;
import com.qh.qh2298.R;
import com.app.utils.GlideUtils;
import com.app.utils.CommonUtils;

import java.util.List;
import java.util.Map;

public class GroomViewAdapter extends RecyclerView.Adapter<GroomViewAdapter.ViewHolder> {

    private List<Map<String, String>> mapList;
    private Context context;
    /**
     * Layout resource inflated for every cell; it must contain views with the ids image and price,
     * which ViewHolder looks up.
     */
    private int itemLayout;



    public GroomViewAdapter(Context context, List<Map<String, String>> mapList, int itemLayout) {
        this.context = context;
        this.mapList = mapList;
        this.itemLayout = itemLayout;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView text;

        public ViewHolder(final View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.image);
                text = (TextView) itemView.findViewById(R.id.price);

        }
    }

    @NonNull
    @Override
    public GroomViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Clearing the bitmap first keeps a recycled cell from showing the previous row's picture
        // while the new one loads.
        holder.image.setImageBitmap(null);
        GlideUtils.loadWithDefault(context, mapList.get(position).get("imgUrl"), holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's layout position at tap time rather than the bound position,
                // so the id matches the row the cell shows now.
                final int pos = holder.getLayoutPosition();
                Intent intent = new Intent(context, ProductDetailFragmentActivity.class);
                intent.putExtra("id", mapList.get(pos).get("id"));
                // NEW_TASK lets the start succeed even when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // parseDoubleSafe turns the price string into a double before formatting to two decimals;
        // e.g. "12.5" is shown as ￥12.50.
        String price = String.format("￥%.2f", CommonUtils.parseDoubleSafe(mapList.get(position).get("price")));
        holder.text.setText(price);
    }

    @Override
    public int getItemCount() {
        return mapList.size();
    }
}
