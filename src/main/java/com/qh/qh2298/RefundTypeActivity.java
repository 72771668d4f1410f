/*
 * Lets the user pick one of two refund options for an order. Either choice forwards to
 * RefundApplyActivity with the order id and the incoming refund type. The "goodsType" sent is "0"
 * or "1", depending on which row was tapped. This screen then closes itself.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qh.widget.MyActivity;

import java.util.List;
import java.util.Map;

public class RefundTypeActivity extends MyActivity {
    private String sOrderId;
    private String sRefundType;

    @Override // com.qh.widget.MyActivity, android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_type);
        initTitle(getString(R.string.Title_Refund_Type));
        setTitleMenu(null, null);
        this.sRefundType = getIntent().getStringExtra("refundType");
        this.sOrderId = getIntent().getStringExtra("orderId");
        if (!this.sRefundType.equals("0")) {
            Map<String, Object> refundMap = (Map) getIntent().getSerializableExtra("refundMap");
            List<Map<String, String>> productList = (List) refundMap.get("productList");
        }
        findViewById(R.id.rl_refund_goods_money).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                Intent intent = new Intent(RefundTypeActivity.this, RefundApplyActivity.class);
                intent.putExtra("orderId", RefundTypeActivity.this.sOrderId);
                intent.putExtra("refundType", RefundTypeActivity.this.sRefundType);
                // The rl_refund_goods_money row sends "goodsType" "0".
                intent.putExtra("goodsType", "0");
                RefundTypeActivity.this.startActivity(intent);
                // Finishing after the start means going back from the apply screen skips this
                // choice screen.
                RefundTypeActivity.this.finish();
            }
        });
        findViewById(R.id.rl_refund_money).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                Intent intent = new Intent(RefundTypeActivity.this, RefundApplyActivity.class);
                intent.putExtra("orderId", RefundTypeActivity.this.sOrderId);
                intent.putExtra("refundType", RefundTypeActivity.this.sRefundType);
                // The rl_refund_money row sends "goodsType" "1"; the other extras are the same as
                // for the first row.
                intent.putExtra("goodsType", "1");
                RefundTypeActivity.this.startActivity(intent);
                RefundTypeActivity.this.finish();
            }
        });
    }
}
