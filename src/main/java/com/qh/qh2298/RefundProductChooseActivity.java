/*
 * Lets the user pick which products of an order to refund and how many of each, then hands the
 * edited list back to the caller. The rows arrive as a list of string-valued maps in the launching
 * intent. The activity and its adapter share that one list and change it in place as checkboxes,
 * +/- buttons and the quantity dialog are used. Rows sharing an "id" form a group with its own
 * group checkbox, and a list-wide checkbox covers every row whose canSelect is "1"; refrushView
 * keeps both in step after each selection change. The query button copies the working keys into
 * the committed ones and returns the list with RESULT_OK.
 */
package com.qh.qh2298;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.utils.CommonUtils;
import com.app.utils.GlideUtils;
import com.qh.widget.MyActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RefundProductChooseActivity extends MyActivity {
    RecyclerView lv_list;
    private ImageView iv_checkbox;
    /**
     * Rows from the launching intent; onCreate hands this same list object to the adapter as
     * mData, so edits made by row handlers are what isAllCheck() reads here.
     */
    private List<Map<String, Object>> arrayList;
    private MyAdapter adapter;
    /**
     * True unless some selectable row (canSelect "1") is still unselected (didSelect "0"); an
     * empty list, or one with no selectable rows, gives true. Values are compared with
     * String.equals, so they must be the strings "0"/"1", not numbers.
     */
    public boolean isAllCheck(){
        boolean isAllSel=true;
        for (int i = 0; i < arrayList.size(); i++) {
            Map<String,Object> map=arrayList.get(i);
            if(map.get("didSelect").equals("0") && map.get("canSelect").equals("1")){
                isAllSel=false;
                break;
            }
        }
        return isAllSel;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_product_choose);
        initTitle(getString(R.string.Title_Refund_Product));
        setTitleMenu( null,null);
        lv_list=(RecyclerView) findViewById(R.id.lv_list);
        iv_checkbox=(ImageView) findViewById(R.id.iv_checkbox);
        Button btnQuery=(Button)findViewById(R.id.btnQuery);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        lv_list.setLayoutManager(linearLayoutManager);
        // Unchecked cast: the extra must be a list of maps carrying the keys read below
        // (didSelect, canSelect, didSelectNum, nums, id, isFirst, image, title, color, size).
        arrayList= (List<Map<String, Object>>) getIntent().getSerializableExtra("arrayList");
        adapter=new MyAdapter(this,arrayList);
        lv_list.setAdapter(adapter);
        // Sync the list-wide checkbox with the incoming selection before any click, since rows may
        // arrive already selected.
        iv_checkbox.setSelected(isAllCheck());
        iv_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle all: if every selectable row is already selected, all are cleared,
                // otherwise all are selected. E.g. canSelect 1,1,0 with didSelect 1,0,0 gives
                // false, so the first two become "1"; a second click sets them back to "0".
                boolean isAllSel=isAllCheck();
                for (int i = 0; i < arrayList.size(); i++) {
                    Map<String,Object> map=arrayList.get(i);
                    // Rows with canSelect other than "1" keep their didSelect untouched in both
                    // directions.
                    if(map.get("canSelect").equals("1")){
                        map.put("didSelect",isAllSel ? "0" : "1");
                    }
                }
                refrushView();
            }
        });
        btnQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Commit: didSelect and didSelectNum are the working values edited on this screen;
                // they are copied to select and haveSelectNum so the returned rows carry the
                // confirmed choice alongside them.
                for (int i = 0; i < arrayList.size(); i++) {
                    Map<String,Object> map=arrayList.get(i);
                    map.put("select",map.get("didSelect"));
                    map.put("haveSelectNum",map.get("didSelectNum"));
                }
                Intent d = new Intent();
                // The cast holds because the list object came out of getSerializableExtra.
                d.putExtra("arrayList", (Serializable) arrayList);
                setResult(RESULT_OK, d);
                finish();
            }
        });
    }
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
        void onItemLongClick(View v, int position);
    }
    /**
     * Binds each row map to a product row and handles per-row and per-group selection and quantity
     * edits. Inside this class its own isAllCheck(String) hides the activity's no-argument
     * isAllCheck by name.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private Context mContext;
        /**
         * Raw list of Map rows; initially the same object as the activity's arrayList.
         */
        private List mData;
        private OnItemClickListener onItemClickListener;
        MyAdapter(Context mContext, List mData) {
            this.mContext = mContext;
            this.mData = mData;
        }
        @Override
        public int getItemCount() {
            return mData.size();
        }
        public int getGroup(){
            return mData.size();
        }
        Map getItemMsg(int position){return (Map) mData.get(position);}
        /**
         * Group version of the activity check: looks only at rows whose "id" equals orderItemId
         * and returns false as soon as one selectable row there is unselected. An id matching no
         * row gives true.
         */
        boolean isAllCheck(String orderItemId){
            boolean isAllSel=true;
            for (int i = 0; i < mData.size(); i++) {
                Map<String,Object> map=(Map<String,Object>)mData.get(i);
                if(map.get("id").equals(orderItemId)){
                    if(map.get("didSelect").equals("0") && map.get("canSelect").equals("1")){
                        isAllSel=false;
                        break;
                    }
                }
            }
            return isAllSel;
        }
        /**
         * True when no row in the group has canSelect "1", i.e. the group has nothing to select;
         * onBindViewHolder then hides the group checkbox.
         */
        boolean isAllProductEnableSelect(String orderItemId){
            boolean isAllProductEnableSelect=true;
            for (int i = 0; i < mData.size(); i++) {
                Map<String,Object> map=(Map<String,Object>)mData.get(i);
                if(map.get("id").equals(orderItemId)){
                    if(map.get("canSelect").equals("1")){
                        isAllProductEnableSelect=false;
                        break;
                    }
                }
            }
            return isAllProductEnableSelect;
        }
        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }
        /**
         * Replaces the list reference and rebinds every row.
         */
        public void updateData(ArrayList data) {
            this.mData = data;
            notifyDataSetChanged();
        }
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imgProductCheck,imgProduct,chkSelProduct;
            LinearLayout ll_topView;
            TextView tvProductColor,tvProductTitle,tvProductSize,tvProductNum,tvProductNumsEdit;
            Button btnNumsDes,btnNumsAdd;
            public ViewHolder(View v) {
                super(v);
                ll_topView = (LinearLayout) v.findViewById(R.id.ll_topView);
                imgProductCheck = (ImageView) v.findViewById(R.id.imgProductCheck);
                imgProduct = (ImageView) v.findViewById(R.id.imgProduct);
                chkSelProduct = (ImageView) v.findViewById(R.id.chkSelProduct);
                tvProductColor = (TextView) v.findViewById(R.id.tvProductColor);
                tvProductTitle = (TextView) v.findViewById(R.id.tvProductTitle);
                tvProductSize=(TextView)v.findViewById(R.id.tvProductSize);
                tvProductNum=(TextView)v.findViewById(R.id.tvProductNum);
                tvProductNumsEdit=(TextView)v.findViewById(R.id.tvProductNumsEdit);
                btnNumsDes=(Button)v.findViewById(R.id.btnNumsDes);
                btnNumsAdd=(Button) v.findViewById(R.id.btnNumsAdd);
            }
        }

        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.list_refund_product , parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // Every handler below closes over this row map and writes into it directly, so the
            // change is visible through both mData and arrayList.
            final Map<String,Object> map=getItemMsg(position);
            if (map == null)
                return;
            // isFirst "1" marks the first row of a group and shows its header part; other rows in
            // the group hide it.
            holder.ll_topView.setVisibility(map.get("isFirst").equals("1") ? View.VISIBLE : View.GONE);
            GlideUtils.loadWithDefault(mContext,map.get("image").toString(),holder.imgProduct);
            holder.tvProductTitle.setText(map.get("title").toString());
            holder.tvProductColor.setText(map.get("color").toString());
            holder.tvProductSize.setText(map.get("size").toString());
            holder.tvProductNum.setText(map.get("nums").toString());
            holder.tvProductNumsEdit.setText(map.get("didSelectNum").toString());
            holder.chkSelProduct.setSelected(map.get("didSelect").equals("1"));
            // The group checkbox state is recomputed from all rows of the same id on each bind,
            // which is why selection handlers rebind the whole list rather than one row.
            holder.imgProductCheck.setSelected( isAllCheck((String) map.get("id")) );
            // INVISIBLE rather than GONE keeps the row layout the same width whether or not the
            // group can be selected.
            holder.imgProductCheck.setVisibility( isAllProductEnableSelect((String) map.get("id")) ? View.INVISIBLE : View.VISIBLE);
            holder.chkSelProduct.setVisibility( map.get("canSelect").equals("1") ? View.VISIBLE : View.INVISIBLE);
            holder.tvProductNumsEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog receives the row's total and current return count as strings,
                    // plus the map it writes the new count into.
                    showNumDialog((TextView)view,map.get("nums").toString(),map.get("didSelectNum").toString(),map);
                }
            });
            holder.chkSelProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flip this row's working selection, show it at once, then rebind everything
                    // so the group and list-wide checkboxes catch up.
                    boolean isSelected=map.get("didSelect").equals("1");
                    map.put("didSelect",isSelected ? "0" :"1");
                    view.setSelected(!isSelected);
                    refrushView();
                }
            });
            holder.imgProductCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same all-or-nothing toggle as the list-wide checkbox but limited to rows
                    // with this row's id. E.g. a group with selectable rows 1 and 0 is not fully
                    // checked, so both become "1".
                    boolean isAllSel=isAllCheck((String) map.get("id"));
                    for (int i = 0; i < mData.size(); i++) {
                        Map<String,Object> pro=(Map<String,Object>)mData.get(i);
                        if(pro.get("id").equals(map.get("id"))){
                            if(pro.get("canSelect").equals("1") ){
                                pro.put("didSelect",isAllSel ? "0":"1");
                            }
                        }
                    }
                    refrushView();
                }
            });
            holder.btnNumsDes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int productNums=CommonUtils.parseIntSafe( map.get("didSelectNum").toString());
                    // Lower bound is 1: a count of 1 (or anything parseIntSafe returns at or below
                    // 1) shows a toast and leaves the map unchanged.
                    if (productNums<=1) {
                        CommonUtils.showShortToast(RefundProductChooseActivity.this, "数量不能小于1件");
                        return;
                    }
                    productNums--;
                    map.put("didSelectNum",String.valueOf(productNums));
                    // Only a rebind is needed here because a count change never affects didSelect,
                    // so the list-wide checkbox needs no update.
                    adapter.notifyDataSetChanged();
                }
            });
            holder.btnNumsAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int productNums=CommonUtils.parseIntSafe( map.get("didSelectNum").toString());
                    int productotal=CommonUtils.parseIntSafe( map.get("nums").toString());
                    // Upper bound is the row's total "nums": with nums "5" and didSelectNum "5", 6
                    // > 5 so the toast shows and nothing changes; with didSelectNum "4" it becomes
                    // "5".
                    if(productNums+1>productotal){
                        CommonUtils.showShortToast(RefundProductChooseActivity.this,"数量不能大于总数");
                        return;
                    }
                    productNums++;
                    map.put("didSelectNum",String.valueOf(productNums));
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Called after every selection change: rebinds all rows (group checkboxes included) and
     * recomputes the list-wide checkbox from arrayList.
     */
    public void refrushView() {
        adapter.notifyDataSetChanged();
        iv_checkbox.setSelected(isAllCheck());
    }
    /**
     * Edit dialog for one row's return count, bounded to 1..numsAll. OK writes the value into map
     * and the tapped TextView, with no adapter rebind; invalid input keeps the dialog open.
     */
    public void showNumDialog(final TextView txtCurModiProductNums, String strProductNum, String strModiProductNum, Map map) {
        // Throws if the displayed count is not a number
        Integer.parseInt(txtCurModiProductNums.getText().toString());
        // numsAll is the row's total, numsBegin the count before editing; the dialog fields start
        // from numsBegin.
        final int numsAll = CommonUtils.parseIntSafe(strProductNum);
        final int numsBegin =CommonUtils.parseIntSafe(strModiProductNum);
        View textEntryView = this.getLayoutInflater().inflate(R.layout.dialog_edit_product_count, null);
        final EditText edtBuyNums = (EditText) textEntryView.findViewById(R.id.edtBuyNums);
        final ImageView btnAddNums = (ImageView) textEntryView.findViewById(R.id.btnAddNums);
        final ImageView btnDesNums = (ImageView) textEntryView.findViewById(R.id.btnDesNums);
        final TextView tv_product_count=(TextView)textEntryView.findViewById(R.id.tv_product_count);
        // The title string is formatted with the total so the user sees the upper limit.
        tv_product_count.setText(String.format(getString(R.string.ProductBuy_EditCountTitle),numsAll));
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(textEntryView);
        Button btnOk = (Button) textEntryView.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strAddNums = edtBuyNums.getText().toString();
                int inputNums = CommonUtils.parseIntSafe(strAddNums);
                // Checked before the range checks: re-entering the starting count shows a
                // no-change toast and keeps the dialog open.
                if (inputNums == numsBegin) {
                    CommonUtils.showShortToast(RefundProductChooseActivity.this, RefundProductChooseActivity.this.getString(R.string.ShoppingCart_NoChangeErr));
                    return;
                }
                int maxNum = numsAll;
                // Over the total, e.g. numsAll 5 and input 8: the field is reset to 5, + is
                // disabled, - is enabled only if 5 > 1, and the user must press OK again.
                if (inputNums > maxNum) {
                    String strShowText = RefundProductChooseActivity.this.getString(R.string.ShoppingCart_MaxInputErr);
                    CommonUtils.showShortToast(RefundProductChooseActivity.this, strShowText);
                    edtBuyNums.setText(String.valueOf(maxNum));
                    edtBuyNums.setSelection(edtBuyNums.length());

                    btnAddNums.setEnabled(false);
                    btnDesNums.setEnabled(maxNum > 1);
                    return;
                }
                // Below 1 (including 0): the field is reset to 1, - is disabled and + is enabled
                // only when the total exceeds 1.
                if (inputNums < 1) {
                    String strShowText = RefundProductChooseActivity.this.getString(R.string.ShoppingCart_MinInputErr);
                    CommonUtils.showShortToast(RefundProductChooseActivity.this, strShowText);
                    edtBuyNums.setText(String.valueOf(1));
                    edtBuyNums.setSelection(edtBuyNums.length());

                    btnAddNums.setEnabled(1 < numsAll);
                    btnDesNums.setEnabled(false);
                    return;
                }

                // Updates the shared map and the row's text in place, so the new count shows
                // without rebinding and is included when the query button commits.
                map.put("didSelectNum",String.valueOf(inputNums));
                txtCurModiProductNums.setText(String.valueOf(inputNums));
                dialog.cancel();
            }
        });
        Button btnCancel = (Button) textEntryView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        btnAddNums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int nums = CommonUtils.parseIntSafe(edtBuyNums.getText().toString());
                // At or above the total the value is clamped to numsAll, which also pulls down an
                // over-large typed value, e.g. typed 9 with total 5 gives 5.
                if (nums < numsAll) {
                    nums++;
                } else {
                    nums = numsAll;
                }
                edtBuyNums.setText(String.valueOf(nums));
                edtBuyNums.setSelection(edtBuyNums.length());
                btnAddNums.setEnabled(nums < numsAll);
                btnDesNums.setEnabled(nums > 1);
            }
        });
        btnDesNums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int nums = CommonUtils.parseIntSafe(edtBuyNums.getText().toString());
                // At 1 or below, the field text is left as typed and only the button states are
                // recomputed as if the value were 1.
                if (nums > 1) {
                    nums--;
                    edtBuyNums.setText(String.valueOf(nums));
                    edtBuyNums.setSelection(edtBuyNums.length());
                } else {
                    nums = 1;
                }
                btnAddNums.setEnabled(nums < numsAll);
                btnDesNums.setEnabled(nums > 1);
            }
        });
        // Initial state is set after the listeners are attached: the current count, cursor at the
        // end, and +/- enabled only where a step stays within 1..numsAll.
        edtBuyNums.setText(String.valueOf(numsBegin));
        edtBuyNums.setSelection(edtBuyNums.length());
        btnAddNums.setEnabled(numsBegin < numsAll);
        btnDesNums.setEnabled(numsBegin > 1);

        dialog.show();
    }
}
