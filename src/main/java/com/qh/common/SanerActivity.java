/*
 * Runs a camera barcode scanner built on ZXing's camera and decoding classes. The camera opens
 * only when the activity is resumed and its preview surface exists; whichever of onResume or
 * surfaceCreated comes second calls initCamera. onPause stops the decode handler and closes the
 * camera. On a decoded code, handleDecode beeps and vibrates, returns the text to the caller as
 * "code", finishes, and may also open a product, shop or web page depending on the text.
 */
package com.qh.common;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.qh.qh2298.ProductDetailFragmentActivity;
import com.qh.qh2298.R;
import com.qh.qh2298.SellerHomeActivity;
import com.qh.widget.MyActivity;
import com.zxing.camera.CameraManager;
import com.zxing.decoding.CaptureActivityHandler;
import com.zxing.decoding.InactivityTimer;
import com.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public class SanerActivity extends MyActivity implements SurfaceHolder.Callback
{
    /**
     * 对象初始化
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;    //编码格式
    private String characterSet;                    //编码方式
    private InactivityTimer inactivityTimer;        //不活动计时器
    private MediaPlayer mediaPlayer;
    private boolean playBeep;                       //响铃
    private boolean vibrate;                        //振动

    /**
     * 常量定义
     */
    private static final float BEEP_VOLUME = 0.10f;    //响铃音量
    private static final long VIBRATE_DURATION = 200L; //振动时长

    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scaner);

        MyApplication.getInstance().addActivity(this);
        //初始化相机管理器
        CameraManager.init(getApplication());
        //设置扫描区域的参数
        //获取默认Display,创建DisplayMetrics对象
        DisplayMetrics displayMetrics = new DisplayMetrics();
        //将当前的显示信息存放到DisplayMetrics中
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Minimum and maximum frame width and height all get two thirds of the shorter screen
        // side, assigned after CameraManager.init. On a 1080 x 1920 screen each is 720 pixels.
        CameraManager.minFrameWidth = (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)) * 2 / 3;
        CameraManager.minFrameHeight = (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)) * 2 / 3;
        CameraManager.maxFrameWidth = (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)) * 2 / 3;
        CameraManager.maxFrameHeight = (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)) * 2 / 3;
        //初始化扫描框框
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        // Set by surfaceCreated and cleared by surfaceDestroyed; onResume uses it to decide
        // between opening the camera now and waiting for the surface callback.
        hasSurface = false;

        inactivityTimer = new InactivityTimer(this);
        //扫描框的大小
        viewfinderView.cornerLength = CameraManager.minFrameWidth / 12;
        // Corner marks scale with the frame through integer division: a 720-pixel frame gives
        // corners 60 pixels long and 10 pixels wide.
        viewfinderView.cornerWidth = viewfinderView.cornerLength / 6;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface survived from an earlier resume, the camera opens now. Otherwise this
        // activity registers as the surface callback, and surfaceCreated opens the camera.
        if (hasSurface)
        {
            initCamera(surfaceHolder);
        } else
        {
            surfaceHolder.addCallback(this);
            // Camera previews on older Android versions need push buffers; newer versions ignore
            // this deprecated setting.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Both are reset to null on every resume and passed that way to the decode handler built
        // in initCamera.
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // A silent or vibrate ringer mode turns the beep off, and initBeepSound then creates no
        // player. A player already made on an earlier resume is kept.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
        {
            playBeep = false;
        }
        initBeepSound();
        // Always true, so every decode vibrates for VIBRATE_DURATION.
        vibrate = true;
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        if (handler != null)
        {
            // The handler is stopped and dropped before the camera closes, so initCamera builds a
            // new one on the next resume.
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        inactivityTimer.shutdown();
        // The player is null when the beep was disabled or failed to load.
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        MyApplication.getInstance().removeActivity(this);
    }

    private void initCamera(SurfaceHolder surfaceHolder)
    {
        try
        {
            // Opening can fail with an IOException or a RuntimeException, for example when the
            // camera is busy. The failure is only printed and no decode handler is made, so
            // nothing gets scanned.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException | RuntimeException ioe)
        {
            ioe.printStackTrace();
            return;
        }
        if (handler == null)
        {
            // Built only when none exists; onPause sets it back to null.
            handler = new CaptureActivityHandler(SanerActivity.this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // The flag stops a repeated surfaceCreated from opening the camera twice.
        if (!hasSurface)
        {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Cleared so the next onResume waits for a new surface instead of using a destroyed one.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView()
    {
        return viewfinderView;
    }

    public Handler getHandler()
    {
        return handler;
    }

    /**
     * @comment 绘制扫描区域
     */
    public void drawViewfinder()
    {
        viewfinderView.drawViewfinder();
    }

    /**
     * @comment 点击完扫描后综合结果
     */
    public void handleDecode(Result rawResult, Bitmap barcode)
    {
        // Records activity with the inactivity timer and shows the decoded frame before giving
        // sound and vibration feedback.
        inactivityTimer.onActivity();
        viewfinderView.drawResultBitmap(barcode);

        playBeepAndVibrate();

        //bundle携带返回的结果
        Bundle bundle=new Bundle();
        bundle.putString("code",rawResult.getText());
        //设置返回的结果并且关闭
        setResult(RESULT_OK,getIntent().putExtras(bundle));
        // finish does not end this method, so the routing below still starts the next screen after
        // the result has been set for the caller.
        finish();

        // Text containing the site host is routed inside the app: a Product/ link opens product
        // details, a ShopHome link opens the seller home, and other links on that host go nowhere.
        // Any other text opens WebActivity only if it is an http or https URL.
        if (rawResult.getText().contains("shopapp.example"))
        {
            String url=rawResult.getText();
            if (url.contains("Product/"))
            {
                String p = "Product/";
                String s = ".html";
                String productId = extractSubstring(url, p, s);
                Intent intent = new Intent();
                intent.setClass(SanerActivity.this, ProductDetailFragmentActivity.class);
                intent.putExtra("id", productId);
                startActivity(intent);
            }
            else if (url.contains("ShopHome"))
            {
                String p = "ShopHome";
                String s = ".html";
                // For a link ending in "ShopHome45.html" the id is "45", the text between ShopHome
                // and .html.
                String shopId = extractSubstring(url, p, s);
                Intent intent = new Intent();
                intent.setClass(SanerActivity.this, SellerHomeActivity.class);
                intent.putExtra("id", shopId);
                startActivity(intent);
            }
        }
        else if (isWebUrl(rawResult.getText()))
        {
            Intent intent=new Intent();
            intent.putExtra("url",rawResult.getText());
            intent.setClass(this,WebActivity.class);
            startActivity(intent);
        }

    }

    private static boolean isWebUrl(String text)
    {
        if (text == null)
        {
            return false;
        }
        // Surrounding spaces are trimmed first. Text with no scheme yields a null scheme, which
        // both comparisons reject.
        String scheme = Uri.parse(text.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public String extractSubstring(String s, String p, String s1)
    {
        // Returns an empty string when either marker is missing; otherwise returns the text
        // between the end of the first p and the first s1.
        if (!s.contains(p))
        {
            return "";
        }
        if (!s.contains(s1))
        {
            return "";
        }
        int p1 = s.indexOf(p);
        String id = s.substring(p1 + p.length(), s.indexOf(s1));
        return id;
    }

    /**
     * @comment 初始化第段声音
     */
    private void initBeepSound()
    {
        if (playBeep && mediaPlayer == null)
        {
            // Lets the volume keys adjust the music stream that the beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try
            {
                // The raw resource is read through its descriptor, offset and length because it
                // sits inside the package file. The descriptor is closed once the player holds the
                // data.
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e)
            {
                // A failed load leaves no player, so playBeepAndVibrate skips the sound.
                mediaPlayer = null;
            }
        }
    }

    /**
     * @comment 播放第段声音和振动效果
     */
    private void playBeepAndVibrate()
    {
        if (playBeep && mediaPlayer != null)
        {
            mediaPlayer.start();
        }
        if (vibrate)
        {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer)
        {
            // Rewinds after each beep so the next start plays from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

}
