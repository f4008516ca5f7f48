package com.cyrilin.library.unifiedabout.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cyrilin.library.uikit.transformer.ZoomPageTransformer;
import com.cyrilin.library.unifiedabout.AppResources;
import com.cyrilin.library.unifiedabout.adapters.DisclaimerPagerAdapter;
import com.cyrilin.library.unifiedpref.PrefStore;

public class DisclaimerActivity extends AppCompatActivity {

    private DisclaimerPagerAdapter pagerAdapter;
    private PrefStore prefs;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String prefTag;
    private String appFullName;
    private String bannerAdId;
    private String copyright, securityText;
    private String interstitialAdId;
    private int buttonBg;
    private boolean debug;
    private InterstitialAd interstitialAd;
    private boolean paidUser = false;

    private void initPrefs() {
        prefs = new PrefStore(getApplicationContext(), prefTag);
        prefs.applySavedLocale(getApplicationContext());
    }

    /**
     * Get copyright
     *
     * @return copyright
     */
    public final String getCopyright() {
        return copyright;
    }

    /**
     * Get security disclaimer
     *
     * @return security disclaimer
     */
    public final String getSecurityText() {
        // Holds the "securitytext" extra or saved value, and is null if that key was absent.
        return securityText;
    }

    /**
     * Get privacy text
     *
     * @return privacy text
     */
    public final String getPrivacyText() {
        // Unlike the other two getters, this text comes from resources rather than extras.
        return getString(AppResources.Strings.privacytext);
    }

    /**
     * Show interstitial ad
     */
    public void showInterstitialAd() {
        // paidUser is checked first, because the ad object is created only for non-paying users.
        if (!paidUser && (interstitialAd.isLoaded())) {
            interstitialAd.show();
        }
    }

    /**
     * Handle the on click event
     *
     * @param view the clicked view
     */
    public final void onClickListener(View view) {
        int buttonID = view.getId();

        // Only the Google privacy button is handled. When no app can open the URL, the
        // ActivityNotFoundException is ignored and nothing happens.
        if (buttonID == AppResources.Ids.button_privacy_google) {
            try {
                //open URL
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(AppResources.Strings.privacy_google_url)));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get parameters
        Bundle extras = getIntent().getExtras();
        // Launch extras win over saved state. When neither exists, fields keep their defaults and
        // ads stay on.
        if (extras != null) {
            debug = extras.getBoolean("debug", false);
            prefTag = extras.getString("prefTag");
            appFullName = extras.getString("appfullname");
            copyright = extras.getString("copyright");
            securityText = extras.getString("securitytext");
            buttonBg = extras.getInt("buttonbg");
            interstitialAdId = extras.getString("interadid");
            bannerAdId = extras.getString("banneradid");
            paidUser = extras.getBoolean("paiduser", false);
        } else if (savedInstanceState != null) {
            debug = savedInstanceState.getBoolean("debug", false);
            prefTag = savedInstanceState.getString("prefTag");
            appFullName = savedInstanceState.getString("appfullname");
            copyright = savedInstanceState.getString("copyright");
            securityText = savedInstanceState.getString("securitytext");
            buttonBg = savedInstanceState.getInt("buttonbg");
            interstitialAdId = savedInstanceState.getString("interadid");
            bannerAdId = savedInstanceState.getString("banneradid");
            paidUser = savedInstanceState.getBoolean("paiduser", false);
        }

        //init preference
        initPrefs();

        //set content view
        setContentView(AppResources.Layouts.viewpager);

        //check toolbar
        Toolbar toolbar = (Toolbar) findViewById(AppResources.Ids.fragment_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        //get action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(appFullName);

        // buttonBg is handed to the adapter, which passes it only to the privacy page.
        pagerAdapter = new DisclaimerPagerAdapter(getApplicationContext(), getSupportFragmentManager(), buttonBg);

        viewPager = (ViewPager) findViewById(AppResources.Ids.pager);
        viewPager.setAdapter(pagerAdapter);
        // Passing true draws pages in reverse order while ZoomPageTransformer animates swipes.
        viewPager.setPageTransformer(true, new ZoomPageTransformer());

        tabLayout = (TabLayout) findViewById(AppResources.Ids.slidingtabs);
        // Builds one tab per adapter page, using getPageTitle for the labels. Scrollable mode
        // keeps long titles readable.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setVisibility(TabLayout.VISIBLE);

        // The ad object exists only for non-paying users. Each close requests a new ad for the
        // next stop.
        if (!paidUser) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(interstitialAdId);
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

        // After finish, the item is still passed to super and super's result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so these saved values overwrite those onCreate read.
        super.onRestoreInstanceState(savedInstanceState);

        //restore saved instance states
        debug = savedInstanceState.getBoolean("debug");
        prefTag = savedInstanceState.getString("prefTag");
        copyright = savedInstanceState.getString("copyright");
        appFullName = savedInstanceState.getString("appfullname");
        securityText = savedInstanceState.getString("securitytext");
        buttonBg = savedInstanceState.getInt("buttonbg");
        interstitialAdId = savedInstanceState.getString("interadid");
        bannerAdId = savedInstanceState.getString("banneradid");
        paidUser = savedInstanceState.getBoolean("paiduser", false);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // A new ad request is made on each resume for non-paying users.
        if (!paidUser) {
            //load ad if needed
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        //save instance states
        savedInstanceState.putBoolean("debug", debug);
        savedInstanceState.putString("prefTag", prefTag);
        savedInstanceState.putString("copyright", copyright);
        savedInstanceState.putString("appfullname", appFullName);
        savedInstanceState.putString("securitytext", securityText);
        savedInstanceState.putInt("buttonbg", buttonBg);
        savedInstanceState.putString("interadid", interstitialAdId);
        savedInstanceState.putString("banneradid", bannerAdId);
        savedInstanceState.putBoolean("paiduser", paidUser);
    }

    @Override
    public final void onStop() {
        // A loaded ad is shown on every stop, including when the privacy button opens a browser.
        showInterstitialAd();

        super.onStop();
    }

}
