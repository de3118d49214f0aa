/*
 * Maps MsgStatus objects to rows of the MsgStatus table. PACKET_ID is the key and matches the key
 * of a Message row, which DBInterface joins on. ACK_ID and USER_JID are required, while STATUS and
 * PATH may be NULL. Property ordinals set the column order that createTable, bindValues and the
 * readEntity methods share: ordinal n reads cursor offset + n and binds at index n + 1.
 */
package com.fenlezo.qiaoxuan.im.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fenlezo.qiaoxuan.im.db.entity.MsgStatus;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * 消息状态的DAO
 */
public class MsgStatusDao extends AbstractDao<MsgStatus, String> {

    public static final String TABLENAME = "MsgStatus";

    /**
     * 表中各字段的属性定义
     */
    public static class Properties {
        public final static Property PacketId = new Property(0, String.class, "packetId", true, "PACKET_ID");
        public final static Property AckId = new Property(1, String.class, "ackId", false, "ACK_ID");
        public final static Property UserJid = new Property(2, String.class, "userJid", false, "USER_JID");
        public final static Property Status = new Property(3, Integer.class, "status", false, "STATUS");
        public final static Property Path = new Property(4, String.class, "path", false, "PATH");
    }


    public MsgStatusDao(DaoConfig config) {
        super(config);
    }

    public MsgStatusDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** 创建数据库表结构 */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PACKET_ID, ACK_ID and USER_JID are NOT NULL, so inserts must supply all three.
        db.execSQL("CREATE TABLE " + constraint + "\"MsgStatus\" (" +
                "\"PACKET_ID\" TEXT PRIMARY KEY NOT NULL UNIQUE ," + // 0:PacketId
                "\"ACK_ID\" TEXT NOT NULL ," + // 1: AckId
                "\"USER_JID\" TEXT NOT NULL ," + // 2: UserJid
                "\"STATUS\" INTEGER," + // 3: Status
                "\"PATH\" TEXT);"); // 4: Path
    }

    /** 删除数据库表结构 */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MsgStatus\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MsgStatus entity) {
        // Clears the previous row's values, because the null-valued optional fields below are not
        // bound.
        stmt.clearBindings();
        // The three required fields are bound without null checks; Android's bindString throws
        // IllegalArgumentException on null.
        stmt.bindString(1, entity.getPacketId());
        stmt.bindString(2, entity.getAckId());
        stmt.bindString(3, entity.getUserJid());

        Integer status = entity.getStatus();
        // A null status leaves STATUS as NULL rather than 0.
        if (status != null) {
            stmt.bindLong(4, status);
        }
 
        String path = entity.getPath();
        if (path != null) {
            // A null path leaves PATH as NULL in the stored row.
            stmt.bindString(5, path);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the PACKET_ID text in the first column of the row.
        return cursor.getString(offset + 0);
    }
    
    @Override
    public MsgStatus readEntity(Cursor cursor, int offset) {
        // The required columns are read directly, while STATUS and PATH go through isNull so they
        // can come back null.
        MsgStatus entity = new MsgStatus( //
                cursor.getString(offset + 0), // packetId
                cursor.getString(offset + 1), // ackId
                cursor.getString(offset + 2), // userJid
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // status
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // path
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MsgStatus entity, int offset) {
        entity.setPacketId(cursor.getString(offset + 0));
        entity.setAckId(cursor.getString(offset + 1));
        entity.setUserJid(cursor.getString(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected String updateKeyAfterInsert(MsgStatus entity, long rowId) {
        // The key comes from the packet id already on the entity, not from the SQLite rowId.
        return entity.getPacketId();
    }
    
    @Override
    public String getKey(MsgStatus entity) {
        if (entity != null) {
            return entity.getPacketId();
        } else {
            return null;
        }
    }
    
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows through this DAO.
        return true;
    }
    
}
