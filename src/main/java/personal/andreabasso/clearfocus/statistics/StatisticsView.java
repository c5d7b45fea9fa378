/*
 * Operations the presenter calls on the statistics screen: drawing and clearing chart lines,
 * showing total time, average time and the tag list, setting the spinner, and showing the export,
 * pro and tip screens.
 */
package personal.andreabasso.clearfocus.statistics;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

public interface StatisticsView extends MvpView {
    void addChartLine(List<DailyStat> dailyStats);

    void addChartLine(List<DailyStat> dailyStats, int color);

    void removeTagLines();

    void setAverageTimeString(String time);

    void setLanguage(String language);

    void setSpinnerItem(int pos);

    void setSpinnerText(String text);

    void setTags(List<Tag> tags);

    void removeAllChartLines();

    void setTotalTimeString(String time);

    void showGoProActivity();

    void showStatsExportedDialog(String path);

    void showStatsNotExportedDialog();

    void showTips();
}
