/*
 * Displays either the privacy policy or the registration agreement in a WebView, loaded from
 * bundled HTML assets. The "type" extra decides which: "1" means privacy, and any other value
 * means registration. The title bar offers a back button, a link to PrivacyHistroyActivity for the
 * older version, and a share button that opens ShareDialog with a document label and link. Detail
 * and history screens are stacked with startActivityForResult, and RESULT_OK is passed back
 * through each level so that one back press closes the whole chain.
 */
package com.qh.qh2298;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;
import com.qh.widget.ShareDialog;

public class PrivacyDetailActivity extends MyActivity {
    private static int REQUEST_CODE_PRIVACY_DETAIL = 101;
    private static int REQUEST_CODE_REGISTERS_DETAIL = 102;
    private String showType;
    private ShareDialog dialogShare;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_detail);

        // A missing extra becomes "0". This keeps showType non-null for the equals calls made
        // later, and "0" selects the registration agreement.
        showType = getIntent().getStringExtra("type");
        if (showType == null) {
            showType = "0";
        }

        View viewTitleMenu = findViewById(R.id.btnTitleMenu);
        viewTitleMenu.setVisibility(View.GONE);

        WebView webDetail = findViewById(R.id.webviewDetail);
        WebSettings websetting = webDetail.getSettings();
        // The marker is appended directly to the default user agent, with no separator.
        websetting.setUserAgentString(websetting.getUserAgentString() + "2298APP_Android");
        websetting.setJavaScriptEnabled(true);
        websetting.setAppCacheEnabled(true);
        websetting.setDomStorageEnabled(true);
        websetting.setAllowFileAccess(true);

        // Only "1" selects the privacy title and privacy.html. Every other value gets the
        // customer-service title and register.html.
        int showTitle = R.string.customer_service_title;
        if (showType.equals("1")) {
            showTitle = R.string.customer_privacy_title;
        }
        initTitle(getString(showTitle));

        String url = "file:///android_asset/register.html";
        if (showType.equals("1")) {
            url = "file:///android_asset/privacy.html";
        }
        webDetail.loadUrl(url);

        ImageButton imageTitleBack = findViewById(R.id.btnTitleBack);
        imageTitleBack.setVisibility(View.VISIBLE);
        imageTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reporting RESULT_OK makes a history screen that started this one for result
                // finish as well.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        TextView oldVer = findViewById(R.id.btnTitleText);
        oldVer.setVisibility(View.VISIBLE);
        oldVer.setTextColor(getResources().getColor(R.color.clColorOrange));
        oldVer.setText(getString(R.string.customer_privacy_oldver));
        oldVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current type is passed on so the history screen describes the matching
                // document.
                Intent intent = new Intent(PrivacyDetailActivity.this,  PrivacyHistroyActivity.class);
                intent.putExtra("type",showType);
                startActivityForResult(intent,REQUEST_CODE_PRIVACY_DETAIL);
            }
        });
        // This local ImageView shadows the String field for the rest of onCreate. That is why the
        // share listener reaches the field through PrivacyDetailActivity.this.showType.
        ImageView showType = findViewById(R.id.showType);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) showType.getLayoutParams();
        // The dp values are converted to pixels for the device density before the margins are set.
        layoutParams.leftMargin = CommonUtils.dpToPx(this, 5.0);
        layoutParams.rightMargin = CommonUtils.dpToPx(this, 10.0);
        showType.setLayoutParams(layoutParams);
        showType.setVisibility(View.VISIBLE);
        showType.setImageDrawable(getResources().getDrawable(R.drawable.icon_title_web_share));
        showType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(null != dialogShare)
                    dialogShare = null;
                // A new dialog is built on every tap. Its label and document link are both chosen
                // by the same "1" test as the page itself.
                dialogShare = new ShareDialog(PrivacyDetailActivity.this,
                        PrivacyDetailActivity.this.getString(R.string.app_name),
                        PrivacyDetailActivity.this.showType.equals("1") ? PrivacyDetailActivity.this.getString(R.string.About_PrivacyLicense) : PrivacyDetailActivity.this.getString(R.string.About_RegisterLicense),
                        "",
                        PrivacyDetailActivity.this.showType.equals("1") ? "https://m.shop.example/document/隐私政策2.19.pdf" : "https://m.shop.example/document/用户注册协议2.22.pdf",
                        "");
                dialogShare.show();
            }
        });
    }
}
