/*
 * Shows seller search results in a RecyclerView, one product row per map, with no footer.
 * onCreateViewHolder inflates list_product for type 1 or item_new_goods for type 2.
 * onBindViewHolder fills photo, title, price and count, and adds the address, mix icon and
 * promotion badges for type 1. The badge logic matches URL-decoded JSON titles against the
 * strProductFavourList string array and shows the first three entries' matches as fixed icons. The
 * sellerViewHolder field is rewritten on every create and bind and only refers to the latest
 * holder.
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

public class SellerSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Map<String, String>> mData;
    private Context context;
    /**
     * Fixed at construction; it selects the layout in onCreateViewHolder and guards the
     * type-1-only views in the holder and in binding.
     */
    private int type;
    private SellerViewHolder sellerViewHolder;

    public SellerSearchAdapter(List<Map<String, String>> datas, Context context, int type) {
        this.mData = datas;
        this.context = context;
        this.type = type;
    }

    @Override
    public int getItemCount() {
        // One row per map; there is no extra footer slot.
        return mData.size();
    }

    //RecyclerView绑定数据
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof SellerViewHolder) {
            sellerViewHolder = (SellerViewHolder) holder;
            // The tap reads mData at the captured position when it happens, so the list must still
            // contain that index then.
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
            // Two decimals in the default locale with no currency sign, e.g. a parsed 8.5 shows as
            // "8.50".
            sellerViewHolder.txtPrice.setText(String.format("%.2f", CommonUtils.parseDoubleSafe(mData.get(position).get("price"))));
            sellerViewHolder.txtNums.setText(mData.get(position).get("nums"));

            //货物列表
            if (type == 1) {
                //设置刊登地址
                sellerViewHolder.txtCity.setText(mData.get(position).get("address"));
                //混批
                if (mData.get(position).get("mix").equals("1")) {
                    // Shown only for the exact string "1"; a missing "mix" key throws when equals
                    // is called on null.
                    sellerViewHolder.ivMix.setVisibility(View.VISIBLE);
                } else {
                    sellerViewHolder.ivMix.setVisibility(View.GONE);
                }

                // An empty value hides the badge container without parsing; a null value would
                // throw on length().
                String Favour = mData.get(position).get("favourList");
                if (Favour.length() > 0) {
                    try {
                        JSONArray array = new JSONArray(Favour);
                        String[] strFavour = new String[array.length()];
                        for (int j = 0; j < array.length(); j++) {
                            // Entries need a URL-encoded "title"; a missing key throws and hides
                            // the badges.
                            strFavour[j] = URLDecoder.decode(((JSONObject) array.opt(j)).getString("title"), "UTF-8");
                        }
                        // For each entry j of strProductFavourList, flag[j] is set when any
                        // decoded title contains that entry as a substring, and the inner loop
                        // stops at the first match. E.g. titles "New arrival" and "Gift" against
                        // entries "Gift", "Sale", "New" give flags 1, 0, 1.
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
                        // Reset first, because recycled holders keep the visibility set for their
                        // previous item.
                        sellerViewHolder.tvFavour1.setVisibility(View.GONE);
                        sellerViewHolder.tvFavour2.setVisibility(View.GONE);
                        sellerViewHolder.tvFavour3.setVisibility(View.GONE);
                        // Only flag[0] to flag[2] drive icons, so the resource array must have at
                        // least three entries.
                        if (flag[0] == 1) {
                            sellerViewHolder.tvFavour1.setVisibility(View.VISIBLE);
                        }
                        if (flag[1] == 1) {
                            sellerViewHolder.tvFavour2.setVisibility(View.VISIBLE);
                        }
                        if (flag[2] == 1) {
                            sellerViewHolder.tvFavour3.setVisibility(View.VISIBLE);
                        }

                        // Shown when favourList is non-empty and parses.
                        sellerViewHolder.layFavourList.setVisibility(View.VISIBLE);
                    } catch (JSONException | UnsupportedEncodingException e) {
                        // Unlike the success path, a parse or decode failure hides the container
                        // along with every badge.
                        e.printStackTrace();
                        sellerViewHolder.tvFavour1.setVisibility(View.GONE);
                        sellerViewHolder.tvFavour2.setVisibility(View.GONE);
                        sellerViewHolder.tvFavour3.setVisibility(View.GONE);
                        sellerViewHolder.layFavourList.setVisibility(View.GONE);
                    }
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
         * Reads the adapter's type. For any type other than 1, the address, mix and badge views
         * stay null, and binding only touches them when type is 1.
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
                relativeLayout = (RelativeLayout) itemView.findViewById(R.id.layIcon1);
            } else {
                // layIcon1 receives the click that opens the product detail.
                relativeLayout = (RelativeLayout) itemView.findViewById(R.id.layIcon1);
            }
        }
    }

    //RecyclerView创建视图
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Builds a new holder for type 1 or 2. For any other type nothing is built, and the
        // previously stored sellerViewHolder, or null before the first one, is returned.
        switch (type) {
            case 1:
                sellerViewHolder = new SellerViewHolder(LayoutInflater.from(context).inflate(R.layout.list_product, parent, false));
                break;
            case 2:
                sellerViewHolder = new SellerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_new_goods, parent, false));
                break;
        }
        return sellerViewHolder;
    }


}
