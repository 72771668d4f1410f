/*
 * Shows version information for either the privacy policy (type "1") or the registration agreement
 * (any other type, including a missing extra). One button reopens PrivacyDetailActivity for the
 * same type. Another copies the matching bundled HTML asset into the public Downloads folder. This
 * screen sits between detail screens started for result: pressing its back button, or receiving
 * RESULT_OK from a detail screen it launched, finishes it with RESULT_OK, which then closes the
 * detail screen beneath it.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;

public class PrivacyHistroyActivity  extends MyActivity {
    private static int REQUEST_CODE_CLOSE_ALL = 101;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any request code is accepted. RESULT_OK from the detail screen closes this screen and
        // passes RESULT_OK upward, so the stack unwinds one level at a time.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * SetTextI18n is suppressed because literal strings are passed to setText below.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_histroy);
        TextView title = findViewById(R.id.title);
        TextView updateTime = findViewById(R.id.updateTime);
        TextView startTime = findViewById(R.id.startTime);
        TextView txtCheckOut = findViewById(R.id.txtCheckOut);
        TextView txtDownload = findViewById(R.id.txtDownload);
        String showType = getIntent().getStringExtra("type");

        View viewTitleMenu = findViewById(R.id.btnTitleMenu);
        viewTitleMenu.setVisibility(View.GONE);
        // The null check comes first because the extra may be absent. A null type falls through to
        // the registration branch.
        if (showType!=null && showType.equals("1")) {
            initTitle(getString(R.string.Title_Privacy));
            title.setText("隐私政策V2.0版");
            updateTime.setText("更新时间；2019/01/01");
            startTime.setText("生效时间；2019/01/01");
            txtCheckOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail screen is opened for result. Its back button returns RESULT_OK,
                    // which also closes this screen.
                    Intent intent = new Intent(PrivacyHistroyActivity.this, PrivacyDetailActivity.class);
                    intent.putExtra("type","1");
                    startActivityForResult(intent,REQUEST_CODE_CLOSE_ALL);
                }
            });
            txtDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The target file name is fixed. The toast appears only when copyAssetToFile
                    // returns true, and on false nothing is shown.
                    String destPath  = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)  + "/隐私政策V2.0版.html";
                    String assetPath = "privacy.html";
                    if (CommonUtils.copyAssetToFile(PrivacyHistroyActivity.this,assetPath,destPath)) {
                        CommonUtils.showShortToast(PrivacyHistroyActivity.this, "隐私政策V2.0版已保存到下载文件夹");
                    }
                }
            });

        } else {
            initTitle(R.string.customer_service_title);
            title.setText(R.string.customer_service_title);
            updateTime.setText("更新时间；2019/02/15");
            startTime.setText("生效时间；2019/02/15");
            txtCheckOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PrivacyHistroyActivity.this, PrivacyDetailActivity.class);
                    intent.putExtra("type","0");
                    startActivityForResult(intent,REQUEST_CODE_CLOSE_ALL);
                }
            });
            txtDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The file name and toast text come from the string resource, so they follow
                    // the app's localized title.
                    String destPath  = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)  + "/" +getString(R.string.customer_service_title)+".html";
                    String assetPath = "register.html";
                    if (CommonUtils.copyAssetToFile(PrivacyHistroyActivity.this,assetPath,destPath)) {
                        CommonUtils.showShortToast(PrivacyHistroyActivity.this, getString(R.string.customer_service_title)+"已保存到下载文件夹");
                    }
                }
            });
        }
        ImageButton imageTitleBack = findViewById(R.id.btnTitleBack);
        imageTitleBack.setVisibility(View.VISIBLE);
        imageTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_OK here makes the detail screen that opened this one finish too.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
    /**
     * Only the default resume behavior runs, since this override just calls super.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
