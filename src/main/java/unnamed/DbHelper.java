package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app's one SQLite database (ChannelHelper.dbName), shared by every BaseDbModel. The tables are
 * created by the models themselves (BaseDbModel.initialize); DatabaseHelper only migrates old ones.
 * Errors from SQLite are not caught here: they reach the caller.
 */
public class DbHelper {

    /**
     * The last schema change DatabaseHelper.onUpgrade knows (the email column).
     */
    private static final int DB_VERSION = 10417;

    private static DbHelper instance;

    private final DatabaseHelper openHelper;

    private DbHelper(Context context) {
        openHelper = new DatabaseHelper(this, context, ChannelHelper.dbName, null, DB_VERSION);
    }

    /**
     * Called once from BaseApplication.onCreate, before any model is used. The file is opened on
     * first use.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new DbHelper(context.getApplicationContext());
        }
    }

    public static DbHelper getInstance() {
        return instance;
    }

    private SQLiteDatabase getDatabase() {
        return openHelper.getWritableDatabase();
    }

    /**
     * Runs one statement; args fill its "?" placeholders. Returns true once it has run.
     */
    public boolean execute(String sql, Object... args) {
        if (args == null || args.length == 0) {
            getDatabase().execSQL(sql);
        } else {
            getDatabase().execSQL(sql, args);
        }
        return true;
    }

    /**
     * The caller closes the cursor. args may be null or empty.
     */
    public Cursor query(String sql, String[] args) {
        return getDatabase().rawQuery(sql, args);
    }

    public void beginTransaction() {
        getDatabase().beginTransaction();
    }

    /**
     * Same as execute; named for statements run between beginTransaction and endTransaction.
     */
    public boolean executeInTransaction(String sql, Object... args) {
        return execute(sql, args);
    }

    public void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getDatabase().endTransaction();
    }
}
