/*
 * Binds to the Google Play in-app billing service and reports what this app's user owns back to a
 * Handler as Bundle messages. The AsyncTask background step only starts the bind. The real work
 * runs in onServiceConnected, in this order: queryPurchases, then querySkuDetails if asked for and
 * nothing is owned, then one result Bundle is sent to resultHandler. Any failure is sent instead
 * through sendError, as error=true plus errorString. launchPurchase and the queries all rely on
 * billingService, which is set only while the service is connected. disconnect releases the
 * binding.
 */
package com.milanor.material.helpers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.milanor.material.R;
import com.cyrilin.library.unifiedabout.AboutInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * BillingConnection class.
 * Used for connecting service
 */
public class BillingConnection extends AsyncTask {

    /**
     * Package name sent with every billing call: getPurchases, getSkuDetails and getBuyIntent.
     */
    private final String packageName = "com.milanor.material";
    private final WeakReference<Activity> activityRef;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. The queries and
     * launchPurchase dereference it, so they must run only while the service is connected.
     */
    private IInAppBillingService billingService = null;
    private Context context;
    private boolean debug = false;
    /**
     * Results of the latest purchase and SKU queries, all put into the result Bundle. The list
     * fields keep their earlier values (null before any success) when the service answers with a
     * nonzero response code.
     */
    private int purchasedResponse;
    private ArrayList<String> ownedSkus;
    private ArrayList<String> purchaseDataList;
    private ArrayList<String> signatureList;
    private String continuationToken;
    private int skuResponse;
    private ArrayList<String> skuList;
    private final Handler resultHandler;
    private final ServiceConnection connection;

