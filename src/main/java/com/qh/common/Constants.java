package com.qh.common;

/**
 * AppConstants under the name ForgetPwdActivity and ForgetPayPwdActivity use: a subclass without
 * members, so Constants.userName and Constants.loginPwd are the same fields as
 * AppConstants.userName and AppConstants.loginPwd.
 */
public class Constants extends AppConstants {
}
