package personal.andreabasso.clearfocus;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen over the default shared preferences. Each preference is stored under the key
 * and in the type the rest of the app reads it.
 */
public class SettingsActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
