/*
 * Stores message groups in the SQLite table msg_group_table, keyed by group_id, through the
 * inherited dbHelper. The other methods depend on that table existing, which initialize ensures.
 * Writes use "replace into", so a row whose group_id already exists is overwritten rather than
 * duplicated. replaceAll, queryAll and deleteByGroupId are synchronized on the shared singleton;
 * replace, updateBottomText and deleteAll are not. Most methods catch exceptions and report
 * failure as false or null instead of throwing.
 */
package unnamed;

import android.database.Cursor;

import com.fenlezo.qiaoxuan.common.message.MessageGroup;

import java.util.ArrayList;
import java.util.List;

public class MessageGroupDao extends BaseDbModel {
    private MessageGroupDao() {
    }

    public static MessageGroupDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void initialize() {
        dbHelper.execute("CREATE TABLE IF NOT EXISTS msg_group_table (group_id TEXT PRIMARY KEY, group_name TEXT , group_icon TEXT , message_time TEXT , bottomText TEXT , unread_counts INTEGER);");
    }

    /**
     * INSTANCE is created when SingletonHolder is first loaded, which happens on the first
     * getInstance call.
     */
    static class SingletonHolder {
        private static MessageGroupDao INSTANCE = new MessageGroupDao();
    }

    /**
     * 多个消息组插入或更新
     */
    public synchronized boolean replaceAll(List<MessageGroup> msgGroupList) {
        final String format = "replace into %s (group_id, group_name, group_icon, message_time, bottomText, unread_counts) values (?,?,?,?,?,?)";
        boolean result = false;
        try {
            String sql = StringUtils.format(format,
                    "msg_group_table");
            // All rows go through one transaction. If any row throws, setTransactionSuccessful is
            // skipped before endTransaction runs in finally, and the method returns false.
            dbHelper.beginTransaction();
            // An empty list commits an empty transaction and returns true. A null list throws from
            // size() after beginTransaction; that exception is caught, endTransaction still runs,
            // and the result is false.
            int len = msgGroupList.size();
            for (int i = 0; i < len; i++) {
                MessageGroup msgGroup = msgGroupList.get(i);
                dbHelper.executeInTransaction(sql, msgGroup.group_id,
                        msgGroup.group_name, msgGroup.group_icon, msgGroup.message_time, msgGroup.bottomText, msgGroup.unread_counts);
            }
            dbHelper.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.endTransaction();
            }
        }
        return result;
    }

    /**
     * 单个消息组插入或更新，未读数使用 readCount
     */
    public boolean replace(MessageGroup msgGroup, int readCount) {
        // Same statement as replaceAll for one group, except that unread_counts is taken from
        // readCount rather than msgGroup.unread_counts. The result is what dbHelper.execute
        // reports, or false after an exception.
        boolean result = false;
        try {
            String sqlReplace = "replace into %s (group_id, group_name, group_icon, message_time, bottomText, unread_counts) values (?,?,?,?,?,?)";
            String sql = StringUtils.format(sqlReplace,
                    "msg_group_table");
            result = dbHelper.execute(sql, msgGroup.group_id,
                    msgGroup.group_name, msgGroup.group_icon, msgGroup.message_time, msgGroup.bottomText, readCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public synchronized List<MessageGroup> queryAll() {
        Cursor cursor = null;
        try {
            List<MessageGroup> proxyList = new ArrayList<MessageGroup>();
            String sql = "SELECT * FROM msg_group_table";
            cursor = dbHelper
                    .query(sql, null);
            // A null cursor or an empty table yields an empty list, so null comes back only after
            // a caught exception. Columns are looked up by name, so the column order of "SELECT *"
            // does not matter.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MessageGroup groupMsg = new MessageGroup();
                    groupMsg.group_id = cursor.getString(cursor.getColumnIndex("group_id"));
                    groupMsg.group_name = cursor.getString(cursor.getColumnIndex("group_name"));
                    groupMsg.group_icon = cursor.getString(cursor.getColumnIndex("group_icon"));
                    groupMsg.message_time = cursor.getString(cursor.getColumnIndex("message_time"));
                    groupMsg.bottomText = cursor.getString(cursor.getColumnIndex("bottomText"));
                    groupMsg.unread_counts = cursor.getInt(cursor.getColumnIndex("unread_counts"));
                    proxyList.add(groupMsg);
                } while (cursor.moveToNext());
            }
            return proxyList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public synchronized boolean deleteByGroupId(String group_id) {
        String sql = StringUtils.format("DELETE FROM %s WHERE group_id=?",
                "msg_group_table");
        // Unlike replace and updateBottomText, this method lets exceptions from execute reach the
        // caller.
        return dbHelper.execute(sql, group_id);
    }

    /**
     * Only bottomText changes; the other columns of the matching row keep their values.
     */
    public boolean updateBottomText(String group_id, String bottomText) {
        boolean result = false;
        try {
            String sql = "UPDATE msg_group_table SET bottomText = ? WHERE group_id=?";
            result = dbHelper.execute(sql, bottomText, group_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean deleteAll() {
        return dbHelper.execute("DELETE FROM msg_group_table");
    }
}
