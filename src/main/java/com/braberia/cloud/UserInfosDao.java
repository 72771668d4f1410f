/*
 * greenDAO data-access object that maps UserInfo2 entities to the USER_INFOS table, keyed by a
 * Long. The Properties ordinals, the CREATE TABLE statement and the bind and read methods all use
 * the same column order (id, userid, username, portrait), so a change to one must be matched in
 * the others. createTable and dropTable are static helpers that take an open database.
 */
package com.braberia.cloud;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class UserInfosDao extends AbstractDao<UserInfo2, Long> {

    public static final String TABLENAME = "USER_INFOS";

/**
 * Each Property gives the column ordinal, Java type, entity field name, whether it is the primary
 * key, and the SQL column name.
 */
public static class Properties {
public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
public final static Property useridProperty = new Property(1, String.class, "userid", false, "USERID");
public final static Property usernameProperty = new Property(2, String.class, "username", false, "USERNAME");
public final static Property portraitProperty = new Property(3, String.class, "portrait", false, "PORTRAIT");
};


public UserInfosDao(DaoConfig config) {
super(config);
}
    
public UserInfosDao(DaoConfig config, DaoSession daoSession) {
super(config, daoSession);
}

public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
// With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so repeated calls do not
// fail.
String constraint = ifNotExists? "IF NOT EXISTS ": "";
// USERID is UNIQUE, so inserting a second row with the same user id violates the constraint.
db.execSQL("CREATE TABLE " + constraint + "'USER_INFOS' (" +
"'_id' INTEGER PRIMARY KEY ," +
"'USERID' TEXT NOT NULL UNIQUE ," +
"'USERNAME' TEXT NOT NULL ," +
"'PORTRAIT' TEXT);");
}

public static void dropTable(SQLiteDatabase db, boolean ifExists) {
String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_INFOS'";
db.execSQL(sql);
}

@Override
protected void bindValues(SQLiteStatement stmt, UserInfo2 entity) {
// Clearing first stops values from a previous entity staying bound where this entity has a null id
// or portrait.
stmt.clearBindings();
 
Long id = entity.getId();
if (id != null) {
// Statement bind indexes start at 1, while the cursor reads below count from offset starting at 0.
stmt.bindLong(1, id);
}
// userid and username are bound without null checks, matching their NOT NULL columns.
stmt.bindString(2, entity.getUserid());
stmt.bindString(3, entity.getUsername());
 
String portrait = entity.getPortrait();
if (portrait != null) {
stmt.bindString(4, portrait);
}
}

@Override
public Long readKey(Cursor cursor, int offset) {
// A null _id is returned as null, not 0.
return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
}

@Override
public UserInfo2 readEntity(Cursor cursor, int offset) {
// offset lets an entity be read from a cursor whose columns start later; with offset 0 the columns
// are 0 to 3.
UserInfo2 entity = new UserInfo2(
cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
cursor.getString(offset + 1),
cursor.getString(offset + 2),
cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)
);
return entity;
}
     
@Override
public void readEntity(Cursor cursor, UserInfo2 entity, int offset) {
entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
entity.setUserid(cursor.getString(offset + 1));
entity.setUsername(cursor.getString(offset + 2));
entity.setPortrait(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
}
    
@Override
protected Long updateKeyAfterInsert(UserInfo2 entity, long rowId) {
// Copies the SQLite row id into the entity, so a newly inserted object carries its key.
entity.setId(rowId);
return rowId;
}
    
@Override
public Long getKey(UserInfo2 entity) {
if(entity != null) {
return entity.getId();
} else {
return null;
}
}

@Override    
protected boolean isEntityUpdateable() {
return true;
}
    
}
