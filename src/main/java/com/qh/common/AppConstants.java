package com.qh.common;

/**
 * 当前用户的登录信息，全局静态保存。
 * <p>
 * The login screens fill the fields from the login reply and keep them in the "data" preferences
 * under the key named beside each field; SplashActivity and CrashHandler read them back from
 * there.
 */
public class AppConstants {

    /** 已登录（"LoginOk"） */
    public static boolean isLogin = false;

    /** 用户名，即请求里的 userId（"UserName"） */
    public static String userName = "";

    /** 登录密码，三次 md5 后的值，即请求里的 userPwd（"UserPwd"） */
    public static String loginPwd = "";

    /** 登录返回的 token，REST 请求的 Bearer 令牌（"token"） */
    public static String token = "";

    /** 昵称，为空时用用户名（"dispName"） */
    public static String dispName = "";

    /** 头像地址（"image"） */
    public static String userImage = "";

    /** 手机号（"mobile"） */
    public static String mobile = "";

    /** 融云 token（"rongToken"） */
    public static String rongToken = "";

    /** 正在观看的直播间 id，不看时为空（"RoomId"） */
    public static String roomId = "";

    /** 当前显示的 Activity 的类名，onResume 时设置，onDestroy 时清空 */
    public static String curActivityName = "";

    /** 用户 id，请求里的 userId */
    public static String userId = "";

    /** 用户密码，请求里的 userPwd */
    public static String userPwd = "";

    /** 意见反馈的联系方式 */
    public static String userContact = "";
}
