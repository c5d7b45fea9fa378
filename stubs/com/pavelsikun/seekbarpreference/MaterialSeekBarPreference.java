/*
 * Stand-in for the seek-bar preference library's preference, which no registry here serves: an
 * int preference shown as a MaterialSeekBarView, saved as the user moves it.
 */
package com.pavelsikun.seekbarpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MaterialSeekBarPreference extends Preference {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final int minValue;
    private final int maxValue;
    private int currentValue;

    public MaterialSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        minValue = attrs.getAttributeIntValue(ANDROID, "min", 0);
        maxValue = attrs.getAttributeIntValue(ANDROID, "max", 100);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, minValue);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        currentValue = restorePersistedValue ? getPersistedInt(currentValue) : (Integer) defaultValue;
        persistInt(currentValue);
    }

    /** A new view each time, so a recycled row never shows another preference's value. */
    @Override
    public View getView(View convertView, ViewGroup parent) {
        MaterialSeekBarView view = new MaterialSeekBarView(getContext(), minValue, maxValue, getTitle());
        view.setCurrentValue(currentValue);
        view.setOnPersistListener(new Persistable() {
            @Override
            public void onPersist(int value) {
                currentValue = value;
                persistInt(value);
            }
        });
        return view;
    }
}
