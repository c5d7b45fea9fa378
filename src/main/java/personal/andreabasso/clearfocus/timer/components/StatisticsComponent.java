/*
 * Records completed session-1 runs in the completedPomodoros table and remembers their names as
 * tags in shared preferences. onStart stores the planned length and clears hasSessionFinished, and
 * onTick keeps the latest remaining time. onFinish and onCancel turn these into a stored length:
 * the full length on finish, or the elapsed part on an earlier cancel. Other sessions are never
 * stored.
 */
package personal.andreabasso.clearfocus.timer.components;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import personal.andreabasso.clearfocus.statistics.DatabaseManager;
import personal.andreabasso.clearfocus.statistics.StatsDBHelper;

public class StatisticsComponent implements TimerComponent {
    private static final String TAG = "StatisticsComponent";
    Context context;
    SharedPreferences preferences;
    long millisLeft;
    int timerLengthInMillis;
    /**
     * Set by onFinish and cleared by onStart, so a session stored at its end is not stored again
     * as a stopped one when the user cancels afterwards.
     */
    boolean hasSessionFinished;

    public StatisticsComponent(Context context){
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Each call inserts on a new thread. date is stored as the eight-digit yyyyMMdd integer in the
     * default time zone, time as epoch milliseconds, and the name trimmed and lower-cased.
     */
    private void savePomodoroToDb(final Date date, final int length, final String name){
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.initializeInstance(new StatsDBHelper(context));
                SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

                ContentValues values = new ContentValues();
                values.put("date", Integer.parseInt(dateFormat.format(date)));
                values.put("time", date.getTime());
                values.put("length", length);
                values.put("name", name.trim().toLowerCase());

                database.insert("completedPomodoros", null, values);
                DatabaseManager.getInstance().closeDatabase();
            }
        }).start();
    }

    private void saveTag(String tagName){
        // A fresh HashSet is written back so the set returned by getStringSet is left unmodified.
        // Adding a name that is already present leaves the set unchanged.
        Set<String> tagNames = preferences.getStringSet("tagNames", new HashSet<String>());
        Set<String> newTagNames = new HashSet<>(tagNames);
        newTagNames.add(tagName);
        preferences.edit().putStringSet("tagNames", newTagNames).apply();
    }

    @Override
    public void onCancel(int timerSession) {
        Log.d(TAG, "onCancel() called with: timerSession = [" + timerSession + "]");
        if(timerSession == 1 && !hasSessionFinished){
            String name = preferences.getString("timerName", "");
            // The stored length is the planned length minus the last ticked remainder plus 1000
            // ms. For example, a 1500000 ms session cancelled with 900000 ms left stores 601000.
            savePomodoroToDb(new Date(), (int) (timerLengthInMillis - millisLeft + 1000), name);
            saveTag(name);
        }
    }

    @Override
    public void onFinish(int timerSession) {
        hasSessionFinished = true;
        if(timerSession == 1){
            String name = preferences.getString("timerName", "");
            Log.d(TAG, "onFinish: " + timerLengthInMillis);
            // The full planned length is stored, whatever the last tick reported.
            savePomodoroToDb(new Date(), timerLengthInMillis, name);
            saveTag(name);
        }
    }

    @Override
    public void onPause(int timerSession) {

    }

    @Override
    public void onResume(int timerSession) {

    }

    @Override
    public void onStart(int timerSession, int timerLengthInMillis) {
        this.timerLengthInMillis = timerLengthInMillis;
        hasSessionFinished = false;
    }

    @Override
    public void onTick(int timerSession, long millisLeft) {
        this.millisLeft = millisLeft;
    }
}
