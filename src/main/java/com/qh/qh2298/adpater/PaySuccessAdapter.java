/*
 * Shows purchased goods in a RecyclerView, one row per map in `Data`, read by the keys nums,
 * price, title and image. `onCreateViewHolder` builds rows through `newPayViewHolder`, whose
 * holder fills its fields with ButterKnife, and `onBindViewHolder` fills them in through
 * `bindItem`. Image taps go to this adapter's own `onClick`, which passes the row position stored
 * in the view's tag on to the listener if one is set.
 */
package com.qh.qh2298.adpater;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.qh.qh2298.R;

import java.util.List;
import java.util.Map;

public class PaySuccessAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private List<Map<String, String>> Data;
    private Context context;
    private OnItemClickListener listener = null;

    public PaySuccessAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.Data = list;
    }

    public PayViewHolder newPayViewHolder(ViewGroup viewGroup, int i) { //创建新视图
        // Inflated with a null parent, so the row is not attached here; the RecyclerView attaches
        // it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_pay_comment, null);
        PayViewHolder vh = new PayViewHolder(view);
        return vh;
    }

    public void bindItem(PayViewHolder holder, int i) {
        // Texts are set exactly as stored, with no formatting of price or count.
        holder.txtNum.setText(Data.get(i).get("nums"));
        holder.txtPrice.setText(Data.get(i).get("price"));
        holder.txtTitle.setText(Data.get(i).get("title"));
        Glide.with(context).load(Data.get(i).get("image")).fitCenter().into(holder.imgPhoto);
        holder.imgPhoto.setOnClickListener(this);
        // The tag records the position at bind time; `onClick` casts it back to int.
        holder.imgPhoto.setTag(i);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return Data.size();
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are dropped.
        if (listener != null) {
            listener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder t, int i) {
        // The cast holds because every holder here is created by newPayViewHolder through onCreateViewHolder().
        bindItem((PayViewHolder) t, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return newPayViewHolder(viewGroup, i);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int postion);
    }

    class PayViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        @BindView(R.id.imgPhoto)
        ImageView imgPhoto;
        @BindView(R.id.txtTitle)
        TextView txtTitle;
        @BindView(R.id.txtPrice)
        TextView txtPrice;
        @BindView(R.id.txtNum)
        TextView txtNum;

        public PayViewHolder(View itemView) {
            super(itemView);
            // Fills the `@BindView` fields through `PaySuccessAdapter$PayViewHolder_ViewBinding`.
            ButterKnife.bind(this, itemView);
        }
    }
}
