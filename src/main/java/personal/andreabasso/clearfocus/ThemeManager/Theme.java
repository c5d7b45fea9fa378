/*
 * Integer ids for the selectable themes, compared in ColorManager and ThemeManager switches.
 */
package personal.andreabasso.clearfocus.ThemeManager;

public class Theme {
    public static final int LIGHT = 614;
    public static final int DARK = 966;
    public static final int BLACK = 345;
    public static final int AUTOMATIC = 751;
}
