/*
 * Stores HTTP cookies in a SQLite "cookies" table and caches the rows for
 * RequestParams.COOKIE_DOMAIN in memory. Set-Cookie headers come in through saveCookieString,
 * which parses them and passes them to saveCookie. Reads go through loadCookies, which rebuilds
 * the joined "name=value;" string whenever it reloads the list. Each write sets the cache to null,
 * so the next read queries the table again.
 */
package unnamed;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.fenlezo.qiaoxuan.common.net.AbstractCookie;
import com.fenlezo.qiaoxuan.common.net.SessionCookie;

import java.util.ArrayList;
import java.util.List;

public class CookieDao extends BaseDbModel {

	private static CookieDao mInstance;

	/**
	 * Null or empty means the next loadCookies call queries the table.
	 */
	private List<AbstractCookie> cookies;

	private String cookieString;

	public CookieDao() {
		super();
		cookies = new ArrayList<>();
		cookieString = "";
	}

	public static synchronized CookieDao getInstance() {

		if (mInstance == null) {
			mInstance = new CookieDao();
		}
		return mInstance;
	}

	/**
	 * A cookie without a domain attribute belongs to the host of the url that set it.
	 */
	public static void saveCookieString(String cookieHeader, String url) {
		// Parse and database errors are printed and dropped, so the caller cannot tell whether a
		// cookie was stored.
		try {
			SessionCookie cookie = CookieParser.parseSetCookie(cookieHeader);
			if (cookie != null) {
				if (TextUtils.isEmpty(cookie.getDomain())) {
					cookie.setDomain(Uri.parse(url).getHost());
				}
				getInstance().saveCookie(cookie);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String toCookieString(List<AbstractCookie> cookies) {

		StringBuilder sb = new StringBuilder();
		// Each cookie becomes name=value followed by a semicolon, so a=1 and b=2 give "a=1;b=2;".
		// A null or empty list gives "".
		if (cookies == null || cookies.size() == 0) {
			return "";
		}

		for (AbstractCookie cookie : cookies) {
			sb.append(cookie.getName()).append("=").append(cookie.getValue()).append(";");
		}
		return sb.toString();
	}

	@Override
	public void initialize() {
		String sql = "CREATE TABLE IF NOT EXISTS cookies (key TEXT,value TEXT,domain TEXT,path TEXT);";
		dbHelper.execute(sql);
	}

	public void saveCookie(SessionCookie cookie) {
		// Deleting the row with the same domain, path and name first makes a cookie that is sent
		// again replace the stored one rather than add a second row.
		deleteCookie(cookie);
		String sql = "insert into cookies values('" + escapeSql(cookie.getName()) + "','" + escapeSql(cookie.getValue()) + "','" + escapeSql(cookie.getDomain()) + "','" + escapeSql(cookie.getPath()) + "');";
		try {
			dbHelper.execute(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<AbstractCookie> getCookies() {
		return loadCookies(RequestParams.COOKIE_DOMAIN);
	}

	public String getCookieString() {
		loadCookies(RequestParams.COOKIE_DOMAIN);
		return cookieString;
	}

	public String getCookieHeader() {
		return getCookieString();
	}

	public List<AbstractCookie> loadCookies(String domain) {

		// The domain argument only matters when the cache is empty. A filled cache is returned as
		// it is, whatever domain is passed.
		if (cookies == null || cookies.size() == 0) {
			cookies = queryCookies(domain);
			cookieString = buildCookieString(cookies);
		}
		return cookies;
	}

	private String buildCookieString(List<AbstractCookie> cookies) {
		StringBuilder sb = new StringBuilder();
		for (AbstractCookie cookie : cookies) {
			sb.append(cookie.getName()).append("=").append(cookie.getValue()).append(";");
		}
		return sb.toString();
	}

	private List<AbstractCookie> queryCookies(String domain) {

		String sql = "SELECT * FROM cookies where domain LIKE '%" + escapeSql(domain) + "';";
		Cursor cursor = null;
		List<AbstractCookie> result = new ArrayList<>();
		try {
			cursor = dbHelper.query(sql, new String[] {});
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					SessionCookie cookie = new SessionCookie();
					cookie.setCookieName(cursor.getString(cursor.getColumnIndex("key")));
					cookie.setCookieValue(cursor.getString(cursor.getColumnIndex("value")));
					cookie.setDomain(cursor.getString(cursor.getColumnIndex("domain")));
					cookie.setPath(cursor.getString(cursor.getColumnIndex("path")));
					result.add(cookie);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (domain.equals(RequestParams.COOKIE_DOMAIN)) {
			cookies = result;
		}

		return result;
	}

	public void clearCookies() {
		try {
			dbHelper.execute("DELETE FROM cookies;");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// cookieString is not reset here. Because the cache is now null, loadCookies rebuilds it
		// on the next read.
		cookies = null;
	}

	private void deleteCookie(SessionCookie cookie) {
		String sql = "DELETE FROM cookies where domain='" + escapeSql(cookie.getDomain()) + "' and path='" + escapeSql(cookie.getPath()) + "' and key='" + escapeSql(cookie.getName()) + "';";
		try {
			dbHelper.execute(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		cookies = null;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside its quoted literal: it's becomes
		// it''s. Null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
}
