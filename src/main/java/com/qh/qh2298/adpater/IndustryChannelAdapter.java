/*
 * Shows industry channel rows from a list of string maps, each row with an image, a title and an
 * info line, and routes a tap to either a web page or a product list. The row's "channelHtml"
 * value decides the route: an empty value opens ProductListActivity with the row's "id" as
 * categoryId, and any other value opens WebActivity with that URL. Both intents carry the row's
 * "title". Rows use the list_category_main layout.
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

import com.qh.qh2298.ProductListActivity;
import com.qh.qh2298.R;
import com.qh.qh2298.WebActivity;
import com.app.utils.GlideUtils;

import java.util.List;
import java.util.Map;

public class IndustryChannelAdapter extends RecyclerView.Adapter<IndustryChannelAdapter.MyViewHolder> {
    private Context context;
    private List<Map<String, String>> listMain;

    public IndustryChannelAdapter(Context context, List<Map<String, String>> listMain) {
        this.context = context;
        this.listMain = listMain;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.list_category_main, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        GlideUtils.loadWithDefault(context, listMain.get(position).get("image"), holder.iv);
        holder.title.setText(listMain.get(position).get("title"));
        holder.textView.setText(listMain.get(position).get("infoMsg"));


        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                String url = listMain.get(position).get("channelHtml");
                if (url.isEmpty()) {
                    intent.putExtra("categoryId", listMain.get(position).get("id"));
                    intent.putExtra("title", listMain.get(position).get("title"));
                    // categoryId and title are the extras the product list receives; the url extra
                    // is only set on the web branch.
                    intent.setClass(context, ProductListActivity.class);
                } else {
                    intent.putExtra("url", listMain.get(position).get("channelHtml"));
                    intent.putExtra("title", listMain.get(position).get("title"));
                    intent.setClass(context, WebActivity.class);
                }
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return listMain.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv, sort;
        private TextView title, textView;
        /**
         * The whole detail area is the tap target for the row, not only the image.
         */
        RelativeLayout detailLayout;

        MyViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.image);
            sort = itemView.findViewById(R.id.sort);
            title = itemView.findViewById(R.id.title);
            textView = itemView.findViewById(R.id.textView);
            detailLayout = itemView.findViewById(R.id.detailLayout);
        }
    }

}
