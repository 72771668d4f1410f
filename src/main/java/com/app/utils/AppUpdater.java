/*
 * Checks a remote version file for a newer build of this app, asks the user through a dialog, then
 * downloads the APK and hands it to the system installer. The constructor starts
 * VersionCheckThread, which fetches and parses the JSON in fetchVersionXml and parseVersionInfo,
 * fills the latest-version fields and posts one result code to checkHandler on the constructing
 * thread. That handler either reports back through UpdateListener or calls showUpdateDialog, whose
 * update button reaches DownloadThread through startDownload. The download thread writes the file
 * under savePath and posts progress, completion, failure or cancel to downloadHandler, which
 * checks the package name and signature before installApk launches the installer and ends the
 * process.
 */
package com.app.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.qh.qh2298.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用更新检测与下载
 * 从服务器获取版本信息，展示更新弹窗，下载并安装APK
 */
public class AppUpdater {

    // -------------------- 常量 --------------------

    // 检查结果
    private static final int RESULT_ERROR = -1;
    /**
     * These three values are the what codes VersionCheckThread posts to checkHandler; they reuse
     * numbers from the download codes below, which does no harm because each set goes to its own
     * Handler.
     */
    private static final int RESULT_NO_UPDATE = 0;
    private static final int RESULT_HAS_UPDATE = 1;

    // 下载消息
    private static final int MSG_PROGRESS = 1;
    /**
     * Posted by DownloadThread and by the cancel button, and interpreted only by downloadHandler.
     */
    private static final int MSG_DOWNLOAD_DONE = 2;
    private static final int MSG_DOWNLOAD_ERROR = 3;
    private static final int MSG_CANCELLED = 4;

    // -------------------- 成员变量 --------------------

    private Context context;                 // 上下文
    /**
     * When false the ignore button is hidden and a build stored as ignored is still offered.
     */
    private boolean canIgnore;               // 是否可跳过本次更新
    /**
     * Package name plus .apk, used both to write the download and to find it again for the
     * signature check and the install.
     */
    private String apkFileName;              // APK安装包文件名
    /**
     * Set only by DownloadThread once external storage is mounted; isSignedLikeCurrentApp and
     * installApk read it afterwards, so they depend on the download having run.
     */
    private String savePath;                 // APK存储路径
    /**
     * Read once in the constructor and compared with mustMinVer in parseVersionInfo.
     */
    private int currentVersionCode;          // 当前App的版本码
    private AppUpdater.UpdateListener listener;     // 版本更新结果回调监听器

    /**
     * Written by DownloadThread and read on the handler's thread when MSG_PROGRESS arrives, so the
     * bar shows the value current at handling time rather than at send time.
     */
    private int downloadProgress;            // 下载进度

    /**
     * Volatile so the download loop on its worker thread sees the cancel button's write and stops
     * after its current chunk.
     */
    private volatile boolean downloadCancelled = false;   // 是否取消下载

    private AlertDialog updateDialog;                // 版本更新对话框
    private String latestVersion = "1.0";             // 大版本号
    /**
     * Set from parseVersionInfo's return value, so it is -1 when the check failed; it is also the
     * number stored as ignoreVer when the user skips this build.
     */
    private int latestBuild = 0;                 // 最新的构建版本编号
    /**
     * True when the installed version code is below the server's mustMinVer; it hides the ignore
     * button and turns the exit button and a cancelled download into process termination.
     */
    private boolean mustUpdate = false;              // 是否必须升级
    private String updateLog = "";                   // 更新日志
    /**
     * Derived from the server entry alone, true when its mustMinVer is greater than its own build;
     * when true the dialog offers neither ignore nor update.
     */
    private boolean appOutdated = false;             // 当前版本太老
    /**
     * Assigned in showUpdateDialog; startDownload hides this layout and shows progressLayout in
     * its place.
     */
    private LinearLayout buttonLayout = null;        // 按钮所在布局
    private LinearLayout progressLayout = null;      // 进度条所在布局
    private ProgressBar progressBar;                 // 进度条


