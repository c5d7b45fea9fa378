/*
 * Acts as a timer component that switches Wi-Fi off when a work session starts and the
 * disableInternet preference is on, and switches mobile data off when the active network is
 * mobile. Two flags record what it switched off. On cancel or finish, only those radios are
 * switched back on, and the flags are cleared. Pause, resume and tick do nothing, and sessions of
 * any other type are ignored.
 */
package personal.andreabasso.clearfocus.timer.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import java.lang.reflect.Method;

import personal.andreabasso.clearfocus.timer.TimerSession;

/**
 * Turns Wi-Fi and mobile data off during work sessions when disableInternet is on, and turns back
 * on, on finish or cancel, only what it turned off.
 */
public class BlockInternetComponent implements TimerComponent {

    private SharedPreferences preferences;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    /**
     * Set only by onStart and cleared once restored, so a second finish or cancel in a row
     * restores nothing.
     */
    private boolean wifiWasDisabled;
    private boolean mobileDataWasDisabled;

    public BlockInternetComponent(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Changes the mobile data state through the hidden ConnectivityManager method. Where the
     * method is missing, the failure is only printed and the state stays as it is.
     */
    private void setMobileDataEnabled(boolean enable) {
        try {
            // The method is looked up by name on every call. Any exception, whether a missing
            // method or a refused invocation, ends in the catch below.
            Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            method.setAccessible(true);
            method.invoke(connectivityManager, enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void restoreInitialCondition() {
        if (wifiWasDisabled) {
            wifiManager.setWifiEnabled(true);
            wifiWasDisabled = false;
        }
        if (mobileDataWasDisabled) {
            setMobileDataEnabled(true);
            mobileDataWasDisabled = false;
        }
    }

    @Override
    public void onCancel(int sessionType) {
        restoreInitialCondition();
    }

    @Override
    public void onFinish(int sessionType) {
        restoreInitialCondition();
    }

    @Override
    public void onPause(int sessionType) {

    }

    @Override
    public void onResume(int sessionType) {

    }

    @Override
    public void onStart(int sessionType, int timerLength) {
        // Example: a break session, or a work session with the preference off, returns here with
        // both flags still false, so the later restore changes nothing.
        if (sessionType != TimerSession.WORK_SESSION || !preferences.getBoolean("disableInternet", false)) {
            return;
        }

        if (wifiManager.isWifiEnabled()) {
            // The flag is set whatever setWifiEnabled returns, so the restore asks for Wi-Fi again
            // even if switching it off had no effect.
            wifiWasDisabled = true;
            wifiManager.setWifiEnabled(false);
        }

        // Read after Wi-Fi has been asked to switch off. With no active network (null), or one
        // that is not mobile, mobile data is left as it is.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            mobileDataWasDisabled = true;
            setMobileDataEnabled(false);
        }
    }

    @Override
    public void onTick(int sessionType, long currentMillis) {

    }
}
