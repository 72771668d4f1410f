/*
 * Installs itself as the process-wide handler for uncaught exceptions and, on a crash, writes a
 * timestamp, app and device details and the start of the stack trace to an internal file that
 * getCrashLog reads back. init must run before any crash, since it supplies the context and
 * remembers the previous default handler. After logging, uncaughtException reloads the login
 * session from preferences and passes the exception on to that previous handler, or kills the
 * process when there was none.
 */
package com.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.baidu.mobstat.StatService;

import com.qh.common.AppConstants;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * 捕获应用程序异常，保存到本地
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";               // TAG
    private static final String CRASH_DIR = "crash";              // 崩溃日志文件名
    private static final String FILE_SUFFIX = ".txt";                // 日志文件后缀名

    /**
     * Created eagerly; it holds only the application context, which init takes from whatever
     * context is passed in.
     */
    @SuppressLint("StaticFieldLeak")
    private static CrashHandler INSTANCE = new CrashHandler();  // 单例模式

    private Context context;                                        // 上下文
    /**
     * Captured in init before this instance replaces it, so crashes can still be passed on to it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;         // 默认的异常处理程序

    private CrashHandler() {
    }

    // 已登录但内存中的用户信息为空时，从本地配置中恢复
    private void restoreUserSession() {
        // Runs while handling a crash. If the login flag is set but userName is empty, the
        // in-memory session fields are reloaded from the same preferences file.
        SharedPreferences settings = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        if (settings.getBoolean("LoginOk", false) && AppConstants.userName.equals("")) {
            AppConstants.userName = settings.getString("UserName", "");
            AppConstants.loginPwd = settings.getString("UserPwd", "");
            // Read from the same flag that was just checked, so isLogin ends up true here.
            AppConstants.isLogin = settings.getBoolean("LoginOk", false);
            AppConstants.dispName = settings.getString("dispName", "");
            AppConstants.userImage = settings.getString("image", "");
            AppConstants.mobile = settings.getString("mobile", "");
            AppConstants.token = settings.getString("token", "");
            AppConstants.roomId = settings.getString("RoomId", "");
            AppConstants.rongToken = settings.getString("rongToken", "");
        }
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 收集设备信息
     */
    private String buildDeviceInfo() {
        StringBuilder sb = new StringBuilder();

        sb.append("App Type: ").append("Android").append("\n");

        PackageManager pm = context.getPackageManager();
        try {
            // If the lookup fails, the version line is left out and the rest of the report is
            // still built.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            sb.append("App Version: ").append(pi.versionName).append("_").append(pi.versionCode).append("\n");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        sb.append("OS Version: ").append(Build.VERSION.RELEASE).append("_").append(Build.VERSION.SDK_INT).append("\n");
        sb.append("Vendor: ").append(Build.MANUFACTURER).append("\n");
        sb.append("Model: ").append(Build.MODEL).append("\n");
        sb.append("CPU ABI: ").append(Build.CPU_ABI).append("\n");

        return sb.toString();
    }

    /**
     * 初始化崩溃上报工具
     * @param context 上下文
     */
    public void init(Context context) {
        // 获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);

        // 获取全局的context
        this.context = context.getApplicationContext();
    }

    /**
     * 这个是最关键的函数，当程序中有未被捕获的异常，系统将会自动调用#uncaughtException方法
     *
     * @param thread    为出现未捕获异常的线程
     * @param throwable 为未捕获的异常，有了这个ex，我们就可以得到异常信息
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Logging and session restore are wrapped so a failure in them still lets the exception
        // reach the previous handler or the kill below.
        try {
            saveCrashLog(throwable);
            restoreUserSession();
        } catch (Exception e) {
            e.printStackTrace();
        }

        throwable.printStackTrace();

        // 交给默认的异常处理器处理
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            //如果系统提供了默认的异常处理器才交给系统结束程序，否则就由我们自己结束自己
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 尝试通知百度统计上传崩溃日志到百度服务器
     */
    private void reportToStat(Throwable throwable) {
        StatService.recordException(this.context, throwable);
    }

    /**
     * 获取堆栈调试信息
     * @param throwable 异常对象
     * @return 异常对象的堆栈信息
     */
    public String stackTraceToString(Throwable throwable) {
        String ret;
        StringWriter stringWriter = new StringWriter();
        // The PrintWriter is closed by try-with-resources only after the trace has been copied out
        // of the StringWriter.
        try(PrintWriter printWriter = new PrintWriter(stringWriter)) {
            throwable.printStackTrace(printWriter);
            ret = stringWriter.toString();
        }
        return ret;
    }

    /**
     * 获取已保存的崩溃日志
     * @return 崩溃日志
     */
    public String getCrashLog() {
        // Uses the same file name that saveCrashLog writes, so it returns whatever content the
        // last saved crash left under that name.
        return CommonUtils.readInternalFileContent(this.context, CRASH_DIR + FILE_SUFFIX);
    }

    private void saveCrashLog(Throwable throwable) {
        boolean hasExternalStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        // 日志时间
        long timestamp = System.currentTimeMillis();
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(timestamp));
        // The readable timestamp heads the log, followed by the buildDeviceInfo text and a blank
        // line.
        String logTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp));
        StringBuilder sb = new StringBuilder();
        sb.append(logTime).append("\n").append(buildDeviceInfo()).append("\n\n");

        // 读取异常内容并写入到日志文件中
        String stackTrace  = this.stackTraceToString(throwable);
        // Caps the trace at 2048 characters; a 5000-character trace keeps only its first 2048,
        // which hold the exception line and the top frames.
        int maxLen = Math.min(2048, stackTrace.length());
        sb.append(stackTrace, 0, maxLen);

        // 保存日志信息到本地
        CommonUtils.writeTextToInternalFile(this.context, CRASH_DIR + FILE_SUFFIX, sb.toString());
    }
}
