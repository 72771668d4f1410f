/*
 * Builds the one database session that serves UserInfo2: the constructor copies the UserInfosDao
 * config from the shared map, gives the copy an identity scope of the requested type, creates the
 * DAO over it and registers it for UserInfo2.
 */
package com.braberia.cloud;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Session over the schema: holds the UserInfosDao, with its own identity scope of UserInfo2
 * entities.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userInfosDaoConfig;

    private final UserInfosDao userInfosDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The copy keeps this session's identity scope off the config that stays in the map.
        userInfosDaoConfig = daoConfigMap.get(UserInfosDao.class).clone();
        userInfosDaoConfig.initIdentityScope(type);

        userInfosDao = new UserInfosDao(userInfosDaoConfig, this);

        registerDao(UserInfo2.class, userInfosDao);
    }

    public UserInfosDao getUserInfosDao() {
        return userInfosDao;
    }

}
