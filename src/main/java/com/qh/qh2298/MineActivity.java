/*
 * Shows the account tab: a header with the user's avatar and name, order-status badges, three
 * collection counters and a set of shortcuts to other screens. onCreate binds the views and wires
 * the clicks. Each onResume repaints the form from AppConstants.isLogin through
 * refreshFormWithLoginStatus. When logged in, it also fires three server requests whose callbacks
 * fill the badges and the counters and decide whether the room-management row shows. The four
 * badge counts and bLoadOrderStatics stay in fields, so a later resume can repaint the last
 * fetched numbers before new replies arrive. Login is started with REQUEST_CODE_LOGIN, but
 * onActivityResult does nothing with it; the refresh comes from onResume when this screen returns.
 */
package com.qh.qh2298;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.qh.qh2298.util.UiUtils;
import com.app.utils.CommonUtils;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.MyActivity;
import com.qh.widget.MyChangeScrollView;

import java.net.URLDecoder;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the "mine" tab. Each item routed to onClick sends the user to login while
 * AppConstants.isLogin is false, and to its own screen otherwise.
 */
public class MineActivity extends MyActivity implements View.OnClickListener {
    /**
     * Badges over the pay, send, receive and refund entries, filled by doOrderStatisticsAction and
     * blanked while logged out.
     */
    TextView txtNumPay;
    TextView txtNumSend;
    TextView txtNumReceive;
    TextView txtNumRefund;
    /**
     * Counters for collected products, collected sellers and the browsing trace; they show "--"
     * while logged out and the decoded server text otherwise.
     */
    private TextView tv_product_num;
    private TextView tv_seller_num;
    private TextView tv_my_track;
    /**
     * Set to this in onCreate and used by the request callbacks and by UiUtils when drawing
     * badges.
     */
    private Context context;
    LinearLayout layOrderPay;
    LinearLayout layOrderSend;
    LinearLayout layOrderReceive;

    /**
     * Request codes passed with startActivityForResult; onActivityResult does not branch on either
     * of them.
     */
    public final static int REQUEST_CODE_LOGIN = 1;
    public final static int REQUEST_CODE_MORE = 2;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        context = this;

        txtNumPay = (TextView) findViewById(R.id.txtNumPay);
        txtNumSend = (TextView) findViewById(R.id.txtNumSend);
        txtNumReceive = (TextView) findViewById(R.id.txtNumReceive);
        txtNumRefund = (TextView) findViewById(R.id.txtNumRefund);
        tv_product_num = (TextView) findViewById(R.id.product_num);
        tv_seller_num = (TextView) findViewById(R.id.seller_num);
        tv_my_track = (TextView) findViewById(R.id.my_track);
        layOrderPay = (LinearLayout) findViewById(R.id.layOrderPay);
        layOrderSend = (LinearLayout) findViewById(R.id.layOrderSend);
        layOrderReceive = (LinearLayout) findViewById(R.id.layOrderReceive);


        // Pushes the top bar down by the status bar height so its content sits below the status
        // bar; the cast requires layTitleTop to sit inside a RelativeLayout, or it throws
        // ClassCastException.
        LinearLayout layTitle = (LinearLayout) findViewById(R.id.layTitleTop);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layTitle.getLayoutParams();
        layoutParams.topMargin = CommonUtils.getStatusBarHeight(context);
        layTitle.setLayoutParams(layoutParams);


        // Empties the title and its background, then registers the title bar and the avatar with
        // the scroll view; viewTitle is hidden on this screen.
        TextView txtTitleName = (TextView) findViewById(R.id.txtTitle);
        txtTitleName.setText("");
        RelativeLayout layTitle2 = (RelativeLayout) findViewById(R.id.layTitle);
        layTitle2.setBackground(getResources().getDrawable(R.color.nil));
        ImageView ivUserIcon = (ImageView) findViewById(R.id.ivUserIcon);

        MyChangeScrollView scrollView1 = (MyChangeScrollView) findViewById(R.id.scrollView1);
        scrollView1.setupTitleView(layTitle2);
        scrollView1.setupByWhichView(ivUserIcon);
        View viewTitle = (View) findViewById(R.id.viewTitle);
        viewTitle.setVisibility(View.GONE);


        layOrderPay.setOnClickListener(this);
        layOrderSend.setOnClickListener(this);
        layOrderReceive.setOnClickListener(this);


