/*
 * Shows a share card for a live room that slides up from the bottom. The constructor fills the
 * card with the host photo, names, badges and a QR code of the room's web page, then wires the
 * buttons. Each share button first draws the card layout into a JPEG through
 * saveProductInforToFile, either into a DCIM album folder or into the per-room cache file held in
 * tmpImagePath. The WeChat buttons pass that cache file to doSendToWeiXin, which checks for the
 * app and calls sharePictureToWeiXin. The More button attaches the same file to the system
 * chooser.
 */
package com.qh.qh2298.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.qh.qh2298.R;
import com.app.utils.GlideUtils;
import com.app.utils.CommonUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class DialogLiveShare extends Dialog {

    private Context mContext;
    /**
     * Used in the shown code only to ask the SDK whether WeChat is installed.
     */
    private IWXAPI api;
    private View dialogView;
    private String roomId;
    /**
     * Per-room image in the app cache. Both WeChat shares and the chooser read it, and each
     * non-album save overwrites it.
     */
    private String tmpImagePath;
    /**
     * Null when QR encoding fails, and setImageBitmap then leaves the view empty.
     */
    private Bitmap bmpQrcode;

    @SuppressLint("InflateParams")
    public DialogLiveShare(Context context, String photo, String liveName, String liveId, String shopName, int authYears, boolean isAuthYou, boolean isAuthZheng) {
        super(context, R.style.Dialog);
        mContext = context;
        roomId = liveId;
        // For room 123 this gives <cacheDir>/123.jpg, so repeated shares of one room reuse a
        // single file.
        tmpImagePath = context.getCacheDir().getAbsolutePath() + "/" + liveId + ".jpg";
        dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_live_share, null);
        api = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", false);
        setContentView(dialogView);
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
        GlideUtils.loadCircleImage(context, photo, R.drawable.user_icon_without_login, (ImageView) findViewById(R.id.ivPhoto));
        ((TextView)findViewById(R.id.tvLiveName)).setText(liveName);
        ((TextView)findViewById(R.id.tvLiveId)).setText("ID：" + liveId);
        ((TextView)findViewById(R.id.tvSellerName)).setText(shopName);
        ((TextView)findViewById(R.id.tvAuthYear)).setText(authYears + context.getString(R.string.LiveRoom_VipYesrsHint));
        ((TextView)findViewById(R.id.tvAuthYou)).setVisibility(isAuthYou ? View.VISIBLE : View.GONE);
        ((TextView)findViewById(R.id.tvAuthZheng)).setVisibility(isAuthZheng ? View.VISIBLE : View.GONE);

        ImageView mQrcodeImg = findViewById(R.id.ivQrcode);
        String url = "https://m.shop.example/live/room/" + roomId;
        // Both sides are 120dp converted to pixels by CommonUtils.dpToPx, so the QR bitmap is
        // square and drawn without a second scaling pass.
        bmpQrcode = StrToCodeBitMap(url, CommonUtils.dpToPx(context, 120.0), CommonUtils.dpToPx(context, 120.0));
        mQrcodeImg.setImageBitmap(bmpQrcode);


        dialogView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogLiveShare.this.dismiss();
            }
        });
        dialogView.findViewById(R.id.laySavePic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes into the album folder. On success it shows the folder in a toast and asks
                // the media scanner to index the file.
                saveProductInforToFile(true);
            }
        });
        dialogView.findViewById(R.id.layWxFriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order rule: the card must be written to tmpImagePath before doSendToWeiXin reads
                // that path, otherwise a stale or missing file would be shared.
                saveProductInforToFile(false);
                doSendToWeiXin(1);
            }
        });
        dialogView.findViewById(R.id.layWxRange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProductInforToFile(false);
                // Scene 2 selects the timeline share target in sharePictureToWeiXin, while scene 1
                // sends to a single chat.
                doSendToWeiXin(2);
            }
        });
        dialogView.findViewById(R.id.layMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order rule: write the file first, then attach it to the chooser intent, as
                // a content Uri of the app's provider that the receiving app may read.
                saveProductInforToFile(false);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                // FileProvider throws IllegalArgumentException unless this authority names a
                // provider whose configured paths cover the cache file.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, "com.qh.qh2298.provider", new File(tmpImagePath)));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(Intent.createChooser(intent, "分享"));
            }
        });

        Window mWindow = this.getWindow();
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // Stretches the window to the full screen width so the card sits edge to edge at the
        // bottom.
        layoutParams.width = CommonUtils.getScreenWidth(context);
        mWindow.setAttributes(layoutParams);
        mWindow.setGravity(Gravity.BOTTOM);
    }

    /**
     * Encodes mStr as a UTF-8 QR code with error correction level Q, then copies ZXing's module
     * matrix into an opaque black-on-white ARGB bitmap of the same size. Returns null when
     * encoding throws WriterException.
     */
    private Bitmap StrToCodeBitMap(String mStr, int mWidth, int mHeight) {
        Bitmap bitmap = null;
        try {
            Hashtable<EncodeHintType, Object> hashtable = new Hashtable<>();
            hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hashtable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(mStr, BarcodeFormat.QR_CODE, mWidth, mHeight, hashtable);
            // Pixels are stored row-major, so (x, y) sits at y * mWidth + x. For example, in a
            // 360-pixel-wide code, (5, 2) lands at index 725.
            int[] pixels = new int[mWidth * mHeight];
            for (int y = 0; y < mHeight; y++) {
                for (int x = 0; x < mWidth; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * mWidth + x] = 0xff000000;
                    } else {
                        pixels[y * mWidth + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            // The stride equals mWidth because the rows in pixels are packed with no padding
            // between them.
            bitmap.setPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 检查是否安装了某个应用
     */
    private boolean checkInstall(Context context, String packageName) {
        // A missing package makes getPackageInfo throw NameNotFoundException. That branch shows
        // its own not-installed toast, so callers only need to return on false.
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context,"您未安装该应用", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * 生成二维码
     */
    private Bitmap createQrCodeBitmap(String packUrl) {
        Bitmap bit = null;
        try {
            MultiFormatWriter write = new MultiFormatWriter();
            BitMatrix bitMatrix = write.encode(packUrl, BarcodeFormat.QR_CODE, 400, 400);
            bit = new BarcodeEncoder().createBitmap(bitMatrix);
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            return null;
        }
        return bit;
    }

    /**
     * Entry point for both WeChat buttons. If the SDK reports WeChat missing, it shows a hint and
     * tries to open the store page. When no app handles that link, startActivity throws and a
     * second toast explains it. Otherwise the cache image and the scene are forwarded.
     */
    private void doSendToWeiXin(int mTargetScene) {
        if (!api.isWXAppInstalled()) {
            CommonUtils.showShortToast(mContext, mContext.getString(R.string.Share_NoInstWxHint));
            try {
                Uri uri = Uri.parse("market://details?id=com.tencent.mm");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(intent);
            } catch (Exception e) {
                CommonUtils.showShortToast(mContext, mContext.getString(R.string.Share_NoMarketApp));
            }
            // Returns here so that no share is attempted while WeChat is absent.
            return;
        }
        sharePictureToWeiXin(mContext, tmpImagePath, mTargetScene);
    }

    /**
     * Draws the live-info layout as it currently looks, including the QR code, into a bitmap of
     * the layout's laid-out size. It then writes the bitmap as a JPEG at quality 85. When isAlbum
     * is true the file goes to the DCIM subfolder named after the room; when false it goes to
     * tmpImagePath.
     */
    private void saveProductInforToFile(boolean isAlbum) {
        LinearLayout myProductLayout = (LinearLayout) dialogView.findViewById(R.id.layLiveShareInfor);
        Bitmap myBitmap = Bitmap.createBitmap(myProductLayout.getWidth(), myProductLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(myBitmap);
        myProductLayout.draw(canvas);

        // java.io.File collapses the doubled separators, so room 123 becomes <external
        // storage>/DCIM/2298/123.jpg.
        String strFileName = isAlbum ? Environment.getExternalStorageDirectory() + "//DCIM//2298//" + roomId + ".jpg" : tmpImagePath;
        File file = new File(strFileName);
        File dirFile = new File(file.getParent());
        // Only the album folder is created here, because the cache file's parent is the app cache
        // directory returned by getCacheDir.
        if (isAlbum) {
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        }
        // Deletes an older image with the same name so the new JPEG replaces it completely.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Returning on a write failure skips the success toast and the media scan below.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            // Runs on success and on failure, so the stream is closed in both cases.
            CommonUtils.closeQuietly(out);
        }

        if (isAlbum) {
            Toast.makeText(mContext, mContext.getString(R.string.LiveRoom_SavePicOkHint) + dirFile, Toast.LENGTH_SHORT).show();
            // Asks the media scanner to index the new file so it shows up in the gallery.
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
        }
    }

    private void setDialogHeight() {
        int screenWidth = CommonUtils.getScreenWidth(mContext);
        int bottomButtonHeight = CommonUtils.dpToPx(mContext, 88.0);
        int productImageHeight = screenWidth - bottomButtonHeight;
        int productInforHeight = CommonUtils.dpToPx(mContext, 280.0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, productImageHeight);
        ImageView ivProductPic = dialogView.findViewById(R.id.ivProductPic);
        ivProductPic.setLayoutParams(layoutParams);

        WindowManager.LayoutParams lps = this.getWindow().getAttributes();
        lps.width = screenWidth;
        lps.height = productInforHeight + productImageHeight;
        this.getWindow().setAttributes(lps);
    }

    /**
     * 分享图片到微信
     * @param pictureName 有待分享到的图片
     * @param mTargetScene 分享场景：1 微信好友，2 微信朋友圈
     */
    private void sharePictureToWeiXin(Context context, String pictureName, int mTargetScene) {
        // This second check goes through the package manager and shows its own toast when WeChat
        // is missing.
        if (!checkInstall(context, "com.tencent.mm")) {
            return;
        }
        Intent intent = new Intent();
        // For a scene other than 1 or 2 the component stays unset, and the system resolves
        // ACTION_SEND to any app that accepts images.
        ComponentName cop = null;
        //发送到微信好友
        if (mTargetScene == 1) {
            cop = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            //发送到微信朋友圈
        } else if (mTargetScene == 2) {
            cop = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        }
        File file = new File(pictureName);
        intent.setComponent(cop);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra("Kdescription", "");
        Uri uri = null;
        // From Android 7.0 on, sending file Uris can raise FileUriExposedException, so the image
        // is first copied into MediaStore and its content Uri is sent instead. Older releases send
        // the file Uri directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                String insertedPath = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        file.getAbsolutePath(), file.getName(), file.getName());
                // insertImage returns null when the insert fails, and the share is then dropped.
                if (insertedPath == null) {
                    return;
                }
                uri = Uri.parse(insertedPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        // Slides the content up from the bottom each time the dialog starts.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        dialogView.startAnimation(animation);
        super.onStart();
    }
}
