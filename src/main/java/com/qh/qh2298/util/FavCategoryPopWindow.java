/*
 * Shows a full-width drop-down popup with favourite categories in a two-column grid, each cell
 * reading "name(nums)". The caller passes a list of maps and, optionally, the id of the current
 * category, whose cell is drawn in a highlight colour. A tap on a cell goes from the adapter's
 * item listener to the popup. The popup then dismisses itself and hands the tapped map to the
 * registered OnFavCategoryPopWindowListener.
 */
package com.qh.qh2298.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qh.qh2298.R;

import java.util.List;
import java.util.Map;

public class FavCategoryPopWindow extends PopupWindow {
    private Context mContext;
    /**
     * Raw list whose elements must be maps with name, nums and id entries; the same list backs
     * both the adapter and the click lookup, so positions match.
     */
    private List mData;
    private RecyclerView recyclerView;
    private OnFavCategoryPopWindowListener mFavCategoryPopWindowListener;
    private String sCurrentId="";//传递当前点击的ID，以便明显标记，初始化为空，即选中了全部

    /**
     * currentId must not be null, because each bind calls equals on it.
     */
    public FavCategoryPopWindow(Context context,List data,String currentId){
        super(context);
        this.mContext = context;
        this.mData=data;
        this.sCurrentId=currentId;
        initialize();


    }
    public FavCategoryPopWindow(Context context,List data) {
        super(context);
        this.mContext = context;
        this.mData=data;
        initialize();

    }

    /**
     * Both constructors end here, so mData and sCurrentId must already be set when it runs; the
     * item listener is attached before setAdapter, so every bound cell gets a click handler.
     */
    private void initialize(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_fav_category, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerView=(RecyclerView) view.findViewById(R.id.recyclerView);
        GridLayoutManager gridLayoutManager=new GridLayoutManager(mContext,2);
        recyclerView.setLayoutManager(gridLayoutManager);
        RecyclerGridViewAdapter adapter=new RecyclerGridViewAdapter(mContext,mData);
        adapter.setOnRecyclerViewItemListener(new OnRecyclerViewItemListener() {
            @Override
            public void onItemClickListener(View v, int position) {
                // The popup closes before the listener runs; when no listener has been set, a tap
                // only dismisses the popup.
                dismiss();
                if(mFavCategoryPopWindowListener!=null){
                    Map item=(Map)mData.get(position);
                    mFavCategoryPopWindowListener.OnFavCategoryPopWindow(item);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Focusable makes the popup take input focus while it is shown.
        setFocusable(true);
        setBackgroundDrawable(null);
    }
    /**
     * Can be set after construction, because the click handler reads this field at tap time.
     */
    public void setOnFavCategoryPopWindowListener(OnFavCategoryPopWindowListener onFavCategoryPopWindowListener) {
        mFavCategoryPopWindowListener = onFavCategoryPopWindowListener;
    }

    @Override
    public void showAsDropDown(View anchor) {

        super.showAsDropDown(anchor);
    }
    public interface OnFavCategoryPopWindowListener{
        public void OnFavCategoryPopWindow(Map item);
    }
    public class RecyclerGridViewAdapter extends RecyclerView.Adapter<RecyclerGridViewAdapter.ViewHolder>{
        private List data;
        private LayoutInflater inf;
        private Context mContext;
        private OnRecyclerViewItemListener mOnRecyclerViewItemListener;
        private boolean isCompleteFill = false;// 最后一排是否填满,默认为false
        public RecyclerGridViewAdapter(Context context, List data) {
            mContext = context;
            this.data = data;
            inf = LayoutInflater.from(mContext);
        }
        /**
         * The position is read from the holder at tap time rather than captured when the row is
         * bound.
         */
        private void itemOnClick(final RecyclerView.ViewHolder holder){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int Position = holder.getLayoutPosition();
                    mOnRecyclerViewItemListener.onItemClickListener(holder.itemView,Position);
                }
            });
        }
        @Override
        public int getItemCount() {
            return data.size();
        }
        public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener mOnRecyclerViewItemListener) {
            this.mOnRecyclerViewItemListener = mOnRecyclerViewItemListener;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
            if(holder!=null){
                // A click handler is set only when a listener exists at bind time; in this popup
                // the listener is always set before the adapter is attached.
                if(mOnRecyclerViewItemListener!=null){
                    itemOnClick(holder);
                }
                Map item =(Map)data.get(i);
                // For example, a map with name "Shoes" and nums 12 shows "Shoes(12)"; name must be
                // non-null, since toString is called on it.
                holder.textView.setText(item.get("name").toString()+"("+item.get("nums")+")");
                // Both colours are set explicitly, so a recycled holder that once showed the
                // current category loses the highlight.
                if(sCurrentId.equals(item.get("id"))){
                    holder.textView.setTextColor(Color.parseColor("#ff8200"));
                }
                else{
                    holder.textView.setTextColor(Color.parseColor("#333333"));
                }

            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent with attachToRoot false, so the item layout's own layout
            // params apply inside the grid.
            View view =inf.inflate(R.layout.item_fav_category_popwindow,parent,false);
            return new ViewHolder(view);
        }
        class ViewHolder extends RecyclerView.ViewHolder{
            TextView textView;
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.tv_categoryName);
            }
        }
    }
    /**
     * RecyclerGridViewAdapter中item的点击事件接口回调类
     */
    public interface OnRecyclerViewItemListener{
        void onItemClickListener(View view, int position);

    }
}
