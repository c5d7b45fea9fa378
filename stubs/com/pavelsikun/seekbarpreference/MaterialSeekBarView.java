/*
 * Stand-in for the seek-bar preference library's view, which no registry here serves: a title
 * with the current value above a seek bar running from android:min to android:max. A value the
 * user picks goes to the Persistable listener.
 */
package com.pavelsikun.seekbarpreference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class MaterialSeekBarView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final TextView titleView;
    private final SeekBar seekBar;
    private final int minValue;
    private CharSequence title;
    private Persistable persistable;

    public MaterialSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stub takes its range and title from android:min, android:max and android:title,
        // while the library reads its own msbp_ attributes for the range and also supports a step
        // interval, a unit and a dialog for typing a value, none of which this stub has.
        minValue = attrs.getAttributeIntValue(ANDROID, "min", 0);
        titleView = new TextView(context);
        seekBar = new SeekBar(context);
        init(attrs.getAttributeIntValue(ANDROID, "max", 100),
                context.getText(attrs.getAttributeResourceValue(ANDROID, "title", android.R.string.untitled)));
    }

    public MaterialSeekBarView(Context context, int minValue, int maxValue, CharSequence title) {
        super(context);
        this.minValue = minValue;
        titleView = new TextView(context);
        seekBar = new SeekBar(context);
        init(maxValue, title);
    }

    private void init(int maxValue, CharSequence title) {
        this.title = title;
        setOrientation(VERTICAL);
        seekBar.setMax(maxValue - minValue);
        seekBar.setOnSeekBarChangeListener(this);
        addView(titleView);
        addView(seekBar);
        showValue();
    }

    public int getCurrentValue() {
        return seekBar.getProgress() + minValue;
    }

    public void setCurrentValue(int value) {
        seekBar.setProgress(value - minValue);
        showValue();
    }

    public void setOnPersistListener(Persistable persistable) {
        this.persistable = persistable;
    }

    private void showValue() {
        titleView.setText(title + ": " + getCurrentValue());
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        showValue();
        if (fromUser && persistable != null) {
            persistable.onPersist(getCurrentValue());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
