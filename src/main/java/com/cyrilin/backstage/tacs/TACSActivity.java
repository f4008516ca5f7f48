package com.cyrilin.backstage.tacs;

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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cyrilin.library.uikit.transformer.ZoomPageTransformer;
import com.cyrilin.library.unifiedabout.R;
import com.cyrilin.library.unifiedpref.PrefStore;

public class TACSActivity extends AppCompatActivity {
    private PrefStore prefManager;
    private String prefTag;
    private TacsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private String copyright;
    private String appFullName;
    private String securityText;
    private int buttonBg;
    private boolean debug;
    private InterstitialAd interstitialAd;
    private String interstitialAdId;
    private String bannerAdId;
    /**
     * Starts false; set from extras or saved state, and forced true when an ad call throws.
     */
    private boolean paidUser = false;
    private int vibrantColor;
    private int darkMutedColor;

    /**
     * Creates a fresh PrefStore keyed by prefTag and passes this activity to applySavedLocale;
     * called from onCreate and again from onResume.
     */
    private final void initPrefs() {
        prefManager = new PrefStore(this, prefTag);
        prefManager.applySavedLocale(this);
    }

    public final String getCopyright() {
        return copyright;
    }

    public final String getSecurityText() {
        return securityText;
    }

    /**
     * Unlike the other getters, this reads a string resource instead of an extra.
     */
    public final String getPrivacyText() {
        return getString(R.string.privacytext);
    }

    /**
     * Shows the ad only when an ad id exists, the user is not paid and the ad has finished
     * loading; an ad still loading is skipped without waiting.
     */
    public void showInterstitialIfReady() {
        try {
            if ((null != interstitialAdId) && !paidUser) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Later ad calls are skipped, and the flag is written with the instance state, so it
            // also holds after recreation.
            paidUser = true;
        }
    }

    /**
     * Acts only on the Google privacy button, opening its URL resource in whatever app handles
     * ACTION_VIEW and doing nothing if none is installed.
     */
    public final void onClickListener(View v) {
        // Open Google's privacy policy
        if (v.getId() == R.id.button_privacy_google) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.privacy_google_url)));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // do nothing
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras;
        extras = getIntent().getExtras();
        // Extras take precedence: when present, savedInstanceState is not read here at all.
        // Missing string keys give null and missing int keys give 0.
        if (null != extras) {
            debug = extras.getBoolean("debug", false);
            prefTag = extras.getString("prefTag");
            appFullName = extras.getString("appfullname");
            copyright = extras.getString("copyright");
            securityText = extras.getString("securitytext");
            buttonBg = extras.getInt("buttonbg");

            interstitialAdId = extras.getString("interadid");
            bannerAdId = extras.getString("banneradid");
            paidUser = extras.getBoolean("paiduser", false);

            darkMutedColor = extras.getInt("mDarkMutedColor");
            vibrantColor = extras.getInt("mVibrantColor");
        } else {
            if (null != savedInstanceState) {
                debug = savedInstanceState.getBoolean("debug", false);
                prefTag = savedInstanceState.getString("prefTag");
                appFullName = savedInstanceState.getString("appfullname");
                copyright = savedInstanceState.getString("copyright");
                securityText = savedInstanceState.getString("securitytext");
                buttonBg = savedInstanceState.getInt("buttonbg");

                interstitialAdId = savedInstanceState.getString("interadid");
                bannerAdId = savedInstanceState.getString("banneradid");
                paidUser = savedInstanceState.getBoolean("paiduser", false);

                darkMutedColor = savedInstanceState.getInt("mDarkMutedColor");
                vibrantColor = savedInstanceState.getInt("mVibrantColor");
            }
        }
        initPrefs();
        setContentView(R.layout.viewpager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.fragment_toolbar);
        toolbar.setBackgroundColor(darkMutedColor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(appFullName);

        // The ad is only built here, not loaded; onResume issues the first request, and the
        // listener requests a new ad each time one is closed so the next onStop can have one
        // ready.
        if ((null != interstitialAdId) && (!paidUser)) {
            try {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(interstitialAdId);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Load the next ad.
                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstitialAd.loadAd(adRequest);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                paidUser = true;
            }
        }


    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (debug)
            Log.d(this.getClass().toString(), String.format("onOptionsItemSelected - ItemID = %d", item.getItemId()));

        // Home finishes the activity but still falls through to the superclass, whose result is
        // returned for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called after onCreate only when saved state exists, and overwrites whatever onCreate took
     * from extras with the saved values; a missing "debug" key gives false.
     */
    @Override
    public final void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        debug = savedInstanceState.getBoolean("debug");
        prefTag = savedInstanceState.getString("prefTag");
        copyright = savedInstanceState.getString("copyright");
        appFullName = savedInstanceState.getString("appfullname");
        securityText = savedInstanceState.getString("securitytext");
        buttonBg = savedInstanceState.getInt("buttonbg");
        interstitialAdId = savedInstanceState.getString("interadid");
        bannerAdId = savedInstanceState.getString("banneradid");
        paidUser = savedInstanceState.getBoolean("paiduser", false);

        darkMutedColor = savedInstanceState.getInt("mDarkMutedColor");
        vibrantColor = savedInstanceState.getInt("mVibrantColor");
    }

    @Override
    public final void onResume() {
        initPrefs();
        super.onResume();

        // When no interstitial was built because the ad id was null, loadAd throws on the null
        // field; the catch then sets paidUser, so later ad calls are skipped.
        if (!paidUser) {
            try {
                // Create an ad request.
                AdRequest adRequest = new AdRequest.Builder().build();

                // Begin loading your interstitial.
                interstitialAd.loadAd(adRequest);


            } catch (Exception e) {
                e.printStackTrace();
                paidUser = true;
            }
        }

        // A new adapter and tab setup are built on every resume; buttonBg is passed so pages 2 and
        // 3 can read it from their arguments.
        pagerAdapter = new TacsPagerAdapter(this, getSupportFragmentManager(), buttonBg);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new ZoomPageTransformer());
        tabLayout = (TabLayout) findViewById(R.id.slidingtabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setBackgroundColor(vibrantColor);

    }

    /**
     * Writes the same keys both restore paths read; the key strings must stay identical in all
     * three places for state to survive recreation.
     */
    @Override
    public final void onSaveInstanceState(final Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putBoolean("debug", debug);
        savedState.putString("prefTag", prefTag);
        savedState.putString("copyright", copyright);
        savedState.putString("appfullname", appFullName);
        savedState.putString("securitytext", securityText);
        savedState.putInt("buttonbg", buttonBg);
        savedState.putString("interadid", interstitialAdId);
        savedState.putString("banneradid", bannerAdId);
        savedState.putBoolean("paiduser", paidUser);

        savedState.putInt("mDarkMutedColor", darkMutedColor);
        savedState.putInt("mVibrantColor", vibrantColor);
    }

    @Override
    public final void onStop() {
        // Runs before super.onStop, while the activity is still started.
        showInterstitialIfReady();
        super.onStop();
    }
}
