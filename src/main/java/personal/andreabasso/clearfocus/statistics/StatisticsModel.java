/*
 * Keeps the statistics screen's data: completed sessions in the shared SQLite table, and the
 * screen's saved choices in default shared preferences. Loads run on a background task. The task
 * fills one entry per day of the requested range and adds each matching session's length to its
 * day. When no tag filter is given, it also totals time per normalised tag name, and the result
 * goes to a listener on the main thread. Only the latest load reports back, because starting one
 * cancels the previous task. Export writes every row to a CSV file in app external storage, and
 * delete empties the table; each operation opens the database through the shared manager and
 * closes it when done.
 */
package personal.andreabasso.clearfocus.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Pair;

import au.com.bytecode.opencsv.CSVWriter;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import personal.andreabasso.clearfocus.Utils;

public class StatisticsModel {

    private static final String TAG = "StatisticsModel";
    /**
     * Order matters: the loader reads these by index, with 1 as the date, 3 as the length in
     * milliseconds and 4 as the tag name.
     */
    private static final String[] columns = {
            StatsDBHelper.COLUMN_ID,
            StatsDBHelper.COLUMN_DATE,
            StatsDBHelper.COLUMN_TIME,
            StatsDBHelper.COLUMN_LENGTH,
            StatsDBHelper.COLUMN_NAME
    };
    /**
     * Tag colours, handed out in the order tags are first met and reused from the start after the
     * sixth.
     */
    private static final String[] colors = {"#C62828",
            "#9C27B0",
            "#2196F3",
            "#4CAF50",
            "#FFC107",
            "#607D8B"};
    private final Context context;
    private final SharedPreferences preferences;
    /**
     * The running load, kept so a new request can cancel it before its result arrives.
     */
    private AsyncTask<Object, Void, Pair<List<DailyStat>, List<Tag>>> currentStatsLoader;

    public StatisticsModel(Context context) {
        this.context = context;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Registers the helper with the shared manager so later openDatabase calls have a database
        // to open.
        DatabaseManager.initializeInstance(new StatsDBHelper(context));
    }

    public void deleteStatistics() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // A null where clause removes every row but keeps the table.
        db.delete(StatsDBHelper.TABLE_NAME, null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns the CSV file's absolute path, or an empty string when writing or parsing fails; the
     * presenter uses the empty string to pick the failure dialog.
     */
    public String exportStatistics() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        File statistics = new File(context.getExternalFilesDir(null), "Statistics.csv");
        SimpleDateFormat dateParser = DateTimeUtils.getDateParser();

        DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

        CSVWriter dbToCSV = null;
        Cursor c = null;
        try {
            if (!statistics.exists()) {
                statistics.createNewFile();
            }

            // FileWriter truncates any earlier export, so the file holds only this run's rows.
            dbToCSV = new CSVWriter(new FileWriter(statistics));
            c = db.rawQuery("SELECT * FROM completedPomodoros", null);
            // The header row uses the table's own column names, while the rows below carry
            // formatted values.
            dbToCSV.writeNext(c.getColumnNames());

            while (c.moveToNext()) {
                // Columns are read by position from SELECT *, which follows the table's creation
                // order: id, date, time, length, name. The stored int date is turned back into a
                // Date by the shared parser and shown in the user's long date style.
                Date parsedDate = dateParser.parse(c.getString(1));
                String date = dateFormat.format(parsedDate);
                // Time is stored as epoch milliseconds.
                String time = timeFormat.format(new Date(Long.parseLong(c.getString(2))));

                // Length is stored in milliseconds and exported as whole minutes, truncating:
                // 1500000 ms gives 1500 s and 25, while 89999 ms gives 89 s and 1.
                long seconds = Integer.parseInt(c.getString(3)) / 1000;
                int length = (int) (seconds / 60);

                String[] arrStr = {c.getString(0), date, time, Integer.toString(length), c.getString(4)};
                dbToCSV.writeNext(arrStr);
            }

            dbToCSV.close();
            c.close();

            return statistics.getAbsolutePath();

        } catch (IOException | ParseException e) {
            Crashlytics.logException(e);
            // A failure part way through leaves the writer and the cursor open.
            if (c != null)
                c.close();
            try {
                if (dbToCSV != null)
                    dbToCSV.close();
            } catch (IOException ignored) {
            }
        } finally {
            // Runs on the success path too, so each openDatabase above is matched by one close.
            DatabaseManager.getInstance().closeDatabase();
        }
        return "";
    }

    public String getCurrentLanguage() {
        // "default" means no language was chosen; the presenter leaves the locale alone in that
        // case.
        return preferences.getString("language", "default");
    }

    public int getCustomEndDate() {
        return preferences.getInt("spinnerEndDate", 0);
    }

    public int getCustomStartDate() {
        return preferences.getInt("spinnerStartDate", 0);
    }

    public int getSavedSpinnerPosition() {
        return preferences.getInt("spinnerPosition", 0);
    }

    public int getTimesStatsHasBeenOpened() {
        return preferences.getInt("statisticsOpeningTimes", 0);
    }

    /**
     * The presenter calls this before reading the count, so the first opening reads 1.
     */
    public void increaseTimesStatsHasBeenOpened() {
        int openings = preferences.getInt("statisticsOpeningTimes", 0);
        preferences.edit().putInt("statisticsOpeningTimes", openings + 1).apply();
    }

