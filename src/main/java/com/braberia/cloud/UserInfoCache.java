package com.braberia.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Names and portraits of chat users, keyed by user id: a map for this process in front of the
 * USER_INFOS table in users.db. getInstance is null until init has run.
 */
public class UserInfoCache {
    private static UserInfoCache instance;
    private final UserInfosDao userInfosDao;
    private final Map<String, UserInfo2> userInfoMap = new HashMap<>();

    private UserInfoCache(Context context) {
        userInfosDao = UserDatabaseManager.getInstance(context).getDaoSession().getUserInfosDao();
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new UserInfoCache(context);
        }
    }

    public static UserInfoCache getInstance() {
        return instance;
    }

    /**
     * Keeps the user in the map only; the table is not written.
     */
    public void putUserInfo(UserInfo2 userInfo) {
        userInfoMap.put(userInfo.getUserid(), userInfo);
    }

    /**
     * Keeps the user in the map and writes the row. USERID is unique, so a row already held for
     * this user is replaced.
     */
    public void saveUserInfo(UserInfo2 userInfo) {
        putUserInfo(userInfo);
        userInfosDao.insertOrReplace(userInfo);
    }

    /**
     * Rewrites the row already held for this user in place (same _id), or saves a new one when
     * there is none.
     */
    public void updateUserInfo(UserInfo2 userInfo) {
        UserInfo2 stored = findStoredUserInfo(userInfo.getUserid());
        if (stored == null) {
            saveUserInfo(userInfo);
            return;
        }
        userInfo.setId(stored.getId());
        putUserInfo(userInfo);
        userInfosDao.update(userInfo);
    }

    /**
     * The user from the map, else from the table (then kept in the map), else null.
     */
    public UserInfo2 getUserInfo(String userId) {
        UserInfo2 userInfo = userInfoMap.get(userId);
        if (userInfo == null) {
            userInfo = findStoredUserInfo(userId);
            if (userInfo != null) {
                putUserInfo(userInfo);
            }
        }
        return userInfo;
    }

    private UserInfo2 findStoredUserInfo(String userId) {
        return userInfosDao.queryBuilder()
                .where(UserInfosDao.Properties.useridProperty.eq(userId))
                .unique();
    }
}
