/*
 * Shows one trade record, passed as a serializable map in the "listTradeHistroy" extra, by copying
 * its values into fixed text views.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.qh.widget.MyActivity;

import java.util.Map;

public class UserMoneyDetailActivity extends MyActivity {
    Long lastPayTime;
    String time;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Each looked-up value is cast to String or CharSequence, so the map's values for these
        // keys are expected to be text.
        Map<String, Object> remindThread = (Map<String, Object>) intent.getSerializableExtra("listTradeHistroy");

        setContentView(R.layout.activity_user_money_detail);
        initTitle(R.string.Title_MoneyDetail);
        setTitleMenu(null, null);

        String title = (String) remindThread.get("money");
        TextView tv = (TextView) findViewById(R.id.tvMoney);
        // The currency flag resource is appended to the amount, so a missing "money" key would
        // show the text "null" in front of it.
        tv.setText(title + this.getString(R.string.RMB_CHINESE_Flag));

        tv = (TextView) findViewById(R.id.tvStatus);
        tv.setText((CharSequence) remindThread.get("type"));

        tv = (TextView) findViewById(R.id.tvTime);
        tv.setText((CharSequence) remindThread.get("time"));

        tv = (TextView) findViewById(R.id.tvNo);
        tv.setText((CharSequence) remindThread.get("id"));

        tv = (TextView) findViewById(R.id.tvBank);
        tv.setText((CharSequence) remindThread.get("balance"));

        tv = (TextView) findViewById(R.id.tvCard);
        tv.setText((CharSequence) remindThread.get("description"));

        tv = (TextView) findViewById(R.id.tvMemo);
        tv.setText((CharSequence) remindThread.get("source"));

    }

}
