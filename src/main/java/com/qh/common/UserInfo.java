package com.qh.common;

/**
 * 当前用户的登录信息（CheckLogerActivity、SearchActivity、SelectBankActivity 用的名字）。
 * The "data" preferences keys are the same as for AppConstants.
 */
public class UserInfo {

    /** 用户名，即请求里的 userId（"UserName"） */
    public static String userName = "";

    /** 用户 id，请求里的 userId */
    public static String userId = "";

    /** 登录密码，三次 md5 后的值（"UserPwd"） */
    public static String userPwd = "";

    /** 已登录（"LoginOk"） */
    public static boolean loginOk = false;

    /** 昵称（"dispName"） */
    public static String dispName = "";

    /** 头像地址（"image"） */
    public static String image = "";

    /** 手机号（"mobile"） */
    public static String mobile = "";

    /** 登录会话信息，退出时清空 */
    public static String sessionInfo = "";
}
