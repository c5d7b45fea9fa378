package personal.andreabasso.clearfocus.main_activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import personal.andreabasso.clearfocus.AppHost;

public class MainScreenTest extends AppHost {

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void startsIdleShowingTheWorkDuration() {
        MainActivity activity = launch();
        assertEquals("25", activity.minutesTextView.getText().toString());
        assertEquals("00", activity.secondsTextView.getText().toString());
        assertEquals(View.GONE, activity.pauseFab.getVisibility());
        assertEquals(View.GONE, activity.adView.getVisibility());
    }
}
