/*
 * Runs the checkout screen that pays one or more orders, or tops up the account balance when no
 * order list arrives, by balance, WeChat, UnionPay, Lian bank card or Alipay. Startup chains
 * server calls, each started from the previous success callback: pay-password status, then the
 * enabled pay types, then the Lian card list when that row is visible, then the balance;
 * getUserAuthStatus runs beside this chain. The OK button goes through doOrderPay either to a
 * balance-only payment in payRequest or to doUploadOnlinePay, which gets signed data from the
 * server and hands it to the ticked SDK. SDK results come back through handlers or
 * onActivityResult and start doGetOrderStatus, which polls the server every second until a counter
 * reaches fifteen.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.qh.common.AppConstants;
import com.qh.qh2298.MyApplication;
import com.qh.qh2298.util.DialogLianBankSel;
import com.qh.qh2298.util.DialogPayWithNewCard;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.DialogLoadWaitting;
import com.qh.widget.DialogSixDigitPWD;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;
import com.qh.widget.RoundDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yintong.pay.utils.BaseHelper;
import com.yintong.pay.utils.MobileSecurePayer;

import java.io.Serializable;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its OK button and as the check listener for the five pay-type
 * boxes. The fields below hold the total, the balance, the selected card and the order list, and
 * every payment flow reads them.
 */
