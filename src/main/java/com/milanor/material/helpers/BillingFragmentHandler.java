/*
 * Turns the result Bundles from BillingConnection into the state shown by a VasFragment. An error
 * Bundle is shown as text. A failed purchase query is shown through describeResponse. Owned
 * purchases are scanned for an active "paidapp" item, the "removead" preference is written as
 * "valid" or "invalid", and the purchases are displayed. With nothing owned, the flag is set to
 * "invalid" and the SKU list or a SKU error is shown instead.
 */
package com.milanor.material.helpers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.milanor.material.R;
import com.milanor.material.fragments.VasFragment;
import com.cyrilin.library.unifiedpref.PrefStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * <pre>
 * BillingFragmentHandler class.
 * Used for catching message from connecting service
 */
public class BillingFragmentHandler extends Handler {

    /**
     * Weak reference, so a pending message does not keep a destroyed VasFragment alive; a cleared
     * reference makes handleMessage do nothing.
     */
    private final WeakReference<VasFragment> fragmentRef;
    /**
     * These fields only mirror the current message's values and are overwritten on every message.
     */
    private int purchasedResponse;
    private ArrayList<String> ownedSkus;
    private ArrayList<String> purchaseDataList;
    private ArrayList<String> signatureList;
    private String continuationToken;
    private int skuResponse;
    private ArrayList<String> skuList;
    private PrefStore preferences;

    public BillingFragmentHandler(VasFragment fragment) {
        super();
        fragmentRef = new WeakReference<VasFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {

        VasFragment fragment = fragmentRef.get();

        try {

            // Stop if the fragment is not there anymore
            if (fragment != null) {

                Bundle b = msg.getData();

                // error=true comes from BillingConnection.sendError. A Bundle without the key
                // defaults to false and is treated as a result.
                if (b.getBoolean("error", false)) {

			/*
                     * Some error has happened, received in errorString
			 */

                    final String errorString = b.getString("errorString", "");

                    fragment.showErrorMessage(errorString);

                } else {

			/*
			 * Everything is ok, just display the result to the user
			 */

                    purchasedResponse = b.getInt("mPurchasedResponse", 6);
                    // A missing mPurchasedResponse defaults to 6, which is shown as "Fatal error
                    // during the API action".
                    if (purchasedResponse != 0) {
                        fragment.showErrorMessage(
                                String.format("%s", BillingConnection.describeResponse(purchasedResponse)));
                    } else {

                        // Results
                        ownedSkus = b.getStringArrayList("mOwnedSkus");
                        purchaseDataList = b.getStringArrayList("mPurchaseDataList");
                        signatureList = b.getStringArrayList("mSignatureList");
                        continuationToken = b.getString("mContinuationToken", "");

                        if ((purchaseDataList != null) && (purchaseDataList.size() > 0)) {

                            //
                            // Purchased
                            //
                            boolean hasPaid = false;

                            try {
                                // Sets hasPaid when any entry has productId "paidapp" (in any
                                // letter case) and a purchaseState other than 2. For example, two
                                // paidapp entries with states 2 and 0 give "valid". A JSON error
                                // stops the scan and keeps whatever was found before it.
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

                            // The preference store is named by R.string.tag, and the flag is
                            // written with putSecureString under "removead".
                            preferences = new PrefStore(fragment.getActivity(), fragment.getString(R.string.tag));

                            if (hasPaid) {
                                preferences.putSecureString(fragment.getActivity(), "removead", "valid");
                            } else {
                                preferences.putSecureString(fragment.getActivity(), "removead", "invalid");
                            }

                            // The purchases are shown whether or not paidapp was found, so other
                            // owned products still appear.
                            fragment.showPurchased(purchaseDataList);

                        } else {

                            //
                            // Not purchased, get SKU list...
                            //
                            preferences = new PrefStore(fragment.getActivity(), fragment.getString(R.string.tag));
                            // With nothing owned, the flag is forced to "invalid" before the SKU
                            // results are examined.
                            preferences.putSecureString(fragment.getActivity(), "removead", "invalid");

                            // A nonzero SKU query code is described via describeResponse; a
                            // missing key defaults to 6.
                            skuResponse = b.getInt("mSkuResponse", 6);
                            if (skuResponse != 0) {
                                fragment.showErrorMessage(String.format("%s",
                                        BillingConnection.describeResponse(skuResponse)));
                            } else {

                                skuList = b.getStringArrayList("mSkuList");

                                // Null and empty lists are reported with separate messages, so the
                                // text shows which case occurred.
                                if (skuList == null) {
                                    fragment.showErrorMessage("Fatal error: SKU List null");
                                } else if (skuList.size() == 0) {
                                    fragment.showErrorMessage("Fatal error: SKU empty");
                                } else {
                                    fragment.showSkuList(skuList);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IllegalStateException ise) {
            // Thrown when the fragment is no longer attached to its activity
            ise.printStackTrace();
        }
    }
}
