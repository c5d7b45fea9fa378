/*
 * Shows statistics as a line chart of values per day and a pie chart of work time per tag, with a
 * spinner choosing today, week, month or a custom date range. User actions such as choosing an
 * interval, touching a tag, clearing or exporting go to the presenter. The presenter pushes
 * results back through the StatisticsView methods, which rebuild chart data, texts and tag rows.
 * The time chart's line list is shared state: addChartLine appends, removeTagLines keeps only the
 * first line, and removeAllChartLines empties it. growViewport rescales the chart after additions
 * and tag-line removal. The spinner listener is detached while setSpinnerItem changes the
 * selection, so that change is not reported as a user choice.
 */
package personal.andreabasso.clearfocus.statistics;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.hannesdorfmann.mosby.mvp.MvpActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.formatter.AxisValueFormatter;
import lecho.lib.hellocharts.formatter.LineChartValueFormatter;
import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

import personal.andreabasso.clearfocus.GoProActivity;
import personal.andreabasso.clearfocus.R;
import personal.andreabasso.clearfocus.ThemeManager.ColorManager;
import personal.andreabasso.clearfocus.ThemeManager.ThemeManager;

public class StatisticsActivity extends MvpActivity<StatisticsView, StatisticsPresenter> implements StatisticsView {

    private static final String TAG = StatisticsActivity.class.getSimpleName();
    /**
     * Taken from the ThemeManager in onCreate and later used by setTags for the pie's center
     * circle, so it is null before onCreate runs.
     */
    ColorManager colorManager;
    /**
     * Holds the last list passed to setTags. Pie slice indices map onto it because slices are
     * added in the same order, so touch handling looks tags up here.
     */
    List<Tag> currentTagList;
    /**
     * Kept as fields so the custom-range dialog's OK handler can read the pickers after the
     * spinner callback that created them has returned.
     */
    DatePicker startDatePicker, endDatePicker;
    /**
     * Holds the number of days in the last line added by addChartLine. removeTagLines uses it to
     * decide whether growViewport should widen for a single point.
     */
    int currentPointsShown;

    @Bind(R.id.statisticsMainLayout)
    LinearLayout mainLayout;
    @Bind(R.id.timeSpinner)
    SpinnerSameItem spinner;
    @Bind(R.id.timeChartView)
    LineChartView timeChartView;
    @Bind(R.id.completedLabelCard)
    CardView completedLabelCard;
    @Bind(R.id.completedTipCard)
    CardView completedTipCard;
    @Bind(R.id.completedTipLabel)
    TextView completedTipLabel;
    @Bind(R.id.averageTimeTextView)
    TextView averageTimeTextView;
    @Bind(R.id.timeCountTextView)
    TextView timeCountTextView;
    @Bind(R.id.tagsCard)
    CardView tagsCard;
    @Bind(R.id.tagsChartView)
    PieChartView tagsChartView;
    @Bind(R.id.tagsLabelCard)
    CardView tagsLabelCard;
    @Bind(R.id.tagPieTextView)
    TextView tagPieTextView;
    @Bind(R.id.tagListLinearLayout)
    LinearLayout tagListLinearLayout;
    @Bind(R.id.tagTipCard)
    CardView tagTipCard;
    @Bind(R.id.tagTipLabel)
    TextView tagTipLabel;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // presenter is used further down, and the Mosby base creates it through createPresenter
        // during super.onCreate.
        super.onCreate(savedInstanceState);
        ThemeManager themeManager = new ThemeManager(this);
        // The theme is set before setContentView so the inflated layout picks up its styles.
        setTheme(themeManager.getDefaultStyle());
        // Language loading also runs before inflation, so any locale applied through setLanguage
        // already affects the strings the layout and spinner load.
        presenter.loadLanguage();
        setContentView(R.layout.activity_statistics);
        // Binding must follow setContentView; until then every @Bind field is null.
        ButterKnife.bind(this);

        colorManager = themeManager.getColorManager();

