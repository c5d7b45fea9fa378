/*
 * A dialog that lets the user set the work, break and long-break durations and the long-break
 * period through four seek bars. The constructor inflates the layout, binds the bars, fills them
 * from the default shared preferences, and then hooks each bar so that a persisted value is
 * written straight back under its own key. Saving therefore happens as the bars persist, not when
 * the dialog is closed.
 */
package personal.andreabasso.clearfocus.main_activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pavelsikun.seekbarpreference.MaterialSeekBarView;
import com.pavelsikun.seekbarpreference.Persistable;

import personal.andreabasso.clearfocus.R;

public class DurationPickerDialog extends AlertDialog {
    private static final String TAG = "DurationPickerDialog";

    @Bind(R.id.workSeekBar)
    MaterialSeekBarView workSeekBar;
    @Bind(R.id.breakSeekBar)
    MaterialSeekBarView breakSeekBar;
    @Bind(R.id.longBreakSeekBar)
    MaterialSeekBarView longBreakSeekBar;
    @Bind(R.id.longBreakPeriodSeekBar)
    MaterialSeekBarView longBreakPeriodSeekBar;

    SharedPreferences preferences;

    protected DurationPickerDialog(Context context, int theme) {
        super(context, theme);

        View view = getLayoutInflater().inflate(R.layout.dialog_duration_picker, null);
        setView(view);

        // Must run before the bars are used below; until then the four fields are null.
        ButterKnife.bind(this, view);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Defaults apply only when a key has never been saved, so a fresh install shows 25, 5, 15
        // and 4.
        workSeekBar.setCurrentValue(preferences.getInt("workSessionDuration", 25));
        breakSeekBar.setCurrentValue(preferences.getInt("breakDuration", 5));
        longBreakSeekBar.setCurrentValue(preferences.getInt("longBreakDuration", 15));
        longBreakPeriodSeekBar.setCurrentValue(preferences.getInt("longBreakPeriod", 4));

        // Each bar saves under the key it was read from. Whatever is saved under
        // workSessionDuration reaches MainPreferences' listener, which passes the new work duration
        // on to the presenter.
        saveOnPersist(workSeekBar, "workSessionDuration");
        saveOnPersist(breakSeekBar, "breakDuration");
        saveOnPersist(longBreakSeekBar, "longBreakDuration");
        saveOnPersist(longBreakPeriodSeekBar, "longBreakPeriod");

        // The OK button does nothing itself; AlertDialog dismisses on click, and the values are
        // written as each bar persists.
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

    }

    private void saveOnPersist(MaterialSeekBarView seekBar, final String key) {
        seekBar.setOnPersistListener(new Persistable() {
            @Override
            public void onPersist(int value) {
                preferences.edit().putInt(key, value).apply();
            }
        });
    }
}
