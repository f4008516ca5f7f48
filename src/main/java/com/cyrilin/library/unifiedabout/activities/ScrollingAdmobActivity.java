/*
 * Reads its settings from the intent extras, applies the saved locale, then builds a toolbar page,
 * appends a banner ad to its content and preloads an interstitial. The banner follows the
 * activity's resume, pause and destroy. The interstitial is shown whenever the activity stops and
 * is reloaded each time it closes, so one is usually ready for the next stop.
 */
package com.cyrilin.library.unifiedabout.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cyrilin.library.unifiedabout.AppResources;
import com.cyrilin.library.unifiedpref.PrefStore;

/**
 * A scrolling page with the banner ad whose id it is given, and the interstitial whose id it is
 * given, shown when the page stops.
 */
public class ScrollingAdmobActivity extends AppCompatActivity {

    private PrefStore prefs;
    private String prefTag;
    private String interstitialAdId;
    private String bannerAdId;
    private boolean debug;
    private AdView adView;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get parameters
        Bundle extras = getIntent().getExtras();
        // Without extras every id and the pref tag stay null and debug stays false.
        if (extras != null) {
            debug = extras.getBoolean("debug", false);
            prefTag = extras.getString("prefTag");
            interstitialAdId = extras.getString("interadid");
            bannerAdId = extras.getString("banneradid");
        }

        //init preference
        prefs = new PrefStore(getApplicationContext(), prefTag);
        // Comes before setContentView, so any configuration change it makes is in place when the
        // layout inflates.
        prefs.applySavedLocale(getApplicationContext());

        setContentView(AppResources.Layouts.activity_scrollingadmob);

        Toolbar toolbar = (Toolbar) findViewById(AppResources.Ids.fragment_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        //banner
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        // The unit id must be set before the ad loads; here it is whatever banneradid held,
        // possibly null.
        adView.setAdUnitId(bannerAdId);
        ((LinearLayout) findViewById(AppResources.Ids.scrollingadmob_content)).addView(adView);
        adView.loadAd(new AdRequest.Builder().build());

        //interstitial, reloaded each time it is closed
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(interstitialAdId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    public void onPause() {
        adView.pause();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Runs on every stop, whether the user leaves the page or the app goes to the background;
        // if nothing has loaded yet, no ad is shown.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releases the banner; it must not be used after this.
        adView.destroy();
        super.onDestroy();
    }
}
