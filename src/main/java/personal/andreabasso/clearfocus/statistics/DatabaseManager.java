package personal.andreabasso.clearfocus.statistics;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One database helper for the whole process, shared by the threads that write sessions and the
 * loaders that read them. Opens are counted, so the database closes when its last user closes it.
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    private final SQLiteOpenHelper databaseHelper;
    private int openCounter;
    private SQLiteDatabase database;

    private DatabaseManager(SQLiteOpenHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    /**
     * Only the first helper is kept; later calls change nothing.
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager(helper);
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DatabaseManager is not initialized, call initializeInstance first");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        openCounter++;
        if (openCounter == 1) {
            database = databaseHelper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        openCounter--;
        if (openCounter == 0) {
            database.close();
        }
    }
}
