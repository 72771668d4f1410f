package com.qh.common;

/**
 * 当前用户的登录信息（DialogLiveSel 用的名字）。
 */
public class UserConfig {

    /** 已登录 */
    public static boolean isLogin = false;

    /** 用户 id，请求里的 userId */
    public static String userId = "";

    /** 登录密码，请求里的 userPwd */
    public static String userPwd = "";
}
