package personal.andreabasso.clearfocus.main_activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindDrawable;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.hannesdorfmann.mosby.mvp.MvpActivity;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import java.util.Locale;

import personal.andreabasso.clearfocus.AboutActivity;
import personal.andreabasso.clearfocus.GoProActivity;
import personal.andreabasso.clearfocus.R;
import personal.andreabasso.clearfocus.SettingsActivity;
import personal.andreabasso.clearfocus.ThemeManager.ColorManager;
import personal.andreabasso.clearfocus.ThemeManager.ThemeManager;
import personal.andreabasso.clearfocus.Utils;
import personal.andreabasso.clearfocus.statistics.StatisticsActivity;

/**
 * Screen that shows the running timer, the session's colors, the task tag editor and the ads. It
 * forwards user actions to MainPresenter and applies whatever the presenter pushes back through
 * MainView.
 */
public class MainActivity extends MvpActivity<MainView, MainPresenter> implements MainView {

    private static final String TAG = "MainActivity";

    @Bind(R.id.homeRelativeLayout)
    RelativeLayout mainRelLayout; // Useful as workaround for hiding keyboard
    @Bind(R.id.backgroundView)
    View background; // Revealed with a circular animation when the session colors change

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.tagEditText)
    AutoCompleteTextView tagEditText;
    @Bind(R.id.tagDeleteButton)
    ImageButton tagDeleteButton;
    @Bind(R.id.tagTextView)
    TextView tagTextView;

    @Bind(R.id.circularProgressBar)
    HoloCircularProgressBar circularProgressBar;
    private ObjectAnimator progressBarAnimator;

    @Bind(R.id.minutesTextView)
    TextView minutesTextView;
    @Bind(R.id.secondsTextView)
    TextView secondsTextView;
    @Bind(R.id.pausedTextView)
    TextView pausedTextView;

    @Bind(R.id.fabLayout)
    LinearLayout fabLayout;
    @Bind(R.id.pauseFab)
    ImageButton pauseFab;
    @Bind(R.id.playStopFab)
    ImageButton playStopFab;

    @Bind(R.id.adView)
    AdView adView;

    /**
     * Used to store custom way of theming the app.
     */
    private ThemeManager themeManager;

    /**
     * Used to manage the ime keyboard to the edit text tagging.
     */
    private InputMethodManager inputMethodManager;

    @BindDrawable(R.drawable.ic_navigation_close)
    Drawable deleteDrawable;
    @BindDrawable(R.drawable.ic_pause_24dp)
    Drawable pauseDrawable;
    @BindDrawable(R.drawable.ic_av_stop)
    Drawable stopDrawable;
    @BindDrawable(R.drawable.ic_av_play_arrow)
    Drawable playDrawable;

    /**
     * Whether the circular reveal of the background grows or shrinks.
     */
    static final int ANIM_MODE_IMPLODE = 0, ANIM_MODE_EXPLODE = 1;

    /**
     * Holds the most recent stop-or-continue dialog. Each call to showStopOrContinueDialog
     * replaces it with a new one.
     */
    AlertDialog stopOrContinueDialog;

    /**
     * Hides or shows advertisements depending on condition.
     *
     * @param show Show or hide ads
     */
    @Override
    public void showAds(boolean show) {
        if (show) {
            adView.setVisibility(View.VISIBLE);

            // Request for ads.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Enable this if user should keep the screen on.
     *
     * @param keepOn Should keep screen on
     */
    @Override
    public void setKeepScreenOn(boolean keepOn) {
        if (keepOn)
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Set the time session, which can be work, short break or long break and
     * should update the UI.
     *
     */
    @Override
    public void setTimerSession(int session, boolean animCreation) {
        // Colors come first. setColors tints the shared play, pause and stop drawables in place,
        // and the switch below then puts those drawables on the buttons.
        setColors(session, animCreation);
        switch (session) {
            // Session 0 shows only the play button. Sessions 1 to 3 show pause and stop on white
            // buttons. Any other value changes only the colors.
            case 0:
                pauseFab.setVisibility(View.GONE);
                setViewBackground(playStopFab, R.drawable.roundbuttonred);
                playStopFab.setImageDrawable(playDrawable);
                break;
            case 1:
                pauseFab.setVisibility(View.VISIBLE);
                setViewBackground(pauseFab, R.drawable.roundbuttonwhite);
                setViewBackground(playStopFab, R.drawable.roundbuttonwhite);
                pauseFab.setImageDrawable(pauseDrawable);
                playStopFab.setImageDrawable(stopDrawable);
                Log.d(TAG, "setTimerSession: " + presenter.isUserPro);
                break;
            case 2:
            case 3:
                pauseFab.setVisibility(View.VISIBLE);
                setViewBackground(pauseFab, R.drawable.roundbuttonwhite);
                setViewBackground(playStopFab, R.drawable.roundbuttonwhite);
                pauseFab.setImageDrawable(pauseDrawable);
                playStopFab.setImageDrawable(stopDrawable);
                break;
        }
    }

    /**
     * Show the given tag name, or the default text when it is empty.
     */
    @Override
    public void setCurrentTagName(String currentTagName) {
        // If tag is nothing, show the default text
        if (currentTagName.equals("")) {
            tagTextView.setText(getString(R.string.task_name_default_text));
        } else {
            tagTextView.setText(currentTagName);
            tagEditText.setText(currentTagName);
        }
    }

    /**
     * Add tags to auto complete text view.
     *
     * @param tags Tags to add to the list
     */
    @Override
    public void updateTagAList(String[] tags) {
        // Array adapter used to display the items in the combo box
        ArrayAdapter adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, tags);

        // Adding stored tags to the array adapter and setting up the adapter to the
        // auto complete text view
        if (tagEditText != null)
            tagEditText.setAdapter(adapter);

    }

    /**
     * Set if paused textview should be visible and which icon the pause button shows.
     *
     * @param paused Is timer paused
     */
    @Override
    public void setPausedState(boolean paused) {
        if (paused) {
            pauseFab.setImageDrawable(playDrawable);
            pausedTextView.setVisibility(View.VISIBLE);
        } else {
            pauseFab.setImageDrawable(pauseDrawable);
            pausedTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Set theme manager object so the view has access to it.
     */
    @Override
    public void setThemeManager(ThemeManager themeManager) {
        this.themeManager = themeManager;

    }

    /**
     * Used to set the pro menu item visible.
     * @param show Should pro menu item be visible
     */
    @Override
    public void setProMenuItemVisible(boolean show) {
        if (toolbar != null) {
            // findItem returns null until the menu is inflated in onCreate, so calls made earlier
            // do nothing.
            MenuItem menuItem = toolbar.getMenu().findItem(R.id.menu_go_pro);
            if (menuItem != null)
                menuItem.setVisible(show);
        }
    }

    /**
     * Animate the progress bar and change the text of the time text views.
     *
     * @param remSessionMill Remaining time left (in millis)
     **/
    @Override
    public void setTimerTime(final int remSessionMill, float progress) {

        // The bar shows the inverse of the value passed in: a progress of 0.25 is drawn as 0.75.
        final float finalProgress = 1 - progress;

        // end() jumps the running animation to its final value and fires its onAnimationEnd. That
        // way the previous tick's bar and text are applied before the new animation starts.
        if (progressBarAnimator != null)
            progressBarAnimator.end();
        progressBarAnimator = ObjectAnimator.ofFloat(circularProgressBar, "progress", finalProgress);
        // Each update animates linearly over one second. The time text is only written when this
        // animation ends, so it changes once per update.
        progressBarAnimator.setDuration(1000);
        progressBarAnimator.setRepeatCount(0);
        progressBarAnimator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });

        progressBarAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                circularProgressBar.setProgress(finalProgress);
                setTimeTextViews(remSessionMill);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        progressBarAnimator.start();

    }

    /**
     * Set time textviews to the given remaining time.
     *
     * @param remSessionMill Remaining milliseconds
     */
    @Override
    public void setTimeTextViews(int remSessionMill) {
        // While the paused label is shown, the time text is frozen.
        if (pausedTextView.getVisibility() != View.VISIBLE) {
            // At one hour or more, the minutes field also shows hours. 3,725,000 ms is 3725 s,
            // which shows "1 02" in the minutes field and "05" in the seconds field.
            if (remSessionMill >= 3600000)
                // Expand to include hours as well.
                minutesTextView.setText(String.format("%d %02d", remSessionMill / 1000 / 60 / 60, (remSessionMill / 1000 % 3600) / 60));
            else
                minutesTextView
                        .setText(String.format("%2d", (remSessionMill / 1000) / 60));
            secondsTextView.setText(String.format("%02d", ((remSessionMill / 1000) % 60)));
        }
    }

    /**
     * Show dialog which tells user wether the break session has ended and he'd like
     * to go on stop or continue working.
     */
    @Override
    public void showStopOrContinueDialog(int workOrShortOrLongBreak) {
        String title = "";
        String buttonText = "";

        // 1 means a work session ended, and 2 or 3 means a break ended. For any other value, the
        // message and the positive button text stay empty.
        if (workOrShortOrLongBreak == 1) {
            title = getString(R.string.completed_work_notification) + ". " + getString(R.string
                    .completed_work_content_notif);
            buttonText = getString(R.string.completed_work_action);
        } else if (workOrShortOrLongBreak == 2 || workOrShortOrLongBreak
                == 3) {
            title = getString(R.string.completed_break_notification) + ". " + getString(R.string
                    .completed_break_content_notif);
            buttonText = getString(R.string.completed_break_action);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(title)
                .setCancelable(false)
                .setPositiveButton(buttonText, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                presenter.onDialogGoOnClicked();
                            }
                        })
                .setNegativeButton(android.R.string.cancel, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                presenter.onDialogStopClicked();
                            }
                        });

        // Only the end of a work session offers skipping the break.
        if (workOrShortOrLongBreak == 1) {
            builder.setNeutralButton(R.string.skip, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    presenter.onSkipBreak();
                }
            });
        }

        stopOrContinueDialog = builder.create();
        stopOrContinueDialog.setCanceledOnTouchOutside(false);
        stopOrContinueDialog.show();
    }

    /**
     * Show the stop-or-continue dialog for the given session, unless one is already showing, or
     * dismiss it.
     */
    @Override
    public void setDialogVisible(boolean visible, int sessionType) {
        if (visible) {
            if (stopOrContinueDialog == null || !stopOrContinueDialog.isShowing())
                showStopOrContinueDialog(sessionType);
        } else if (stopOrContinueDialog != null) {
            stopOrContinueDialog.dismiss();
        }
    }

    /**
     * Apply the colors of the given session to the background, texts, progress bar and icons.
     *
     * @param sessionType  Session whose colors are applied
     * @param useAnimation Whether the background change should be animated
     */
    private void setColors(int sessionType, boolean useAnimation) {
        // themeManager must already be set; onCreate creates it before anything else uses it.
        ColorManager colorManager = themeManager.getColorManager(sessionType);

        setTaskDescriptionColor(colorManager.getTaskDescriptionColor());

        // Session changes always use the growing (explode) reveal.
        setBackground(colorManager.getStatusBarColor(),
                colorManager.getBackgroundColor(),
                colorManager.getNavigationBarColor(), useAnimation, ANIM_MODE_EXPLODE);

        tagTextView.setTextColor(colorManager.getTextColor());
        tagEditText.setTextColor(colorManager.getTextColor());
        tagEditText
                .getBackground()
                .setColorFilter(colorManager.getTextColor(), PorterDuff.Mode.SRC_ATOP);

        // The delete icon stays white in every session.
        deleteDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        tagDeleteButton.setImageDrawable(deleteDrawable);

        circularProgressBar.setProgressColor(colorManager.getProgressBarColor());
        circularProgressBar.setProgressBackgroundColor(colorManager.getProgressBarBackgroundColor());

        minutesTextView.setTextColor(colorManager.getTextColor());
        secondsTextView.setTextColor(colorManager.getTextColor());

        // These color filters change the drawable objects themselves, so every view currently
        // showing them is recolored too.
        playDrawable.setColorFilter(colorManager.getIconColor(), PorterDuff.Mode.SRC_ATOP);

        pauseDrawable.setColorFilter(colorManager.getIconColor(), PorterDuff.Mode.SRC_ATOP);

        stopDrawable.setColorFilter(colorManager.getIconColor(), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Set activity task description color.
     *
     * @param color Color to set the task description to
     */
    private void setTaskDescriptionColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The task label is fixed; only the color follows the session. Before Lollipop,
            // nothing happens.
            setTaskDescription(new ActivityManager.TaskDescription("ClearFocus", null, color));
        }
    }

    /**
     * Set the status bar, background and navigation bar colors, with a circular
     * reveal centered on the fab layout when animation is possible and enabled.
     */
    @SuppressLint("NewApi")
    private void setBackground(final int statusBarColor,
                               final int backgroundColor,
                               final int navBarColor,
                               boolean shouldAnimate,
                               final int animMode) {
        // Themes whose background does not change never animate, whatever the caller asked for.
        shouldAnimate = !themeManager.doesBackgroundChange() ? false : shouldAnimate;

        // The root keeps the current colour behind the reveal.
        if (background.getBackground() instanceof ColorDrawable)
            mainRelLayout.setBackgroundColor(((ColorDrawable) background.getBackground()).getColor());

        // A circular reveal cannot start on a view that is detached from its window. In that case,
        // and on KitKat or lower, the colors are applied at once.
        if (!shouldAnimate ||
                Utils.isKitkatOrLower() ||
                !background.isAttachedToWindow()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(statusBarColor);
                getWindow().setNavigationBarColor(navBarColor);
            }
            background.setBackgroundColor(backgroundColor);
            background.setVisibility(View.VISIBLE);
        } else {

            // Get the center for the clipping circle:
            int[] location = new int[2];
            fabLayout.getLocationOnScreen(location);
            // The reveal is centered horizontally on the fab layout, at its top edge, in screen
            // coordinates.
            final int cx = location[0] + (fabLayout.getRight() - fabLayout.getLeft()) / 2;
            final int cy = location[1];

            Animator circularReveal;

            if (animMode == ANIM_MODE_EXPLODE) {

                // Growing from 0 to the larger side of the background covers the view edge to
                // edge.
                int finalRadius = Math.max(background.getWidth(), background.getHeight());

                circularReveal = ViewAnimationUtils.createCircularReveal(background, cx, cy, 0, finalRadius);
                circularReveal.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // The navigation bar takes the new color at the start and the status bar
                        // at the end. The play/stop button is disabled for the whole reveal.
                        getWindow().setNavigationBarColor(navBarColor);
                        playStopFab.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        getWindow().setStatusBarColor(statusBarColor);
                        playStopFab.setEnabled(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                // The new color is set before start so the growing circle reveals it.
                background.setBackgroundColor(backgroundColor);
                background.setVisibility(View.VISIBLE);
                circularReveal.start();

            } else if (animMode == ANIM_MODE_IMPLODE) {

                // When shrinking, the old color stays until the end. Only then does the background
                // take the new color.
                int initialRadius = background.getWidth();

                circularReveal = ViewAnimationUtils.createCircularReveal(background, cx, cy, initialRadius, 0);
                circularReveal.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        getWindow().setStatusBarColor(statusBarColor);
                        playStopFab.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        getWindow().setNavigationBarColor(navBarColor);
                        background.setBackgroundColor(backgroundColor);
                        playStopFab.setEnabled(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                circularReveal.start();
            }
        }
    }

    @Override
    public void redirectToGoProActivity() {
        Toast.makeText(this, getString(R.string.preferences_no_pro_pause), Toast.LENGTH_LONG).show();
        // Tells the user why, then opens the upgrade screen.
        startActivity(new Intent(this, GoProActivity.class));
    }

    @Override
    public void setLanguage(String language) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Configuration conf = getResources().getConfiguration();
        // This changes the activity's shared Configuration in place. Views inflated afterwards use
        // the new locale's strings.
        conf.locale = new Locale(language);
        getResources().updateConfiguration(conf, dm);
    }

    /**
     * Set background to the given view.
     * @param view View to set background to
     * @param backgroundRes Background resource
     */
    @SuppressWarnings("deprecation")
    private void setViewBackground(View view, int backgroundRes) {
        // View.setBackground exists from API 16. The deprecated call covers older devices and also
        // API 16 itself, because the check is strictly greater.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(getResources().getDrawable(backgroundRes));
        } else {
            view.setBackgroundDrawable(getResources().getDrawable(backgroundRes));
        }
    }

    /**
     * OnClick method implementation for pause fab button.
     */
    @OnClick(R.id.pauseFab)
    void onPauseFabClicked() {
        presenter.onPauseFabClicked();
    }

    @OnClick(R.id.playStopFab)
    void onPlayStopFabClicked() {
        presenter.onPlayStopFabClicked();
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The theme must be chosen before setContentView, because inflated views read their
        // styling from the theme active at that time.
        themeManager = new ThemeManager(this);

        setTheme(themeManager.getNoActionBarStyle());

        // This runs before setContentView, so any locale it applies is in place when the layout's
        // strings are inflated.
        presenter.loadLanguage();

        setContentView(R.layout.activity_main);

        // Binding needs the inflated layout, so it comes after setContentView.
        ButterKnife.bind(this);

        inputMethodManager = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);

        /* Initialize button listeners and view field elements */

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_go_pro:
                        Intent goProIntent = new Intent(MainActivity.this, GoProActivity.class);
                        startActivity(goProIntent);
                        break;
                    case R.id.menu_stats:
                        Intent statIntent = new Intent(MainActivity.this, StatisticsActivity.class);
                        startActivity(statIntent);
                        break;
                    case R.id.menu_settings:
                        Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
                        startActivity(settingsIntent);
                        break;
                    case R.id.menu_about:
                        Intent aboutIntent = new Intent(MainActivity.this, AboutActivity.class);
                        startActivity(aboutIntent);
                        break;
                    default:
                        break;
                }
                // Every menu click counts as handled, including unknown ids.
                return true;
            }
        });
        toolbar.inflateMenu(R.menu.main_activity);

        tagEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent
                    keyEvent) {
                // The keyboard's labelled action key and a real Enter key event commit the tag.
                // Other IME actions return false and are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onTagSet();
                    return true;
                }
                if (keyEvent != null) {
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        onTagSet();
                        return true;
                    }
                }
                return false;
            }
        });

        tagEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    inputMethodManager.showSoftInput(view, InputMethodManager
                            .SHOW_IMPLICIT);
                }
            }
        });

        tagEditText.setImeActionLabel(getString(R.string.set_keyboard_action), EditorInfo.IME_ACTION_DONE);

        // This comes last, because the presenter pushes state into views and fields that must
        // already be bound and initialized.
        presenter.onViewCreate();

    }

    /**
     * OnClick method implementation for the tag delete image button.
     */
    @OnClick(R.id.tagDeleteButton)
    public void onTagDeleteButtonClicked() {
        // Only the local text is cleared; the presenter is not told until the tag is committed.
        tagEditText.setText("");
        tagTextView.setText(getString(R.string.task_name_default_text));
    }

    /**
     * OnClick method implementation for tag edit text editor action.
     */
    @OnClick(R.id.homeRelativeLayout)
    public void onTagSet() {
        tagTextView.setVisibility(View.VISIBLE);
        tagEditText.setVisibility(View.INVISIBLE);
        tagDeleteButton.setVisibility(View.INVISIBLE);
        // The root layout's window token is used because the edit text may have just become
        // invisible.
        inputMethodManager.hideSoftInputFromWindow(mainRelLayout.getWindowToken(), 0);
        String currentTagName = tagEditText.getText().toString().trim();
        // An empty or whitespace-only entry shows the default label, and the presenter receives
        // the empty string.
        if (!currentTagName.isEmpty())
            tagTextView.setText(currentTagName);
        else
            tagTextView.setText(getString(R.string.task_name_default_text));
        presenter.onTagSet(currentTagName);
    }

    /**
     * OnClick method implementation for tag text view.
     */
    @OnClick(R.id.tagTextView)
    public void onTagTextViewClicked() {
        tagTextView.setVisibility(View.INVISIBLE);
        tagEditText.setVisibility(View.VISIBLE);
        tagDeleteButton.setVisibility(View.VISIBLE);
        // Puts the cursor after the existing text.
        tagEditText.setSelection(tagEditText.length());
    }

    @OnClick({R.id.minutesTextView, R.id.secondsTextView})
    public void onTimeClicked() {
        new DurationPickerDialog(this, 0).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();

        // The ad view is paused, resumed and destroyed together with the activity.
        if (adView != null)
            adView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null)
            adView.pause();
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null)
            adView.destroy();
        // The presenter shows the dialog again when the screen is created anew.
        if (stopOrContinueDialog != null)
            stopOrContinueDialog.dismiss();
    }
}
