/*
 * Shows a card-number entry sheet anchored at the bottom. The constructor inflates the layout and
 * links the notice text to an in-app web page listing supported bank cards. Before the dialog
 * appears, show widens the window to the display width, focuses the card-number field, asks for
 * the soft keyboard and wires the close button.
 */
package com.qh.qh2298.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qh.qh2298.R;
import com.qh.qh2298.WebActivity;

public class DialogPayWithNewCard extends Dialog {

    private Context mContext;
    private TextView payNotice;
    private View view;
    private Button btn_confirm;
    private Button close;
    private DialogCallBackListener DialogCallBackListener;
    EditText newBankNoInput;
    private LayoutInflater inflater;

    public DialogPayWithNewCard(@NonNull Context context) {
        super(context, R.style.Dialog);
        mContext = context;

        view = LayoutInflater.from(context).inflate(R.layout.dialog_pay_with_new_card, null);
        setContentView(view);

        getWindow().getAttributes().gravity = Gravity.BOTTOM;
        inflater = LayoutInflater.from(mContext);
        payNotice = (TextView) view.findViewById(R.id.payNotice);
        payNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens WebActivity, which receives the page through the url extra and its heading
                // through the title extra.
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", "https://m.shop.example/newhtml/快捷支付限额表.html");
                intent.putExtra("title", "支持银行卡");
                mContext.startActivity(intent);
            }
        });
    }

    public void DialogCallBackListener(DialogCallBackListener DialogCallBackListener) {
        this.DialogCallBackListener = DialogCallBackListener;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void show() {
        // The cast requires an Activity context, otherwise it throws ClassCastException.
        Display d = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setAttributes(p);

        newBankNoInput = (EditText) findViewById(R.id.newBankNoInput);
        newBankNoInput.setShowSoftInputOnFocus(true);
        // The field takes focus before showSoftInput is called, because the keyboard request
        // targets a focused editor.
        newBankNoInput.requestFocus();
        newBankNoInput.setFocusable(true);
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks this as a request the system may decline, for example when a
        // hardware keyboard is attached.
        imm.showSoftInput(newBankNoInput, InputMethodManager.SHOW_IMPLICIT);


        close = (Button) view.findViewById(R.id.close);
        // Runs on every show and replaces any earlier listener, so repeated shows never stack
        // handlers.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        super.show();
    }

    public interface DialogCallBackListener {
        void callBack(String params1, String params2);
    }
}
