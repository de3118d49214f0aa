/*
 * Keeps the logged-in user as a single row in a "user" table and mirrors changes into
 * Tao800Application's current user. saveUser replaces whatever row exists and then sets the
 * current user. The update methods change the in-memory user when one is present, and every row in
 * the table.
 */
package unnamed;

import android.database.Cursor;

import com.fenlezo.qiaoxuan.common.login.user.QiaoUser;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

public class UserDao extends BaseDbModel {

	private static UserDao mInstale = null;

	public static UserDao getInstance() {
		if (mInstale == null) {
			mInstale = new UserDao();
		}
		return mInstale;
	}

	/**
	 * 初始化数据库表
	 */
	@Override
	public void initialize() {
		// Column order must match the value order in saveUser. user_level and email come last,
		// which is where DatabaseHelper's ALTER TABLE appends them in older databases.
		String userTable = "CREATE TABLE IF NOT EXISTS user (uid TEXT,user_nickName TEXT,user_phoneNum TEXT,user_inviteCode TEXT,user_imgUrl TEXT,user_unionId TEXT,user_ticket TEXT,user_openId TEXT,user_roleId INTEGER,user_parentId TEXT,user_level INTEGER,email TEXT);";
		getDbHelper().execute(userTable);
	}

	/**
	 * 查询用户信息
	 */
	public QiaoUser getUser() {
		Cursor cursor = null;
		QiaoUser user = null;
		try {
			// Only the first row is read. An empty table gives null; a null cursor or any read
			// error is caught and also gives null.
			cursor = dbHelper.query("SELECT * FROM user", new String[] {});
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				user = new QiaoUser();
				user.setId(cursor.getString(cursor.getColumnIndex("uid")));
				user.setNickName(cursor.getString(cursor.getColumnIndex("user_nickName")));
				user.setPhoneNum(cursor.getString(cursor.getColumnIndex("user_phoneNum")));
				user.setInviteCode(cursor.getString(cursor.getColumnIndex("user_inviteCode")));
				user.setImgUrl(cursor.getString(cursor.getColumnIndex("user_imgUrl")));
				user.setUnionId(cursor.getString(cursor.getColumnIndex("user_unionId")));
				user.setTicket(cursor.getString(cursor.getColumnIndex("user_ticket")));
				user.setOpenId(cursor.getString(cursor.getColumnIndex("user_openId")));
				user.setRoleId(cursor.getInt(cursor.getColumnIndex("user_roleId")));
				user.setParentId(cursor.getString(cursor.getColumnIndex("user_parentId")));
				user.setUserLevel(cursor.getInt(cursor.getColumnIndex("user_level")));
				user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return user;
	}

	/**
	 * 保存用户信息
	 */
	public void saveUser(QiaoUser user) {
		// 只允许存在一个用户
		if (getUser() != null) {
			deleteUser();
		}
		// A null user still clears the stored row but leaves the current user unchanged.
		if (user != null) {

			String sql = "insert into user values(" + sqlValue(user.getId()) + "," + sqlValue(user.getNickName()) + "," + sqlValue(user.getPhoneNumber()) + "," + sqlValue(user.getInviteCode()) + "," + sqlValue(user.getImgUrl())
					+ "," + sqlValue(user.getWxUnionId()) + "," + sqlValue(user.getTicket()) + "," + sqlValue(user.getOpenId()) + "," + user.getRoleId() + "," + sqlValue(user.getParentId()) + "," + user.getUserLevel()
					+ "," + sqlValue(user.getEmail()) + ");";
			// This call is not wrapped in a try, so a database error propagates and setCurrentUser
			// is skipped.
			dbHelper.execute(sql);
			Tao800Application.setCurrentUser(user);
		}

	}

	public void deleteUser() {
		String sql = "DELETE FROM user";
		dbHelper.execute(sql);
	}

	public void updateRoleId(int roleId) {
		if (Tao800Application.getCurrentUser() != null) {
			Tao800Application.getCurrentUser().setRoleId(roleId);
		}
		// There is no WHERE clause, so this relies on the table holding one row.
		String sql = "UPDATE user SET user_roleId = " + roleId;
		dbHelper.execute(sql);
	}

	public void updateUserLevel(int level) {
		if (Tao800Application.getCurrentUser() != null) {
			Tao800Application.getCurrentUser().setUserLevel(level);
		}
		String sql = "UPDATE user SET user_level = " + level;
		dbHelper.execute(sql);
	}

	/**
	 * 更新用户邮箱地址
	 * @param email：新的邮箱地址
	 */
	public void updateEmail(String email) {
		if (Tao800Application.getCurrentUser() != null) {
			Tao800Application.getCurrentUser().setEmail(email);
		}
		String sql = "UPDATE user SET email = " + sqlValue(email);
		dbHelper.execute(sql);
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private static String sqlValue(String value) {
		// Null becomes an unquoted NULL. Other text is quoted with its quotes doubled, so a'b
		// becomes 'a''b'.
		return value == null ? "NULL" : "'" + escapeSql(value) + "'";
	}
}
