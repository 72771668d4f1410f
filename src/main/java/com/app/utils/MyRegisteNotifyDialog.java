/*
 * Builds and shows a centered notice dialog with an optional title, a message, two links that open
 * PrivacyDetailActivity with type "0" or "1", and up to two buttons. The Builder only collects
 * text, listeners and flags; create inflates dialog_my_registe_notify, shows or hides each view
 * from those values and wires the clicks. show calls create, displays the dialog and then
 * stretches its window to the display width, which needs the Builder's context to be an Activity
 * because of the cast there.
 */
package com.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.qh.qh2298.PrivacyDetailActivity;
import com.qh.qh2298.R;

/**
 * The dialog keeps the context it was built with until it stops.
 */
public class MyRegisteNotifyDialog extends Dialog implements
        DialogInterface {

    /**
     * Used by Builder.create with R.style.Dialog; the public one-argument constructor below uses
     * the default dialog theme.
     */
    MyRegisteNotifyDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    private Context context;


    /**
     * After the dialog stops, the held context field is set to null, so any later read of it sees
     * null.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // 释放 context 引用
        if (null != context) {
            context = null;
        }
    }

    public MyRegisteNotifyDialog(Context context) {
        super(context);
        this.context = context;

    }

    /**
     * Setters only store values and return this for chaining; views are inflated and wired only
     * when create or show runs, so settings changed afterwards do not reach a dialog already made.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Defaults to true, in which case create also lets a touch outside the dialog cancel it.
         */
        private boolean cancelable = true;
        private EditText inputView = null;
        private boolean hasInput = false;
        /**
         * Defaults to true, so each button dismisses the dialog right after its listener runs.
         */
        private boolean dismissOnClick = true;
        private String inputHint = "";
        private String inputText = "";
        private int maxLength = 32;
        private View contentView;
        private View extraView = null;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // Resource text is resolved at once with the builder's context and cast to String.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setInput(String hint, String text) {
            this.hasInput = true;
            this.inputHint = hint;
            this.inputText = text;
            return this;
        }

        /**
         * Set the Dialog title from String
         */

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setInputHint(String hint) {
            this.hasInput = true;
            this.inputHint = hint;
            return this;
        }

        public EditText getInputView() {
            return this.inputView;
        }

        public Builder setDismissOnClick(boolean flag) {
            this.dismissOnClick = flag;
            return this;
        }

        /**
         * Calling a positive setter again replaces both the text and the listener from the earlier
         * call.
         */
        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(resId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setContentView(View view) {
            contentView = view;
            return this;
        }

        public Builder setExtraView(View view) {
            extraView = view;
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(resId);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Writes the same two fields as setNegativeButton, so whichever of the two is called last
         * decides the negative button.
         */
        public Builder setNegativeButton2(int resId, DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(resId);
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton2(String negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * The window width is set after dialog.show(), taking the display width in pixels, so on a
         * 1080-pixel-wide screen lp.width becomes 1080.
         */
        public MyRegisteNotifyDialog show() {
            final MyRegisteNotifyDialog dialog = create();
            dialog.show();
            Display display = ((Activity) context).getWindowManager()
                    .getDefaultDisplay();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = display.getWidth();
            dialog.getWindow().setAttributes(lp);
            return dialog;
        }

        public Builder setCancelable(boolean flag) {
            this.cancelable = flag;
            return this;
        }

        MyRegisteNotifyDialog create() {
            final MyRegisteNotifyDialog dialog;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each call builds a new dialog with the Dialog style, so calling create twice yields
            // two independent dialogs.
            dialog = new MyRegisteNotifyDialog(context,
                    R.style.Dialog);
            final View layout = inflater.inflate(R.layout.dialog_my_registe_notify, null);

            dialog.setContentView(layout);


            Window window = dialog.getWindow();

            WindowManager.LayoutParams lp = window.getAttributes();
            // Centers the dialog by setting gravity on the window's layout attributes.
            lp.gravity = Gravity.CENTER;
            TextView titleView = (TextView) layout.findViewById(R.id.title);
            // The title view is hidden when the title is null or empty; the message is set
            // unconditionally.
            if (title != null && title.length() > 0) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }

            TextView messageView = (TextView) layout.findViewById(R.id.message);
            messageView.setText(message);

            // Both links start PrivacyDetailActivity through the builder's context and differ only
            // in the type extra, "0" here and "1" for the privacy link; the dialog itself stays
            // open.
            layout.findViewById(R.id.registerAgreement).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PrivacyDetailActivity.class);
                    intent.putExtra("type","0");
                    context.startActivity(intent);

                }
            });

            layout.findViewById(R.id.privacyAgreement).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PrivacyDetailActivity.class);
                    intent.putExtra("type","1");
                    context.startActivity(intent);
                }
            });

            // The divider is shown first and hidden whenever either button lacks text, so it
            // appears only when both buttons are visible; with only positive text set, the
            // negative button and the line are both gone.
            final View line = layout.findViewById(R.id.line);

            line.setVisibility(View.VISIBLE);

            if (positiveText != null) {
                layout.findViewById(R.id.tvPositive).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.tvPositive)).setText(positiveText);
                layout.findViewById(R.id.tvPositive).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The listener runs first with BUTTON_POSITIVE, then the dialog closes;
                        // when dismissOnClick is false the dialog stays open unless the listener
                        // closes it.
                        if (positiveListener != null) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                        if (dismissOnClick)
                            dialog.dismiss();
                    }
                });
            } else {
                // With no positive text the button is hidden and never gets a click handler, even
                // if a listener was stored.
                layout.findViewById(R.id.tvPositive).setVisibility(View.GONE);
                line.setVisibility(View.GONE);

            }
            if (negativeText != null) {
                layout.findViewById(R.id.tvNegative).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.tvNegative)).setText(negativeText);
                // Mirrors the positive button, passing BUTTON_NEGATIVE to the negative listener
                // before the optional dismiss.
                layout.findViewById(R.id.tvNegative).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        if (dismissOnClick)
                            dialog.dismiss();
                    }
                });
            } else {
                layout.findViewById(R.id.tvNegative).setVisibility(View.GONE);
                line.setVisibility(View.GONE);

            }

            dialog.setContentView(layout);
            // When cancelable is false, touch-outside is left at the dialog's default rather than
            // being switched on here.
            dialog.setCancelable(cancelable);
            if (cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            return dialog;
        }

        public Builder setMaxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }


    }


}
