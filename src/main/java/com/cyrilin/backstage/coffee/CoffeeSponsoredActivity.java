/*
 * Reviews an in-app coffee donation and records it. After creation the activity binds to the Play
 * in-app billing service and, on a background thread, looks for the first owned purchased product
 * whose id starts with "coffee". If it finds one, it shows it in a form card that starts hidden.
 * Submitting writes the name, message and purchase details to the "coffee" node of Firebase
 * Realtime Database in a transaction. The purchase is consumed only after that commit succeeds,
 * and the activity closes only when consuming returns 0. Every failure re-enables the submit
 * button so the user can retry.
 */
package com.cyrilin.backstage.coffee;

import android.content.ComponentName;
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.cyrilin.library.unifiedabout.AppResources.Ids;
import com.cyrilin.library.unifiedabout.AppResources.Layouts;
import com.cyrilin.library.unifiedabout.AppResources.Strings;
import com.cyrilin.library.unifiedpref.PrefStore;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CoffeeSponsoredActivity extends AppCompatActivity {

    private boolean debugMode;
    private PrefStore prefs;
    private String prefTag;
    private String appFullName;
    private String appPackageName;

    /**
     * Set when the billing service connects and cleared on disconnect; every call through it
     * assumes the connection is live.
     */
    private IInAppBillingService billingService;

    private View formCard;
    private TextView formHeading;
    private TextView formOid;
    private TextView formOidValue;
    private TextView formUnit;
    private TextView formUnitValue;
    private EditText formName;
    private EditText formMessage;
    private Button formSubmit;

    /**
     * Used as a drawable resource id for the submit button's background, taken from the launch
     * extras or saved state.
     */
    private int whiteButtonBg;
    private int mutedColor = -1;
    /**
     * Applied to the toolbar in onCreate and saved and restored under the key "mDarkMutedColor".
     */
    private int toolbarColor = -12500679;
    private int lightMutedColor = -1;
    private int vibrantColor = -1;
    private int darkVibrantColor = -1;
    private int lightVibrantColor = -1;

    /**
     * Consumes the purchase through the billing service with API version 3. If a RemoteException
     * is thrown, the result stays -1 and is reported like any other nonzero response. On 0 the
     * activity finishes. Otherwise a toast shows the code and submit is re-enabled, so a retry
     * rewrites the same database record before consuming again.
     */
    private void consumePurchase(String purchaseToken) {
        int consumedPurchase = -1;

        try {
            consumedPurchase = billingService.consumePurchase(3, appPackageName, purchaseToken);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (consumedPurchase != 0) {
            Toast.makeText(getApplicationContext(),
                    getString(Strings.backstage_networkerror) + " consumedPurchase=" + consumedPurchase, Toast.LENGTH_LONG).show();
            formSubmit.setEnabled(true);
        } else {
            Log.d("CoffeeSponsoredActivity", "Purchase consumed");
            finish();
        }
    }

    /**
     * Requires prefTag to be read first, so it runs after the extras are read; it runs again in
     * onResume so the saved locale is reapplied before strings are set.
     */
    private void initPrefs() {
        prefs = new PrefStore(this, prefTag);
        prefs.applySavedLocale(this);
    }

    /**
     * Must run on the UI thread. Maps "coffee" to 1 unit, "coffee2" to 2 and "coffee4" to 4; any
     * other id starting with "coffee" leaves the unit text unchanged. The click listener captures
     * these three values, so submit always records exactly this purchase. Any exception closes the
     * activity.
     */
    private void showPurchase(final String orderId, final String productId, final String purchaseToken) {
        try {
            formOidValue.setText(orderId);
            if("coffee".equals(productId)) {
                formUnitValue.setText("1");
            } else if("coffee2".equals(productId)) {
                formUnitValue.setText("2");
            } else if("coffee4".equals(productId)) {
                formUnitValue.setText("4");
            }
            formSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitDonation(orderId, productId, purchaseToken);
                }
            });
            formSubmit.setEnabled(true);
            formCard.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * The record key is the order id with every dot removed, for example "GPA.12-34" becomes
     * "GPA12-34", because Firebase keys cannot contain '.'. The transaction sets every field
     * whatever is already stored, so resubmitting after a failed consume overwrites the earlier
     * entry. createdAt is in whole seconds.
     */
    private void submitDonation(final String orderId, final String productId, final String purchaseToken) {
        final String name = formName.getText().toString().trim();
        final String message = formMessage.getText().toString().trim();

        DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference("coffee");
        databaseRef.child(orderId.replace(".", "")).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                mutableData.child("purchaseToken").setValue(purchaseToken);
                mutableData.child("orderId").setValue(orderId);
                mutableData.child("productId").setValue(productId);
                mutableData.child("name").setValue(name);
                mutableData.child("message").setValue(message);
                mutableData.child("createdAt").setValue(System.currentTimeMillis() / 1000);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // Consuming needs both a null error and a committed transaction; an aborted
                // transaction without an error is still treated as a failure.
                if (databaseError == null && committed) {
                    consumePurchase(purchaseToken);
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(Strings.backstage_networkerror) + "PS: " + (databaseError != null ? databaseError.getMessage() : "null"), Toast.LENGTH_LONG).show();
                    formSubmit.setEnabled(true);
                }
            }
        });

        // The transaction result arrives asynchronously, so the button is disabled straight after
        // the transaction is scheduled, which blocks a second submit while it is pending.
        Toast.makeText(getApplicationContext(), getString(Strings.backstage_pleasewait), Toast.LENGTH_LONG).show();
        formSubmit.setEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Init
        super.onCreate(savedInstanceState);

        // Launch extras take precedence over saved state; with neither, the fields keep their
        // defaults of null, false and 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            debugMode = extras.getBoolean("debug", false);
            prefTag = extras.getString("prefTag");
            appPackageName = extras.getString("apppackagename");
            appFullName = extras.getString("appfullname");
            whiteButtonBg = extras.getInt("whitebuttonbg");
        } else if (savedInstanceState != null) {
            debugMode = savedInstanceState.getBoolean("debug", false);
            prefTag = savedInstanceState.getString("prefTag");
            appPackageName = savedInstanceState.getString("apppackagename");
            appFullName = savedInstanceState.getString("appfullname");
            whiteButtonBg = savedInstanceState.getInt("whitebuttonbg");
        }

        // Preference
        initPrefs();
        // Inflated after initPrefs so the saved locale is already in effect for the layout.
        setContentView(Layouts.backstage_coffeesponsored);

        Toolbar toolbar = (Toolbar) findViewById(Ids.fragment_toolbar);
        toolbar.setBackgroundColor(toolbarColor);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        formCard = findViewById(Ids.form_card);
        formHeading = (TextView) findViewById(Ids.form_heading);
        formOid = (TextView) findViewById(Ids.form_oid);
        formOidValue = (TextView) findViewById(Ids.form_oid_value);
        formUnit = (TextView) findViewById(Ids.form_unit);
        formUnitValue = (TextView) findViewById(Ids.form_unit_value);
        formName = (EditText) findViewById(Ids.form_name);
        formMessage = (EditText) findViewById(Ids.form_message);
        formSubmit = (Button) findViewById(Ids.form_submit);

        formSubmit.setBackgroundResource(whiteButtonBg);

        // The card stays hidden until showPurchase finds an unconsumed coffee purchase.
        formCard.setVisibility(View.GONE);
    }

    /**
     * Connects to the billing service once onPostCreate binds it.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            // getPurchases is a blocking IPC, so it runs off the main thread; the UI work is
            // posted back with runOnUiThread.
            new Thread() {
                public final void run() {
                    Bundle ownedItems = null;

                    try {
                        // A null continuation token requests only the first page of owned "inapp"
                        // items, so only that page is searched.
                        ownedItems = billingService.getPurchases(3, appPackageName, "inapp", null);
                        // With a nonzero response code nothing further happens, and the form card
                        // stays hidden.
                        if (ownedItems.getInt("RESPONSE_CODE") == 0) {
                            ArrayList<String> ownedPurchases = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                            if (ownedPurchases != null) {
                                for (String ownedPurchase : ownedPurchases) {
                                    JSONObject purchase = new JSONObject(ownedPurchase);
                                    if (debugMode) Log.d("onServiceConnected", purchase.toString());
                                    // purchaseState 0 means purchased. The first match wins and
                                    // the thread returns, so any other coffee purchases wait until
                                    // this one is consumed and the screen is opened again.
                                    if (purchase.getInt("purchaseState") == 0 && purchase.getString("productId").startsWith("coffee")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Some purchases carry no orderId; these get a key
                                                    // of "Test" followed by the current time in seconds.
                                                    String orderId = (purchase.has("orderId") ? purchase.getString("orderId") : "Test" + System.currentTimeMillis() / 1000);
                                                    showPurchase(orderId, purchase.getString("productId"), purchase.getString("purchaseToken"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        return;
                                    }
                                }
                            } else {
                                Log.d("CoffeeSponsoredActivity", "Null purchased list");
                                // With no purchase list at all, the screen is closed.
                                onBackPressed();
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        // A failed remote call closes the screen. Unparseable purchase JSON
                        // finishes it instead.
                        onBackPressed();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        finish();
                    }

                }
            }.start();
        }

        public final void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };

    @Override
    public final void onDestroy() {
        // Balances the bindService made in onPostCreate.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (debugMode) Log.d(this.getClass().toString(), String.format("onOptionsItemSelected - ItemID = %d", item.getItemId()));
        // The toolbar's up arrow closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Android 5 and later require an explicit package for bindService, so the intent is pinned
        // to the Play Store package. Flag 1 is the value of Context.BIND_AUTO_CREATE.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, serviceConnection, 1);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        debugMode = savedInstanceState.getBoolean("debug");
        prefTag = savedInstanceState.getString("prefTag");
        appFullName = savedInstanceState.getString("appfullname");
        whiteButtonBg = savedInstanceState.getInt("whitebuttonbg");
        toolbarColor = savedInstanceState.getInt("mDarkMutedColor");
        vibrantColor = savedInstanceState.getInt("mVibrantColor");
        appPackageName = savedInstanceState.getString("mAppPackageName");
    }

    @Override
    public final void onResume() {
        // Runs before the strings are assigned below, so they load in the saved locale.
        initPrefs();
        super.onResume();

        getSupportActionBar().setTitle(Strings.menu_donate);

        formHeading.setText(Strings.backstage_thankyou2);
        formOid.setText(Strings.backstage_ON);

        formUnit.setText(Strings.backstage_SKU);

        formName.setHint(Strings.backstage_name);
        formMessage.setHint(Strings.backstage_message);

        formSubmit.setText(Strings.backstage_submit);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("debug", debugMode);
        outState.putString("prefTag", prefTag);
        outState.putString("appfullname", appFullName);
        outState.putInt("whitebuttonbg", whiteButtonBg);
        outState.putInt("mDarkMutedColor", toolbarColor);
        outState.putInt("mVibrantColor", vibrantColor);
        outState.putString("mAppPackageName", appPackageName);
    }
}
