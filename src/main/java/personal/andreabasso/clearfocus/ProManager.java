package personal.andreabasso.clearfocus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;

import java.util.List;

/**
 * Tells whether the user bought Pro, by asking the store's billing service (bound the way
 * GoProActivity binds it) for the owned in-app items. Any SKU GoProActivity sells makes the user
 * pro; a missing service or an error answer means not pro.
 */
public class ProManager {

    /**
     * Told once, on the main thread, when the owned items are known.
     */
    public interface isUserProListener {
        void onUserIsProLoaded(boolean isUserPro);
    }

    public ProManager(final Context context, final isUserProListener listener) {
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                boolean isPro = isPro(IInAppBillingService.Stub.asInterface(service), context.getPackageName());
                context.unbindService(this);
                listener.onUserIsProLoaded(isPro);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            listener.onUserIsProLoaded(false);
        }
    }

    private static boolean isPro(IInAppBillingService service, String packageName) {
        if (service == null) {
            return false;
        }
        try {
            // Billing API version 3; 0 is the store's OK response code.
            Bundle ownedItems = service.getPurchases(3, packageName, "inapp", null);
            if (ownedItems == null || ownedItems.getInt("RESPONSE_CODE", -1) != 0) {
                return false;
            }
            List<String> skus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            if (skus != null) {
                for (String sku : skus) {
                    if (sku.equals("pro_activation") || sku.startsWith("exp1_")) {
                        return true;
                    }
                }
            }
        } catch (RemoteException e) {
            Crashlytics.logException(e);
        }
        return false;
    }
}
