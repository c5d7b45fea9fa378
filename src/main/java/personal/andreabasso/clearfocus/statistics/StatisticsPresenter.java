/*
 * Drives the statistics screen: turns the chosen spinner interval into a start and end date,
 * stores the choice through the model, and asks the model for that range's stats. When a load
 * returns, it sums the daily work time and divides by the number of days for the average. It then
 * sorts tags by time, largest first, and hands everything to the view. The current range is kept
 * in fields so a later tag selection can load a filtered line for the same dates. View calls are
 * guarded by isViewAttached, since loads finish later and the view may be gone.
 */
package personal.andreabasso.clearfocus.statistics;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import personal.andreabasso.clearfocus.ProManager;

public class StatisticsPresenter extends MvpBasePresenter<StatisticsView> {

    /**
     * Spinner positions; the same values are saved and restored by the model.
     */
    public static final int INTERVAL_TODAY = 0;
    public static final int INTERVAL_THIS_WEEK = 1;
    public static final int INTERVAL_THIS_MONTH = 2;
    public static final int INTERVAL_CUSTOM = 3;
    private static final String TAG = "StatisticsPresenter";
    /**
     * Tips show on the first three openings.
     */
    private static final int TIMES_TIPS_ARE_SHOWN = 3;
    private final StatisticsModel model;
    private final SimpleDateFormat dateParser;
    private int startDate;
    private int endDate;
    /**
     * False until the ProManager callback fires, so an export requested before then shows the pro
     * screen.
     */
    private boolean isUserPro;

    public StatisticsPresenter(Context context) {
        this.model = new StatisticsModel(context);
        this.dateParser = DateTimeUtils.getDateParser();

        new ProManager(context, new ProManager.isUserProListener() {
            @Override
            public void onUserIsProLoaded(boolean userIsPro) {
                isUserPro = userIsPro;
            }
        });
    }

    private String formatDateInterval(int beginDate, int endDate) {
        String dateString;

        // Long date style for the user's locale; the int dates are first parsed back with the
        // shared parser.
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());

        try {
            String begin = sdf.format(dateParser.parse(String.valueOf(beginDate)));
            String end = sdf.format(dateParser.parse(String.valueOf(endDate)));
            dateString = begin + " -  " + end;
        } catch (ParseException e) {
            // A date the parser cannot read shows a plain dash.
            dateString = "-";
            Crashlytics.logException(e);
        }

