/*
 * Shows the user's bank cards in one of two modes, chosen by whether the launching intent carries
 * a "listCard" extra. Without the extra the screen manages cards: loadCards fetches them from the
 * server and appends a null placeholder that the adapter draws as an add-card row. The row
 * controls call setDefaultCard and deleteCard, which change the shared card list only after the
 * server reports success, then refresh the adapter. With the extra the screen only lets the user
 * pick one of the given cards and returns its position. Coming back successfully from the add-card
 * screen triggers another loadCards.
 */
package com.qh.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qh.image.ImageLoader;
import com.qh.qh2298.R;
import com.qh.utils.CommonUtils;
import com.qh.utils.HandlerThread;
import com.qh.utils.ViewHolder;
import com.qh.widget.BaseListAdapter;
import com.qh.widget.MyActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBankCardActivity extends MyActivity {

    /**
     * 对象初始化
     */
    private CardListAdapter cardAdapter = null;  //银行卡列表
    /**
     * Each card is a map of string fields: id, name, image, type, owner, number and default, where
     * "1" marks the default card. In manage mode the last entry is a null placeholder, so any code
     * that reads card fields must stop before the last index.
     */
    private List<Map<String,String>> cards = null;  //银行卡数组
    /**
     * Decided once in onCreate; both the item click handler and the adapter's getView branch on
     * it.
     */
    private boolean manageMode = true;      //管理模式:可添加、删除银行卡及设置默认银行卡;否则为选择模式

    private static final int REQUEST_ADD_CARD = 100;
    /**
     * Checked in the click handler before the add-card screen is opened.
     */
    private static final int MAX_CARDS = 5; //银行卡最多5张

    /**
     * onCreate方法
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When present, the "listCard" extra is the caller's list of card maps, and it switches
        // the screen to selection mode. Its absence means manage mode, starting from an empty list
        // that loadCards fills.
        super.onCreate(savedInstanceState);
        //接收参数
        this.cards = (List<Map<String,String>>) getIntent().getSerializableExtra("listCard");
        //加载布局文件
        setContentView(R.layout.activity_my_bank_card);
        //未传入银行卡列表时为管理模式
        this.manageMode = (this.cards==null);
        //赋值
        if (this.cards==null) {
            // An empty list lets the adapter be built right away; rows, including the trailing
            // placeholder, appear only after loadCards succeeds.
            this.cards = new ArrayList<Map<String,String>>();
        }
        //加载标题栏文字
        if (this.manageMode) {
            setTitleText(R.string.Title_BankCard);
        } else {
            setTitleText(R.string.BankCard_SelBankTitle);
        }
        //取消标题栏按钮图片
        setTitleButtonImages(null, null);
        //加载列表
        ListView lvBankCard = (ListView) findViewById(R.id.lvBankCard);
        // The adapter is built from the cards list, and every later change to that list is
        // followed by notifyDataSetChanged so the rows redraw.
        this.cardAdapter = new CardListAdapter(this, cards);
        lvBankCard.setAdapter(this.cardAdapter);
        //如果是管理模式,加载银行卡列表
        if (this.manageMode) loadCards();
        //为列表添加单击处理
        lvBankCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // In selection mode any row ends the screen. In manage mode only the last row, the
            // add-card placeholder, reacts here; card rows act through their own default and
            // delete controls set in getView.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPos, long itemId) {
                //如果是选择模式
                if (!manageMode) {
                    //返回所选择的银行卡,并终止当前页面
                    Intent intent = new Intent();
                    // The caller gets back the index into the list it passed in, not the card's
                    // server id.
                    intent.putExtra("pos", itemPos);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    //管理模式:如果点击的是添加银行卡按钮
                    if (itemPos==cards.size()-1) {
                        //检查银行卡数量是否大于上限
                        if (cards.size()>MAX_CARDS) {
                            // The size includes the placeholder. With 5 cards the list holds 6
                            // entries, 6 > 5, so this message shows. With 4 cards it holds 5
                            // entries, and the add screen opens instead.
                            Toast.makeText(MyBankCardActivity.this, getString(R.string.BankCard_MaxBankNums), Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            // Started for a result so that onActivityResult can reload the list
                            // once a card has been added; no extra parameters are passed.
                            CommonUtils.startForResult(MyBankCardActivity.this, AddBankCardActivity.class, REQUEST_ADD_CARD, new BasicNameValuePair[0]);
                        }
                    }
                }
            }
        });
    }

    /**
     * 添加银行卡返回后刷新银行卡列表
     * @param requestCode   请求代码
     * @param resultCode    返回代码
     * @param data          所返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //如果返回成功且请求代码为添加银行卡
        if (resultCode==RESULT_OK && requestCode==REQUEST_ADD_CARD) {
            // loadCards clears and refills the list with every card plus a new placeholder once
            // the reload succeeds.
            loadCards();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 加载银行卡列表
     */
    private void loadCards() {
        //处理ajax请求
        HandlerThread hander = new HandlerThread(this);
        hander.setLoadingViews((FrameLayout)findViewById(R.id.layAll), (LinearLayout)findViewById(R.id.layDispAll));
        hander.setStatusCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject data) throws Exception {
                //获取银行卡列表数据
                JSONArray jsonCards = data.getJSONObject("returnData").getJSONArray("cardList");
                // The list is cleared only inside the success callback, so a failed request leaves
                // the rows already shown. Clearing also drops the old placeholder before a new one
                // is appended at the end.
                cards.clear();
                for (int i = 0; i < jsonCards.length(); i++) {
                    JSONObject oCard = jsonCards.getJSONObject(i);
                    //建立数据类型
                    Map<String, String> item = new HashMap<String, String>();
                    item.put("id", oCard.getString("id"));
                    // Text fields arrive URL-encoded in UTF-8 and are decoded before display,
                    // while id, image and default are stored as received.
                    item.put("name", URLDecoder.decode(oCard.getString("name"), "UTF-8"));
                    item.put("image", oCard.getString("image"));
                    item.put("type", URLDecoder.decode(oCard.getString("type"), "UTF-8"));
                    // A card without an owner gets an empty string, so the adapter always has a
                    // string to pass to setText for the owner.
                    if (oCard.has("owner")) {
                        item.put("owner", URLDecoder.decode(oCard.getString("owner"), "UTF-8"));
                    } else {
                        item.put("owner", "");
                    }
                    item.put("type", URLDecoder.decode(oCard.getString("type"), "UTF-8"));
                    item.put("number", URLDecoder.decode(oCard.getString("number"), "UTF-8"));
                    // Kept as a string; the adapter and deleteCard both compare it with "1".
                    item.put("default", oCard.getString("default"));
                    cards.add(item);
                }
                //添加银行卡按钮作为最后一张银行卡
                cards.add(null);
                // The null appended just above is the add-card row, and both the adapter and the
                // click handler find it at the last index.
                cardAdapter.notifyDataSetChanged();
            }

            // This callback does nothing, so on failure the list stays as it was.
            @Override
            public void ProcessStatusError(int type, int status, String statusText) {
            }
        });
        JSONObject jsonData = new JSONObject();
        // Every request carries the session credentials from UserSession. A JSON error here is
        // only printed, and the request is still sent.
        try {
            jsonData.put("userId", UserSession.userId);
            jsonData.put("userPwd", UserSession.userPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike setDefaultCard and deleteCard, this request uses sendRequestWithLoading with the
        // loading views set above.
        hander.sendRequestWithLoading(true, "getSellerBankCard", jsonData.toString());
    }

    /**
     * 设置银行卡为默认银行卡
     * @param cardId
     */
    private void setDefaultCard(final int cardId) {
        //处理ajax请求
        HandlerThread hander = new HandlerThread(this);
        // cardId is a position in cards, passed from getView, not the card's server id; that id is
        // read from the map when the request body is built below. Local flags change only after
        // the server confirms.
        hander.setStatusCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject data) throws Exception {
                //设置所有银行卡的默认属性为否
                for (int i = 0; i < cards.size()-1; i++) {
                    // The loop stops before the last index because that entry is the null
                    // placeholder, and calling put on it would throw. With 3 cards plus the
                    // placeholder, size is 4, so indices 0 to 2 are cleared.
                    cards.get(i).put("default", "0");
                }
                //设置所选择的银行卡为默认
                cards.get(cardId).put("default", "1");
                // Redraws the rows so the chosen card shows the checked icon and the other cards
                // get back their set-default click handler.
                cardAdapter.notifyDataSetChanged();
            }

            @Override
            public void ProcessStatusError(int type, int status, String statusText) {
            }
        });
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("userId", UserSession.userId);
            jsonData.put("userPwd", UserSession.userPwd);
            // The server identifies the card by the id field of the map at this position.
            jsonData.put("cardId", cards.get(cardId).get("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hander.sendRequest(true, "setDefaultBankCard", jsonData.toString());
    }

    /**
     * 删除银行卡
     * @param cardId
     */
    private void deleteCard(final int cardId) {
        //询问用户是否删除当前银行卡
        new AlertDialog.Builder(MyBankCardActivity.this)
            .setTitle(getString(R.string.Alert_Question))
            .setMessage(getString(R.string.UserMoney_DelHint))
            //如果确定,删除当前银行卡
            .setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
                // Runs only after the user confirms. The cancel button has a null listener, so it
                // just closes the dialog.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //处理ajax请求
                    HandlerThread hander = new HandlerThread(MyBankCardActivity.this);
                    hander.setStatusCallback(new HandlerThread.StatusCallback() {
                        @Override
                        public void ProcessStatusSuccess(JSONObject data) throws Exception {
                            //如果删除结果成功则删除银行卡
                            //如果是默认银行卡,重新读取银行卡
                            if (cards.get(cardId).get("default").equals("1")) {
                                // The default flag is read before removal, because afterwards the
                                // same index points at another card. When the removed card was the
                                // default, no remaining row carries the "1" flag, so the list is
                                // fetched again to show the server's flags. Otherwise, dropping
                                // the row is enough.
                                cards.remove(cardId);
                                cardAdapter.notifyDataSetChanged();
                                loadCards();
                            } else {
                                cards.remove(cardId);
                                cardAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void ProcessStatusError(int type, int status, String statusText) {
                        }
                    });
                    JSONObject jsonData = new JSONObject();
                    try {
                        jsonData.put("userId", UserSession.userId);
                        jsonData.put("userPwd", UserSession.userPwd);
                        // The id is read at confirm time, using the position captured when the row
                        // was bound.
                        jsonData.put("cardId", cards.get(cardId).get("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hander.sendRequest(true, "delBankCard", jsonData.toString());
                }
            })
            .setNeutralButton(getString(R.string.Alert_Cancel), null)
            .show();
    }

    /**
     * 列表
     */
    private class CardListAdapter extends BaseListAdapter {

        /**
         * 构造方法
         * @param context
         * @param items
         */
        CardListAdapter(Context context, List<Map<String,String>> items) {
            super(context, items);
        }

        /**
         * 为列表填写行数据
         * @param position
         * @param convertView
         * @param parent
         * @return
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // One row layout serves both card rows and the add-card row. Each bind sets the
            // visibility of every section explicitly, because ListView can pass in a row view that
            // was last used for the other kind of row.
            ViewHolder holder = ViewHolder.get(context, convertView, parent, R.layout.list_my_bank_card);
            LinearLayout layCardInfor = (LinearLayout)holder.getView(R.id.layCardInfor);
            ImageView ivBankLogo = (ImageView) holder.getView(R.id.ivBankLogo);
            TextView tvBankName = (TextView)holder.getView(R.id.tvBankName);
            TextView tvCardOwner = (TextView)holder.getView(R.id.tvCardOwner);
            TextView tvCardNum = (TextView)holder.getView(R.id.tvCardNum);
            TextView tvDefault = (TextView)holder.getView(R.id.tvDefault);
            TextView btnDel = (TextView)holder.getView(R.id.btnDel);
            View viewEdit = holder.getView(R.id.viewEdit);
            RelativeLayout layEdit = (RelativeLayout)holder.getView(R.id.layEdit);
            LinearLayout layAddBank = (LinearLayout)holder.getView(R.id.layAddBank);
            //如果是管理模式
            if (manageMode) {
                //如果是添加银行卡按钮
                if (position==items.size()-1) {
                    // In manage mode the last position is the null placeholder, so only the
                    // add-card section is shown and no map field is read.
                    layCardInfor.setVisibility(View.GONE);
                    viewEdit.setVisibility(View.GONE);
                    layEdit.setVisibility(View.GONE);
                    layAddBank.setVisibility(View.VISIBLE);
                } else {
                    layAddBank.setVisibility(View.GONE);
                    layCardInfor.setVisibility(View.VISIBLE);
                    viewEdit.setVisibility(View.VISIBLE);
                    layEdit.setVisibility(View.VISIBLE);
                    // The logo size comes from the bank_logo dimension resources, truncated to
                    // whole pixels by the int cast.
                    ImageLoader.loadImage("/shopapp/cache/", ivBankLogo, items.get(position).get("image"),
                            (int)context.getResources().getDimension(R.dimen.bank_logo_width),
                            (int)context.getResources().getDimension(R.dimen.bank_logo_height),
                            R.drawable.icon_bank_card_defualt, null
                    );
                    tvBankName.setText(items.get(position).get("name"));
                    tvCardOwner.setText(items.get(position).get("owner"));
                    tvCardNum.setText(items.get(position).get("number"));
                    //是否为默认银行卡
                    if (items.get(position).get("default").equals("1")) {
                        Drawable drawable= getResources().getDrawable(R.drawable.icon_check_rect_yes);
                        // setCompoundDrawables draws nothing without bounds, so the bounds are
                        // first set to the drawable's minimum size.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tvDefault.setCompoundDrawables(drawable, null, null, null);
                        // Removing the listener makes the default card's checkbox inert, and it
                        // also clears any listener left on a reused view by another row.
                        tvDefault.setOnClickListener(null);
                    } else {
                        Drawable drawable= getResources().getDrawable(R.drawable.icon_check_rect_no);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tvDefault.setCompoundDrawables(drawable, null, null, null);
                        // The listener captures this row's position, which setDefaultCard uses as
                        // the list index.
                        tvDefault.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //如果选择设置为默认银行卡
                                setDefaultCard(position);
                            }
                        });
                    }
                    //注册删除银行卡事件
                    btnDel.setOnClickListener(new View.OnClickListener() {
                        // Delete also works by position; deleteCard asks for confirmation before
                        // sending any request.
                        @Override
                        public void onClick(View view) {
                            //删除当前银行卡
                            deleteCard(position);
                        }
                    });
                }
            } else {
                // Selection mode has no placeholder and no edit controls, so every row shows only
                // the card details.
                viewEdit.setVisibility(View.GONE);
                layEdit.setVisibility(View.GONE);
                layAddBank.setVisibility(View.GONE);
                layCardInfor.setVisibility(View.VISIBLE);
                ImageLoader.loadImage("/shopapp/cache/", ivBankLogo, items.get(position).get("image"),
                        (int)context.getResources().getDimension(R.dimen.bank_logo_width),
                        (int)context.getResources().getDimension(R.dimen.bank_logo_height),
                        R.drawable.icon_bank_card_defualt, null
                );
                tvBankName.setText(items.get(position).get("name"));
                tvCardOwner.setText(items.get(position).get("owner"));
                tvCardNum.setText(items.get(position).get("number"));
            }

            //返回行视图
            return holder.getConvertView();
        }
    }

}
