/*
 * Opens the app's SQLite database. onCreate builds no tables; the DAO initialize methods create
 * them with CREATE TABLE IF NOT EXISTS. onUpgrade adds columns to the user table.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenlezo.qiaoxuan.common.utils.LogUtil;

public class DatabaseHelper extends SQLiteOpenHelper {

	DatabaseHelper(DbHelper dbManager, Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.dbManager = dbManager;
	}

	private DbHelper dbManager;
	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.pStack("data-test");
		// A step runs when oldVersion is below its threshold, so upgrading from 10400 applies both
		// ALTERs in order. Each step has its own catch, so one that fails does not skip the next.
		if (newVersion > oldVersion) {
			try {
				// 10407版本
				if (oldVersion < 10407) {
					try {
						db.execSQL("ALTER TABLE ".concat("user").concat(" ADD ").concat("user_level").concat(" INTEGER DEFAULT ").concat("1").concat(" ;"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 10417版本
				if (oldVersion < 10417) {
					try {
						// 用户邮箱地址
						db.execSQL("ALTER TABLE ".concat("user").concat(" ADD ").concat("email").concat(" TEXT ").concat(";"));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}
}
