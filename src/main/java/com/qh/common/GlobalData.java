package com.qh.common;

/**
 * AppConstants under the name AddressSelActivity uses: a subclass without members, so
 * GlobalData.userName and GlobalData.loginPwd are the same fields as AppConstants.userName and
 * AppConstants.loginPwd.
 */
public class GlobalData extends AppConstants {
}
