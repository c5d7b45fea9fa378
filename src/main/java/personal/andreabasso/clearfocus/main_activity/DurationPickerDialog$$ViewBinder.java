/*
 * Binds the four duration seek bars of the duration picker dialog from an inflated view into the
 * dialog's fields, and clears them again on unbind.
 */
package personal.andreabasso.clearfocus.main_activity;

import android.view.View;

import butterknife.ButterKnife;

import com.pavelsikun.seekbarpreference.MaterialSeekBarView;

import personal.andreabasso.clearfocus.R;

public class DurationPickerDialog$$ViewBinder<T extends personal.andreabasso.clearfocus.main_activity.DurationPickerDialog> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks each view up by id in source, failing with the quoted field description if it is absent,
   * then casts it to the field's type; the one local view is reused for all four lookups.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.workSeekBar, "field 'workSeekBar'");
    target.workSeekBar = finder.castView(view, R.id.workSeekBar, "field 'workSeekBar'");
    view = finder.findRequiredView(source, R.id.breakSeekBar, "field 'breakSeekBar'");
    target.breakSeekBar = finder.castView(view, R.id.breakSeekBar, "field 'breakSeekBar'");
    view = finder.findRequiredView(source, R.id.longBreakSeekBar, "field 'longBreakSeekBar'");
    target.longBreakSeekBar = finder.castView(view, R.id.longBreakSeekBar, "field 'longBreakSeekBar'");
    view = finder.findRequiredView(source, R.id.longBreakPeriodSeekBar, "field 'longBreakPeriodSeekBar'");
    target.longBreakPeriodSeekBar = finder.castView(view, R.id.longBreakPeriodSeekBar, "field 'longBreakPeriodSeekBar'");
  }

  @Override public void unbind(T target) {
    target.workSeekBar = null;
    target.breakSeekBar = null;
    target.longBreakSeekBar = null;
    target.longBreakPeriodSeekBar = null;
  }
}
