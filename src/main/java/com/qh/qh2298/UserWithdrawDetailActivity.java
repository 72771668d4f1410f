/*
 * Shows the details of one withdrawal record. The record arrives as a serializable string map in
 * the "moneyHistroy" extra and fills labels for amount, status, time, number, bank and memo.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.qh.widget.MyActivity;

import java.util.Map;

public class UserWithdrawDetailActivity extends MyActivity
{
    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle arg0)
    {
        super.onCreate(arg0);

        Map<String,String> detail = (Map<String,String>)getIntent().getSerializableExtra("moneyHistroy");

        setContentView(R.layout.activity_user_withdraw_detail);
        initTitle(R.string.Title_WithdrawDetail);
        setTitleMenu(null, null);

        TextView tvMoney = (TextView)findViewById(R.id.tvMoney);
        tvMoney.setText(detail.get("money")+getString(R.string.RMB_CHINESE_Flag));

        TextView tvStatus = (TextView)findViewById(R.id.tvStatus);
        // "-1" shows a failed status and "1" a successful one; any other value shows as in
        // progress, each in its own color.
        if (detail.get("status").equals("-1"))
        {
            tvStatus.setTextColor(getResources().getColor(R.color.clColorDF));
            tvStatus.setText("提现失败");
        }
        else if(detail.get("status").equals("1"))
        {
            tvStatus.setTextColor(getResources().getColor(R.color.clPriceGreen));
            tvStatus.setText("提现成功");
        }
        else
        {
            tvStatus.setTextColor(getResources().getColor(R.color.orange));
            tvStatus.setText("处理中");
        }

        TextView tvTime = (TextView)findViewById(R.id.tvTime);
        tvTime.setText(detail.get("timeUpload"));
        TextView tvNo = (TextView)findViewById(R.id.tvNo);
        tvNo.setText(detail.get("no"));
        TextView tvBank = (TextView)findViewById(R.id.tvBank);
        String bankCard = detail.get("bankCard");
        String detailCard = "";
        // A card number longer than five characters adds its last four in brackets after the bank
        // name, for example "(5678)". A shorter one shows the bank name alone.
        if (bankCard.length()>5)
        {
            detailCard = "("+detail.get("bankCard").substring(detail.get("bankCard").length()-4)+")";
        }
        tvBank.setText(detail.get("bankName")+detailCard);
        TextView tvMemo = (TextView)findViewById(R.id.tvMemo);
        tvMemo.setText(detail.get("memo"));
    }
}