        return dateString;
    }

    /**
     * Restores the spinner and reloads: a preset position recomputes its dates from today, while
     * the custom position reuses the saved start and end.
     */
    private void loadStatisticsWithSavedInterval() {
        if (isViewAttached()) {
            getView().setSpinnerItem(model.getSavedSpinnerPosition());

            if (model.getSavedSpinnerPosition() != INTERVAL_CUSTOM) {
                onDateIntervalSelected(model.getSavedSpinnerPosition());
            } else {
                onDateIntervalSelected(model.getCustomStartDate(), model.getCustomEndDate());
            }
        }
    }

    private void updateStatsInterval(int begin, int end) {
        // Kept for onTagSelected, which loads a tag line over this same range.
        startDate = begin;
        endDate = end;

        model.loadDailyTimeStats(begin, end, new OnDatabaseLoadedListener() {
            @Override
            public void onDailyStatsLoaded(List<DailyStat> dailyStats, List<Tag> tags) {
                long totalTime = 0;
                for (DailyStat ds : dailyStats)
                    totalTime += ds.getWorkTimeInMillis();

                long averageTime = 0;
                // The average is per day in the list, zero days included: 90 minutes over 3 days
                // gives 30. An empty list leaves it at zero rather than dividing by zero.
                if (dailyStats.size() != 0)
                    averageTime = totalTime / dailyStats.size();

                // Largest total first; Long.compare gives the order without subtracting the two
                // totals.
                Collections.sort(tags, new Comparator<Tag>() {
                    @Override
                    public int compare(Tag lhs, Tag rhs) {
                        return Long.compare(rhs.getTotalWorkTime(), lhs.getTotalWorkTime());
                    }
                });

                if (isViewAttached()) {
                    // All lines go, so a tag line from the previous range does not stay over the
                    // new one.
                    getView().removeAllChartLines();
                    getView().addChartLine(dailyStats);
                    getView().setTotalTimeString(DateTimeUtils.formatTimeLength(totalTime));
                    getView().setAverageTimeString(DateTimeUtils.formatTimeLength(averageTime));
                    getView().setTags(tags);
                } else {
                    Crashlytics.log("View not attached in StatisticsPresenter");
                }
            }
        });
    }

    public void loadLanguage() {
        String language = model.getCurrentLanguage();
        if (!language.equals("default") && isViewAttached()) {
            getView().setLanguage(language);
        }
    }

    public void onCustomIntervalDialogDismiss() {
        if (isViewAttached())
            getView().setSpinnerItem(model.getSavedSpinnerPosition());
    }

    /**
     * Positions other than the three presets, INTERVAL_CUSTOM included, are saved but load nothing
     * here; custom ranges come through the two-argument overload.
     */
    public void onDateIntervalSelected(int pos) {
        GregorianCalendar calendar;

        model.saveSpinnerPosition(pos);

        switch (pos) {
            case INTERVAL_TODAY:
                calendar = new GregorianCalendar();
                calendar.setTime(new Date());
                // The parser's output is read as an int, the same form the table stores dates in.
                int today = Integer.parseInt(dateParser.format(calendar.getTime()));
                updateStatsInterval(today, today);

                break;
            case INTERVAL_THIS_WEEK:
                Date date = new Date();
                // A fixed seven times 24 hours back from now, not a calendar week.
                Date sevenDaysAgo = new Date(date.getTime() - 7L * 24 * 60 * 60 * 1000);
                int end = Integer.parseInt(dateParser.format(date));
                int start = Integer.parseInt(dateParser.format(sevenDaysAgo));

                updateStatsInterval(start, end);
                break;
            case INTERVAL_THIS_MONTH:
                calendar = new GregorianCalendar();
                calendar.setTime(new Date());
                end = Integer.parseInt(dateParser.format(calendar.getTime()));
                // Calendar arithmetic, so month and year boundaries are handled.
                calendar.add(Calendar.DAY_OF_YEAR, -30);
                start = Integer.parseInt(dateParser.format(calendar.getTime()));

                updateStatsInterval(start, end);
                break;
        }
    }

    public void onDateIntervalSelected(int startDate, int endDate) {
        if (isViewAttached())
            getView().setSpinnerText(formatDateInterval(startDate, endDate));

        // Saved so loadStatisticsWithSavedInterval can restore this exact range.
        model.saveSpinnerPosition(INTERVAL_CUSTOM);
        model.saveCustomStartDate(startDate);
        model.saveCustomEndDate(endDate);

        updateStatsInterval(startDate, endDate);
    }

    public void onDeleteStatsSelected() {
        model.deleteStatistics();
        // Reloading redraws the now empty range.
        loadStatisticsWithSavedInterval();
    }

    public void onExportStatsSelected() {
        if (isUserPro) {
            String path = model.exportStatistics();

            if (isViewAttached()) {
                // The model returns an empty path on failure.
                if (path.isEmpty())
                    getView().showStatsNotExportedDialog();
                else
                    getView().showStatsExportedDialog(path);
            }
        } else if (isViewAttached()) {
            getView().showGoProActivity();
        }
    }

    public void onTagSelected(final Tag tag) {
        if (isViewAttached()) {
            // Clears the previous tag's line before the new one arrives.
            getView().removeTagLines();
        }

        Log.d(TAG, "onTagSelected() called with: " + "tag = [" + tag.getName() + "]");

        // Only dailyStats is used, since a filtered load returns an empty tag list.
        model.loadDailyTimeStats(startDate, endDate, tag.getName(), new OnDatabaseLoadedListener() {
            @Override
            public void onDailyStatsLoaded(List<DailyStat> dailyStats, List<Tag> tags) {
                if (isViewAttached()) {
                    getView().addChartLine(dailyStats, tag.getColor());
                }
            }
        });
    }

    public void onViewCreate() {
        // Counted before the check, so the first opening reads 1 and tips appear on openings one
        // to three.
        model.increaseTimesStatsHasBeenOpened();
        loadStatisticsWithSavedInterval();
        if (isViewAttached()) {
            if (model.getTimesStatsHasBeenOpened() <= TIMES_TIPS_ARE_SHOWN)
                getView().showTips();
        }
    }
}
