/*
 * Shows a transparent full-window dialog holding an ad image loaded by Glide and a close button.
 * Clicks on either one go to an AdClickListener. The constructors inflate the layout and start the
 * image load through initView. onCreate makes the window transparent and full size, then attaches
 * the click listeners. show first widens the window to the display width. The image keeps its
 * proportions because its height is set from the view's width once the bitmap arrives.
 */
package com.qh.qh2298.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qh.qh2298.R;

public class DialogPayOk extends Dialog {

    private View adView;
    private Button btnCancel;
    private ImageView ivAdImage;
    private String imageUrl = "";
    /**
     * Set only by the three-argument constructor, and both click handlers call it.
     */
    private AdClickListener adListener = null;
    Context context;

    /**
     * 监听接口
     */
    public interface AdClickListener {
        /**
         * Called after the close button has hidden the dialog.
         */
        void onCloseClick();

        /**
         * Returning true hides the dialog after the ad image is tapped, and returning false keeps
         * it on screen.
         */
        boolean imageClick();
    }

    public DialogPayOk(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public DialogPayOk(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    /**
     * 可设置广告图片url地址和点击监听的对话框
     */
    public DialogPayOk(Context context, String strImageUrl, AdClickListener listener) {
        // Uses the CustomProgressDialog theme, unlike the other constructors, which take the
        // default theme or a caller-chosen one.
        super(context, R.style.CustomProgressDialog);
        if (strImageUrl.length() > 0)
            imageUrl = strImageUrl;
        this.context = context;
        adListener = listener;
        initView();
    }

    private void initListener() {
        adView.findViewById(R.id.ivAdImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adListener.imageClick()) {
                    // hide keeps the dialog object so it can be shown again later, unlike dismiss.
                    DialogPayOk.this.hide();
                }
            }
        });
        adView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogPayOk.this.hide();
                adListener.onCloseClick();
            }
        });
    }

    private void initView() {
        adView = View.inflate(context, R.layout.dialog_pay_ok, null);
        setContentView(adView);
        ivAdImage = adView.findViewById(R.id.ivAdImage);
        // 按原始尺寸加载图片，再按控件宽度等比设置高度
        Glide.with(context).asBitmap().load(imageUrl).into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
            @Override
            public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                // Run once the view is laid out, so that its width is known.
                ivAdImage.post(new Runnable() {
                    @Override
                    public void run() {
                        int width = resource.getWidth();
                        int height = resource.getHeight();
                        ViewGroup.LayoutParams layoutParams = ivAdImage.getLayoutParams();
                        // Keeps the aspect ratio at the view's width. For example, a 600x300 image
                        // in a 1080px-wide view gets height 540.
                        float scale = height * ((float) ivAdImage.getWidth() / width);
                        layoutParams.height = (int) scale;
                        ivAdImage.setLayoutParams(layoutParams);
                        ivAdImage.setImageBitmap(resource);
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background lets only the layout's own drawing show through.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Attached here because adView is already inflated by initView in the constructor.
        initListener();
    }

    @Override
    protected void onStart() {
        Animation animationPopup = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        animationPopup.setInterpolator(new AccelerateDecelerateInterpolator());
        adView.startAnimation(animationPopup);
        super.onStart();
    }

    @Override
    public void show() {
        // The context has to be an Activity, otherwise this cast throws ClassCastException.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setAttributes(p);

        super.show();
    }
}