    /**
     * BillingConnection() constructor
     *
     * @param activity      The activity used to launch purchases
     * @param ctx           The context used to connect service
     * @param debugEnabled  whether debug on
     * @param parentHandler handler receiving the results
     * @param checkSKU      whether to check SKU details when nothing is purchased
     */
    public BillingConnection(Activity activity, Context ctx,
                             boolean debugEnabled, Handler parentHandler, final boolean checkSKU) {

        context = ctx;
        debug = debugEnabled;
        activityRef = new WeakReference<Activity>(activity);
        resultHandler = parentHandler;

        connection = new ServiceConnection() {

            @Override
            public final void onServiceConnected(ComponentName name, IBinder service) {
                // Converts the raw binder into the billing interface; this must happen before
                // queryPurchases, which reads billingService.
                billingService = IInAppBillingService.Stub.asInterface(service);
                if (debug) {
                    Toast.makeText(context, "ServiceConnected", Toast.LENGTH_SHORT).show();
                }

                try {

                    queryPurchases();

                    // SKU details are fetched only when requested and nothing is owned. Otherwise
                    // skuResponse and skuList keep their earlier values, which are 0 and null at
                    // first.
                    if (checkSKU) {
                        if ((purchaseDataList == null) || (purchaseDataList.size() == 0)) {
                            querySkuDetails();
                        }
                    }

                    // Publish the response back to parent
                    Bundle responseBundle = new Bundle();
                    Message msg = new Message();

                    // error=false tells the handler to read the m-prefixed keys below. The handler
                    // still judges success from mPurchasedResponse and mSkuResponse.
                    responseBundle.putBoolean("error", false);
                    responseBundle.putInt("mPurchasedResponse", purchasedResponse);
                    responseBundle.putStringArrayList("mOwnedSkus", ownedSkus);
                    responseBundle.putStringArrayList("mPurchaseDataList", purchaseDataList);
                    responseBundle.putStringArrayList("mSignatureList", signatureList);
                    responseBundle.putString("mContinuationToken", continuationToken);
                    responseBundle.putInt("mSkuResponse", skuResponse);
                    responseBundle.putStringArrayList("mSkuList", skuList);
                    msg.setData(responseBundle);
                    resultHandler.sendMessage(msg);

                } catch (Exception e) {
                    if (debug) {
                        e.printStackTrace();
                    }
                    // Any failure from either query becomes an error message for the handler
                    // instead of a result Bundle. This includes a RemoteException or a
                    // JSONException from the debug parsing.
                    sendError(e.getMessage());
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                // Until the service reconnects, billingService stays null.
                billingService = null;
            }
        };
    }

    /**
     * describeResponse() map the response code to describe string
     *
     * @param responseCode The response code that request service returned
     * @return The describe string
     */
    public static final String describeResponse(int responseCode) {
        // Maps the billing API's numeric response codes to readable text for error messages; for
        // example, 7 yields "Failure to purchase since item is already owned".
        switch (responseCode) {

            case 0:
                return "Success";
            case 1:
                return "User pressed back or canceled a dialog";
            case 2:
                return "Network connection is down";
            case 3:
                return "Billing API version is not supported for the type requested";
            case 4:
                return "Requested product is not available for purchase";
            case 5:
                return "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest";
            case 6:
                return "Fatal error during the API action";
            case 7:
                return "Failure to purchase since item is already owned";
            case 8:
                return "Failure to consume since item is not owned";
        }

        // Any code outside 0 to 8 gives an empty string, so callers show a blank message for it.
        return "";
    }

    /**
     * queryPurchases() request purchase list from service
     */
    private final void queryPurchases() throws RemoteException {

        // Passes API version 3, type "inapp" and a null continuation token, which asks for the
        // first page of owned items.
        Bundle ownedItems = billingService.getPurchases(3,
                packageName, "inapp", null);

        if (debug) {
            Log.d("getPurchaseItems", ownedItems.toString());
        }

        // The lists are read only on response 0; for any other code the handlers report the code
        // through describeResponse.
        purchasedResponse = ownedItems.getInt("RESPONSE_CODE");
        if (purchasedResponse == 0) {
            ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
            continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        }
    }

    /**
     * sendError() show error
     *
     * @param error The error string
     */
    private void sendError(final String error) {

        Bundle responseBundle = new Bundle();
        Message msg = new Message();

        responseBundle.putBoolean("error", true);
        responseBundle.putString("errorString", error);
        msg.setData(responseBundle);

        resultHandler.sendMessage(msg);
    }

    /**
     * querySkuDetails() check SKU status/details
     *
     * @throws android.os.RemoteException
     */
    private final void querySkuDetails() throws RemoteException, JSONException {

        // Cleared first, so a failed SKU query leaves skuList null rather than holding a list from
        // an earlier call.
        skuList = null;

        ArrayList<String> queryList = new ArrayList<String>();
        // Only the single product id "paidapp" is queried; the handlers look for the same id in
        // purchase data.
        queryList.add("paidapp");

        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", queryList);
        Bundle skuDetails = billingService.getSkuDetails(3, packageName,
                "inapp", query);

        skuResponse = skuDetails.getInt("RESPONSE_CODE");

        if (debug) {
            Log.d("getSkuDetails", skuDetails.toString());
        }

        if (skuResponse == 0) {
            skuList = skuDetails.getStringArrayList("DETAILS_LIST");
        }

        // In debug mode each details entry is parsed as JSON for productId and price. A malformed
        // entry throws JSONException, which onServiceConnected turns into an error message.
        if (debug) {

            //
            // Iterate the SKU list
            //
            String detailsString = "";

            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
            for (String thisResponse : responseList) {
                JSONObject object = new JSONObject(thisResponse);
                final String sku = object.getString("productId");
                final String price = object.getString("price");
                detailsString += String.format("%s :%s\n", sku, price);
            }
        }
    }

    /**
     * connect() bind to the billing service
     */
    protected Void connect(Void... nothing) {
        try {
            // Binds explicitly to the Google Play Store package with the billing bind action.
            // BIND_AUTO_CREATE starts the service if needed, and the work continues asynchronously
            // in onServiceConnected.
            Intent serviceIntent = new Intent(
                    "com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
            sendError(e.getMessage());
        }
        // Returns null; results arrive through resultHandler, not through the AsyncTask result.
        return null;
    }

    /**
     * disconnect from service, catching possible exception
     */
    public final void disconnect() {
        if (connection != null) {
            try {
                // Unbinding without an active binding throws IllegalArgumentException, which is
                // caught and printed, so callers may call disconnect unconditionally.
                context.unbindService(connection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * launchPurchase() call purchase payment
     *
     * @param sku  The SKU
     */
    public final void launchPurchase(final String sku) {
        try {

            // The activity may have been collected since construction; the weak reference keeps
            // this object from holding it alive.
            Activity activity = activityRef.get();
            // The developer payload argument is built as "<app name> <version> (<build tag>)" from
            // string resources and AboutInfo.getBuildTag().
            final Bundle buyIntentBundle = billingService.getBuyIntent(3,
                    packageName, sku, "inapp",
                    String.format("%s %s (%s)", context.getString(R.string.appFullName),
                            context.getString(R.string.version_name), AboutInfo.getBuildTag()));

            final PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

            // Launching needs both a buy intent and a live activity. The outcome returns to that
            // activity's result callback under request code 1001.
            if ((pendingIntent != null) && (activity != null)) {
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001,
                        new Intent(),
                        0,
                        0,
                        0);
            } else if (pendingIntent == null) {
                // No intent means the service refused, and its response code (for example 7, for
                // an item already owned) is sent as error text. If the intent exists but the
                // activity is gone, nothing is sent.
                sendError(describeResponse(buyIntentBundle.getInt("RESPONSE_CODE")));
            }
        } catch (RemoteException e) {
            // RemoteException and SendIntentException are only printed; the handler receives no
            // message for them.
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Runs on the AsyncTask worker thread and only starts the bind; the queries happen later
        // in the connection callback.
        return connect();
    }
}
