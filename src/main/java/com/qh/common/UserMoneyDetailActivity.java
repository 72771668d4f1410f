/*
 * Shows one balance-history entry, which the caller passes as a string map under the
 * "moneyHistory" extra. Its amount, type, time, order number, resulting balance and description
 * each fill their own TextView.
 */
package com.qh.common;

import android.os.Bundle;
import android.widget.TextView;

import com.qh.qh2298.R;
import com.qh.widget.MyActivity;

import java.util.Map;

public class UserMoneyDetailActivity extends MyActivity{

    Long moneyId;
	String moneyTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Map<String, String> detailMap = (Map<String, String>) getIntent().getSerializableExtra("moneyHistory");
		setContentView(R.layout.activity_user_money_detail);
		setTitleBar(R.string.Title_MoneyDetail);
		setTitleButtons(null, null);
		TextView tvMoney = (TextView)findViewById(R.id.tvMoney);
		// Any amount string containing "-" is drawn in the green price colour, and all others in
		// the selected-tab colour. Both get the currency label appended.
		if( detailMap.get("money").contains("-")){
			tvMoney.setText((detailMap.get("money"))+getString(R.string.RMB_CHINESE_Flag));
			tvMoney.setTextColor(getResources().getColor(R.color.clPriceGreen));
		}else {
			tvMoney.setText((detailMap.get("money"))+getString(R.string.RMB_CHINESE_Flag));
			tvMoney.setTextColor(getResources().getColor(R.color.tab_titleSelected));
		}
		TextView type = (TextView)findViewById(R.id.tvType);
		type.setText(detailMap.get("type"));
		TextView moneyTime = (TextView)findViewById(R.id.tvTime);
		moneyTime.setText(detailMap.get("timeDetail"));
		TextView orderNo = (TextView)findViewById(R.id.tvId);
		orderNo.setText(detailMap.get("orderNo"));
		TextView balance = (TextView)findViewById(R.id.tvBalance);
		balance.setText((detailMap.get("balance"))+getString(R.string.RMB_CHINESE_Flag));
		TextView action = (TextView)findViewById(R.id.tvAction);
		action.setText(detailMap.get("description"));
	}
}
