/*
 * Adds click handling to the header adapter's binding: once the inner adapter has bound a row, the
 * row's item view gets tap and long-press listeners that call the one shared listener. Header rows
 * get none. The position passed on is read when the tap happens, not when the row is bound.
 */
package com.qh.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Header adapter whose rows report taps and long presses to one listener. The position passed
 * on is the row's position in the inner adapter.
 */
public class WrapRecyclerViewAdapter extends HeaderRecyclerViewAdapter {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public WrapRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        super(innerAdapter);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // A listener set later only reaches rows when they are bound again.
        if (isHeader(position) || mOnItemClickListener == null) {
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adapter position minus the header count: with 2 headers, position 3 reports
                // inner row 1. It is read at tap time, so rows that moved after binding still
                // report where they are now.
                mOnItemClickListener.onItemClick(v, holder.getAdapterPosition() - getHeaderViewsCount());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mOnItemClickListener.onItemLongClick(v, holder.getAdapterPosition() - getHeaderViewsCount());
                // Returning true consumes the long press, so no tap follows it.
                return true;
            }
        });
    }
}
