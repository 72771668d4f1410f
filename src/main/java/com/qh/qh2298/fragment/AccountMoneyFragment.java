/*
 * Shows the user's account balances and links to bank cards, withdrawals and the two history
 * screens. When the view is created it starts three separate server requests for the balance, a
 * charge notice and the real-name authentication status, each sending the stored user id and
 * password. Their callbacks fill mapMoney, show the notice banner and set iAuthStatus. Balances
 * reach the screen through RefreshUi, which sets target values on three DynChangeTextView fields,
 * resets their text to 0.00, and 250 ms later has mHandler start their animation. A withdrawal
 * needs iAuthStatus to be 1, and returning from the authentication screen queries the status
 * again.
 */
package com.qh.qh2298.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qh.common.AppConstants;
import com.qh.qh2298.AccountMoneyFragmentActivity;
import com.qh.qh2298.CertifAuthActivity;
import com.qh.qh2298.MyBankCardActivity;
import com.qh.qh2298.R;
import com.qh.qh2298.UserMoneyHistoryActivity;
import com.qh.qh2298.UserWithdrawActivity;
import com.qh.qh2298.UserWithdrawHistoryActivity;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.BaseFragment;
import com.qh.widget.DynChangeTextView;
import com.qh.widget.MyAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountMoneyFragment extends BaseFragment implements View.OnClickListener
        , AccountMoneyFragmentActivity.UpdateUserMoneyListener {
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            for (DynChangeTextView view : mListeners) {
                view.startAnimating();
            }
        }
    };
    /**
     * Null until the first successful getUserMoney reply, which builds a new map and then calls
     * RefreshUi.
     */
    private Map<String, String> mapMoney;
    private DynChangeTextView tvSumMoney, tvUsableMoney, tvFreezeMoney;
    /**
     * The views to animate on the next mHandler message; RefreshUi clears it before adding the
     * three views, so repeated refreshes never queue a view twice.
     */
    private List<DynChangeTextView> mListeners = new ArrayList<>();
    private LinearLayout layDispAll;
    private FrameLayout layAll;
    /**
     * Last notice text received; it stays empty when the server sends none.
     */
    private String noticeMessage = "";

    /**
     * Asks the server for its notify data and, when notifyCharge is non-empty, shows that text in
     * the popUpMessage view. The error callback is empty, so on failure the view stays as it was.
     */
    private void getNoticeMessage() {
        HandlerThread handlerThread = new HandlerThread(getActivity(), true);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jsonResult) throws Exception {
                // returnData is first read as a string only to test that it is non-empty; an empty
                // value skips all parsing.
                if (jsonResult.getString("returnData").length() > 0) {
                    JSONObject json = jsonResult.getJSONObject("returnData");
                    if (json.getString("notifyCharge") != null && !json.getString("notifyCharge").equals("")) {
                        noticeMessage = json.getString("notifyCharge");
                        getView().findViewById(R.id.popUpMessage).setVisibility(View.VISIBLE);
                        ((TextView) getView().findViewById(R.id.popUpMessage)).setText(noticeMessage);
                    }
                    if (json.getString("switchCharge") != null) {
                        json.getString("switchCharge").equals("1");
                    }
                }
            }

            @Override
            public void ProcessStatusError(int what, int errCode, String errMessage) {
            }
        });

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("userId", AppConstants.userName);
            jsonRequest.put("userPwd", AppConstants.loginPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handlerThread.request(false, "getServerNotify", jsonRequest.toString());
    }

    /**
     * Real-name authentication status; it stays 0 until getUserAuthStatus succeeds, and only the
     * value 1 lets the withdraw row go through.
     */
    int iAuthStatus = 0;

    /**
     * Unlike the other two requests, this one builds its HandlerThread from the fragment itself.
     * It runs when the view is created and again after the authentication screen returns.
     */
    private void getUserAuthStatus() {
        HandlerThread handlerThread = new HandlerThread(this);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jsonResult) throws Exception {
                if (jsonResult.has("returnData")) {
                    JSONObject json = jsonResult.getJSONObject("returnData");
                    iAuthStatus = CommonUtils.parseIntSafe(json.getString("status"));
                }
            }

            @Override
            public void ProcessStatusError(int what, int errCode, String errMessage) {
            }
        });

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("userId", AppConstants.userName);
            jsonRequest.put("userPwd", AppConstants.loginPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handlerThread.request(false, "getIdCardAuthStatus", jsonRequest.toString());
    }

    /**
     * Loads the balances while HandlerThread shows a loading state, copies four fields into a new
     * mapMoney and calls RefreshUi. RefreshUi shows mnyCash in tvFreezeMoney and does not read
     * mnyFreeze.
     */
    private void getUserMoneyAction() {
        HandlerThread handlerThread = new HandlerThread(getActivity());
        // layAll and layDispAll must already be assigned; onCreateView sets them before it calls
        // this method.
        handlerThread.bindLoadingView(layAll, layDispAll);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jsonResult) throws Exception {

                if (jsonResult.getString("returnData").length() > 0) {
                    JSONObject json = jsonResult.getJSONObject("returnData");
                    // A fresh map on each reply, so a later reply replaces the earlier values
                    // instead of merging with them.
                    mapMoney = new HashMap<>();
                    mapMoney.put("money", json.getString("money"));
                    mapMoney.put("mnyAll", json.getString("mnyAll"));
                    mapMoney.put("mnyFreeze", json.getString("mnyFreeze"));
                    mapMoney.put("mnyCash", json.getString("mnyCash"));
                    RefreshUi();
                }
            }

            @Override
            public void ProcessStatusError(int what, int errCode, String errMessage) {
            }
        });
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("userId", AppConstants.userName);
            jsonRequest.put("userPwd", AppConstants.loginPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handlerThread.requestWithLoading(true, "getUserMoney", jsonRequest.toString());
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void RefreshUi() {
        tvSumMoney.setValue(CommonUtils.parseDoubleSafe(mapMoney.get("mnyAll")));
        tvSumMoney.setText("0.00");
        tvUsableMoney.setValue(CommonUtils.parseDoubleSafe(mapMoney.get("money")));
        tvUsableMoney.setText("0.00");
        tvFreezeMoney.setValue(CommonUtils.parseDoubleSafe(mapMoney.get("mnyCash")));
        tvFreezeMoney.setText("0.00");
        mListeners.clear();
        mListeners.add(tvSumMoney);
        mListeners.add(tvUsableMoney);
        mListeners.add(tvFreezeMoney);
        mHandler.sendEmptyMessageDelayed(0, 250);
    }

    @Override
    public void onClick(View view) {
        // Routes taps on the four entry rows; only the withdraw row has a precondition.
        Intent intent;
        switch (view.getId()) {
            case R.id.layMyCard:
                intent = new Intent(getActivity(), MyBankCardActivity.class);
                startActivity(intent);
                break;
            case R.id.layWithdraw:
                // Withdrawal requires a completed real-name authentication
                if (iAuthStatus != 1) {
                    // iAuthStatus is still 0 while the status request is in flight, so a tap
                    // before it returns also shows this dialog. The dialog cannot be cancelled, so
                    // it closes only through one of its two buttons.
                    new MyAlertDialog.Builder(getContext())
                            .setTitle(getString(R.string.Alert_Information))
                            .setMessage("您还未完成实名认证 \n 现在进行实名认证吗？")
                            .setPositiveButton(getResources().getString(R.string.Alert_Ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Intent intent = new Intent(getActivity(), CertifAuthActivity.class);
                                            // Started from the fragment, so this fragment's
                                            // onActivityResult receives REQUEST_CODE_NAME_Velidate
                                            // and queries the status again.
                                            startActivityForResult(intent, REQUEST_CODE_NAME_Velidate);
                                        }
                                    })
                            .setNegativeButtonText(getString(R.string.Alert_Cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                            .setCancelable(false)
                            .show();
                    return;
                }

                intent = new Intent(getActivity(), UserWithdrawActivity.class);
                // Started from the host activity with request code 100, so the result goes to the
                // activity, not to this fragment's onActivityResult.
                getActivity().startActivityForResult(intent, 100);
                break;
            case R.id.layMoneyHistory:
                intent = new Intent(getActivity(), UserMoneyHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.layWithdrawHistory:
                intent = new Intent(getActivity(), UserWithdrawHistoryActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Request code for the authentication screen; onActivityResult matches on it.
     */
    private static final int REQUEST_CODE_NAME_Velidate = 102;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The status is queried again whatever resultCode is, so a cancelled authentication also
        // sends a request.
        if (requestCode == REQUEST_CODE_NAME_Velidate) {
            getUserAuthStatus();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_account_money, null);
        layAll = (FrameLayout) myView.findViewById(R.id.layAll);
        layDispAll = (LinearLayout) myView.findViewById(R.id.layDispAll);
        tvSumMoney = (DynChangeTextView) myView.findViewById(R.id.tvSumMoney);
        tvUsableMoney = (DynChangeTextView) myView.findViewById(R.id.tvUsableMoney);
        tvFreezeMoney = (DynChangeTextView) myView.findViewById(R.id.tvLimitMoney);
        myView.findViewById(R.id.layMyCard).setOnClickListener(this);
        myView.findViewById(R.id.layWithdraw).setOnClickListener(this);
        myView.findViewById(R.id.layMoneyHistory).setOnClickListener(this);
        myView.findViewById(R.id.layWithdrawHistory).setOnClickListener(this);
        // The requests start only after every view field is assigned, because the balance request
        // binds layAll and layDispAll and its reply writes to the three text views.
        getUserMoneyAction();
        getNoticeMessage();
        getUserAuthStatus();
        return myView;
    }

    public void chargeAccount(View view) {

    }

    @Override
    public void onUpdateUserMoney() {
        getUserMoneyAction();
    }
}
