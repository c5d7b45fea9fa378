/*
 * Binds MainActivity's views and drawables once its layout is inflated. Each view is looked up by
 * id in the source, cast and stored in the matching field of the target. Clickable views get
 * listeners that forward to the target's handler methods. Four drawables are then loaded from the
 * resources of the source's context. bind must run before the target reads any of these fields,
 * and unbind sets the view fields back to null.
 */
package personal.andreabasso.clearfocus.main_activity;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import personal.andreabasso.clearfocus.R;

public class MainActivity$$ViewBinder<T extends personal.andreabasso.clearfocus.main_activity.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The single local is reused for every lookup, so each setOnClickListener call attaches to the
    // view found just before it.
    View view;
    // The description string names the field and the method that need this id, and ButterKnife
    // uses it in the error raised when the layout lacks the view, so a missing id fails here
    // instead of later.
    view = finder.findRequiredView(source, R.id.homeRelativeLayout, "field 'mainRelLayout' and method 'onTagSet'");
    // castView converts the found view to the field's declared type; the uncast view is kept for
    // attaching the click listener below.
    target.mainRelLayout = finder.castView(view, R.id.homeRelativeLayout, "field 'mainRelLayout'");
    // The debouncing listener keeps rapid repeated clicks from all reaching onTagSet, which hides
    // the keyboard and commits the tag.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTagSet();
        }
      });
    // The background field is a plain View, so it is stored without a cast.
    target.background = finder.findRequiredView(source, R.id.backgroundView, "field 'background'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tagEditText, "field 'tagEditText'");
    target.tagEditText = finder.castView(view, R.id.tagEditText, "field 'tagEditText'");
    // A tap here clears the tag text and shows the default label.
    view = finder.findRequiredView(source, R.id.tagDeleteButton, "field 'tagDeleteButton' and method 'onTagDeleteButtonClicked'");
    target.tagDeleteButton = finder.castView(view, R.id.tagDeleteButton, "field 'tagDeleteButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTagDeleteButtonClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.tagTextView, "field 'tagTextView' and method 'onTagTextViewClicked'");
    target.tagTextView = finder.castView(view, R.id.tagTextView, "field 'tagTextView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTagTextViewClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.circularProgressBar, "field 'circularProgressBar'");
    target.circularProgressBar = finder.castView(view, R.id.circularProgressBar, "field 'circularProgressBar'");
    // The minutes and seconds views share one handler, so a tap on either part of the time opens
    // the same duration picker.
    view = finder.findRequiredView(source, R.id.minutesTextView, "field 'minutesTextView' and method 'onTimeClicked'");
    target.minutesTextView = finder.castView(view, R.id.minutesTextView, "field 'minutesTextView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTimeClicked();
        }
      });
    // Same method as the minutes view, bound a second time for this id.
    view = finder.findRequiredView(source, R.id.secondsTextView, "field 'secondsTextView' and method 'onTimeClicked'");
    target.secondsTextView = finder.castView(view, R.id.secondsTextView, "field 'secondsTextView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTimeClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.pausedTextView, "field 'pausedTextView'");
    target.pausedTextView = finder.castView(view, R.id.pausedTextView, "field 'pausedTextView'");
    view = finder.findRequiredView(source, R.id.fabLayout, "field 'fabLayout'");
    target.fabLayout = finder.castView(view, R.id.fabLayout, "field 'fabLayout'");
    // The pause button forwards to the presenter, which decides how to react.
    view = finder.findRequiredView(source, R.id.pauseFab, "field 'pauseFab' and method 'onPauseFabClicked'");
    target.pauseFab = finder.castView(view, R.id.pauseFab, "field 'pauseFab'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onPauseFabClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.playStopFab, "field 'playStopFab' and method 'onPlayStopFabClicked'");
    target.playStopFab = finder.castView(view, R.id.playStopFab, "field 'playStopFab'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onPlayStopFabClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.adView, "field 'adView'");
    target.adView = finder.castView(view, R.id.adView, "field 'adView'");
    // The drawables come from the resources of the context that owns the source, after all views
    // are bound.
    Resources res = finder.getContext(source).getResources();
    // These drawables are later tinted with color filters when the session colors change.
    target.deleteDrawable = res.getDrawable(R.drawable.ic_navigation_close);
    target.pauseDrawable = res.getDrawable(R.drawable.ic_pause_24dp);
    target.stopDrawable = res.getDrawable(R.drawable.ic_av_stop);
    target.playDrawable = res.getDrawable(R.drawable.ic_av_play_arrow);
  }

  /**
   * Only the view fields are cleared; the four drawables stay referenced by the target.
   */
  @Override public void unbind(T target) {
    target.mainRelLayout = null;
    target.background = null;
    target.toolbar = null;
    target.tagEditText = null;
    target.tagDeleteButton = null;
    target.tagTextView = null;
    target.circularProgressBar = null;
    target.minutesTextView = null;
    target.secondsTextView = null;
    target.pausedTextView = null;
    target.fabLayout = null;
    target.pauseFab = null;
    target.playStopFab = null;
    target.adView = null;
  }
}
