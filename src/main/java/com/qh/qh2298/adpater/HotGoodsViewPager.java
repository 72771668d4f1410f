/*
 * Supplies a ViewPager with a looping carousel of goods, showing three goods per page. Each page
 * is a view the caller builds and passes in `views`. `instantiateItem` maps the page's position to
 * a group in `goodsList`, loads the images with Glide, writes the prices, and wires each image to
 * open `ProductDetailFragmentActivity` with that good's id. The `views` list carries one extra
 * page at each end, because position 0 and the last position show copies of the opposite end.
 */
package com.qh.qh2298.adpater;

import android.content.Context;
import android.content.Intent;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qh.qh2298.ProductDetailFragmentActivity;
import com.qh.qh2298.R;
import com.app.utils.CommonUtils;

import java.util.List;
import java.util.Map;

public class HotGoodsViewPager extends PagerAdapter {

    /**
     * Flat list of goods maps, read by the keys image, price and id; page group g uses entries 3g,
     * 3g+1 and 3g+2.
     */
    private List<Map<String, String>> goodsList;
    private Context context;
    /**
     * One view per pager position, including the two wrap pages; its size sets `getCount`.
     */
    private List<View> views;

    public HotGoodsViewPager(List<Map<String, String>> goodsList, Context context, List<View> views) {
        this.goodsList = goodsList;
        this.context = context;
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // Pages are wrapped for looping: the first and last positions map to the opposite end
        final int capturedIndex;
        // With 5 views, position 0 gives group 2, positions 1 to 3 give groups 0 to 2, and
        // position 4 gives group 0.
        if (position == 0) {
            capturedIndex = views.size() - 3;
        } else if (position > views.size() - 2) {
            capturedIndex = 0;
        } else {
            capturedIndex = position - 1;
        }

        // A new holder is built and stored as the view's tag on every instantiation.
        GoodsViewHolder holder = new GoodsViewHolder();
        holder.image1 = (ImageView) view.findViewById(R.id.image1);
        holder.price1 = (TextView) view.findViewById(R.id.price1);
        holder.image2 = (ImageView) view.findViewById(R.id.image2);
        holder.price2 = (TextView) view.findViewById(R.id.price2);
        holder.image3 = (ImageView) view.findViewById(R.id.image3);
        holder.price3 = (TextView) view.findViewById(R.id.price3);
        view.setTag(holder);

        // The first slot is read without a size check, so `goodsList` needs at least
        // capturedIndex*3+1 entries.
        Glide.with(context).load(goodsList.get(capturedIndex * 3).get("image")).fitCenter().into(holder.image1);
        if (!goodsList.get(capturedIndex * 3).get("price").isEmpty()) {
            holder.price1.setText(String.format("￥%.2f", CommonUtils.toDouble(goodsList.get(capturedIndex * 3).get("price"))));
        }
        // The listener reads the id at click time, from the same index captured above.
        holder.image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("id", goodsList.get(capturedIndex * 3).get("id"));
                intent.setClass(context, ProductDetailFragmentActivity.class);
                context.startActivity(intent);
            }
        });

        // The second and third slots are filled only when the group has that many goods; with 7
        // goods, group 2 fills only slot one (index 6).
        if (capturedIndex * 3 + 1 < goodsList.size()) {
            Glide.with(context).load(goodsList.get(capturedIndex * 3 + 1).get("image")).fitCenter().into(holder.image2);
            if (!goodsList.get(capturedIndex * 3 + 1).get("price").isEmpty()) {
                holder.price2.setText(String.format("￥%.2f", CommonUtils.toDouble(goodsList.get(capturedIndex * 3 + 1).get("price"))));
            }
            holder.image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("id", goodsList.get(capturedIndex * 3 + 1).get("id"));
                    intent.setClass(context, ProductDetailFragmentActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        if (capturedIndex * 3 + 2 < goodsList.size()) {
            Glide.with(context).load(goodsList.get(capturedIndex * 3 + 2).get("image")).fitCenter().into(holder.image3);
            if (!goodsList.get(capturedIndex * 3 + 2).get("price").isEmpty()) {
                holder.price3.setText(String.format("￥%.2f", CommonUtils.toDouble(goodsList.get(capturedIndex * 3 + 2).get("price"))));
            }
            holder.image3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("id", goodsList.get(capturedIndex * 3 + 2).get("id"));
                    intent.setClass(context, ProductDetailFragmentActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        // Any exception from `addView` is caught and ignored, and the view is returned either way;
        // index 0 puts it first among the container's children.
        try {
            container.addView(view, 0);
        } catch (Exception e) {

        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view from `views` at this position, which is the same object
        // `instantiateItem` returned for it.
        container.removeView(views.get(position));
    }

    /**
     * Holds the three image and price views of one page, kept as that page view's tag.
     */
    public final class GoodsViewHolder {
        public ImageView image1;
        public TextView price1;
        public ImageView image2;
        public TextView price2;
        public ImageView image3;
        public TextView price3;
    }
}
