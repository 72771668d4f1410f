/*
 * Collects courier entries for a refund, each a company and a tracking code, and submits them to
 * the server. onCreate puts one empty row into listTransit, binds that list to the adapter, and
 * starts the "getExpressList" request that fills expressList. Rows are edited in place: the
 * company picker writes "name", and the text watcher and the scan result write "no". Each of these
 * finds its row through the index kept in a view tag, then calls notifyDataSetChanged. submitWuliu
 * checks every row, sends them all as "setRefundTransit", and on success closes this screen and
 * opens the refund detail for the same id.
 */
package com.qh.qh2298;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.qh.common.AppConstants;
import com.app.utils.HandlerThread;
import com.app.utils.CommonUtils;
import com.qh.widget.ChooseDialog;
import com.qh.widget.EditTextWithDel;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundTransitActivity extends MyActivity {
    private Button btnAddTransit;
    private Context context;
    /**
     * Company choices from the server. Each map holds "name" and a "select" flag of "0" or "1",
     * which selectExpressName sets before it opens the picker.
     */
    private List<Map<String, String>> expressList;
    /**
     * One map per row, holding "name" (company) and "no" (tracking code). Both start as empty
     * strings, so the length checks made on them do not meet null. The adapter holds this same
     * list object, so changes made here show on the next redraw.
     */
    private List<Map<String, String>> listTransit;
    private ListView lvTransit;
    private MyTransitAdapter myTransitAdapter;
    private String sRefundId;
    /**
     * Code field of the row whose scan button was tapped last; onActivityResult writes the scanned
     * code into it.
     */
    private EditTextWithDel edtExpressNo = null;
    /**
     * Index of the row whose code field should take focus when rows are next bound; -1 matches no
     * row. It is set when a field is touched, when a row is added and when a row is deleted.
     */
    private int touchItemPosition = -1;

    /**
     * Binds listTransit to the list rows, reusing recycled row views through a holder kept in each
     * view's tag.
     */
    private class MyTransitAdapter extends BaseAdapter {
        /**
         * Holder of the row bound by the latest getView call; it is only meaningful inside that
         * call.
         */
        ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(RefundTransitActivity.this.context);
        List<Map<String, String>> mData;

        /**
         * Copies every edit of a row's code field into listTransit. There is one watcher per
         * recycled view, so its position is moved to the current row each time the view is bound
         * again.
         */
        private class MyTextChangeListener implements TextWatcher {
            private int mPostion;

            void updateWatcherPosition(int postion) {
                this.mPostion = postion;
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int i, int i2, int i3) {
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
                ((Map) RefundTransitActivity.this.listTransit.get(this.mPostion)).put("no", s.toString());
            }
        }

        class ViewHolder {
            ImageButton btnDel;
            ImageView btnScan;
            EditTextWithDel edtNo;
            RelativeLayout layExpressName;
            MyTextChangeListener myTextWatcher;
            TextView tvName;
            TextView tvTransitNo;

            public ViewHolder(View view) {
                this.tvTransitNo = (TextView) view.findViewById(R.id.tvTransitNo);
                this.btnDel = (ImageButton) view.findViewById(R.id.btnDel);
                this.tvName = (TextView) view.findViewById(R.id.tvExpressName);
                this.layExpressName = (RelativeLayout) view.findViewById(R.id.layExpressName);
                this.edtNo = (EditTextWithDel) view.findViewById(R.id.edtExpressNo);
                this.btnScan = (ImageView) view.findViewById(R.id.btnScan);
            }

            void updatePosition(int postion) {
                this.myTextWatcher.updateWatcherPosition(postion);
            }
        }

        MyTransitAdapter(List<Map<String, String>> lists) {
            this.mData = lists;
        }

        @Override // android.widget.Adapter
        public int getCount() {
            return this.mData.size();
        }

        @Override // android.widget.Adapter
        public Object getItem(int position) {
            return this.mData.get(position);
        }

        @Override // android.widget.Adapter
        public long getItemId(int position) {
            return position;
        }

        @Override // android.widget.Adapter
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view gets its listeners once. A recycled view keeps them and only has its
            // watcher moved to the new position.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.list_transit_add, (ViewGroup) null);
                this.viewHolder = new ViewHolder(convertView);
                // The picker reaches the name label through this tag, and reaches the row index
                // through the label's own tag, which is set later in getView.
                this.viewHolder.layExpressName.setTag(this.viewHolder.tvName);
                this.viewHolder.layExpressName.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        RefundTransitActivity.this.selectExpressName(v);
                    }
                });
                // Remember which row's code field was touched so focus can be restored on redraw
                this.viewHolder.edtNo.setOnTouchListener(new View.OnTouchListener() {
                    @Override // android.view.View.OnTouchListener
                    public boolean onTouch(View v, MotionEvent event) {
                        RefundTransitActivity.this.touchItemPosition = ((Integer) v.getTag()).intValue();
                        return false;
                    }
                });
                this.viewHolder.myTextWatcher = new MyTextChangeListener();
                this.viewHolder.edtNo.addTextChangedListener(this.viewHolder.myTextWatcher);
                // Must happen before setText further down, or the watcher would write this row's
                // code into the row the view showed before.
                this.viewHolder.updatePosition(position);
                // The scan button carries its row's code field, so the scan result can be routed
                // back to that field.
                this.viewHolder.btnScan.setTag(this.viewHolder.edtNo);
                this.viewHolder.btnScan.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        RefundTransitActivity.this.edtExpressNo = (EditTextWithDel) v.getTag();
                        new IntentIntegrator((Activity) RefundTransitActivity.this.context).setOrientationLocked(false).setPrompt(RefundTransitActivity.this.getString(R.string.ScanCodeHint)).setCaptureActivity(ScanerActivity.class).initiateScan();
                    }
                });
                convertView.setTag(this.viewHolder);
            } else {
                this.viewHolder = (ViewHolder) convertView.getTag();
                this.viewHolder.updatePosition(position);
            }
            // The row title is picked by position, so the array needs an entry for every row that
            // can exist.
            String[] strTransitNoTitle = RefundTransitActivity.this.getResources().getStringArray(R.array.strTransitNoTitle);
            this.viewHolder.tvTransitNo.setText(strTransitNoTitle[position]);
            // Only the first row has no delete button (8 is GONE, 0 is VISIBLE). Row 0 can
            // therefore never be deleted, and the list never becomes empty, which the add button
            // and submitWuliu rely on when they read the last row or row 0.
            this.viewHolder.btnDel.setVisibility(position == 0 ? 8 : 0);
            // Set again on every bind so the listener captures the position the view shows now.
            this.viewHolder.btnDel.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    // Ask for confirmation only when the row already holds data
                    if (((String) ((Map) RefundTransitActivity.this.listTransit.get(position)).get("name")).length() > 0 || ((String) ((Map) RefundTransitActivity.this.listTransit.get(position)).get("no")).length() > 0) {
                        new MyAlertDialog.Builder(RefundTransitActivity.this.context).setTitle(RefundTransitActivity.this.getString(R.string.Alert_Question)).setMessage(RefundTransitActivity.this.getString(R.string.OrderSend_DelConfirmHint)).setPositiveButton(RefundTransitActivity.this.getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
                            @Override // android.content.DialogInterface.OnClickListener
                            public void onClick(DialogInterface dialog, int which) {
                                // After the removal, focus moves to the new last row. The add
                                // button shows again, because fewer than five rows remain.
                                RefundTransitActivity.this.listTransit.remove(position);
                                RefundTransitActivity.this.touchItemPosition = RefundTransitActivity.this.listTransit.size() - 1;
                                RefundTransitActivity.this.myTransitAdapter.notifyDataSetChanged();
                                RefundTransitActivity.this.btnAddTransit.setVisibility(RefundTransitActivity.this.listTransit.size() < 5 ? 0 : 8);
                            }
                        }).setNegativeButton(RefundTransitActivity.this.getString(R.string.Alert_Cancel), (DialogInterface.OnClickListener) null).show();
                        return;
                    }
                    RefundTransitActivity.this.listTransit.remove(position);
                    RefundTransitActivity.this.touchItemPosition = RefundTransitActivity.this.listTransit.size() - 1;
                    RefundTransitActivity.this.myTransitAdapter.notifyDataSetChanged();
                    RefundTransitActivity.this.btnAddTransit.setVisibility(RefundTransitActivity.this.listTransit.size() < 5 ? 0 : 8);
                }
            });
            this.viewHolder.tvName.setText(this.mData.get(position).get("name"));
            // The row index is stored on both the label and the field, so the picker, the touch
            // listener and the scan result can each find their row.
            this.viewHolder.tvName.setTag(Integer.valueOf(position));
            this.viewHolder.edtNo.setText(this.mData.get(position).get("no"));
            this.viewHolder.edtNo.setTag(Integer.valueOf(position));
            // Restores focus to the remembered row and puts the cursor at the end of its text,
            // since binding the rows again would otherwise lose it.
            if (RefundTransitActivity.this.touchItemPosition == position) {
                this.viewHolder.edtNo.requestFocus();
                this.viewHolder.edtNo.setSelection(this.viewHolder.edtNo.getText().length());
            } else {
                this.viewHolder.edtNo.clearFocus();
            }
            return convertView;
        }
    }

    /**
     * Requests the company list with the stored login credentials. The list is replaced only when
     * "returnData" has content. Names arrive URL-encoded and are decoded as UTF-8, and each starts
     * with "select" set to "0". The error callback does nothing, so on failure expressList keeps
     * what it held before, which is empty on the first load.
     */
    private void getExpressList() {
        HandlerThread hThread = new HandlerThread(this);
        hThread.setCallback(new HandlerThread.StatusCallback() {
            @Override // com.app.utils.HandlerThread.StatusCallback
            public void ProcessStatusSuccess(JSONObject jsResult) throws Exception {
                JSONObject jsBody = (JSONObject) jsResult.get("returnData");
                if (jsBody.length() > 0) {
                    RefundTransitActivity.this.expressList.clear();
                    JSONArray jsa = jsBody.getJSONArray("expressList");
                    for (int i = 0; i < jsa.length(); i++) {
                        JSONObject jo = (JSONObject) jsa.get(i);
                        Map<String, String> map = new HashMap<>();
                        map.put("name", URLDecoder.decode((String) jo.get("name"), "UTF-8"));
                        map.put("select", "0");
                        RefundTransitActivity.this.expressList.add(map);
                    }
                }
            }

            @Override // com.app.utils.HandlerThread.StatusCallback
            public void ProcessStatusError(int nStatusCode, int errCode, String sErrMsg) {
            }
        });
        JSONObject jsBody = new JSONObject();
        try {
            jsBody.put("userId", AppConstants.userName);
            jsBody.put("userPwd", AppConstants.loginPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hThread.request(true, "getExpressList", jsBody.toString());
    }

    /**
     * Appends a row with an empty company and an empty code, the state that the add button and the
     * delete confirmation test for.
     */
    private void addTransitData() {
        Map<String, String> map = new HashMap<>();
        map.put("name", "");
        map.put("no", "");
        this.listTransit.add(map);
    }

    /**
     * Stops at the first row that has no company, or whose code is shorter than 6 characters, and
     * shows a toast. For example, code "12345" fails and "123456" passes.
     */
    private void submitWuliu() {
        for (int i = 0; i < this.listTransit.size(); i++) {
            if (this.listTransit.get(i).get("name").length() <= 0) {
                CommonUtils.showShortToast(this.context, getString(R.string.OrderSend_NoExpress));
                return;
            } else if (this.listTransit.get(i).get("no").length() < 6) {
                CommonUtils.showShortToast(this.context, getString(R.string.OrderSend_NoExpressCode));
                return;
            }
        }
        // Reject duplicate company/code pairs
        if (this.listTransit.size() > 1) {
            // Compares every ordered pair of rows. For example, if rows 0 and 2 are both company
            // "A" with code "123456", the check stops at i2=0, j=2.
            for (int i2 = 0; i2 < this.listTransit.size(); i2++) {
                for (int j = 0; j < this.listTransit.size(); j++) {
                    if (i2 != j && this.listTransit.get(i2).get("name").equals(this.listTransit.get(j).get("name")) && this.listTransit.get(i2).get("no").equals(this.listTransit.get(j).get("no"))) {
                        CommonUtils.showShortToast(this.context, getString(R.string.OrderSend_DupErrorHiint));
                        return;
                    }
                }
            }
        }
        HandlerThread hThread = new HandlerThread(this);
        hThread.setCallback(new HandlerThread.StatusCallback() {
            @Override // com.app.utils.HandlerThread.StatusCallback
            public void ProcessStatusSuccess(JSONObject jsResult) {
                // On success this screen is closed and the refund detail opens for the same refund
                // id.
                CommonUtils.showShortToast(RefundTransitActivity.this, "物流提交成功");
                RefundTransitActivity.this.finish();
                Intent intent = new Intent(RefundTransitActivity.this, RefundDetailActivity.class);
                intent.putExtra("id", RefundTransitActivity.this.sRefundId);
                RefundTransitActivity.this.startActivity(intent);
            }

            @Override // com.app.utils.HandlerThread.StatusCallback
            public void ProcessStatusError(int nStatusCode, int errCode, String sErrMsg) {
            }
        });
        JSONObject jsBody = new JSONObject();
        try {
            jsBody.put("userId", AppConstants.userName);
            jsBody.put("userPwd", AppConstants.loginPwd);
            jsBody.put("refundId", this.sRefundId);
            jsBody.put("type", "0");
            // The first entry goes at the top level, the rest in "expressList"
            jsBody.put("express", this.listTransit.get(0).get("name"));
            jsBody.put("code", this.listTransit.get(0).get("no"));
            JSONArray childrenList = new JSONArray();
            // For example, three rows give a top-level express and code from row 0 and an array of
            // two objects from rows 1 and 2. A single row gives an empty array.
            for (int i3 = 1; i3 < this.listTransit.size(); i3++) {
                JSONObject chlidBody = new JSONObject();
                chlidBody.put("express", this.listTransit.get(i3).get("name"));
                chlidBody.put("code", this.listTransit.get(i3).get("no"));
                childrenList.put(chlidBody);
            }
            jsBody.put("expressList", childrenList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        hThread.request(true, "setRefundTransit", jsBody.toString());
    }

    /**
     * v is a row's company area. Its tag is the name label, whose tag is the row index. The chosen
     * company is written to both the label and listTransit, so a redraw shows the same name.
     */
    private void selectExpressName(View v) {
        final TextView textView = (TextView) v.getTag();
        // Mark the currently chosen company as selected
        for (int i = 0; i < this.expressList.size(); i++) {
            // Marks only the company whose name equals the label text. An empty label matches
            // none, so every flag becomes "0".
            this.expressList.get(i).put("select", this.expressList.get(i).get("name").contentEquals(textView.getText()) ? "1" : "0");
        }
        new ChooseDialog(this, "请选择物流公司", this.expressList, new ChooseDialog.OnItemChooseListener() {
            @Override // com.qh.widget.ChooseDialog.OnItemChooseListener
            public void onMyItemClick(View view, int index) {
                textView.setText(RefundTransitActivity.this.expressList.get(index).get("name"));
                // The label's tag is the Integer row index stored in getView, read back through
                // its string form.
                int idx = CommonUtils.parseIntOrZero(textView.getTag().toString());
                ((Map) RefundTransitActivity.this.listTransit.get(idx)).put("name", RefundTransitActivity.this.expressList.get(index).get("name"));
                RefundTransitActivity.this.myTransitAdapter.notifyDataSetChanged();
            }
        }).show();
    }

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // parseActivityResult yields null for results that did not come from a scan, so other
        // results are passed over.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null && scanResult.getContents() != null) {
            String str = scanResult.getContents();
            // Scanned code is capped at 32 characters
            String rst = str.substring(0, Math.min(32, str.length()));
            // Null until a scan button has been tapped.
            if (this.edtExpressNo != null) {
                this.edtExpressNo.setText(rst);
                int idx = CommonUtils.parseIntOrZero(this.edtExpressNo.getTag().toString());
                // The row is also updated directly, so the model holds the code even before the
                // list is redrawn.
                this.listTransit.get(idx).put("no", rst);
                this.myTransitAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override // com.qh.widget.MyActivity, android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_transit);
        this.context = this;
        initTitle(getString(R.string.Title_Refund_Wuliu));
        setTitleMenu(null, null);
        this.sRefundId = getIntent().getStringExtra("id");
        this.expressList = new ArrayList();
        this.listTransit = new ArrayList();
        this.btnAddTransit = (Button) findViewById(R.id.btnAddTransit);
        this.btnAddTransit.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // A new row may only be added once the last one is filled in
                if (((String) ((Map) RefundTransitActivity.this.listTransit.get(RefundTransitActivity.this.listTransit.size() - 1)).get("name")).length() <= 0 || ((String) ((Map) RefundTransitActivity.this.listTransit.get(RefundTransitActivity.this.listTransit.size() - 1)).get("no")).length() <= 0) {
                    CommonUtils.showShortToast(RefundTransitActivity.this.context, RefundTransitActivity.this.getString(R.string.OrderSend_TransitNullHint));
                } else {
                    RefundTransitActivity.this.addTransitData();
                    RefundTransitActivity.this.touchItemPosition = RefundTransitActivity.this.listTransit.size() - 1;
                    RefundTransitActivity.this.myTransitAdapter.notifyDataSetChanged();
                    RefundTransitActivity.this.lvTransit.smoothScrollToPosition(RefundTransitActivity.this.listTransit.size() - 1);
                }
                // Worked out again after either branch. The button hides (8) once five rows exist.
                RefundTransitActivity.this.btnAddTransit.setVisibility(RefundTransitActivity.this.listTransit.size() < 5 ? 0 : 8);
            }
        });
        // Seeds one empty row before the adapter exists and gives it focus through index 0.
        addTransitData();
        this.touchItemPosition = 0;
        this.lvTransit = (ListView) findViewById(R.id.lvTransit);
        this.myTransitAdapter = new MyTransitAdapter(this.listTransit);
        this.lvTransit.setAdapter(this.myTransitAdapter);
        findViewById(R.id.btnQuery).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                RefundTransitActivity.this.submitWuliu();
            }
        });
        // Company names are fetched last; the picker shows whatever expressList holds when it
        // opens.
        getExpressList();
    }
}
