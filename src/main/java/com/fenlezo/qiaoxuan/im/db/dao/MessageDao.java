/*
 * Maps MessageEntity objects to rows of the Message table, which is keyed by the text column
 * PACKET_ID. Each Property's ordinal fixes a column's position, and createTable, bindValues and
 * both readEntity methods must follow the same order. Ordinal n is cursor column offset + n and
 * bind index n + 1; for example, Seq with ordinal 6 reads offset + 6 and binds at index 7.
 */
package com.fenlezo.qiaoxuan.im.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fenlezo.qiaoxuan.im.db.entity.MessageEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * 消息实体的DAO
 */
public class MessageDao extends AbstractDao<MessageEntity, String> {

    public static final String TABLENAME = "Message";

    /**
     * 表中各字段的属性定义
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name;
         * DBInterface uses these column names in its raw SQL.
         */
        public final static Property PacketId = new Property(0, String.class, "packetId", true, "PACKET_ID");
        public final static Property UserJid = new Property(1, String.class, "userJid", false, "USER_JID");
        public final static Property Subject = new Property(2, String.class, "subject", false, "SUBJECT");
        public final static Property AckId = new Property(3, String.class, "ackId", false, "ACK_ID");
        public final static Property Body = new Property(4, String.class, "body", false, "BODY");
        public final static Property MsgType = new Property(5, Integer.class, "msgType", false, "MSG_TYPE");
        public final static Property Seq = new Property(6, Long.class, "seq", false, "SEQ");
        public final static Property PrvSeq = new Property(7, Long.class, "prvSeq", false, "PRV_SEQ");
        public final static Property Date = new Property(8, Long.class, "date", false, "DATE");
    }


    public MessageDao(DaoConfig config) {
        super(config);
    }

    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** 创建数据库表结构 */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only PACKET_ID (the primary key) and USER_JID are NOT NULL; every other column accepts
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"Message\" (" +
                "\"PACKET_ID\" TEXT PRIMARY KEY NOT NULL UNIQUE ," + // 0:PacketId
                "\"USER_JID\" TEXT NOT NULL ," + // 1:UserJid
                "\"SUBJECT\" TEXT," + // 2:Subject
                "\"ACK_ID\" TEXT," + // 3: AckId
                "\"BODY\" TEXT," + // 4: Body
                "\"MSG_TYPE\" INTEGER," + // 5: MsgType
                "\"SEQ\" INTEGER," + // 6: Seq
                "\"PRV_SEQ\" INTEGER," + // 7: PrvSeq
                "\"DATE\" INTEGER);"); // 8: Date
    }

    /** 删除数据库表结构 */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Message\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MessageEntity entity) {
        // The statement is reused between rows and null fields are skipped below, so without
        // clearing a null field would keep the previous row's value.
        stmt.clearBindings();
        // Both required columns are bound without a null check; Android's bindString throws
        // IllegalArgumentException on null.
        stmt.bindString(1, entity.getPacketId());
        stmt.bindString(2, entity.getUserJid());

        String subject = entity.getSubject();
        // Optional fields are bound only when non-null; skipped indexes stay NULL after
        // clearBindings.
        if (subject != null) {
            stmt.bindString(3, subject);
        }

        String ackId = entity.getAckId();
        if (ackId != null) {
            stmt.bindString(4, ackId);
        }

        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(5, body);
        }

        Integer msgType = entity.getMsgType();
        if (msgType != null) {
            // The Integer message type is widened to long for bindLong.
            stmt.bindLong(6, msgType);
        }

        Long seq = entity.getSeq();
        if (seq != null) {
            stmt.bindLong(7, seq);
        }

        Long prvSeq = entity.getPrvSeq();
        if (prvSeq != null) {
            stmt.bindLong(8, prvSeq);
        }

        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(9, date);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the PACKET_ID text in the first column of the row.
        return cursor.getString(offset + 0);
    }
    
    @Override
    public MessageEntity readEntity(Cursor cursor, int offset) {
        // The isNull checks keep NULL columns as null instead of reading them as 0.
        MessageEntity entity = new MessageEntity( //
                cursor.getString(offset + 0), // packetId
                cursor.getString(offset + 1), // userJid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // subject
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ackId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // body
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // msgType
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // seq
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // prvSeq
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // date
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MessageEntity entity, int offset) {
        // Fills an existing entity in the same column order as the constructor form above.
        entity.setPacketId(cursor.getString(offset + 0));
        entity.setUserJid(cursor.getString(offset + 1));
        entity.setSubject(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAckId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBody(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMsgType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setSeq(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setPrvSeq(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setDate(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    @Override
    protected String updateKeyAfterInsert(MessageEntity entity, long rowId) {
        // rowId is ignored because the key is the packet id, which is already set before insert.
        return entity.getPacketId();
    }
    
    @Override
    public String getKey(MessageEntity entity) {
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
