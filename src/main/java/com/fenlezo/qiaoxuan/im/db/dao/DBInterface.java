/*
 * Keeps one shared handle to the "im.db" chat database and runs every read, write, delete and
 * count on its Message and MsgStatus tables. initDbHelp must run before any query: each query
 * method first calls isInitOk, which throws while openHelper is null. Each call opens a readable
 * or writable SQLiteDatabase from the helper, wraps it in a new DaoMaster and DaoSession, and runs
 * either a greenDAO query or raw SQL. close() releases the helper and sets openHelper to null, so
 * queries fail again until the next initDbHelp. Rows in the two tables are linked by PACKET_ID,
 * and the history query joins them on that column.
 */
package com.fenlezo.qiaoxuan.im.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.im.config.IMConstant;
import com.fenlezo.qiaoxuan.im.db.entity.MessageEntity;
import com.fenlezo.qiaoxuan.im.db.entity.MsgStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

public class DBInterface {
    /**
     * Null before initDbHelp and after close; isInitOk checks this field before each query.
     */
    private DaoMaster.DevOpenHelper openHelper;  //数据库Open帮助类
    private Context context = null;          //上下文对象
    /**
     * Created lazily by instance() and then shared by every caller.
     */
    private static DBInterface dbInterface = null;

    private DBInterface() {
    }

    /**
     * 单例模式
     *
     * @return DBInterface类的单例对象
     */
    public static DBInterface instance() {
        // The outer check skips the lock once the instance exists; the inner check inside the lock
        // stops two threads that both passed the outer check from each building an instance.
        if (null == dbInterface) {
            synchronized (DBInterface.class) {
                if (dbInterface == null) {
                    dbInterface = new DBInterface();
                }
            }
        }
        return dbInterface;
    }

    /**
     * //初始化
     */
    public void initDbHelp() {
        // The application object is the Context handed to the open helper, so init cannot go on
        // without it.
        if (Tao800Application.getInstance() == null) {
            throw new RuntimeException("#DBInterface# init DB exception!");
        }
        // 避免多次init数据库~
        close();
        // DevOpenHelper drops and recreates both tables when the stored schema version differs
        // from DaoMaster.SCHEMA_VERSION.
        openHelper = new DaoMaster.DevOpenHelper(Tao800Application.getInstance(), "im.db", null);
    }

    /**
     * * 关闭数据库 *
     */
    public void close() {
        if (openHelper != null) {
            openHelper.close();
            openHelper = null;
            context = null;
        }
    }

    /**
     * 获取能读的数据库
     */
    private DaoSession openReadableDb() {
        isInitOk();
        // A new DaoMaster and DaoSession are built on every call, so no entity cache is shared
        // between calls and each method gets its own objects.
        SQLiteDatabase db = openHelper.getReadableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        return daoSession;
    }

    /**
     * 获取能写的数据库
     */
    private DaoSession openWritableDb() {
        isInitOk();
        SQLiteDatabase db = openHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        return daoSession;
    }

    /**
     * 判断DB是否初始化ok
     */
    private void isInitOk() {
        // Throws rather than returning false, so every query fails fast before init or after
        // close.
        if (openHelper == null) {
            throw new RuntimeException("DBInterface#isInit not success or start,cause by openHelper is null");
        }
    }

    /**
     * 判断DB 是否初始化成功
     */
    public boolean isInited() {
        boolean is = openHelper != null;
        return is;
    }

