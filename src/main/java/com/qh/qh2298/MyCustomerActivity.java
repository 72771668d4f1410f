/*
 * Shows the user's customer-service contact. It fetches a name, phone number, hours, an extra
 * number and an online-service URL through getCustomService and fills the page with them. Tapping
 * the phone row asks for confirmation and then dials with ACTION_CALL, first requesting CALL_PHONE
 * when it is not yet granted. The number is kept in sCallNum so the permission callback can still
 * place the call after the user grants it. The online-service row opens WebActivity with
 * urlService and is shown only when that URL is non-empty.
 */
package com.qh.qh2298;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qh.common.AppConstants;
import com.app.utils.HandlerThread;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCustomerActivity extends MyActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Shows the phone number; its text is copied into the phone row's tag, which the click handler
     * reads.
     */
    private TextView btnTel=null;
    /**
     * Empty until a response supplies it, and while empty the online-service row stays hidden.
     */
    private String urlService="";
    /**
     * Number read from the tapped view's tag. It is kept in a field so onRequestPermissionsResult
     * can dial the same number later.
     */
    private String sCallNum="";
    private LinearLayout exLayout;

    private class ClickListenerImpl implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            // A null tag gives an empty number, and then no dialog is shown.
            sCallNum = view.getTag() == null ? "" : view.getTag() + "";
            if(sCallNum.length() > 0) {
                new MyAlertDialog.Builder(MyCustomerActivity.this)
                        .setTitle(getString(R.string.Alert_Question))
                        .setMessage(getString(R.string.MyCustomer_DialogHint) + sCallNum)
                        .setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Without CALL_PHONE the permission is requested with code 100 and
                                // the call is made in onRequestPermissionsResult; with it the call
                                // is made at once.
                                if (ContextCompat.checkSelfPermission(MyCustomerActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    //如果没有授予该权限，就去提示用户请求
                                    ActivityCompat.requestPermissions(MyCustomerActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 100);
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sCallNum));
                                    startActivity(intent);
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.Alert_Cancel), null).show();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_customer);
        initTitle(R.string.Title_MyCustomer);
        setTitleMenu(null, null);
        btnTel =(TextView)findViewById(R.id.txtServiceTel);
        findViewById(R.id.layoutServerTel).setOnClickListener(new ClickListenerImpl());
        // Opens the online-service page with whatever urlService holds when the row is tapped.
        findViewById(R.id.layoutService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyCustomerActivity.this,WebActivity.class);
                intent.putExtra("title", MyCustomerActivity.this.getString(R.string.ProductDetail_BtnServiceIm));
                intent.putExtra("url", MyCustomerActivity.this.urlService);
                MyCustomerActivity.this.startActivity(intent);
            }
        });

        HandlerThread thread = new HandlerThread(this);
        thread.setCallback(new HandlerThread.StatusCallback()
        {
            @Override
            public void ProcessStatusError(int status, int eType, String msg) {

            }

            @Override
            public void ProcessStatusSuccess(JSONObject reponse) throws Exception {
                // returnData is first checked as a non-empty string before being read as an
                // object.
                if(reponse.getString("returnData").length() >0) {
                    JSONObject obj = reponse.getJSONObject("returnData");
                    if(obj.has("name") && obj.getString("name").length() > 0)
                        ((TextView)findViewById(R.id.txtServiceName)).setText(URLDecoder.decode(obj.getString("name"),"UTF-8").substring(0, 1)+"经理");
                    if(obj.has("tel"))
                        btnTel.setText(URLDecoder.decode(obj.getString("tel"),"UTF-8"));

                    // The tag is taken from the text shown, so without a "tel" field it carries
                    // whatever btnTel already displays.
                    findViewById(R.id.layoutServerTel).setTag(btnTel.getText());

                    if(obj.has("time"))
                        ((TextView)findViewById(R.id.txtServiceTime)).setText(URLDecoder.decode(obj.getString("time"),"UTF-8"));

                    if(obj.has("urlService"))
                        urlService=obj.getString("urlService");

                    if(obj.has("exNum")) {
                        final String exNum = URLDecoder.decode(obj.getString("exNum"), "UTF-8");
                        // An empty exNum hides the extra-number row, while a missing exNum key
                        // leaves that row as the layout set it.
                        if(exNum.equals("")){
                            findViewById(R.id.exLayout).setVisibility(View.GONE);
                        }else{
                            exLayout = (LinearLayout)findViewById(R.id.exLayout);
                            exLayout.setVisibility(View.VISIBLE);
                            ((TextView)findViewById(R.id.exNum))
                                    .setText(exNum);
                        }
                    }

                    // The online-service row and its divider are shown or hidden together, based
                    // on urlService after this response.
                    if (urlService.length()>0){
                        findViewById(R.id.layoutService).setVisibility(View.VISIBLE);
                        findViewById(R.id.viewService).setVisibility(View.VISIBLE);
                    }else{
                        findViewById(R.id.layoutService).setVisibility(View.GONE);
                        findViewById(R.id.viewService).setVisibility(View.GONE);
                    }
                }
            }
        });

        JSONObject params = new JSONObject();
        try {
            params.put("userId", AppConstants.userName);
            params.put("userPwd", AppConstants.loginPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean bLoading = true;
        thread.request(bLoading, "getCustomService", params.toString());
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 100:
                boolean b = permissions.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);

                // Only the first result is checked. A denial does nothing, and a grant dials the
                // number kept in sCallNum.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//PERMISSION_GRANTED = 0 可以理解为TRUE
                    //用户同意使用call
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+sCallNum));
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

}
