/*
 * Lets the user type a top-up amount and hands it to OrderPayNewActivity for payment. A money
 * input filter limits what can be typed, and a text watcher enables the button only while the
 * field has text. The click parses the amount and starts the payment screen for a result.
 * onActivityResult then passes a success code back and closes this screen whichever result
 * arrives.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.qh.qh2298.MyApplication;
import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;
import com.qh.widget.MoneyInputFilter;

/*
 * 作用：充值界面
 * 包含内容：输入充值金额
 */
public class RechargeActivity extends MyActivity {
	/**
	 * Request code matched in onActivityResult to recognise the payment screen's reply.
	 */
	private static final int REQUEST_CODE_PAY=101;
	private EditText moneyInput = null;			//充值金额
	private Button rechargeButton = null;		//充值按钮（点击后进入下一步）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		//加入到Activity管理类，可通过MyApplication找到该Activity
		MyApplication.getInstance().addActivity(this);
		
		this.setTitleText(R.string.Title_Recharge);
		initTitleBar(null, null);
		
		//使用输入过滤器限制金额输入
		InputFilter[] filters = new InputFilter[]{new MoneyInputFilter()};
		//获取输入控件
		moneyInput = (EditText) findViewById(R.id.edtMoney);
		// Replaces any filters set in the layout with the money filter alone.
		moneyInput.setFilters(filters);
		rechargeButton=(Button)findViewById(R.id.btnRecharge);
		//禁用掉充值按钮
		rechargeButton.setEnabled(false);
		
		//“输入控件”的监听事件
		moneyInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			//如果输入不为空，则启用充值按钮。否则禁用充值按钮。
			@Override
			public void afterTextChanged(Editable s) {
				// Only emptiness is checked here, so text such as 0 still enables the button; the
				// value itself is checked on click.
				if(moneyInput.length()>0){
					rechargeButton.setBackgroundResource(R.drawable.btn_normal_selector);
					rechargeButton.setEnabled(true);
				}else{
					rechargeButton.setBackgroundResource(R.drawable.button_disable_click);
					rechargeButton.setEnabled(false);
				}
			}
		});
		
		//“充值”按钮事件
		rechargeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获得输入的充值金额
				String money=moneyInput.getText().toString();
				Double recMoney=CommonUtils.parseDouble(money);
				// Amounts that parse to zero or below stay on this screen with a toast instead of
				// opening payment.
				if(recMoney>0){
					Intent intent=new Intent(RechargeActivity.this,OrderPayNewActivity.class);
					// Sent as a Double extra under the key recMoney, which the payment screen must
					// read with the same key and type.
					intent.putExtra("recMoney", recMoney);
					startActivityForResult(intent, REQUEST_CODE_PAY);
				}else{
					//如果充值为小于等于0的数字，则弹出提示框。
					Toast.makeText(RechargeActivity.this, 
								getString(R.string.Recharge_MoneyErrHint),
								Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/*
	 * 作用：接收支付返回信息。
	 * 参数resultCode:返回码。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code is ignored and leaves this screen open.
		switch (requestCode) {
			// For the payment reply the screen always closes; without RESULT_OK the caller
			// receives the activity's default result, RESULT_CANCELED.
			case REQUEST_CODE_PAY:
				//如果支付成功，此处返回值为-1(RESULT_OK)
				if(resultCode==RESULT_OK){
					//将正确返回信息转发给上一个Activity
					this.setResult(RESULT_OK);
				}
				//关闭自身
				this.finish();
				break;
			default:
				break;
				
		}
		
	}
	
}
