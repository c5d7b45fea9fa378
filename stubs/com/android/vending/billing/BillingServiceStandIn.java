/*
 * Stand-in for the store's billing service, which can't be had here. It answers unpaid: it owns
 * nothing until a test calls markOwned, and its buy intent opens the store's purchase screen,
 * which is not rebuilt, so nothing can be paid.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class BillingServiceStandIn extends IInAppBillingService.Stub {

    static final int RESULT_OK = 0;

    private final Context context;
    private final ArrayList<String> ownedSkus = new ArrayList<>();
    private int responseCode = RESULT_OK;

    public BillingServiceStandIn(Context context) {
        this.context = context;
    }

    /** For tests only: records the SKU as bought. */
    public void markOwned(String sku) {
        ownedSkus.add(sku);
    }

    /** For tests only: the code every later answer carries. */
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        if (responseCode == RESULT_OK) {
            Intent purchase = new Intent("com.android.vending.billing.PURCHASE")
                    .setPackage("com.android.vending")
                    .putExtra("packageName", packageName)
                    .putExtra("sku", sku)
                    .putExtra("type", type);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type,
                               String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        if (responseCode == RESULT_OK) {
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST",
                    "inapp".equals(type) ? new ArrayList<>(ownedSkus) : new ArrayList<String>());
        }
        return bundle;
    }
}
