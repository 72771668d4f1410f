/*
 * Positions 0 to headerCount - 1 are headers, and every later position p maps to inner position p
 * - headerCount. Item count, view type, id and binding all go through that one mapping. The
 * constructor registers an observer on the inner adapter, so each change it reports is sent again
 * from this adapter at the shifted position. In onCreateViewHolder the view type alone tells a
 * header from an inner row, because a header's type carries its index. Headers are only appended,
 * and each append announces one insertion at the new header's index.
 */
package com.qh.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an inner RecyclerView adapter and shows header views above its rows. Changes reported to
 * the inner adapter are passed on, shifted by the number of headers.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class HeaderRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Header n has view type TYPE_HEADER_BASE + n, far below the types of the inner adapter.
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE;

    protected RecyclerView.Adapter mInnerAdapter;
    private List<View> mHeaderViews = new ArrayList<>();

    // Each callback adds the current header count to the inner positions; with 2 headers, an
    // insert at inner position 0 is announced at position 2.
    private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A range move is announced as itemCount single-row moves, each at its shifted from
            // and to positions.
            int headerCount = getHeaderViewsCount();
            for (int i = 0; i < itemCount; i++) {
                notifyItemMoved(fromPosition + headerCount + i, toPosition + headerCount + i);
            }
        }
    };

    public HeaderRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        mInnerAdapter = innerAdapter;
        // The RecyclerView only observes this wrapping adapter, so without this registration
        // changes in the inner adapter would never reach it.
        mInnerAdapter.registerAdapterDataObserver(mDataObserver);
    }

    public void addHeaderView(View header) {
        mHeaderViews.add(header);
        // After the add, size - 1 is the new header's index; the third header is announced as an
        // insert at position 2, which moves every inner row down by one.
        notifyItemInserted(mHeaderViews.size() - 1);
    }

    public int getHeaderViewsCount() {
        return mHeaderViews.size();
    }

    public boolean isHeader(int position) {
        // Holds because headers fill the first positions: with 2 headers, positions 0 and 1 are
        // headers and position 2 is inner row 0.
        return position < mHeaderViews.size();
    }

    @Override
    public int getItemCount() {
        return mHeaderViews.size() + mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            // The header at position 1 gets Integer.MIN_VALUE + 1; onCreateViewHolder subtracts
            // the base again to get index 1 back.
            return TYPE_HEADER_BASE + position;
        }
        return mInnerAdapter.getItemViewType(position - mHeaderViews.size());
    }

    @Override
    public long getItemId(int position) {
        if (isHeader(position)) {
            return RecyclerView.NO_ID;
        }
        return mInnerAdapter.getItemId(position - mHeaderViews.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inverts getItemViewType for headers; any inner type of zero or more wraps to a negative
        // int here and fails the range check, so it goes to the inner adapter.
        int headerIndex = viewType - TYPE_HEADER_BASE;
        if (headerIndex >= 0 && headerIndex < mHeaderViews.size()) {
            View header = mHeaderViews.get(headerIndex);
            // A header spans the list's width.
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The caller's header view becomes the holder's item view, so this type always hands
            // out that same view object.
            return new RecyclerView.ViewHolder(header) {
            };
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position)) {
            // The caller builds header views, and they need no binding.
            return;
        }
        mInnerAdapter.onBindViewHolder(holder, position - mHeaderViews.size());
    }
}
