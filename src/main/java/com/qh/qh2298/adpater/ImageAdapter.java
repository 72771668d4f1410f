/*
 * Feeds picture cells to a list or grid from a list of maps. getView reuses or builds a cell,
 * loads the map's image address into it through GlideUtils with its default picture, and shows or
 * hides the corner tick by the map's isChose flag. The adapter reads the caller's list on each
 * call, so edits to it show on the next redraw.
 */
package com.qh.qh2298.adpater;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.utils.CommonUtils;
import com.app.utils.GlideUtils;
import com.qh.qh2298.R;

import java.util.List;
import java.util.Map;

/**
 * 商品图片选择列表适配器
 */
public class ImageAdapter extends BaseAdapter {
    /**
     * Each map holds the image address under "image" and "1"/"0" under "isChose" for picked or not.
     */
    private List<Map<String, String>> imageList;
    private Context context;

    public ImageAdapter(List<Map<String, String>> list, Context context) {
        // Stored as given, not copied, so the count and the rows follow later edits to the
        // caller's list.
        this.imageList = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object getItem(int position) {
        return imageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createItemView();
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image1);
        GlideUtils.loadWithDefault(context, imageList.get(position).get("image"), imageView);
        // The tick in the corner shows that the picture is picked.
        View tick = (View) convertView.getTag();
        // Every map must carry isChose: any value but "1", such as "0", hides the tick, and a
        // missing key throws.
        tick.setVisibility(imageList.get(position).get("isChose").equals("1") ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * One cell: the picture (id image1, read back by the screen to save or share it) with a tick
     * in its top right corner.
     */
    private View createItemView() {
        FrameLayout layout = new FrameLayout(context);
        // AbsListView params because the cell is a direct child of the list; each cell fills the
        // width and is 110 dp high.
        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(context, 110.0)));

        ImageView imageView = new ImageView(context);
        imageView.setId(R.id.image1);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int size = CommonUtils.dpToPx(context, 20.0);
        TextView tick = new TextView(context);
        tick.setText("✓");
        tick.setTextColor(Color.WHITE);
        tick.setGravity(Gravity.CENTER);
        tick.setBackgroundColor(context.getResources().getColor(R.color.clAccountRed));
        FrameLayout.LayoutParams tickParams = new FrameLayout.LayoutParams(size, size);
        // The tick is a 20 dp red square pinned to the top right, drawn over the picture, which
        // fills the whole cell.
        tickParams.gravity = Gravity.TOP | Gravity.END;
        layout.addView(tick, tickParams);
        layout.setTag(tick);
        return layout;
    }
}
