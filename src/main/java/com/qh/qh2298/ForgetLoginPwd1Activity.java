/*
 * First step of password recovery, where the user picks recovery by account or by mobile number;
 * either choice opens ForgetLoginPwd2Activity with an int "state" extra telling which one.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qh.qh2298.MyApplication;
import com.qh.widget.MyActivity;

public class ForgetLoginPwd1Activity extends MyActivity {

    @Override
    public void onClick(View view) {
        Intent intent;

        super.onClick(view);

        switch (view.getId()) {
            // Back closes every activity registered with MyApplication, not only this screen.
            case R.id.btnTitleBack:
                MyApplication.getInstance().finishAll();
                break;
            case R.id.llGetPwdForUser: {
                intent = new Intent(this,ForgetLoginPwd2Activity.class);
                // state 1 selects recovery by account and state 0, below, recovery by mobile.
                intent.putExtra("state", 1);
                startActivity(intent);
                break;
            }
            case R.id.llGetPwdForMobile: {
                intent = new Intent(this,ForgetLoginPwd2Activity.class);
                intent.putExtra("state", 0);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_login_pwd_1);

        // Registration lets finishAll close this screen too.
        MyApplication.getInstance().addActivity(this);

        initTitle(R.string.Title_Forget_Pwd);
        setTitleMenu(null, null);

        // Both rows route to this activity's onClick, where the switch on the view id picks the
        // action.
        findViewById(R.id.llGetPwdForUser).setOnClickListener(this);
        findViewById(R.id.llGetPwdForMobile).setOnClickListener(this);
    }
}
