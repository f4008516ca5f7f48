/*
 * Shows a text screen with a toolbar. It is set up from values in the launching intent, or from
 * the saved state when the intent has no extras, and for non-paid users it may show a full-screen
 * ad when the screen stops. onCreate reads the settings, opens a PrefStore for the given tag,
 * builds the toolbar and, if an ad unit id was passed, starts loading an interstitial. onResume
 * reapplies the saved locale, then sets the title and body text and makes links in the text
 * clickable. onSaveInstanceState and onRestoreInstanceState carry part of the settings across
 * recreation under the same keys that onCreate reads.
 */
package com.cyrilin.backstage.contentsponsor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cyrilin.library.unifiedabout.AppResources;
import com.cyrilin.library.unifiedpref.PrefStore;

public class ContentSponsorActivity extends AppCompatActivity {

    private PrefStore prefs;

    private boolean debug;

    /**
     * Names the preference set that PrefStore opens, so it must be assigned before initPrefs runs.
     */
    private String prefTag;

    /**
     * When true, onStop skips the interstitial, so a paid user never sees an ad from this screen.
     */
    private boolean paidUser = false;

    private TextView contentText;

    private int vibrantColor;
    private int darkMutedColor;
    private int buttonBg;
    private boolean showAdmob;
    private boolean showTimeDiag;

    private String parentAppPackageName;
    private String parentAppVersion;

    private String appFullName;

    /**
     * Built only in onCreate and only when interAdId is non-null, so it stays null when no ad unit
     * id was passed.
     */
    private InterstitialAd interstitialAd;

    private String interAdId;

    private String bannerAdId;

    private String[] extraLibVer;

    /**
     * Builds a new PrefStore on every call and applies its saved locale to this activity; onCreate
     * calls it and so does each onResume.
     */
    private void initPrefs() {
        this.prefs = new PrefStore(ContentSponsorActivity.this, this.prefTag);
        this.prefs.applySavedLocale(this);
    }

