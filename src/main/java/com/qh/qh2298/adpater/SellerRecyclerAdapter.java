/*
 * Shows seller products in a RecyclerView with an optional load-more footer at the end.
 * getItemCount adds one slot when the footer flag is on, and getItemViewType marks that last slot
 * as the footer. onCreateViewHolder inflates load_more for the footer, or, by the constructor's
 * type, list_product (type 1) or item_new_goods (type 2). onBindViewHolder fills photo, title,
 * price and count, and for type 1 also the address, mix icon and three promotion badges derived
 * from a JSON list. The sellerViewHolder field is overwritten by both create and bind, so it only
 * points at the latest holder touched.
 */
package com.qh.qh2298.adpater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qh.qh2298.ProductDetailFragmentActivity;
import com.qh.qh2298.R;
import com.app.utils.CommonUtils;
import com.app.utils.GlideUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Map<String, String>> mData;
    private Context context;
    /**
     * 1 or 2 picks the layout and decides whether the address, mix and badge views are found and
     * bound; any other value makes every item row a load_more view.
     */
    private int type;
    private boolean isShowLoadMore = false;
    private SellerViewHolder sellerViewHolder;

    private final static int TYPE_ITEM = 0;
    private final static int TYPE_FOOTER = 1;

    public SellerRecyclerAdapter(List<Map<String, String>> datas, Context context, int type) {
        this.mData = datas;
        this.context = context;
        this.type = type;
    }

    private int getFooterItemCount() {
        return isShowLoadMore ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return mData.size() + getFooterItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer can only be the last slot: with 5 maps and the footer on, the count is 6,
        // position 5 is the footer and positions 0 to 4 are items.
        if (isShowLoadMore && (position + 1) == getItemCount()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    //RecyclerView绑定数据
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Footer holders fall through with nothing to bind.
        if (holder instanceof SellerViewHolder) {
            sellerViewHolder = (SellerViewHolder) holder;
            // The click reads mData at the captured position when tapped, not when bound.
            sellerViewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("id", mData.get(position).get("id"));
                    intent.setClass(context, ProductDetailFragmentActivity.class);
                    context.startActivity(intent);
                }
            });
            //设置图片
            GlideUtils.loadWithDefault(context, mData.get(position).get("image"), sellerViewHolder.imgPhoto);
            //设置主标题
            sellerViewHolder.txtTitle.setText(mData.get(position).get("title"));
            // Two decimals in the default locale and no currency sign, e.g. a parsed 3 shows as
            // "3.00".
            sellerViewHolder.txtPrice.setText(String.format("%.2f", CommonUtils.parseDoubleSafe(mData.get(position).get("price"))));
            sellerViewHolder.txtNums.setText(mData.get(position).get("nums"));

            //货物列表
            if (type == 1) {
                //设置刊登地址
                sellerViewHolder.txtCity.setText(mData.get(position).get("address"));
                //混批
                if (mData.get(position).get("mix").equals("1")) {
                    // Only the exact string "1" in "mix" shows the icon; the key must be present,
                    // since equals is called on its value.
                    sellerViewHolder.ivMix.setVisibility(View.VISIBLE);
                } else {
                    sellerViewHolder.ivMix.setVisibility(View.GONE);
                }

                // An empty string skips parsing and hides the whole badge row; the value must not
                // be null, because length() is called on it.
                String Favour = mData.get(position).get("favourList");
                if (Favour.length() > 0) {
                    try {
                        JSONArray array = new JSONArray(Favour);
                        String[] strFavour = new String[array.length()];
                        for (int j = 0; j < array.length(); j++) {
                            // Each entry must be an object with a URL-encoded "title"; a missing
                            // key throws and hides all badges for this row.
                            strFavour[j] = URLDecoder.decode(((JSONObject) array.opt(j)).getString("title"), "UTF-8");
                        }
                        // Each decoded title is checked against every entry of
                        // strProductFavourList by substring: flag[j] becomes 1 if any title
                        // contains entry j, and the inner loop stops at the first hit. E.g. a
                        // title "Free shipping over 50" against an entry "Free shipping" at index
                        // 1 sets flag[1].
                        String[] strFavourList = context.getResources().getStringArray(R.array.strProductFavourList);
                        int[] flag = new int[strFavourList.length];
                        for (int j = 0; j < strFavourList.length; j++) {
                            for (int jndex = 0; jndex < strFavour.length; jndex++) {
                                if (strFavour[jndex].contains(strFavourList[j])) {
                                    flag[j] = 1;
                                    break;
                                }
                            }
                        }
                        // Recycled rows may still show badges from a previous item, so all three
                        // are hidden before the flags switch them back on.
                        sellerViewHolder.tvFavour1.setVisibility(View.GONE);
                        sellerViewHolder.tvFavour2.setVisibility(View.GONE);
                        sellerViewHolder.tvFavour3.setVisibility(View.GONE);
                        // Badge j follows flag[j] for j from 0 to 2, so the string array needs at
                        // least three entries; entries beyond the third are matched but never
                        // shown.
                        if (flag[0] == 1) {
                            sellerViewHolder.tvFavour1.setVisibility(View.VISIBLE);
                        }
                        if (flag[1] == 1) {
                            sellerViewHolder.tvFavour2.setVisibility(View.VISIBLE);
                        }
                        if (flag[2] == 1) {
                            sellerViewHolder.tvFavour3.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException | UnsupportedEncodingException e) {
                        // On a bad JSON entry or a missing title, all badges are hidden, but the
                        // row container below is still made visible.
                        e.printStackTrace();
                        sellerViewHolder.tvFavour1.setVisibility(View.GONE);
                        sellerViewHolder.tvFavour2.setVisibility(View.GONE);
                        sellerViewHolder.tvFavour3.setVisibility(View.GONE);
                    }

                    // Reached for any non-empty favourList, whether or not parsing succeeded.
                    sellerViewHolder.layFavourList.setVisibility(View.VISIBLE);
                } else {
                    sellerViewHolder.layFavourList.setVisibility(View.GONE);
                }

            }
        }
    }

    //自定义RecyclerView.Holder
    class SellerViewHolder extends RecyclerView.ViewHolder { //自定义一个ViewHolder
        private ImageView imgPhoto;
        private TextView txtTitle;
        private TextView txtNums;
        private TextView txtPrice;
        private TextView txtCity;
        private ImageView ivMix;
        private ImageView tvFavour1;
        private ImageView tvFavour2;
        private ImageView tvFavour3;
        private LinearLayout layFavourList;
        private RelativeLayout relativeLayout;

        /**
         * Uses the enclosing adapter's type. The address, mix and badge views are only looked up
         * for type 1 and stay null otherwise, which is why binding them is guarded by the same
         * check.
         */
        SellerViewHolder(View itemView) {
            super(itemView);
            imgPhoto = (ImageView) itemView.findViewById(R.id.imgPhoto);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtNums = (TextView) itemView.findViewById(R.id.txtNums);
            txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
            if (type == 1) {
                txtCity = (TextView) itemView.findViewById(R.id.txtCity);
                ivMix = (ImageView) itemView.findViewById(R.id.ivMix);
                tvFavour1 = (ImageView) itemView.findViewById(R.id.tvFavour1);
                tvFavour2 = (ImageView) itemView.findViewById(R.id.tvFavour2);
                tvFavour3 = (ImageView) itemView.findViewById(R.id.tvFavour3);
                layFavourList = (LinearLayout) itemView.findViewById(R.id.layFavourList);
                // layIcon1 is the tap target that opens the product detail in both layouts.
                relativeLayout = (RelativeLayout) itemView.findViewById(R.id.layIcon1);
            } else {
                relativeLayout = (RelativeLayout) itemView.findViewById(R.id.layIcon1);
            }
        }
    }

    //RecyclerView创建视图
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        switch (viewType) {
            case TYPE_FOOTER:
                return new FootViewHolder(LayoutInflater.from(context).inflate(R.layout.load_more, parent, false));

            case TYPE_ITEM:
                switch (type) {
                    case 1:
                        sellerViewHolder = new SellerViewHolder(LayoutInflater.from(context).inflate(R.layout.list_product, parent, false));
                        return sellerViewHolder;
                    case 2:
                        sellerViewHolder = new SellerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_new_goods, parent, false));
                        return sellerViewHolder;
                }
                // Reached when type is neither 1 nor 2, so such item rows get the footer layout
                // and bind nothing.
                return new FootViewHolder(LayoutInflater.from(context).inflate(R.layout.load_more, parent, false));

            // getItemViewType only returns TYPE_ITEM or TYPE_FOOTER, so this adapter does not
            // reach this branch.
            default:
                return null;
        }
    }

    /**
     * Does not notify the RecyclerView; the caller must refresh the adapter for the footer slot to
     * appear or vanish.
     */
    public void setShowLoadMore(boolean showLoadMore) {
        isShowLoadMore = showLoadMore;
    }

    private static class FootViewHolder extends RecyclerView.ViewHolder {

        FootViewHolder(View view) {
            super(view);
        }
    }


}
