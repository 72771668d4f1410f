/*
 * Centered loading dialog built by create(), which applies the CustomProgressDialog style and the
 * layout_loading_error layout. When the window focus changes, the background animation of the
 * imgLoading view is started. setHint shows or hides the txtLoadHint text, and it finds that view
 * only after the content view is set, so call it on a dialog from create().
 */
package com.qh.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qh.qh2298.R;

public class DialogCustomProgress extends Dialog {

    public DialogCustomProgress(Context context) {
        super(context);
    }

    public DialogCustomProgress(Context context, int theme) {
        super(context, theme);
    }


    public static DialogCustomProgress create(Context context) {
        DialogCustomProgress dialog = new DialogCustomProgress(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.layout_loading_error);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        return dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ImageView imgLoading = (ImageView) findViewById(R.id.imgLoading);
        if (null == imgLoading)
            return;
        // The background must be an AnimationDrawable, or this cast throws; start is called on
        // every focus change, including loss of focus.
        AnimationDrawable animationDrawable = (AnimationDrawable) imgLoading.getBackground();
        animationDrawable.start();
    }

    /**
     * An empty hint hides the text. A null hint throws. Returns this dialog for chaining.
     */
    public DialogCustomProgress setHint(String strHint) {
        TextView loadingText = (TextView) findViewById(R.id.txtLoadHint);
        // With no hint view in the content, the call changes nothing and still returns the dialog.
        if (loadingText == null) {
            return this;
        }
        if (strHint.length() > 0) {
            loadingText.setText(strHint);
            loadingText.setVisibility(View.VISIBLE);
        } else {
            loadingText.setVisibility(View.GONE);
        }

        return this;
    }
}
