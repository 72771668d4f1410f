/*
 * Lets a user withdraw their balance to a bound bank card. onCreate attaches an amount filter to
 * the amount field and fires three independent requests: "getSellerBankCard" for the card list,
 * "getUserMoney" for the withdrawable balance and "getPayPwdStatus" for the payment-password type.
 * Their callbacks fill the shared fields listCard, chosedCardPosition, cashTotal and
 * is6DigitPassword. submit checks the amount and then branches on is6DigitPassword. Status "0"
 * leads to a text-password dialog (submitTakeMoney); status "1" leads to a six-digit keypad whose
 * click handlers feed PasswordHandler and then pushToServer. Both paths send
 * "setSellerWithdrewCash"; any return from a launched activity restarts this screen so all data
 * reloads.
 */
package com.qh.qh2298;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.qh.qh2298.util.DialogLianBankSel;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.DialogSixDigitPWD;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;
import com.qh.widget.RoundDialog;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserWithdrawActivity extends MyActivity
{
    /**
     * Built only when the server returns at least one card and stays null until then. The
     * selection dialog and both submit paths index into it with chosedCardPosition.
     */
    private         List<Map<String, String>> listCard;  //卡列表
    private final static int         REQUEST_CODE_BANK_CARD    =100;
    private final static int         REQUEST_CODE_ADD_BANK     =102;
    private final static int         REQUEST_MY_BANK_CARD      =103;
    private final static int         REQUEST_ADD_BANK_CARD     =104;//添加银行卡返回值
    private final static int         REQUEST_MODIFY_PAY_PWD    =105;//设置支付密码返回值
    /**
     * Index into listCard of the card the withdrawal goes to. It starts at the server's default
     * card, changes when a row is picked in the selection dialog, and the adapter uses it to draw
     * the check mark.
     */
    private int                      chosedCardPosition        =0;
    private TextView                 textRegion;
    /**
     * Card shown on the main screen after loading: the last item flagged default "1", or the first
     * card if none is flagged.
     */
    private Map<String, String>      mapDefaultCard;
    TextView                         moneyTotal;
    /**
     * Reassigned by both getSellerCardAction and getMoneyTotal, so after onCreate it holds
     * whichever handler was created second.
     */
    private HandlerThread            handlerSellerCard;
    /**
     * Balance string from "getUserMoney", null until that response arrives. submit compares the
     * entered amount against it, and setTakeAllMoney copies it into the amount field.
     */
    private String                   cashTotal                 =null;//可提现金额
    /**
     * Set by submit to the entered amount rounded to two decimals. It is sent as "money" by string
     * concatenation, so 12.5 goes out as "12.5", and submitTakeMoney shows it as ￥12.50.
     */
    Double                           totalMoney;
    /**
     * Recreated each time the six-digit dialog opens, so every dialog starts with an empty buffer;
     * the click0 to clickDelete handlers forward keys to it.
     */
    PasswordHandler                  showStar;
    DialogSixDigitPWD                dialogTradeTypeSelect;


    /**
     * Shown when the card list comes back empty. It cannot be dismissed by tapping outside, so the
     * user must either open AddBankCardActivity (the result restarts this screen) or leave the
     * screen.
     */
    private void closeWindow()
    {
        new MyAlertDialog.Builder(this)
                .setTitle(getString(R.string.Alert_Information))
                .setMessage("您未绑定可提现银行卡 \n 现在进行银行卡绑定吗？")
                .setPositiveButton(getResources().getString(R.string.Alert_Ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        Intent intent = new Intent(UserWithdrawActivity.this,AddBankCardActivity.class);
                        startActivityForResult(intent,REQUEST_CODE_ADD_BANK);
                    }
                })
                .setNegativeButton(getString(R.string.Alert_Cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    //获取银行卡列表数据获取
    private void getSellerCardAction()
    {
        // The handler is bound to layAll/layDispAll as its loading view while the card list
        // request runs.
        handlerSellerCard = new HandlerThread(UserWithdrawActivity.this);
        handlerSellerCard.bindLoadingView((FrameLayout)findViewById(R.id.layAll),(LinearLayout)findViewById(R.id.layDispAll));
        handlerSellerCard.setCallback(new HandlerThread.StatusCallback()
        {
            public void ProcessStatusSuccess( JSONObject jsonObj) throws Exception
            {
                // Each card becomes a map with six string keys. name, type and number are
                // URL-decoded as UTF-8; id, image and default are stored as received.
                JSONObject responseData = jsonObj.getJSONObject("returnData");
                JSONArray jsArrayList = responseData.getJSONArray("cardList");
                if (jsArrayList.length()>0)
                {
                    listCard = new ArrayList< Map<String,String> >();
                    for (int i=0;i<jsArrayList.length();i++)
                    {
                        JSONObject item = jsArrayList.getJSONObject(i);
                        Map<String,String> map = new HashMap<String,String>();
                        map.put("id",item.getString("id"));
                        map.put("name", URLDecoder.decode(item.getString("name"),"UTF-8"));
                        map.put("image", item.getString("image"));
                        map.put("type",URLDecoder.decode(item.getString("type"),"UTF-8"));
                        map.put("number",URLDecoder.decode(item.getString("number"),"UTF-8"));
                        map.put("default", item.getString("default"));
                        listCard.add(map);
                        // A later card flagged "1" overrides an earlier one, so the last flagged
                        // card wins.
                        if (item.getString("default").equals("1"))
                        {
                            mapDefaultCard  = map;
                            chosedCardPosition = i;
                        }
                    }
                    // With no card flagged as default, the first card is used, so updateUI always
                    // has a map to show.
                    if (mapDefaultCard == null)
                    {
                        mapDefaultCard = listCard.get(0);
                        chosedCardPosition = 0;
                    }
                    updateUI();
                }
                else
                {
                    // An empty list means there is nothing to withdraw to, so the user is asked to
                    // bind a card.
                    closeWindow();
                }
            }

            // Errors are ignored here, which leaves listCard null and the card labels unchanged.
            @Override
            public void ProcessStatusError(int rnSt, int code, String msg)
            {
            }
        });
        JSONObject inPackage = new JSONObject();
        try
        {
            // Exceptions while filling the package are only printed; the request is still sent
            // with whatever was put.
            inPackage.put("userId", AppConstants.userName);
            inPackage.put("userPwd", AppConstants.loginPwd);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        handlerSellerCard.requestWithLoading(true, "getSellerBankCard", inPackage.toString());
    }
    /**
     * Stays "-1" until "getPayPwdStatus" answers. payPasswordType treats any value other than "0"
     * or "1" as a failure, so submitting before the reply only shows a retry toast.
     */
    String is6DigitPassword = "-1";
    private void doSearchProvince()
    {
        HandlerThread handlerAddCard = new HandlerThread(UserWithdrawActivity.this,true);
        handlerAddCard.setCallback(new HandlerThread.StatusCallback()
        {
            public void ProcessStatusSuccess(JSONObject jsonObj) throws Exception
            {
                if (jsonObj.has("returnData"))
                {
                    JSONObject item = jsonObj.getJSONObject("returnData");
                    // The "short" value from the reply decides which password flow payPasswordType
                    // uses.
                    is6DigitPassword = item.getString("short");
                }
            }
            @Override
            public void ProcessStatusError(int rnSt, int code, String msg){}
        });
        JSONObject inPackage = new JSONObject();
        try
        {
            inPackage.put("userId", AppConstants.userName);
            inPackage.put("userPwd", AppConstants.loginPwd);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        handlerAddCard.request(false,"getPayPwdStatus", inPackage.toString());
    }
    //得到可提现金额
    private void getMoneyTotal()
    {
        handlerSellerCard = new HandlerThread(UserWithdrawActivity.this);
        handlerSellerCard.bindLoadingView((FrameLayout)findViewById(R.id.layAll),(LinearLayout)findViewById(R.id.layDispAll));
        handlerSellerCard.setCallback(new HandlerThread.StatusCallback()
        {
            public void ProcessStatusSuccess( JSONObject jsonObj) throws Exception
            {
                JSONObject responseData = jsonObj.getJSONObject("returnData");
                // The balance is shown as the field's hint, so an empty field reads, for example,
                // 可提现金额100.00元 for "100.00".
                cashTotal = responseData.getString("money");
                String str = "可提现金额"+cashTotal+"元";
                moneyTotal.setHint(str);
            }

            @Override
            public void ProcessStatusError(int rnSt, int code, String msg)
            {
            }
        });
        JSONObject inPackage = new JSONObject();
        try
        {
            inPackage.put("userId", AppConstants.userName);
            inPackage.put("userPwd", AppConstants.loginPwd);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        handlerSellerCard.requestWithLoading(true, "getUserMoney", inPackage.toString());
    }
    private void  payPasswordType(){
        // "0" leads to the upgrade reminder and then the text-password dialog; "1" opens the
        // six-digit keypad.
        if (is6DigitPassword.equals("0"))
        {
            showPasswordChangeNotice();
        }
        else if (is6DigitPassword.equals("1"))
        {
            payWithSixDigitPassword();
        }
        else
        {
            CommonUtils.showShortToast(this,"获取支付密码状态失败，请稍后重试");
        }
    }
    private void payWithSixDigitPassword(){
        // The dialog's own callback only shows a toast with its string. Digits reach
        // PasswordHandler through the activity's click0 to click9 methods, which act on this
        // dialog's views.
        dialogTradeTypeSelect = new DialogSixDigitPWD(this);
        showStar = new PasswordHandler();
        dialogTradeTypeSelect.setCallback(new DialogSixDigitPWD.PwdCallback()
        {
            @Override
            public void callBack(String s, String type)
            {
                CommonUtils.showLongToast(UserWithdrawActivity.this,s);
            }
        });
        dialogTradeTypeSelect.show();
    }
    /**
     * Buffers up to six typed digits and mirrors them as asterisks in tv_pass1 to tv_pass6 of the
     * current six-digit dialog.
     */
    public class PasswordHandler
    {
        String inputPassword = "";
        PasswordHandler()
        {
        }
        private void upDateUI()
        {
            // Every slot is blanked first and then the first length slots get "*", so a buffer of
            // "123" shows three stars and three empty boxes after a delete or an input.
            int pwdViewIds[] = { R.id.tv_pass1, R.id.tv_pass2, R.id.tv_pass3, R.id.tv_pass4, R.id.tv_pass5, R.id.tv_pass6 };
            for (int id : pwdViewIds)
            {
                TextView pwdView = (TextView) dialogTradeTypeSelect.findViewById(id);
                pwdView.setText("");
            }
            int stringNum = inputPassword.length();
            {
                for (int i = 0; i < stringNum; i++)
                {
                    TextView tmp = (TextView) dialogTradeTypeSelect.findViewById(pwdViewIds[i]);
                    tmp.setText("*");
                }
            }
        }
        public void delete()
        {
            if (inputPassword.length()>0)
            {
                inputPassword = new StringBuilder(inputPassword).deleteCharAt(inputPassword.length()-1).toString();
                upDateUI();
            }
        }
        void input(String num)
        {
            // Once six digits are held, further digits are dropped, but the boxes are still
            // redrawn.
            if (inputPassword.length()<6)
                inputPassword +=num;
            upDateUI();
            // On the sixth digit the dialog closes, the password is submitted, and the buffer is
            // cleared so the next dialog starts empty.
            if (inputPassword.length()==6)
            {
                dialogTradeTypeSelect.dismiss();
                //数据提交至后台
                pushToServer(inputPassword);
                inputPassword = "";
            }
        }
    }

    /**
     * Sends the same "setSellerWithdrewCash" request as the OK button in submitTakeMoney, using
     * the password collected by the six-digit keypad.
     */
    private void pushToServer(String payPwd)
    {
        HandlerThread handlerPlistChange=new HandlerThread(this,true);
        handlerPlistChange.setCallback(new HandlerThread.StatusCallback()
        {
            public void ProcessStatusSuccess(JSONObject jsonObj)
            {
                CommonUtils.showShortToast(UserWithdrawActivity.this,"提现申请提交成功");
            }
            @Override
            public void ProcessStatusError(int rnSt,int code, String msg)
            {
                CommonUtils.showLongToast(UserWithdrawActivity.this,msg);
            }
        });
        JSONObject inPackage=new JSONObject();
        try
        {
            inPackage.put("userId", AppConstants.userName);
            inPackage.put("userPwd", AppConstants.loginPwd);
            // The payment password is hashed with MD5 three times in a row before sending, while
            // the login credentials go as stored in AppConstants.
            inPackage.put("payPwd", CommonUtils.md5Hex(CommonUtils.md5Hex(CommonUtils.md5Hex(payPwd))));
            // Reads the card at chosedCardPosition, so it depends on the card list having loaded.
            inPackage.put("cardId", listCard.get(chosedCardPosition).get("id"));
            inPackage.put("money",totalMoney+"");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        handlerPlistChange.request(true,"setSellerWithdrewCash",inPackage.toString());
    }
    /**
     * Reminds users who still have the old password type to upgrade it. How often it is shown is
     * limited by a timestamp saved under "lastPushDate" in SharedPreferences.
     */
    private void showPasswordChangeNotice()
    {
        SharedPreferences myPrefs = getSharedPreferences("lastPushDate",MODE_PRIVATE);
        String lastPushDate = myPrefs.getString("lastPushDate","");
        // The reminder shows when no date is stored, or when CommonUtils.daysUntilDate returns
        // less than -7 for the stored date; otherwise the text-password dialog opens directly.
        if (lastPushDate.equals("") || CommonUtils.daysUntilDate(lastPushDate)<-7)
        {
            //需要提示，保存当前时间
            if (lastPushDate.equals(""))
            {
                Date lastDate = new Date(System.currentTimeMillis());
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String str = format1.format(lastDate);
                SharedPreferences myPrefs11 = getSharedPreferences("lastPushDate", MODE_PRIVATE);
                SharedPreferences.Editor editor = myPrefs11.edit();
                editor.putString("lastPushDate", str);
                editor.apply();
            }

            new MyAlertDialog.Builder(this)
                    .setMessage("为了支付更便捷，建议您先去升级支付密码哦！")
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.Alert_GoUpdate), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            //去更改支付密码
                            Intent intent = new Intent(UserWithdrawActivity.this,ModifyPayPwdFragmentActivity.class);
                            // Any result from this screen restarts the withdraw screen in
                            // onActivityResult, so the password status is fetched again.
                            startActivityForResult(intent,REQUEST_MODIFY_PAY_PWD);
                        }
                    })
                    .setNegativeButton(getString(R.string.Alert_Cancel), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            //更新当前时间，隔一周再提示一次
                            Date lastDate = new Date(System.currentTimeMillis());
                            SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            String str = format1.format(lastDate);
                            SharedPreferences myPrefs = getSharedPreferences("lastPushDate", MODE_PRIVATE);
                            SharedPreferences.Editor editor = myPrefs.edit();
                            editor.putString("lastPushDate", str);
                            editor.apply();
                            submitTakeMoney();
                        }
                    })
                    .show();
        }
        else
        {
            //直接提交数据
            submitTakeMoney();
        }
    }
    /**
     * Builds a rounded dialog with a password field and the amount formatted with two decimals,
     * for example 12.5 shown as ￥12.50. OK hashes the password and sends the withdrawal request.
     */
    private void submitTakeMoney()
    {
        View view = getLayoutInflater().inflate(R.layout.dialog_input_pay_pwd, null);
        // 提示类型
        TextView tvHit = (TextView) view.findViewById(R.id.TextView01);
        tvHit.setText(R.string.RefundDetail_AgreeTakeOutMoneyTitle1);
        final EditText edtPayPwd=(EditText)view.findViewById(R.id.edtPayPwd);
        edtPayPwd.setText("");

        TextView tvMoney = (TextView) view.findViewById(R.id.tvMoney);
        tvMoney.setText(String.format("￥%.2f", totalMoney));

        final RoundDialog dlg = new RoundDialog(this,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, view,
                R.style.my_round_dialog);
        dlg.setCanceledOnTouchOutside(false);
        // 设置按钮监听
        TextView btnOK = (TextView) view.findViewById(R.id.btnOk);
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String payPwd=edtPayPwd.getText().toString();
                // An empty password keeps the dialog open and moves focus back to the field.
                if (payPwd.length()<=0)
                {
                    edtPayPwd.setFocusable(true);
                    edtPayPwd.requestFocus();
                    return;
                }
                // The dialog is closed before the request is sent; the result is reported only as
                // a toast.
                dlg.dismiss();

                HandlerThread handlerPlistChange=new HandlerThread(UserWithdrawActivity.this,true);
                handlerPlistChange.setCallback(new HandlerThread.StatusCallback()
                {
                    public void ProcessStatusSuccess(JSONObject jsonObj)
                    {
                        CommonUtils.showShortToast(UserWithdrawActivity.this,"提现申请提交成功");
                    }
                    @Override
                    public void ProcessStatusError(int rnSt,int code, String msg)
                    {
                        CommonUtils.showLongToast(UserWithdrawActivity.this,msg);
                    }
                });
                JSONObject inPackage=new JSONObject();
                try
                {
                    inPackage.put("userId", AppConstants.userName);
                    inPackage.put("userPwd", AppConstants.loginPwd);
                    inPackage.put("payPwd", CommonUtils.md5Hex(CommonUtils.md5Hex(CommonUtils.md5Hex(payPwd))));
                    inPackage.put("cardId", listCard.get(chosedCardPosition).get("id"));
                    inPackage.put("money",totalMoney+"");
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                handlerPlistChange.request(true,"setSellerWithdrewCash",inPackage.toString());
            }
        });
        TextView btnCancel = (TextView) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dlg.dismiss();
            }
        });
        TextView btnForgetPwd = (TextView) view.findViewById(R.id.btnForgetPwd);
        // The forgot-password link in the shared layout is hidden on this screen.
        btnForgetPwd.setVisibility(View.GONE);
        dlg.show();
    }
    /**
     * Shows the chosen card's name and number and hides the region and bank-name rows, which this
     * screen does not use.
     */
    private void updateUI()
    {
        ((TextView)findViewById(R.id.tvName)).setText(mapDefaultCard.get("name"));
        ((TextView)findViewById(R.id.tvCardNum)).setText(mapDefaultCard.get("number"));
        findViewById(R.id.cardRegionLayout).setVisibility(View.GONE);
        findViewById(R.id.bankNameLayout).setVisibility(View.GONE);
    }

    /**
     * Opens the card picker built from listCard, so it relies on the card list having loaded. Its
     * manage and add rows start other activities whose return restarts this screen.
     */
    public void bankCardSelectOnClick(View v)
    {
        View view = getLayoutInflater().inflate(R.layout.dialog_lian_bank,null);
        // 管理银行卡
        view.findViewById(R.id.manageButton).setVisibility(View.VISIBLE);
        view.findViewById(R.id.manageButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(UserWithdrawActivity.this,MyBankCardActivity.class);
                startActivityForResult(intent,REQUEST_MY_BANK_CARD);
            }
        });


        // 显示对话框
        final DialogLianBankSel dialog = new DialogLianBankSel(this, view);

        // 绑定加载数据
        ListView lv=(ListView)view.findViewById(R.id.lvBankList);
        // The adapter gets its own copy of the list, taken when the picker opens.
        lv.setAdapter(new MyLianBankAdapter(listCard));
        // 设置监听
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // Picking a row changes chosedCardPosition and the on-screen labels;
                // mapDefaultCard keeps the card from the initial load.
                chosedCardPosition = arg2;
                ((TextView)findViewById(R.id.tvName)).setText(listCard.get(chosedCardPosition).get("name"));
                ((TextView)findViewById(R.id.tvCardNum)).setText(listCard.get(chosedCardPosition).get("number"));
                dialog.dismiss();
            }
        });
        // 添加银行卡
        LinearLayout layAdd=(LinearLayout)view.findViewById(R.id.layNew);
        // The add-card row is hidden once five or more cards are bound.
        if (listCard.size()>=5)
        {
            layAdd.setVisibility(View.GONE);
        }
        else
        {
            layAdd.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(UserWithdrawActivity.this,AddBankCardActivity.class);
                    startActivityForResult(intent,REQUEST_ADD_BANK_CARD);
                    dialog.dismiss();
                }
            });
        }
        // 删除
        LinearLayout layDel=(LinearLayout)view.findViewById(R.id.layDel);
        // Deleting cards is not offered from this picker.
        layDel.setVisibility(View.GONE);

        dialog.show();
    }

    /**
     * Lists cards in the picker, showing each card's name, the end of its number and a check mark
     * on the chosen row.
     */
    private class MyLianBankAdapter extends BaseAdapter
    {
        List<Map<String,String>> mData;
        MyLianBankAdapter(List<Map<String,String>> data)
        {
            mData = new ArrayList< Map<String,String> >();
            mData.addAll(data);
        }
        @Override
        public int getCount()
        {
            return mData.size();
        }
        @Override
        public Object getItem(int position)
        {
            return mData.get(position);
        }
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        @Override
        public View getView( int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(UserWithdrawActivity.this);
                convertView = inflater.inflate(R.layout.list_bank_card, null);
            }
            ((TextView)convertView.findViewById(R.id.bankCardName)).setText(mData.get(position).get("name"));
            TextView tvBankNumber = (TextView)convertView.findViewById(R.id.bankCardNumber);
            String cardNumber = mData.get(position).get("number");
            // Only the last five characters are shown in brackets, so "6222020012345678" shows as
            // "(45678)".
            if (cardNumber.length()>5)
            {
                tvBankNumber.setText("(" + cardNumber.substring(cardNumber.length()-5)+")");
            }
            // The row at chosedCardPosition gets the "chose" drawable; every other row gets
            // "default_chose".
            if (chosedCardPosition == position)
            {
                convertView.findViewById(R.id.bankCardChoosed).setBackgroundResource(R.drawable.chose);
            }
            else
            {
                convertView.findViewById(R.id.bankCardChoosed).setBackgroundResource(R.drawable.default_chose);
            }
            return convertView;
        }

    }
    /**
     * Each digit handler forwards its key to showStar, which exists only after
     * payWithSixDigitPassword has run.
     */
    public void click0(View arg0)
    {
        showStar.input("0");
    }


    public void click1(View arg0)
    {
        showStar.input("1");
    }

    public void click2(View arg0)
    {
        showStar.input("2");
    }

    public void click3(View arg0)
    {
        showStar.input("3");
    }

    public void click4(View arg0)
    {
        showStar.input("4");
    }

    public void click5(View arg0)
    {
        showStar.input("5");
    }

    public void click6(View arg0)
    {
        showStar.input("6");
    }

    public void click7(View arg0)
    {
        showStar.input("7");
    }

    public void click8(View arg0)
    {
        showStar.input("8");
    }

    public void click9(View arg0)
    {
        showStar.input("9");
    }

    public void clickDelete(View arg0)
    {
        showStar.delete();
    }

    /**
     * Every branch finishes this activity and starts it again with the same intent. That reloads
     * the card list, balance and password status after adding or managing cards or changing the
     * payment password.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        if (resultCode==RESULT_OK)
        {
            switch (requestCode)
            {
                case REQUEST_CODE_ADD_BANK:
                    finish();
                    startActivity(getIntent());
                    break;
                default:
                    finish();
                    startActivity(getIntent());
            }
        }
        else
        {
            finish();
            startActivity(getIntent());
        }
    }

    @Override
    protected void onCreate(Bundle arg0)
    {
        super.onCreate(arg0);
        setContentView(R.layout.activity_user_withdraw);
        initTitle(getString(R.string.Title_Withdraw));
        setTitleMenu(null, null);
        moneyTotal = (TextView)findViewById(R.id.moneyTatol);
        // The text size is 14sp while the field is empty and the hint shows, and 26sp once text is
        // typed. The hint flag makes the size change only on the switch, not on every keystroke.
        moneyTotal.addTextChangedListener(new TextWatcher() {
            boolean hint = true;
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() == 0) {
                    hint = true;
                    moneyTotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else if (hint) {
                    hint = false;
                    moneyTotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.btnSubmit).setSelected(true);
        //设置要验证的内容
        moneyTotal.setFilters(new InputFilter[] {new CurrencyFormatInputFilter()});

        // The three requests run independently, and the order of their replies is not fixed.
        getSellerCardAction();
        getMoneyTotal();
        //是否有密码
        doSearchProvince();
    }
    /**
     * Rejects any edit whose result would not be a money amount with at most two decimals. The
     * pattern accepts "", "0", "12", "12.", ".5" and "12.34", and rejects "012" and "1.234".
     */
    public class CurrencyFormatInputFilter implements InputFilter
    {
        Pattern mPattern;

        public CurrencyFormatInputFilter()
        {
            mPattern = Pattern.compile("(0|[1-9]+[0-9]*)?(\\.[0-9]{0,2})?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            // Builds the text as it would look after the edit: the part before the change, the new
            // input, then the part after it.
            String str = dest.subSequence(0, dstart) + source.toString() + dest.subSequence(dend, dest.length());
            Matcher matcher = mPattern.matcher(str);
            if (!matcher.matches())
                return dest.subSequence(dstart, dend);
            return null;
        }
    }

    /**
     * Fills the amount field with the full balance string from getUserMoney.
     */
    public void setTakeAllMoney(View v)
    {
        ((TextView)findViewById(R.id.moneyTatol)).setText(cashTotal);
    }
    /**
     * The amount is checked against the balance first, and only then against the allowed range,
     * before the password flow starts.
     */
    public void submit(View view)
    {
        final String bankName = ((EditText)findViewById(R.id.bankCardName)).getText().toString();
        Double didIntaMoney = CommonUtils.roundStringToTwoDecimals(((EditText)findViewById(R.id.moneyTatol)).getText().toString());
        totalMoney = didIntaMoney;
        // An amount above the balance stops here with its own message.
        if (didIntaMoney > CommonUtils.roundStringToTwoDecimals(cashTotal))
        {
            CommonUtils.showShortToast(UserWithdrawActivity.this,"提现金额不能大于可提现金额");
            return;
        }
        // Both limits are inclusive, so 5 and 50000 pass while 4.99 or 50000.01 are refused.
        if (didIntaMoney < 5 || didIntaMoney > 50000)
        {
            CommonUtils.showShortToast(UserWithdrawActivity.this,"请输入提现范围内的金额");
        }
        else
        {//提现
            payPasswordType();
        }
    }
}
