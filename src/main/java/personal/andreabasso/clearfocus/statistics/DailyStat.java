/*
 * Holds one day's totals of work time and session count, keyed by an integer date in yyyyMMdd
 * form. Its display label is computed once at construction through
 * DateTimeUtils.formatDateInteger. Callers accumulate into it with addWorkTime and
 * increaseNumberOfSessions.
 */
package personal.andreabasso.clearfocus.statistics;

import java.text.ParseException;

public class DailyStat {

    private int date;
    private long workTimeInMillis;
    private int numberOfSessions;
    private String dateString;

    public DailyStat (int date, long workTimeInMillis, int numberOfSessions){
        this.date = date;
        this.workTimeInMillis = workTimeInMillis;
        this.numberOfSessions = numberOfSessions;
        try {
            this.dateString = DateTimeUtils.formatDateInteger(date);
        } catch (ParseException e) {
            // An unparseable date leaves an empty label instead of making construction fail.
            this.dateString = "";
        }
    }

    public void addWorkTime (long additionalWorkTime) {
        workTimeInMillis += additionalWorkTime;
    }

    @Override
    public boolean equals(Object o) {
        boolean sameDate = false;
        try {
            DailyStat stat = (DailyStat) o;
            // Equality looks only at the date, so two stats for the same day are equal even when
            // their totals differ; a non-DailyStat argument lands in the catch and yields false.
            sameDate = this.date == stat.date;
        } catch (ClassCastException ignored) {

        }

        return sameDate;
    }

    public int getDate() {
        return date;
    }

    public String getDateString() {
        return dateString;
    }

    public int getNumberOfSessions() {
        return numberOfSessions;
    }

    public long getWorkTimeInMillis() {
        return workTimeInMillis;
    }

    public void increaseNumberOfSessions() {
        this.numberOfSessions++;
    }
}
