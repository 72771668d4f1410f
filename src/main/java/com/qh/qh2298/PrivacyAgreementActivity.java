/*
 * Shows the privacy-agreement prompt and records the user's answer. Declining closes the app's
 * task stack. Agreeing stores the boolean "agreeWithPrivacyAgreement" as true in the "data"
 * preferences and closes this screen. Two messages get colored, tappable ranges, and each opens
 * PrivacyDetailActivity with type "1" so the privacy policy is shown.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;

public class PrivacyAgreementActivity extends MyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_agreement);
        TextView tvNegative = findViewById(R.id.tvNegative);
        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this activity and every activity below it with the same
                // affinity, so declining leaves the app instead of returning to a previous screen.
                finishAffinity();
            }
        });
        TextView tvPositive = findViewById(R.id.tvPositive);
        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 is MODE_PRIVATE. apply() updates the in-memory preferences at once and
                // writes to disk asynchronously, so the flag is readable immediately after
                // finish().
                SharedPreferences sharedPreferences = getSharedPreferences("data",0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("agreeWithPrivacyAgreement", true);
                editor.apply();
                finish();
            }
        });
        TextView mess =  findViewById(R.id.message);
        String content = getString(R.string.customer_privacy_content1);
        // The full-width to half-width conversion runs before any span is placed, so every offset
        // below counts characters of the converted text, not of the raw string resource.
        SpannableString ss = new SpannableString(CommonUtils.convertFullWidthToHalf(content));
        // The linked policy title sits at the end of the message text
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.clCallKefu)), ss.length() - 11,ss.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The tappable range is measured from the end of the text. For a 100-character message it
        // covers indices 90 through 99.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(PrivacyAgreementActivity.this, PrivacyDetailActivity.class);
                intent.putExtra("type","1");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Not calling super skips ClickableSpan's default link color and underline, so the
                // text keeps the color applied by the ForegroundColorSpan.
                ds.setUnderlineText(false);
            }

        }, ss.length() - 10, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mess.setText(ss);
        // Without LinkMovementMethod the ClickableSpan is drawn but never receives taps.
        mess.setMovementMethod(LinkMovementMethod.getInstance());
        TextView bottomMessage =  findViewById(R.id.bottomMessage);
        String content1 = getString(R.string.customer_privacy_content3);
        SpannableString ss1 = new SpannableString(CommonUtils.convertFullWidthToHalf(content1));
        // The offsets are fixed, so the converted bottom text must be at least 24 characters long.
        // A shorter string makes setSpan throw IndexOutOfBoundsException.
        ss1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.clCallKefu)), 14,24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This span opens the same privacy detail as the top message, and it also suppresses the
        // underline.
        ss1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(PrivacyAgreementActivity.this, PrivacyDetailActivity.class);
                intent.putExtra("type","1");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }

        }, 15, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bottomMessage.setText(ss1);
        bottomMessage.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
