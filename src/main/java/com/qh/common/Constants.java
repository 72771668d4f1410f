package com.qh.common;

/**
 * AppConstants under the name ForgetPwdActivity and ForgetPayPwdActivity use: a subclass without
 * members, so Constants.mainHost and Constants.sessionToken are the same fields as
 * AppConstants.mainHost and AppConstants.sessionToken.
 */
public class Constants extends AppConstants {
}
