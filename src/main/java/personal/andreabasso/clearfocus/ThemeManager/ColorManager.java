/*
 * Resolves a palette of ARGB color ints for one theme and one timer state, which callers read
 * through the getters. The constructor switches on the theme id from Theme, then branches on timer
 * being 0, 1 or any other value. Each color is looked up once through ContextCompat.getColor, so
 * an instance is a snapshot and has to be rebuilt after the theme or the state changes. Only timer
 * 0 fills all eleven fields; the other states leave the label card, main card and statistics
 * status bar colors at 0, which is a fully transparent color.
 */
package personal.andreabasso.clearfocus.ThemeManager;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import personal.andreabasso.clearfocus.R;

public class ColorManager {

    int progressBarColor;
    int backgroundColor;
    int progressBarBackgroundColor;
    int taskDescriptionColor;
    int navigationBarColor;
    int statusBarColor;
    int textColor;
    int iconColor;
    /**
     * The two card colors and the statistics status bar color are assigned only when timer is 0.
     */
    int labelCardBackgroundColor;
    int mainCardBackgroundColor;
    int statisticsStatusBarColor;

    /**
     * timer selects the palette within a theme; currentTheme is expected to be already resolved,
     * since Theme.AUTOMATIC has no case of its own and would get the black palette.
     */
    public ColorManager(Context ctx, int timer, int currentTheme) {
        switch (currentTheme) {
            // Written first, but Java still tries every case label before falling back here, so
            // this branch serves Theme.BLACK and any id without a case.
            default: //black theme
                // Black theme, timer 0: grey text and icons on black with a dark red bar; the
                // label card uses the dark card color and the main card very dark grey.
                if (timer == 0) {
                    statusBarColor = ContextCompat.getColor(ctx, android.R.color.black);
                    taskDescriptionColor = ContextCompat.getColor(ctx, android.R.color.black);
                    backgroundColor = ContextCompat.getColor(ctx, android.R.color.black);
                    navigationBarColor = ContextCompat.getColor(ctx, android.R.color.black);
                    progressBarColor = ContextCompat.getColor(ctx, R.color.darkRed);
                    progressBarBackgroundColor = ContextCompat.getColor(ctx, R.color.grey_medium);
                    labelCardBackgroundColor = ContextCompat.getColor(ctx, R.color.card_background_dark);
                    mainCardBackgroundColor = ContextCompat.getColor(ctx, R.color.grey_very_dark);
                    textColor = ContextCompat.getColor(ctx, R.color.grey_medium);
                    iconColor = ContextCompat.getColor(ctx, R.color.grey_light);
                    statisticsStatusBarColor = ContextCompat.getColor(ctx, android.R.color.black);
                } else if (timer == 1) {
                    statusBarColor = ContextCompat.getColor(ctx, android.R.color.black);
                    taskDescriptionColor = ContextCompat.getColor(ctx, android.R.color.black);
                    backgroundColor = ContextCompat.getColor(ctx, android.R.color.black);
                    navigationBarColor = ContextCompat.getColor(ctx, android.R.color.black);
                    progressBarColor = ContextCompat.getColor(ctx, R.color.darkRed);
                    progressBarBackgroundColor = ContextCompat.getColor(ctx, R.color.grey_medium);
                    textColor = ContextCompat.getColor(ctx, R.color.darkRed);
                    iconColor = ContextCompat.getColor(ctx, R.color.darkRed);
                } else {
                    statusBarColor = ContextCompat.getColor(ctx, android.R.color.black);
                    taskDescriptionColor = ContextCompat.getColor(ctx, android.R.color.black);
                    backgroundColor = ContextCompat.getColor(ctx, android.R.color.black);
                    navigationBarColor = ContextCompat.getColor(ctx, android.R.color.black);
                    progressBarColor = ContextCompat.getColor(ctx, R.color.darkGreen);
                    progressBarBackgroundColor = ContextCompat.getColor(ctx, R.color.grey_medium);
                    textColor = ContextCompat.getColor(ctx, R.color.darkGreen);
                    iconColor = ContextCompat.getColor(ctx, R.color.darkGreen);
                }
                // This break is required: without it the default branch, written first, would fall
                // through into the DARK case and overwrite its colors.
                break;

            // Dark theme matches black except that the background and navigation bar are very dark
            // grey instead of black.
            case Theme.DARK:
                // For timer 0 both cards use the dark card color here, whereas the black theme
                // gives the main card very dark grey.
                if (timer == 0) {
                    statusBarColor = ContextCompat.getColor(ctx, android.R.color.black);
                    taskDescriptionColor = ContextCompat.getColor(ctx, android.R.color.black);
                    backgroundColor = ContextCompat.getColor(ctx, R.color.grey_very_dark);
                    navigationBarColor = ContextCompat.getColor(ctx, R.color.grey_very_dark);
                    progressBarColor = ContextCompat.getColor(ctx, R.color.darkRed);
                    progressBarBackgroundColor = ContextCompat.getColor(ctx, R.color.grey_medium);
                    labelCardBackgroundColor = ContextCompat.getColor(ctx, R.color.card_background_dark);
                    mainCardBackgroundColor = ContextCompat.getColor(ctx, R.color.card_background_dark);
                    textColor = ContextCompat.getColor(ctx, R.color.grey_medium);
                    iconColor = ContextCompat.getColor(ctx, R.color.grey_light);
                    statisticsStatusBarColor = ContextCompat.getColor(ctx, android.R.color.black);
                } else if (timer == 1) {
                    statusBarColor = ContextCompat.getColor(ctx, android.R.color.black);
                    taskDescriptionColor = ContextCompat.getColor(ctx, android.R.color.black);
                    backgroundColor = ContextCompat.getColor(ctx, R.color.grey_very_dark);
                    navigationBarColor = ContextCompat.getColor(ctx, R.color.grey_very_dark);
                    progressBarColor = ContextCompat.getColor(ctx, R.color.darkRed);
                    progressBarBackgroundColor = ContextCompat.getColor(ctx, R.color.grey_medium);
                    textColor = ContextCompat.getColor(ctx, R.color.darkRed);
                    iconColor = ContextCompat.getColor(ctx, R.color.darkRed);
                } else {
                    statusBarColor = ContextCompat.getColor(ctx, android.R.color.black);
                    taskDescriptionColor = ContextCompat.getColor(ctx, android.R.color.black);
                    backgroundColor = ContextCompat.getColor(ctx, R.color.grey_very_dark);
                    navigationBarColor = ContextCompat.getColor(ctx, R.color.grey_very_dark);
                    progressBarColor = ContextCompat.getColor(ctx, R.color.darkGreen);
                    progressBarBackgroundColor = ContextCompat.getColor(ctx, R.color.grey_medium);
                    textColor = ContextCompat.getColor(ctx, R.color.darkGreen);
                    iconColor = ContextCompat.getColor(ctx, R.color.darkGreen);
                }
                break;
            // Light theme is the only one whose background follows the timer state, red primary
            // for timer 1 and green primary otherwise, with a white bar and text;
            // ThemeManager.doesBackgroundChange returns true for LIGHT alone to match. As the last
            // case it needs no break, but a case added after it would.
            case Theme.LIGHT:
                // Timer 0 uses a light grey background with red primary accents, white icons and
                // cards, and a dark red statistics status bar.
                if (timer == 0) {
                    statusBarColor = ContextCompat.getColor(ctx, R.color.grey_dark);
                    taskDescriptionColor = ContextCompat.getColor(ctx, R.color.redPrimary);
                    backgroundColor = ContextCompat.getColor(ctx, R.color.grey_light);
                    navigationBarColor = ContextCompat.getColor(ctx, android.R.color.black);
                    progressBarColor = ContextCompat.getColor(ctx, R.color.redPrimary);
                    progressBarBackgroundColor = ContextCompat.getColor(ctx, R.color.grey_dark);
                    labelCardBackgroundColor = ContextCompat.getColor(ctx, android.R.color.white);
                    mainCardBackgroundColor = ContextCompat.getColor(ctx, android.R.color.white);
                    textColor = ContextCompat.getColor(ctx, R.color.grey_dark);
                    iconColor = ContextCompat.getColor(ctx, android.R.color.white);
                    statisticsStatusBarColor = ContextCompat.getColor(ctx, R.color.darkRed);
                } else if (timer == 1) {
                    // Status bar and task description use dark red, a deeper shade than the red
                    // primary background.
                    statusBarColor = ContextCompat.getColor(ctx, R.color.darkRed);
                    taskDescriptionColor = ContextCompat.getColor(ctx, R.color.darkRed);
                    backgroundColor = ContextCompat.getColor(ctx, R.color.redPrimary);
                    navigationBarColor = ContextCompat.getColor(ctx, R.color.redPrimary);
                    progressBarColor = ContextCompat.getColor(ctx, android.R.color.white);
                    progressBarBackgroundColor = ContextCompat.getColor(ctx, R.color.darkRed);
                    textColor = ContextCompat.getColor(ctx, android.R.color.white);
                    iconColor = ContextCompat.getColor(ctx, R.color.redPrimary);
                } else {
                    // Same structure as timer 1, with the green resources in place of the red
                    // ones.
                    statusBarColor = ContextCompat.getColor(ctx, R.color.darkGreen);
                    taskDescriptionColor = ContextCompat.getColor(ctx, R.color.darkGreen);
                    backgroundColor = ContextCompat.getColor(ctx, R.color.greenPrimary);
                    navigationBarColor = ContextCompat.getColor(ctx, R.color.greenPrimary);
                    progressBarColor = ContextCompat.getColor(ctx, android.R.color.white);
                    progressBarBackgroundColor = ContextCompat.getColor(ctx, R.color.darkGreen);
                    textColor = ContextCompat.getColor(ctx, android.R.color.white);
                    iconColor = ContextCompat.getColor(ctx, R.color.greenPrimary);
                }
        }
    }

    /**
     * Getters return the values fixed by the constructor; fields not set for the chosen timer
     * state return 0.
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getIconColor() {
        return iconColor;
    }

    /**
     * Set only when timer was 0; otherwise this returns 0.
     */
    public int getLabelCardBackgroundColor() {
        return labelCardBackgroundColor;
    }

    /**
     * Set only when timer was 0.
     */
    public int getMainCardBackgroundColor() {
        return mainCardBackgroundColor;
    }

    public int getNavigationBarColor() {
        return navigationBarColor;
    }

    public int getProgressBarBackgroundColor() {
        return progressBarBackgroundColor;
    }

    public int getProgressBarColor() {
        return progressBarColor;
    }

    /**
     * Set only when timer was 0.
     */
    public int getStatisticsStatusBarColor() {
        return statisticsStatusBarColor;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public int getTaskDescriptionColor() {
        return taskDescriptionColor;
    }

    public int getTextColor() {
        return textColor;
    }

}
