/*
 * Lazily builds one process-wide greenDAO setup over the "users.db" SQLite file. The constructor
 * opens a writable database through DevOpenHelper, wraps it in a DaoMaster and opens one
 * DaoSession, which callers share through getDaoSession. The setters let callers replace either
 * object.
 */
package com.braberia.cloud;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDatabaseManager {
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile UserDatabaseManager instance;
    private final static String dbName = "users.db";

    private UserDatabaseManager(Context context) {
        // On a fresh object both fields are null, so this always builds the helper, master and
        // session.
        if (daoSession == null) {
            if (daoMaster == null) {
                SQLiteOpenHelper helper = new DaoMaster.DevOpenHelper(context, dbName, null);
                daoMaster = new DaoMaster(helper.getWritableDatabase());
            }
            daoSession = daoMaster.newSession();
        }
    }

    /**
     * Only the first call's context is used; later calls return the same instance and ignore their
     * argument.
     */
    public static UserDatabaseManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UserDatabaseManager.class) {
                if (instance == null) {
                    instance = new UserDatabaseManager(context);
                }
            }
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public DaoMaster getDaoMaster() {
        return daoMaster;
    }

    public void setDaoMaster(DaoMaster daoMaster) {
        this.daoMaster = daoMaster;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