    /**
     * Built with the no-argument Handler constructor during field initialisation, so it binds to
     * the Looper of the thread that constructs AppUpdater; that thread must have one, and the
     * dialog is built on it.
     */
    @SuppressLint("HandlerLeak")
    private Handler checkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // RESULT_ERROR maps to listener code 2 and RESULT_NO_UPDATE to 1, while
            // RESULT_HAS_UPDATE leaves the listener call to showUpdateDialog and its buttons.
            switch (msg.what) {
                case RESULT_ERROR:
                    // 版本获取失败，提示错误
                    if (listener != null) {
                        listener.EnterNextStep(2);
                    }
                    break;

                case RESULT_NO_UPDATE:
                    // 当前版本为最新版本
                    if (listener != null) {
                        listener.EnterNextStep(1);
                    }
                    break;

                case RESULT_HAS_UPDATE:
                    // 有新版本，弹窗提示用户
                    showUpdateDialog();
                    break;
            }
        }
    };


    /**
     * Bound the same way as checkHandler, so progress updates, the install and the listener calls
     * run on the constructing thread, not on DownloadThread.
     */
    @SuppressLint("HandlerLeak")
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    // 设置进度条位置
                    progressBar.setProgress(downloadProgress);
                    break;

                case MSG_DOWNLOAD_DONE:
                    // 校验安装包的包名与签名须与当前App一致
                    if (!isSignedLikeCurrentApp(new File(savePath, apkFileName))) {
                        CommonUtils.showLongToast(context, context.getString(R.string.soft_update_down_err));

                        if (listener != null) {
                            listener.EnterNextStep(-2);
                        }
                        break;
                    }

                    // installApk ends the process once the installer is launched, so the listener
                    // hears 0 before that call rather than after it.
                    if (listener != null) {
                        listener.EnterNextStep(0);
                    }

                    // 下载完成，安装_APK
                    installApk();
                    break;

                case MSG_DOWNLOAD_ERROR:
                    // 下载_APK失败
                    CommonUtils.showLongToast(context, context.getString(R.string.soft_update_down_err));

                    if (listener != null) {
                        listener.EnterNextStep(-2);
                    }
                    break;

                // Posted by the cancel button; under a mandatory update the old version may not
                // keep running, so cancelling ends the process instead of reporting -3.
                case MSG_CANCELLED:
                    if (mustUpdate) {
                        System.exit(0);
                    }
                    else {
                        if (listener != null) {
                            listener.EnterNextStep(-3);
                        }
                    }
                    break;
            }
        }
    };


    // -------------------- 初始化与版本检测 --------------------

    public AppUpdater(Context context, boolean canIgnore, AppUpdater.UpdateListener listener) {
        this.context = context;
        this.canIgnore = canIgnore;
        this.apkFileName = this.getPackageName(this.context) + ".apk";
        this.currentVersionCode = this.getVersionCode(this.context);
        this.listener = listener;

        // The check starts as soon as the object exists, so the listener must already be in place;
        // the network work runs off the calling thread and its result returns through
        // checkHandler.
        new VersionCheckThread().start();
    }

    /**
     * Each call comes from checkHandler, downloadHandler, showUpdateDialog or a dialog click,
     * never directly from the worker threads.
     */
    public interface UpdateListener {
        /*
          通知后续流程
          RetCode=0 下载成功，开始安装新版本，当前版本退出
          RetCode=1 当前版本为最新版
          RetCode=2 获取版本信息失败
          RetCode=-1 版本升级已忽略或暂不更新
          RetCode=-2 下载更新包失败
          RetCode=-3 用户取消下载
        */
        void EnterNextStep(int retCode);
    }

    /**
     * 获取APP的版本号
     *
     * @param context 上下文
     * @return 版本号
     */
    private int getVersionCode(Context context) {
        // Falls back to 1 if the package lookup fails, so the comparison in VersionCheckThread can
        // still run.
        int versionCode = 1;

        try {
            // 获取软件版本号
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }


    /**
     * 获取版本更新信息XML的内容
     *
     * @return XML内容
     */
    private String fetchVersionXml() {
        // Stays empty on a non-2xx reply, a missing body or any IOException, which
        // parseVersionInfo treats the same as having no version information.
        String versionXml = "";

        // Five-second connect and read limits with no retry bound how long the check thread can
        // wait on a bad network.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5L, TimeUnit.SECONDS)
                .readTimeout(5L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();

        // The base URL can be overridden through the qh.update.base system property;
        // DownloadThread reads the same property, so the version file and the APKs come from one
        // base.
        Request request = new Request.Builder()
                .url(System.getProperty("qh.update.base", "https://downloads.example/app/download/") + "version.xml")
                .build();

        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful() && response.body() != null) {
                versionXml = response.body().string();
            }
            response.close();

        } catch (IOException e) {
            e.printStackTrace();

            if (e instanceof SocketTimeoutException) {
            }
            else if (e instanceof ConnectException) {
            }
        }

        return versionXml;
    }


   /**
     * 获取最新的版本信息（大版本号）
     *
     * @return -1：未取得版本信息，否则为最新的构建版本编号
     */
    private int parseVersionInfo() {
        // Returns -1 unless an appList entry for this package is found and its build field parses
        // as an integer.
        int sdkBuild = -1;

        try {
            boolean found = false;
            JSONObject appInfo = null;

            String versionXml = this.fetchVersionXml();
            // At most one leading character is removed, and only when the text does not start with
            // a brace, so the JSON object must begin at the first or second character.
            if (versionXml != null && versionXml.length() > 0) {
                // 版本信息前面可能有异常符号，这部分需要去掉
                if (!versionXml.substring(0, 1).equals("{")) {
                    versionXml = versionXml.substring(1);
                }

                // 获取本app及其最新版本编号
                JSONObject jsonObject = new JSONObject(versionXml);
                // appList must be an array of objects matched to this package case-insensitively
                // by name, and the first match wins; an empty array still passes the length test
                // because its string form is [], and simply yields no match.
                if (jsonObject.has("appList") && jsonObject.getString("appList").length() > 0) {
                    // 遍历数组，找到本app的编号信息、最新大版本号
                    JSONArray array = jsonObject.getJSONArray("appList");
                    for (int i = 0; i < array.length(); i++) {
                        appInfo = (JSONObject) array.opt(i);
                        if (appInfo.has("name") && appInfo.getString("name").length() > 0) {
                            if (appInfo.getString("name").toLowerCase().equals(this.getPackageName(this.context).toLowerCase())) {
                                found = true;
                                this.latestVersion = appInfo.getString("version");

                                break;
                            }
                        }
                    }
                }

                // appInfo only means something when found is set, because the loop leaves it
                // pointing at the last entry it visited.
                if (found) {
                    // 其它信息（编号、升级说明）
                    try {
                        // Each field is parsed in its own try, so a bad mustMinVer does not lose a
                        // valid build number.
                        sdkBuild = Integer.parseInt(appInfo.getString("build"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        // Example: mustMinVer 130 with build 125 sets appOutdated, meaning even
                        // the newest published build is below the required minimum.
                        this.appOutdated = (Integer.parseInt(appInfo.getString("mustMinVer")) > Integer.parseInt(appInfo.getString("build")));
                    } catch (Exception ex) {
                        this.appOutdated = false;
                        ex.printStackTrace();
                    }

                    try {
                        // Example: installed code 118 with mustMinVer 120 sets mustUpdate; an
                        // installed code of 120 or more clears it.
                        this.mustUpdate = !(this.currentVersionCode >= Integer.parseInt(appInfo.getString("mustMinVer")));
                    } catch (Exception ex) {
                        this.mustUpdate = false;
                        ex.printStackTrace();
                    }

                    // A missing log field throws JSONException into the outer catch, but sdkBuild
                    // is already set by then, so the build is still returned; a missing version
                    // field at the match point instead leaves sdkBuild at -1.
                    this.updateLog = appInfo.getString("log");
                }
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Stored even when it is -1, for the dialog text and the ignore logic.
        this.latestBuild = sdkBuild;

        return sdkBuild;
    }


    /**
     * 版本查询线程
     */
    private class VersionCheckThread extends Thread {
        @Override
        public void run() {
            int what;

            // Example: server build 121 against installed code 120 posts RESULT_HAS_UPDATE, 120 or
            // lower posts RESULT_NO_UPDATE, and -1 posts RESULT_ERROR.
            int retCode = parseVersionInfo();
            if (retCode<0) {
                what = RESULT_ERROR;                                    // 获取不了版本，提示错误
            }
            else {
                // 判断版本，最新版本号大于当前版本号，需要升级，否则不用
                what = (retCode > getVersionCode(context)) ? RESULT_HAS_UPDATE : RESULT_NO_UPDATE;
            }

            checkHandler.sendEmptyMessage(what);
        }
    }


    // -------------------- 安装与弹窗 --------------------

    /**
     * 判断安装包的包名与签名是否与当前App一致
     */
    @SuppressWarnings("deprecation")
    private boolean isSignedLikeCurrentApp(File apkFile) {
        // Returns false for a missing file, an unreadable archive, an empty signature set, a
        // different package name or differing signatures; installation goes ahead only when every
        // test passes.
        if (!apkFile.exists()) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            if (!context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            // Arrays.equals compares the two signature arrays element by element in order, so both
            // must hold the same signatures in the same order.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 下载完成后安装_APK
     */
    private void installApk() {
        // Returns silently if the downloaded file is no longer there.
        File apkFile = new File(savePath, this.apkFileName);
        if (!apkFile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);

        // From Android N on, a file URI cannot be handed to another app, so the file is shared
        // through FileProvider under this authority, which has to match the provider declared for
        // the app, and the installer is granted read access to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 通过Content Uri
            Uri uri = FileProvider.getUriForFile(context, "com.qh.qh2298.provider", apkFile);
            // 添加这一句表示对目标应用临时授权该Uri所代表的文件
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        else {
            // 通过File Uri
            i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }

        // 启动安装界面
        context.startActivity(i);

        // The process exits immediately after the installer screen is requested.
        System.exit(0);
    }


    /**
     * 弹窗询问是否更新
     */
    private void showUpdateDialog() {
        // Same preferences file and ignoreVer key that the ignore button writes, so a skipped
        // build stays skipped across launches until the server publishes a different build number.
        SharedPreferences settings = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        int ignoreVersion = settings.getInt("ignoreVer", 0);
        // 是否为已忽略的版本
        boolean bFlag = (latestBuild == ignoreVersion);

        // Mandatory updates are shown even if skipped earlier, and with canIgnore false the stored
        // value is disregarded.
        if (!mustUpdate && canIgnore && bFlag) {
            // 非必须升级，且该版本已被忽略，不再弹窗
            if (listener != null) {
                listener.EnterNextStep(-1);
            }
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.dialog_soft_update, null);
        Button btnIgnore = (Button) view.findViewById(R.id.btnIgnore);
        Button btnExit = (Button) view.findViewById(R.id.btnExit);
        Button btnUpdate = (Button) view.findViewById(R.id.btnUpdate);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        this.buttonLayout = (LinearLayout) view.findViewById(R.id.layButton);
        this.progressLayout = (LinearLayout) view.findViewById(R.id.layProgress);
        this.progressLayout.setVisibility(View.GONE);                       // 默认进度条布局不可见
        this.progressBar = (ProgressBar) view.findViewById(R.id.pbUpdate);  // 进度条

        // Together with setCancelable(false) below, this keeps touches outside and the back key
        // from closing the dialog, so it closes through its buttons, the end of a download or a
        // process exit.
        this.updateDialog = new AlertDialog.Builder(context).create();
        this.updateDialog.setCanceledOnTouchOutside(false);

        // 版本号
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        String strTitle = context.getString(R.string.soft_update_title);
        tvTitle.setText(String.format(strTitle, this.latestVersion));

        // 编号
        TextView tvBuild = (TextView) view.findViewById(R.id.tvBuild);
        String strBuild = context.getString(R.string.soft_update_build);
        tvBuild.setText(String.format(strBuild, this.latestBuild));

        // 更新日志
        TextView tvUpdateLog = (TextView)view.findViewById(R.id.tvUpdateLog);
        tvUpdateLog.setText(this.updateLog);

        // 必须更新说明
        TextView tvMustHint = (TextView)view.findViewById(R.id.tvMustHint);

        // appOutdated is tested first, so when both flags are set the dialog shows the outdated
        // variant without an update button.
        if (this.appOutdated) {
            /*
              当前版本太老，需升级到新版本才能继续使用：
              1，不显示"本次忽略"、"立即更新"两个按钮
              2，"暂不更新"按钮改为"退出"
              3，显示文字提示
            */
            btnIgnore.setVisibility(View.GONE);
            btnExit.setText(context.getString(R.string.soft_update_must));
            btnUpdate.setVisibility(View.GONE);

            tvMustHint.setText(R.string.soft_update_app_over);
            tvMustHint.setVisibility(View.VISIBLE);
        }
        else if (this.mustUpdate) {
            // 显示必须升级版本信息、隐藏按钮"本次忽略"、"暂不更新"按钮改成"退出"
            btnIgnore.setVisibility(View.GONE);
            tvMustHint.setText(R.string.soft_update_must_info);
            tvMustHint.setVisibility(View.VISIBLE);
            btnExit.setText(context.getString(R.string.soft_update_must));
        }
        else {
            // 正常情况下 "立即升级" 和 "取消"按钮显示
            btnIgnore.setVisibility(canIgnore ? View.VISIBLE : View.GONE);
            tvMustHint.setVisibility(View.GONE);
            btnExit.setText(context.getString(R.string.soft_update_later));
        }

        btnIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 记录忽略的版本
                SharedPreferences settings = context.getSharedPreferences("data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // The build number is stored, not the version name, because showUpdateDialog
                // compares it with latestBuild next time.
                editor.putInt("ignoreVer", latestBuild);
                editor.apply();

                // 关闭对话框
                updateDialog.dismiss();

                if (listener != null) {
                    listener.EnterNextStep(-1);
                }
            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice uses mustUpdate only, so when appOutdated is set but mustUpdate is
                // not, this button dismisses the dialog and reports -1.
                if (mustUpdate) {
                    // 必须升级，直接退出应用
                    System.exit(0);
                }
                else {
                    // 关闭对话框
                    updateDialog.dismiss();

                    if (listener != null) {
                        listener.EnterNextStep(-1);
                    }
                }
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Android O and later require the per-app permission to install unknown apps;
                // without it this click opens the settings screen and starts no download.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 检查权限
                    boolean bInstallPermission = context.getPackageManager().canRequestPackageInstalls();
                    if (!bInstallPermission) {
                        // 获取安装未知应用权限
                        CommonUtils.showShortToast(context,"请允许\"" + context.getString(R.string.app_name) + "\"安装未知应用.");

                        // context must be an Activity here, because the settings screen is started
                        // for a result with request code 100; startDownload is public and is not
                        // called on this path.
                        Uri packageURI = Uri.parse("package:" + context.getPackageName());
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                        ((Activity)context).startActivityForResult(intent, 100);
                    }
                    else {
                        // 有权限则开始下载
                        startDownload();
                    }
                }
                else {
                    // 版本8.0以下，不需要安装权限，直接更新
                    startDownload();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 关闭对话框
                updateDialog.dismiss();

                // 停止下载
                downloadCancelled = true;
                // Setting the flag first makes the download loop stop after its current read; the
                // message then either ends the process or reports -3 through downloadHandler.
                downloadHandler.sendEmptyMessage(MSG_CANCELLED);
            }
        });

        // 显示Dialog，并调整其宽高、设置内容视图
        this.updateDialog.setCancelable(false);
        // The window exists only after show, so its size and content are set afterwards; the width
        // is the screen width minus the dialog margin dimension.
        this.updateDialog.show();
        if (this.updateDialog.getWindow() != null) {
            this.updateDialog.getWindow().setLayout(
                    CommonUtils.getScreenWidth(context) - (int) context.getResources().getDimension(R.dimen.dialog_update_margin),
                    (int) context.getResources().getDimension(R.dimen.dialog_update_height)
            );
            this.updateDialog.getWindow().setContentView(view);
        }
    }

    /**
     * 获取APP的包名
     *
     * @param context 上下文
     * @return 包名
     */
    private String getPackageName(Context context) {
        // Returns 1.0 when the lookup fails; otherwise the package name, which names the APK file
        // and is matched against the server's appList names.
        String packageName = "1.0";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageName;
    }


    /*
      启用后台线程去下载软件更新包
      使用后台线程下载_APK，使用handler不断更新进度条，并安装_APK
    */
    public void startDownload() {
        // Relies on showUpdateDialog having assigned both layouts, so it must not be called before
        // the dialog has been built.
        this.buttonLayout.setVisibility(View.GONE);
        this.progressLayout.setVisibility(View.VISIBLE);

        new DownloadThread().start();
    }


    /**
     * Runs the download on its own thread and communicates only through downloadHandler messages
     * and the shared downloadProgress, savePath and downloadCancelled fields.
     */
    private class DownloadThread extends Thread {
        @Override
        public void run() {
            // When external storage is not mounted, nothing is downloaded and an error message is
            // sent. Then the dismiss at the end runs.
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                // 判断SDCard存在
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 准备保存APK的地址
                    savePath = Environment.getExternalStorageDirectory() + "/Download/";
                    // savePath points at the public Download directory, and mkdirs creates it when
                    // missing.
                    File file = new File(savePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    // 默认主apk下载地址
                    String strUrl = System.getProperty("qh.update.base", "https://downloads.example/app/download/") + "app_android.apk";

                    // 主apk下载，捆绑其它渠道词请独立下载
                    String channel = CommonUtils.readMetaData(context, "BaiduMobAd_CHANNEL");
                    // For any channel other than the fixed default one, the channel value from the
                    // app's metadata selects a channel-specific APK; for example channel abc
                    // fetches app_android_abc.apk.
                    if (!channel.equals("2298com")) {
                        strUrl = System.getProperty("qh.update.base", "https://downloads.example/app/download/") + "app_android_" + CommonUtils.readMetaData(context, "BaiduMobAd_CHANNEL") + ".apk";
                    }

                    // 获取下载文件（APK）连接信息
                    URL url = new URL(strUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    int length = conn.getContentLength();
                    if (!channel.equals("2298com")) {
                        // getContentLength returns -1 when the server gives no size, which is
                        // taken to mean the channel APK is unavailable, so the default APK is
                        // fetched instead.
                        if (length < 0) {
                            // 无法获取到文件大小, 使用主apk下载地址
                            url = new URL(System.getProperty("qh.update.base", "https://downloads.example/app/download/") + "app_android.apk");
                            conn.disconnect();
                            conn = (HttpURLConnection) url.openConnection();
                            conn.connect();
                            length = conn.getContentLength();
                        }
                    }

                    // 获取到文件流
                    is = conn.getInputStream();
                    File apkFile = new File(savePath, apkFileName);
                    fos = new FileOutputStream(apkFile);

                    // Example: with length 2,048,000 and 512,000 bytes read so far, progress
                    // becomes 25.
                    int count = 0;
                    byte buf[] = new byte[1024];
                    // The loop ends either at end of stream, which posts MSG_DOWNLOAD_DONE, or
                    // when the cancel flag is seen, which posts nothing here because the cancel
                    // button has already sent MSG_CANCELLED.
                    do {
                        int numread = is.read(buf);
                        count += numread;
                        downloadProgress = (int) (((float) count / length) * 100);

                        // 更新进度，通知发送者
                        downloadHandler.sendEmptyMessage(MSG_PROGRESS);
                        if (numread <= 0) {
                            // 下载完成，通知安装
                            downloadHandler.sendEmptyMessage(MSG_DOWNLOAD_DONE);
                            break;
                        }

                        // 写入文件
                        fos.write(buf, 0, numread);
                    } while (!downloadCancelled);           // 点击取消停止下载

                    fos.close();
                    is.close();
                }
                else {
                    downloadHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
                }
            } catch (IOException e) {
                e.printStackTrace();

                // 失败
                downloadHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
            } finally {
                // closeQuietly covers the error path; on success the streams were already closed
                // above.
                CommonUtils.closeQuietly(fos);
                CommonUtils.closeQuietly(is);
                if (conn != null) {
                    conn.disconnect();
                }
            }
            updateDialog.dismiss();
        }
    }
}
