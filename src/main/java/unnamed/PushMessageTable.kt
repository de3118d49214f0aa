/*
 * Keeps one row per push message id, holding a time, a read status and a channel, so messages can
 * be looked up, added, updated and purged. Every statement is plain SQL text, and single quotes
 * inside string values are doubled before they are embedded. queryMessage always returns a
 * MessageRecord; it keeps its defaults of read status and time 0 when no row matches or the query
 * fails. The instance comes from getInstance and is reused afterwards.
 */
package unnamed

import android.database.Cursor

class PushMessageTable : BaseDbModel() {
    override fun initialize() {
        val createTableSql = ("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " ("
                + COLUMN_MESSAGE_ID + " TEXT PRIMARY KEY, "
                + COLUMN_TIME + " INTEGER,"
                + COLUMN_STATUS + " INTEGER,"
                + COLUMN_CHANNEL + " TEXT);")
        getDbHelper().execute(createTableSql)
    }

    fun queryMessage(messageId: String): MessageRecord {

        // Doubling quotes keeps the id inside the literal: id a'b becomes 'a''b'.
        val query_sql = "SELECT * FROM $TABLE_NAME where $COLUMN_MESSAGE_ID='${messageId.replace("'", "''")}'"

        var cursor: Cursor? = null

        val messageRecord = MessageRecord(messageId)

        try {
            // The bind array is empty because the id is already written into the SQL.
            cursor = dbHelper.query(query_sql, arrayOf<String>())
            if (cursor != null) {
                val count = cursor.count
                // message_id is the primary key, so at most one row matches and only the first is
                // read.
                if (count > 0) {
                    cursor.moveToFirst()

                    val status = cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS))
                    messageRecord.status = status

                    messageRecord.time = cursor.getInt(cursor.getColumnIndex(COLUMN_TIME))

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }

        return messageRecord
    }

    fun insertMessage(messageId: String, status: Int, channel: String): Boolean {

        // An empty id inserts nothing and returns false.
        if (!StringUtils.isEmpty(messageId)) {
            // Values fill columns by position: message_id, time, status, channel. time is written
            // as the literal 1 here, and updateMessage later sets the real time. A thrown
            // exception, such as one from a duplicate primary key, is printed and gives false.
            val sqlString = ("insert into " + TABLE_NAME
                    + " values('" + messageId.replace("'", "''") + "',"
                    + "1, " + status
                    + ", '" + channel.replace("'", "''")
                    + "');")

            try {
                return dbHelper.execute(sqlString)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        return false
    }

    fun updateMessage(messageId: String, status: Int, time: Int) {

        val updateSql = ("UPDATE " + TABLE_NAME
                + " SET " + COLUMN_STATUS + " = " + status
                + ", " + COLUMN_TIME + " = " + time
                + " WHERE " + COLUMN_MESSAGE_ID + " = '"
                + messageId.replace("'", "''") + "';")

        try {
            dbHelper.execute(updateSql)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    fun deleteOlderThan(timeBefore: Long): Boolean {

        // Only read rows (status 1) older than timeBefore are removed. Unread rows (-1) stay
        // whatever their time, and so do rows still holding the inserted time 1 until they are
        // marked read.
        val sql = ("DELETE FROM " + TABLE_NAME
                + " where " + COLUMN_TIME + "<" + timeBefore
                + " and " + COLUMN_STATUS + "=" + READ_STATUS)
        try {
            return dbHelper.execute(sql)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }


    class MessageRecord(private var messageId: String) {

        // A message not in the table reads as read: PushNotificationHelper.handlePush then stores
        // it as unread and shows it; a stored (unread) one is a repeat and is not shown again.
        var status = getReadStatus()
        var time: Int = 0

    }

    companion object {

        private var TABLE_NAME = "push_message"
        private var COLUMN_MESSAGE_ID = "message_id"
        private var COLUMN_TIME = "time"
        private var COLUMN_STATUS = "status"
        private var COLUMN_CHANNEL = "pchannel"

        /**
         * Read is 1 and unread is -1. Only these values are compared in SQL here.
         */
        private var READ_STATUS = 1
        private var UNREAD_STATUS = -1

        private var instance: PushMessageTable? = null

        fun getReadStatus(): Int {
            return READ_STATUS
        }

        fun getUnreadStatus(): Int {
            return UNREAD_STATUS
        }

        fun getInstance(): PushMessageTable? {
            if (instance == null) {
                if (instance == null) {
                    instance = PushMessageTable()
                }
            }
            return instance
        }
    }

}
