/*
 * Shows whether the signed-in account has already been cancelled and lets the user request
 * cancellation. onCreate fills in the user name hint, wires the logout button to a confirmation
 * dialog, then asks the server for the current status. getUserLogoutStatus switches between the
 * submit and done layouts from the answer. Only the dialog's positive button reaches
 * doLogoutAction, whose success shows a toast and closes the screen. Both requests bind the same
 * loading overlay on layAll and layDispAll.
 */
package com.qh.qh2298;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.app.utils.HandlerThread;
import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;

import org.json.JSONObject;

public class LogoutActivity extends MyActivity {

    /**
     * Set to this in onCreate before any request starts; the anonymous callbacks and the dialog
     * builder use it because this inside them is not the activity.
     */
    private Context context;

    private void doLogoutAction() {

        HandlerThread handlerThread = new HandlerThread(context);
        handlerThread.bindLoadingView((FrameLayout) findViewById(R.id.layAll), (ViewGroup)findViewById(R.id.layDispAll));
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject response) throws Exception {
                // Nothing else on the screen is updated here, since the activity closes right
                // after the toast; the error callback leaves the screen as it is.
                String alertMsg = getString(R.string.Logout_OkHint);
                CommonUtils.showShortToast(context,alertMsg);
                finish();
            }

            @Override
            public void ProcessStatusError(int errorCode, int status, String errorMsg) {

            }
        });

        String url = "/api/user/cancellation";
        handlerThread.requestWithType(true,url,1,"{}");

    }

    private void getUserLogoutStatus() {
        HandlerThread handlerThread = new HandlerThread(context);
        handlerThread.bindLoadingView((FrameLayout) findViewById(R.id.layAll), (ViewGroup)findViewById(R.id.layDispAll));
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject response) throws Exception {
                JSONObject jsonData = response.getJSONObject("data");
                // true means cancellation is already done: laySumbit and btnLogout are hidden and
                // layDone shown. false gives the reverse, so exactly one of the two layouts is
                // visible.
                boolean bCancellation = jsonData.getBoolean("cancellation");

                findViewById(R.id.laySumbit).setVisibility(bCancellation?View.GONE:View.VISIBLE);
                findViewById(R.id.layDone).setVisibility(bCancellation?View.VISIBLE:View.GONE);
                findViewById(R.id.btnLogout).setVisibility(bCancellation?View.GONE:View.VISIBLE);

            }

            @Override
            public void ProcessStatusError(int errorCode, int status, String errorMsg) {

            }
        });

        String url = "/api/user/usercancellation";
        handlerThread.requestWithLoadingType(true,url,2,"{}");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        context = this;

        initTitle(R.string.Tilte_Logout);
        setTitleMenu(null, null);

        // Puts the user's display name from AppConstants into the Logout_Done1 format string shown
        // in tvUserName.
        String tmpHint = String.format(getString(R.string.Logout_Done1),AppConstants.dispName);
        TextView tvUserName = (TextView)findViewById(R.id.tvUserName);
        tvUserName.setText(tmpHint);

        // 退出登录
        Button btnLogout = (Button) findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MyAlertDialog.Builder(context)
                        .setTitle(getString(R.string.Alert_Question))
                        .setMessage(getString(R.string.Logout_BtnHint))
                        .setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                doLogoutAction();
                            }
                        })
                        .setNegativeButton(getString(R.string.Alert_Cancel), null)
                        .show();
            }
        });

        // 获取数据
        getUserLogoutStatus();
    }
}
