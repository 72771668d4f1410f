/*
 * Shows one withdrawal record passed in the "moneyHistroy" extra by the history list: the amount
 * with the currency flag, the status, time, number, bank, card and memo. Status already holds
 * localized text, so its colour is chosen by comparing it with the same string resources.
 */
package com.qh.common;

import android.os.Bundle;
import android.widget.TextView;

import com.qh.qh2298.R;
import com.qh.widget.MyActivity;

import java.util.Map;

public class UserWithdrawDetailActivity extends MyActivity {	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keys are those built by the history list: money, status, time, no, bank, card and memo.
		Map<String, String> data = (Map<String, String>) getIntent().getSerializableExtra("moneyHistroy");
		
		setContentView(R.layout.activity_user_withdraw_detail);
		setTitleRes(R.string.Title_WithdrawDetail);
		initTitleBar(null, null);
		
		((TextView)findViewById(R.id.tvMoney)).setText(data.get("money") + getString(R.string.RMB_CHINESE_Flag));
		TextView tvStatus=(TextView)findViewById(R.id.tvStatus);
		tvStatus.setText(data.get("status"));
		// The error and ok strings get red and green; any other status, such as waiting, falls
		// through to the default colour.
		if(data.get("status").equals( getString(R.string.Withdraw_StatusErr))  ){
			tvStatus.setTextColor(this.getResources().getColor(R.color.clPriceRedText));
		}else if(data.get("status").equals(getString(R.string.Withdraw_StatusOk))){
			tvStatus.setTextColor(this.getResources().getColor(R.color.clPriceGreen));
		}else{
			tvStatus.setTextColor(this.getResources().getColor(R.color.clColor333));
		}
		
		((TextView)findViewById(R.id.tvTime)).setText(data.get("time"));
		((TextView)findViewById(R.id.tvNo)).setText(data.get("no"));
		((TextView)findViewById(R.id.tvBank)).setText(data.get("bank"));
		((TextView)findViewById(R.id.tvCard)).setText(data.get("card"));
		((TextView)findViewById(R.id.tvMemo)).setText(data.get("memo"));
	}
}
