/*
 * Shows a bottom sheet that sends a title, description, link and optional image to WeChat (chat or
 * Moments), QQ, SMS, email, the clipboard or the system share chooser. The constructor picks one
 * of two layouts. A non-empty imagePath gives the product layout, with an image preview and a
 * "more" chooser; an empty one gives the link layout, with SMS, email and copy. Each click builds
 * its request from the same fields and then dismisses. A bitmap from setBitmap or a local
 * imagePath switches QQ and WeChat from link sharing to image sharing. A WeChat link with a remote
 * imageUrl downloads its thumbnail on a background thread, and imageHandler sends the request.
 */
package com.qh.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qh.qh2298.DisplayImageActivity;
import com.qh.qh2298.R;
import com.app.utils.CommonUtils;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Objects;

public class ShareDialog extends Dialog implements View.OnClickListener {

	private Context context;  
    private IWXAPI wxApi;
    private Bundle qqParams;
    private String title;
    private String description;
    private String imageUrl;
    private String linkUrl;
    private String imagePath;
    private View contentView;
    private Bitmap qrBitmap = null;
    private Tencent tencent = null;
    private int scene;
    
    //微信分享缩略图尺寸
	private static final int THUMB_SIZE = 100;

	public ShareDialog(Context context, String title, String description, String imageUrl,
			String linkUrl, String imagePath) {
		super(context, R.style.Dialog);
		this.context = context;  
        this.title = title;
        this.description = description; 
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl; 
        this.imagePath = imagePath; 
        // All string arguments must be non-null, since their length() is read here or on click. An
        // empty title falls back to the app name.
        if (title.length()<=0) {
        	this.title = context.getString(R.string.app_name);
        }
        
        // The layout is fixed here; setImages can change imagePath later, but not the layout or
        // which buttons are wired.
        if (imagePath.length()>0) {
        	this.contentView = LayoutInflater.from(context).inflate(R.layout.dialog_product_forward, null);
        }else {
        	this.contentView = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
		}
        this.setContentView(contentView);
        //注册弹窗微信分享渠道
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
        
		//注册弹窗QQ分享渠道
        if (tencent == null) {
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
		}
        qqParams = new Bundle();
        
        contentView.findViewById(R.id.btn_share_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.layoutWeixin).setOnClickListener(this);
        contentView.findViewById(R.id.layoutWeixinCircle).setOnClickListener(this);
        contentView.findViewById(R.id.layoutQQ).setOnClickListener(this);
        
        // Only the link layout wires SMS, email and copy, and only the product layout wires
        // layoutMore. onClick therefore only receives ids from the layout in use.
        if (imagePath.length()<=0) {
			contentView.findViewById(R.id.layoutShare2).setVisibility(View.GONE);
			contentView.findViewById(R.id.layoutSms).setOnClickListener(this);
			contentView.findViewById(R.id.layoutEmail).setOnClickListener(this);
			contentView.findViewById(R.id.layoutCopy).setOnClickListener(this);
		}else {
			contentView.findViewById(R.id.layoutMore).setOnClickListener(this);
			final ImageView productImage = (ImageView) contentView.findViewById(R.id.ivProductPic);
			productImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, DisplayImageActivity.class);
					// Reads the field at tap time, so an image chosen through setImages after
					// construction is the one displayed.
					intent.putExtra("image", ShareDialog.this.imagePath);
					context.startActivity(intent);
				}
			});
			Bitmap bp = BitmapFactory.decodeFile(imagePath);
	        if (bp != null) {
	        	productImage.setImageBitmap(bp);
	        	LinearLayout layProductPic = (LinearLayout) contentView.findViewById(R.id.layProductPic);
	        	int picWidth = CommonUtils.getScreenWidth(context)-CommonUtils.dpToPx(context, 90.0);
	        	LinearLayout.LayoutParams imageParams =(LinearLayout.LayoutParams) layProductPic.getLayoutParams();
	        	// The preview width is the screen width minus 90dp, and its height keeps the
	        	// bitmap's aspect ratio plus 28dp. For example, with an 810px width, a 400x600
	        	// image and 28dp as 84px: 810*600/400 = 1215, plus 84 = 1299. The multiply happens
	        	// before the divide to limit int rounding.
	        	imageParams.height = picWidth*bp.getHeight()/bp.getWidth()+CommonUtils.dpToPx(context, 28.0);
				layProductPic.setLayoutParams(imageParams);
			}
		}
        
        //设置弹窗参数
        WindowManager.LayoutParams attributes = Objects.requireNonNull(this.getWindow()).getAttributes();
        // Full display width with bottom gravity makes the dialog span the screen's bottom edge.
        attributes.width = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();  
        attributes.gravity = Gravity.BOTTOM;  
        this.getWindow().setAttributes(attributes);
	}
    
    /**
     * A non-null bitmap makes the QQ and WeChat buttons share this image instead of the link.
     */
    void setBitmap(Bitmap bitmap) {
	    this.qrBitmap = bitmap;
    }

    /**
     * 分享本地图片（好物推荐选中的图片）：微信、QQ 改为分享其中第一张图片
     */
    public void setImages(List<String> images) {
        // An empty list leaves imagePath unchanged.
        if (images.size() > 0) {
            this.imagePath = images.get(0);
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutWeixin: {
			// scene 0 means a WeChat chat and 1 means Moments. shareToWeixin and imageHandler read
			// it later, which may be after the download thread finishes.
			scene = 0;
			shareToWeixin();
		} break;
		case R.id.layoutWeixinCircle: {
			scene = 1;
			shareToWeixin();
		} break;
		case R.id.layoutQQ: {
			if (qrBitmap==null && imagePath.length()<=0) {
				//需要分享图文链接
				qqParams.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
				qqParams.putString(QQShare.SHARE_TO_QQ_TITLE, title);
				qqParams.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
				qqParams.putString(QQShare.SHARE_TO_QQ_TARGET_URL, linkUrl);
				// A missing imageUrl is replaced by a fixed icon URL and stored back in the field.
				if (imageUrl.length()<=0) {
					imageUrl = "https://www.shop.example/app/download/icon_buyer.png";
				}
				qqParams.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
			}else {
				//需要分享二维码黑白本地图片
				if (qrBitmap!=null && imagePath.length()<=0) {
					// QQ image sharing takes a local path, so the QR bitmap is written to a file.
					// The returned path is kept in imagePath, which later clicks then treat as a
					// local image.
					imagePath = saveQrCode(qrBitmap);
				}
				qqParams.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
				qqParams.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imagePath);
			}
			qqParams.putString(QQShare.SHARE_TO_QQ_APP_NAME, context.getString(R.string.app_name));
	        qqParams.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 0);
			// context must be an Activity, or this cast throws ClassCastException. ShareListener
			// reports the result as toasts.
			tencent.shareToQQ((Activity) context, qqParams, new ShareListener());
		} break;
		case R.id.layoutCopy : {
			ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			if (cmb !=null) {
				// Copy, SMS and email all send the same text: description, then the link hint
				// string, then linkUrl.
				cmb.setText(description+context.getString(R.string.Share_LinkHint)+linkUrl);
			}
			CommonUtils.showShortToast(context, context.getString(R.string.share_copy_ok));
		} break;
		case R.id.layoutSms : {
			Uri smsToUri = Uri.parse("smsto:");
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			sendIntent.putExtra("sms_body", description+context.getString(R.string.Share_LinkHint)+linkUrl);
			context.startActivity(sendIntent);
		} break;
		case R.id.layoutEmail : {
			// If no app handles mailto, startActivity throws ActivityNotFoundException, which the
			// catch turns into an error toast.
			try {
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("mailto:"));
				intent.putExtra(Intent.EXTRA_TEXT, description+context.getString(R.string.Share_LinkHint)+linkUrl);  
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				CommonUtils.showShortToast(context, context.getString(R.string.Share_EmailErr));
			}
		} break;
		case R.id.layoutMore : {
			Intent intent = new Intent(Intent.ACTION_SEND);
	        intent.setType("image/*");   
	        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath))); 
	        context.startActivity(Intent.createChooser(intent, "分享"));
		} break;
		case R.id.btn_share_cancel: {
			this.dismiss();
		} break;
		default:
			break;
		}
		// Every click ends by dismissing the dialog, whatever branch ran.
		this.dismiss();
	}
	
    /**
     * 分享到微信：未安装微信时提示，否则分享图文链接或图片
     */
    private void shareToWeixin() {
    	// Returns with a toast before any download or file read when WeChat isn't installed.
    	if (! wxApi.isWXAppInstalled()) {
    		CommonUtils.showShortToast(context, context.getString(R.string.Share_NoInstWxHint));
    		return;
    	}
    	
    	if (qrBitmap==null && imagePath.length()<=0) {
    		//需要分享图文链接
    		if (imageUrl.length()>0) {
				// The download runs off the UI thread and imageHandler finishes the send, so this
				// method returns before anything is sent.
				new Thread(imageFetcher).start();
			}else {
				WXWebpageObject webpage = new WXWebpageObject();
	    		webpage.webpageUrl = linkUrl;
	    		WXMediaMessage msg = new WXMediaMessage(webpage);
	    		msg.title = title;
	    		msg.description = description;
	    		Bitmap thumbBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_launcher);
	    		Bitmap thumb = Bitmap.createScaledBitmap(thumbBmp, THUMB_SIZE, THUMB_SIZE, true);
	    		// createScaledBitmap can return the same object when no scaling is needed, so the
	    		// source is recycled only when a new bitmap was made.
	    		if (thumb != thumbBmp) {
	    			thumbBmp.recycle();
	    		}
	    		msg.thumbData = CommonUtils.bitmapToBytes(thumb, true);
	    		
	            SendMessageToWX.Req req = new SendMessageToWX.Req();
	            req.transaction = "webpage"+System.currentTimeMillis();
	            req.message = msg;
	            // Scene 1 maps to the timeline (Moments); any other value maps to a chat session.
	            if (scene==1) {
	            	req.scene = SendMessageToWX.Req.WXSceneTimeline;
				}else {
					req.scene = SendMessageToWX.Req.WXSceneSession;
				}
	            wxApi.sendReq(req);
			}
		} else {
			//需要分享二维码文件
			WXImageObject imgObj;
			// A local path takes precedence over a set QR bitmap. The file is decoded into
			// qrBitmap for the thumbnail, and the share stops without a message if decoding
			// returns null.
			if (imagePath.length()>0) {
				imgObj = new WXImageObject();
	            imgObj.setImagePath(imagePath);
	            qrBitmap = BitmapFactory.decodeFile(imagePath);
		        if (qrBitmap==null)
		        	return;
			} else {
				imgObj = new WXImageObject(qrBitmap);
			}
            
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // The thumbnail is forced to 100x100, so the aspect ratio is not kept.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(qrBitmap, THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = CommonUtils.bitmapToBytes(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "img"+System.currentTimeMillis();
            req.message = msg;
            if (scene==1) {
            	req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
            wxApi.sendReq(req);
		}
    }
    
    //保存二维码到本地图片
	private String saveQrCode(Bitmap bitmap) {
		// The file name is fixed, so every save overwrites the previous QR file at this path.
		String itemFileName = Environment.getExternalStorageDirectory() + "/2298/cache/" + "QRCode.png";
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(itemFileName);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(fileOutputStream != null){
					fileOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return itemFileName;
	}
	
	//用下载到的缩略图片分享网页到微信
	private Handler imageHandler = new Handler() {
        // The Handler is created with the looper of the thread that constructs the dialog, so this
        // runs on that thread after imageFetcher posts.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            Bundle data = msg.getData();
            // The value is null when the download or decoding failed; the launcher icon is then
            // used as the thumbnail.
            Bitmap bmp = data.getParcelable("bitmap");
            
            WXWebpageObject webpage = new WXWebpageObject();
    		webpage.webpageUrl = linkUrl;
    		WXMediaMessage msgObject = new WXMediaMessage(webpage);
    		msgObject.title = title;
    		msgObject.description = description;
    		if (bmp==null) {
    			bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_launcher);
			}
    		Bitmap thumbBitmap = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
    		// Same recycle rule as in shareToWeixin: the source is freed only if scaling produced
    		// a new bitmap.
    		if (thumbBitmap != bmp) {
    			bmp.recycle();
    		}
    		msgObject.thumbData = CommonUtils.bitmapToBytes(thumbBitmap, true);
    		
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage"+System.currentTimeMillis();
            req.message = msgObject;
            if (scene==1) {
            	req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
            wxApi.sendReq(req);
        }
    };
    
    //下载微信分享的缩略图片
    private Runnable imageFetcher = new Runnable() {
		@Override
		public void run() {
			Bitmap bitmap = null;
			try {
				// Runs on the thread started by shareToWeixin and reads imageUrl at that moment.
				URL url = new URL(imageUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();   
				conn.setDoInput(true);   
				conn.connect();
				InputStream is = conn.getInputStream(); 
				bitmap = BitmapFactory.decodeStream(is);   
				is.close();   
			} catch (IOException e) {
				e.printStackTrace();
			}
			
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putParcelable("bitmap", bitmap);
            msg.setData(data);
            imageHandler.sendMessage(msg);
		}
	};
	
	
	/**
	 * QQ share callbacks: each outcome shows a toast, and an error also shows the UiError text in
	 * a long toast.
	 */
	private class ShareListener implements IUiListener {
        @Override
        public void onError(UiError e) {
        	CommonUtils.showShortToast(context, context.getResources().getString(R.string.Share_WxErrorHint));
        	CommonUtils.showLongToast(context, e.toString());
        }

        @Override
        public void onComplete(Object response) {
            CommonUtils.showShortToast(context, context.getResources().getString(R.string.Share_WxOkHint));
        }

        @Override
        public void onCancel() {
        	CommonUtils.showShortToast(context, context.getResources().getString(R.string.Share_WxCancelHint));
        }
    }
	
	
	@Override  
    public void onStart() {  
        // Slide-in with accelerate-decelerate easing, replayed on each start.
        Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.push_bottom_in);  
        animation.setInterpolator(new AccelerateDecelerateInterpolator());  
        contentView.startAnimation(animation);  
        super.onStart();  
    }
	
}
