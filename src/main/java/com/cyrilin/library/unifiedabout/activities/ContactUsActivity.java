/*
 * Hosts the contact fragment and lets the user send feedback email or open external pages, while
 * non-paying users get an interstitial ad when the screen stops. Settings arrive as launch Intent
 * extras, or from saved state when there are none. They are copied into fields, forwarded to the
 * fragment as arguments, and written back out in onSaveInstanceState. The ad is created in
 * onCreate, requested on each onResume, shown from onStop, and requested again after each close.
 * Leaving through one of the link buttons sets a flag that suppresses the ad for that stop.
 */
package com.cyrilin.library.unifiedabout.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cyrilin.library.unifiedabout.AppResources;
import com.cyrilin.library.unifiedabout.fragment.ContactUsFragment;
import com.cyrilin.library.unifiedpref.PrefStore;

public class ContactUsActivity extends AppCompatActivity {

    private PrefStore prefs;
    private ContactUsFragment fragment;
    private String prefTag;
    private String parentPackageName;
    private String parentVersion;
    private String interstitialAdId;
    /**
     * Starts empty and is filled from preferences in initPrefs. After recreation it is replaced by
     * the value saved under "mOrderID".
     */
    private String orderId = "";
    private String appFullName;
    private boolean debug;
    private int buttonBg;
    private InterstitialAd interstitialAd;
    /**
     * skipAdOnStop is set just before a button launches another app, so the stop caused by that
     * switch shows no ad. onResume clears it. paidUser false means ads are on when the extra is
     * missing.
     */
    private boolean skipAdOnStop = false, paidUser = false;

    /**
     * Runs in onCreate after prefTag has been read, because the PrefStore is opened under that
     * tag.
     */
    private void initPrefs() {
        prefs = new PrefStore(getApplicationContext(), prefTag);
        prefs.applySavedLocale(getApplicationContext());
        orderId = prefs.getSecureString(getApplicationContext(), "orderid");
    }

    /**
     * Show interstitial ad
     */
    public void showInterstitialAd() {
        // The paidUser test comes first. For paid users the ad object is never created, so
        // short-circuiting keeps it from being touched.
        if (!paidUser && (interstitialAd.isLoaded())) {
            interstitialAd.show();
        }
    }

