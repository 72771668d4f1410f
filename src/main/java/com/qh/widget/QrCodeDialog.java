package com.qh.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.qh.qh2298.R;
import com.app.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;

public class QrCodeDialog extends Dialog {

	private Context context;
	private View contentView;
	private TextView saveButton;
	private TextView shareButton;

	public QrCodeDialog(@NonNull Context context, final String content) {
		super(context, R.style.Dialog);
		this.context = context;
		this.contentView = LayoutInflater.from(context).inflate(R.layout.dialog_two_code, null);
		this.setContentView(contentView);

		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.gravity = Gravity.CENTER;
		
		//初始化组件
		final ImageView qrImage = (ImageView) findViewById(R.id.imgTwoCode);
		saveButton = (TextView) findViewById(R.id.save);
		shareButton = (TextView) findViewById(R.id.share);
		TextView closeButton = (TextView) findViewById(R.id.close);
		
		//定义动作
		try {
			// If encoding throws, the exception is only logged.
			qrImage.setImageBitmap(new BarcodeEncoder().encodeBitmap("https://"+content, BarcodeFormat.QR_CODE, 300, 300));
		} catch (Exception e) {
			e.printStackTrace();
		}
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap bitmap = ((BitmapDrawable)qrImage.getDrawable()).getBitmap();
				saveImage(bitmap, content);
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty strings make ShareDialog use the app name as title and the plain link
				// layout. setBitmap then switches its QQ and WeChat actions to image sharing.
				ShareDialog shareDialog = new ShareDialog(context,"","","","","");
				Bitmap bitmap = ((BitmapDrawable)qrImage.getDrawable()).getBitmap();
				shareDialog.setBitmap(bitmap);
				shareDialog.show();
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	protected void onStart() {
		// Runs on every start of the dialog, not only the first time it is shown.
		Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.push_bottom_in);
		contentView.startAnimation(animation);
		super.onStart();
	}

	@Override
    public void show() {
		super.show();
    }
	
	// 保存到本地
	private void saveImage(Bitmap bmp, String imgNumber) {
		// The file name depends only on the content, so saving the same content again replaces the
		// earlier file, which the delete below clears first.
		File file = new File(Environment.getExternalStorageDirectory() + "//"+Environment.DIRECTORY_DCIM+"//2298//", CommonUtils.md5Hex(imgNumber) + ".png");
		File path = new File(file.getParent());
        if (!path.exists()){
        	path.mkdirs();
        }
        
        if (file.exists()){
            file.delete();
        }
        
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 90 is ignored.
			bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();

			CommonUtils.showShortToast(context, "图片保存到："+path);
			// The media scan broadcast makes the new file appear in the gallery.
			getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtils.showLongToast(context, "图片保存异常："+e.getMessage());
		} finally {
			// On success out is already closed; this covers a compress or flush that threw before
			// that close.
			CommonUtils.closeQuietly(out);
		}
	}

}