public class OrderPayNewActivity extends MyActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * 硬件支付完成后的回调，由 MyApplication 保存（目前无人设置或调用）
	 */
	public interface PayCallback {
	}

	/**
	 * Collects up to six digits for the six-box pay password dialog. Its own inputPassword is a
	 * separate buffer from the outer field of the same name. When the sixth digit arrives, the
	 * password is submitted at once and the buffer is cleared.
	 */
	public class PasswordHandler{
        String inputPassword = "";
        PasswordHandler() {}
        // Shows one star per entered digit in the six password boxes
        private void upDateUI() {
            // The six text views belong to dialogTradeTypeSelect, so this may run only while that
            // dialog exists. Every box is blanked first so that a deleted digit leaves no stale
            // star behind.
            int viewIds[] = new int[]{R.id.tv_pass1, R.id.tv_pass2, R.id.tv_pass3, R.id.tv_pass4, R.id.tv_pass5, R.id.tv_pass6};
            for (int i = 0; i < 6; i++) {
                ((TextView)dialogTradeTypeSelect.findViewById(viewIds[i])).setText("");
            }
            int viewCount = inputPassword.length();
            for (int i = 0; i < viewCount; i++) {
                ((TextView)dialogTradeTypeSelect.findViewById(viewIds[i])).setText("*");
            }
        }
        public void delete() {
            if (inputPassword.length() > 0) {
                // Removes only the last digit. On an empty buffer the guard also skips the redraw.
                inputPassword = new StringBuilder(inputPassword).deleteCharAt(inputPassword.length() - 1).toString();
                upDateUI();
            }
        }
        void input(String input) {
            // Digits after the sixth are dropped, but the redraw below still runs.
            if (inputPassword.length() < 6) {
                inputPassword = inputPassword + input;
            }
            upDateUI();
            if (inputPassword.length() == 6) {
            	
        		// If the balance covers the total and the balance box is ticked, the six digits
        		// pay from the balance. Otherwise they are sent with the online request, using the
        		// mixPayType that doOrderPayOnline stored when it opened this dialog.
        		if(userMoneys>=payMoneys && chkPayUserMoney.isChecked()){
        			payRequest(inputPassword);
        		}else
        			doUploadOnlinePay(null, mixPayType, inputPassword);
            	
                // Dismissing the dialog and resetting the buffer means the next dialog starts with
                // no digits.
                dialogTradeTypeSelect.dismiss();
                inputPassword = "";
            }
        }
	}
	
	/**
	 * A new six-digit dialog is created each time a flow needs the newer password. PasswordHandler
	 * reads its star boxes from it.
	 */
	DialogSixDigitPWD dialogTradeTypeSelect;
	String inputPassword;
	
	/**
	 * Each digit key method forwards one character to showStar, and clickDelete removes the last
	 * character.
	 */
	public void click1(View view){
		showStar.input("1");
	}
	public void click2(View view){
		showStar.input("2");
	}
	public void click3(View view){
		showStar.input("3");
	}
	public void click4(View view){
		showStar.input("4");
	}
	public void click5(View view){
		showStar.input("5");
	}
	public void click6(View view){
		showStar.input("6");
	}
	public void click7(View view){
		showStar.input("7");
	}
	public void click8(View view){
		showStar.input("8");
	}
	public void click9(View view){
		showStar.input("9");
	}
	public void click0(View view){
		showStar.input("0");
	}
	public void clickDelete(View view){
		showStar.delete();
	}

	/**
	 * Assigned in onCreate. The digit key methods need it to be set.
	 */
	PasswordHandler showStar;
	
	/**
	 * Decodes the URL-encoded server payload, parses it as JSON and copies its seven fields into a
	 * WeChat PayReq, then sends it through api. The result comes back later through
	 * WxPayCallbackHandler. If any key is missing, getString throws; the exception is only printed
	 * and no request is sent.
	 */
	void payOrderWithWeixin(String data) {
		try {

			data = URLDecoder.decode(data, "UTF-8");
			JSONObject obj = new JSONObject(data);
	
			PayReq request = new PayReq();
			request.appId = obj.getString("appid");
			request.partnerId = obj.getString("partnerid");
			request.prepayId = obj.getString("prepayid");
			request.nonceStr = obj.getString("noncestr");
			request.timeStamp = obj.getString("timestamp");
			request.packageValue = obj.getString("package");
			request.sign = obj.getString("sign");
			request.extData = "app data";
	
			api.sendReq(request);

		}catch (Exception e) {
			e.printStackTrace();
		}
	}		

	/**
	 * Asks the server to create an online payment for all orders and passes the returned data to
	 * the SDK of the ticked method. WeChat uses its own request name and sends no payType. The
	 * other methods send payType, and at reply time the code picks UnionPay, Lian or Alipay from
	 * whichever box is ticked. When dlg is given, it is the older password dialog; it closes only
	 * on success, so the user can retry after an error. The password is hashed three times with
	 * md5Hex, even when it is empty.
	 */
	protected void doUploadOnlinePay(final RoundDialog dlg,final int payType,String password) {
		
		if (chkPayWeixin.isChecked()) {
			
			HandlerThread hand = new HandlerThread(OrderPayNewActivity.this,true);
			hand.setCallback(new HandlerThread.StatusCallback() {
				@Override
				public void ProcessStatusError(int errType,int errStatus,String errMsg) {
					// Error type 1 shows a fixed message in an alert, type 2 shows the server's
					// text in an alert, and any other type only shows a toast. Both branches of
					// this method handle errors the same way.
					if(errType==1)
						DispAlertDialog(OrderPayNewActivity.this,getString(R.string.Alert_Error),getString(R.string.OrderPayNew_OrderPayErr1),true,false);
					else if(errType==2)
						DispAlertDialog(OrderPayNewActivity.this,getString(R.string.Alert_Error),errMsg,true,false);
					else
						CommonUtils.showLongToast(OrderPayNewActivity.this,errMsg); 
				}
				@Override
				public void ProcessStatusSuccess(JSONObject json) throws Exception {
					if(dlg!=null) dlg.dismiss();
					// An empty returnData string means no payment was created, so it is reported
					// as an error.
					if(json.getString("returnData").length()>0) {
						JSONObject obj = json.getJSONObject("returnData");
						String sData = obj.getString("data");
						payOrderWithWeixin(sData);
					}else
						DispAlertDialog(OrderPayNewActivity.this,getString(R.string.Alert_Error),getString(R.string.OrderPayNew_OrderPayErr1),true,false);
				}				
			});			
			JSONObject ordersList = new JSONObject();
			try
			{
				ordersList.put("userId", AppConstants.userName);
				ordersList.put("", AppConstants.loginPwd);
				ordersList.put("", CommonUtils.md5Hex(CommonUtils.md5Hex(CommonUtils.md5Hex(password))));
				// The balance is used as a part payment only when it is positive, below the total
				// and ticked. In that case the amount given to the formatter is the shortfall: a
				// total of 100 with a balance of 30 gives 70.
				if(userMoneys>0 && userMoneys<payMoneys && chkPayUserMoney.isChecked()) {
					ordersList.put("payMoney", String.format("", payMoneys-userMoneys));
					ordersList.put("", "0");
				}else {
					ordersList.put("payMoney", String.format("", payMoneys));
					ordersList.put("", "1");
				}
				JSONArray arr = new JSONArray();
				// For a recharge listOrder is null, and the loop then sends an empty orderList
				// array.
				for(int ii=0;listOrder!=null && ii<listOrder.size();ii++) {
					JSONObject child = new JSONObject();
					child.put("", listOrder.get(ii).get(""));
					arr.put(child);
				}
				ordersList.put("orderList", arr);
				// devSerial carries the Wi-Fi MAC address reported by CommonUtils.
				ordersList.put("devSerial", CommonUtils.getWifiMacAddress(this));
			}catch(JSONException e){ e.printStackTrace(); }
			hand.requestWithParam(true, "setOrderOnlinePayWx", ordersList.toString(),getString(R.string.OrderPayNew_PayWaitting));			
			
		}else {
			HandlerThread hand = new HandlerThread(OrderPayNewActivity.this,true);
			hand.setCallback(new HandlerThread.StatusCallback() {
				@Override
				public void ProcessStatusError(int errType,int errStatus,String errMsg) {
					if(errType==1)
						DispAlertDialog(OrderPayNewActivity.this,getString(R.string.Alert_Error),getString(R.string.OrderPayNew_OrderPayErr1),true,false);
					else if(errType==2)
						DispAlertDialog(OrderPayNewActivity.this,getString(R.string.Alert_Error),errMsg,true,false);
					else
						CommonUtils.showLongToast(OrderPayNewActivity.this,errMsg); 
				}
				@Override
				public void ProcessStatusSuccess(JSONObject json) throws Exception {
					if(dlg!=null) dlg.dismiss();
					// Handles the reply like the WeChat branch, except that the data field goes to
					// whichever non-WeChat SDK is ticked.
					if(json.getString("returnData").length()>0) {
						JSONObject obj = json.getJSONObject("returnData");
						String sData = obj.getString("");
						// These three checks are independent, but onCheckedChanged keeps at most
						// one online box ticked, so at most one SDK starts.
						if (chkPayUnion.isChecked()) {
							payOrderWithUnion(sData);
						}
						if(chkPayLian.isChecked()){
							payOrderWithLian(sData);
						}
						if(chkPayAlipay.isChecked()){
							payOrderWithAlipay(sData);
							
						}
					}else {
						DispAlertDialog(OrderPayNewActivity.this,getString(R.string.Alert_Error),getString(R.string.OrderPayNew_OrderPayErr1),true,false);						
					}
				}				
			});
			JSONObject ordersList = new JSONObject();
			try
			{
				ordersList.put("userId", AppConstants.userName);
				ordersList.put("", AppConstants.loginPwd);
				ordersList.put("", CommonUtils.md5Hex(CommonUtils.md5Hex(CommonUtils.md5Hex(password))));
				if(userMoneys>0 && userMoneys<payMoneys && chkPayUserMoney.isChecked()) {
					ordersList.put("payMoney", String.format("", payMoneys-userMoneys));
					ordersList.put("", "0");
				}else {
					ordersList.put("payMoney", String.format("", payMoneys));
					ordersList.put("", "1");
				}
				ordersList.put("payType", String.valueOf(payType));
				JSONArray arr = new JSONArray();
				for(int ii=0;listOrder!=null && ii<listOrder.size();ii++) {
					JSONObject child = new JSONObject();
					child.put("", listOrder.get(ii).get(""));
					arr.put(child);
				}
				ordersList.put("orderList", arr);
				ordersList.put("devSerial", CommonUtils.getWifiMacAddress(this));
			}catch(JSONException e){ e.printStackTrace(); }
			// payType 4 is the Lian card path, which shows its own waiting text while connecting.
			if(payType==4)
				hand.requestWithParam(true, "setOrderOnlinePayNew", ordersList.toString(),"正在连接服务器&#8230");
			else
				hand.requestWithParam(true, "setOrderOnlinePayNew", ordersList.toString(), getString(R.string.OrderPayNew_PayWaitting));			
		}

	}

	/**
	 * Chooses one of three format strings by card_type: "2", "3", or any other value. It fills in
	 * the bank name and card number of entry ii in listBankCard.
	 */
	protected CharSequence getBankFullName(int ii) {
		if(listBankCard.get(ii).get("card_type").equals("2"))
			return String.format(getString(R.string.OrderPayNew_PayLianSelBank1), listBankCard.get(ii).get("bank_name"),listBankCard.get(ii).get("card_no"));
		else if(listBankCard.get(ii).get("card_type").equals("3"))
			return String.format(getString(R.string.OrderPayNew_PayLianSelBank2), listBankCard.get(ii).get("bank_name"),listBankCard.get(ii).get("card_no"));
		else
			return String.format(getString(R.string.OrderPayNew_PayLianSelBank), listBankCard.get(ii).get("bank_name"),listBankCard.get(ii).get("card_no"));
	}
	/**
	 * Lists bank cards in the chooser dialog and ticks only the row at iSelBank. It holds the same
	 * list object as listBankCard, so refilling that list changes what the chooser shows.
	 */
	private class MyLianBankAdapter extends BaseAdapter {
		List<Map<String, String>> mData;
		@Override
		public int getCount() {
			return mData.size();
		}
		@Override
		public Object getItem(int pos) {
			return mData.get(pos);
		}
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		MyLianBankAdapter(List<Map<String, String>> data){
			mData = data;
		}
		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			// Rows are recycled, so the check box is set in both cases to clear any state left
			// over from another position.
			if(v==null){
				v = LayoutInflater.from(OrderPayNewActivity.this).inflate(R.layout.list_lian_bank_card,null);
			}
			boolean bSelect = false;
			if(pos==iSelBank) bSelect = true;
			CheckBox chk = (CheckBox)v.findViewById(R.id.chkCurBank);
			if(bSelect)
				chk.setChecked(true);
			else
				chk.setChecked(false);
			TextView txt = (TextView)v.findViewById(R.id.tvBankName);
			txt.setText(getBankFullName(pos));
			return v;
		}
	}
	/**
	 * listOrder comes from the launching intent and is null for a recharge. listBankCard holds one
	 * map per bound card, with the keys no_agree, bank_name, card_no, card_type and bind_mobile.
	 */
	private List<Map<String,String>> listOrder=null,listBankCard=null;
	/**
	 * Delay in milliseconds between status polls and between ticks of the counting runnable.
	 */
	private static final int TIMER_GET_ORDER_STATUS=1000;
	/**
	 * Once this many cards are bound, adding a new card offers the card deletion screen instead.
	 */
	private static final int MAX_BANK_CARD_NUMS = 5;
	/**
	 * payMoneys is the order total or the recharge amount. userMoneys is the balance returned by
	 * getUserMoney and is 0 until that reply arrives.
	 */
	private double payMoneys=0,userMoneys=0;
	/**
	 * Index into listBankCard of the card used for Lian payments. It starts at the first card,
	 * which is also the card shown on the Lian row after loading.
	 */
	private int iSelBank=0;
	/**
	 * True when no order list was passed, meaning this screen tops up the balance instead of
	 * paying orders.
	 */
	private boolean bRecharge=false;	
	private RelativeLayout btnPayUserMoney=null;
	private CheckBox chkPayUserMoney=null,chkPayLian=null,chkPayAlipay=null,chkPayWeixin=null,chkPayUnion=null;
	/**
	 * Pay type sent when the six-digit dialog completes a payment that mixes balance and online
	 * pay.
	 */
	int mixPayType;
	private MyLianBankAdapter adapterLianBank=null;
	private DialogLoadWaitting dlgLoading=null;
	/**
	 * Counts polling ticks. Delayed status polls stop being scheduled once it reaches
	 * MAX_TIME_GET_ORDER_STATUS.
	 */
	private int tmGetORderStatus=0;
	/**
	 * Name of the pay type the server marked as default. setDefaultPayType compares it with the
	 * string resources for each method.
	 */
	private String sDefaultPay = "";
	/**
	 * Holds the server's "short" field. A value of "1" selects the six-digit dialog; any other
	 * value selects the older text password dialog and the upgrade suggestion.
	 */
	private String passwordSettingStatus = "";
	/**
	 * Identity check status. Only 1 allows adding a new card; any other value, including the
	 * starting 0, leads to a prompt for verification.
	 */
	int iAuthStatus = 0;
	private boolean showLianPya = false;
	
	/**
	 * Keeps at most one online method ticked. Ticking an online box clears the other three. It
	 * also clears the balance box when the balance alone covers the total and this is not a
	 * recharge, because then balance and online pay exclude each other. When the balance falls
	 * short, the balance box may stay ticked beside one online method as a part payment.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		case R.id.chkPayWeixin:
			if(isChecked){
				chkPayUnion.setChecked(false);
				chkPayLian.setChecked(false);
				chkPayAlipay.setChecked(false);
				if(userMoneys<payMoneys || bRecharge){
					
				}else
					chkPayUserMoney.setChecked(false);
			}
			break;
		case R.id.chkPayUnion:
			if(isChecked){
				chkPayWeixin.setChecked(false);
				chkPayLian.setChecked(false);
				chkPayAlipay.setChecked(false);
				if(userMoneys<payMoneys || bRecharge){
					
				}else
					chkPayUserMoney.setChecked(false);
			}
			break;
		case R.id.chkPayLian:
			if(isChecked){
				chkPayWeixin.setChecked(false);
				chkPayUnion.setChecked(false);
				chkPayAlipay.setChecked(false);
				if(userMoneys<payMoneys || bRecharge){
					
				}else
					chkPayUserMoney.setChecked(false);
			}
			break;
		case R.id.chkPayAlipay:
			if(isChecked){
				chkPayWeixin.setChecked(false);
				chkPayUnion.setChecked(false);
				chkPayLian.setChecked(false);
				if(userMoneys<payMoneys || bRecharge){
					
				}else
					chkPayUserMoney.setChecked(false);
			}
			break;
		case R.id.chkPayUserMoney:
			// With a short balance, the balance box only shows or hides the part-payment line and
			// leaves the online boxes alone. Otherwise, ticking it clears every online box.
			if(userMoneys < payMoneys){
				if(isChecked)
					findViewById(R.id.tvUserMoney2).setVisibility(View.VISIBLE);
				else
					findViewById(R.id.tvUserMoney2).setVisibility(View.GONE);
				break;
			}
			if(isChecked){
				chkPayWeixin.setChecked(false);
				chkPayUnion.setChecked(false);
				chkPayLian.setChecked(false);
				chkPayAlipay.setChecked(false);
				findViewById(R.id.tvUserMoney2).setVisibility(View.VISIBLE);
			}else
				findViewById(R.id.tvUserMoney2).setVisibility(View.GONE);
			break;
		}
	}
	/**
	 * Reads the card number typed into the new-card dialog and pays through Lian with it;
	 * payOrderWithLian then sends card_no instead of a stored agreement. chkPayLian is ticked
	 * first so that the reply branch in doUploadOnlinePay chooses Lian. An empty number only shows
	 * a toast. With the balance ticked, the flow goes through doOrderPayOnline so a password is
	 * asked for; otherwise the upload goes out with an empty password.
	 */
	public void submitLianPayWithNewCard(View view){

		newBankCardNo = "";
		newBankCardNo = ((EditText)newBankCardPay.findViewById(R.id.newBankNoInput)).getText().toString();
		chkPayLian.setChecked(true);
		if(newBankCardNo.equals("")){
		    CommonUtils.showLongToast(this, "请先输入要使用的银行卡卡号");
		    return;
	    }else if(chkPayUserMoney.isChecked()){
			doOrderPayOnline(4);
		}else
	     doUploadOnlinePay(null,4,"");
		
	}
	String newBankCardNo;
	DialogPayWithNewCard newBankCardPay;
	/**
	 * Chooses the flow for the OK button in a fixed order. First comes balance alone, when it
	 * covers the total and is ticked. Then come WeChat, UnionPay, Lian and Alipay, each only if
	 * its row is visible and its box is ticked. These pass pay types 1, 2, 4 and 5 to
	 * doOrderPayOnline. If nothing matches, the message depends on whether the balance was ticked
	 * but too small.
	 */
	private void doOrderPay() {
		if(userMoneys >= payMoneys && chkPayUserMoney.isChecked()) {
			doOrderPayUserMoney();
		}else if(findViewById(R.id.btnPayWeiXin).getVisibility()==View.VISIBLE && chkPayWeixin.isChecked()) {
			// WeChat must be installed and must support the pay API; if not, an alert is shown and
			// no payment starts.
			if (!api.isWXAppInstalled()) {
				MyAlertDialog.Builder de = new MyAlertDialog.Builder(this);
				de.setTitle(getString(R.string.Alert_Error));
				de.setCancelable(false);
				de.setMessage(getString(R.string.OrderPayNew_WxNoInstall));
				de.setPositiveButton(getString(R.string.Alert_Ok),null);
				de.show();
			} else if (api.isWXAppSupportAPI()) {
				doOrderPayOnline(1);
			}else {
				MyAlertDialog.Builder de = new MyAlertDialog.Builder(this);
				de.setTitle(getString(R.string.Alert_Error));
				de.setCancelable(false);
				de.setMessage(getString(R.string.OrderPayNew_WxNoSupport));
				de.setPositiveButton(getString(R.string.Alert_Ok),null);
				de.show();
			}
		}else if(findViewById(R.id.btnPayUnion).getVisibility()==View.VISIBLE && chkPayUnion.isChecked()) {
			doOrderPayOnline(2);
		}else if(findViewById(R.id.layPayLian).getVisibility()==View.VISIBLE && chkPayLian.isChecked()) {
	        // With no bound card, the card chooser opens instead, where a new card can be added.
	        if(listBankCard.size() == 0){
				findViewById(R.id.tvChangeCard1).callOnClick();
			}
			else {
				doOrderPayOnline(4);
			}
		}else if(findViewById(R.id.btnPayAlipay).getVisibility()==View.VISIBLE && chkPayAlipay.isChecked()) {
			doOrderPayOnline(5);
		}else {
			if(chkPayUserMoney.isChecked()){
				if(userMoneys<payMoneys)
					DispAlertDialog(this,getString(R.string.Alert_Error),getString(R.string.OrderPayNew_MustOneOnlineHint),false,false);
				else
					DispAlertDialog(this,getString(R.string.Alert_Error),getString(R.string.OrderPayNew_NoPayTypeHint),false,false);				
			}else
				DispAlertDialog(this,getString(R.string.Alert_Error),getString(R.string.OrderPayNew_NoPayTypeHint),false,false);
		}
	}

	/**
	 * Asks for a password only when the balance box is visible and ticked, which means a
	 * balance-plus-online payment. Otherwise it uploads at once with an empty password. A
	 * passwordSettingStatus of "1" uses the six-digit dialog, which completes through
	 * PasswordHandler and mixPayType. Any other value uses the older text dialog, whose OK button
	 * uploads with the typed text and passes the dialog along so it closes on success.
	 */
	private void doOrderPayOnline(final int payType) {
		if(chkPayUserMoney.getVisibility()==View.VISIBLE && chkPayUserMoney.isChecked()) {			
	    if(!this.passwordSettingStatus.equals("1")){
		  final RoundDialog dlg;
		  View v = this.getLayoutInflater().inflate(R.layout.dialog_input_pay_pwd, null);
		  final EditText edtPayPwd = (EditText)v.findViewById(R.id.edtPayPwd);
		  edtPayPwd.setText("");
		  ((TextView)(v.findViewById(R.id.tvMoney))).setText(String.format("", userMoneys));
		  dlg = new RoundDialog(this,-1,-2,v,R.style.my_round_dialog);
		  dlg.setCanceledOnTouchOutside(false);
	      ((TextView)(v.findViewById(R.id.btnForgetPwd))).setOnClickListener(new View.OnClickListener(){
		  @Override
		  public void onClick(View v) {
		  Intent intent = new Intent(); intent.setClass(OrderPayNewActivity.this, ModifyPayPwdFragmentActivity.class); startActivity(intent);
		  } });
	      ((TextView)(v.findViewById(R.id.btnOk))).setOnClickListener(new View.OnClickListener(){
		  @Override
		  public void onClick(View v) {
		  doUploadOnlinePay(dlg,payType,edtPayPwd.getText().toString()); } });
		  ((TextView)(v.findViewById(R.id.btnCancel))).setOnClickListener(new View.OnClickListener(){
		  @Override
		  public void onClick(View v) {
		  dlg.dismiss(); } });

		  // The upgrade suggestion is skipped, and the dialog opens directly, when a date is
		  // stored and daysUntilDate gives -7 or more for it. Otherwise the suggestion appears.
		  // Choosing cancel stores the current time and then opens the dialog; choosing upgrade
		  // opens the password screen and leaves the dialog closed.
		  SharedPreferences shared = getSharedPreferences("lastPushDate", 0);
		  String sLastDate = shared.getString("lastPushDate", "");
		  if(!sLastDate.equals("") && CommonUtils.daysUntilDate(sLastDate)>=-7) {
		  dlg.show(); }else{
		  // On a first visit the current time is stored, so the next check has a date, but the
		  // suggestion is still shown this time.
		  if(sLastDate.equals("")) {
		  Date curDate = new Date(System.currentTimeMillis());
		  SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); String datestr = formatter.format(curDate); shared = getSharedPreferences("lastPushDate", 0); 
		  SharedPreferences.Editor editor = shared.edit(); editor.putString("lastPushDate", datestr);
		  editor.apply(); }
		  new MyAlertDialog.Builder(this)
		     .setMessage("为了支付更便捷，建议您先去升级支付密码哦！").setCancelable(false)
		     .setPositiveButton(getResources().getString(R.string.Alert_GoUpdate), new DialogInterface.OnClickListener() {
		      @Override public void onClick(DialogInterface arg0, int arg1) {
		    	  Intent intent = new Intent();
		          intent.setClass(OrderPayNewActivity.this, ModifyPayPwdFragmentActivity.class);
		          startActivity(intent);
		      }}).setNegativeButton(getString(R.string.Alert_Cancel), new DialogInterface.OnClickListener() {
		        @Override public void onClick(DialogInterface arg0, int arg1) {
		          Date curDate = new Date(System.currentTimeMillis());
		          SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		          String datestr = formatter.format(curDate);
		          SharedPreferences shared = getSharedPreferences("lastPushDate", 0);
		          SharedPreferences.Editor editor = shared.edit(); editor.putString("lastPushDate", datestr);
		          editor.apply(); dlg.show();
		        }}).show(); }
	    }else{
	       // The dialog's own callback does nothing here. mixPayType is stored so that
	       // PasswordHandler.input can send the online request with it when the sixth digit
	       // arrives.
	       dialogTradeTypeSelect=new DialogSixDigitPWD(this);
	       dialogTradeTypeSelect.setCallback(new DialogSixDigitPWD.PwdCallback(){
           @Override
        public void callBack(String paypwd,String str){
       }});
    	   dialogTradeTypeSelect.show();
    	   mixPayType = payType;
	    }
	}else
		doUploadOnlinePay(null,payType,"");
	}

	/**
	 * Hands the server's transaction data to the UnionPay plugin. Its result comes back through
	 * onActivityResult to doUnionPayReturn.
	 */
	private void payOrderWithUnion(String data) {
		com.unionpay.UPPayAssistEx.startPay(this, null, null, data, "");
	}

	/**
	 * Pays fully from the balance. The older password path first goes through the weekly upgrade
	 * suggestion; the six-digit path sends the entered digits to payRequest.
	 */
	private void doOrderPayUserMoney() {
    	if(!this.passwordSettingStatus.equals("1")){
    	    showPasswordChangeNotice();
    	}else{
        dialogTradeTypeSelect=new DialogSixDigitPWD(this);
        dialogTradeTypeSelect.setCallback(new DialogSixDigitPWD.PwdCallback(){
           @Override
           public void callBack(String paypwd,String str){
               payRequest(paypwd);
        }});
        dialogTradeTypeSelect.show();
    	 }
	}

	/**
	 * Shows the text password dialog for a balance-only payment. OK sends the trimmed text to
	 * payRequest and leaves the dialog open; cancel closes it.
	 */
	private void showOldPayDialog() {
		View v = this.getLayoutInflater().inflate(R.layout.dialog_input_pay_pwd, null);
		final EditText edtPayPwd = (EditText)v.findViewById(R.id.edtPayPwd);
		edtPayPwd.setText("");
		((TextView)(v.findViewById(R.id.tvMoney))).setText(String.format("", payMoneys));
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		final RoundDialog dlg = new RoundDialog(this,-1,-2,v,R.style.my_round_dialog);
		dlg.setCanceledOnTouchOutside(false);
		((TextView)(v.findViewById(R.id.btnForgetPwd))).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OrderPayNewActivity.this, ModifyPayPwdFragmentActivity.class));
			} });
		((TextView)(v.findViewById(R.id.btnOk))).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				payRequest(edtPayPwd.getText().toString().trim());
			} });
		((TextView)(v.findViewById(R.id.btnCancel))).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			} });
		dlg.show();
	}

	// Suggests upgrading the pay password at most once every seven days before showing the old password dialog
	private void showPasswordChangeNotice() {
		String sLastDate = getSharedPreferences("lastPushDate", 0).getString("lastPushDate", "");
		// A stored date for which daysUntilDate gives -7 or more counts as within the quiet week,
		// so the suggestion is skipped.
		if(!sLastDate.equals("") && CommonUtils.daysUntilDate(sLastDate)>=-7) {
			showOldPayDialog();
		}else{
			if(sLastDate.equals("")) {
				Date curDate = new Date(System.currentTimeMillis());
				String datestr = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(curDate);
				SharedPreferences.Editor editor = getSharedPreferences("lastPushDate", 0).edit();
				editor.putString("lastPushDate", datestr);
				editor.apply();
			}
			new MyAlertDialog.Builder(this)
				.setMessage("为了支付更便捷，建议您先去升级支付密码哦！").setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.Alert_GoUpdate), new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent(OrderPayNewActivity.this, ModifyPayPwdFragmentActivity.class);
						startActivity(intent);
					}}).setNegativeButton(getString(R.string.Alert_Cancel), new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface arg0, int arg1) {
						Date curDate = new Date(System.currentTimeMillis());
						String datestr = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(curDate);
						SharedPreferences.Editor editor = getSharedPreferences("lastPushDate", 0).edit();
						editor.putString("lastPushDate", datestr);
						editor.apply();
						// Declining stores the current time, which restarts the seven-day quiet
						// period, and then continues to the password dialog.
						showOldPayDialog();
					}}).show();
		}
	}

	/**
	 * Pays every order from the account balance through setOrderLeavePay, using the password
	 * hashed three times. On success, doPayGotoCallForm(1) moves on to the success screen. An
	 * error of type 2 with status -2 offers a button to recover the password; other type 2 errors
	 * show the message. Both cut the message to 255 characters. Any other error becomes a toast.
	 */
	private void payRequest(String password) {
		HandlerThread hand = new HandlerThread(OrderPayNewActivity.this,true);
		hand.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusError(int errType,int errStatus,String errMsg) {
				if(errType==2) {
					if(errStatus==-2)
						DispAlertDialogWithTwoButton(OrderPayNewActivity.this,errMsg.substring(0, Math.min(255, errMsg.length()))+"\r\n",false,false);
					else
						DispAlertDialog(OrderPayNewActivity.this,getString(R.string.OrderPayNew_PayUserHint),errMsg.substring(0, Math.min(255, errMsg.length()))+"\r\n",false,false);
				}else
					CommonUtils.showLongToast(OrderPayNewActivity.this,errMsg);
			}
			@Override
			public void ProcessStatusSuccess(JSONObject json) {
				doPayGotoCallForm(1);
			}
		});
		JSONObject ordersList = new JSONObject();
		try
		{
			ordersList.put("userId", AppConstants.userName);
			ordersList.put("", AppConstants.loginPwd);
			ordersList.put("", CommonUtils.md5Hex(CommonUtils.md5Hex(CommonUtils.md5Hex(password))));
			JSONArray arr = new JSONArray();
			for(int ii=0;ii<listOrder.size();ii++) {
				JSONObject child = new JSONObject();
				child.put("", listOrder.get(ii).get(""));
				arr.put(child);
			}
			ordersList.put("orderList", arr);
			ordersList.put("devSerial", CommonUtils.getWifiMacAddress(this));
		}catch(JSONException e){ e.printStackTrace(); }
		hand.requestWithParam(true, "setOrderLeavePay", ordersList.toString(), getString(R.string.OrderPayNew_PayWaitting));
	}
	
	/**
	 * Request codes for the card deletion screen and for a recharge screen, matched in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_BANK_CARD_DEL=100, REQUEST_CODE_RECHARGE=101;
	/**
	 * Decodes the server's payment JSON and adds either the typed new card number as card_no or
	 * the no_agree of the card at iSelBank. It then starts MobileSecurePayer with mHandler and
	 * message code 1. newBankCardNo is cleared afterwards, so the next payment uses a stored card
	 * again unless a new number is typed.
	 */
	private void payOrderWithLian(String data) {
		try {
			data = URLDecoder.decode(data, "UTF-8");
			JSONObject datas = new JSONObject(data);
			// A typed new card number takes priority over the selected stored card.
			if(newBankCardNo != null && !newBankCardNo.equals("")){
                datas.put("card_no", newBankCardNo);
            }else{
                datas.put("no_agree", listBankCard.get(iSelBank).get("no_agree"));
            }
			newBankCardNo = "";
			data = datas.toString();
			MobileSecurePayer payer = new MobileSecurePayer();
			payer.pay(data, mHandler, 1, OrderPayNewActivity.this,
					false);
		}catch(Exception e) {
            e.printStackTrace();
		}
	}
	
    /**
     * Message code that links Alipay results to mHandlerAlipay.
     */
    private static final int SDK_PAY_FLAG = 0x66;
	/**
	 * Created in a field initializer, so it handles messages on the main thread. It receives the
	 * result map from payV2. A resultStatus of "9000" starts status polling. A non-empty memo is
	 * shown in a toast together with the status. Anything else shows an alert.
	 */
	private Handler mHandlerAlipay = new Handler() {
	@SuppressWarnings("unused")
	public void handleMessage(Message msg) {
	switch(msg.what) {
	case SDK_PAY_FLAG: {
	@SuppressWarnings("unchecked")
	Map<String,String> map = (Map<String,String>) msg.obj;
	// Only resultStatus and memo are read from the map; other keys are ignored.
	String resultStatus = ""; String memo = "";
	for (String key : map.keySet()) {
	if (TextUtils.equals(key, "resultStatus")) { resultStatus =
		map.get(key); } else if (TextUtils.equals(key, "memo")) { memo =
				map.get(key);
	} } if(TextUtils.equals(resultStatus,"9000"))
	doGetOrderStatus(); else if(memo.length()>0)
	CommonUtils.showLongToast(OrderPayNewActivity.this,getString(R.string.OrderPayNew_PayErrAlipayHint)+memo+"("+resultStatus+")");
	else{
	MyAlertDialog.Builder de = new MyAlertDialog.Builder(OrderPayNewActivity.this);
	de.setTitle(getString(R.string.Alert_Error));
	de.setCancelable(false);
	de.setMessage(getString(R.string.OrderPayNew_AlipayOtherErr));
	de.setPositiveButton(getString(R.string.Alert_Ok),null);
	// The alert is skipped while the activity is finishing, because the background thread's result
	// can arrive after the user has left.
	if(!OrderPayNewActivity.this.isFinishing())
		de.show();
	}
	break; } } } };
    /**
     * PayTask.payV2 blocks, so it runs on a new thread and posts its result map to mHandlerAlipay
     * for the main thread.
     */
    private void payOrderWithAlipay(final String orderInfo) {
    Runnable payRunnable = new Runnable() {
    @Override
    public void run() {
	PayTask alipay = new PayTask(OrderPayNewActivity.this);
	Map<String,String> result = alipay.payV2(orderInfo,true);
	Message msg = new Message();
	msg.what = SDK_PAY_FLAG;
	msg.obj = result;
	mHandlerAlipay.sendMessage(msg);
	
	} }; Thread payThread = new Thread(payRunnable);
	payThread.start(); }
    
	/**
	 * This listener is registered only on the OK button.
	 */
	@Override
	public void onClick(View btn) {
		if(btn.getId()==R.id.btnOk)
			doOrderPay();
	}

	/**
	 * WeChat API object created in onCreate. It is used to check the installation and API support
	 * and to send the PayReq.
	 */
	private IWXAPI api;
	/**
	 * Handler on the main thread that schedules both the counting runnable and the delayed status
	 * polls.
	 */
	Handler handGetOrderStatus = new Handler();

	/**
	 * Order payments ask for confirmation before leaving, while a recharge leaves at once. Both
	 * return RESULT_CANCELED. The title back button in onCreate does the same.
	 */
	@Override
	public void onBackPressed() {
		if(!bRecharge) {
			MyAlertDialog.Builder de = new MyAlertDialog.Builder(this);
			de.setTitle(getString(R.string.Alert_Question)).setMessage(getString(R.string.OrderPayNew_CancelHint));
			de.setPositiveButton(getString(R.string.Alert_Ok),new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					setResult(Activity.RESULT_CANCELED); finish();
				}
			}).setNegativeButton(getString(R.string.Alert_Cancel), null).show();
		}else {
			setResult(Activity.RESULT_CANCELED); finish(); } }

	/**
	 * Shows a message with a button to the pay-password screen and a cancel button that can also
	 * finish ctx. When finishOnCancel is true, ctx must be an Activity.
	 */
	private void DispAlertDialogWithTwoButton(final Context ctx,String Message,Boolean cancelable,final Boolean finishOnCancel) {
		MyAlertDialog.Builder de = new MyAlertDialog.Builder(ctx);
		de.setTitle(null); de.setCancelable(cancelable); de.setMessage(Message);	
		de.setPositiveButton(ctx.getString(R.string.Alert_FindPwd),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent findPwd = new Intent();
						findPwd.setClass(OrderPayNewActivity.this,
								ModifyPayPwdFragmentActivity.class);
						startActivity(findPwd);
					}
				});
		de.setNegativeButton(ctx.getString(R.string.Alert_Cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (finishOnCancel)
							((Activity) ctx).finish();
					}
				});
		de.show();

	}


	/**
	 * Shows a single-button alert. With finishOnOk, the OK button finishes ctx, which must then be
	 * an Activity.
	 */
	private void DispAlertDialog(final Context ctx, String Title,
			String Message, Boolean cancelable, final Boolean finishOnOk) {
		MyAlertDialog.Builder de = new MyAlertDialog.Builder(ctx);
		de.setTitle(Title);
		de.setCancelable(cancelable);
		de.setMessage(Message);
		de.setPositiveButton(ctx.getString(R.string.Alert_Ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (finishOnOk)
							((Activity) ctx).finish();
					}
				});
		de.show();
	}
	
    /**
     * Receives Lian SDK results posted with what 1, the code passed in payOrderWithLian.
     */
    private Handler mHandler = createHandler();	
    private Handler createHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				// Lian results arrive as a JSON string in msg.obj and are parsed by BaseHelper.
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case 1: {
					JSONObject objContent = BaseHelper.string2JSON(strRet);
					String retCode = objContent.optString("");
					String retMsg = objContent.optString("");
					// A return code of "0000" starts polling. Code "2008" with a result_pay of
					// PROCESSING shows a dialog, and "2008" with any other result_pay shows
					// nothing. Every other code shows the returned message.
					if ("0000".equals(retCode)) {
						doGetOrderStatus();
					} else if ("2008".equals(retCode)) {
						String result_pay = objContent
								.optString("result_pay");
						if ("PROCESSING".equalsIgnoreCase(result_pay)) {
							BaseHelper
									.showDialog(
											OrderPayNewActivity.this,
											"",
											objContent.optString(""),
											android.R.drawable.ic_dialog_alert);
						}
					} else {
						BaseHelper.showDialog(OrderPayNewActivity.this, "",
								retMsg, android.R.drawable.ic_dialog_alert);
					}

				}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Registered with MyApplication in onCreate. It handles what 1 messages that carry an error
	 * code: 0 starts polling, -1 shows an alert when there is no message or a toast with the
	 * message, and -2 shows a cancel toast.
	 */
	@SuppressLint("HandlerLeak")
	public final class WxPayCallbackHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.what==1) {
				int iErr = msg.getData().getInt("");
				String errMsg = msg.getData().getString("");
				if(iErr == 0) {
					doGetOrderStatus();
				}
				if(iErr == -1) {
					if(errMsg == null) {
						MyAlertDialog.Builder de = new MyAlertDialog.Builder(OrderPayNewActivity.this);
						de.setTitle(getString(R.string.Alert_Error));
						de.setCancelable(false);
						de.setMessage(getString(R.string.OrderPayNew_WxOtherErr));
						de.setPositiveButton(getString(R.string.Alert_Ok),null);
						if(!OrderPayNewActivity.this.isFinishing())
							de.show();
					}else
						CommonUtils.showLongToast(OrderPayNewActivity.this,getString(R.string.OrderPayNew_WxPayErrHint)+errMsg);					
				}
				if(iErr == -2) {
					CommonUtils.showShortToast(OrderPayNewActivity.this,getString(R.string.OrderPayNew_WxPayCancelHint));
				}
			}
		}
	}

	/**
	 * After a card deletion, the activity restarts itself so all data loads again. After a
	 * recharge, the card list is fetched, which then chains on to the balance. Every result,
	 * whatever its request code or result code, is then passed to doUnionPayReturn.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK) {
			switch(requestCode){
			case REQUEST_CODE_BANK_CARD_DEL: {
				// Restarting with the same intent keeps the order list and recharge amount extras.
				finish(); startActivity(getIntent());
				break;
			}
			case REQUEST_CODE_RECHARGE: {
				doGetUserPayLianBankList();
				break;
			}
			}
		}

		doUnionPayReturn(data);
		
	}

	/**
	 * Reads pay_result from the intent extras. "success" starts polling, "fail" and "cancel" show
	 * toasts, and any other value or a missing key does nothing.
	 */
	private void doUnionPayReturn(Intent data) {
		if(data != null) {
			Bundle bundle = Objects.requireNonNull(data.getExtras());
			String str = bundle.getString("pay_result");
			if(str != null) {
				if(str.equalsIgnoreCase("success"))
					doGetOrderStatus();
				else if(str.equalsIgnoreCase("fail"))
					CommonUtils.showShortToast(this, getString(R.string.OrderPayNew_UnionPayErrorHint));
				else if(str.equalsIgnoreCase("cancel"))
					CommonUtils.showShortToast(this, getString(R.string.OrderPayNew_UnionPayCancelHint));
			}
		}
	}

	/**
	 * Ends the payment flow. It logs an OrderPay event, shows a toast only when iErr is 1, returns
	 * RESULT_OK with orderOk set to iErr, adds this activity to MyApplication and calls finishAll,
	 * then opens PaySuccessActivity with the order list. iErr 0 comes from a polling timeout.
	 */
	private void doPayGotoCallForm(int iErr) {
		// The event carries the value CommonUtils.readMetaData returns for BaiduMobAd_CHANNEL.
		StatService.onEvent(this, "OrderPay", CommonUtils.readMetaData(this, "BaiduMobAd_CHANNEL"),1);
		if (iErr == 1) {
			CommonUtils.showShortToast(this,getString(R.string.OrderPayNew_PayOkHint));
		}
		Bundle bundle = new Bundle();
		bundle.putString("orderOk", String.valueOf(iErr));
		setResult(Activity.RESULT_OK, getIntent().putExtras(bundle));
		MyApplication.getInstance().addActivity(this);
		MyApplication.getInstance().finishAll();
		Intent intent = new Intent();
		intent.putExtra("orderList", (Serializable) listOrder);
		intent.setClass(OrderPayNewActivity.this, PaySuccessActivity.class);
		startActivity(intent);			
	}
	
	
	/**
	 * Loads the enabled pay types. Each entry's name, memo and url are URL-decoded, and the name
	 * is matched against string resources to hide rows whose use is not "1" and to set hints,
	 * limit links and default ticks. An entry without use counts as enabled. The other-methods
	 * area appears only if at least one entry is enabled. Next comes the card list when the Lian
	 * row is visible, or the balance otherwise. On failure an alert is shown and the activity
	 * finishes.
	 */
	private void getPayMemoAndLimit() {
		findViewById(R.id.layPayOther).setVisibility(View.GONE);
		HandlerThread hand = new HandlerThread(OrderPayNewActivity.this,true);
		hand.bindLoadingView((FrameLayout)findViewById(R.id.layAll),(RelativeLayout)findViewById(R.id.layDispAll));
		hand.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusError(int errType,int errStatus,String errMsg) {
				findViewById(R.id.layPayOther).setVisibility(View.GONE);
				MyAlertDialog.Builder de = new MyAlertDialog.Builder(OrderPayNewActivity.this);
				de.setTitle(getString(R.string.Alert_Error));
				de.setCancelable(false);
				de.setMessage(getString(R.string.OrderPayNew_GetLimitErr));
				de.setPositiveButton(getString(R.string.Alert_Ok),new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						OrderPayNewActivity.this.finish(); }});
				de.show();
			}
			@Override
			public void ProcessStatusSuccess(JSONObject json) throws Exception {
				boolean bDispVal = false;
				if(json.has("returnData")) {
					JSONObject obj = json.getJSONObject("returnData");
					// If the string form of payList is empty, the loop is skipped and nothing is
					// hidden.
					if (obj.getString("payList").length()>0) {
						JSONArray arr = obj.getJSONArray("payList");
						for (int ii=0;ii<arr.length();ii++) {
							boolean bUse = false, bDefault = false;
							JSONObject jobj = (JSONObject) arr.opt(ii);
							String sName = URLDecoder.decode(jobj.getString("name"),"UTF-8");
							String sHint = URLDecoder.decode(jobj.getString("memo"),"UTF-8");
							String sUrl = URLDecoder.decode(jobj.getString("url"),"UTF-8");
							if (jobj.has("default"))
								bDefault = jobj.getString("default").equals("1");
							// If several entries are marked default, the last one sets
							// sDefaultPay.
							if (bDefault) sDefaultPay = sName;
							if (jobj.has("use"))
								bUse = jobj.getString("use").equals("1");
							else 
								bUse = true;
							if(!bDispVal && bUse) bDispVal = true;
							if(sName.equals(getString(R.string.OrderPayNew_PayWeiXinHint1new))) {
								if (!bUse) {
									findViewById(R.id.btnPayWeiXin).setVisibility(View.GONE);
								}
							}
							if(sName.equals(getString(R.string.OrderPayNew_PayUnionHint1))) {
								if (!bUse) {
									findViewById(R.id.btnPayUnion).setVisibility(View.GONE);
								}else {
									if (sHint.length() > 0) {
										TextView txt = (TextView) findViewById(R.id.tvHintUnion);
										txt.setText(sHint);
									}
									if (bDefault)
										chkPayUnion.setChecked(true);
									if (sUrl.length() > 0) {
										TextView txt = (TextView) findViewById(R.id.tvLimitUnion);
										txt.setVisibility(View.VISIBLE);
										txt.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												Intent intent = new Intent(OrderPayNewActivity.this,WebActivity.class);
												intent.putExtra("title",getString(R.string.OrderPayNew_PayUnionHint1)+getString(R.string.OrderPayNew_LimitHint));
												intent.putExtra("url", sUrl);
												startActivity(intent);
											}});
									}
								}
							}
							if(sName.equals(getString(R.string.OrderPayNew_PayLianHint1))) {
								if (!bUse) {
									findViewById(R.id.layPayLian).setVisibility(View.GONE);
								}else {
									if (bDefault)
										chkPayLian.setChecked(true);
								}
							}
							if(sName.equals(getString(R.string.OrderPayNew_PayAlipayHint1))) {
								if (!bUse) {
									findViewById(R.id.btnPayAlipay).setVisibility(View.GONE);
								}else {
									if (bDefault)
										chkPayAlipay.setChecked(true);
									if (sUrl.length() > 0) {
										TextView txt = (TextView) findViewById(R.id.tvLimitAlipay);
										txt.setVisibility(View.VISIBLE);
										txt.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												Intent intent = new Intent(OrderPayNewActivity.this,
														WebActivity.class);
												intent.putExtra("title",
														getString(R.string.OrderPayNew_PayAlipayHint1)
																+ getString(R.string.OrderPayNew_LimitHint));
												intent.putExtra("url", sUrl);
												startActivity(intent);
											}
										});
									}
								}
							}
						}
					}
				}
				if(bDispVal)	findViewById(R.id.layPayOther).setVisibility(View.VISIBLE);
				if(findViewById(R.id.layPayLian).getVisibility() == View.VISIBLE)
					doGetUserPayLianBankList();
				else
					doGetUserMoney();
			}			
		});
		hand.requestWithLoadingParam(true, "getPayMemoLimit", "{}",getString(R.string.OrderPayNew_GetLimitWaitting));		
	}
	
	/**
	 * Fetches the balance and sets up the balance row. A balance of zero or less hides the row. A
	 * short balance shows itself as a part payment and is ticked. A balance that covers the total
	 * shows the total and is ticked, and through onCheckedChanged this also clears any online
	 * default ticked earlier. The default online method is ticked only in the first two cases,
	 * because a covering balance pays alone.
	 */
	private void doGetUserMoney() {
		HandlerThread hand = new HandlerThread(OrderPayNewActivity.this,true);
		hand.bindLoadingView((FrameLayout)findViewById(R.id.layAll),(RelativeLayout)findViewById(R.id.layDispAll));
		hand.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusError(int errType,int errStatus,String errMsg) {
				MyAlertDialog.Builder de = new MyAlertDialog.Builder(OrderPayNewActivity.this);
				de.setTitle(getString(R.string.Alert_Error));
				de.setCancelable(false);
				de.setMessage(getString(R.string.OrderPayNew_GetMoneyErr));
				de.setPositiveButton(getString(R.string.Alert_Ok),new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						OrderPayNewActivity.this.finish(); }});
				de.show();
			}
			@Override
			public void ProcessStatusSuccess(JSONObject json) throws Exception {
		        JSONObject obj = json.getJSONObject("returnData");
				// parseDoubleSafe turns the money string into a double.
				userMoneys = CommonUtils.parseDoubleSafe(obj.getString("money"));
				TextView txt = (TextView) findViewById(R.id.tvUserMoney2);
				if(userMoneys <= 0){
					btnPayUserMoney.setVisibility(View.GONE);
					setDefaultPayType();
				}else if(userMoneys<payMoneys){
					txt.setText(String.format("", userMoneys));
					btnPayUserMoney.setVisibility(View.VISIBLE);
					chkPayUserMoney.setChecked(true);
					setDefaultPayType();
				}else {
					txt.setText(String.format("", payMoneys));
					btnPayUserMoney.setVisibility(View.VISIBLE);
					chkPayUserMoney.setChecked(true);
				}
			}			
		});
		JSONObject ordersList = new JSONObject();
		try
		{
			ordersList.put("userId", AppConstants.userName);
			ordersList.put("", AppConstants.loginPwd);
		}catch(JSONException e){ e.printStackTrace(); }
		hand.requestWithLoadingParam(true, "getUserMoney", ordersList.toString(),getString(R.string.OrderPayNew_GetMoneyWaitting));
	}

	/**
	 * With no server default, Alipay is assumed. The default is ticked only if its row is visible;
	 * otherwise Alipay is ticked if its row is visible, and if neither applies nothing is ticked.
	 * For example, a UnionPay default with its row hidden falls through to Alipay.
	 */
	protected void setDefaultPayType() {
		if(sDefaultPay.length() <= 0)
			sDefaultPay = getString(R.string.OrderPayNew_PayAlipayHint1);
		if(findViewById(R.id.btnPayWeiXin).getVisibility()==View.VISIBLE && sDefaultPay.equals(getString(R.string.OrderPayNew_PayWeiXinHint1new)))
			chkPayWeixin.setChecked(true);
		else if(findViewById(R.id.btnPayUnion).getVisibility()==View.VISIBLE && sDefaultPay.equals(getString(R.string.OrderPayNew_PayUnionHint1)))
			chkPayUnion.setChecked(true);
		else if(findViewById(R.id.layPayLian).getVisibility()==View.VISIBLE && sDefaultPay.equals(getString(R.string.OrderPayNew_PayLianHint1)))
			chkPayLian.setChecked(true);
		else if(findViewById(R.id.btnPayAlipay).getVisibility()==View.VISIBLE && sDefaultPay.equals(getString(R.string.OrderPayNew_PayAlipayHint1)))
			chkPayAlipay.setChecked(true);
		else if(findViewById(R.id.btnPayAlipay).getVisibility()==View.VISIBLE)
			chkPayAlipay.setChecked(true);
	}

	/**
	 * Refills listBankCard from the URL-decoded agreement_list, shows the first card on the Lian
	 * row, and continues with doGetUserMoney. The list is cleared before the request, so the
	 * chooser shows no cards while the request is in flight. If agreement_list is missing or
	 * empty, the list stays empty.
	 */
	private void doGetUserPayLianBankList() {
		listBankCard.clear();
		HandlerThread hand = new HandlerThread(OrderPayNewActivity.this,true);
		hand.bindLoadingView((FrameLayout)findViewById(R.id.layAll),(RelativeLayout)findViewById(R.id.layDispAll));
		hand.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusError(int errType,int errStatus,String errMsg) {
				MyAlertDialog.Builder de = new MyAlertDialog.Builder(OrderPayNewActivity.this);
				de.setTitle(getString(R.string.Alert_Error));
				de.setCancelable(false);
				de.setMessage(getString(R.string.OrderPayNew_GetPayLianErr));
				de.setPositiveButton(getString(R.string.Alert_Ok),new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						OrderPayNewActivity.this.finish(); }});
				de.show();
			}
			@Override
			public void ProcessStatusSuccess(JSONObject json) throws Exception {
		        JSONObject obj = json.getJSONObject("returnData");
				JSONObject jobj = new JSONObject(URLDecoder.decode(obj.getString("data"),"UTF-8"));
		        if (jobj.has("agreement_list")) {
                    JSONArray arr = new JSONArray(jobj.get("agreement_list").toString());
                    if(arr.length()>0) {
                        for(int ii=0;ii<arr.length();ii++) {
                    	    JSONObject child = (JSONObject)arr.opt(ii);
                    	    Map<String,String> map = new HashMap<String,String>();
                    	    map.put("no_agree", child.getString("no_agree")); map.put("bank_name", child.getString("bank_name"));
                    	    map.put("card_no", child.getString("card_no")); map.put("card_type", child.getString("card_type"));
                    	    map.put("bind_mobile", child.getString("bind_mobile"));
                    	    listBankCard.add(map);
                        }
                    }
                }
		        if(listBankCard.size()>0) {
                    TextView txt = (TextView) findViewById(R.id.tvNameLian);
                    txt.setText(listBankCard.get(0).get("bank_name"));
                    txt = (TextView) findViewById(R.id.tvHintLian);
                    String sPayType = listBankCard.get(0).get("card_type");
                    String sType = sPayType.equals("2") ? "" : sPayType.equals("3") ? "" : "";
                    String sHint = sType + " (" + listBankCard.get(0).get("card_no") + ")";
                    txt.setText(sHint);
		        }
				doGetUserMoney();
			}			
		});
		JSONObject ordersList = new JSONObject();
		try
		{
			ordersList.put("userId", AppConstants.userName);
			ordersList.put("", AppConstants.loginPwd);
		}catch(JSONException e){ e.printStackTrace(); }
		hand.requestWithLoadingParam(true, "getLianPayBankList", ordersList.toString(),getString(R.string.OrderPayNew_GetPayLianWaitting));
	}

	/**
	 * Shows a wait dialog that ignores outside touches, resets the counter, starts the ticking
	 * runnable and sends the first status request, either for the recharge or for the orders.
	 */
	private void doGetOrderStatus() {
		if(dlgLoading==null) {
			dlgLoading = DialogLoadWaitting.create(this);
		}
		dlgLoading.setCanceledOnTouchOutside(false);
		if(bRecharge)
			dlgLoading.setHint(getString(R.string.OrderPayNew_GetRechargeStatus));
		else
			dlgLoading.setHint(getString(R.string.OrderPayNew_GetPayStatus));
		dlgLoading.show();
		// Resetting here gives each new polling session the full fifteen ticks.
		tmGetORderStatus = 0;
		handGetOrderStatus.postDelayed(runnable, TIMER_GET_ORDER_STATUS);
		if (bRecharge)
			getRechargeStatus();
		else
			getOrderPayStatus();
	}
	/**
	 * Number of one-second ticks after which an unfinished status check gives up.
	 */
	private static final int MAX_TIME_GET_ORDER_STATUS = 15;
	// Counts the seconds spent polling the payment status
	Runnable runnable = new Runnable()
	{
		// Reschedules itself until the counter reaches the limit. After about fifteen ticks, the
		// next poll that fails or is unfinished shows the timeout alert instead of retrying.
		public void run() {
			try {
				if(tmGetORderStatus<OrderPayNewActivity.MAX_TIME_GET_ORDER_STATUS) {
					handGetOrderStatus.postDelayed(this,TIMER_GET_ORDER_STATUS);
					tmGetORderStatus++;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	private void getRechargeStatus() {
		HandlerThread hand = new HandlerThread(OrderPayNewActivity.this,true);
		hand.setCallback(new HandlerThread.StatusCallback() {
			// While time remains, retries after one second. At the limit, it closes the wait
			// dialog and shows an alert whose OK returns RESULT_OK and finishes the activity.
			private void DoGetOrderStatusNextStep()
			{
				if(tmGetORderStatus<OrderPayNewActivity.MAX_TIME_GET_ORDER_STATUS) {
					handGetOrderStatus.postDelayed(new Runnable() {
						public void run() { getRechargeStatus(); }
					}, TIMER_GET_ORDER_STATUS);
				}else {
					if (dlgLoading != null)
						dlgLoading.dismiss();
					MyAlertDialog.Builder de = new MyAlertDialog.Builder(OrderPayNewActivity.this);
					de.setTitle(getString(R.string.Alert_Error));
					de.setCancelable(false);
					de.setMessage(getString(R.string.OrderPayNew_GetRechargeStatusErr));
					de.setPositiveButton(getString(R.string.Alert_Ok),new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							setResult(RESULT_OK);
							OrderPayNewActivity.this.finish();}});
					if(!OrderPayNewActivity.this.isFinishing())
						de.show();
				}
			}
			@Override
			public void ProcessStatusError(int errType,int errStatus,String errMsg) {
				DoGetOrderStatusNextStep();
			}
			@Override
			public void ProcessStatusSuccess(JSONObject json) {
				// Setting the counter to the limit stops the ticking runnable and any further
				// retries.
				tmGetORderStatus = OrderPayNewActivity.MAX_TIME_GET_ORDER_STATUS;
				if(dlgLoading!=null) dlgLoading.dismiss();
				CommonUtils.showShortToast(OrderPayNewActivity.this,getString(R.string.OrderPayNew_RechargeOkHint));
				setResult(RESULT_OK);
				OrderPayNewActivity.this.finish();
			}
		});
		JSONObject ordersList = new JSONObject();
		try
		{
			ordersList.put("userId", AppConstants.userName);
			ordersList.put("", AppConstants.loginPwd);
			ordersList.put("", "");
		}catch(JSONException e){ e.printStackTrace(); }
		hand.request(false, "getUserRechargeStatus", ordersList.toString());
		
	}

	/**
	 * Polls the status of every order. Success needs a non-empty orderList in which every status
	 * is "1". Any other reply, including an empty list, is treated like an error and schedules the
	 * next poll. A timeout still leaves through doPayGotoCallForm(0).
	 */
	private void getOrderPayStatus() {
		HandlerThread hand = new HandlerThread(OrderPayNewActivity.this,true);
		hand.setCallback(new HandlerThread.StatusCallback() {
			private void DoGetOrderStatusNextStep()
			{
				if(tmGetORderStatus<OrderPayNewActivity.MAX_TIME_GET_ORDER_STATUS) {
					handGetOrderStatus.postDelayed(new Runnable() {
						public void run() { getOrderPayStatus(); }
					}, TIMER_GET_ORDER_STATUS);
				}else {
					if (dlgLoading != null)
						dlgLoading.dismiss();
					MyAlertDialog.Builder de = new MyAlertDialog.Builder(OrderPayNewActivity.this);
					de.setTitle(getString(R.string.Alert_Error));
					de.setCancelable(false);
					de.setMessage(getString(R.string.OrderPayNew_GetPayStatusErr));
					de.setPositiveButton(getString(R.string.Alert_Ok),new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							doPayGotoCallForm(0);
						}});
					if(!OrderPayNewActivity.this.isFinishing())
						de.show();
				}
			}
			@Override
			public void ProcessStatusError(int errType,int errStatus,String errMsg) {
				DoGetOrderStatusNextStep();
			}
			@Override
			public void ProcessStatusSuccess(JSONObject json)throws Exception {
		        boolean bOk=true;
				if(json.getString("returnData").length()>0) {
					JSONObject obj = json.getJSONObject("returnData");
					if(obj.getString("orderList").length()>0) {
						JSONArray arr = obj.getJSONArray("orderList");
						if(arr.length()>0) { for (int ii = 0; ii < arr.length(); ii++) {
							JSONObject jobj = (JSONObject) arr.opt(ii);
							// Once any order is unpaid, bOk stays false; for example, statuses 1,
							// 0, 1 give false.
							if (!bOk || !jobj.getString("status").equals("1"))
								bOk = false;
                        } if(bOk) {
                            tmGetORderStatus = MAX_TIME_GET_ORDER_STATUS;
                            if (dlgLoading != null)
                                dlgLoading.dismiss();
		                    doPayGotoCallForm(1);
		                    return;
		                  }
		               }
		            }
		         }
		        DoGetOrderStatusNextStep();
		     }
		  });
		  JSONObject ordersList = new JSONObject();
		  try
		  {
              ordersList.put("userId", AppConstants.userName);
              ordersList.put("", AppConstants.loginPwd);
              JSONArray arr = new JSONArray();
              for(int ii=0;ii<listOrder.size();ii++) {
                  JSONObject jobj = new JSONObject();
                  jobj.put("", listOrder.get(ii).get(""));
                  arr.put(jobj);
              }
              ordersList.put("orderList", arr);        
          }catch(JSONException e){ e.printStackTrace(); }
          hand.request(false, "getOrderPayStatus", ordersList.toString());
      }

    /**
     * First call of the startup chain. A status of "0" finishes this screen and opens
     * UnBindAhtFragmentActivity. "-1" finishes it, shows a toast and opens SetPayPasswordActivity.
     * Any other status continues with getPayMemoAndLimit. The "short" field is stored whenever
     * returnData exists, and it is read later when the user pays.
     */
    private void getPayPwdStatus()
    {
        HandlerThread hand = new HandlerThread(OrderPayNewActivity.this,true);
        hand.bindLoadingView((FrameLayout)findViewById(R.id.layAll),(RelativeLayout)findViewById(R.id.layDispAll));
        hand.setCallback(new HandlerThread.StatusCallback() {
        @Override
        public void ProcessStatusError(int errType,int errStatus,String errMsg){
            MyAlertDialog.Builder de=new MyAlertDialog.Builder(OrderPayNewActivity.this);
            de.setTitle(getString(R.string.Alert_Error));
            de.setCancelable(false);
            de.setMessage(getString(R.string.OrderPayNew_GetPwdStatusErr));
            de.setPositiveButton(getString(R.string.Alert_Ok),new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog,int arg1){
                    OrderPayNewActivity.this.finish(); } });
                    de.show();
                }
                @Override
                public void ProcessStatusSuccess(JSONObject json)throws Exception {
                if(json.has("returnData")){
                    JSONObject obj=json.getJSONObject("returnData");
                    String status = obj.getString("status");
                    if(status.equals("0")){
                        findViewById(R.id.layAll).setVisibility(View.GONE);
                        finish();
                        Intent intent = new Intent(OrderPayNewActivity.this,UnBindAhtFragmentActivity.class);
                        startActivity(intent);
                    }else if(status.equals("-1")){
                        findViewById(R.id.layAll).setVisibility(View.GONE);
                        finish();
                        CommonUtils.showShortToast(OrderPayNewActivity.this,getString(R.string.OrderPayNew_NoSetPayPwd));
                        Intent intent = new Intent(OrderPayNewActivity.this,SetPayPasswordActivity.class);
                        startActivity(intent);
                    }else{
                        getPayMemoAndLimit();
                    }
                    passwordSettingStatus = obj.getString("short");
                }
            }
        });
       JSONObject ordersList = new JSONObject();
       try{
          ordersList.put("userId",AppConstants.userName);
          ordersList.put("",AppConstants.loginPwd);
       }catch(JSONException e){ e.printStackTrace();
       }
       hand.requestWithLoadingParam(true,"getPayPwdStatus",ordersList.toString(),getString(R.string.OrderPayNew_GetPayStatusWaitting));
    }
    
    /**
     * Fetches the identity check status in the background. Errors are ignored, which leaves
     * iAuthStatus at 0, so adding a card keeps asking for verification.
     */
    private void getUserAuthStatus()
    {
        HandlerThread hand = new HandlerThread(OrderPayNewActivity.this);
        hand.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int errType,int errStatus,String errMsg) {
            }
            @Override
            public void ProcessStatusSuccess(JSONObject json)throws Exception {
                if(json.has("returnData")) {
                    JSONObject obj = json.getJSONObject("returnData");
                    iAuthStatus = CommonUtils.parseIntSafe(obj.getString("status"));
                }
            }
        });
        JSONObject ordersList = new JSONObject();
        try
        {
            ordersList.put("userId", AppConstants.userName);
            ordersList.put("", AppConstants.loginPwd);
        }catch(JSONException e){ e.printStackTrace(); }
        hand.request(false, "getIdCardAuthStatus", ordersList.toString());
    }

    /**
     * Reads the order list, or the recharge amount when the list is absent. It wires the five
     * check boxes to onCheckedChanged, registers the WeChat callback handler and sums each order's
     * money into payMoneys; for example, orders of 12.5 and 7.5 give 20. It then starts the
     * startup chain with getPayPwdStatus and, separately, getUserAuthStatus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay_new);
        initTitle(R.string.Title_OrderPayNew);
        setTitleMenu(null, null);
        ImageButton btn = (ImageButton) findViewById(R.id.btnTitleBack);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View btn) {
                if(!bRecharge) {
                    MyAlertDialog.Builder de = new MyAlertDialog.Builder(OrderPayNewActivity.this);
                    de.setTitle(getString(R.string.Alert_Question)).setMessage(getString(R.string.OrderPayNew_CancelHint));
                    de.setPositiveButton(getString(R.string.Alert_Ok),new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.Alert_Cancel), null).show();
                }else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }
        });
        // The empty list first assigned to listOrder is replaced by the intent extra straight
        // away; a null extra then marks a recharge.
        listOrder = new ArrayList<Map<String,String>>();
        listBankCard = new ArrayList<Map<String,String>>();
        Intent intent = getIntent();
        listOrder = (List<Map<String, String>>) intent.getSerializableExtra("orderList");
        bRecharge = listOrder == null ? true : false;
        if(bRecharge)
            payMoneys = intent.getDoubleExtra("recMoney", 0);
        btnPayUserMoney = (RelativeLayout) findViewById(R.id.btnPayUserMoney);
        chkPayUserMoney = (CheckBox) findViewById(R.id.chkPayUserMoney);
        chkPayUserMoney.setOnCheckedChangeListener(this);
        chkPayWeixin = (CheckBox) findViewById(R.id.chkPayWeixin);
        chkPayWeixin.setOnCheckedChangeListener(this);
        chkPayUnion = (CheckBox) findViewById(R.id.chkPayUnion);
        chkPayUnion.setOnCheckedChangeListener(this);
        chkPayLian = (CheckBox) findViewById(R.id.chkPayLian);
        chkPayLian.setOnCheckedChangeListener(this);
        chkPayAlipay = (CheckBox) findViewById(R.id.chkPayAlipay);
        chkPayAlipay.setOnCheckedChangeListener(this);
        MyApplication mApp = (MyApplication)getApplication();
        mApp.setWxPayCallbackHandler(new WxPayCallbackHandler());
        api = WXAPIFactory.createWXAPI(this, "");
        Button okBtn = (Button) findViewById(R.id.btnOk);
        okBtn.setOnClickListener(this);
        if (!bRecharge) {
            for (int ii = 0; ii < listOrder.size(); ii++) {
                payMoneys += CommonUtils.parseDoubleSafe(listOrder.get(ii).get("money"));
            }
        }
        TextView tv = (TextView) this.findViewById(R.id.moneyTatol);
        // The total is shown through the RMB_Money format resource.
        tv.setText(getString(R.string.RMB_Money, payMoneys));
        getPayPwdStatus();
        ((TextView) findViewById(R.id.payLimit1)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
            Intent intent=new Intent(OrderPayNewActivity.this,WebActivity.class);
            intent.putExtra("url", "https://m.shop.example/account/cash-limit.html");
            intent.putExtra("title", "" );
            startActivity(intent);
            }});
        showStar = new PasswordHandler();
        // The change-card link opens a chooser over listBankCard. Picking a row updates the Lian
        // row and iSelBank. The add row checks the card limit and the identity status before
        // opening the new-card dialog. The delete row is hidden.
        findViewById(R.id.tvChangeCard1).setOnClickListener(new View.OnClickListener() {
        	@Override
             public void onClick(View v) {
        		LayoutInflater inflater = getLayoutInflater();
        		final View dialogView = inflater.inflate(R.layout.dialog_lian_bank, null);
        		final DialogLianBankSel bankDialog = new DialogLianBankSel(OrderPayNewActivity.this, dialogView);
        		ListView lvBankList = (ListView)dialogView.findViewById(R.id.lvBankList);
        		adapterLianBank = new MyLianBankAdapter(listBankCard);
        		lvBankList.setAdapter(adapterLianBank);
        		lvBankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        			@Override
        			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        				bankDialog.dismiss();
        				try{
                            TextView txt = (TextView)findViewById(R.id.tvNameLian);
                            txt.setText(listBankCard.get(position).get("bank_name"));
        				    txt = (TextView)findViewById(R.id.tvHintLian);
        					String sHint = listBankCard.get(position).get("bank_name") + " (" + listBankCard.get(position).get("card_no") + ")";
        					txt.setText(sHint);
        				}catch (Exception e) {
							e.printStackTrace();
						}
        				iSelBank = position;
        			} });
        		LinearLayout layNew = (LinearLayout)dialogView.findViewById(R.id.layNew);
        		layNew.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View arg0) {
                        // At five or more cards, adding is refused and the deletion screen is
                        // offered; its result restarts this activity through onActivityResult.
                        if(listBankCard.size() >= MAX_BANK_CARD_NUMS)
                        {
                           new MyAlertDialog.Builder(OrderPayNewActivity.this)
                           .setTitle(getString(R.string.Alert_Question))
                           .setMessage(getString(R.string.OrderPayNew_NewMaxNums))
                           .setNegativeButton(getString(R.string.Alert_Cancel), null)
                           .setPositiveButton(getString(R.string.OrderPayNew_BtnToDel), new DialogInterface.OnClickListener()
                           {
                           @Override
                           public void onClick(DialogInterface paramDialogInterface,int paramInt)
                           {
                              Intent  delLianCard=new Intent(OrderPayNewActivity.this,LianBankCardDelActivity.class);
                              delLianCard.putExtra("listCard", (Serializable)listBankCard);
                              startActivityForResult(delLianCard,REQUEST_CODE_BANK_CARD_DEL);
                          }
                         }).show();
                      }else{
                        // Without status 1, the user is sent to identity verification instead of
                        // the new-card dialog.
                        if(iAuthStatus!=1){
                            new MyAlertDialog.Builder(OrderPayNewActivity.this).setTitle(getString(R.string.Alert_Information))
                            .setMessage("您还未完成实名认证 \n 现在进行实名认证吗？").setPositiveButton(getResources().getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface paramDialogInterface,int paramInt){
                             CommonUtils.startActivity(OrderPayNewActivity.this, CertifAuthActivity.class);
                             } }).setNegativeButton(getString(R.string.Alert_Cancel),new DialogInterface.OnClickListener(){
                                 public void onClick(DialogInterface paramDialogInterface,int paramInt){
                                 } }).setCancelable(false).show();
                        }else{
                               // The new-card dialog's callback only shows a toast. The payment
                               // itself is started by submitLianPayWithNewCard, which reads this
                               // dialog's card number field.
                               newBankCardPay = new DialogPayWithNewCard(OrderPayNewActivity.this);
                               newBankCardPay.DialogCallBackListener(new DialogPayWithNewCard.DialogCallBackListener() {
                              @Override
                              public void callBack(String paypwd,String str) {
                                  CommonUtils.showLongToast(OrderPayNewActivity.this, paypwd);
                                  }
                              });
                          newBankCardPay.show();
                          bankDialog.dismiss();
                         } 
                       } } });
        		LinearLayout layDel = (LinearLayout)dialogView.findViewById(R.id.layDel);
        		layDel.setVisibility(View.GONE);
        		bankDialog.show();
        	}
        });
        getUserAuthStatus();
    } 

}