        // setStatusBarColor exists only from Lollipop, which is why the call is guarded and the
        // NewApi lint warning is suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(colorManager.getStatisticsStatusBarColor());
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        }

        // Setup the spinner
        String[] spinnerTextItems = { getString(R.string.stat_today), getString(R.string.stat_week), getString(R.string.stat_month), getString(R.string.stat_custom)};
        // Spinner positions 0 to 3 follow this array order, and the listener switches on those
        // positions.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerTextItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);

        // Zoom is off so the viewport computed by growViewport stays as set.
        timeChartView.setZoomEnabled(false);
        timeChartView.setValueSelectionEnabled(true);
        tagsChartView.setChartRotationEnabled(false);
        tagsChartView.setValueSelectionEnabled(true);
        tagsChartView.setOnValueTouchListener(new PieChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int arcIndex, SliceValue value) {
                // The arc index is used directly as a tag index. The guard drops touches that
                // arrive before setTags or that point past the current list.
                if (currentTagList == null || arcIndex >= currentTagList.size())
                    return;
                Tag tag = currentTagList.get(arcIndex);
                tagPieTextView.setVisibility(View.VISIBLE);
                tagPieTextView.setText(tag.getName());
                presenter.onTagSelected(tag);
            }
            @Override
            public void onValueDeselected() {
                // Deselecting hides the name label and drops every line but the first from the
                // time chart.
                tagPieTextView.setVisibility(View.GONE);
                removeTagLines();
            }
        });

        mainLayout.setBackgroundColor(colorManager.getBackgroundColor());
        spinner.setBackgroundColor(colorManager.getMainCardBackgroundColor());
        tagsCard.setCardBackgroundColor(colorManager.getMainCardBackgroundColor());
        completedLabelCard.setCardBackgroundColor(colorManager.getLabelCardBackgroundColor());
        tagsLabelCard.setCardBackgroundColor(colorManager.getLabelCardBackgroundColor());

        // Called last, once views, colors and chart listeners are ready, so anything the presenter
        // pushes back can be shown.
        presenter.onViewCreate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_statistics, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up case returns early; the clear and export cases break and still reach
        // super.onOptionsItemSelected.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;

            case R.id.menu_stats_clear:
                // Clearing is confirmed first: only the positive button reaches
                // onDeleteStatsSelected, while cancel just closes the dialog.
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.stat_clear_data))
                        .setMessage(getString(R.string.stat_dialog_message))
                        .setPositiveButton(getString(R.string.stat_dialog_ok), (dialog, which) -> {
                            presenter.onDeleteStatsSelected();
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                break;

            case R.id.menu_stats_export:
                presenter.onExportStatsSelected();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // Whatever title the activity receives, the action bar shows the statistics string
        // instead.
        super.onTitleChanged(title, color);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getString(R.string.statistics));
    }

    /**
     * Works on a copy of the maximum viewport, so the chart's own viewport is untouched until it
     * is set back. The bottom is pinned to 0. For a single point, the top is doubled and one x
     * unit is added on each side, so the lone point is not drawn at an edge.
     */
    private void growViewport(boolean onlyOnePoint) { // scale viewport to have a more comfortable graph view when showing data
        Viewport viewport = new Viewport(timeChartView.getMaximumViewport());
        viewport.bottom = 0;

        if (onlyOnePoint) {
            viewport.top = viewport.top * 2;
            viewport.left -= 1;
            viewport.right += 1;
        }

        // The headroom uses the updated top for both edges. With top 100 and several points, top
        // becomes 110 and bottom 0 - 11 = -11. With one point and top 50, the top doubles to 100
        // first, ending at 110 with bottom -11.
        viewport.top = viewport.top + (viewport.top * 10 / 100);
        viewport.bottom = viewport.bottom - (viewport.top * 10 / 100);

        // Both the maximum and the current viewport are set, so the visible area matches the
        // enlarged bounds.
        timeChartView.setMaximumViewport(viewport);
        timeChartView.setCurrentViewport(viewport);
    }

    @NonNull
    @Override
    public StatisticsPresenter createPresenter() {
        // The presenter receives this activity as its view.
        return new StatisticsPresenter(this);
    }

    // ----------------------------------------------------------------
    // ---------------------------- View ------------------------------
    // ----------------------------------------------------------------

    @Override
    public void setLanguage(String language_code) {
        // The code "default" keeps the device locale. Any other code replaces the configuration's
        // locale and updates the resources, which affects strings loaded afterwards.
        if (!language_code.equals("default")) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            Configuration config = getResources().getConfiguration();
            config.locale = new Locale(language_code);
            getResources().updateConfiguration(config, metrics);
        }
    }

    @Override
    public void setAverageTimeString(String timeString) {
        averageTimeTextView.setText(timeString);
    }

    @Override
    public void setTotalTimeString(String timeString) {
        timeCountTextView.setText(timeString);
    }

    @Override
    public void setTags(List<Tag> tagList) {
        currentTagList = tagList;
        List<SliceValue> pieValues = new ArrayList<>();
        // Old tag rows are removed first, so repeated calls do not stack rows.
        tagListLinearLayout.removeAllViews();
        PieChartData pieChartData = new PieChartData();

        // An empty list hides the label card and sets empty pie data, which clears any previous
        // slices; a non-empty one shows the card again and clears the "no tags" text.
        if (tagList.size() == 0) {
            tagsLabelCard.setVisibility(View.GONE);
            tagPieTextView.setText(R.string.no_tags);

        } else {
            tagsLabelCard.setVisibility(View.VISIBLE);
            tagPieTextView.setText("");
            for (Tag tag : tagList) {
                // Each slice is sized by the tag's total work time and labeled with that time
                // formatted as a length. The same tag also gets a list row with its color, name
                // and time.
                SliceValue tagSlice = new SliceValue(tag.getTotalWorkTime(), tag.getColor());
                tagSlice.setLabel(DateTimeUtils.formatTimeLength(tag.getTotalWorkTime()));
                pieValues.add(tagSlice);

                TagListEntry tagEntry = new TagListEntry(this);
                tagEntry.setData(tag.getColor(), tag.getName(), tag.getTotalWorkTime());
                tagListLinearLayout.addView(tagEntry);
            }
            pieChartData.setHasCenterCircle(true);
            pieChartData.setHasLabels(true);
            pieChartData.setValues(pieValues);
            pieChartData.setCenterCircleColor(colorManager.getMainCardBackgroundColor());
        }
        tagsChartView.setPieChartData(pieChartData);
    }

    @Override
    public void setSpinnerItem(int itemPosition) {
        // The listener is detached while the selection changes in code, so this change is not
        // passed to the presenter; false skips the animation. Within this class, this is the only
        // place listener is attached.
        spinner.setOnItemSelectedListener(null);
        spinner.setSelection(itemPosition, false);
        spinner.setOnItemSelectedListener(listener);
    }

    @Override
    public void setSpinnerText(String text) {
        // getSelectedView can be null before the spinner has laid out its selected row. Only the
        // text of that row changes; the adapter items stay as they were.
        TextView selectedView = (TextView) spinner.getSelectedView();
        if (selectedView != null) {
            selectedView.setText(text);
        }
    }

    @Override
    public void addChartLine(List<DailyStat> dailyStatList) {
        // Without a color, the line is drawn in the red primary color.
        addChartLine(dailyStatList, getResources().getColor(R.color.redPrimary));
    }

    @Override
    public void addChartLine(List<DailyStat> dailyStatList, int color) {
        List<PointValue> totalTimePointsList = new ArrayList<>();
        List<PointValue> sessionsPointsList = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();

        // Recorded so removeTagLines can later redo the viewport with the same single-point rule.
        currentPointsShown = dailyStatList.size();

        // Points use the list index as x, so day i sits at x = i with its date string as the X
        // axis label. y is the value of getWorkTimeInMillis.
        for (int i = 0; i < dailyStatList.size(); i++) { // add lists' data
            totalTimePointsList.add(new PointValue(i, dailyStatList.get(i).getWorkTimeInMillis()));
            sessionsPointsList.add(new PointValue(i, dailyStatList.get(i).getNumberOfSessions()));

            AxisValue axisValue = new AxisValue(i);
            axisValue.setLabel(dailyStatList.get(i).getDateString());
            axisValues.add(axisValue);
        }

        Line line = new Line(totalTimePointsList)
                .setColor(color)
                .setHasLabelsOnlyForSelected(true)
                .setCubic(true)
                .setFormatter(new LineChartValueFormatter() { // format labels as time lengths
                    @Override
                    public int formatChartValue(char[] chars, PointValue pointValue) {
                        String timeString = DateTimeUtils.formatTimeLength((int) pointValue.getY());
                        // The library hands over a char buffer that is filled from its end. The
                        // formatted text is copied right-aligned and its length returned, so a
                        // 5-character string lands in the last 5 slots.
                        System.arraycopy(timeString.toCharArray(), 0, chars, chars.length - timeString.length(), timeString.length());
                        return timeString.length();
                    }
                });

        Line sessionsLine = new Line(sessionsPointsList)
                .setColor(color)
                .setHasLabelsOnlyForSelected(true)
                .setCubic(true);

        // The new line is appended to the chart's existing lines rather than replacing them. The
        // first line added after removeAllChartLines is the one removeTagLines keeps at index 0.
        LineChartData lineChartData = timeChartView.getLineChartData();
        List<Line> lineList = lineChartData.getLines();
        lineList.add(line);
        lineChartData.setLines(lineList);

        final Axis axisX = new Axis().setValues(axisValues).setHasTiltedLabels(true);
        final Axis axisY = new Axis().setHasLines(true).setFormatter(new AxisValueFormatter() {
            @Override
            public int formatValueForAutoGeneratedAxis(char[] chars, float v, int i) {
                // The float axis value is cast to int before formatting, dropping any fraction.
                String timeString = DateTimeUtils.formatTimeLength((int) v);
                System.arraycopy(timeString.toCharArray(), 0, chars, chars.length - timeString.length(), timeString.length());
                return timeString.length();
            }
            @Override
            public int formatValueForManualAxis(char[] chars, AxisValue axisValue) {
                // Returning 0 writes no characters for manually set Y axis values.
                return 0;
            }
        });

        lineChartData.setAxisXBottom(axisX);
        lineChartData.setAxisYLeft(axisY);

        // Setting the data back applies the new lines and axes. The viewport is then regrown for
        // the new point range.
        timeChartView.setLineChartData(lineChartData);
        growViewport(totalTimePointsList.size() == 1);
    }

    @Override
    public void removeTagLines() {
        LineChartData lineChartData = timeChartView.getLineChartData();
        List<Line> lineList = lineChartData.getLines();
        // Keeps only index 0, the first line appended since the last removeAllChartLines.
        lineList.subList(1, lineList.size()).clear(); // remove all lines except the total line

        lineChartData.setLines(lineList);
        timeChartView.setLineChartData(lineChartData);
        // The viewport is recomputed with the point count stored by the last addChartLine.
        growViewport(currentPointsShown == 1);
    }

    @Override
    public void removeAllChartLines() {
        LineChartData lineChartData = timeChartView.getLineChartData();
        // A fresh empty list replaces the lines, so the next addChartLine starts again at index 0.
        // Axes and viewport are left as they were.
        List<Line> lineList = new ArrayList<>();
        lineChartData.setLines(lineList);
        timeChartView.setLineChartData(lineChartData);
    }

    @Override
    public void showStatsExportedDialog(String filePath) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.statistics_success) + filePath)
                .setPositiveButton(getString(android.R.string.ok), null)
                .show();
    }

    @Override
    public void showStatsNotExportedDialog() {
        new AlertDialog.Builder(this)
                .setMessage("There has been an error while exporting your statistics.\nIf the problem persist, please contact us at support@mail.example.")
                .setPositiveButton(getString(android.R.string.ok), null)
                .show();
    }

    @Override
    public void showGoProActivity() {
        // The upgrade screen is opened, and a long toast with the not-pro message goes with it.
        Intent goProIntent = new Intent(getApplicationContext(), GoProActivity.class);
        startActivity(goProIntent);
        Toast.makeText(getApplicationContext(), R.string.statistics_user_not_pro, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showTips() {
        // The tip word is bolded through HTML and followed by the tip text. Both tip cards become
        // visible together.
        completedTipLabel.setText(Html.fromHtml("<b>" + getString(R.string.tip) + " </b>" + getString(R.string.stat_graph_tip)));
        completedTipCard.setVisibility(View.VISIBLE);
        tagTipLabel.setText(Html.fromHtml("<b>" + getString(R.string.tip) + " </b>" + getString(R.string.stat_tag_tip)));
        tagTipCard.setVisibility(View.VISIBLE);

    }

    // ----------------------------------------------------------------
    // ---------------------------- Listeners -------------------------
    // ----------------------------------------------------------------

    AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
            // Positions 0 to 2 pass the same number to the presenter as a preset interval.
            // Position 3 opens a dialog for a custom start and end date.
            switch (position) {
                case 0:
                    presenter.onDateIntervalSelected(0);
                    break;
                case 1:
                    presenter.onDateIntervalSelected(1);
                    break;
                case 2:
                    presenter.onDateIntervalSelected(2);
                    break;
                case 3:
                    AlertDialog.Builder builder = new AlertDialog.Builder(StatisticsActivity.this);
                    View dialogLayout  = getLayoutInflater().inflate(R.layout.dialog_dates_picker, null);
                    startDatePicker = (DatePicker) dialogLayout.findViewById(R.id.startDatePicker);
                    endDatePicker = (DatePicker) dialogLayout.findViewById(R.id.endDatePicker);
                    Calendar calendar = Calendar.getInstance();
                    // The start picker is capped at yesterday and the end picker at today.
                    calendar.add(Calendar.DATE, -1);
                    startDatePicker.setMaxDate(calendar.getTime().getTime()); // till yesterday
                    endDatePicker.setMaxDate(new Date().getTime()); // till today

                    builder .setView(dialogLayout)
                            .setTitle(getString(R.string.custom_date_dialog_title))
                            .setPositiveButton(android.R.string.ok, null)
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancel is reported to the presenter; OK is handled
                                    // separately below.
                                    presenter.onCustomIntervalDialogDismiss();
                                }
                            });

                    // The positive button got a null listener and is rewired after show, because
                    // getButton returns the button only once the dialog is shown. With its own
                    // click handler, the dialog stays open when the range is invalid.
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dates are packed as year*10000 + month*100 + day, adding 1 because
                            // DatePicker months start at 0. Month index 2, day 5 of year Y gives
                            // Y*10000 + 305. Each field sits in its own decimal places, so
                            // comparing the ints orders the dates.
                            int startDate = startDatePicker.getYear() * 10000 + (startDatePicker.getMonth() + 1) * 100 + startDatePicker.getDayOfMonth();
                            int endDate = endDatePicker.getYear() * 10000 + (endDatePicker.getMonth() + 1) * 100 + endDatePicker.getDayOfMonth();

                            // Equal dates are accepted as a one-day range. An end before the start
                            // keeps the dialog open and shows a toast.
                            if (endDate >= startDate) {
                                presenter.onDateIntervalSelected(startDate, endDate);
                                dialog.dismiss();
                            } else {
                                Toast.makeText(StatisticsActivity.this, getString(R.string.end_date_not_earlier), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
            }
        }

        // Nothing happens when the selection is cleared.
        @Override
        public void onNothingSelected(AdapterView<?> parentView) {}
    };
}
