package com.qh.common;

/**
 * 注册和找回密码时记下的用户信息（RegisterStep2Activity、ForgetLoginPwdNewActivity 用的名字）；
 * 登录信息在 AppConstants。
 */
public class UserSession {

    /** 用户类型，登录返回的 userType */
    public static int userType = 0;

    /** 邮箱 */
    public static String email = "";

    /** 找回密码后的账号（手机号或用户名） */
    public static String account = "";

    /** 找回密码后的新密码，三次加密后的值 */
    public static String password = "";
}
