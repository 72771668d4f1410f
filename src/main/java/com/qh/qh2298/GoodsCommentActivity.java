/*
 * Shows a fixed recommendation page with a bundled image and lets the user save that image to the
 * device gallery. onCreate binds the views, sets the texts and loads the drawable into the bitmap
 * field. The save button's listener later reads that field, writes it as a PNG under the DCIM
 * folder of external storage, and broadcasts a media-scan request so the gallery lists the new
 * file.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;

import java.io.File;
import java.io.FileOutputStream;

public class GoodsCommentActivity extends MyActivity {

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_goods_comment);
		ImageView twoCode = findViewById(R.id.twoCode);
		TextView save = findViewById(R.id.save);
		TextView goodComment = findViewById(R.id.goodComment);
		TextView textOne = findViewById(R.id.textOne);
		TextView textTwo = findViewById(R.id.textTwo);

		initTitle("货源推荐");
		setTitleMenu(null,null);

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The file name is the MD5 hex of a constant string, so every save targets the
				// same path and replaces the previous copy.
				File file = new File(Environment.getExternalStorageDirectory()+"//DCIM//Demo//", CommonUtils.md5Hex("save") + ".png");
				File gPath = new File(file.getParent());
				if (!gPath.exists()) {
					gPath.mkdirs();
				}
				if (file.exists()) {
					file.delete();
				}
				FileOutputStream fOut = null;
				try {
					fOut = new FileOutputStream(file);
					// PNG is lossless, so the quality argument 90 has no effect on the written
					// file.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
					fOut.flush();
					fOut.close();
					CommonUtils.showShortToast(GoodsCommentActivity.this, "图片保存到：" + gPath);
					//执行通知相册更新操作
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							Uri.parse("file://" + file.getAbsolutePath())));
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure lands here, including a missing storage permission, and the
					// toast points the user to that setting.
					CommonUtils.showLongToast(GoodsCommentActivity.this, "图片保存异常：请到设置中添加存储权限");
				} finally {
					CommonUtils.closeQuietly(fOut);
				}
			}
		});
		goodComment.setText("更多货源推荐请关注微信公众号\"示例商城\"");
		textTwo.setText("方法二：在微信中搜索公众号\"示例商城\"并关注");

		// This is loaded last, but click events are only delivered after onCreate returns, so the
		// save listener sees this bitmap.
		bitmap = ((BitmapDrawable) this.getResources()
				.getDrawable(R.drawable.qdhc)).getBitmap();
	}
}
