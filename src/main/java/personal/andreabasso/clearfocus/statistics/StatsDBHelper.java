/*
 * Creates and opens the SQLite file holding one row per completed session: an auto id, an int
 * date, a time, a length and an optional tag name. The model reads columns by position, so their
 * order here is part of its contract. A version change drops the table and recreates it empty, so
 * upgrading loses all stored sessions.
 */
package personal.andreabasso.clearfocus.statistics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatsDBHelper extends SQLiteOpenHelper {

    /**
     * The export query names this table literally rather than through this constant.
     */
    public static final String TABLE_NAME = "completedPomodoros";
    // Database fields
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_LENGTH = "length";
    public static final String COLUMN_NAME = "name";
    private static final String DATABASE_NAME = "menu_statistics.db";
    private static final int DATABASE_VERSION = 1;
    // Database creation sql statement
    private static final String DATABASE_CREATE =
            "create table " + TABLE_NAME
                    + "("
                    + COLUMN_ID + " integer primary key autoincrement, "
                    + COLUMN_DATE + " integer non null, "
                    + COLUMN_TIME + " long not null, "
                    + COLUMN_LENGTH + " int not null, "
                    + COLUMN_NAME + " string"
                    + ");";

    public StatsDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Same drop and recreate as onUpgrade, for a caller that holds an open database; every row is
     * lost.
     */
    public void reset(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
