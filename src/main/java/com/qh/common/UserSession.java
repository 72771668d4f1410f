package com.qh.common;

/**
 * 当前用户的登录信息（MessageActivity、SellerHomeActivity、RegisterStep2Activity、
 * ForgetPayPwdStep1/2Activity、ForgetLoginPwdNewActivity 等用的名字）。
 */
public class UserSession {

    /** 用户 id，请求里的 userId，存为 "UserName" */
    public static String userId = "";

    /** 登录密码，三次加密后的值，请求里的 userPwd（"UserPwd"） */
    public static String userPwd = "";

    /** 已登录 */
    public static boolean isLogin = false;

    /** 已登录（"LoginOk"） */
    public static boolean loggedIn = false;

    /** 用户类型，登录返回的 userType */
    public static int userType = 0;

    /** 昵称，登录返回的 userName */
    public static String userName = "";

    /** 头像地址 */
    public static String image = "";

    /** 手机号 */
    public static String mobile = "";

    /** 邮箱 */
    public static String email = "";

    /** 找回密码后的账号（手机号或用户名） */
    public static String account = "";

    /** 找回密码后的新密码，三次加密后的值 */
    public static String password = "";
}
