/*
 * Checks StatisticsActivity against rows written straight into the completedPomodoros table. Dates
 * are yyyyMMdd integers counted back from today, so results do not depend on the day the suite
 * runs. Tests store sessions, open the activity, optionally pick a spinner range, then read
 * totals, averages, chart points and the tag list. As the tests use it, position 0 is today, 1 the
 * week, 2 the month and 3 a custom range. Reopening checks what the screen keeps in preferences,
 * and the last tests call DateTimeUtils directly.
 */
package personal.andreabasso.clearfocus.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.SelectedValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import personal.andreabasso.clearfocus.AppHost;
import personal.andreabasso.clearfocus.GoProActivity;
import personal.andreabasso.clearfocus.R;

public class StatisticsTest extends AppHost {

    private StatisticsActivity activity;

    /**
     * Moves the local calendar back by whole days and formats it as a yyyyMMdd integer, the form
     * held by the date column and by the spinner date preferences.
     */
    private static int daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(calendar.getTime()));
    }

    /** Stores a finished session as StatisticsComponent does. */
    private void store(int daysAgo, int minutes, String name) {
        // The manager is initialized here because rows are written before any activity is opened.
        // The database is opened and closed around a single insert.
        DatabaseManager.initializeInstance(new StatsDBHelper(app));
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("date", daysAgo(daysAgo));
        // The time column is epoch ms moved back by whole days, computed as a long. At 300 days
        // the shift is 25,920,000,000 ms, past the int range. The length column is in ms.
        values.put("time", System.currentTimeMillis() - daysAgo * 86_400_000L);
        values.put("length", minutes * 60_000);
        values.put("name", name);
        db.insert("completedPomodoros", null, values);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Today holds 50, 25 and 25 minutes (1h 40m); two of these are Work in different case and
     * spacing, and one is untagged. Two days ago holds 30 minutes of reading. Ten days ago holds
     * 60 minutes of WORK, which falls inside the month but outside the week.
     */
    private void storeSessions() {
        store(0, 50, "Work");
        store(0, 25, " work ");
        store(0, 25, "");
        store(2, 30, "reading");
        store(10, 60, "WORK");
    }

    private StatisticsActivity open() {
        activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        advance(100);
        return activity;
    }

    /**
     * Selecting a position triggers the reload, and 100 ms lets it finish before asserts.
     */
    private void choose(int spinnerPosition) {
        activity.spinner.setSelection(spinnerPosition);
        advance(100);
    }

    /**
     * Counts the points of the first line, one per day in the range.
     */
    private int points() {
        return activity.timeChartView.getLineChartData().getLines().get(0).getValues().size();
    }

    /**
     * Reads each tag row as its name, a space, and its formatted time.
     */
    private List<String> tagList() {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < activity.tagListLinearLayout.getChildCount(); i++) {
            TagListEntry entry = (TagListEntry) activity.tagListLinearLayout.getChildAt(i);
            tags.add(entry.tagNameTextView.getText() + " " + entry.tagCountTextView.getText());
        }
        return tags;
    }

    @Test
    public void todayWeekAndMonthShowTotalsAveragesChartAndTags() {
        storeSessions();
        open();
        // Today has 1 point. The untagged 25 minutes count in the total but not in the tag list,
        // and "Work" and " work " merge into 75 minutes.
        assertEquals(1, points());
        assertEquals("1h 40m", activity.timeCountTextView.getText().toString());
        assertEquals(List.of("Work 1h 15m"), tagList());

        choose(1);
        // The week covers 8 days, today plus the 7 before it, and holds 130 minutes: 100 today
        // plus 30 two days ago.
        assertEquals(8, points());
        assertEquals("2h 10m", activity.timeCountTextView.getText().toString());
        // 130 minutes over 8 days, the empty days included.
        assertEquals("16m", activity.averageTimeTextView.getText().toString());
        // Tag names are capitalized and ordered largest first, and the pie has one slice per tag.
        assertEquals(List.of("Work 1h 15m", "Reading 30m"), tagList());
        assertEquals(2, activity.tagsChartView.getPieChartData().getValues().size());

        choose(2);
        // The month has 31 points and adds the 60 WORK minutes, so Work reaches 135 minutes.
        assertEquals(31, points());
        assertEquals("3h 10m", activity.timeCountTextView.getText().toString());
        assertEquals(List.of("Work 2h 15m", "Reading 30m"), tagList());

        // A new activity opens on the last chosen range.
        open();
        assertEquals(31, points());
    }

    @Test
    public void aRangeWithTagsAfterOneWithoutShowsTheTagListAgain() {
        // Only one session, 2 days ago, so today has no tags: the tag card is gone and the pie
        // text says so. Switching to the week must bring both back.
        store(2, 30, "reading");
        open();
        assertEquals(View.GONE, activity.tagsLabelCard.getVisibility());
        assertEquals(activity.getString(R.string.no_tags), activity.tagPieTextView.getText().toString());
        choose(1);
        assertEquals(View.VISIBLE, activity.tagsLabelCard.getVisibility());
        assertEquals("", activity.tagPieTextView.getText().toString());
    }

    @Test
    public void customRangeRefusesAnEndBeforeTheStartAndIsRemembered() {
        storeSessions();
        open();
        // Position 3 opens the custom range dialog. An end five days back, before a start three
        // days back, gets a toast and the dialog stays open.
        choose(3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -3);
        activity.startDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        calendar.add(Calendar.DATE, -2);
        activity.endDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(activity.getString(R.string.end_date_not_earlier), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        calendar = Calendar.getInstance();
        // With the end at today the range is 4 days (3, 2, 1 and 0 days ago) holding 130 minutes.
        activity.endDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
        assertEquals(4, points());
        assertEquals("2h 10m", activity.timeCountTextView.getText().toString());

        open();
        assertEquals(4, points());
        // Reopening keeps the custom range, whose start is saved as a yyyyMMdd integer.
        assertEquals(daysAgo(3), prefs.getInt("spinnerStartDate", 0));
    }

    @Test
    public void tappingATagSliceAddsItsDailyLineAndDeselectingRemovesIt() {
        storeSessions();
        open();
        choose(1);
        // Slice 1 is Reading, second by time. Selecting it adds a daily line for that tag. Among
        // the week's 8 points, oldest first, point 5 is two days ago and holds 30 minutes in ms.
        activity.tagsChartView.selectValue(new SelectedValue(1, 0, SelectedValue.SelectedValueType.NONE));
        advance(100);
        assertEquals("Reading", activity.tagPieTextView.getText().toString());
        assertEquals(2, activity.timeChartView.getLineChartData().getLines().size());
        assertEquals(30 * 60_000f, activity.timeChartView.getLineChartData().getLines().get(1).getValues().get(5).getY(), 0);

        // An empty SelectedValue clears the selection, hiding the label and dropping the tag's
        // line.
        activity.tagsChartView.selectValue(new SelectedValue());
        advance(100);
        assertEquals(View.GONE, activity.tagPieTextView.getVisibility());
        assertEquals(1, activity.timeChartView.getLineChartData().getLines().size());
    }

    @Test
    public void clearAfterConfirmationEmptiesTheScreen() {
        storeSessions();
        open();
        // Clear first asks for confirmation, and the positive button empties the totals and the
        // tags.
        shadowOf(activity).clickMenuItem(R.id.menu_stats_clear);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("0m", activity.timeCountTextView.getText().toString());
        assertEquals(List.of(), tagList());
        assertEquals(View.GONE, activity.tagsLabelCard.getVisibility());
    }

    @Test
    public void proUsersExportACsvFile() throws Exception {
        // Export needs pro_activation. The file goes to the app's external files dir, and the
        // dialog message is the success text followed by the file's path.
        billing.markOwned("pro_activation");
        store(0, 25, "work");
        open();
        shadowOf(activity).clickMenuItem(R.id.menu_stats_export);
        File csv = new File(app.getExternalFilesDir(null), "Statistics.csv");
        assertEquals(activity.getString(R.string.statistics_success) + csv.getAbsolutePath(),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        List<String> lines = Files.readAllLines(csv.toPath());
        // Every header cell is quoted. The single row holds id 1, a formatted date ending in a
        // four-digit year, an h:mm time, the length in minutes (25, not ms) and the name.
        assertEquals("\"_id\",\"date\",\"time\",\"length\",\"name\"", lines.get(0));
        assertEquals(2, lines.size());
        assertTrue(lines.get(1).matches("\"1\",\"[^\"]*\\d{4}\",\"\\d{1,2}:\\d{2}[^\"]*\",\"25\",\"work\""));
    }

    @Test
    public void nonProUsersAreSentToGoProInsteadOfExporting() {
        store(0, 25, "work");
        open();
        // Without pro, export opens Go Pro with a toast and writes no file.
        shadowOf(activity).clickMenuItem(R.id.menu_stats_export);
        assertEquals(GoProActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(activity.getString(R.string.statistics_user_not_pro), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(app.getExternalFilesDir(null), "Statistics.csv").exists());
    }

    @Test
    public void tipsShowOnTheFirstThreeOpeningsOnly() {
        // Four openings in a row. Both tip cards show on openings 1 to 3 and are gone on the 4th,
        // so the count carries over between activities.
        for (int opening = 1; opening <= 4; opening++) {
            open();
            assertEquals(opening <= 3 ? View.VISIBLE : View.GONE, activity.completedTipCard.getVisibility());
            assertEquals(opening <= 3 ? View.VISIBLE : View.GONE, activity.tagTipCard.getVisibility());
        }
    }

    @Test
    public void upArrowReturnsToTheMainScreen() {
        open();
        // The statistics screen's parent is MainActivity, and the home click that follows must not
        // throw.
        assertEquals(personal.andreabasso.clearfocus.main_activity.MainActivity.class.getName(),
                android.support.v4.app.NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
        shadowOf(activity).clickMenuItem(android.R.id.home);
    }

    @Test
    public void tagColoursWrapAfterSixTags() {
        // Seven tags of 10 to 70 minutes, all different, so sorting by time reverses the order in
        // which they were stored.
        for (int i = 1; i <= 7; i++) store(0, 10 * i, "tag" + i);
        open();
        List<Integer> colours = new ArrayList<>();
        for (Tag tag : activity.currentTagList) colours.add(tag.getColor());
        // Sorted by time: tag7 (the seventh found) comes first and shares tag1's colour, which is last.
        assertEquals(colours.get(0), colours.get(6));
        // Only six distinct colours appear across the seven tags.
        assertEquals(6, new java.util.HashSet<>(colours).size());
    }

    @Test
    public void manyTagsWithEqualTimesAreSortedLargestFirst() {
        // 36 tags of 10, 20 or 30 minutes, with many ties. The list must still come out largest
        // first: 30 minutes at index 0 and 10 at index 35.
        int[] tens = {1, 1, 0, 1, 0, 2, 1, 2, 2, 1, 1, 1, 1, 0, 0, 0, 1, 0, 2, 2, 0, 2, 0, 0, 2, 2, 2, 1, 0, 0, 0, 2, 1, 2, 2, 1};
        for (int i = 0; i < tens.length; i++) store(0, 10 * (tens[i] + 1), "tag" + i);
        open();
        assertEquals(36, activity.currentTagList.size());
        assertEquals(30 * 60_000, activity.currentTagList.get(0).getTotalWorkTime());
        assertEquals(10 * 60_000, activity.currentTagList.get(35).getTotalWorkTime());
    }

    @Test
    public void aCustomRangeOfMonthsTotalsPastTheIntLimit() {
        // 300 past days of 120 minutes each, none today. In ms the total is 2,160,000,000, above
        // Integer.MAX_VALUE of 2,147,483,647.
        for (int day = 1; day <= 300; day++) store(day, 120, "");
        prefs.edit().putInt("spinnerPosition", 3).putInt("spinnerStartDate", daysAgo(300)).putInt("spinnerEndDate", daysAgo(0)).apply();
        open();
        // 600 hours are shown as hours, with no larger unit. The 119.6-minute average is
        // truncated, not rounded, to 1h 59m.
        assertEquals("600h 0m", activity.timeCountTextView.getText().toString());
        // 36,000 minutes over 301 days.
        assertEquals("1h 59m", activity.averageTimeTextView.getText().toString());
    }

    @Test
    public void datesBetweenCrossMonthAndYearEnds() {
        // Both ends are inclusive and the steps cross month and year ends. A start after the end
        // gives an empty list.
        assertEquals(List.of(20240130, 20240131, 20240201), DateTimeUtils.getDatesBetween(20240130, 20240201));
        assertEquals(List.of(20231231, 20240101), DateTimeUtils.getDatesBetween(20231231, 20240101));
        assertEquals(List.of(), DateTimeUtils.getDatesBetween(20240102, 20240101));
    }

    @Test
    public void timeLengthShowsHoursOnlyPastSixtyMinutes() {
        // Lengths are truncated to whole minutes, so 119,000 ms shows as 1m. Exactly 60 minutes
        // stays "60m", and only 61 minutes and up switch to hours.
        assertEquals("1m", DateTimeUtils.formatTimeLength(119_000));
        assertEquals("60m", DateTimeUtils.formatTimeLength(60 * 60_000));
        assertEquals("1h 1m", DateTimeUtils.formatTimeLength(61 * 60_000));
    }
}
