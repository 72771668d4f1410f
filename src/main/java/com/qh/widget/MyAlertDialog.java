/*
 * Builds and shows a styled alert dialog from one inflated layout. Builder setters only record
 * text, listeners and flags, and nothing is built until create() or show(). create() inflates the
 * layout and shows or hides the title, message, two buttons, divider, input field and custom frame
 * according to what was set, then wires the button clicks. show() also stretches the window to the
 * full display width. An optional countdown rewrites the cancel button's label once a second
 * through a Handler and presses that button when the count reaches zero.
 */
package com.qh.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qh.qh2298.R;

import java.util.Objects;

public class MyAlertDialog extends Dialog implements DialogInterface {
    private Context context;

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the context reference once the dialog stops; no other code in the dialog reads
        // this field.
        if (context != null) {
            context = null;
        }
    }

    /**
     * Used by Builder.create() with the dialog style; the public constructor keeps the platform
     * default theme.
     */
    private MyAlertDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public MyAlertDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Collects settings through chained setters that each return this. Both button texts start
     * null, which create() reads as "hide this button".
     */
    public static class Builder {
        private String positiveText;
        private String negativeText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private String title = null;
        private String message = null;
        private boolean cancelable = true;
        private EditText editText = null;
        private boolean inputEnabled = false;
        private boolean dismissOnClick = true;
        private String inputHint = "";
        private String inputText = "";
        /**
         * Maximum number of characters the input field accepts, applied through a LengthFilter
         * only while input is enabled.
         */
        private int maxInputLength = 32;
        private View customView = null;
        private boolean passwordInput = false;
        /**
         * When the countdown is enabled, countdownSeconds is the live count. The tick task
         * decrements it in place, so it holds whatever the last tick left rather than the value
         * that was set.
         */
        private boolean countdownEnabled = false;
        private int countdownSeconds = 60;

        /**
         * Bound to the looper of the thread that constructs the Builder, so countdown ticks run on
         * that thread, and that thread must have a Looper.
         */
        private Handler handler = new Handler();
        /**
         * Root of the layout that create() inflated most recently; the countdown task finds the
         * cancel button through it.
         */
        private View dialogView = null;

        /**
         * Each tick decrements first, then uses negativeText as a format string with the new
         * count. A label of "Skip %d" with 3 seconds shows "Skip 3" at create, then 2 and 1. At 0
         * the task clicks the cancel button instead of rescheduling itself, and that click removes
         * pending ticks, calls the negative listener and dismisses.
         */
        Runnable countdownTask = new Runnable() {

            @Override
            public void run() {

                countdownSeconds--;

                ((Button) dialogView.findViewById(R.id.btnCancel)).setText(String.format(negativeText, countdownSeconds));
                if (countdownSeconds <= 0) {
                    dialogView.findViewById(R.id.btnCancel).performClick();
                } else {
                    handler.postDelayed(countdownTask, 1000);
                }

            }
        };

        private Context context;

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

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            // getText returns a CharSequence, which is cast to String here and in the other
            // setters that take a resource id.
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Turns the input field on. A non-empty inputText is shown and takes precedence, so
         * create() applies the hint only when the text is empty.
         */
        public Builder setInput(String inputHint, String inputText) {
            inputEnabled = true;
            this.inputHint = inputHint;
            this.inputText = inputText;
            return this;
        }

        /**
         * Null until create() runs, and each create() replaces it with the field from the newly
         * inflated layout, so fetch it after building.
         */
        public EditText getEditText() {
            return editText;
        }

        public Builder setInputHint(String hint) {
            inputEnabled = true;
            this.inputHint = hint;
            return this;
        }

        /**
         * The context must be an Activity, because the display is read through its WindowManager.
         * The full display width is written to the window attributes after the dialog is already
         * shown.
         */
        public MyAlertDialog show() {
            MyAlertDialog ad = create();
            ad.show();
            // 获得当前窗体
            Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = Objects.requireNonNull(ad.getWindow()).getAttributes();
            lp.width = d.getWidth(); // 宽度为屏幕全宽
            ad.getWindow().setAttributes(lp);
            return ad;
        }

        /**
         * When false, button clicks still call their listeners but leave the dialog open, so the
         * listener has to dismiss it.
         */
        public Builder setDismissOnClick(boolean dismiss) {
            this.dismissOnClick = dismiss;
            return this;
        }

        /**
         * Same effect as setNegativeButton(int, listener).
         */
        public Builder setNegativeButtonId(int negativeButtonId,
                                           OnClickListener listener) {
            negativeText = (String) context.getText(negativeButtonId);
            negativeListener = listener;
            return this;
        }

        public Builder setPasswordInput() {
            passwordInput = true;
            return this;
        }

        /**
         * create() adds this view to the layout's frame container, and a view can have only one
         * parent at a time.
         */
        public Builder setCustomView(View view) {
            customView = view;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonId,
                                         OnClickListener listener) {
            positiveText = (String) context.getText(positiveButtonId);
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonId,
                                         OnClickListener listener) {
            negativeText = (String) context.getText(negativeButtonId);
            negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         OnClickListener listener) {
            negativeText = negativeButtonText;
            negativeListener = listener;
            return this;
        }

        /**
         * Also turns the countdown on. It starts in create() only when a negative button text is
         * set, and that text is then used as a format string for the count.
         */
        public Builder setCountdownSeconds(int seconds) {
            countdownEnabled = true;
            countdownSeconds = seconds;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            positiveText = positiveButtonText;
            positiveListener = listener;
            return this;
        }

        /**
         * Same effect as setNegativeButton(String, listener).
         */
        public Builder setNegativeButtonText(String negativeButtonText,
                                             OnClickListener listener) {
            negativeText = negativeButtonText;
            negativeListener = listener;
            return this;
        }

        /**
         * When true, create() also makes a touch outside the dialog cancel it.
         */
        public Builder setCancelable(boolean cancel) {
            cancelable = cancel;
            return this;
        }

        /**
         * Creates a fresh dialog and layout on each call, but writes them back into dialogView and
         * editText, which the countdown and getEditText then use.
         */
        public MyAlertDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MyAlertDialog dialog = new MyAlertDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_my_alert, null);
            dialogView = layout;
            dialog.setContentView(layout);
            Objects.requireNonNull(dialog.getWindow()).getAttributes().gravity = 0x11;
            // set the dialog title
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            // The title is hidden when it is null or empty, while the message below is hidden only
            // when it is null.
            layout.findViewById(R.id.title).setVisibility(
                    (title != null && title.length() > 0) ? View.VISIBLE
                            : View.GONE);
            // set the message
            if (message != null) {
                layout.findViewById(R.id.tvDetail).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.tvDetail))
                        .setText(message);
            } else {
                layout.findViewById(R.id.tvDetail).setVisibility(View.GONE);
            }

            // With both buttons, they get the left and right selectors and the divider between
            // them is shown. With one button or none, each uses the single-button selector.
            if (positiveText != null && negativeText != null) {
                layout.findViewById(R.id.btnOk).setBackground(
                        context.getDrawable(R.drawable.dialog_button_right_selector)
                );
                layout.findViewById(R.id.btnCancel).setBackground(
                        context.getDrawable(R.drawable.dialog_button_left_selector)
                );
            } else {
                layout.findViewById(R.id.btnOk).setBackground(
                        context.getDrawable(R.drawable.dialog_button_selector)
                );
                layout.findViewById(R.id.btnCancel).setBackground(
                        context.getDrawable(R.drawable.dialog_button_selector)
                );
            }

            // set the confirm button
            if (positiveText != null) {
                layout.findViewById(R.id.btnOk).setVisibility(View.VISIBLE);
                ((Button) layout.findViewById(R.id.btnOk))
                        .setText(positiveText);
                layout.findViewById(R.id.btnOk).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes any pending tick so the countdown cannot click cancel
                                // after this button was used.
                                if (countdownEnabled) {
                                    handler.removeCallbacks(countdownTask);
                                }
                                if (positiveListener != null) {
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                                if (dismissOnClick) {
                                    dialog.dismiss();
                                }
                            }
                        });
            } else {
                layout.findViewById(R.id.btnOk).setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                layout.findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.btnCancel).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (countdownEnabled) {
                                    handler.removeCallbacks(countdownTask);
                                }
                                if (negativeListener != null) {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                                if (dismissOnClick) {
                                    dialog.dismiss();
                                }
                            }

                        });
                // Shows the starting count right away and posts the first tick one second later.
                // The dismiss listener removes the pending tick on every dismissal, including one
                // by back press or outside touch that goes through neither button.
                if (countdownEnabled) {
                    ((Button) layout.findViewById(R.id.btnCancel)).setText(String.format(negativeText, countdownSeconds));
                    handler.postDelayed(countdownTask, 1000);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface d) {
                            handler.removeCallbacks(countdownTask);
                        }
                    });
                } else {
                    ((Button) layout.findViewById(R.id.btnCancel))
                            .setText(negativeText);
                }
            } else {
                layout.findViewById(R.id.btnCancel).setVisibility(View.GONE);
            }

            layout.findViewById(R.id.vDivider).setVisibility(positiveText != null && negativeText != null ? View.VISIBLE : View.GONE);
            // set the input text
            editText = layout.findViewById(R.id.et);
            if (inputEnabled) {
                editText.setVisibility(View.VISIBLE);
                // If inputText is "abc", the field shows it with the cursor after the third
                // character. With an empty inputText the hint is used instead.
                if (inputText.length() > 0) {
                    editText.setText(inputText);
                    editText.setSelection(inputText.length(), inputText.length());
                } else if (inputHint.length() > 0) {
                    editText.setHint(inputHint);
                }
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInputLength)});
            } else {
                editText.setVisibility(View.GONE);
            }
            // Applies even when input is disabled, and makes the keyboard numeric with a sign and
            // decimal point, the digits hidden as a password.
            if (passwordInput) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                        | InputType.TYPE_NUMBER_FLAG_SIGNED
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            // set custom view
            if (customView != null) {
                layout.findViewById(R.id.layFrame).setVisibility(View.VISIBLE);
                ((FrameLayout) layout.findViewById(R.id.layFrame))
                        .addView(customView);
            } else {
                layout.findViewById(R.id.layFrame).setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            // Outside-touch cancelling is switched on only together with cancelable.
            if (cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            return dialog;
        }

        /**
         * Takes effect at the next create(), and only while input is enabled.
         */
        public Builder setMaxInputLength(int maxInputLength) {
            this.maxInputLength = maxInputLength;
            return this;
        }
    }
}