    /**
     * Handle the on click event
     *
     * @param view the clicked view
     */
    public void onClickListener(View view) {
        // Dispatches on the clicked view id. Ids other than the four buttons are ignored.
        int buttonID = view.getId();

        if (buttonID == AppResources.Ids.button_contactus) {
            try {
                //set flag
                skipAdOnStop = true;

                //send intent
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"hello@mail.example"});
                // For example, appFullName "My App", parentVersion "1.2" and orderId "A7" give the
                // subject "My App 1.2 feedback A7".
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, appFullName + " " + parentVersion + " feedback " + orderId);
                // The chooser lets the user pick a mail app. Any exception, such as no handler, is
                // swallowed and printed only when debug is set.
                startActivity(Intent.createChooser(sendIntent, getString(AppResources.Strings.unifiedabouthd_tagSendMail)));
            } catch (Exception e) {
                if (debug) e.printStackTrace();
            }

        } else if (buttonID == AppResources.Ids.button_web) {
            //set flag
            skipAdOnStop = true;

            try {
                //open URL
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getString(AppResources.Strings.rwmmsurl))));
            } catch (Exception e) {
                if (debug) e.printStackTrace();
            }

        } else if (buttonID == AppResources.Ids.button_fb) {
            //set flag
            skipAdOnStop = true;

            try {
                //open URL
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://social.example/exampleapps")));
            } catch (Exception e) {
                if (debug) e.printStackTrace();
            }

        } else if (buttonID == AppResources.Ids.button_gp) {
            //set flag
            skipAdOnStop = true;

            try {
                //open URL
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://plus.example/+ExampleApps/posts")));
            } catch (Exception e) {
                if (debug) e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get parameters
        Bundle extras = getIntent().getExtras();
        // Launch extras win over saved state. If both are null, fields keep their defaults: null
        // strings, 0 and false.
        if (extras != null) {
            debug = extras.getBoolean("debug", false);
            prefTag = extras.getString("prefTag");
            parentPackageName = extras.getString("parentapppackagename");
            parentVersion = extras.getString("parentappversion");
            appFullName = extras.getString("appfullname");
            buttonBg = extras.getInt("buttonbg");
            interstitialAdId = extras.getString("interadid");
            paidUser = extras.getBoolean("paiduser", false);
        } else if (savedInstanceState != null) {
            debug = savedInstanceState.getBoolean("debug", false);
            prefTag = savedInstanceState.getString("prefTag");
            parentPackageName = savedInstanceState.getString("parentapppackagename");
            parentVersion = savedInstanceState.getString("parentappversion");
            appFullName = savedInstanceState.getString("appfullname");
            buttonBg = savedInstanceState.getInt("buttonbg");
            interstitialAdId = savedInstanceState.getString("interadid");
            paidUser = savedInstanceState.getBoolean("paiduser", false);
        }

        //init preference
        initPrefs();

        //set content view
        setContentView(AppResources.Layouts.singlefragment);

        //check toolbar
        Toolbar toolbar = (Toolbar) findViewById(AppResources.Ids.fragment_toolbar);
        // The toolbar is optional in the layout. The action bar calls below expect an action bar
        // to exist, either from this toolbar or from the theme.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        //get action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(appFullName);

        //check state
        if (savedInstanceState == null) {
            //init fragment
            fragment = new ContactUsFragment();

            //set arguments
            Bundle args = new Bundle();
            // The fragment is built only on first creation. After recreation the framework
            // restores it, so the else branch looks it up by the "main" tag instead of adding a
            // second copy.
            args.putString("prefTag", prefTag);
            args.putBoolean("debug", debug);
            args.putString("parentapppackagename", parentPackageName);
            args.putString("parentappversion", parentVersion);
            args.putString("appfullname", appFullName);
            args.putInt("buttonbg", buttonBg);
            fragment.setArguments(args);

            //add fragment
            getSupportFragmentManager().beginTransaction().add(AppResources.Ids.common_fragment, fragment, "main").commitAllowingStateLoss();
            // Runs the add immediately, so the fragment is attached before onCreate returns.
            getSupportFragmentManager().executePendingTransactions();
        } else {
            //get fragment
            fragment = (ContactUsFragment) getSupportFragmentManager().findFragmentByTag("main");
        }

        // The ad object exists only for non-paying users, and onResume and showInterstitialAd
        // check the same flag before using it.
        if (!paidUser) {
            //load ad if needed
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(interstitialAdId);
            // Each close requests a fresh ad, so one can be ready for the next stop.
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    //load ad
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (debug)
            Log.d(getClass().toString(), String.format("onOptionsItemSelected - ItemID = %d", item.getItemId()));

        // Up finishes this screen rather than navigating to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreate, so these values overwrite what onCreate read. This includes orderId,
     * which replaces the preference value.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        //restore saved instance states
        debug = savedInstanceState.getBoolean("debug");
        prefTag = savedInstanceState.getString("prefTag");
        parentPackageName = savedInstanceState.getString("parentapppackagename");
        parentVersion = savedInstanceState.getString("parentappversion");
        appFullName = savedInstanceState.getString("appfullname");
        buttonBg = savedInstanceState.getInt("buttonbg");
        interstitialAdId = savedInstanceState.getString("interadid");
        paidUser = savedInstanceState.getBoolean("paiduser", false);
        orderId = savedInstanceState.getString("mOrderID", "");
    }

    @Override
    public final void onResume() {
        super.onResume();

        // A new ad request is made on every resume for non-paying users, and the skip flag is
        // reset so a later plain stop shows the ad.
        if (!paidUser) {
            //load ad if needed
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }

        //reset flag
        skipAdOnStop = false;
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        //save instance states
        savedInstanceState.putBoolean("debug", debug);
        savedInstanceState.putString("prefTag", prefTag);
        savedInstanceState.putString("parentapppackagename", parentPackageName);
        savedInstanceState.putString("parentappversion", parentVersion);
        savedInstanceState.putString("appfullname", appFullName);
        savedInstanceState.putInt("buttonbg", buttonBg);
        savedInstanceState.putString("interadid", interstitialAdId);
        savedInstanceState.putBoolean("paiduser", paidUser);
        // The order id uses the key "mOrderID", which onRestoreInstanceState must read back with
        // the same key.
        savedInstanceState.putString("mOrderID", orderId);
    }

    @Override
    public final void onStop() {
        // The ad is shown before super.onStop, and only when the stop was not triggered by a link
        // button.
        if (!skipAdOnStop) {
            showInterstitialAd();
        }

        super.onStop();
    }

}
