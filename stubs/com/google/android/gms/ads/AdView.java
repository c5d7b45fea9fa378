/*
 * Stand-in for the Google Mobile Ads banner, which no registry here serves. It is a plain grey
 * banner that shows a label once an ad is requested; it fetches and shows no real ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
    }

    public void loadAd(AdRequest adRequest) {
        setText(adRequest.isTestDevice(AdRequest.DEVICE_ID_EMULATOR) ? "Test ad" : "Ad");
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
