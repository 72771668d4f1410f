/*
 * Fills a grid of new products from a list of maps, one cell per map. getView gets an
 * item_new_goods view through ViewHolder.get and loads the "image" URL into it. It then sets the
 * title, price and count. Tapping the photo opens ProductDetailFragmentActivity with the row's
 * "id".
 */
package com.qh.qh2298.adpater;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qh.qh2298.ProductDetailFragmentActivity;
import com.qh.qh2298.R;
import com.app.utils.CommonUtils;
import com.app.utils.GlideUtils;
import com.app.utils.ViewHolder;

import java.util.List;
import java.util.Map;

public class SellerNewProductAdpater extends BaseAdapter {
    private List<Map<String, String>> listNew;
    private Context context;

    /**
     * Package-private, so only classes in this package, such as SellerTimeAdpater, can build it.
     */
    SellerNewProductAdpater(List<Map<String, String>> list, Context activity) {
        this.listNew = list;
        this.context = activity;
    }

    @Override
    public int getCount() {
        return listNew.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the map; code that needs the row data must read the list
        // itself.
        return position;
    }

    @Override
    public long getItemId(int positon) {
        return positon;
    }


    @Override
    public View getView(final int position, View cov, ViewGroup parent) {
        ImageView imgPhoto;
        TextView txtPrice;
        TextView txtTitle;
        TextView txtNums;
        ViewHolder bh = ViewHolder.get(context, cov, parent, R.layout.item_new_goods);

        imgPhoto = (ImageView) bh.findView(R.id.imgPhoto);
        String state = listNew.get(position).get("image");

        GlideUtils.loadWithDefault(context, state, imgPhoto);

        // The listener captures this position and reads the map at click time, so the list must
        // still hold that index then.
        imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("id", listNew.get(position).get("id"));
                intent.setClass(context, ProductDetailFragmentActivity.class);
                context.startActivity(intent);
            }
        });

        txtTitle = (TextView) bh.findView(R.id.txtTitle);
        txtTitle.setText(listNew.get(position).get("title"));

        txtPrice = (TextView) bh.findView(R.id.txtPrice);
        // Two decimals after a yuan sign in the default locale, e.g. a parsed 12.5 shows as
        // ￥12.50.
        txtPrice.setText(String.format("￥%.2f", CommonUtils.parseDoubleSafe(listNew.get(position).get("price"))));

        txtNums = (TextView) bh.findView(R.id.txtNums);
        txtNums.setText(listNew.get(position).get("nums"));

        return bh.getRootView();
    }


}
