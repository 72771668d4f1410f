/*
 * Shows the user's bank cards in a list and lets them add cards, tick several cards to unbind, and
 * mark one card as default, with every server call made through a HandlerThread request. onCreate
 * picks the mode. With no "listCard" extra it fetches the cards through getSellerBankCard;
 * otherwise it shows the list it was given. It also asks for the real-name authentication status,
 * whose name and ID number are later passed to AddBankCardActivity. listCard backs the adapter,
 * listB holds the ids from the last fetch, and listC holds the ids ticked while bDeleteFlag
 * (unbind mode) is on. A successful add or edit result clears the list and fetches it again, and a
 * successful batch unbind restarts the activity.
 */
package com.qh.qh2298;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.app.utils.CommonUtils;
import com.app.utils.ViewHolder;
import com.qh.widget.BaseListAdapter;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBankCardActivity extends MyActivity{
    /**
     * Both request codes lead to the same clear-and-refetch in onActivityResult; they only tell
     * the results apart.
     */
    private static final int REQUEST_CODE_ADD = 100; // 添加银行卡
    private static final int REQUEST_CODE_EDIT = 101; // 设置默认银行卡和删除银行卡
    /**
     * The add button shows a toast instead of opening AddBankCardActivity once listCard reaches
     * this size.
     */
    private static final int MAX_BANK_CARD_NUMS = 5; // 银行卡最大数量
    /**
     * The adapter wraps the same listCard instance, so changing listCard and then calling
     * notifyDataSetChanged is enough to redraw the rows.
     */
    private MyBankCardAdapter adapter;
    private List<Map<String, String>> listCard;
    ListView lvCard;
    /**
     * True while unbind mode is on. The edit-menu button flips it, the adapter reads it to show
     * the tick column, and the bottom button reads it to choose between unbinding and adding.
     */
    private boolean bDeleteFlag=false;
    /**
     * Ids of the cards from the latest fetch. Only its size is read, to decide whether the edit
     * button may enter unbind mode and whether the empty hint is shown.
     */
    List listB=new ArrayList();
    /**
     * Ids of the cards ticked for unbinding, added and removed by the row tick buttons and cleared
     * when unbind mode is left.
     */
    List listC=new ArrayList();
    /**
     * Stays -1 until getIdCardAuthStatus succeeds; 1 means the user is authenticated.
     */
    private int iAuthStatus = -1; // 用户实名认证状态
    /**
     * Set only when the status is 1; otherwise it is still null when passed to
     * AddBankCardActivity, like userIdNo.
     */
    private String userName; // 用户真实姓名
    private String userIdNo; // 用户身份证号

    /**
     * The real list and adapter are assigned in onCreate, so neither may be used before it runs.
     */
    public MyBankCardActivity(){
        adapter=null;
        listCard=null;
    }

    // 删除银行卡
    private void delBankCard1(){
        // Unbinds every id in listC with one delBatBankCard request. Errors are ignored, so the
        // page stays as it was.
        HandlerThread thread = new HandlerThread(this);
        thread.setCallback(new HandlerThread.StatusCallback()
        {
            @Override
            public void ProcessStatusError(int status, int eType, String msg) {

            }

            @Override
            public void ProcessStatusSuccess(JSONObject reponse)
            {
                // 重新打开当前页面以刷新列表
                Intent intent = getIntent();
                // Finishing and then starting the same intent recreates the page, so onCreate runs
                // again with the original extras, keeps the same mode and fetches the list again.
                finish();
                startActivity(intent);
            }
        });

        JSONObject params = new JSONObject();
        // Each ticked id becomes its own object, e.g. listC ["12","15"] is sent as cardList
        // [{"id":"12"},{"id":"15"}].
        JSONArray listCardID= new JSONArray();
        for(int i=0;i<listC.size();i++) {
            JSONObject Object= new JSONObject();
            try {
                Object.put("id", listC.get(i).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listCardID.put(Object);
        }
        try {
            params.put("userId", AppConstants.userName);
            params.put("userPwd", AppConstants.loginPwd);
            params.put("cardList",listCardID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.toString();
        boolean bLoading = true;
        thread.request(bLoading, "delBatBankCard",  params.toString());
    }

    // 获取银行卡列表
    private void getSellerBankCardAction()
    {
        // Fetches the cards and appends them to listCard. Callers must clear listCard first, as
        // onActivityResult does, or the rows are duplicated. The loading state is bound to layAll
        // and layDispAll.
        HandlerThread thread = new HandlerThread(this);
        thread.bindLoadingView((FrameLayout) findViewById(R.id.layAll), (LinearLayout) findViewById(R.id.layDispAll));
        thread.setCallback(new HandlerThread.StatusCallback()
        {
            @Override
            public void ProcessStatusError(int status, int eType, String msg)
            {
            }

            @Override
            public void ProcessStatusSuccess(JSONObject reponse) throws Exception {
                // The name, type, owner and number fields are URL-decoded as UTF-8, while id,
                // image and default are kept as sent. A card without "owner" gets an empty owner
                // string.
                JSONArray jsonArray = reponse.getJSONObject("returnData").getJSONArray("cardList");
                // listB is rebuilt from scratch on every fetch, so its size always matches the
                // card count of the latest response.
                listB.clear();

                for(int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    Map<String, String> map = new HashMap<>();
                    map.put("id", jsonObject.getString("id"));
                    map.put("name", URLDecoder.decode(jsonObject.getString("name"), "UTF-8"));
                    map.put("image", jsonObject.getString("image"));
                    map.put("type", URLDecoder.decode(jsonObject.getString("type"), "UTF-8"));
                    if(jsonObject.has("owner")) {
                        map.put("owner", URLDecoder.decode(jsonObject.getString("owner"), "UTF-8"));
                    }
                    else {
                        map.put("owner", "");
                    }
                    map.put("type", URLDecoder.decode(jsonObject.getString("type"), "UTF-8"));
                    map.put("number", URLDecoder.decode(jsonObject.getString("number"), "UTF-8"));
                    map.put("default", jsonObject.getString("default"));

                    listCard.add(map);
                    listB.add(i,jsonObject.getString("id"));
                }
                // An empty response shows the noCardText hint. INVISIBLE hides the list but keeps
                // its space in the layout.
                if(listB.size() == 0) {
                    findViewById(R.id.noCardText).setVisibility(View.VISIBLE);
                    findViewById(R.id.lvBankCard1).setVisibility(View.INVISIBLE);
                }else{
                    findViewById(R.id.noCardText).setVisibility(View.GONE);
                    findViewById(R.id.lvBankCard1).setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();;
            }
        });

        JSONObject params = new JSONObject();
        try
        {
            params.put("userId", AppConstants.userName);
            params.put("userPwd", AppConstants.loginPwd);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        boolean bLoading = true;
        thread.requestWithLoading(bLoading,"getSellerBankCard", params.toString());
    }

    // 设置默认银行卡
    private void setBankCardDefault(final int position){
        // Makes the card at position the default. On success only the local flags are rewritten,
        // one entry "1" and the rest "0", and no refetch is done; errors leave the flags
        // unchanged.
        HandlerThread thread = new HandlerThread(this);
        thread.setCallback(new HandlerThread.StatusCallback()
        {
            @Override
            public void ProcessStatusError(int status, int eType, String msg) {

            }
            @Override
            public void ProcessStatusSuccess(JSONObject reponse)
            {
                // 刷新列表颜色状态
                for (int i = 0; i < listCard.size(); i++){
                    listCard.get(i).put("default", "0");
                }
                // position is the listCard index captured when the call was made, so the list must
                // not change order before the response arrives.
                listCard.get(position).put("default", "1");
                adapter.notifyDataSetChanged();
            }
        });
        JSONObject params = new JSONObject();
        try
        {
            params.put("userId", AppConstants.userName);
            params.put("userPwd", AppConstants.loginPwd);
            params.put("cardId", listCard.get(position).get("id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean bLoading = true;
        thread.request(bLoading,"setDefaultBankCard",  params.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK refreshes the list; a cancelled add or edit leaves it untouched.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case REQUEST_CODE_ADD:
                        listCard.clear();
                        getSellerBankCardAction();
                        break;

                    case REQUEST_CODE_EDIT:
                        listCard.clear();
                        getSellerBankCardAction();
                        break;
                }
                break;
        }
        // super is called for every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A "listCard" extra puts the page in selection mode, where the passed list is shown as is
        // and no fetch is made at start.
        listCard = (List<Map<String, String>>) getIntent().getSerializableExtra("listCard");
        setContentView(R.layout.activity_my_bank_card);
        // 没有传入银行卡列表时为“我的银行卡”页面，否则为选择银行卡
        boolean myBankCard = (listCard == null);
        if(listCard == null){
            listCard = new ArrayList<>();
        }

        if(myBankCard){
            initTitle(R.string.Title_BankCard);
        }else{
            initTitle(R.string.BankCard_SelBankTitle);
        }

        // The standard title menu is hidden and replaced by the edit button in menu_edit.
        setTitleMenu(null, null);
        findViewById(R.id.menu).setVisibility(View.GONE);

        findViewById(R.id.menu_edit).setVisibility(View.VISIBLE);
        findViewById(R.id.btnEditMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no fetched cards there is nothing to unbind, so unbind mode is not entered.
                if(listB.size()==0){
                    CommonUtils.showShortToast(MyBankCardActivity.this,"您还未绑定银行卡，请先绑定");
                    return;
                }
                // Leaving unbind mode restores the button text, the add icon and the add caption,
                // and drops any ticked ids. Entering it turns the bottom action into unbind. The
                // redraw below shows or hides the tick column either way.
                if(bDeleteFlag){
                    ((Button)findViewById(R.id.btnEditMenu)).setText("解绑");
                    findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.TextView01)).setText("添加银行卡");
                    listC.clear();
                    bDeleteFlag=!bDeleteFlag;
                }else{
                    ((Button)findViewById(R.id.btnEditMenu)).setText("完成");
                    findViewById(R.id.imageView1).setVisibility(View.GONE);
                    ((TextView)findViewById(R.id.TextView01)).setText("解绑");
                    bDeleteFlag=!bDeleteFlag;
                }
                adapter.notifyDataSetChanged();
            }
        });

        lvCard = (ListView) findViewById(R.id.lvBankCard1);
        // The adapter receives the same list object that the fetch appends to.
        adapter = new MyBankCardAdapter(this, listCard);
        lvCard.setAdapter(adapter);

        // Only "My Bank Card" mode loads the list from the server at start.
        if(myBankCard){
            getSellerBankCardAction();
        }

        findViewById(R.id.layAddBank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In unbind mode this button submits listC, and at least one card must be ticked.
                if(bDeleteFlag){
                    if(listC.size()>0) {
                        delBankCard1();
                    }else{
                        CommonUtils.showShortToast(MyBankCardActivity.this,"未勾选银行卡，请选择解绑的银行卡。");
                        return;
                    }
                }else {
                    // Adding is blocked only when listCard holds MAX_BANK_CARD_NUMS or more
                    // entries. In selection mode the count is taken from the passed list.
                    if (listCard.size() >= MAX_BANK_CARD_NUMS) {
                        CommonUtils.showShortToast(MyBankCardActivity.this, getString(R.string.BankCard_MaxBankNums));
                    } else {
                        // userIdNo and userName come from the authentication query and are still
                        // null if it has not yet returned status 1.
                        CommonUtils.startActivityForResultWithExtras(MyBankCardActivity.this,
                                AddBankCardActivity.class, REQUEST_CODE_ADD, new BasicNameValuePair[]{
                                        new BasicNameValuePair("userIdNo", userIdNo),
                                        new BasicNameValuePair("userName", userName)});
                    }
                }
            }
        });

        // 查询实名认证状态
        HandlerThread thread = new HandlerThread(this, true);
        // An error shows the server message in a long toast, and the page stays open.
        thread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int status, int eType, String msg) {
                CommonUtils.showLongToast(MyBankCardActivity.this, msg);
            }

            @Override
            public void ProcessStatusSuccess(JSONObject reponse) throws Exception{
                // Only a response with returnData is handled; the status string goes through
                // parseIntSafe.
                if (reponse.has("returnData")) {
                    JSONObject jsonObject = reponse.getJSONObject("returnData");
                    iAuthStatus = CommonUtils.parseIntSafe(jsonObject.getString("status"));
                    if (iAuthStatus == 1){
                        userName = URLDecoder.decode(jsonObject.getString("name"), "UTF-8");
                        userIdNo = URLDecoder.decode(jsonObject.getString("number"), "UTF-8");
                    }else{

                        // Any status other than 1 shows a dialog that cannot be dismissed. Both
                        // buttons finish this page, and OK also opens CertifAuthActivity.
                        new MyAlertDialog.Builder(MyBankCardActivity.this)
                                .setTitle(getString(R.string.Alert_Information))
                                .setMessage("您还未进行实名认证 \n 现在进行实名认证吗？")
                                .setPositiveButton(getResources().getString(R.string.Alert_Ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                                CommonUtils.startActivity(MyBankCardActivity.this, CertifAuthActivity.class);
                                            }
                                        }).setNegativeButton(
                                        getString(R.string.Alert_Cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }).setCancelable(false).show();
                    }
                }
            }
        });

        JSONObject params = new JSONObject();
        try
        {
            params.put("userId", AppConstants.userName);
            params.put("userPwd", AppConstants.loginPwd);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        thread.request(true,"getIdCardAuthStatus", params.toString());
    }

    private class MyBankCardAdapter extends BaseListAdapter{

        MyBankCardAdapter(Context context, List<Map<String, String>> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // ViewHolder.get reuses convertView when it can, so every view state set below must be
            // set again on each bind.
            ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.list_my_bank_card);
            LinearLayout layCardInfor = (LinearLayout) holder.findView(R.id.layCardInfor);
            ImageView ivBankLogo = (ImageView) holder.findView(R.id.ivBankLogo);
            TextView tvBankName = (TextView) holder.findView(R.id.tvBankName);
            TextView tvCardNum = (TextView) holder.findView(R.id.tvCardNum);
            ImageView defaultCard= (ImageView) holder.findView(R.id.choseButton);
            // The tick column is shown only in unbind mode.
            if(bDeleteFlag){
                holder.findView(R.id.choseButtonLayout).setVisibility(View.VISIBLE);
            }else{
                holder.findView(R.id.choseButtonLayout).setVisibility(View.GONE);
            }

            // The row logo is loaded as a circle, with icon_bank_card_defualt passed as the
            // default drawable.
            layCardInfor.setVisibility(View.VISIBLE);
            // 设置银行卡view
            GlideUtils.loadCircleImage(MyBankCardActivity.this, mList.get(position).get("image"),
                    R.drawable.icon_bank_card_defualt, ivBankLogo);

            tvBankName.setText(mList.get(position).get("name"));
            tvCardNum.setText(mList.get(position).get("number"));
            // Because rows are recycled, the tick image is worked out again from listC on each
            // bind rather than kept from a previous row.
            defaultCard.setBackground(getDrawable(listC.contains(mList.get(position).get("id"))
                    ? R.drawable.chose : R.drawable.default_chose));
            // 解绑模式下勾选或取消勾选银行卡
            defaultCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A tap outside unbind mode does nothing. Otherwise it toggles the id in listC
                    // and swaps the background. The background is also set from listC when a row
                    // is bound.
                    if(bDeleteFlag) {
                        if(listC.contains(mList.get(position).get("id"))){
                            view.setBackground(getDrawable(R.drawable.default_chose));
                            listC.remove(mList.get(position).get("id"));
                        }else{
                            view.setBackground(getDrawable(R.drawable.chose));
                            listC.add(mList.get(position).get("id"));
                        }
                    }

                }
            });
            return holder.getRootView();
        }
    }
}
