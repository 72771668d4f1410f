/*
 * Presents a caller-built view as a bottom-anchored dialog that spans the display width, slides in
 * on start and closes from its own close button. The supplied view must contain an ImageView with
 * id btnClose. The context must be an Activity, because show() casts it to read the display width.
 */
package com.qh.qh2298.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.qh.qh2298.R;

public class DialogLianBankSel extends Dialog {

    private Context mContext;
    private View dialogContentView;

    public DialogLianBankSel(Context mContext, View dialogContentView) {
        super(mContext, R.style.Dialog);
        this.mContext = mContext;
        this.dialogContentView = dialogContentView;

        setContentView(this.dialogContentView);
        getWindow().getAttributes().gravity = Gravity.BOTTOM;

        ImageView btnClose = this.dialogContentView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    protected void onStart() {
        Animation enterAlphaAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.push_bottom_in);
        // The animation runs on the caller's view each time the dialog starts, before the base
        // onStart.
        dialogContentView.startAnimation(enterAlphaAnimation);
        super.onStart();
    }

    @Override
    public void show() {
        Display d = ((Activity)mContext).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = d.getWidth();
        getWindow().setAttributes(params);
        super.show();
    }
}
