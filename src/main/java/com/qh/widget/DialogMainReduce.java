/*
 * Shows a full-width dialog at the bottom of the screen that lists discount entries in a
 * RecyclerView, with a close control that dismisses it. The constructor inflates the layout and
 * wires the adapter. show widens the window to the display width, and onStart plays a slide-in
 * animation on the content each time the dialog starts. The adapter reads the caller's list by
 * reference for every count and bind.
 */
package com.qh.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qh.qh2298.R;

import java.util.List;
import java.util.Map;

/**
 * 主页面的优惠信息
 *
 *
 */

public class DialogMainReduce extends Dialog {


    private Context context;
    /**
     * Each map gives the timeBegin, timeEnd, mnyLimit and mnyFavour strings for one row.
     */
    private List<Map<String,String>> items;
    private View contentView;


    public DialogMainReduce(@NonNull Context context,List<Map<String, String>> items) {
        super(context, R.style.Dialog);
        this.context=context;
        this.items=items;

        // With a null parent the layout root gets no container params, so the width is set later
        // in show.
        this.contentView = LayoutInflater.from(context).inflate(R.layout.dialog_main_reduce_layout, null);
        setContentView(contentView);

        // The gravity is written into the live window attributes, which places the dialog at the
        // bottom of the screen.
        getWindow().getAttributes().gravity = Gravity.BOTTOM;

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new MainReduceAdapter());

        TextView close= (TextView) contentView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


    @Override
    public void show() {
        // The context must be an Activity or this cast throws, and the width is taken from its
        // default display.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes(); //获取对话框当前的参数值
        p.width = d.getWidth(); //宽度设置为屏幕
        getWindow().setAttributes((android.view.WindowManager.LayoutParams) p);
        super.show();
    }

    @Override
    protected void onStart() {
        Animation animation= AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        // This runs each time the dialog starts, so the slide-in animation plays on every show,
        // not only the first.
        contentView.startAnimation(animation);
        super.onStart();
    }

    class MainReduceAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // There is only one row type, so every view type falls to the default branch.
            switch (viewType){
                default:
                    return new ReduceViewHolder(LayoutInflater.from(context).inflate(R.layout.list_product_reduce,parent,false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ReduceViewHolder vHolder= (ReduceViewHolder) holder;
            String timeBegin=items.get(position).get("timeBegin");
            String timeEnd=items.get(position).get("timeEnd");
            // Start and end are joined with a hyphen, so 09:00 and 12:00 show as 09:00-12:00.
            vHolder.tvTime.setText(timeBegin+"-"+timeEnd);
            vHolder.mnyLimit.setText(items.get(position).get("mnyLimit"));
            vHolder.mnyFavour.setText(items.get(position).get("mnyFavour"));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ReduceViewHolder extends RecyclerView.ViewHolder{
            @BindView(R.id.tvFavour1)
            TextView mnyLimit;
            @BindView(R.id.tvFavour2)
            TextView mnyFavour;
            @BindView(R.id.tvTime)
            TextView tvTime;

            public ReduceViewHolder(View itemView) {
                super(itemView);
                // The generated ViewBinding class fills the three annotated fields from itemView.
                ButterKnife.bind(this,itemView);
            }
        }
    }
}
