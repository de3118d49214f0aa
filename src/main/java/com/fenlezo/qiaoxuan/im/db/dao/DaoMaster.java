/*
 * Binds the two DAO classes to a SQLiteDatabase at schema version 2 and hands out DaoSessions
 * built from the shared DAO config map. Static helpers create and drop the Message and MsgStatus
 * tables. OpenHelper creates both tables when the database file is first created. DevOpenHelper
 * handles any version change by dropping both tables and recreating them, so all stored messages
 * and statuses are lost.
 */
package com.fenlezo.qiaoxuan.im.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import de.greenrobot.dao.AbstractDaoMaster;

/**
 * 管理数据库表的创建、删除以及DaoSession的创建。
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes existing databases go through onUpgrade, which
     * in DevOpenHelper wipes all data.
     */
    public static final int SCHEMA_VERSION = 2;

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap, which DaoSession reads by class; a DAO class missing
        // here would give a null config there.
        registerDaoClass(MessageDao.class);
        registerDaoClass(MsgStatusDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The no-argument form gives each session its own session-scoped entity cache.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * 创建所有表
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        MessageDao.createTable(db, ifNotExists);
        MsgStatusDao.createTable(db, ifNotExists);
    }

    /**
     * 删除所有表
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        MessageDao.dropTable(db, ifExists);
        MsgStatusDao.dropTable(db, ifExists);
    }

    /**
     * onCreate时调用createAllTables创建所有表，子类需要实现onUpgrade()方法
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false means no IF NOT EXISTS; onCreate only runs on a database file that has no
            // tables yet.
            createAllTables(db, false);
        }
    }

    /**
     * 数据库版本升级时删除所有表并重新创建，原有数据会丢失
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS lets the drop succeed even if a table is absent, before onCreate rebuilds
            // both tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
