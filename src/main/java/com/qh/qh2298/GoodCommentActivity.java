/*
 * Shows a bundled QR-code image with fixed instruction texts and lets the user save that image as
 * a PNG under the external DCIM directory. onCreate binds the views and decodes the bitmap once.
 * The save click, routed through the binding class, requests permission via sjj.permission and
 * writes the same bitmap in the granted callback.
 */
package com.qh.qh2298;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;

import java.io.File;
import java.io.FileOutputStream;

import sjj.permission.model.Permission;

public class GoodCommentActivity extends MyActivity {

    /**
     * Decoded from R.drawable.qdhc in onCreate and reused by every save.
     */
    Bitmap qrCodeBitmap;

    @BindView(R.id.twoCode)
    ImageView twoCode;
    @BindView(R.id.save)
    TextView save;
    @BindView(R.id.goodComment)
    TextView goodComment;
    @BindView(R.id.textOne)
    TextView textOne;
    @BindView(R.id.textTwo)
    TextView textTwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_good_comment);
        // Binding must follow setContentView so the annotated views exist when the fields are
        // filled.
        ButterKnife.bind(this);
        setTitleText("");
        initTitleBar(null, null);
        goodComment.setText("更多货源推荐请关注微信公众号\"示例商城\"");
        textTwo.setText("方法二：在微信中搜索公众号\"示例商城\"并关注");
        qrCodeBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.qdhc)).getBitmap();
    }

    @OnClick(R.id.save)
    void setSave() {
        sjj.permission.util.PermissionUtils.requestPermissions(GoodCommentActivity.this, new String[]{}, new sjj.permission.PermissionCallback() {
            @Override
            public void onGranted(Permission permission) {
                // java.io.File normalizes the doubled separators, so getParent yields the DCIM
                // subdirectory that is created below if absent.
                File dir = new File(Environment.getExternalStorageDirectory() + "//DCIM//2298//.png");
                File parent = new File(dir.getParent());
                if (!parent.exists())
                    parent.mkdirs();
                // Any earlier copy is deleted first so each save writes a fresh file.
                if (dir.exists()){
                    dir.delete();
                }
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(dir);
                    // PNG is lossless, so Android ignores the quality value of 90.
                    qrCodeBitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    Toast.makeText(GoodCommentActivity.this, "图片保存到：" + parent, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(GoodCommentActivity.this, "", Toast.LENGTH_LONG).show();
                } finally {
                    // Also runs when an exception skipped the explicit close. Closing an
                    // already-closed FileOutputStream has no effect.
                    CommonUtils.closeQuietly(outputStream);
                }
            }

            @Override
            public void onDenied(Permission permission) {
                // On denial nothing is written and the user is asked to check storage permission.
                Toast.makeText(GoodCommentActivity.this, "请检查是否有存储权限", Toast.LENGTH_LONG).show();
            }
        });
    }
}