        // The title's back button is reused with a different icon to open MoreActivity for result
        // with REQUEST_CODE_MORE and no extras.
        ImageButton btnTitleBack = (ImageButton) findViewById(R.id.btnTitleBack);
        btnTitleBack.setImageResource(R.drawable.icon_mine_setting);
        btnTitleBack.setVisibility(View.VISIBLE);
        btnTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.startActivityForResultWithExtras(MineActivity.this, MoreActivity.class, REQUEST_CODE_MORE,
                        new BasicNameValuePair[0]);
            }
        });

        setTitleMsgHome();

        ivUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login opens only when isLogin is false, the same flag onResume treats as
                // the logged-in state.
                if (!AppConstants.isLogin) {
                    Intent intent = new Intent(MineActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(intent, REQUEST_CODE_LOGIN);
                }
            }
        });

        // Tapping the name behaves exactly like tapping the avatar, so either header element leads
        // to login.
        TextView txtUserName = (TextView) findViewById(R.id.txtUserName);
        txtUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppConstants.isLogin) {
                    Intent intent = new Intent(MineActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(intent, REQUEST_CODE_LOGIN);
                }
            }
        });

        // The room-management row and viewRoomMgr start hidden and only getLiveRoomMgr can show
        // them, when the server lists at least one room.
        findViewById(R.id.layRoomMgr).setVisibility(View.GONE);
        findViewById(R.id.viewRoomMgr).setVisibility(View.GONE);

        findViewById(R.id.btnAllOrder).setOnClickListener(this);
        findViewById(R.id.btnRefund).setOnClickListener(this);
        findViewById(R.id.foodCollect).setOnClickListener(this);
        findViewById(R.id.shop_Collect).setOnClickListener(this);
        findViewById(R.id.mine_Trace).setOnClickListener(this);
        findViewById(R.id.layRoomMgr).setOnClickListener(this);
        findViewById(R.id.layLiveDynamic).setOnClickListener(this);
        findViewById(R.id.btnMyFavorCard).setOnClickListener(this);
        findViewById(R.id.btnMyReceiveAddr).setOnClickListener(this);
        findViewById(R.id.btnUserMoney).setOnClickListener(this);
        findViewById(R.id.btnUserSafe).setOnClickListener(this);
        findViewById(R.id.btnMyCustomer).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getParent is null when this activity is not hosted by another, and the parent calls are
        // then skipped; a non-null parent must be a MainActivity, or the cast throws.
        MainActivity mainActivity = (MainActivity) getParent();
        if (null != mainActivity) {
            mainActivity.setStatusBarColor(0, true);
            mainActivity.refreshShopcartNums();
            mainActivity.refreshMessageNums();
        }

        // Paints the form from cached state first, then starts the three fetches only while logged
        // in; their callbacks later overwrite the cached values.
        boolean bLogined = AppConstants.isLogin;
        refreshFormWithLoginStatus(bLogined);

        if (AppConstants.isLogin) {
            doOrderStatisticsAction();
            getUserStatistics();
            getLiveRoomMgr();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Becomes true after a success reply from either doOrderStatisticsAction or getUserStatistics;
     * until then refreshFormWithLoginStatus shows empty badges instead of the zero defaults.
     */
    private boolean bLoadOrderStatics = false;
    /**
     * Last parsed order counts, starting at 0; refreshFormWithLoginStatus reuses them on later
     * resumes.
     */
    private int numsPay = 0;
    private int numsSend = 0;
    private int numsReceive = 0;
    private int numsRefund = 0;

    /**
     * Posts userId and userPwd from AppConstants to getOrderStatistics; the success callback
     * stores and shows each count found in returnData.
     */
    private void doOrderStatisticsAction() {
        HandlerThread httpRequest = new HandlerThread(this);
        httpRequest.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jsonObject) throws Exception {
                // getString yields returnData as text, so an empty string skips all parsing; a
                // missing returnData key makes getString throw, which leaves the callback through
                // its throws clause.
                if (jsonObject.getString("returnData").length() > 0) {
                    jsonObject = jsonObject.getJSONObject("returnData");
                    if (jsonObject.has("numsPay")) {
                        // A key absent from the reply leaves its previous count and badge
                        // untouched, so stale numbers can remain from an earlier reply.
                        numsPay = CommonUtils.parseIntOrZero(jsonObject.getString("numsPay"));
                        UiUtils.displayTopRightNums(context, txtNumPay, numsPay);
                    }
                    if (jsonObject.has("numsSend")) {
                        numsSend = CommonUtils.parseIntOrZero(jsonObject.getString("numsSend"));
                        UiUtils.displayTopRightNums(context, txtNumSend, numsSend);
                    }
                    if (jsonObject.has("numsReceive")) {
                        numsReceive = CommonUtils.parseIntOrZero(jsonObject.getString("numsReceive"));
                        UiUtils.displayTopRightNums(context, txtNumReceive, numsReceive);
                    }
                    if (jsonObject.has("numsRefund")) {
                        numsRefund = CommonUtils.parseIntOrZero(jsonObject.getString("numsRefund"));
                        UiUtils.displayTopRightNums(context, txtNumRefund, numsRefund);
                    }
                }
                // Set even when returnData was empty, so later repaints show the stored counts,
                // zeros included.
                bLoadOrderStatics = true;
            }

            // Failures are ignored and the badges keep whatever they showed before.
            @Override
            public void ProcessStatusError(int what, int status, String sError) {
            }
        });
        JSONObject json = new JSONObject();
        try {
            json.put("userId", AppConstants.userName);
            json.put("userPwd", AppConstants.loginPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpRequest.request(false, "getOrderStatistics", json.toString());
    }

    /**
     * Same request pattern as doOrderStatisticsAction against getUserStatistics, but the three
     * counters get URL-decoded text rather than parsed integers.
     */
    private void getUserStatistics() {
        HandlerThread httpRequest = new HandlerThread(this);
        httpRequest.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jsonObject) throws Exception {
                if (jsonObject.getString("returnData").length() > 0) {
                    jsonObject = jsonObject.getJSONObject("returnData");
                    if (jsonObject.has("numsCollet")) {
                        String msg = jsonObject.getString("numsCollet");
                        // URLDecoder.decode turns %xx escapes and '+' into characters, e.g.
                        // "1%2B2" becomes "1+2"; a malformed escape throws and ends the callback
                        // early.
                        msg = URLDecoder.decode(msg, "UTF-8");
                        // isLogin is read again when the reply arrives, so a reply that comes
                        // after isLogin became false keeps the "--" placeholder.
                        if (!AppConstants.isLogin) {
                            tv_product_num.setText("--");
                        } else {
                            tv_product_num.setText(msg);
                        }
                    }
                    if (jsonObject.has("numsSeller")) {
                        String msg = jsonObject.getString("numsSeller");
                        msg = URLDecoder.decode(msg, "UTF-8");
                        if (!AppConstants.isLogin) {
                            tv_seller_num.setText("--");
                        } else {
                            tv_seller_num.setText(msg);
                        }
                    }
                    if (jsonObject.has("numsTrace")) {
                        String msg = jsonObject.getString("numsTrace");
                        msg = URLDecoder.decode(msg, "UTF-8");
                        if (!AppConstants.isLogin) {
                            tv_my_track.setText("--");
                        } else {
                            tv_my_track.setText(msg);
                        }
                    }
                }
                bLoadOrderStatics = true;
            }

            @Override
            public void ProcessStatusError(int what, int status, String sError) {
            }
        });
        JSONObject json = new JSONObject();
        try {
            json.put("userId", AppConstants.userName);
            json.put("userPwd", AppConstants.loginPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpRequest.request(false, "getUserStatistics", json.toString());
    }

    /**
     * Sends an empty JSON object to /api/live/manageroomlist through requestWithType with the
     * argument 2; unlike the two other requests, its body has no credentials.
     */
    private void getLiveRoomMgr() {
        HandlerThread httpRequest = new HandlerThread(context);
        httpRequest.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jsonObject) throws Exception {
                // getJSONArray throws if data is missing or not an array, and the rows then stay
                // as they were; an empty array hides both views, and one or more rooms show them.
                JSONArray jsonData = jsonObject.getJSONArray("data");
                findViewById(R.id.layRoomMgr).setVisibility(jsonData.length() > 0 ? View.VISIBLE
                        : View.GONE);
                findViewById(R.id.viewRoomMgr).setVisibility(jsonData.length() > 0 ? View.VISIBLE
                        : View.GONE);
            }

            @Override
            public void ProcessStatusError(int what, int status, String sError) {
            }
        });
        JSONObject json = new JSONObject();
        httpRequest.requestWithType(false, "/api/live/manageroomlist",
                2, json.toString());
    }

    /**
     * Repaints the header, badges and counters from cached state and AppConstants only, without
     * any network call.
     */
    private void refreshFormWithLoginStatus(boolean bLogined) {
        // 用户图标
        ImageView ivIcon = (ImageView) findViewById(R.id.ivUserIcon);

        // 用户名
        TextView txtUserName = (TextView) findViewById(R.id.txtUserName);

        if (bLogined) { // 已登录
            // 用户图标
            if ((!AppConstants.userImage.equals(""))) {
                GlideUtils.loadImageWithPlaceholder(this, AppConstants.userImage,
                        R.drawable.user_no_image, ivIcon);
            }

            // 用户名
            txtUserName.setText(AppConstants.dispName);


            // 我的订单
            LinearLayout layUserCenter = (LinearLayout) findViewById(R.id.layUserCenter);
            layUserCenter.setVisibility(View.VISIBLE);

            // Cached counts are shown once a statistics reply has succeeded; before that the
            // badges stay empty rather than showing 0.
            if (bLoadOrderStatics) {
                UiUtils.displayTopRightNums(context, txtNumPay, numsPay);
                UiUtils.displayTopRightNums(context, txtNumSend, numsSend);
                UiUtils.displayTopRightNums(context, txtNumReceive, numsReceive);
                UiUtils.displayTopRightNums(context, txtNumRefund, numsRefund);
            } else {
                txtNumPay.setText("");
                txtNumSend.setText("");
                txtNumReceive.setText("");
                txtNumRefund.setText("");
            }
            findViewById(R.id.lineFavorite).setVisibility(View.VISIBLE);
            findViewById(R.id.foodCollect).setVisibility(View.VISIBLE);
            findViewById(R.id.shop_Collect).setVisibility(View.VISIBLE);
        } else { // 未登录
            GlideUtils.loadCircleResource(this, R.drawable.user_icon_without_login, ivIcon);
            txtUserName.setText(R.string.Mine_login);

            tv_product_num.setText("--");
            tv_seller_num.setText("--");
            tv_my_track.setText("--");

            txtNumPay.setText("");
            txtNumSend.setText("");
            txtNumReceive.setText("");
            txtNumRefund.setText("");
            // Badge backgrounds are cleared only on this logged-out path; the logged-in path
            // leaves them to displayTopRightNums.
            txtNumPay.setBackground(null);
            txtNumSend.setBackground(null);
            txtNumReceive.setBackground(null);
            txtNumRefund.setBackground(null);

            // Hides the room-management row again on logout, even if an earlier reply showed it.
            findViewById(R.id.layRoomMgr).setVisibility(View.GONE);
            findViewById(R.id.viewRoomMgr).setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        if (!AppConstants.isLogin) {
            // Unlike the avatar and name listeners, this Intent carries no
            // FLAG_ACTIVITY_REORDER_TO_FRONT.
            Intent intent = new Intent(MineActivity.this, LoginActivity.class);
            startActivityForResult(intent, REQUEST_CODE_LOGIN);
            return;
        }

        // A switch on R.id values needs those ids to be compile-time constants, which holds in an
        // application module but not in an Android library module.
        switch (v.getId()) {
            case R.id.btnAllOrder: {
                Intent intent = new Intent(this, OrderListActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.btnRefund: {
                Intent intent = new Intent(this, RefundListActivity.class);
                startActivity(intent);
            }
            break;
            // Both collection entries open FavoriteFragmentActivity and differ only in the string
            // extra type: "1" here and "2" for shop_Collect.
            case R.id.foodCollect: {
                Intent intent = new Intent(this, FavoriteFragmentActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
            break;
            case R.id.shop_Collect: {
                Intent intent = new Intent(this, FavoriteFragmentActivity.class);
                intent.putExtra("type", "2");
                startActivity(intent);
            }
            break;
            case R.id.mine_Trace: {
                startActivity(new Intent(this, MineTraceActivity.class));
            }
            break;
            case R.id.layRoomMgr:
                CommonUtils.startActivityWithExtras(this,
                        LiveRoomMgrActivity.class, new BasicNameValuePair[0]);
                break;
            case R.id.layLiveDynamic:
                CommonUtils.startActivityWithExtras(this,
                        LiveDynamicActivity.class, new BasicNameValuePair[0]);
                break;
            case R.id.btnMyFavorCard: {
                Intent intent = new Intent(this, MyFavourActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.btnMyReceiveAddr: {
                Intent intent = new Intent(this, AddressSelActivity.class);
                // type is put here as an int, while the collection screens receive a String under
                // the same key, so each receiver must read it with the matching getter.
                intent.putExtra("type", 1); // 1 管理收货地址
                startActivity(intent);
            }
            break;
            case R.id.btnUserMoney:
                CommonUtils.startActivity(this,
                        AccountMoneyFragmentActivity.class);
                break;
            case R.id.btnUserSafe:
                startActivity(new Intent(this, AccountCenterActivity.class));
                break;
            case R.id.btnMyCustomer:
                startActivity(new Intent(this, MyCustomerActivity.class));
                break;
            // The three status entries open OrderListActivity with the string filter "1", "2" or
            // "3"; btnAllOrder opens it with no filter.
            case R.id.layOrderPay: {
                Intent intent = new Intent(this, OrderListActivity.class);
                // 订单参数
                intent.putExtra("filter", "1");
                startActivity(intent);
            }
            break;
            case R.id.layOrderSend: {
                Intent intent = new Intent(this, OrderListActivity.class);
                // 订单参数
                intent.putExtra("filter", "2");
                startActivity(intent);
            }
            break;
            case R.id.layOrderReceive: {
                Intent intent = new Intent(this, OrderListActivity.class);
                // 订单参数
                intent.putExtra("filter", "3");
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }


}
