/*
 * Looks up each of the fifteen statistics-screen views by resource id under a given source and
 * stores it, cast to the field's type, into the matching field of a StatisticsActivity. Unbind
 * later sets the same fields back to null. The two methods keep no state of their own: bind fills
 * the target's fields and unbind clears them, so unbind pairs with an earlier bind on the same
 * target.
 */
package personal.andreabasso.clearfocus.statistics;

import android.view.View;

import butterknife.ButterKnife;

import personal.andreabasso.clearfocus.R;

/**
 * The bound T extends StatisticsActivity, so the same binder also serves subclasses and reaches
 * the package-visible fields directly.
 */
public class StatisticsActivity$$ViewBinder<T extends StatisticsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * For each view, findRequiredView first locates it under source and fails with the quoted field
   * description if the id is absent. castView then converts it to the field's declared type, again
   * naming the field if the cast cannot be made.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The single view local is reused for every lookup; only the typed field keeps each result.
    view = finder.findRequiredView(source, R.id.statisticsMainLayout, "field 'mainLayout'");
    target.mainLayout = finder.castView(view, R.id.statisticsMainLayout, "field 'mainLayout'");
    view = finder.findRequiredView(source, R.id.timeSpinner, "field 'spinner'");
    target.spinner = finder.castView(view, R.id.timeSpinner, "field 'spinner'");
    view = finder.findRequiredView(source, R.id.timeChartView, "field 'timeChartView'");
    target.timeChartView = finder.castView(view, R.id.timeChartView, "field 'timeChartView'");
    view = finder.findRequiredView(source, R.id.completedLabelCard, "field 'completedLabelCard'");
    target.completedLabelCard = finder.castView(view, R.id.completedLabelCard, "field 'completedLabelCard'");
    view = finder.findRequiredView(source, R.id.completedTipCard, "field 'completedTipCard'");
    target.completedTipCard = finder.castView(view, R.id.completedTipCard, "field 'completedTipCard'");
    view = finder.findRequiredView(source, R.id.completedTipLabel, "field 'completedTipLabel'");
    target.completedTipLabel = finder.castView(view, R.id.completedTipLabel, "field 'completedTipLabel'");
    view = finder.findRequiredView(source, R.id.averageTimeTextView, "field 'averageTimeTextView'");
    target.averageTimeTextView = finder.castView(view, R.id.averageTimeTextView, "field 'averageTimeTextView'");
    view = finder.findRequiredView(source, R.id.timeCountTextView, "field 'timeCountTextView'");
    target.timeCountTextView = finder.castView(view, R.id.timeCountTextView, "field 'timeCountTextView'");
    view = finder.findRequiredView(source, R.id.tagsCard, "field 'tagsCard'");
    target.tagsCard = finder.castView(view, R.id.tagsCard, "field 'tagsCard'");
    view = finder.findRequiredView(source, R.id.tagsChartView, "field 'tagsChartView'");
    target.tagsChartView = finder.castView(view, R.id.tagsChartView, "field 'tagsChartView'");
    view = finder.findRequiredView(source, R.id.tagsLabelCard, "field 'tagsLabelCard'");
    target.tagsLabelCard = finder.castView(view, R.id.tagsLabelCard, "field 'tagsLabelCard'");
    view = finder.findRequiredView(source, R.id.tagPieTextView, "field 'tagPieTextView'");
    target.tagPieTextView = finder.castView(view, R.id.tagPieTextView, "field 'tagPieTextView'");
    view = finder.findRequiredView(source, R.id.tagListLinearLayout, "field 'tagListLinearLayout'");
    target.tagListLinearLayout = finder.castView(view, R.id.tagListLinearLayout, "field 'tagListLinearLayout'");
    view = finder.findRequiredView(source, R.id.tagTipCard, "field 'tagTipCard'");
    target.tagTipCard = finder.castView(view, R.id.tagTipCard, "field 'tagTipCard'");
    view = finder.findRequiredView(source, R.id.tagTipLabel, "field 'tagTipLabel'");
    target.tagTipLabel = finder.castView(view, R.id.tagTipLabel, "field 'tagTipLabel'");
  }

  /**
   * Clearing every bound field drops the target's references to its views. The fields cleared here
   * must match the ones filled in bind whenever a view is added or removed.
   */
  @Override public void unbind(T target) {
    target.mainLayout = null;
    target.spinner = null;
    target.timeChartView = null;
    target.completedLabelCard = null;
    target.completedTipCard = null;
    target.completedTipLabel = null;
    target.averageTimeTextView = null;
    target.timeCountTextView = null;
    target.tagsCard = null;
    target.tagsChartView = null;
    target.tagsLabelCard = null;
    target.tagPieTextView = null;
    target.tagListLinearLayout = null;
    target.tagTipCard = null;
    target.tagTipLabel = null;
  }
}
