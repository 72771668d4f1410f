/*
 * Shows a centred message-entry dialog with an edit box, an OK button and a cancel button, and
 * hands the typed text back to a caller-supplied BackListener. The constructor inflates the layout
 * and wires every listener. setBackLisenter must be called before OK is tapped with text present,
 * because the OK handler calls the listener directly. A text watcher keeps temp equal to the
 * current text length, and that value travels with the text to getData.
 */
package com.qh.qh2298.util;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qh.qh2298.R;

/**
 * 弹出提示消息留言对话框
 */
public class DialogAddMessage extends Dialog {

    private View view;
    private BackListener backLisenter;
    /**
     * Length of the edit box text after the latest change; it stays 0 until the user types
     * anything.
     */
    int temp;

    public DialogAddMessage(@NonNull Context context, String limitCount) {
        super(context, R.style.Dialog);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_add_message, null);
        setContentView(view);
        EditText editText = view.findViewById(R.id.edit_BuyMemo);
        // limitCount is used only in this hint; for example "200" gives the hint 还可以输入200字.
        editText.setHint("还可以输入" + limitCount + "字");
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                temp = s.length();
            }
        });
        TextView ok = (TextView) view.findViewById(R.id.tv_ok);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With empty text the dialog stays open and nothing is called; otherwise the
                // dialog is dismissed first and the listener then receives the text and its
                // length.
                if (editText.getText().length() > 0) {
                    dismiss();
                    backLisenter.getData(editText.getText().toString(), temp);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        Animation enterAlphaAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.push_bottom_in);
        view.startAnimation(enterAlphaAnimation);
        super.onStart();
    }

    public void setBackLisenter(BackListener backLisenter) {
        this.backLisenter = backLisenter;
    }

    @Override
    public void show() {
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        getWindow().setAttributes(params);
        //显示在屏幕中间
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // Gravity is set on the attributes object the window returns, just before the base show
        // runs.
        wl.gravity = Gravity.CENTER;
        super.show();
    }

    public interface BackListener {
        public void getData(String msg, int count);
    }

}
