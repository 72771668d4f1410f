package com.qh.common;

/**
 * AppConstants under the name AddressSelActivity uses: a subclass without members, so
 * GlobalData.mainHost and GlobalData.sessionToken are the same fields as AppConstants.mainHost and
 * AppConstants.sessionToken.
 */
public class GlobalData extends AppConstants {
}
