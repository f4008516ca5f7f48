/*
 * Silently refreshes the stored ad-removal flag in MainActivity from BillingConnection results.
 * Only a successful purchase query changes the flag. It becomes "valid" when an active "paidapp"
 * purchase is found and "invalid" otherwise. Error messages and nonzero response codes leave the
 * stored value untouched, and nothing is shown to the user.
 */
package com.milanor.material.helpers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.milanor.material.R;
import com.milanor.material.activities.MainActivity;
import com.cyrilin.library.unifiedpref.PrefStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * <pre>
 * PurchaseCheckHandler class.
 * Used for checking valid purchase state
 */
public class PurchaseCheckHandler extends Handler {

    /**
     * Weak reference, so a queued message does not keep a finished MainActivity alive; a cleared
     * reference drops the message.
     */
    private final WeakReference<MainActivity> activityRef;
    private int purchasedResponse;
    private ArrayList<String> purchaseDataList;
    private PrefStore preferences;

    public PurchaseCheckHandler(MainActivity activity) {
        super();
        activityRef = new WeakReference<MainActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {

        MainActivity activity = activityRef.get();

        try {
            // Stop if the activity is not there anymore
            if (activity != null) {

                Bundle b = msg.getData();

                // Errors are dropped, so the flag keeps its earlier value.
                if (b.getBoolean("error", false)) {

                    // Errors are ignored here

                } else {

				/*
				 * Everything is ok, store the purchase state
				 */

                    purchasedResponse = b.getInt("mPurchasedResponse", 6);
                    // Any other code, including the default 6 for a missing key, leaves the flag
                    // as it was.
                    if (purchasedResponse == 0) {

                        // Results
                        purchaseDataList = b.getStringArrayList("mPurchaseDataList");

                        if ((purchaseDataList != null) && (purchaseDataList.size() > 0)) {

                            //
                            // Purchased
                            //
                            boolean hasPaid = false;

                            try {
                                // Same rule as BillingFragmentHandler: a "paidapp" entry in any
                                // case with purchaseState not 2 counts as paid. A JSON error ends
                                // the scan early.
                                for (String purchaseString : purchaseDataList) {

                                    JSONObject jo = new JSONObject(purchaseString);

                                    if (jo.getString("productId").equalsIgnoreCase("paidapp")
                                            && jo.getInt("purchaseState") != 2) { // != cancel
                                        hasPaid = true;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            preferences = new PrefStore(activity, activity.getString(R.string.tag));

                            if (hasPaid) {
                                preferences.putSecureString(activity, "removead", "valid");
                            } else {
                                preferences.putSecureString(activity, "removead", "invalid");
                            }

                        } else {

                            // Nothing purchased

                            preferences = new PrefStore(activity, activity.getString(R.string.tag));
                            // An empty or missing purchase list sets the flag to "invalid".
                            preferences.putSecureString(activity, "removead", "invalid");
                        }
                    }
                }
            }
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
    }
}
