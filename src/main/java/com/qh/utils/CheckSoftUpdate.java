/*
 * Checks a remote JSON version list for a newer build of this app and, if one exists, shows a
 * dialog that can download the APK and pass it to the system installer. checkUpdate starts
 * VersionCheckThread, which fills the latest-version fields through parseVersionInfo and posts a
 * status to checkHandler. That handler either calls UpdateCallback.onDismissed or shows the
 * dialog. The update button starts DownloadThread, which streams the APK into the external
 * Download folder and reports progress, completion or failure through updateHandler. Both handlers
 * bind to the Looper of the thread that constructs this object, so it must be created on a Looper
 * thread.
 */
package com.qh.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.utils.CommonUtils;
import com.qh.qh2298.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckSoftUpdate {
    /**
     * Status codes that VersionCheckThread sends as msg.what to checkHandler.
     */
    private static final int CHECK_FAILED           = -1;           //检查失败
    private static final int CHECK_LATEST           = 0;            //版本一致
    private static final int CHECK_HAS_UPDATE       = 1;            //存在更新

    /**
     * msg.what codes for updateHandler. Their values overlap the CHECK_ codes, but each set goes
     * to its own handler.
     */
    private static final int MSG_PROGRESS           = 1;
    private static final int MSG_INSTALL            = 2;
    private static final int MSG_DOWNLOAD_ERROR     = 3;
    private static final int MSG_EXIT               = 4;

    /**
     * Built in checkUpdate as the package name plus ".apk". DownloadThread writes this file name
     * in downloadDir, and installApk reads it back.
     */
    private String apkFileName = "";                        //下载后的保存文件名
    /**
     * Set only by DownloadThread, so installApk relies on a download having run first.
     */
    private String downloadDir;                             //下载目录
    /**
     * Written by the cancel button on the UI thread and read by DownloadThread after each chunk is
     * written. volatile makes the write visible to that loop.
     */
    private volatile boolean downloadCancelled = false;     //是否取消下载

    private int currentBuild = 0;                           //当前版本号
    private int downloadProgress;                           //下载进度
    private String latestVersionName = "1.0";               //最新版本名
    private int latestBuild = 0;                            //最新版本号
    /**
     * True when the installed build is below the server's mustMinVer. It turns the exit button and
     * the cancel path into System.exit(0).
     */
    private boolean forceUpdate = false;                    //是否强制更新
    private String updateLog = "";                          //版本日志
    /**
     * True when the server entry's mustMinVer exceeds that entry's own build. The dialog then
     * hides the update button.
     */
    private boolean isAppOutdated = false;

    private Context context = null;
    private ProgressBar progressBar;
    private AlertDialog updateDialog;

    private UpdateCallback updateCallback = null;           //检查更新回调事件
    public interface UpdateCallback {
        void onDismissed();
    }

    public CheckSoftUpdate(Context context){
        this.context = context;
    }

    //检查更新
    public void checkUpdate(UpdateCallback callback){
        // These fields must be set before the thread starts. parseVersionInfo compares against
        // currentBuild, and the download and install steps use apkFileName.
        apkFileName = getAppName(context) + ".apk";
        currentBuild = getVersionCode(context);
        updateCallback = callback;
        new VersionCheckThread().start();
    }

    //访问网络，返回网络页面内容
    private String httpGet(String oUrl){
        // Returns the body decoded as UTF-8, or null on any failure, including the 3 s connect and
        // 5 s read timeouts.
        String content = null;
        HttpGet get = new HttpGet(oUrl);
        try{
            DefaultHttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000); //连接超时时间
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);         //接收超时时间

            HttpResponse response = httpClient.execute(get);
            HttpEntity entity = response.getEntity();
            content = EntityUtils.toString(entity, "utf-8");
        }catch(Exception e){
            e.printStackTrace();
        }

        return content;
    }

    //获取版本信息
    private int parseVersionInfo(){
        // Stays -1 unless a matching entry's build parses, and -1 is what the caller maps to
        // CHECK_FAILED. Every exit also copies the result into latestBuild.
        int buildNO = -1;
        try{
            // The base URL can be overridden through the qh.update.base system property. The body
            // is parsed as JSON whatever the file suffix.
            String versionUrl = System.getProperty("qh.update.base", "https://www.update-server.example/app/download/") + "version.xml";
            String versionData = httpGet(versionUrl);
            // A null body from httpGet throws here and ends in the outer catch, which returns -1.
            if (versionData.length() <= 0){
                latestBuild = -1;
                return -1;
            }
                        
            // Drops exactly one leading character when the body does not begin with '{', e.g.
            // "x{...}" becomes "{...}". Anything more before the brace still fails JSON parsing.
            if (!versionData.substring(0,1).equals("{")){
                versionData = versionData.substring(1);
            }
            try {
                JSONObject rootJson = new JSONObject(versionData);
                if (!rootJson.has("appList")||rootJson.getString("appList").length() <= 0) {
                    latestBuild = -1;
                    return -1;
                }
                JSONArray appListJson = rootJson.getJSONArray("appList");
                for(int i=0; i<appListJson.length(); i++){
                    JSONObject appdata = (JSONObject) appListJson.opt(i);
                    // Entries are matched by case-insensitive package name. The first match
                    // decides the result, and later entries are ignored.
                    if (!appdata.has("name")||appdata.getString("name").length() <= 0 || !appdata.getString("name").toLowerCase().equals(getAppName(context).toLowerCase())) {
                        continue;
                    }
                    latestVersionName = appdata.getString("version");
                    try{
                        buildNO = Integer.parseInt(appdata.getString("build"));
                    }catch (Exception e){e.printStackTrace();}
                    try{
                        // Example: build 10 with mustMinVer 12 marks the app outdated. A missing
                        // or non-numeric value falls back to false.
                        isAppOutdated = (Integer.parseInt(appdata.getString("mustMinVer")) > Integer.parseInt(appdata.getString("build"))); //应用即将过期
                    }catch (Exception e){ isAppOutdated = false;e.printStackTrace();}
                    try{
                        // Example: installed build 8 with mustMinVer 9 forces the update, while an
                        // installed build of 9 or above does not.
                        forceUpdate = (currentBuild < Integer.parseInt(appdata.getString("mustMinVer"))); //是否强制更新
                    }catch (Exception e){forceUpdate = false;e.printStackTrace();}
                    updateLog = appdata.getString("log"); //日志
                    latestBuild = buildNO;
                    return buildNO;
                }

                latestBuild = -1;
                return -1;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }catch(Exception e){e.printStackTrace();}

        latestBuild = buildNO;
        return buildNO;
    }

    //获取应用包名
    private String getAppName(Context context) {
        // Returns the package name, which serves both as the server entry name and as the APK file
        // name. "1.0" is returned only if the app's own package lookup fails.
        String appName = "1.0";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            appName = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    //获取应用版本号
    private int getVersionCode(Context context) {
        // Falls back to 1 when the app's own package lookup fails.
        int versionCode = 1;
        try{
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        return versionCode;
    }

    //显示更新的提示框
    private void showUpdateDialog(){
        // Runs on the handler thread after CHECK_HAS_UPDATE, so the version fields it displays are
        // already filled.
        View updateView = LayoutInflater.from(context).inflate(R.layout.dialog_soft_update, null);
        Button btnExit = (Button) updateView.findViewById(R.id.btnExit);
        Button btnUpdate = (Button) updateView.findViewById(R.id.btnUpdate);
        Button btnCancel = (Button) updateView.findViewById(R.id.btnCancel);
        final LinearLayout layButton = (LinearLayout)updateView.findViewById(R.id.layButton);
        final LinearLayout layProgress = (LinearLayout)updateView.findViewById(R.id.layProgress);
        layProgress.setVisibility(View.GONE);
        progressBar = (ProgressBar) updateView.findViewById(R.id.pbUpdate);

        updateDialog = new AlertDialog.Builder(context).create();
        updateDialog.setCanceledOnTouchOutside(false);

        TextView tvTitle = (TextView)updateView.findViewById(R.id.tvTitle);
        tvTitle.setText(String.format(context.getString(R.string.soft_update_title), latestVersionName));
        TextView tvBuild = (TextView)updateView.findViewById(R.id.tvBuild);
        tvBuild.setText(String.format(context.getString(R.string.soft_update_build), latestBuild));
        ((TextView)updateView.findViewById(R.id.tvUpdateLog)).setText(updateLog);

        TextView tv_must_hint_view = (TextView)updateView.findViewById(R.id.tvMustHint);

        // Three modes: outdated hides the update button and shows the app-over hint; forced keeps
        // both buttons but labels exit as mandatory; otherwise exit means later. isAppOutdated
        // wins when both flags are set.
        if (isAppOutdated){
            btnExit.setText(context.getString(R.string.soft_update_must));
            btnUpdate.setVisibility(View.GONE);
            tv_must_hint_view.setText(R.string.soft_update_app_over);
            tv_must_hint_view.setVisibility(View.VISIBLE);

        }else if (forceUpdate) {
            tv_must_hint_view.setText(R.string.soft_update_must_info);
            tv_must_hint_view.setVisibility(View.VISIBLE);
            btnExit.setText(context.getString(R.string.soft_update_must));
        } else {
            tv_must_hint_view.setVisibility(View.GONE);
            btnExit.setText(context.getString(R.string.soft_update_later));
        }

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only on forceUpdate, so an app that is outdated but not forced still just
                // closes the dialog and calls back.
                if (forceUpdate){
                    System.exit(0);
                }else {
                    updateDialog.dismiss();
                    if (updateCallback != null) {
                        updateCallback.onDismissed();
                    }
                }
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the button row and shows the progress row before the download starts, so
                // the update button cannot be pressed again.
                layButton.setVisibility(View.GONE);
                layProgress.setVisibility(View.VISIBLE);
                new DownloadThread().start();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {     //取消下载
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                // The flag stops the download loop after its current chunk. MSG_EXIT then decides
                // between ending the process and calling back.
                downloadCancelled = true;
                updateHandler.sendEmptyMessage(MSG_EXIT);
            }
        });

        // With setCancelable and setCanceledOnTouchOutside both false, only the buttons can close
        // the dialog.
        updateDialog.setCancelable(false);
        updateDialog.show();
        if (updateDialog.getWindow() != null) {
            // Width is the screen width minus the margin dimension, and height is a fixed
            // dimension. The custom view is placed into the window after show().
            updateDialog.getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels - (int)context.getResources().getDimension(R.dimen.dialog_update_margin), (int)context.getResources().getDimension(R.dimen.dialog_update_height));
            updateDialog.getWindow().setContentView(updateView);
        }
    }

    //安装应用
    private void installApk(){
        // Does nothing if the downloaded file is missing, in which case no callback is called.
        File apkfile = new File(downloadDir, apkFileName);
        if (apkfile.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            //适配android N
            if (Build.VERSION.SDK_INT >= 24) {
                Uri uri = FileProvider.getUriForFile(context, "com.qh.qh2298.provider", apkfile);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
            // Ends this process right after launching the installer.
            System.exit(0);
        }
    }

    //版本检查线程
    private class VersionCheckThread extends Thread{
        public void run(){
            // A negative result means the check failed, a result above the installed version code
            // means an update, and an equal or lower one counts as latest. Example: server build
            // 15 against installed 14 gives CHECK_HAS_UPDATE.
            int status = CHECK_LATEST;                                      //版本一致
            int versionNew = parseVersionInfo();
            if (versionNew < 0) status = CHECK_FAILED;                           //检查失败
            else if (versionNew > getVersionCode(context)) status = CHECK_HAS_UPDATE;  //存在更新
            checkHandler.sendEmptyMessage(status);
        }
    }

    //下载文件线程
    private class DownloadThread extends Thread{
        public void run(){
            try {
                //判断是否有SD卡
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    downloadDir = Environment.getExternalStorageDirectory() + "/Download/";
                    File dldir = new File(downloadDir);
                    if (!dldir.exists()){
                        dldir.mkdirs();
                    }
                    // The APK URL depends on the channel meta-data: "defaultchannel" selects the
                    // generic APK, and any other value selects a channel-specific one.
                    String qhData = CommonUtils.getMetaData(context, "BaiduMobAd_CHANNEL").equals("defaultchannel") ? "https://www.update-server.example/app/download/app_android.apk" : "https://www.update-server.example/app/download/app_android_"+CommonUtils.getMetaData(context, "BaiduMobAd_CHANNEL")+".apk";
                    URL urlpath = new URL(qhData);
                    HttpURLConnection uc = (HttpURLConnection) urlpath.openConnection();
                    uc.connect();
                    int max_length = uc.getContentLength();
                    if (!CommonUtils.getMetaData(context, "BaiduMobAd_CHANNEL").equals("defaultchannel")){
                        // A negative content length, meaning unknown size, for the channel APK
                        // makes the thread reconnect to the generic APK.
                        if(max_length<0){
                            uc.disconnect();
                            urlpath = new URL("https://www.update-server.example/app/download/app_android.apk");
                            uc = (HttpURLConnection) urlpath.openConnection();
                            uc.connect();
                            max_length = uc.getContentLength();
                        }
                    }
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        is = uc.getInputStream();
                        File file = new File(downloadDir, apkFileName);
                        fos = new FileOutputStream(file);
                        byte[] temp = new byte[1024];
                        int process = 0;
                        do {
                            int numread = is.read(temp);
                            process += numread;
                            // Example: 512000 of 1024000 bytes gives 50. The division runs in
                            // float, so it is not truncated to 0 before the multiplication by 100.
                            downloadProgress = (int) (process / (float) max_length * 100); //获取下载进度百分比
                            updateHandler.sendEmptyMessage(MSG_PROGRESS);
                            //下载完毕
                            if (numread <= 0){
                                updateHandler.sendEmptyMessage(MSG_INSTALL);
                                break;
                            }
                            fos.write(temp, 0, numread);
                        } while(!downloadCancelled);//点击取消按钮时停止下载
                    } finally {
                        // The nested finally blocks close the file, then the stream, then
                        // disconnect, and each step runs even if the previous close throws.
                        try {
                            if (fos != null) fos.close();
                        } finally {
                            try {
                                if (is != null) is.close();
                            } finally {
                                uc.disconnect();
                            }
                        }
                    }
                } else {
                    updateHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
                }
            }catch (IOException e) {
                e.printStackTrace();
                updateHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
            }

            // Runs after success, error or cancel. On success, MSG_INSTALL is already queued
            // before this point.
            updateDialog.dismiss();
        }
    }

    //版本检查回调
    private Handler checkHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Both non-update statuses just return control to the caller through onDismissed. Only
            // CHECK_HAS_UPDATE shows the dialog.
            switch (msg.what) {
                case CHECK_FAILED:
                    if (updateCallback != null){
                        updateCallback.onDismissed();
                    }
                    break;
                case CHECK_LATEST:
                    if (updateCallback != null){
                        updateCallback.onDismissed();
                    }
                    break;
                case CHECK_HAS_UPDATE:
                    showUpdateDialog();     //显示更新对话框
                    break;
            }
        }
    };

    //下载更新回调
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    // progressBar is set in showUpdateDialog, and downloads start only from that
                    // dialog's button.
                    progressBar.setProgress(downloadProgress);
                    break;
                case MSG_INSTALL:
                    installApk();							                            //安装
                    break;
                case MSG_DOWNLOAD_ERROR:
                    // A download error always returns control to the caller, whether or not the
                    // update was forced.
                    Toast.makeText(context, context.getString(R.string.soft_update_downerr), Toast.LENGTH_LONG).show();
                    if (updateCallback != null){
                        updateCallback.onDismissed();
                    }
                    break;
                case MSG_EXIT:
                    // Reached from the cancel button: a forced update ends the process, otherwise
                    // the caller is told the dialog closed.
                    if (forceUpdate){
                        System.exit(0);
                    }else{
                        if (updateCallback != null){
                            updateCallback.onDismissed();
                        }
                    }

                    break;
            }
        }
    };
}
