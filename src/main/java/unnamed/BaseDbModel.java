package unnamed;

/**
 * A table of the app's database. Each model creates its table (CREATE TABLE IF NOT EXISTS) in
 * initialize, which runs once when the model is constructed, so DbHelper.initialize must have run
 * before the first model is built.
 */
public abstract class BaseDbModel {

    protected DbHelper dbHelper;

    public BaseDbModel() {
        dbHelper = DbHelper.getInstance();
        initialize();
    }

    /**
     * Creates the model's table if it does not exist yet.
     */
    public abstract void initialize();

    public DbHelper getDbHelper() {
        return dbHelper;
    }
}