    /**
     * A null tagFilter loads all sessions and also builds the tag list; a non-null one loads only
     * that tag's sessions and returns an empty tag list.
     */
    public void loadDailyTimeStats(int beginDate, int endDate, String tagFilter, OnDatabaseLoadedListener onDatabaseLoadedListener) {
        if (currentStatsLoader != null)
            currentStatsLoader.cancel(true);

        // Argument order is the contract doInBackground reads: start, end, listener, tag.
        currentStatsLoader = new StatsLoader().execute(beginDate, endDate, onDatabaseLoadedListener, tagFilter);
    }

    public void loadDailyTimeStats(int beginDate, int endDate, OnDatabaseLoadedListener onDatabaseLoadedListener) {
        loadDailyTimeStats(beginDate, endDate, null, onDatabaseLoadedListener);
    }

    public void saveCustomEndDate(int pos) {
        preferences.edit().putInt("spinnerEndDate", pos).apply();
    }

    public void saveCustomStartDate(int pos) {
        preferences.edit().putInt("spinnerStartDate", pos).apply();
    }

    public void saveSpinnerPosition(int pos) {
        preferences.edit().putInt("spinnerPosition", pos).apply();
    }

    /**
     * Returns per-day stats and per-tag totals. The listener is stored during the background step
     * and used in onPostExecute, which AsyncTask runs on the main thread afterwards.
     */
    private class StatsLoader extends AsyncTask<Object, Void, Pair<List<DailyStat>, List<Tag>>> {
        OnDatabaseLoadedListener listener;

        @Override
        protected Pair<List<DailyStat>, List<Tag>> doInBackground(Object... val) {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor;

            List<DailyStat> dailyStats = new ArrayList<>();
            List<Tag> tags = new ArrayList<>();

            try {
                int startDate = (int) val[0];
                int endDate = (int) val[1];
                listener = (OnDatabaseLoadedListener) val[2];
                String tag = (String) val[3];

                List<Integer> datesBetween = DateTimeUtils.getDatesBetween(startDate, endDate);

                // Pre-fills one zero entry per date of the range, so days without sessions still
                // appear on the chart.
                for (int i = 0; i < datesBetween.size(); i++) {
                    int date = datesBetween.get(i);
                    dailyStats.add(new DailyStat(date, 0, 0));
                }

                try {
                    if (tag != null) {
                        // Normalised the same way as the stored name in the SQL, so " Work "
                        // matches "work". The tag is bound as an argument, while the dates are
                        // ints put straight into the clause.
                        tag = tag.trim().toLowerCase();
                        cursor = db.query(StatsDBHelper.TABLE_NAME,
                                columns,
                                "date >= " + String.valueOf(startDate) + " AND date <= " + String.valueOf(endDate) + " AND TRIM(LOWER(name)) = ?",
                                new String[]{tag}, null, null, null);
                    } else {
                        cursor = db.query(StatsDBHelper.TABLE_NAME,
                                columns,
                                "date >= " + String.valueOf(startDate) + " AND date <= " + String.valueOf(endDate),
                                null, null, null, null);
                    }

                    while (cursor.moveToNext()) {
                        // A cancelled task stops here and returns null; AsyncTask then skips
                        // onPostExecute for it.
                        if (this.isCancelled()) {
                            cursor.close();
                            return null;
                        }
                        int time = cursor.getInt(3);

                        // Tags are only gathered for unfiltered loads. Names are trimmed,
                        // lowercased and capitalised, so "work" and " WORK" count as one tag, and
                        // blank names are left out.
                        if (tag == null && !cursor.isNull(4)) {
                            String tagName = Utils.capitalize(cursor.getString(4).trim().toLowerCase());
                            if (!tagName.equals("")) {
                                Tag t = new Tag(tagName);

                                // Tag equality is by name alone, so the lookup finds the existing
                                // entry whatever its colour or total.
                                if (tags.contains(t)) {
                                    tags.get(tags.indexOf(t)).addWorkTime(time);
                                } else {
                                    // The colour index comes from how many tags exist already: the
                                    // seventh tag gets colors[0] again.
                                    t.setColor(Color.parseColor(colors[tags.size() % colors.length]));
                                    t.addWorkTime(time);
                                    tags.add(t);
                                }
                            }
                        }

                        int date = cursor.getInt(1);

                        // Finds the pre-filled entry for this date through DailyStat equality with
                        // a zero-valued probe; a date missing from the list is appended with one
                        // session.
                        int indexDate = dailyStats.indexOf(new DailyStat(date, 0, 0));

                        if (indexDate == -1) {
                            dailyStats.add(new DailyStat(date, time, 1));
                        } else {
                            dailyStats.get(indexDate).addWorkTime(time);
                            dailyStats.get(indexDate).increaseNumberOfSessions();
                        }
                    }
                    cursor.close();

                } catch (SQLiteDatabaseLockedException e) {
                    // On a locked database the day list keeps its zero entries and whatever was
                    // added so far, and is still delivered.
                    Crashlytics.logException(e);
                }
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
            return new Pair<>(dailyStats, tags);
        }


        @Override
        protected void onPostExecute(Pair<List<DailyStat>, List<Tag>> data) {
            super.onPostExecute(data);
            // Guards against a task cancelled after its background work ended.
            if (!this.isCancelled())
                listener.onDailyStatsLoaded(data.first, data.second);
        }
    }
}
