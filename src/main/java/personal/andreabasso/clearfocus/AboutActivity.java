/*
 * Builds the about screen in code: one centred text view, under the user's theme, with the app's
 * name on the first line and the version string on the second.
 */
package personal.andreabasso.clearfocus;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.widget.TextView;

import personal.andreabasso.clearfocus.ThemeManager.ThemeManager;

/**
 * Plain about screen: the app's name and version.
 */
public class AboutActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate, so that the window and action bar are
        // built with it.
        setTheme(new ThemeManager(AboutActivity.this).getDefaultStyle());
        super.onCreate(savedInstanceState);

        String version;
        try {
            // If the package lookup fails, the version line still shows, with an empty version in
            // it.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }

        TextView aboutTextView = new TextView(this);
        aboutTextView.setGravity(Gravity.CENTER);
        aboutTextView.setTextSize(20);
        aboutTextView.setText(getString(R.string.app_name) + "\n" + getString(R.string.version, version));
        setContentView(aboutTextView);
    }
}
