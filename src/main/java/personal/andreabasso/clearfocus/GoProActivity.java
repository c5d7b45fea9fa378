/*
 * Shows the upgrade screen and launches an in-app purchase through the billing service. onCreate
 * applies the theme and an optional locale from the default shared preferences, inflates the
 * layout, binds to the billing service and gives the button a listener that only asks the user to
 * retry. When the connection arrives, onServiceConnected stores the service and swaps in a
 * listener that picks a SKU, requests a buy intent and starts it for result with request code
 * 1001. mService is shared by the connection callbacks, the click handler and onDestroy, which
 * unbinds only while it is non-null.
 */
package personal.andreabasso.clearfocus;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;

import java.util.Locale;

import personal.andreabasso.clearfocus.ThemeManager.ThemeManager;

public class GoProActivity extends ActionBarActivity {

    /**
     * Set when the billing service connects and reset to null on disconnect; both the click
     * handler and onDestroy test it.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    Button goProButton;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        prefs = PreferenceManager.getDefaultSharedPreferences(GoProActivity.this);

        // The theme is set before super.onCreate and setContentView so that the layout inflates
        // with it.
        setTheme(new ThemeManager(GoProActivity.this).getDefaultStyle());

        // Any value other than "default" replaces the resources' locale before the layout is
        // inflated, so strings load in that language; "default" keeps the system locale.
        final String language = prefs.getString("language", "default");
        if (!language.equals("default")) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            Configuration conf = getResources().getConfiguration();
            conf.locale = new Locale(language);
            getResources().updateConfiguration(conf, dm);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_pro);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);

        mServiceConn = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                // This runs on the main thread after onCreate has returned, so goProButton is
                // already assigned by the time its listener is replaced here.
                mService = IInAppBillingService.Stub.asInterface(service);
                goProButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            String sku;
                            // Users without an "iabExperimentUser" value buy "pro_activation";
                            // otherwise the stored index plus one picks the SKU, so a stored 2
                            // gives "exp1_3".
                            if (prefs.getInt("iabExperimentUser", -1) == -1) {
                                sku = "pro_activation";
                            } else {
                                sku = "exp1_" + (prefs.getInt("iabExperimentUser", -1) + 1);
                            }

                            // Checked at click time because onServiceDisconnected can clear the
                            // field after this listener was installed.
                            if (mService == null) {
                                Toast.makeText(getApplicationContext(), "Sorry, an error occurred during the purchase process", Toast.LENGTH_SHORT).show();
                                Crashlytics.logException(new NullPointerException("mService was null"));
                                return;
                            }

                            // Requests billing API version 3 for a one-time "inapp" item and
                            // passes a fixed payload string.
                            Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
                                    sku, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");

                            if (buyIntentBundle == null) {
                                Toast.makeText(getApplicationContext(), "Sorry, an error occurred during the purchase process", Toast.LENGTH_SHORT).show();
                                Crashlytics.logException(new NullPointerException("buyIntentBundle was null"));
                                return;
                            }

                            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                            if (pendingIntent == null) {
                                Toast.makeText(getApplicationContext(), "Sorry, an error occurred during the purchase process", Toast.LENGTH_SHORT).show();
                                Crashlytics.logException(new NullPointerException("pendingIntent was null"));
                                return;
                            }

                            // The purchase result comes back through onActivityResult with request
                            // code 1001; the empty Intent and the zero flags add nothing to the
                            // launch.
                            startIntentSenderForResult(pendingIntent.getIntentSender(),
                                    1001, new Intent(), 0, 0, 0);

                        } catch (RemoteException | IntentSender.SendIntentException e) {
                            // These failures are only printed, and the user sees no toast for
                            // them.
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };

        // Targets the billing service by its action, and setPackage limits the match to the store
        // package's service.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);

        // Placeholder listener until the billing service is connected
        goProButton = (Button) findViewById(R.id.goProButton);
        goProButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "We're trying to connect to the server. Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only while mService is non-null, that is after a connection and before any
        // disconnect.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

}
