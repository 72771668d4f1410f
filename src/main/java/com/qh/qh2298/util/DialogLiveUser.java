/*
 * Shows a bottom sheet at screen width with two mute buttons whose click handlers come from the
 * caller, plus a cancel button that dismisses it. The dialog does not close itself after either
 * mute button, so the caller's listeners decide whether to dismiss it.
 */
package com.qh.qh2298.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.qh.qh2298.R;
import com.app.utils.CommonUtils;

import java.util.Objects;

public class DialogLiveUser extends Dialog {

    private View view;

    public DialogLiveUser(Context context, View.OnClickListener listenerSpeakShort, View.OnClickListener listenerSpeakLong) {
        super(context, R.style.Dialog);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_live_user, null);
        setContentView(view);
        Button btnSpeakShort = view.findViewById(R.id.btnSilentShort);
        btnSpeakShort.setOnClickListener(listenerSpeakShort);
        Button btnSpeakLong = view.findViewById(R.id.btnSilentLong);
        btnSpeakLong.setOnClickListener(listenerSpeakLong);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogLiveUser.this.dismiss();
            }
        });

        // requireNonNull fails at once with NullPointerException if the dialog has no window.
        Objects.requireNonNull(getWindow()).getAttributes().gravity = Gravity.BOTTOM;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = CommonUtils.getScreenWidth(context);
        getWindow().setAttributes(layoutParams);

        setCancelable(true);
        // Both the back key and a tap outside the sheet cancel the dialog.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onStart() {
        // Plays the slide-up animation on the content each time the dialog starts.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        view.startAnimation(animation);
        super.onStart();
    }
}