    /**
     * 拉取帮助聊天记录的接口 - beginSeq为从旧往新拉取记录的开始
     * LEFT JOIN MsgStatus ON Message.PACKET_ID=MsgStatus.PACKET_ID
     */
    public ArrayList<MessageEntity> queryHistoryMsgFromBeginSeq(String userJid, long beginSeq, int count) {
        DaoSession session = openReadableDb();
        MessageDao messageDao = session.getMessageDao();
        ArrayList<MessageEntity> messageBeans = new ArrayList<MessageEntity>();
        // The LEFT JOIN keeps messages that have no MsgStatus row; their STATUS and PATH columns
        // come back null. Rows are filtered by user, by SEQ at or above beginSeq (or no SEQ), and
        // by an empty subject or one of the listed subjects. They are sorted newest first so that
        // LIMIT keeps the most recent ones. A count of -1 adds no LIMIT; for example, count 20
        // keeps the 20 newest matching rows.
        String sql = "SELECT Message.PACKET_ID,Message.USER_JID,Message.BODY," +
                "Message.SUBJECT,Message.MSG_TYPE,Message.DATE,Message.SEQ,MsgStatus.STATUS,MsgStatus.PATH " +
                "FROM Message LEFT JOIN MsgStatus ON Message.PACKET_ID = MsgStatus.PACKET_ID " +
                "WHERE Message.USER_JID = ? AND (Message.SEQ>=? OR  Message.SEQ is NULL) " +
                "AND (Message.SUBJECT is NULL or Message.SUBJECT='' or Message.SUBJECT in ('welcome','endService','OrderInfo','subjectNotInServiceTip','askcomment')) " +//只需要无subject或以上subject的历史消息
                "ORDER BY Message.date DESC" + (count != -1 ? " LIMIT " + count : "");

        // beginSeq is passed as a bound string parameter, alongside userJid.
        Cursor cursor = messageDao.getDatabase().rawQuery(sql, new String[]{userJid, String.valueOf(beginSeq)});
        try {
            if (cursor != null && cursor.getCount() > 0) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    MessageEntity message = new MessageEntity();
                    String packetId = cursor.getString(cursor.getColumnIndexOrThrow(MessageDao.Properties.PacketId.columnName));
                    String userJid_ = cursor.getString(cursor.getColumnIndexOrThrow(MessageDao.Properties.UserJid.columnName));
                    String body = cursor.getString(cursor.getColumnIndexOrThrow(MessageDao.Properties.Body.columnName));
                    String subject = cursor.getString(cursor.getColumnIndexOrThrow(MessageDao.Properties.Subject.columnName));
                    Integer type = cursor.getInt(cursor.getColumnIndexOrThrow(MessageDao.Properties.MsgType.columnName));
                    Long date = cursor.getLong(cursor.getColumnIndexOrThrow(MessageDao.Properties.Date.columnName));
                    int seqIndex = cursor.getColumnIndexOrThrow(MessageDao.Properties.Seq.columnName);
                    // SEQ is checked with isNull so a missing sequence stays null instead of
                    // reading as 0.
                    Long seq = cursor.isNull(seqIndex) ? null : cursor.getLong(seqIndex);
                    Integer status = cursor.getInt(cursor.getColumnIndexOrThrow(MsgStatusDao.Properties.Status.columnName));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MsgStatusDao.Properties.Path.columnName));
                    message.setPacketId(packetId);
                    message.setUserJid(userJid_);
                    message.setBody(body);
                    message.setSubject(subject);
                    message.setMsgType(type);
                    message.setDate(date);
                    message.setSeq(seq);
                    message.setPath(path);
                    if (status != null) {
                        message.setStatus(status);
                    } else {
                        message.setStatus(IMConstant.MsgStatus.SUCCESS.ordinal());
                    }
                    messageBeans.add(message);
                }
                //从旧到新
                Collections.reverse(messageBeans);
            }
        } finally {
            cursor.close();
        }
        return messageBeans;
    }

    /**
     * * 获取传入参数的前一条数据.
     */
    public MessageEntity getLocalPreMsg(MessageEntity message) {
        DaoSession db = openReadableDb();
        // A message with no seq is treated as seq 0, so the subquery looks for seq values below 0.
        Long mesSeq = message.getSeq() == null ? 0 : message.getSeq();
        // Builds "seq = (SELECT MAX(SEQ) FROM Message WHERE SEQ < s)", which picks the nearest
        // earlier sequence. With stored seqs 5, 8 and 12 and s = 12, MAX gives 8 and that row is
        // returned. With no smaller seq, MAX is NULL, nothing matches and unique() returns null.
        String where = new StringBuilder().append("seq=")
                .append("(SELECT MAX(" + MessageDao.Properties.Seq.columnName + ") FROM " + MessageDao.TABLENAME + " WHERE " + MessageDao.Properties.Seq.columnName + "<").append(mesSeq).append(")")
                .toString();
        WhereCondition condition = new WhereCondition.StringCondition(where);
        MessageEntity messageBean = db.getMessageDao().queryBuilder()
                .where(condition)
                .build().unique();
        return messageBean;
    }

    /* Message */

    /**
     * 插入一条消息
     */
    public void insertOrUpdateMessage(MessageEntity message) {
        DaoSession db = openWritableDb();
        // PACKET_ID is the primary key, so a row with the same packet id is replaced rather than
        // duplicated.
        db.getMessageDao().insertOrReplace(message);
    }

    /**
     * * 批量插入消息.
     */
    public void batchInsertOrUpdateMessage(final List<MessageEntity> lists) {
        DaoSession db = openWritableDb();
        // All rows are written in one transaction.
        db.getMessageDao().insertOrReplaceInTx(lists);
    }

    /**
     * 根据消息ID删除历史消息记录
     */
    public void deleteMessageByMsgId(String packetId) {
        // A null or empty id returns without opening the database.
        if (TextUtils.isEmpty(packetId)) {
            return;
        }
        DaoSession db = openWritableDb();
        db.getMessageDao().queryBuilder().where(MessageDao.Properties.PacketId.eq(packetId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除历史消息记录，保留2周的记录
     */
    public void deleteMessagesByDate() {
        DaoSession db = openWritableDb();
        // The cutoff is now minus 14 days (2 × WEEK_IN_MILLIS = 1,209,600,000 ms). Rows whose DATE
        // is below it are deleted; rows with a NULL DATE do not satisfy the SQL comparison and are
        // kept.
        Date date = new Date(System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS * 2);// 两周前的会话不要
        long time = date.getTime();
        db.getMessageDao().queryBuilder().where(MessageDao.Properties.Date.lt(time)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除所有的历史消息记录
     */
    public void deleteAllMessages() {
        DaoSession db = openWritableDb();
        db.getMessageDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 通过packetId，查询某条消息
     */
    public MessageEntity queryMessageByMsgId(String packetId) {
        DaoSession db = openReadableDb();
        // unique() returns null when no row has this packet id.
        MessageEntity message = db.getMessageDao().queryBuilder().where(MessageDao.Properties.PacketId.eq(packetId)).build().unique();
        return message;
    }

    /**
     * 通过seq，查询消息数
     */
    public long queryMessageCountBySeq(long seq) {
        DaoSession db = openReadableDb();
        QueryBuilder<MessageEntity> queryBuilder = db.getMessageDao().queryBuilder();
         // Counts the rows whose SEQ equals the given value; 0 means the sequence is not stored
         // locally.
         queryBuilder.where(MessageDao.Properties.Seq.eq(seq));
        return queryBuilder.buildCount().count();
    }

    /**
     * 通过MsgIds返回数据库中存在的消息List
     */
    public List<MessageEntity> queryMessageByMsgIds(Set<String> packetIds) {
        // A null or empty set returns an empty list without opening the database, so this path
        // does not reach the init check.
        if (null == packetIds || packetIds.isEmpty()) {
            return new ArrayList<MessageEntity>();
        }
        DaoSession db = openReadableDb();
        List<MessageEntity> messages = db.getMessageDao().queryBuilder()
                .where(MessageDao.Properties.PacketId.in(packetIds))
                .build().list();
        return messages;
    }

    /**
     * 查询用户本地数据库中的消息数.
     */
    public long queryMessageCount(String userJid) {
        DaoSession db = openReadableDb();
        QueryBuilder<MessageEntity> queryBuilder = db.getMessageDao().queryBuilder();
        queryBuilder.where(MessageDao.Properties.UserJid.eq(userJid));
        return queryBuilder.buildCount().count();
    }

    /**
     * 查询本地数据库总消息数.
     */
    public long queryAllMessageCount() {
        DaoSession db = openReadableDb();
        QueryBuilder<MessageEntity> queryBuilder = db.getMessageDao().queryBuilder();
        return queryBuilder.buildCount().count();
    }

    /* MsgStatus */

    /**
     * 插入消息的状态.
     */
    public void insertOrUpdateMsgStatus(MsgStatus status) {
        DaoSession db = openWritableDb();
        db.getMsgStatusDao().insertOrReplace(status);
    }

    /**
     * 根据消息ID删除消息状态表.
     */
    public void deleteMsgStatusByMsgId(String packetId) {
        if (TextUtils.isEmpty(packetId)) {
            return;
        }
        DaoSession db = openWritableDb();
        db.getMsgStatusDao().queryBuilder().where(MsgStatusDao.Properties.PacketId.eq(packetId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除所有消息状态
     */
    public void deleteAllMsgStatus() {
        DaoSession db = openWritableDb();
        db.getMsgStatusDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 根据AckID查询某个消息状态
     */
    public MsgStatus queryStatusByAckId(String ackId) {
        DaoSession db = openReadableDb();
        return db.getMsgStatusDao().queryBuilder().where(MsgStatusDao.Properties.AckId.eq(ackId))
                .build().unique();
    }

    /**
     * 根据消息Id查询状态
     */
    public MsgStatus queryStatusByMsgId(String packetId) {
        MsgStatus status = null;
        // Any exception, including the not-initialised error from openReadableDb, is caught here
        // and turned into null, so callers cannot tell a missing row from a failure.
        try {
            DaoSession db = openReadableDb();
            status = db.getMsgStatusDao().queryBuilder()
                    .where(MsgStatusDao.Properties.PacketId.eq(packetId))
                    .build().unique();
        } catch (Exception e) {
            status = null;
        }
        return status;
    }

    /**
     * 查询所有的消息补偿项.
     */
    public ArrayList<MsgStatus> queryAllStatus() {
        ArrayList<MsgStatus> msgStatuses = new ArrayList<MsgStatus>();
        DaoSession db = openReadableDb();
        // The greenDAO result list is copied into an ArrayList to match the return type.
        msgStatuses.addAll(db.getMsgStatusDao().queryBuilder().list());
        return msgStatuses;
    }

    /**
     * 查看是否有后续记录~
     */
    public boolean hasAfterMessage(long preSeq){
        DaoSession db = openReadableDb();
        QueryBuilder<MessageEntity> queryBuilder = db.getMessageDao().queryBuilder();
        // A later message points back through its PRV_SEQ, so any row whose PRV_SEQ equals preSeq
        // means a follow-up message exists.
        queryBuilder.where(MessageDao.Properties.PrvSeq.eq(preSeq));
        long count =  queryBuilder.buildCount().count();
        return count > 0;
    }
    /**
     * 是否有前续记录
     */
    public boolean hasPreMessage(long Seq){
        DaoSession db = openReadableDb();
        // Builds "seq = (SELECT PRV_SEQ FROM Message WHERE SEQ = Seq)". For a message with seq 10
        // and PRV_SEQ 7, the result is true only if a row with seq 7 is stored. If no row has seq
        // 10, or its PRV_SEQ is NULL, the count is 0 and the result is false.
        String where= new StringBuilder()
                .append("seq=")
                .append("(SELECT "+MessageDao.Properties.PrvSeq.columnName+" FROM "+MessageDao.TABLENAME+" WHERE "+MessageDao.Properties.Seq.columnName+"=")
                .append(Seq)
                .append(")")
                .toString();
        WhereCondition condition = new WhereCondition.StringCondition(where);
        long count = db.getMessageDao().queryBuilder()
                .where(condition)
                .buildCount().count();
        return count > 0;
    }
}
