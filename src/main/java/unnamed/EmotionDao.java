/*
 * Stores emoticon records in an "emotion" table, reached through a lazily created singleton. Reads
 * turn each row into an EmotionResource, or collect only the codes in sort order. Writes build SQL
 * strings with single quotes doubled and match rows by code. Database errors are printed and
 * swallowed, so reads return an empty or partial list and writes fail without notice.
 */
package unnamed;

import android.database.Cursor;

import com.fenlezo.qiaoxuan.common.model.EmotionResource;

import java.util.ArrayList;
import java.util.List;

public class EmotionDao extends BaseDbModel {
    private static EmotionDao mInstale = null;

    public static EmotionDao getInstance() {
        // The outer test skips the lock once an instance exists. The inner test stops two threads
        // that both saw null from each creating an instance.
        if (mInstale == null) {
            synchronized (EmotionDao.class) {
                if (mInstale == null) {
                    mInstale = new EmotionDao();
                }
            }
        }
        return mInstale;
    }

    @Override
    public void initialize() {
        String emotionTable = "CREATE TABLE IF NOT EXISTS emotion (name TEXT,code TEXT,md5 TEXT,url TEXT,status INTEGER,sort INTEGER);";
        getDbHelper().execute(emotionTable);
    }

    public List<EmotionResource> getAllEmotions() {

        List<EmotionResource> emotions = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = dbHelper.query("SELECT * FROM emotion", new String[] {});
            if (cursor != null && cursor.getCount() > 0) {
                // The cursor starts before the first row, so moveToNext both advances and ends the
                // loop after the last row. Rows come back in no set order.
                while (cursor.moveToNext()) {
                    EmotionResource resource = new EmotionResource();
                    resource.setName(cursor.getString(cursor.getColumnIndex("name")));
                    resource.setCode(cursor.getString(cursor.getColumnIndex("code")));
                    resource.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
                    resource.setDownloadUrl(cursor.getString(cursor.getColumnIndex("url")));
                    resource.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    resource.setSort(cursor.getInt(cursor.getColumnIndex("sort")));

                    emotions.add(resource);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return emotions;
    }

    public List<String> getEmotionCodes() {

        List<String> emotions = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Codes are returned in ascending sort value.
            cursor = dbHelper.query("SELECT * FROM emotion order by sort", new String[] {});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    emotions.add(cursor.getString(cursor.getColumnIndex("code")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return emotions;
    }

    public void insertEmotion(EmotionResource resource) {
        if (resource != null) {
            // Numbers are written unquoted and strings are quoted. No check is made for an
            // existing code, so a second insert adds a duplicate row, and updateEmotion then
            // changes both.
            String sql = "insert into emotion values('" + escapeSql(resource.getName()) + "','" + escapeSql(resource.getCode()) + "','" + escapeSql(resource.getMd5()) + "','" + escapeSql(resource.getDownloadUrl())
                    + "'," + resource.getStatus() + "," + resource.getSort() + ");";

            try {
                dbHelper.execute(sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateEmotion(EmotionResource resource) {
        // The statement is built before the try, so a null resource throws NullPointerException to
        // the caller. The name column is never changed here.
        String sql = "UPDATE emotion SET md5 = '" + escapeSql(resource.getMd5()) + "', url = '" + escapeSql(resource.getDownloadUrl()) + "', status = " + resource.getStatus() + ", sort = " + resource.getSort()
                + " WHERE code = '" + escapeSql(resource.getCode()) + "';";
        try {
            dbHelper.execute(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public boolean deleteEmotion(String code) {
        boolean result = false;
        String sql = "DELETE FROM emotion where code='" + escapeSql(code) + "'";
        try {
            // Returns what dbHelper.execute reports, or false when it throws.
            result = dbHelper.execute(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
