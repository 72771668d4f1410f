/*
 * Provides a bottom-docked input bar for typing a comment or danmaku, with a button that swaps the
 * soft keyboard for a list of preset hot words in the same screen space. The text of btnHotWord
 * doubles as the mode flag: while it equals the LiveRoom_HotWordHint string the keyboard mode is
 * active, and otherwise the hot-word list is showing. Both mode changes set heightKeyboard and
 * then call setDialogHeight, which sizes the window as the 60 dp bar plus heightKeyboard. Typed
 * text or a tapped hot word goes to the OnTextSendListener, after which the keyboard is hidden and
 * the dialog dismissed.
 */
package com.qh.qh2298.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qh.qh2298.R;
import com.app.utils.CommonUtils;
import com.qh.widget.DrawableCenterTextView;
import com.qh.widget.WrapRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间输入评论或弹幕文本框
 */
public class DialogInputMsg extends Dialog {


    private Context mContext;
    private ArrayList<String> mListWord;
    private OnTextSendListener mOnTextSendListener;
    private InputMethodManager imm;
    private LinearLayout layInput;
    private LinearLayout layListview;
    private EditText edtInput;
    private DrawableCenterTextView btnHotWord;
    /**
     * Extra window height below the input bar: 0 in keyboard mode, and the measured keyboard area
     * while the hot-word list is shown.
     */
    private int heightKeyboard = 0; //热词弹窗需要的键盘高度


    public DialogInputMsg(Context mContext, ArrayList<String> mListWord, OnTextSendListener mOnTextSendListener) {
        super(mContext, R.style.InputDialog);
        setContentView(R.layout.dialog_input_text);

        this.mContext = mContext;
        this.mListWord = mListWord;
        this.mOnTextSendListener = mOnTextSendListener;
        layInput = findViewById(R.id.layInput);
        layListview = findViewById(R.id.layListview);
        edtInput = findViewById(R.id.edtInput);
        edtInput.setText("");

        imm =(InputMethodManager) this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hot-word list starts hidden, so the dialog opens in keyboard mode.
        layListview.setVisibility(View.GONE);

        RecyclerView hotword = findViewById(R.id.lvHotword);
        hotword.setLayoutManager(new LinearLayoutManager(this.mContext));
        DataAdapter hotwordAdapter = new DataAdapter(this.mContext, this.mListWord);
        hotword.setAdapter(new WrapRecyclerViewAdapter(hotwordAdapter));

        //点击输入框隐藏热词列表
        edtInput.setOnClickListener(new View.OnClickListener() {
            // Reads btnHotWord, which is only assigned further down; this works because clicks can
            // arrive only after the constructor has finished.
            @Override
            public void onClick(View v) {
                //隐藏热词列表
                if(!btnHotWord.getText().equals(DialogInputMsg.this.mContext.getString(R.string.LiveRoom_HotWordHint))){
                    heightKeyboard = 0;
                    btnHotWord.setBackground(DialogInputMsg.this.mContext.getDrawable(R.drawable.bg_liver_hotword));
                    btnHotWord.setText(DialogInputMsg.this.mContext.getString(R.string.LiveRoom_HotWordHint));
                    btnHotWord.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    layListview.setVisibility(View.GONE);
                    setDialogHeight();
                }
            }
        });

        edtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An Enter key press is also accepted, alongside the Send and Done actions.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                && event.getAction() == KeyEvent.ACTION_DOWN)) {

                    // The text is trimmed, so input made only of spaces counts as empty and
                    // triggers the toast instead of a send.
                    String msgContent = edtInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(msgContent)) {
                        mOnTextSendListener.onTextSend(msgContent);
                        imm.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);
                        dismiss();
                    }else{
                        CommonUtils.showShortToast(DialogInputMsg.this.mContext, "输入不能为空.");
                    }
                    // The action is consumed whether or not the text was sent; other actions
                    // return false and keep their default handling.
                    return true;
                }
                return false;
            }
        });

        btnHotWord = findViewById(R.id.btnHotWord);
        btnHotWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(btnHotWord.getText().equals(DialogInputMsg.this.mContext.getString(R.string.LiveRoom_HotWordHint))) {
                    //切换键盘到热词按钮
                    int locationY = 0;
                    int[] locatinos = new int[2];
                    layInput.getLocationOnScreen(locatinos);
                    locationY = locatinos[1];
                    // The space below the top of the input bar, minus the bar's own 60 dp, is
                    // taken as the keyboard height. For example, a 2000 px screen with the bar top
                    // at 1100 px and 60 dp = 180 px gives 2000 - 1100 - 180 = 720 px for the list.
                    heightKeyboard =  CommonUtils.getScreenHeight(DialogInputMsg.this.mContext) - locationY - CommonUtils.dpToPx(DialogInputMsg.this.mContext, 60.0);

                    btnHotWord.setBackground(DialogInputMsg.this.mContext.getDrawable(R.drawable.bg_liver_keyboard));
                    btnHotWord.setText("");
                    btnHotWord.setCompoundDrawablesWithIntrinsicBounds(DialogInputMsg.this.mContext.getDrawable(R.drawable.icon_keyboard), null, null, null);

                    //隐藏键盘
                    imm.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);
                    // The window is resized only after the hide request and a sleepMillis(100)
                    // wait, and then the list is made visible in the space the keyboard occupied.
                    CommonUtils.sleepMillis(100);
                    setDialogHeight();
                    layListview.setVisibility(View.VISIBLE);
                }else{
                    //切换键盘到键盘按钮
                    heightKeyboard = 0;
                    btnHotWord.setBackground(DialogInputMsg.this.mContext.getDrawable(R.drawable.bg_liver_hotword));
                    btnHotWord.setText(DialogInputMsg.this.mContext.getString(R.string.LiveRoom_HotWordHint));
                    btnHotWord.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    layListview.setVisibility(View.GONE);
                    // The window shrinks back to the bar height before the keyboard is requested
                    // again after a 100 ms wait.
                    setDialogHeight();

                    //呼出键盘
                    CommonUtils.sleepMillis(100);
                    imm.showSoftInput(edtInput, 0);
                }
            }
        });

        setDialogHeight();
        // Asks the system to show the keyboard when the dialog window takes focus, matching the
        // initial keyboard mode.
        this.getWindow().setSoftInputMode((WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE));
    }

    /**
     * 设置窗口大小，高度为输入栏高度加键盘高度
     */
    private void setDialogHeight(){
        //获取窗口属性
        WindowManager.LayoutParams params =
                getWindow().getAttributes();
        params.width = CommonUtils.getScreenWidth(mContext);
        // In keyboard mode this is just the 60 dp bar; with the list showing it adds
        // heightKeyboard, for example 180 + 720 = 900 px.
        params.height = CommonUtils.dpToPx(mContext, 60.0) + heightKeyboard;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public interface OnTextSendListener {
        void onTextSend(String msg);
    }
    /**
     * Lists the hot words from mListWord, which must be non-null because getItemCount reads its
     * size.
     */
    private class DataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<String> mDataList;

        private Context context;

        DataAdapter(Context context, List<String> mData) {
            this.context = context;
            this.mDataList = mData;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.list_live_hotword, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.tvTitle.setText(mDataList.get(position));
            viewHolder.tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tapped hot word is sent as it is and takes the same path as typed text:
                    // listener, hide keyboard, dismiss.
                    mOnTextSendListener.onTextSend(mDataList.get(position));
                    imm.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvTitle;  //热词内容

            ViewHolder(View view) {
                super(view);
                tvTitle = view.findViewById(R.id.tvTitle);
            }
        }
    }
}
