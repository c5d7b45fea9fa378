/*
 * Callback that receives loaded daily statistics together with the tag list.
 */
package personal.andreabasso.clearfocus.statistics;

import java.util.List;

public interface OnDatabaseLoadedListener {

    void onDailyStatsLoaded(List<DailyStat> dailyStats, List<Tag> tags);

}
