/*
 * Stand-in for Google Play's In-app Billing v3 AIDL interface (com.android.vending.billing.IInAppBillingService),
 * which only the Play Store app serves. Stub.asInterface returns one in-process store that answers
 * unpaid: it owns nothing, describes the SKUs it is asked about (from the SKU names alone) and
 * refuses every buy intent. Only a test's own call to Stub.addPurchase adds a purchase.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public interface IInAppBillingService {

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub implements IInAppBillingService {

        private static final Store STORE = new Store();

        public static IInAppBillingService asInterface(IBinder obj) {
            // Ignores obj and always returns the one shared store, whereas the generated AIDL Stub
            // wraps the binder in a proxy to the Play Store service.
            return STORE;
        }

        /** For tests only: the store now owns sku, with the given purchaseState (0 bought, 1 canceled, 2 refunded). */
        public static void addPurchase(String packageName, String sku, int purchaseState) {
            synchronized (STORE) {
                STORE.purchases.add(new String[]{packageName, sku, Integer.toString(purchaseState),
                        Long.toString(System.currentTimeMillis())});
            }
        }

        /** For tests only: forget every purchase. */
        public static void clearPurchases() {
            synchronized (STORE) {
                STORE.purchases.clear();
            }
        }
    }

    /** The in-process store. Billing response codes: 0 ok, 3 billing unavailable, 5 developer error, 7 owned, 8 not owned. */
    final class Store implements IInAppBillingService {
        /** Each purchase: package name, SKU, purchase state, purchase time (ms). Its index is its order and token. */
        private final ArrayList<String[]> purchases = new ArrayList<String[]>();

        private static String token(int index) {
            return "token." + index;
        }

        @Override
        public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            // type and continuationToken are ignored, so every purchase of the package comes back
            // in one page, while Play lists only the requested type.
            for (int i = 0; i < purchases.size(); i++) {
                String[] p = purchases.get(i);
                if (p == null || !p[0].equals(packageName)) {
                    continue;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("orderId", "GPA.0000-" + i);
                    json.put("packageName", p[0]);
                    json.put("productId", p[1]);
                    json.put("purchaseTime", Long.parseLong(p[3]));
                    json.put("purchaseState", Integer.parseInt(p[2]));
                    json.put("purchaseToken", token(i));
                    skus.add(p[1]);
                    data.add(json.toString());
                    // Every purchase gets an empty signature, where Play returns a signature of
                    // the purchase data.
                    signatures.add("");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 0);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE", signatures);
            return result;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle result = new Bundle();
            ArrayList<String> skus = (skusBundle == null) ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus == null) {
                result.putInt("RESPONSE_CODE", 5);
                return result;
            }
            ArrayList<String> details = new ArrayList<String>();
            try {
                for (String sku : skus) {
                    JSONObject json = new JSONObject();
                    json.put("productId", sku);
                    json.put("type", type);
                    json.put("title", sku);
                    json.put("description", "In-app product " + sku);
                    json.put("price", "n/a");
                    details.add(json.toString());
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            result.putInt("RESPONSE_CODE", 0);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // An item not owned gets response code 3 and no BUY_INTENT, where Play returns a
            // PendingIntent for the purchase flow.
            int code = 3;
            for (String[] p : purchases) {
                if (p != null && p[0].equals(packageName) && p[1].equals(sku)) {
                    code = 7;
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", code);
            return result;
        }

        @Override
        public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            for (int i = 0; i < purchases.size(); i++) {
                String[] p = purchases.get(i);
                if (p != null && p[0].equals(packageName) && token(i).equals(purchaseToken)) {
                    purchases.set(i, null);
                    return 0;
                }
            }
            return 8;
        }
    }
}
