/*
 * Draws RecyclerView dividers and section headers above chosen layout positions, and can also draw
 * a copy of the current section's header pinned at the top, which the next section pushes up as it
 * arrives. getItemOffsets reserves header height above positions in the headers map and divider
 * height above the rest. onDraw paints into those gaps, and onDrawOver paints the pinned header.
 * headerHeight starts at zero, so headers take no space until setHeaderHeight is called. The
 * pinned header needs a LinearLayoutManager.
 */
package com.qh.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import androidx.annotation.ColorInt;
import androidx.annotation.Dimension;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 带吸顶标题的分割线
 *
 */
public class FloatingItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "FloatingItemDecoration";
    /**
     * Resolves the theme's list divider drawable for the single-argument constructor.
     */
    private static final int[] ATTRS =
            new int[] {
                    android.R.attr.listDivider
            };
    /**
     * Maps a layout position to the header text drawn above it; any position not in the map gets a
     * divider instead.
     */
    private Map<Integer, String> headers = new HashMap<>();

    private Context context;
    private Paint textPaint;
    private Paint headerPaint;
    private Drawable divider;

    private int headerHeight;//header的高度
    private int dividerHeight;
    private int dividerWidth;
    /**
     * textHeight is the full font extent from top to bottom and textBaseline the part below the
     * baseline, and both centre text inside a header.
     */
    private float textHeight;
    private float textBaseline;

    private boolean floating = true;

    public FloatingItemDecoration(Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
        dividerHeight = divider.getIntrinsicHeight();
        dividerWidth = divider.getIntrinsicWidth();
        setup(context);
    }

    public FloatingItemDecoration(Context context, @DrawableRes int resId) {
        divider = ContextCompat.getDrawable(context, resId);
        dividerHeight = divider.getIntrinsicHeight();
        dividerWidth = divider.getIntrinsicWidth();
        setup(context);
    }

    public FloatingItemDecoration(Context context, @ColorInt int color,
                                  @Dimension float width, @Dimension float height) {
        divider = new ColorDrawable(color);

        // Width and height are given in dp and truncated to whole pixels, so 0.5 dp at density 3.0
        // gives 1.5 and then 1 px.
        dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
                context.getResources().getDisplayMetrics());
        dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
                context.getResources().getDisplayMetrics());
        setup(context);
    }



    private void setup(Context context) {
        this.context = context;
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        // Header text is drawn in 16 sp white.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
        textPaint.setColor(Color.WHITE);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        textHeight = fm.bottom - fm.top;
        textBaseline = fm.bottom;

        headerPaint = new Paint();
        headerPaint.setAntiAlias(true);
        headerPaint.setColor(0xFFFF00FF);

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawHeaders(c, parent);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (floating) {
            // The first visible position picks the section whose header is pinned.
            int pos = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
            if (pos != RecyclerView.NO_POSITION) {

                String header = findHeaderText(pos);
                if (!TextUtils.isEmpty(header)) {
                    boolean translated = false;

                    // When the next position starts another section, the pinned header moves up by
                    // however far the top item's bottom is above headerHeight: with headerHeight
                    // 60 and that bottom at y 40, the canvas moves up 20.
                    if (findHeaderText(pos + 1) != null && !header.equals(findHeaderText(pos + 1))) {
                        View child = parent.findViewHolderForLayoutPosition(pos).itemView;
                        if (child.getTop() + child.getMeasuredHeight() < headerHeight) {
                            c.save();
                            translated = true;
                            c.translate(0, child.getTop() + child.getMeasuredHeight() - headerHeight);
                        }
                    }

                    int left = parent.getPaddingLeft();
                    int right = parent.getWidth() - parent.getPaddingRight();
                    int top = parent.getPaddingTop();
                    int bottom = top + headerHeight;

                    c.drawRect(left, top, right, bottom, headerPaint);
                    // Text starts 10 dp from the left and is centred vertically: with bottom 60,
                    // headerHeight 60, textHeight 20 and textBaseline 5, the baseline is 60 - 20 -
                    // 5 = 35.
                    c.drawText(header, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            10, context.getResources().getDisplayMetrics()),
                            bottom - (headerHeight - textHeight) / 2 - textBaseline
                            ,textPaint);

                    // Restore runs only when save was called, so each save is paired with exactly
                    // one restore.
                    if (translated)
                        c.restore();
                }
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Offsets go on the top edge, so each header or divider sits above its item.
        int position = parent.getChildViewHolder(view).getLayoutPosition();
        if (headers.containsKey(position)) {
            outRect.set(0, headerHeight, 0, 0);
        } else {
            outRect.set(0, dividerHeight, 0, 0);
        }
    }

    /**
     * Walks back from pos to the nearest position that has a header, so with headers at 0 and 5,
     * pos 3 gives the position-0 text; it returns null when none is found at or before pos.
     */
    private String findHeaderText(int pos) {
        String header = null;
        while (pos >= 0) {
            if (headers.containsKey(pos)) {
                header = headers.get(pos);
                return header;
            }
            pos--;
        }
        return header;
    }



    private void drawHeaders(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition();
            if (!headers.containsKey(position)) {
                // The top margin is subtracted so the divider fills the offset gap just above the
                // item's margin.
                int top = child.getTop() - params.topMargin - dividerHeight;
                int bottom = top + dividerHeight;

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            } else {
                int top = child.getTop() - params.topMargin - headerHeight;
                int bottom = top + headerHeight;

                c.drawRect(left, top, right, bottom, headerPaint);


                float textLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        10, context.getResources().getDisplayMetrics());
                float textBottom = bottom - (headerHeight - textHeight) / 2 - textBaseline;
                c.drawText(headers.get(params.getViewLayoutPosition()), textLeft, textBottom, textPaint);
            }
        }
    }

    public void setFloating(boolean floating) {
        this.floating = floating;
    }

    public void setHeaders(Map<Integer, String> headers) {
        // The caller's entries are copied, so later changes to that map have no effect until
        // setHeaders is called again.
        this.headers.clear();
        this.headers.putAll(headers);
    }

    public void setHeaderHeight(int height) {
        this.headerHeight = height;
    }


}