    /**
     * The id check comes first and short-circuits, so interstitialAd, which exists only when an id
     * was given, is never dereferenced without one. An ad that has not finished loading is not
     * queued; the call only logs and returns.
     */
    public void showInterstitial() {
        if (interAdId != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            Log.d("ContentSponsorActivity", "Interstitial is not loaded");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity keeps its launching intent, so when it was started with extras this
        // branch runs again and the saved bundle is ignored; the saved bundle is read only when
        // the intent carried no extras. Missing keys give false for booleans, null for strings and
        // arrays, and 0 for ints.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            debug = extras.getBoolean("debug", false);
            prefTag = extras.getString("prefTag");
            showAdmob = extras.getBoolean("showadmob", false);
            showTimeDiag = extras.getBoolean("showtimediag", false);
            parentAppPackageName = extras.getString("parentapppackagename");
            parentAppVersion = extras.getString("parentappversion");
            appFullName = extras.getString("appfullname");
            interAdId = extras.getString("interadid");
            paidUser = extras.getBoolean("paiduser", false);
            bannerAdId = extras.getString("banneradid");
            extraLibVer = extras.getStringArray("extralibver");

            // These come from getInt without a default, so each is 0 when its key is absent.
            buttonBg = extras.getInt("buttonbg");
            darkMutedColor = extras.getInt("mDarkMutedColor");
            vibrantColor = extras.getInt("mVibrantColor");
        } else if (savedInstanceState != null) {
            debug = savedInstanceState.getBoolean("debug", false);
            prefTag = savedInstanceState.getString("prefTag");
            interAdId = savedInstanceState.getString("interadid");
            bannerAdId = savedInstanceState.getString("banneradid");
            paidUser = savedInstanceState.getBoolean("paiduser", false);
            showAdmob = savedInstanceState.getBoolean("showadmob", false);
            showTimeDiag = savedInstanceState.getBoolean("showtimediag", false);
            parentAppPackageName = savedInstanceState.getString("parentapppackagename");
            parentAppVersion = savedInstanceState.getString("parentappversion");
            appFullName = savedInstanceState.getString("appfullname");
            extraLibVer = savedInstanceState.getStringArray("extralibver");

            buttonBg = savedInstanceState.getInt("buttonbg");
            darkMutedColor = savedInstanceState.getInt("mDarkMutedColor");
            vibrantColor = savedInstanceState.getInt("mVibrantColor");
        }

        // Runs once prefTag is read, so the PrefStore opens the caller's preferences.
        this.initPrefs();
        // The layout must be in place before any findViewById call below, or those lookups return
        // null.
        this.setContentView(AppResources.Layouts.backstage_contentsponsor);

        Toolbar toolbar = (Toolbar) findViewById(AppResources.Ids.fragment_toolbar);
        toolbar.setBackgroundColor(0xFF363A67);
        this.setSupportActionBar(toolbar);
        // Shows the up arrow; a tap on it reaches onOptionsItemSelected as android.R.id.home.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.contentText = (TextView) findViewById(AppResources.Ids.text_contentsponsor_1);

        if (interAdId != null) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(interAdId);
            // The listener's onAdClosed callback issues a fresh request, so a new ad is loaded again after
            // that callback without further calls from this class.
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    interstitialAd.loadAd(adRequest);
                }

            });
            // The first request is issued at creation, so an ad may already be loaded by the time
            // onStop calls showInterstitial.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (debug) {
            Log.d(this.getClass().toString(), String.format("onOptionsItemSelected - ItemID = %d", item.getItemId()));
        }

        // The up arrow closes this screen, and the item is still passed on to the superclass,
        // whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onStart with the bundle that onSaveInstanceState wrote; getBoolean without a
        // default gives false when the key is missing.
        debug = savedInstanceState.getBoolean("debug");
        prefTag = savedInstanceState.getString("prefTag");
        appFullName = savedInstanceState.getString("appfullname");

        buttonBg = savedInstanceState.getInt("buttonbg");
        interAdId = savedInstanceState.getString("interadid");
        bannerAdId = savedInstanceState.getString("banneradid");
        paidUser = savedInstanceState.getBoolean("paiduser", false);

        interAdId = savedInstanceState.getString("interadid");
        bannerAdId = savedInstanceState.getString("banneradid");
        paidUser = savedInstanceState.getBoolean("paiduser", false);
        darkMutedColor = savedInstanceState.getInt("mDarkMutedColor");
        vibrantColor = savedInstanceState.getInt("mVibrantColor");
    }

    @Override
    public final void onResume() {
        // Reopens the preferences and reapplies the saved locale each time the screen returns to
        // the front, before the title and text are read from resources.
        this.initPrefs();
        super.onResume();
        this.getSupportActionBar().setTitle(AppResources.Strings.backstage_contents);

        contentText.setText(AppResources.Strings.backstage_contentsdesc1);

        // Runs after setText because setText replaces the text along with any link spans; it scans
        // for web URLs, email addresses, phone numbers and map addresses and makes each match
        // clickable.
        Linkify.addLinks(contentText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here must match the ones read in onCreate and onRestoreInstanceState,
        // or those values come back as defaults.
        outState.putBoolean("debug", this.debug);
        outState.putString("prefTag", this.prefTag);
        outState.putString("appfullname", this.appFullName);

        outState.putInt("buttonbg", buttonBg);
        outState.putString("interadid", interAdId);
        outState.putString("banneradid", bannerAdId);
        outState.putBoolean("paiduser", paidUser);

        outState.putString("interadid", interAdId);
        outState.putString("banneradid", bannerAdId);
        outState.putBoolean("paiduser", paidUser);
        outState.putInt("mDarkMutedColor", darkMutedColor);
        outState.putInt("mVibrantColor", vibrantColor);
    }

    @Override
    public final void onStop() {
        // For users who have not paid, an ad is tried each time the activity stops, including when
        // the up arrow finishes it.
        if (!paidUser) {
            showInterstitial();
        }
        super.onStop();
    }

}
