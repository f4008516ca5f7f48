/*
 * Shows the detail of one icon, identified by an integer id from the saved state or the launching
 * intent (default 1), inside an IconDetailFragment placed in R.id.fragment. A secure "removead"
 * preference chooses between an ad layout and a plain one; with ads, onCreate loads a banner and
 * prepares an interstitial that requests a new ad after each close. Leaving through finish, for
 * example via the toolbar up arrow, shows that interstitial when one is loaded or requests one
 * otherwise. Every onResume re-reads the preference and hides the banner once ads are removed.
 */
package com.milanor.material.activities;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Explode;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.milanor.material.R;
import com.milanor.material.fragments.IconDetailFragment;
import com.cyrilin.library.unifiedpref.PrefStore;

public class IconDetailActivity extends AppCompatActivity
{

    /**
     * From the debug boolean resource; gates logging and is passed to the fragment.
     */
    private boolean debug = false;
    /**
     * True only when the secure removead value equals "valid", ignoring case; rewritten on each
     * loadPreferences call.
     */
    private boolean adRemoved = false;

    @Override
    public final void finish()
    {
        super.finish();

        // super.finish has already run; the interstitial attempt and the slide-out override follow
        // it in the same call.
        if (!adRemoved)
        {
            showInterstitialAd();
        }

        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * Local preferences for user's preference selection
     */
    private final static class PreferenceKeys
    {
        public static final String REMOVE_AD = "removead";
    }

    /**
     * Keys used for the intent extra, the fragment arguments and the saved state.
     */
    private final static class IntentKeys
    {
        public static final String DEBUG = "debug";
        public static final String ICON_ID = "iconid";
    }

    /**
     * Passed to the fragment and saved across recreation; the intent fallback is 1, not 0.
     */
    private int iconId;

    private Toolbar toolbar;

    /**
     * Static and shared across instances; loadPreferences replaces it on each call.
     */
    private static PrefStore prefs;

    private final void loadPreferences()
    {
        // Same tag resource as the other activities, so the removead value is shared.
        prefs = new PrefStore(getApplicationContext(), getString(R.string.tag));
        // Runs before setContentView in onCreate, so the saved locale applies to the inflated
        // layout.
        prefs.applySavedLocale(getApplicationContext());

        // Preferences
        if (prefs.getSecureString(this, PreferenceKeys.REMOVE_AD).equalsIgnoreCase("valid"))
        {
            adRemoved = true;
        }
        else
        {
            adRemoved = false;
        }
    }

    private final void showFragment()
    {
        try
        {
            IconDetailFragment iconDetailFragment = new IconDetailFragment();

            // Arguments
            Bundle args = new Bundle();
            args.putBoolean(IntentKeys.DEBUG, debug);
            // Handing the id over as an argument lets the framework rebuild the fragment with it.
            args.putInt(IntentKeys.ICON_ID, iconId);

            iconDetailFragment.setArguments(args);

            // now initiate the fragment with arguments
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, iconDetailFragment, "IconDetailFragment").commit();

            // Applies the replace at once, so the fragment is attached before onCreate continues.
            getSupportFragmentManager().executePendingTransactions();
        }
        catch (IllegalStateException ise)
        {
            // commit throws IllegalStateException after the state has been saved; the fragment is
            // then not replaced and only a debug log remains.
            if (debug)
            {
                Log.d(this.getClass().toString(), "IllegalStateException - recreation of fragment aborted");
            }
        }
    }

    private AdView adView;
    /**
     * Set only in onCreate, together with the banner request, so it stays null when ads were
     * removed at creation time.
     */
    private InterstitialAd interstitialAd;

    /**
     * interstitialAd is only built in onCreate when R.id.fragment_ad exists and ads were not
     * removed at that time; otherwise there is nothing to show.
     */
    public void showInterstitialAd()
    {
        if (!adRemoved && interstitialAd != null)
        {
            // Without a loaded ad nothing is shown on this call; a new request is sent so a later
            // call can find one ready.
            if (interstitialAd.isLoaded())
            {
                interstitialAd.show();
            }
            else
            {
                final AdRequest adRequest = new AdRequest.Builder()
                        .build();
                interstitialAd.loadAd(adRequest);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Content transitions need API 21; the request must come before super.onCreate and before
        // any content is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setExitTransition(new Explode());
        }

        super.onCreate(savedInstanceState);

        debug = getResources().getBoolean(R.bool.debug);

        loadPreferences();

        // Saved state is preferred; otherwise the ICON_ID extra, or 1 when it is absent.
        if (savedInstanceState != null)
        {
            iconId = savedInstanceState.getInt(IntentKeys.ICON_ID);
        }
        else
        {
            iconId = getIntent().getIntExtra(IntentKeys.ICON_ID, 1);
        }

        // setContentView first
        if (!adRemoved)
        {
            // The ad layout is the one expected to hold fragment_ad; the null check on adView
            // covers a layout without it.
            setContentView(R.layout.layout_simplefragment_ad);
        }
        else
        {
            setContentView(R.layout.layout_simplefragment);
        }

        toolbar = (Toolbar) findViewById(R.id.fragment_toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
        }

        // Not null-checked, so the chosen layout must provide a toolbar that was set as the action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        adView = (AdView) findViewById(R.id.fragment_ad);

        if (adView != null & !adRemoved)
        {
            final AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
            // Prepare an interstitial Ad
            interstitialAd = new InterstitialAd(getApplicationContext());
            // The interstitial unit id comes from the interad_unit_id string resource.
            interstitialAd.setAdUnitId(getString(R.string.interad_unit_id));
            interstitialAd.setAdListener(new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    // Prepare an ad for next time
                    final AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    // Each dismissal starts the next load, so a shown ad is replaced for the
                    // following finish.
                    interstitialAd.loadAd(adRequest);
                }
            });

            // Load interstitial Ad for first time
            final AdRequest interadRequest = new AdRequest.Builder()
                    .build();
            // First request, sent while the user is viewing the icon, so an ad can be ready by the
            // time finish runs.
            interstitialAd.loadAd(interadRequest);
        }

        showFragment();

        onNewIntent(getIntent());
    }

    @Override
    protected final void onResume()
    {
        if (debug)
        {
            Log.d(this.getClass().getName(), "onResume");
        }

        // Re-read so ads removed while paused take effect on return; the interstitial stays built
        // but showInterstitialAd checks adRemoved.
        loadPreferences();

        super.onResume();

        if (adView != null & !adRemoved)
        {
            adView.resume();
        }
        else
        {
            // The banner is hidden rather than destroyed; onDestroy still releases it.
            if (adView != null & adRemoved)
            {
                adView.setVisibility(View.GONE);
            }
        }

        getSupportActionBar().setTitle("");
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Saved before super so the id is restored in onCreate and onRestoreInstanceState.
        savedInstanceState.putInt(IntentKeys.ICON_ID, iconId);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Always call the superclass so it can restore the view hierarchy state
        super.onRestoreInstanceState(savedInstanceState);

        // Repeats the value onCreate already read from this Bundle.
        iconId = savedInstanceState.getInt(IntentKeys.ICON_ID);
    }

    @Override
    public final void onPause()
    {
        try
        {
            // Exceptions from the ad SDK are printed so super.onPause still runs.
            if (adView != null)
            {
                adView.pause();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public final void onDestroy()
    {
        try
        {
            if (adView != null)
            {
                // Failures are printed, so super.onDestroy is always reached.
                adView.destroy();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            // The up arrow goes through finish, so leaving this way can trigger the interstitial.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
