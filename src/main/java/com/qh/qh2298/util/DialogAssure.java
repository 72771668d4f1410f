/*
 * Shows a list of service-guarantee entries in a dialog that sits at the bottom of the screen,
 * spans the display width and slides in when started. The constructor builds the list from the
 * caller's list of string maps through ProductServiceAssureAdapter and wires the close button to
 * dismiss. show() stretches the window width before displaying, and onStart plays the entry
 * animation on the content view.
 */
package com.qh.qh2298.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qh.qh2298.R;
import com.qh.qh2298.adpater.ProductServiceAssureAdapter;

import java.util.List;
import java.util.Map;

/**
 * 显示保障服务列表
 */
public class DialogAssure extends Dialog {

    private Context context;
    private View assureView;
    ProductServiceAssureAdapter assureAdapter;

    public DialogAssure(@NonNull Context context, List<Map<String,String>> data) {
        super(context, R.style.Dialog);
        // Kept because show() needs the Activity's window manager, so the context passed in must
        // be an Activity or show() throws ClassCastException.
        this.context = context;
        assureView = LayoutInflater.from(context).inflate(R.layout.dialog_assure_layout, null);
        setContentView(assureView);

        getWindow().getAttributes().gravity = Gravity.BOTTOM;

        RecyclerView assureList = findViewById(R.id.recyclerView);
        assureList.setLayoutManager(new LinearLayoutManager(context));
        assureAdapter = new ProductServiceAssureAdapter(context, data, 2);
        assureList.setAdapter(assureAdapter);

        TextView close = (TextView) assureView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        Animation enterAlphaAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.push_bottom_in);
        assureView.startAnimation(enterAlphaAnimation);
        super.onStart();
    }

    @Override
    public void show() {
        // Width is read from the default display each time show() runs, so the dialog width
        // follows the display at that moment.
        Display d = ((Activity)context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = d.getWidth();
        getWindow().setAttributes(params);
        super.show();
    }

}
