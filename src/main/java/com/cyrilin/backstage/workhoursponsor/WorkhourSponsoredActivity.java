/*
 * Shows a form where the buyer of an in-app "workhour" purchase can submit a name and message,
 * stores that entry in Firebase, and then consumes the purchase. onPostCreate binds the Play
 * billing service. When it connects, a worker thread queries owned in-app items and posts
 * showPurchaseForm to the UI thread for the first purchased one whose product id starts with
 * "workhour". Submitting writes an entry under workhour/<orderId> in a transaction, and
 * consumePurchase runs only when that write succeeds; a successful consume closes the activity.
 * Package name, preference tag and button background come from intent extras or saved state and
 * must be set before preferences or billing are used.
 */
package com.cyrilin.backstage.workhoursponsor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.cyrilin.library.unifiedabout.AppResources;
import com.cyrilin.library.unifiedpref.PrefStore;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkhourSponsoredActivity extends AppCompatActivity{
    /**
     * Set from the "debug" extra or saved state; when true, each purchase's JSON and selected menu
     * item ids are logged.
     */
    private boolean debugMode;
    private String prefTag;
    private String appPackageName;
    private String appFullName;
    private int whiteButtonBackground;
    /**
     * Only darkMutedColor has a real default and is read, as the toolbar background; the others
     * start at -1, which as an ARGB int is opaque white.
     */
    private int mutedColor = -1, darkMutedColor = 0xff414139, lightMutedColor = -1, vibrantColor = -1, darkVibrantColor = -1, lightVibrantColor = -1;

    private PrefStore prefManager;

    private View formCard;
    private TextView formHeading;

    private TextView formOid, formOidValue;
    private TextView formUnit, formUnitValue;

    private EditText formName;
    private EditText formMessage;

    private Button formSubmit;

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; consumePurchase
     * calls through it, so it must only run while the service is connected.
     */
    private IInAppBillingService billingService;
    /**
     * Final and created with the activity, so the same connection instance is passed to both
     * bindService and unbindService.
     */
    private final ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            // getPurchases is a blocking cross-process call, so it runs on a worker thread, and
            // view updates are posted back with runOnUiThread.
            new Thread() {
                @Override
                public final void run() {
                    try {
                        // API version 3, type "inapp", and a null continuation token, so only the
                        // first page of owned items is read.
                        final Bundle purchaseBundle = billingService.getPurchases(3, appPackageName, "inapp", null);
                        // Response code 0 means the query succeeded; any other code leaves the
                        // form hidden and the activity open.
                        if (purchaseBundle.getInt("RESPONSE_CODE") == 0) {
                            final ArrayList<String> purchaseDataList = purchaseBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                            if (purchaseDataList != null) {
                                for (final String purchaseString : purchaseDataList) {
                                    final JSONObject purchase = new JSONObject(purchaseString);
                                    if(debugMode) Log.d("onServiceConnected", purchase.toString());
                                    // Purchase state 0 = purchased; product name begins with "workhour".
                                    if (purchase.getInt("purchaseState") == 0 && purchase.getString("productId").startsWith("workhour")) {

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Fall back to a timestamped test id when there is no order id.
                                                    String orderIdValue = purchase.has("orderId") ? purchase.getString("orderId") : "Test" + System.currentTimeMillis() / 1000L;
                                                    showPurchaseForm(orderIdValue, purchase.getString("productId"), purchase.getString("purchaseToken"));
                                                } catch (JSONException jsonError) {
                                                    jsonError.printStackTrace();
                                                }
                                            }
                                        });

                                        // Only the first matching purchase is offered; any other
                                        // unconsumed workhour purchase is shown only after this
                                        // one is consumed and the screen is opened again.
                                        break;
                                    }
                                }
                            }
                            else{
                                Log.d("WorkhourSponsoredAct", "Null purchased list");
                                onBackPressed();
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        onBackPressed();
                    } catch (JSONException e){
                        e.printStackTrace();
                        finish();
                    }
                }
            }.start();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };

    /**
     * Called from onCreate and again on every onResume, rebuilding the PrefStore from prefTag,
     * which must already be read from extras or saved state.
     */
    private void initPreferences() {
        prefManager = new PrefStore(this, prefTag);
        prefManager.applySavedLocale(this);
    }

    /**
     * Makes a synchronous billing call, where a result of 0 means the purchase was consumed and
     * the activity closes. On a RemoteException the result stays -1, so the toast shows
     * "consumedPurchase=-1" and the submit button is re-enabled for another try.
     */
    private void consumePurchase(final String purchaseToken) {
        int consumedPurchase = -1;
        try {
            consumedPurchase = billingService.consumePurchase(3, appPackageName, purchaseToken);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if(consumedPurchase == 0){
            Log.d("WorkhourSponsoredAct", "Purchase consumed");
            finish();
        }
        else{
            Toast.makeText(getApplicationContext(), getString(AppResources.Strings.backstage_networkerror) +
                            " consumedPurchase=" + consumedPurchase, Toast.LENGTH_LONG)
                    .show();
            formSubmit.setEnabled(true);
        }
    }

    /**
     * Fills the hidden form for one purchase and reveals it. Product ids workhour1u, workhour5u
     * and workhour10u show 1, 5 and 10 units; any other id leaves the unit text as it was. The
     * click listener captures this purchase's values, so a later call replaces it.
     */
    private void showPurchaseForm(final String orderId, final String productId, final String purchaseToken){
        try {
            formOidValue.setText(orderId);

            if("workhour1u".equals(productId))
                formUnitValue.setText("1");
            else if("workhour5u".equals(productId))
                formUnitValue.setText("5");
            else if("workhour10u".equals(productId))
                formUnitValue.setText("10");

            formSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitOrder(orderId, productId, purchaseToken);
                }
            });
            formSubmit.setEnabled(true);
            formCard.setVisibility(View.VISIBLE);

        }catch (Exception e){
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Name and message are read and trimmed once, before the transaction starts, so every run of
     * doTransaction writes the same values.
     */
    private void submitOrder(final String orderId, final String productId, final String purchaseToken){
        final String name = formName.getText().toString().trim();
        final String message = formMessage.getText().toString().trim();

        FirebaseDatabase.getInstance()
                .getReference("workhour")
                .child(orderId.replace(".", ""))
                .runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(final MutableData orderData) {
                        orderData.child("purchaseToken").setValue(purchaseToken);
                        orderData.child("orderId").setValue(orderId);
                        orderData.child("productId").setValue(productId);
                        orderData.child("name").setValue(name);
                        orderData.child("message").setValue(message);
                        // Stored in seconds; the tile adapter orders entries by this field.
                        orderData.child("createdAt").setValue(System.currentTimeMillis() / 1000L);
                        return Transaction.success(orderData);
                    }

                    @Override
                    public void onComplete(final DatabaseError firebaseError, final boolean pushConfirmation, final DataSnapshot unusedDataSnapshot) {
                        // Consume the purchase once the entry has been stored.
                        if (firebaseError == null && pushConfirmation) {
                            consumePurchase(purchaseToken);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(AppResources.Strings.backstage_networkerror) +
                                            "PS: " + (firebaseError != null ? firebaseError.getMessage() : "null"), Toast.LENGTH_LONG)
                                    .show();
                            formSubmit.setEnabled(true);
                        }
                    }
                });

        // runTransaction returns at once, so this toast and the disabled button come before
        // onComplete. The button stays disabled until a failure re-enables it or a successful
        // consume closes the activity.
        Toast.makeText(getApplicationContext(), getString(AppResources.Strings.backstage_pleasewait), Toast.LENGTH_LONG)
                .show();
        formSubmit.setEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle initBundle = getIntent().getExtras();
        // Intent extras take priority; saved state is read here only when the activity was started
        // without extras.
        if (initBundle != null) {
            debugMode = initBundle.getBoolean("debug", false);
            prefTag = initBundle.getString("prefTag");
            appPackageName = initBundle.getString("apppackagename");
            appFullName = initBundle.getString("appfullname");
            whiteButtonBackground = initBundle.getInt("whitebuttonbg");
        } else if (savedInstanceState != null) {
            debugMode = savedInstanceState.getBoolean("debug", false);
            prefTag = savedInstanceState.getString("prefTag");
            appPackageName = savedInstanceState.getString("apppackagename");
            appFullName = savedInstanceState.getString("appfullname");
            whiteButtonBackground = savedInstanceState.getInt("whitebuttonbg");
        }

        // Needs prefTag, so it runs after the fields above are filled and before the layout is
        // inflated.
        initPreferences();
        setContentView(AppResources.Layouts.backstage_workhoursponsored);

        Toolbar toolbar = (Toolbar) findViewById(AppResources.Ids.fragment_toolbar);
        // onRestoreInstanceState runs only after onCreate, so the toolbar always gets
        // darkMutedColor's value as it stands at this point.
        toolbar.setBackgroundColor(darkMutedColor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        formCard = findViewById(AppResources.Ids.form_card);
        formHeading = (TextView)findViewById(AppResources.Ids.form_heading);

        formOid = (TextView)findViewById(AppResources.Ids.form_oid);
        formOidValue = (TextView)findViewById(AppResources.Ids.form_oid_value);
        formUnit = (TextView)findViewById(AppResources.Ids.form_unit);
        formUnitValue = (TextView)findViewById(AppResources.Ids.form_unit_value);

        formName = (EditText)findViewById(AppResources.Ids.form_name);
        formMessage = (EditText)findViewById(AppResources.Ids.form_message);

        formSubmit = (Button)findViewById(AppResources.Ids.form_submit);
        // A resource id from the "whitebuttonbg" extra; when absent, getInt yields 0, and a 0 id
        // removes the background.
        formSubmit.setBackgroundResource(whiteButtonBackground);

        // Stays hidden until the billing callback finds a purchase and calls showPurchaseForm.
        formCard.setVisibility(View.GONE);
    }

    @Override
    public final void onDestroy() {
        if (billingConnection != null) {
            unbindService(billingConnection);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(debugMode)
            Log.d(getClass().toString(), String.format("onOptionsItemSelected - ItemID = %d", item.getItemId()));

        // Only the toolbar's up arrow is handled: it closes the screen, and the item still passes
        // on to the superclass.
        switch (item.getItemId()){
            case android.R.id.home: finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Backstage: init billing service and pull purchased items.
        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the intent to the Play Store package makes it an explicit service intent,
        // which newer Android versions require for bindService.
        billingIntent.setPackage("com.android.vending");
        bindService(billingIntent, billingConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate and onStart and overwrites the values onCreate took from extras with
        // the saved ones; these keys must match those written in onSaveInstanceState.
        debugMode = savedInstanceState.getBoolean("debug");
        prefTag = savedInstanceState.getString("prefTag");
        appFullName = savedInstanceState.getString("appfullname");
        whiteButtonBackground = savedInstanceState.getInt("whitebuttonbg");

        darkMutedColor = savedInstanceState.getInt("mDarkMutedColor");
        vibrantColor = savedInstanceState.getInt("mVibrantColor");

        appPackageName = savedInstanceState.getString("mAppPackageName");
    }

    @Override
    public final void onResume() {
        // Rebuilt before super.onResume so the preference state, including applySavedLocale, is in
        // place before the labels below are loaded.
        initPreferences();

        super.onResume();

        // Labels are set from string resources on every resume, not once, so they are reloaded
        // after initPreferences has run.
        getSupportActionBar().setTitle(AppResources.Strings.backstage_workhours);

        formHeading.setText(AppResources.Strings.backstage_thankyou2);
        formOid.setText(AppResources.Strings.backstage_ON);
        formUnit.setText(AppResources.Strings.backstage_SKU);
        formName.setHint(AppResources.Strings.backstage_name);
        formMessage.setHint(AppResources.Strings.backstage_message);
        formSubmit.setText(AppResources.Strings.backstage_submit);
    }

    @Override
    public final void onSaveInstanceState(Bundle outputBundle) {
        super.onSaveInstanceState(outputBundle);

        outputBundle.putBoolean("debug", debugMode);
        outputBundle.putString("prefTag", prefTag);
        outputBundle.putString("appfullname", appFullName);
        outputBundle.putInt("whitebuttonbg", whiteButtonBackground);

        outputBundle.putInt("mDarkMutedColor", darkMutedColor);
        outputBundle.putInt("mVibrantColor", vibrantColor);

        outputBundle.putString("mAppPackageName", appPackageName);
    }
}
