/*
 * Lets the user unbind saved bank cards: the card list arrives as the "listCard" intent extra and
 * is shown in a ListView through the inner adapter. Each row's delete link asks for confirmation,
 * then delLianBankCard sends a "delLianPayBank" request keyed by that card's "no_agree" value.
 * Only a successful reply removes the card from listCard and sets bModify. Leaving through the
 * back key or the title back button returns the changed list as the "data" extra with RESULT_OK,
 * but only if bModify is set.
 */
package com.qh.qh2298;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.app.utils.HandlerThread;
import com.app.utils.ViewHolder;
import com.qh.widget.BaseListAdapter;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LianBankCardDelActivity extends MyActivity {
	//数据
	private List<Map<String, String>> listCard=null;
	private MyBankCardAdapter adapter=null;
	/**
	 * Set only in the success callback of delLianBankCard; it decides whether leaving hands the
	 * edited list back to the caller.
	 */
	private boolean bModify=false;

	@Override
	public void onBackPressed(){//按BACK键时反应
        // With no successful unbind, the activity finishes without calling setResult.
        if(bModify) {
            //返回修改后的listCard
            Bundle bd=new Bundle();
            // The cast holds because listCard is either the object read with getSerializableExtra
            // or a new ArrayList.
            bd.putSerializable("data", (Serializable)listCard);
            setResult(Activity.RESULT_OK,getIntent().putExtras(bd));
        }
        finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lian_bank_card_del);
		listCard=(List<Map<String, String>>)getIntent().getSerializableExtra("listCard");
        // A missing extra becomes an empty list, so the adapter and later remove calls never work
        // on null.
        if(null==listCard) listCard=new ArrayList<Map<String,String>>();

		SetFormTitle(R.string.Title_DelLianBankCard);
        setTitleMenu(null, null);

		ListView lvBankCard=(ListView) findViewById(R.id.lvBankCard);
		// The adapter is built over listCard; delLianBankCard edits listCard and then calls
		// notifyDataSetChanged to refresh the rows.
		adapter=new MyBankCardAdapter(this, listCard);
		lvBankCard.setAdapter(adapter);

		//btnTitleBack
		ImageButton btnTitleBack=(ImageButton) findViewById(R.id.btnTitleBack);
		btnTitleBack.setVisibility(View.VISIBLE);
		btnTitleBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
                // Same result handling as onBackPressed, so both ways out return edits alike.
                if(bModify) {
                    //返回修改后的listCard
                    Bundle bd = new Bundle();
                    bd.putSerializable("data", (Serializable)listCard);
                    setResult(Activity.RESULT_OK, getIntent().putExtras(bd));
                }
				finish();
			}
		});
	}

    private class MyBankCardAdapter extends BaseListAdapter {
        MyBankCardAdapter(Context context, List<Map<String, String>> mlist){
            super(context, mlist);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.list_lian_bank_del);

            TextView tvBankNAme=(TextView)holder.findView(R.id.tvBankName);
            String bankName="";
            // card_type "2" and "3" each pick their own format string, and any other value uses
            // the plain one; each format takes bank_name then card_no.
            if(mList.get(position).get("card_type").equals("2"))
                bankName=String.format(LianBankCardDelActivity.this.getString(R.string.OrderPayNew_PayLianSelBank1), mList.get(position).get("bank_name"), mList.get(position).get("card_no"));
            else if(mList.get(position).get("card_type").equals("3"))
                bankName=String.format(LianBankCardDelActivity.this.getString(R.string.OrderPayNew_PayLianSelBank2), mList.get(position).get("bank_name"), mList.get(position).get("card_no"));
            else
                bankName=String.format(LianBankCardDelActivity.this.getString(R.string.OrderPayNew_PayLianSelBank), mList.get(position).get("bank_name"), mList.get(position).get("card_no"));
            tvBankNAme.setText(bankName);

            TextView tvCardDel=(TextView)holder.findView(R.id.tvCardDel);
            // The shown card text rides on the tag so the confirmation message can name the same
            // card.
            tvCardDel.setTag(bankName);
            tvCardDel.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    new MyAlertDialog.Builder(LianBankCardDelActivity.this)
                            .setTitle(LianBankCardDelActivity.this.getString(R.string.Alert_Question))
                            .setMessage(String.format(mContext.getResources().getString(R.string.DelLianBank_DelHint), v.getTag().toString()))
                            .setNegativeButton(LianBankCardDelActivity.this.getString(R.string.Alert_Cancel), null)
                            .setPositiveButton(LianBankCardDelActivity.this.getString(R.string.Alert_Ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                    // position is the row index captured when this row was bound,
                                    // and it is used directly as the index into listCard.
                                    delLianBankCard(position);
                                }
                            }).show();
                }
            });

            return holder.getRootView();
        }
    }

	/**
	 * The list is not touched here; it changes only when the server reports success.
	 */
	private void delLianBankCard(final int index){//解绑银行卡
        HandlerThread hr = new HandlerThread(this);
        hr.setCallback(new HandlerThread.StatusCallback(){
            @Override
            public void ProcessStatusSuccess(JSONObject result) {
                bModify=true;
                // Removing shifts later cards down by one; notifyDataSetChanged rebinds the rows,
                // so each delete link captures its new position.
                listCard.remove(index);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void ProcessStatusError(int id, int error_code, String desc) {
            }
        });

        JSONObject input = new JSONObject();
        try {
            input.put("userId", AppConstants.userName);
            input.put("userPwd", AppConstants.loginPwd);
            input.put("id", listCard.get(index).get("no_agree"));
        } catch (JSONException e) {
                e.printStackTrace();
        }
        hr.request(true, "delLianPayBank", input.toString());
	}
}
