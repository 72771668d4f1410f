/*
 * Shows a full-width dialog anchored to the bottom of the screen for choosing one report type from
 * the strReportType string array. The row at the index given to the constructor shows a checked
 * box. Tapping any row dismisses the dialog and passes that row's index and label to the listener,
 * while the cancel button only dismisses. Like the favour dialog, it animates its content view in
 * onStart() and widens the window in show().
 */
package com.qh.qh2298.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.qh.qh2298.R;

public class DialogReportType extends Dialog {
    private Context mContext = null;
    /**
     * Preselected row index, never changed inside the dialog; a value outside the array leaves
     * every box unchecked.
     */
    private int mSel;
    private MySimpleAdapter adapter;
    private String[] aryReportType;
    private View dialogContentView;

    /**
     * Receives the tapped index together with its label from the same array the list displays.
     */
    public interface OnMyListener {
        void selectTypeAction(int i, String s);
    }

    /**
     * Must be non-null, since a row tap calls it without a check.
     */
    private OnMyListener mMyListener = null;

    public DialogReportType(Context context, int sel, OnMyListener listener) {
        super(context, R.style.Dialog);
        mContext = context;
        mSel = sel;
        mMyListener = listener;

        dialogContentView = LayoutInflater.from(context).inflate(R.layout.dialog_report_type, null);
        setContentView(dialogContentView);
        getWindow().getAttributes().gravity = Gravity.BOTTOM;

        aryReportType = mContext.getResources().getStringArray(R.array.strReportType);
        ListView listView = (ListView) dialogContentView.findViewById(R.id.lvType);
        adapter = new MySimpleAdapter(aryReportType);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        });

        // 取消按钮
        TextView btnCancel = (TextView) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    protected void onStart() {
        // 展示动画
        Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.push_bottom_in);
        dialogContentView.startAnimation(animation);
        super.onStart();
    }

    @Override
    public void show() {
        // Requires an Activity context; any other context fails with ClassCastException before the
        // dialog appears.
        Activity activity = (Activity) mContext;
        WindowManager m = activity.getWindowManager();
        Display d = m.getDefaultDisplay();
        // The width comes from the default display, so the window spans the whole screen width
        // whatever the layout's own width is.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();    //宽度为屏幕宽度
        getWindow().setAttributes(p);
        super.show();
    }

    private class MySimpleAdapter extends BaseAdapter {
        String[] mData;

        public MySimpleAdapter(String[] datas) {
            mData = datas;
        }

        @Override
        public int getCount() {
            return mData.length;
        }

        @Override
        public Object getItem(int i) {
            return mData[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.list_report_type, null);
            }
            TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
            tvName.setText(mData[position]);
            CheckBox chkSelect = (CheckBox) convertView.findViewById(R.id.chkSelect);
            // The box is set on every bind, so a recycled row that was checked is cleared when it
            // now shows another position.
            chkSelect.setChecked(position == mSel);

            // The click listener is replaced on each bind, so a recycled view always reports the
            // position it currently shows, captured through the final parameter.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal runs before the callback, so the listener is notified after the
                    // dialog has begun closing.
                    dismiss();
                    mMyListener.selectTypeAction(position, aryReportType[position]);
                }
            });
            return convertView;
        }
    }

}
