/*
 * Shows one order's details and lets the buyer act on it. onCreate reads the order id from the
 * intent and starts two requests: getOrderDetail and getPayPwdStatus. processReturnDetail turns
 * the detail reply into the header, countdown, product rows, money summary and a row of buttons
 * chosen by order status. Receipt confirmation branches on the password mode fetched earlier:
 * either a dialog with a free-length password or a six-digit keypad whose PasswordHandler submits
 * through pushToServer. A background TimeThread posts to mHandler once a second to redraw the
 * countdown to the shared LastPay deadline.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.qh.qh2298.util.DialogAddMessage;
import com.qh.qh2298.util.OrderOperationUtil;
import com.app.utils.CommonUtils;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.DialogSixDigitPWD;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;
import com.qh.widget.RoundDialog;
import com.braberia.cloud.UserInfo2;
import com.braberia.cloud.UserInfoCache;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends MyActivity
{
    // 请求码
    private static final int ORDER_CLOSE = 102;
    /**
     * Request codes for startActivityForResult. onActivityResult reloads on any RESULT_OK whatever
     * the code, and ORDER_REFUSE is the only code it tests directly.
     */
    private static final int ORDER_PAY = 101;
    private static final int ORDER_REFUSE = 104;
    private static final int ORDER_SCORE = 103;

    // 全局控件
    private String sOrderId			= "";
    /**
     * Filled from orderNo on each detail load and read at click time by the copy button, the
     * transit page and the payment list.
     */
    private String sOrderNo		= "";
    /**
     * Raw productList JSON text, kept unparsed so it can be handed as-is to the score and transit
     * pages.
     */
    private String sProductList	= "";
    /**
     * Title of the first full product row. It is set only while still empty, so a reload keeps the
     * first value it got.
     */
    private String sProductTitle	= "";
    /**
     * Parsed orderMoney. It is shown as the paid amount, fills the receipt dialog's amount and is
     * formatted to two decimals for payment.
     */
    private double dOrderMoney	= 0;

    /**
     * One map of strings per productList item, sorted by id. It is cleared and refilled only when
     * a reply has a non-empty productList, and repurchase reads it later.
     */
    private List<Map<String, String>> listProduct = null;
    /**
     * One handler reused for every getOrderDetail request. Its success callback feeds
     * processReturnDetail.
     */
    private HandlerThread handlerSearch = null;
    private LayoutInflater inflater = null;
    private LinearLayout layProductList = null;
    /**
     * Countdown row. It is shown only when the status text is unpaid or awaiting receipt and the
     * matching time field is non-empty.
     */
    LinearLayout layoutLastTime;//付款剩余时间
    private String addBuyMemo;//新增的留言
    private DialogSixDigitPWD dialogTradeTypeSelect;//付款密码输入  dialog
    private PasswordHandler showStar;
    /**
     * Password mode from getPayPwdStatus. It stays "-1" until that reply sets it, and
     * doOrderReciveAction treats any value other than "0" or "1" as unknown.
     */
    private String is6DigitPassword = "-1";//1为6位支付密码,0为简易
    /**
     * Remaining memo characters as a string: 200 minus the length of the memo currently shown.
     */
    private String wordNum = "200";//还能输入的字数
    private ImageView textView2;//头部的状态图片
    /**
     * tvOrderMemo is looked up only when a detail reply contains buyMemo, so addMessage expects
     * such a load to have happened first.
     */
    TextView tvOrderMemo,tvSumGoods, last_time, appendMessage, tv_autoadmin,tvFactAllMoney,tvAllMoney;
    private PopupWindow popupWindow;
    private String sendTime;
    int temp = 0;

    /**
     * Computes the remaining count from the memo on screen before opening the dialog. For example,
     * a 150-character memo gives "50". The dialog's callback stores the typed text in addBuyMemo
     * before addNetMessage reads it.
     */
    void addMessage(){
        wordNum = String.valueOf(200-tvOrderMemo.getText().length());
        DialogAddMessage dialog = new DialogAddMessage(OrderDetailActivity.this,wordNum);
           dialog.show();
           dialog.setBackLisenter(new DialogAddMessage.BackListener() {
               @Override
               public void getData(String input, int notNum) {
                   addBuyMemo = input;
                   // The limit check uses the wordNum computed when the dialog opened. Zero or
                   // less shows a toast and sends nothing.
                   if(Integer.valueOf(wordNum)<=0){
                       CommonUtils.showShortToast(OrderDetailActivity.this, "您输入留言字数已经超过限制");
                   }else{
                       addNetMessage(notNum);//添加到网络
                   }
               }
           });
    }

    /**
     * Sends addBuyMemo to orderAppendMemo for sOrderId. The argument is the number the dialog
     * reported as notNum.
     */
    private void addNetMessage(final int temp){
        HandlerThread handle = new HandlerThread(this,true);
        handle.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject json) {
                CommonUtils.showShortToast(OrderDetailActivity.this,"添加成功");
                doSearchOrderDetailAction();
                // Runs after the reload has only been requested. The next addMessage recomputes
                // wordNum from tvOrderMemo anyway.
                wordNum=String.valueOf(200-temp);
            }

            @Override
            public void ProcessStatusError(int nStatusIndex, int nStatusCode, String sReturnData) {
                CommonUtils.showLongToast(OrderDetailActivity.this,"添加失败");

            }
        });
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("userId", AppConstants.userName);
            jsonParam.put("userPwd", AppConstants.loginPwd);
            jsonParam.put("orderId", sOrderId);
            jsonParam.put("buyMemo", addBuyMemo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        handle.requestWithLoading(false,"orderAppendMemo",jsonParam.toString());
    }

    /*******************************************************************************************
     函数：        	doOrderReciveAction
     功能：        	确认收货，提交服务器
     *******************************************************************************************/
    private void doOrderReciveAction(final String sId, final String sTitle,final double dMoney)
    {
        // Chooses the flow from the stored password mode. "0" builds a dialog with a free-length
        // password field. "1" opens the six-digit keypad. Anything else, including "-1" before the
        // status reply arrives, only shows a failure toast. The money argument only fills the
        // dialog's amount label.
        if(is6DigitPassword.equals("0")){//简易密码
        // 先输入密码
        final View viewDialog = this.getLayoutInflater().inflate(R.layout.dialog_order_receive, null);
        final EditText edtPayPwd = (EditText)viewDialog.findViewById(R.id.edtPayPwd);
        // The view is inflated fresh on each call, so clearing the field resets just this
        // instance.
        edtPayPwd.setText("");
        ((TextView)viewDialog.findViewById(R.id.tvMoney)).setText(String.format("￥%.2f", dMoney));

        // 忘记密码
        ((TextView)viewDialog.findViewById(R.id.btnForgetPwd)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Opens the pay-password page while the dialog stays open behind it.
                Intent intent = new Intent(OrderDetailActivity.this, ModifyPayPwdFragmentActivity.class);
                startActivity(intent);
            }
        });

        // 显示确认对话框
        final RoundDialog dlgPwd = new RoundDialog(this, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, viewDialog, R.style.my_round_dialog);
        // Outside taps do not close the dialog; only Cancel, or OK with a non-empty password,
        // dismisses it.
        dlgPwd.setCanceledOnTouchOutside(false);
        // 点击确定
        ((TextView)viewDialog.findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
            	String sPwd = edtPayPwd.getText().toString();
            	// An empty password keeps the dialog open and moves focus back to the field. No
            	// request is sent.
            	if (sPwd.length() <= 0)
                {
                	edtPayPwd.setFocusable(true);
                    edtPayPwd.requestFocus();
                    return;
            	}
            	
            	// The dialog is dismissed before the request, so a failed attempt needs a new tap
            	// on the receive button or the retry alert.
            	dlgPwd.dismiss();
            	HandlerThread handlerPush = new HandlerThread(OrderDetailActivity.this, true);
            	handlerPush.setCallback(new HandlerThread.StatusCallback()
                {
            		@Override
            		public void ProcessStatusSuccess(JSONObject retJson)
                    {
            			CommonUtils.showShortToast(OrderDetailActivity.this, getString(R.string.OrderRecive_OkHint));
            			// Marks this page's result OK so the calling page can refresh, then
            			// reloads the order here.
            			setResult(RESULT_OK);
            			
            			// 刷新当前订单
            			doSearchOrderDetailAction();
            		}
                    
                    @Override
                    public void ProcessStatusError(int nStatusIndex, int nStatusCode, String sReturnData)
                    {
                        // 重新输入
                        if (nStatusIndex == 2)
                        {
                            // When the status index is 2, code -1 appends a question to the server
                            // text. Its OK button calls doOrderReciveAction again, so a new
                            // password must be entered. Any other code shows the server text in an
                            // alert whose OK button does nothing.
                            if(nStatusCode==-1){
                                final String warmMessage_new = sReturnData +"再次确认收货操作?";
                                new MyAlertDialog.Builder(OrderDetailActivity.this)
                                        .setTitle(getString(R.string.Alert_Question)).setMessage(warmMessage_new)
                                        .setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Uses the current fields rather than the original
                                                // arguments. ClickOrderReceive passes these same
                                                // fields.
                                                doOrderReciveAction(sOrderId, sProductTitle, dOrderMoney);
                                            }
                                        })
                                        .setNegativeButton(getString(R.string.Alert_Cancel),null)
                                        .show();
                            }else{
                                new MyAlertDialog.Builder(OrderDetailActivity.this)
                                        .setTitle(getString(R.string.Alert_Question)).setMessage(sReturnData)
                                        .setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .show();
                            }
                        }
                        else
                        {
                            // Other status indexes show the server text as a toast, but only when
                            // it is non-empty.
                            if (sReturnData.length() > 0)
                            {
                                CommonUtils.showLongToast(OrderDetailActivity.this, sReturnData);
                            }
                        }
                    }
            	});
            	
            	JSONObject jsonParam = new JSONObject();
                
            	try
                {
                    jsonParam.put("userId", AppConstants.userName);
                    jsonParam.put("userPwd", AppConstants.loginPwd);
                    jsonParam.put("orderId", sId);
                    // The password is sent as md5Hex applied three times in a row, never as typed.
                    // pushToServer builds the same fields for the six-digit flow.
                    jsonParam.put("payPwd", CommonUtils.md5Hex(CommonUtils.md5Hex(CommonUtils.md5Hex(sPwd))));
                    // Adds the device's Wi-Fi MAC address from CommonUtils to every receipt
                    // request.
                    jsonParam.put("devSerial", CommonUtils.getWifiMacAddress(OrderDetailActivity.this));
                }
            	catch (JSONException e)
                {
                    e.printStackTrace();
                }
            	
            	handlerPush.request(true, "setOrderReceive", jsonParam.toString());
            }
        });
        
        // 点击取消
        ((TextView)viewDialog.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                dlgPwd.dismiss();
            }
        });
        // Before the password dialog, a reminder to upgrade the password appears when no reminder
        // time is stored or when daysUntilDate returns less than -7 for the stored time.
        SharedPreferences settings = getSharedPreferences("lastPushDate", MODE_PRIVATE);
        String lastPushDate = settings.getString("lastPushDate","");
        if(lastPushDate.equals("")||CommonUtils.daysUntilDate(lastPushDate)<-7){
            //过期
            if(lastPushDate.equals("")){//第一次
                // On the very first reminder the time is stored at once, so choosing Go Update
                // still starts the interval. On later reminders only Cancel stores a new time.
                Date date = new Date(System.currentTimeMillis());
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy/MM/dd HH:mm:ss");
                String nowTime = dateFormat.format(date);
                SharedPreferences.Editor editor= getSharedPreferences("lastPushDate", MODE_PRIVATE).edit();
                editor.putString("lastPushDate", nowTime);
                editor.apply();
            }
            // The alert cannot be cancelled, so one of its buttons must be used. Go Update opens
            // the password page without showing the password dialog. Cancel stores the current
            // time and then shows the dialog.
            new MyAlertDialog.Builder(OrderDetailActivity.this)
                    .setMessage("为了支付更便捷，建议您先去升级支付密码哦！")
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.Alert_GoUpdate), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(OrderDetailActivity.this, ModifyPayPwdFragmentActivity.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(getString(R.string.Alert_Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Date date = new Date(System.currentTimeMillis());
                            SimpleDateFormat dateFormat = new SimpleDateFormat(
                                    "yyyy/MM/dd HH:mm:ss");
                            String nowTime = dateFormat.format(date);
                            SharedPreferences.Editor editor= getSharedPreferences("lastPushDate", MODE_PRIVATE).edit();
                            editor.putString("lastPushDate", nowTime);
                            editor.apply();
                            // 显示确认对话框
                            dlgPwd.show();
                        }
                    })
                    .show();
          // Returning here keeps the password dialog hidden unless the reminder's Cancel button
          // shows it.
          return;

        }
        // 显示确认对话框
        dlgPwd.show();
        }else if(is6DigitPassword.equals("1")){
            // A new keypad dialog and a new PasswordHandler are made on every tap, so digits from
            // an earlier attempt are discarded.
            dialogTradeTypeSelect = new DialogSixDigitPWD(this);
            showStar = new PasswordHandler();
            // pushToServer receives only the password from the keypad, so the order id is kept in
            // sId1 until then.
            sId1 =  sId;//暂存订单id
            // Messages reported by the keypad dialog are shown as toasts.
            dialogTradeTypeSelect.setCallback(new DialogSixDigitPWD.PwdCallback(){
                @Override
                public void callBack(String message, String c){
                    CommonUtils.showShortToast(OrderDetailActivity.this,message);
                }
            });
            dialogTradeTypeSelect.show();
        } else{
            CommonUtils.showShortToast(OrderDetailActivity.this,"获取支付密码状态失败，请稍后重试");
        }
    }

    //查询密码  有没有设定
    private void doSearchPwdStatus(){
        // Called once from onCreate. On success, returnData.short becomes is6DigitPassword. Errors
        // are ignored and leave the previous value, which is "-1" at first.
        HandlerThread handle = new HandlerThread(this,true);
        handle.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject json) throws Exception {
                // A reply without returnData leaves the mode unchanged.
                if(json.has("returnData")){
                    JSONObject jsonObject =json.getJSONObject("returnData");
                    is6DigitPassword= jsonObject.getString("short");//1为6位支付密码,0为简易

                }
            }

            @Override
            public void ProcessStatusError(int nStatusIndex, int nStatusCode, String sReturnData) {

            }
        });
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("userId", AppConstants.userName);
            jsonParam.put("userPwd", AppConstants.loginPwd);
        }catch (Exception e) {
            e.printStackTrace();
        }
        handle.request(false, "getPayPwdStatus", jsonParam.toString());
    }

    //计算距离指定时间的剩余时间，用于自动收货、待付款的倒计时
    public static String getTi(String time) {
        // Returns the time left until time as days, hours, minutes and seconds joined with Chinese
        // unit words. It returns null when time does not match yyyy/MM/dd HH:mm:ss.
        String datetime = null;
        Date nowDatea = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormata = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss");
        // The current time is formatted and parsed again with the same pattern. This drops
        // milliseconds, so both ends are whole seconds.
        String nowTime = dateFormata.format(nowDatea);
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        try {
            Date begin = dfs.parse(time);
            Date end = dfs.parse(nowTime);
            long totalMilliSeconds = begin.getTime() - end.getTime();
            // A deadline already passed gives zero in every unit instead of negative numbers.
            if (totalMilliSeconds < 0) totalMilliSeconds=0;

            // Worked example: 90061000 ms gives day 1 and leaves 3661000, which is hour 1. That
            // leaves 61000, which is min 1, and s is 90061 − 86400 − 3600 − 60 = 1, so the result
            // reads one day, one hour, one minute and one second.
            long day = totalMilliSeconds / (24 * 60 * 60 * 1000);
            long hour1 = (totalMilliSeconds - (day * 24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
            long min = ((totalMilliSeconds - (day * 24 * 60 * 60 * 1000) - (hour1 * 60 * 60 * 1000)) / (60 * 1000));
            long s = (totalMilliSeconds/1000 - day*24*60*60 - hour1*60*60 - min*60);
            datetime = day+"天"+ hour1+"小时"+min+"分"+ s+"秒";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return datetime;
    }

    //根据订单状态序号（订单状态减一）设置顶部图标和自动处理文字
    private void initTopIcon(ImageView image,TextView status,int orderIndex){
        // Takes the zero-based status index from processReturnDetail. Only index 0 gets the
        // auto-close label; indexes 1 to 5 get auto-confirm. Indexes 0 and 2 use 14sp status text
        // and the others 16sp, and 4 and 5 share the closed icon. An index with no case leaves the
        // views unchanged.
        switch (orderIndex) {
            case 0: //等待付款
                tv_autoadmin.setText("自动关闭");
                status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                final Drawable drawable0 = this.getResources().getDrawable(R.drawable.icon_orderdetail_waitingpay);
                image.setImageDrawable(drawable0);
                break;
            case 1: //待发货
                tv_autoadmin.setText("自动确认");
                final Drawable drawable1 = this.getResources().getDrawable(R.drawable.icon_orderdetail_waitinggoods);
                image.setImageDrawable(drawable1);
                status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                break;
            case 2: //待确认收货
                tv_autoadmin.setText("自动确认");
                final Drawable drawable2 = this.getResources().getDrawable(R.drawable.icon_order_wait_goods);
                image.setImageDrawable(drawable2);
                status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
            case 3: //完成
                tv_autoadmin.setText("自动确认");
                final Drawable drawable3 = this.getResources().getDrawable(R.drawable.icon_orderdetail_success);
                image.setImageDrawable(drawable3);
                status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                break;
            case 4: //已关闭
                tv_autoadmin.setText("自动确认");
                final Drawable drawable4 = this.getResources().getDrawable(R.drawable.icon_orderdetail_close);
                image.setImageDrawable(drawable4);
                status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                break;

            case 5:
                tv_autoadmin.setText("自动确认");
                final Drawable drawable5 = this.getResources().getDrawable(R.drawable.icon_orderdetail_close);
                image.setImageDrawable(drawable5);
                status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                break;
        }

    }

    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent intentResult)
    {
        // Any page started for a result that returns OK also marks this page OK and reloads the
        // order.
        if (nResultCode == RESULT_OK)
        {
            // 刷新当前订单
            setResult(RESULT_OK);
            doSearchOrderDetailAction();
        }

        // ORDER_REFUSE reloads whatever the result code, so a RESULT_OK with this code requests
        // the detail twice.
        if (nRequestCode == ORDER_REFUSE) {
            // 刷新当前订单

            setResult(RESULT_OK);
           doSearchOrderDetailAction();
        }

        super.onActivityResult(nRequestCode, nResultCode, intentResult);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // All view lookups below need this layout to be set first.
        setContentView(R.layout.activity_order_detail);// 生成页面
        // 初始化控件
        last_time=(TextView) findViewById(R.id.last_time);//剩余时间
        layoutLastTime=(LinearLayout)findViewById(R.id.layoutLastTime);//付款剩余时间整体
        tv_autoadmin=(TextView)findViewById(R.id.tv_autoadmin);
        tvSumGoods = (TextView) findViewById(R.id.tvSumGoods);//底部应付款
        tvFactAllMoney= (TextView) findViewById(R.id.tvFactAllMoney);//实付款
        tvAllMoney = (TextView) findViewById(R.id.tvAllMoney);//底部全部金额
        appendMessage = (TextView)findViewById(R.id.appendMessage);//追加留言
         textView2 = (ImageView) findViewById(R.id.textView2);//订单状态
        Button repurchase = (Button) findViewById(R.id.repurchase);//再次购买
          initTitle(R.string.Title_OrderDetail);
          setTitleMenu(null, null);
        // 数据
            sOrderId = getIntent().getStringExtra("orderId");
        inflater = LayoutInflater.from(this);
        listProduct = new ArrayList<>();
        layProductList = (LinearLayout)findViewById(R.id.layProductList);

        // 服务器操作相关
        handlerSearch = new HandlerThread(this);
        // Ties handlerSearch to the page's outer frame and content layouts before any request goes
        // out.
        handlerSearch.bindLoadingView((FrameLayout) findViewById(R.id.layAll), (RelativeLayout) findViewById(R.id.layDispAll));
        // Only successful replies are rendered. Detail errors do nothing, so the page keeps
        // whatever it showed before.
        handlerSearch.setCallback(new HandlerThread.StatusCallback()
        {
            @Override
            public void ProcessStatusSuccess(JSONObject retJson) throws Exception
            {
                processReturnDetail(retJson);
            }

            @Override
            public void ProcessStatusError(int nStatusIndex, int nStatusCode, String sReturnData) {
            }
        });
          // 追加留言点击事件
            appendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   addMessage();
                }
            });
        // 再次购买
        repurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //移除不可购买的商品后再次购买
                repurchase();
            }
        });
        // 读取订单信息
        doSearchOrderDetailAction();
        // Both requests start together. Until the password status arrives, tapping confirm-receipt
        // gives only the status-failure toast.
        doSearchPwdStatus();
    }

    @Override
    protected void onDestroy() {
        // Interrupting makes TimeThread's sleep throw, which ends its loop.
        if (timeThread != null) timeThread.interrupt();
        // Drops queued countdown ticks so none reach last_time after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //每秒刷新剩余时间
    class TimeThread extends Thread {
        @Override
        public void run() {
            // Sends the first tick at once, so the countdown appears without waiting a second.
            // Every message carries LastPay as it is when the message is built.
            mHandler.obtainMessage(1, LastPay).sendToTarget();

            do {
                try {
                    // Interruption from startTimeThread or onDestroy surfaces here. Returning from
                    // the catch is the loop's only exit.
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 1;  //消息(一个整型值)
                    msg.obj = LastPay;// 消息(一个任意对象)
                    mHandler.sendMessage(msg);// 每隔1秒发送一个msg给mHandler
                } catch (InterruptedException e) {
                    return;
                }
            } while (true);
        }
    }

    private TimeThread timeThread;
    /**
     * Interrupts the previous ticker before starting a new one, so each detail load that shows a
     * countdown runs a fresh thread. The old thread is not waited for.
     */
    private void startTimeThread() {
        if (timeThread != null) timeThread.interrupt();
        timeThread = new TimeThread();
        timeThread.start();//开启线程
    }

    /**
     * Deadline string in yyyy/MM/dd HH:mm:ss shared by the ticker, mHandler and the extend-receipt
     * popup. It comes from orderTime plus a fixed offset for unpaid orders, or from
     * lastReceiveTime for orders awaiting receipt.
     */
    private String LastPay;
    /**
     * Created while the activity is constructed, so the no-argument Handler binds to the main
     * looper. handleMessage therefore runs on the UI thread and can update last_time.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {//定义一个Handler，用于处理计时线程与UI间通讯
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String datetime = getTi((String) msg.obj);
                    // A null result, from a deadline that does not parse, leaves the previous text
                    // in place.
                    if(datetime != null && !datetime.contains("-")){
                        last_time.setText(datetime);
                    }
                    break;
            }
        }
    };

    //获取详情
    protected void doSearchOrderDetailAction()
    {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("userId", AppConstants.userName);
            jsonParam.put("userPwd", AppConstants.loginPwd);
            jsonParam.put("orderId", sOrderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the shared handlerSearch, whose callback sends the reply to processReturnDetail.
        handlerSearch.requestWithLoading(true, "getOrderDetail", jsonParam.toString());
    }
    /**
     * Renders one getOrderDetail reply. It does nothing when returnData is an empty string.
     * Required keys that are missing throw JSONException, and a timestamp that fails both patterns
     * throws ParseException; either one leaves the page only partly updated.
     */
    @SuppressLint("SetTextI18n")
    protected void processReturnDetail(JSONObject jsonResult) throws Exception {
        double orderMoney =0;
        // Everything below, up to the status buttons, runs only for a non-empty returnData.
        if (!jsonResult.getString("returnData").equals(""))
        {
            JSONObject jsonObj = jsonResult.getJSONObject("returnData");

            // 显示订单状态
            int nOrderStatus = CommonUtils.parseIntSafe(jsonObj.getString("orderStatus"));

            // 订单是否冻结了
            boolean bOrderCongeal = false;
            // freezeStatus "1" marks the order frozen. It adds a suffix to the status text and
            // hides the whole button row further down.
            if (jsonObj.has("freezeStatus")) {
                if (jsonObj.getString("freezeStatus").equals("1")) {
                    bOrderCongeal = true;
                }
            }

            //订单状态文字
            TextView tvOrderStatus = (TextView) findViewById(R.id.txtOrderStatus);
            // A status outside 1..N, where N is the hint array's length, is forced to N. This
            // keeps nOrderStatus-1 a valid index. For example, 0 shows the last hint, and the
            // button switch below then uses N.
            if (nOrderStatus < 1 || nOrderStatus > getResources().getStringArray(R.array.strOrderStatusHint).length)
                nOrderStatus = getResources().getStringArray(R.array.strOrderStatusHint).length;
            if (bOrderCongeal)
                tvOrderStatus.setText(getResources().getStringArray(R.array.strOrderStatusHint)[nOrderStatus - 1] + getString(R.string.OrderDetail_FreezeHint));
            else
                tvOrderStatus.setText(getResources().getStringArray(R.array.strOrderStatusHint)[nOrderStatus - 1]);
            //根据订单状态填顶部图片
            initTopIcon(textView2,tvOrderStatus, nOrderStatus-1);
            //如果是待付款，显示
            if(tvOrderStatus.getText().toString().equals("等待付款")){
                // The two countdown branches test the displayed hint text, not the number, so they
                // depend on the string array's wording.
                textView2.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_orderdetail_waitingpay));
                // An empty orderTime hides the countdown row and starts no timer.
                if(jsonObj.getString("orderTime").equals("")){//如果下单时间为空，隐藏剩余时间。
                        layoutLastTime.setVisibility(View.GONE);
                }else{
                    layoutLastTime.setVisibility(View.VISIBLE);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    String time1= jsonObj.getString("orderTime").toString();
                    Date date1 = null;
                    try {
                        // Tries the slash pattern first, then dashes. A second failure throws
                        // ParseException out of this method.
                        date1 = sdf.parse(time1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        date1 = sdf.parse(time1);
                    }
                    Long a = date1.getTime();
                    // The deadline is orderTime plus 1296000000 ms, which is exactly 15 days. For
                    // example, an order placed at 10:00:00 gets 10:00:00 fifteen days later.
                    Long a1 = Long.parseLong("1296000000");
                    Long b = a + a1;
                    Date dateNew = new Date(b);
                    SimpleDateFormat sdfnew = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    LastPay = sdfnew.format(dateNew);
                    startTimeThread();
                }
            }
            //如果状态是待确认收货，并且有自动确认时间，则显示
            if(tvOrderStatus.getText().toString().equals("等待确认收货")){
                // For orders awaiting receipt, lastReceiveTime is used directly as the deadline.
                // An empty value hides the row.
                textView2.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_order_wait_goods));
                if(jsonObj.getString("lastReceiveTime").equals("")){
                    layoutLastTime.setVisibility(View.GONE);
                }else{
                    layoutLastTime.setVisibility(View.VISIBLE);
                    LastPay = jsonObj.getString("lastReceiveTime");
                    startTimeThread();
                }
            }

            // 读取商品列表
            sProductList = jsonObj.getString("productList");
            // Product rows and receiver details are rebuilt only for a non-empty productList.
            // Otherwise the earlier rows and listProduct stay as they were.
            if (jsonObj.getString("productList").length() > 0)
            {
                listProduct.clear();
                try
                {
                    // One try covers the whole loop, so a bad item stops parsing but keeps the
                    // items already added. favour and cancel default to "" and "0"; every other
                    // key is required.
                    JSONArray arrayProduct = new JSONArray(sProductList);
                    for (int i = 0; i < arrayProduct.length(); i++)
                    {
                        JSONObject jsonItem = (JSONObject) arrayProduct.opt(i);
                        Map<String, String> map = new HashMap<>();
                        map.put("id", jsonItem.getString("id"));
                        map.put("itemId", jsonItem.getString("itemId"));
                        map.put("title", URLDecoder.decode(jsonItem.getString("title"), "UTF-8"));
                        map.put("image", jsonItem.getString("image"));
                        // Titles and attributes are URL-decoded as UTF-8. Line breaks in any of
                        // the four listed forms are removed from attributes so they fit on one
                        // line.
                        map.put("attribVal", URLDecoder.decode(jsonItem.getString("attribVal"), "UTF-8")
                                .replaceAll("(\r\n|\r|\n|\n\r)", ""));
                        map.put("nums", jsonItem.getString("nums"));
                        map.put("money", jsonItem.getString("money"));
                        map.put("refund", jsonItem.getString("refund"));
                        map.put("refundId", jsonItem.getString("refundId"));
                        // The favour text is decoded only when present; otherwise the empty string
                        // hides the favour line later.
                        if (jsonItem.has("favour"))
                            map.put("favour", URLDecoder.decode(jsonItem.getString("favour"), "UTF-8"));
                        else
                            map.put("favour", "");
                        if (jsonItem.has("cancel"))
                            map.put("cancel", jsonItem.getString("cancel"));
                        else
                            map.put("cancel", "0");
                        map.put("attribId", jsonItem.getString("attribId"));
                        map.put("status", jsonItem.getString("status"));
                        map.put("numsAll", jsonItem.getString("numsAll"));
                        map.put("statusAttrib", jsonItem.getString("statusAttrib"));
                        map.put("moneyAllNew", jsonItem.getString("moneyAllNew"));
                        listProduct.add(map);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Sorting by id places rows of the same product together, so its attribute-only
                // rows follow its full row.
                Collections.sort(listProduct, new MapComparator());

                // 显示收货人信息
                if (jsonObj.has("buyName"))
                    ((TextView)findViewById(R.id.txtBuyName)).setText(URLDecoder.decode(jsonObj.getString("buyName"), "UTF-8"));
                // The phone text has every "--" removed after decoding.
                if (jsonObj.has("buyTel"))
                    ((TextView)findViewById(R.id.txtBuyTel)).setText(URLDecoder.decode(jsonObj.getString("buyTel"), "UTF-8").replace("--", ""));
                if (jsonObj.has("buyAddress"))
                    ((TextView)findViewById(R.id.txtBuyAddress)).setText(URLDecoder.decode(jsonObj.getString("buyAddress"), "UTF-8"));

                // Clears the previous rows before inflating new ones, so a reload does not
                // duplicate them.
                layProductList.removeAllViews();   //初始化
            for (int i = 0; i < listProduct.size(); i++)
            {
                View layProduct = inflater.inflate(R.layout.layout_order_detail_goods, null);
                LinearLayout laySelf = (LinearLayout)layProduct.findViewById(R.id.layProduct);
                // The product id rides on the view tag, so the click handler reads it from the
                // tapped view.
                laySelf.setTag(listProduct.get(i).get("id"));
                laySelf.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // 跳转到商品详情页面
                        Intent intent = new Intent(OrderDetailActivity.this, ProductDetailFragmentActivity.class);
                        intent.putExtra("id", v.getTag().toString());
                        startActivity(intent);
                    }
                });

                layProductList.addView(layProduct);

                // 判断是否不同的商品，不是则说明是购买多个属性的
                boolean bAnotherProduct = false;
                // A row whose id appears earlier in the list is another attribute of the same
                // product. It hides the product header and shows only the attribute view. For
                // example, ids A, A, B give a full row for A, an attribute row, then a full row
                // for B.
                for (int i1 = 0; i1 < i; i1++)
                {
                    if (listProduct.get(i1).get("id").equals(listProduct.get(i).get("id")))
                    {
                        bAnotherProduct = true;
                        break;
                    }
                }

                RelativeLayout layDetail = (RelativeLayout)layProduct.findViewById(R.id.layDetail);
                View viewProduct = (View)layProduct.findViewById(R.id.viewProduct);
                View viewAttribute = (View)layProduct.findViewById(R.id.viewAttribute);
                LinearLayout ll = (LinearLayout)layProduct.findViewById(R.id.type_layout);
                if (!bAnotherProduct)
                {
                    viewAttribute.setVisibility(View.GONE);
                    layDetail.setVisibility(View.VISIBLE);
                    // The divider shows above every full row except the first.
                    if (i > 0)
                        viewProduct.setVisibility(View.VISIBLE);
                    else
                        viewProduct.setVisibility(View.GONE);
                    ImageView ivProduct = (ImageView)layProduct.findViewById(R.id.imgProduct);
                    // GlideUtils loads the image into the row with its default placeholder.
                    GlideUtils.loadWithDefault(this, listProduct.get(i).get("image"), ivProduct);

                    ((TextView)layProduct.findViewById(R.id.txtProductName)).setText(listProduct.get(i).get("title"));

                    // 保存购买第一种商品的名称
                    if (sProductTitle.length() <= 0)
                        sProductTitle = listProduct.get(i).get("title");

                    // 显示该商品的购买数量
                    ((ImageView)layProduct.findViewById(R.id.imgMix)).setVisibility(View.GONE);
                    // Counts every row with this id, not just the ones after it. For example, rows
                    // of A with nums 2 and 3 give nCount 2 and nProductCount 5.
                    int nCount = 0, nProductCount = 0;
                    for (int i1 = 0; i1 < listProduct.size(); i1++)
                    {
                        //判断是相同商品
                        if (listProduct.get(i1).get("id").equals(listProduct.get(i).get("id")))
                        {
                            nCount++;
                            nProductCount += CommonUtils.parseIntSafe(listProduct.get(i1).get("nums"));
                        }
                    }
                    ((TextView)layProduct.findViewById(R.id.tvProductCount)).setText(String.format(getString(R.string.OrderList_ProductNums), nCount, nProductCount));
                }
                else
                {
                    // Attribute rows also hide the type layout, which full rows leave at the
                    // layout's default.
                    layDetail.setVisibility(View.GONE);
                    viewProduct.setVisibility(View.GONE);
                    viewAttribute.setVisibility(View.VISIBLE);
                    ll.setVisibility(View.GONE);
                }


                //如果商品已经取消，提示取消，满足退货需求，则提示可以申请退货
                //如果商品已经结束退货，则提示完成退货
                TextView tvRefund = (TextView)layProduct.findViewById(R.id.tvRefundHint);
                // A cancelled row shows the cancel hint and skips the refund setup, so it gets no
                // refund click handler.
                if (listProduct.get(i).get("cancel").equals("1"))
                {
                    tvRefund.setText(R.string.OrderDetail_ProductCancel);
                    tvRefund.setVisibility(View.VISIBLE);
                }
                else {//没取消
                    // refund "1" shows an arrow hint, "2" a hint without arrow, and "3" another
                    // arrow hint. Any other value hides the hint.
                    if (listProduct.get(i).get("refund").equals("1")) {
                        tvRefund.setText(R.string.OrderDetail_ProductRefundHint);
                        tvRefund.setVisibility(View.VISIBLE);
                        tvRefund.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_right_orange_arrow, 0);
                    } else if (listProduct.get(i).get("refund").equals("2")) {//退货成功
                        tvRefund.setText(R.string.OrderDetail_ProductRefundOkHint);
                        tvRefund.setVisibility(View.VISIBLE);
                        tvRefund.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else if (listProduct.get(i).get("refund").equals("3")) {//关闭
                        tvRefund.setText(R.string.OrderDetail_ProductRefundCloseHint);
                        tvRefund.setVisibility(View.VISIBLE);
                        tvRefund.setCompoundDrawablesWithIntrinsicBounds(0, 0,  R.drawable.icon_right_orange_arrow, 0);
                    } else {//初始化不显示
                        tvRefund.setVisibility(View.GONE);
                    }
                    // The click handler is attached even when the hint is hidden. It opens the
                    // refund detail for this row's refundId with code 1001, which onActivityResult
                    // only handles through its RESULT_OK check.
                    tvRefund.setTag(listProduct.get(i).get("refundId"));
                    tvRefund.setClickable(true);
                    tvRefund.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {//需要点击进去

                            String refundId = view.getTag().toString();
                            Intent intent= new Intent(OrderDetailActivity.this,RefundDetailActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("id", refundId);
                            startActivityForResult(intent,1001);
                        }
                    });
                }

                // 显示属性
                //显示颜色尺寸
                TextView txtColor = (TextView)layProduct.findViewById(R.id.tvProductColor);
                TextView txtSize = (TextView)layProduct.findViewById(R.id.tvProductSize);
                String sAttribVal = listProduct.get(i).get("attribVal");
                // attribVal is split at the first ';' and each half loses its first three
                // characters; for example "abcX;defY" shows X and Y. When a half is shorter than
                // three characters, substring throws and the whole string goes to the color view
                // instead.
                int nPos = sAttribVal.indexOf(";");
                if (nPos >= 0) {
                    try {
                        txtColor.setText(new StringBuilder(sAttribVal.substring(0, nPos)).substring(3));
                        txtSize.setText(new StringBuilder(sAttribVal.substring(nPos + 1)).substring(3));
                    }catch (Exception e){
                        e.printStackTrace();
                        txtColor.setText(sAttribVal);
                        txtSize.setText("");
                    }
                } else {
                    txtColor.setText(sAttribVal);
                    txtSize.setText("");
                }
                TextView tvProductPrice = (TextView)layProduct.findViewById(R.id.txtProductPrice);
                // Unit price is moneyAllNew divided by nums. For example, 30 over 3 shows 10
                // through the RMB_Money format.
                tvProductPrice.setText(getString(R.string.RMB_Money, CommonUtils.parseDoubleSafe(listProduct.get(i).get("moneyAllNew")) / CommonUtils.parseIntOrZero(listProduct.get(i).get("nums"))));
                ((TextView)layProduct.findViewById(R.id.txtProductNums)).setText("x" + listProduct.get(i).get("nums"));

                //显示商品的优惠
                TextView txtFavour = (TextView)layProduct.findViewById(R.id.txtProductFavour);
                // An empty favour hides the line; anything else is shown as decoded.
                if (listProduct.get(i).get("favour").length() > 0)
                {
                    txtFavour.setText(listProduct.get(i).get("favour"));
                    txtFavour.setVisibility(View.VISIBLE);
                }
                else
                {
                    txtFavour.setVisibility(View.GONE);
                }
            }

            }
        //显示商家名称
        TextView tvCompanyName = (TextView)findViewById(R.id.tvCompanyName);
        // The seller part runs whether or not productList was empty. userMan is optional, but
        // sellerId, userName and userImage are required.
        if (jsonObj.has("userMan")) {
            tvCompanyName.setText(URLDecoder.decode(jsonObj.getString("userMan"), "UTF-8"));
        }
        // The seller id rides on the view tag for the home-page click.
        tvCompanyName.setTag(jsonObj.getString("sellerId"));
        tvCompanyName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 打开商家主页
                Intent intent = new Intent(OrderDetailActivity.this, SellerHomeFragmentActivity.class);
                intent.putExtra("id", v.getTag().toString());
                startActivity(intent);
            }
        });
        String sSellerLoginName = "";
        if (jsonObj.has("sellerLoginName"))
            sSellerLoginName = jsonObj.get("sellerLoginName").toString();
        final String sSellerName1 = URLDecoder.decode(jsonObj.getString("userName"), "UTF-8");
        final String sSellerImage = jsonObj.get("userImage").toString();
        // The chat id is sellerLoginName, or empty when the key is missing. An empty id makes the
        // chat button do nothing.
        final String sRongCloudId = sSellerLoginName;
        // 去会话
        RelativeLayout btnSellerRong = (RelativeLayout)findViewById(R.id.btnSellerRong);
        btnSellerRong.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Opens a private chat with the seller through RongIM, using the decoded name as
                // the title.
                if (sRongCloudId.length() > 0) {
                    RongIM.getInstance().startPrivateChat(OrderDetailActivity.this, sRongCloudId, sSellerName1);
                    UserInfo2 userInfo = new UserInfo2();
                    userInfo.setUserId(sRongCloudId);
                    userInfo.setName(sSellerName1);
                    userInfo.setPortraitUri(sSellerImage);
                    // The seller's name and portrait go into UserInfoCache when an instance
                    // exists, and always into RongIM's user cache.
                    if (UserInfoCache.getInstance() != null) {
                        UserInfoCache.getInstance().saveUserInfo(userInfo);
                    }
                        UserInfo userInfo1 = new UserInfo(sRongCloudId, sSellerName1, Uri.parse(sSellerImage));
                        RongIM.getInstance().refreshUserInfoCache(userInfo1);
                    }

            }
    });

            // 显示订单号
            sOrderNo = jsonObj.getString("orderNo");
            ((TextView)findViewById(R.id.tvOrderNo)).setText(sOrderNo);
            // Reads sOrderNo at click time, so the copied number is whatever the latest load set.
            TextView copy = (TextView)findViewById(R.id.copy);
            copy.setOnClickListener(new View.OnClickListener() {//复制按钮点事件
                @Override
                public void onClick(View view) {
                    // Uses the android.text ClipboardManager, whose setText stores plain text.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);  //获取剪贴板
                    cmb.setText(sOrderNo);// 将订单号写入剪贴板
                    CommonUtils.showShortToast(OrderDetailActivity.this, "复制成功");
                }
            });
            // 显示下单时间、付款时间、发货时间和收货时间
            String orderTime = jsonObj.getString("orderTime");
            ((TextView)findViewById(R.id.tvOrderTime)).setText(jsonObj.getString("orderTime"));
            LinearLayout layPayTime = (LinearLayout)findViewById(R.id.layPayTime);
            // Each time row is filled when its key exists and is non-empty; otherwise the row is
            // hidden.
            if (jsonObj.has("payTime") && jsonObj.getString("payTime").length() > 0)
                ((TextView)findViewById(R.id.tvPayTime)).setText(jsonObj.getString("payTime"));
            else
                layPayTime.setVisibility(View.GONE);
            LinearLayout laySendTime = (LinearLayout)findViewById(R.id.laySendTime);
            if (jsonObj.has("sendTime") && jsonObj.getString("sendTime").length() > 0) {
                ((TextView) findViewById(R.id.tvSendTime)).setText(jsonObj.getString("sendTime"));
                // The send time is also kept in a field.
                sendTime = jsonObj.getString("sendTime");
            } else {
                laySendTime.setVisibility(View.GONE);
            }

            LinearLayout layReciveTime = (LinearLayout)findViewById(R.id.layReceiveTime);
            if (jsonObj.has("receiveTime") && jsonObj.getString("receiveTime").length() > 0)
                ((TextView)findViewById(R.id.tvReceiveTime)).setText(jsonObj.getString("receiveTime"));
            else
                layReciveTime.setVisibility(View.GONE);
            // 显示订单的买家留言
            if (jsonObj.has("buyMemo"))
            {
                // tvOrderMemo is assigned here, and addMessage later reads its length.
                tvOrderMemo = (TextView)findViewById(R.id.tvOrderMemo);
                tvOrderMemo.setText(URLDecoder.decode(jsonObj.getString("buyMemo"), "UTF-8"));
            }

            // A positive freightFavourMny means freight was discounted.
            double dFavourMoney = 0;
            if (jsonObj.has("freightFavourMny")) {
                dFavourMoney = CommonUtils.parseDoubleSafe(jsonObj.getString("freightFavourMny"));
            }
            //////////////////////////////////////////////////////////////////////////////////////
            // 显示运费及优惠
            double dMnyFreight = 0;
            // With a freight discount, oldTransit is shown as the freight; otherwise tansitMoney
            // is. Both keys are read only on their own branch.
            if (dFavourMoney > 0)
                dMnyFreight = CommonUtils.parseDoubleSafe(jsonObj.getString("oldTransit"));
            else
                dMnyFreight = CommonUtils.parseDoubleSafe(jsonObj.getString("tansitMoney"));
            ((TextView)findViewById(R.id.tvMnyFreight)).setText(String.format(getResources().getString(R.string.RMB_Money), dMnyFreight));
            // The discount line is hidden unless the discount is positive. freightFavourMny is
            // read again just below without a has() check, so the key must be present.
            findViewById(R.id.layFreightFavour).setVisibility(dFavourMoney > 0 ? View.VISIBLE : View.GONE);
            ((TextView)findViewById(R.id.tvFreightFavour)).setText(String.format(
                    getResources().getString(R.string.OrderDetail_FavourMoneyHint),
                    CommonUtils.parseDoubleSafe(jsonObj.getString("freightFavourMny"))));

            //////////////////////////////////////////////////////////////////////////////////////
            // 显示商家优惠
            int nFavourType = 0;
            // favourType picks the label from strOrderFavourType. Values above 3 use entry 3, and
            // a missing key uses entry 0.
            if (jsonObj.has("favourType")) {
                nFavourType = CommonUtils.parseIntOrZero(jsonObj.getString("favourType"));
                if (nFavourType > 3)
                    nFavourType = 3;
            }
            String []arrayOrderFavourType = getResources().getStringArray(R.array.strOrderFavourType);
            ((TextView)findViewById(R.id.tvSellerFavourHint)).setText(arrayOrderFavourType[nFavourType]);
            double dFavourSeller = 0;
            if (jsonObj.has("favourSeller")) {
                dFavourSeller = CommonUtils.parseDoubleSafe(jsonObj.getString("favourSeller"));
            }
            // The seller discount line is shown only for an amount above zero.
            findViewById(R.id.laySellerFavour).setVisibility(dFavourSeller > 0 ? View.VISIBLE : View.GONE);
            ((TextView)findViewById(R.id.tvSellerFavour)).setText(String.format(getString(R.string.OrderDetail_FavourMoneyHint), dFavourSeller));
            //////////////////////////////////////////////////////////////////////////////////////
            // 显示总计
            dOrderMoney = CommonUtils.parseDoubleSafe(jsonObj.getString("orderMoney"));
            tvFactAllMoney.setText(getString(R.string.RMB_Money, dOrderMoney));//实付款
            tvAllMoney.setText(getString(R.string.RMB_Money, dOrderMoney));//底部全部金额
            // Goods subtotal is the paid amount plus both discounts minus freight. For example,
            // 100 paid, 10 seller discount, 5 freight discount and 8 freight give 107.
            orderMoney = dOrderMoney + dFavourSeller + dFavourMoney - dMnyFreight;
            tvSumGoods.setText(getString(R.string.RMB_Money, orderMoney));//扣除运费后应付款

            ///////////////////////////////////////////////////////////////////////////////////////
            // 显示可操作按钮
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);//格式化时间
            // Stays true when orderTime does not parse with the slash pattern, so such orders keep
            // their completed-status buttons.
            boolean canRefund = true;
            try {
                Date beginDate = format.parse(orderTime);
                Date endDate = new Date();

                GregorianCalendar beginCal = new GregorianCalendar();
                GregorianCalendar endCal = new GregorianCalendar();
                beginCal.setTime(beginDate);
                endCal.setTime(endDate);
                // Whole days since the order, using integer division. More than 90 days, such as
                // 91, clears canRefund; exactly 90 keeps it.
                long dayInterval = (endCal.getTimeInMillis() - beginCal.getTimeInMillis()) / (1000 * 60 * 60 * 24);
                if (dayInterval > 90) {
                    canRefund = false;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
            RelativeLayout layButton = (RelativeLayout) findViewById(R.id.layButton);
            // A frozen order hides the whole button row, whatever its status.
            if (bOrderCongeal) {
                layButton.setVisibility(View.GONE);

            } else {
                final Button btn0 = (Button) findViewById(R.id.button0);
                Button btn1 = (Button) findViewById(R.id.button1);
                Button btn2 = (Button) findViewById(R.id.button2);
                // Unpaid orders show close and pay. Both carry the order id as their tag, and both
                // results come back through onActivityResult.
                if (nOrderStatus == 1) {//未付款
                    appendMessage.setVisibility(View.VISIBLE);
                    btn0.setVisibility(View.INVISIBLE);
                    btn1.setText(R.string.OrderList_BtnClose);
                    btn1.setTag(sOrderId);
                    btn1.setOnClickListener(new ClickOrderClose());
                    btn1.setVisibility(View.VISIBLE);
                    btn2.setText(R.string.OrderList_BtnPay);
                    btn2.setTag(sOrderId);
                    btn2.setOnClickListener(new ClickOrderPay());
                    btn2.setVisibility(View.VISIBLE);
                } else if (nOrderStatus == 2) {//待发货--->申请退款
                    // Awaiting shipment: the left button opens a refund request with refundType
                    // "0" and code 1002. The right button goes to
                    // OrderOperationUtil.doOrderSendAction. This branch is the only one that makes
                    // the row visible again.
                    layButton.setVisibility(View.VISIBLE);
                    appendMessage.setVisibility(View.VISIBLE);
                    btn1.setText("申请退款");
                    btn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(OrderDetailActivity.this, RefundApplyActivity.class);
                            intent.putExtra("orderId", sOrderId);
                            intent.putExtra("refundType", "0");
                            startActivityForResult(intent, 1002);
                        }
                    });
                    btn2.setText(R.string.OrderList_BtnSend);
                    btn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderOperationUtil.doOrderSendAction(OrderDetailActivity.this, sOrderId);
                        }
                    });
                    btn2.setTag(sOrderId);
                    btn2.setVisibility(View.VISIBLE);
                    btn0.setVisibility(View.INVISIBLE);
                } else if (nOrderStatus == 3) {//待收货.就可以快递和延长收货
                    // Awaiting receipt: btn0 opens the more-menu anchored on itself, passing the
                    // LastPay value at tap time. Its text and visibility keep the layout's state.
                    appendMessage.setVisibility(View.GONE);
                    btn0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showPopWindow(btn0, LastPay);
                        }
                    });
                    btn1.setText(R.string.OrderList_BtnTransit);
                    btn1.setTag(sOrderId);
                    btn1.setOnClickListener(new ClickOrderTransit());
                    btn1.setVisibility(View.VISIBLE);
                    btn2.setText(R.string.OrderList_BtnReceive);
                    btn2.setTag(sOrderId);
                    btn2.setOnClickListener(new ClickOrderReceive());
                    btn2.setVisibility(View.VISIBLE);

                } else if (nOrderStatus == 4) { //完成
                    // Completed: only the transit button remains while canRefund holds. Past 90
                    // days the row is hidden.
                    appendMessage.setVisibility(View.GONE);
                    //下单超过90天，就不让底部显示
                    btn0.setVisibility(View.INVISIBLE);
                    if (canRefund) {

                        btn1.setVisibility(View.INVISIBLE);
                        btn2.setText(R.string.OrderList_BtnTransit);//快递
                        btn2.setTag(sOrderId);
                        btn2.setOnClickListener(new ClickOrderTransit());
                        btn2.setVisibility(View.VISIBLE);

                    } else {
                        layButton.setVisibility(View.GONE);
                    }
                } else if (nOrderStatus == 5) { //交易关闭
                    // Closed orders offer only delete.
                    appendMessage.setVisibility(View.GONE);
                    btn0.setVisibility(View.INVISIBLE);
                    btn1.setVisibility(View.INVISIBLE);
                    btn2.setText(R.string.OrderList_BtnDelete);
                    btn2.setTag(sOrderId);
                    btn2.setOnClickListener(new ClickOrderDelete());
                    btn2.setVisibility(View.VISIBLE);
                } else {
                    // Any other status, including a clamped value above 5, hides the row.
                    layButton.setVisibility(View.GONE);
                }
            }
        }
    }

    //再次购买
    void repurchase(){
        // Collects rows that can still be bought. A row is dropped when statusAttrib or status is
        // not "1", or when numsAll is zero or less. Integer.valueOf throws on a non-numeric
        // numsAll.
        List<Map<String, String>> list = new ArrayList<>();
        //循环，去除 已经失效的商品 传去调整页
        for(int i =0;i<listProduct.size();i++){
            //如果 状态值 statusAttrib 不等于1 或者 status 不等于1 或者库存不足 不允许购买
            if(!listProduct.get(i).get("statusAttrib").equals("1")
                    ||!listProduct.get(i).get("status").equals("1")||Integer.valueOf(listProduct.get(i).get("numsAll"))<=0){
                // The filter toast is shown once for each dropped row.
                CommonUtils.showShortToast(OrderDetailActivity.this, "已自动过滤掉失效商品");
            }else{
                list.add(listProduct.get(i));
            }
        }
        // Only the remaining rows go to the repurchase page. When none remain, a toast is shown
        // instead.
        if(list.size()>0){
            OrderOperationUtil.goToRepurchase(OrderDetailActivity.this, list);
        }else{
            CommonUtils.showShortToast(OrderDetailActivity.this, "商品已经失效或者下架");
        }
    }

    /*******************************************************************************************
     函数：        	MapComparator
     功能：        	用于按商品id排序
     *******************************************************************************************/
    static class MapComparator implements Comparator<Map<String, String>>
    {
        /**
         * Negating sId2.compareTo(sId1) gives ascending string order, so "10" sorts before "9". A
         * map without an id on the right side compares as equal.
         */
        @Override
        public int compare(Map<String, String> map1, Map<String, String> map2)
        {
            String sId1 = map1.get("id");
            String sId2 = map2.get("id");
            if (sId2 != null)
            {
                return sId2.compareTo(sId1) * -1;
            }
            return 0;
        }
    }

    /*******************************************************************************************
     函数：        	ClickOrderDelete
     功能：        	删除订单
     *******************************************************************************************/
    private class ClickOrderDelete implements View.OnClickListener
    {
        @Override
        public void onClick(View arg0)
        {
            // Asks for confirmation, then sends setOrderDelete. Success marks the result OK and
            // closes the page. Errors do nothing here.
            new MyAlertDialog.Builder(OrderDetailActivity.this)
                    .setTitle(getString(R.string.Alert_Question)).setMessage(R.string.OrderList_DeleteHint)
                    .setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //删除订单操作
                            HandlerThread handlerDelete = new HandlerThread(OrderDetailActivity.this);
                            // A separate handler from handlerSearch, so the detail callback is not
                            // invoked for this reply.
                            handlerDelete.setCallback(new HandlerThread.StatusCallback() {
                                @Override
                                public void ProcessStatusSuccess(JSONObject retJson) {
                                    CommonUtils.showShortToast(OrderDetailActivity.this, getString(R.string.OrderList_DelOkHint));
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void ProcessStatusError(int nStatusIndex, int nStatusCode, String sReturnData) {

                                }
                            });

                            JSONObject jsonParam = new JSONObject();
                            try {
                                jsonParam.put("userId", AppConstants.userName);
                                jsonParam.put("userPwd", AppConstants.loginPwd);
                                jsonParam.put("orderId", sOrderId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            handlerDelete.request(true, "setOrderDelete", jsonParam.toString());
                        }
                    })
                    .setNegativeButton(getString(R.string.Alert_Cancel), null)
                    .show();
        }
    }
    /*******************************************************************************************
     函数：        	ClickOrderScore
     功能：        	订单评分
     *******************************************************************************************/
    private class ClickOrderScore implements View.OnClickListener
    {
        @Override
        public void onClick(View arg0)
        {
            // Passes the raw product JSON unparsed. A RESULT_OK from the score page reloads the
            // detail.
            Intent intent = new Intent(OrderDetailActivity.this, OrderScoreActivity.class);
            intent.putExtra("orderId", sOrderId);
            intent.putExtra("productList", sProductList);
            startActivityForResult(intent, ORDER_SCORE);
        }
    }
    /*******************************************************************************************
     函数：        	ClickOrderReceive
     功能：        	确认收货
     *******************************************************************************************/
    private class ClickOrderReceive implements View.OnClickListener
    {
        @Override
        public void onClick(View arg0) {
        // Confirms receipt for the order on screen, using the title and money from the latest
        // load.
        doOrderReciveAction(sOrderId, sProductTitle, dOrderMoney);
        }
    }
    //查看物流
    private class ClickOrderTransit implements View.OnClickListener
    {
        @Override
        public void onClick(View arg0) {
            // The transit page gets the id, the order number and the raw product JSON.
            Intent intent = new Intent(OrderDetailActivity.this, OrderTransitActivity.class);
            intent.putExtra("id", sOrderId);
            intent.putExtra("orderNo", sOrderNo);
            intent.putExtra("productList", sProductList);
            startActivity(intent);
        }
    }
    /*******************************************************************************************
     函数：        	ClickOrderClose
     功能：        	关闭订单
     *******************************************************************************************/
    private class ClickOrderClose implements View.OnClickListener
    {
        @Override
        public void onClick(View arg0) {
            // Closing happens on another page. A RESULT_OK there reloads this one.
            Intent intent = new Intent(OrderDetailActivity.this, OrderCloseActivity.class);
            intent.putExtra("id", sOrderId);
            startActivityForResult(intent, ORDER_CLOSE);
        }
    }
    /*******************************************************************************************
     函数：        	ClickOrderPay
     功能：        	支付订单
     *******************************************************************************************/
    private class ClickOrderPay implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // Builds a one-order list in the shape the payment page takes.
            ArrayList<Map<String, String>> itemList = new ArrayList<Map<String, String>>();
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", sOrderId);
            map.put("no", sOrderNo);
            // Locale.US keeps a dot as the decimal mark. For example, 12.5 becomes "12.50".
            map.put("money", String.format(Locale.US, "%.2f", dOrderMoney));
            itemList.add(map);

            Intent intent = new Intent(OrderDetailActivity.this, OrderPayNewActivity.class);
            intent.putExtra("orderList", itemList);
            startActivityForResult(intent, ORDER_PAY);
        }
    }

    // 6位数密码键盘点击事件
    public void click0(View view) {
        // Each key handler feeds one digit to showStar. showStar exists only after the six-digit
        // branch of doOrderReciveAction has run.
        showStar.input("0");
    }

    public void click1(View view) {
        showStar.input("1");
    }

    public void click2(View view) {
        showStar.input("2");
    }

    public void click3(View view) {
        showStar.input("3");
    }

    public void click4(View view) {
        showStar.input("4");
    }

    public void click5(View view) {
        showStar.input("5");
    }

    public void click6(View view) {
        showStar.input("6");
    }

    public void click7(View view) {
        showStar.input("7");
    }

    public void click8(View view) {
        showStar.input("8");
    }

    public void click9(View view) {
        showStar.input("9");
    }

    public void clickDelete(View view) {
        // Removes the last digit, if there is one.
        showStar.delete();
    }

    /*******************************************************************************************
     函数：        	PasswordHandler
     功能：        	6位数密码输入，显示星号，输满6位后提交
     *******************************************************************************************/
    public class PasswordHandler {
        /**
         * Digits typed so far, from zero to five characters between submissions.
         */
        String inputPassword = "";

        PasswordHandler() {
        }

        /**
         * Clears all six boxes, then stars the first ones up to the current length. Three digits,
         * for example, give three stars and three blanks.
         */
        private void upDateUI() {
            int[] views = {R.id.tv_pass1, R.id.tv_pass2, R.id.tv_pass3,
                    R.id.tv_pass4, R.id.tv_pass5, R.id.tv_pass6};
            for (int i : views) {
                TextView tv = (TextView) dialogTradeTypeSelect.findViewById(i);
                tv.setText("");
            }
            // The length never exceeds six, so views[i] stays in range.
            for (int i = 0, len = inputPassword.length(); i < len; i++) {
                TextView tv = (TextView) dialogTradeTypeSelect.findViewById(views[i]);
                tv.setText("*");
            }
        }
        public void delete() {
            // Deleting with nothing typed leaves the boxes untouched.
            if (inputPassword.length() > 0) {
                inputPassword = new StringBuilder(inputPassword).deleteCharAt(inputPassword.length() - 1).toString();
                upDateUI();
            }
        }
        void input(String value) {
            // Digits beyond six are ignored. For example, after "12345", input("6") fills six
            // stars, closes the keypad, submits "123456" and resets the buffer.
            if (inputPassword.length() < 6) {
                inputPassword += value;
            }
            upDateUI();
            // Resetting after submit means the next keypad session starts empty.
            if (inputPassword.length() == 6) {
                dialogTradeTypeSelect.dismiss();
                pushToServer(inputPassword);
                inputPassword = "";
            }
        }
    }

    /*******************************************************************************************
     *6位数密码输入
     *完成提交请求
     *******************************************************************************************/
    private String sId1="";
    /**
     * Submits setOrderReceive for the six-digit flow. Success marks the result OK and reloads. A
     * non-empty error text is shown as a toast.
     */
    private void pushToServer(String password){
        HandlerThread handlerPush = new HandlerThread(OrderDetailActivity.this,true);
        handlerPush.setCallback(new HandlerThread.StatusCallback()
        {
            @Override
            public void ProcessStatusSuccess(JSONObject retJson)
            {
                CommonUtils.showShortToast(OrderDetailActivity.this, getString(R.string.OrderRecive_OkHint));
                setResult(RESULT_OK);

                // 刷新当前订单
                doSearchOrderDetailAction();
            }
            @Override
            public void ProcessStatusError(int nStatusIndex, int nStatusCode, String sReturnData)
            {
                if (sReturnData.length() > 0)
                {
                    CommonUtils.showLongToast(OrderDetailActivity.this, sReturnData);
                }
            }
        });

        JSONObject jsonParam = new JSONObject();

        try
        {
            jsonParam.put("userId", AppConstants.userName);
            jsonParam.put("userPwd", AppConstants.loginPwd);
            // Uses the id stored when the keypad opened, not sOrderId directly.
            jsonParam.put("orderId", sId1);
            jsonParam.put("payPwd", CommonUtils.md5Hex(CommonUtils.md5Hex(CommonUtils.md5Hex(password))));
            jsonParam.put("devSerial", CommonUtils.getWifiMacAddress(OrderDetailActivity.this));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        handlerPush.request(true, "setOrderReceive", jsonParam.toString());
    }
    /*******************************************************************************************
     * 设置窗口背景透明度
     *******************************************************************************************/

    public void backgroundAlpha(float bgAlpha) {
        // Sets the whole window's alpha, where 1 is opaque and 0 is fully transparent.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    //更多菜单：延长收货、申请退款
    private void showPopWindow(View v, final String layReceiveTime) {
        // Builds a fresh menu on every tap. Focus and outside-touch settings let it close when the
        // user taps elsewhere.
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        View popupWindow_view = mLayoutInflater.inflate(R.layout.order_more, null);
        PopupWindow mPopupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true); // 设置popupwindow可获取焦点
        mPopupWindow.setOutsideTouchable(true); // 设置popupwindow外部可点击
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置popupwindow背景图
        TextView transit = (TextView) popupWindow_view
                .findViewById(R.id.transit);
        transit.setText("延长收货");
        // Extending receipt is refused when daysUntilDate reports more than 3 days to the
        // deadline. Otherwise OrderOperationUtil.extendReceive handles it.
        transit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //距离最迟收货时间三天以上时不允许延长收货
                if(CommonUtils.daysUntilDate(layReceiveTime)>3){
                      CommonUtils.showShortToast(OrderDetailActivity.this,"距离最迟收货时间三天内才可以延长收货哦");
                }else{
                    OrderOperationUtil.extendReceive(OrderDetailActivity.this, sOrderId);
                }
            }
        });
        //申请退款，商家已经发货
        TextView btnRefund = (TextView) popupWindow_view .findViewById(R.id.btnRefund);
        btnRefund.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Starts the refund type page with refundType "0", without waiting for a result.
                Intent i = new Intent(OrderDetailActivity.this, RefundTypeActivity.class);
                i.putExtra("orderId", sOrderId);
                i.putExtra("refundType","0");
                startActivity(i);
            }
        });

        // 获取需要在其上方显示的控件的位置信息
        popupWindow_view.measure(0, 0);
        // measure(0, 0) gives the menu's natural size before it is shown, which the position math
        // needs.
        int popupHeight = popupWindow_view.getMeasuredHeight();
        int popupWidth = popupWindow_view.getMeasuredWidth();
        int[] location = new int[2];
        // Centers the menu over the anchor with its bottom at the anchor's top. For example, an
        // anchor at x 100 and width 200 with a menu 120 wide puts the menu at x 140.
        v.getLocationOnScreen(location);
        // 设置好参数之后再show
        mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
                + v.getWidth() / 2 - popupWidth / 2, location[1] - popupHeight);

    }
}
