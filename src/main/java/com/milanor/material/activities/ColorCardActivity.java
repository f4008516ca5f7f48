/*
 * Shows one palette color as a card: the chosen palette index comes from the saved state or the
 * launching intent, tints the toolbar and its extender, and is passed to a ColorCardFragment
 * placed in R.id.fragment. A secure "removead" preference read through PrefStore picks a layout
 * with or without a banner AdView and decides whether that banner is loaded, resumed or hidden.
 * The preference is read in onCreate and again on every onResume. activeColor survives recreation
 * through onSaveInstanceState and onRestoreInstanceState.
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
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.milanor.material.R;
import com.milanor.material.fragments.ColorCardFragment;
import com.cyrilin.library.unifiedpref.PrefStore;

public class ColorCardActivity extends AppCompatActivity
{

    /**
     * Taken from the debug boolean resource in onCreate; it gates the Log calls and is forwarded
     * to the fragment as an argument.
     */
    private boolean debug = false;
    /**
     * True only when the secure removead value equals "valid", ignoring case; every
     * loadPreferences call overwrites it.
     */
    private boolean adRemoved = false;

    /**
     * Bundle keys shared by the launching intent, the fragment arguments and the saved instance
     * state.
     */
    private final static class IntentKeys
    {
        public static final String DEBUG = "debug";
        public static final String COLOR_POSITION = "activecolor";
    }

    /**
     * Index into palette; it must be inside the array's bounds, because onCreate reads
     * palette[activeColor] without a check.
     */
    private int activeColor = 0;
    private int[] palette;

    private ImageView toolbarExtender;

    @SuppressLint("NewApi")
    @Override
    public final void finish()
    {
        // The 0 means the activity shown underneath gets no enter animation, while this one slides
        // out to the right.
        super.finish();

        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * Local preferences for user's preference selection
     */
    private final static class PreferenceKeys
    {
        public static final String REMOVE_AD = "removead";
    }

    private Toolbar toolbar;

    /**
     * Static, so a single store is shared by every instance of this activity; each loadPreferences
     * call replaces it with a new store bound to the application context.
     */
    private static PrefStore prefs;

    private final void loadPreferences()
    {
        // Keyed by the tag string resource, the same tag IconDetailActivity and KeylineActivity
        // use, so all three read the same removead value.
        prefs = new PrefStore(getApplicationContext(), getString(R.string.tag));
        // Because this runs both in onCreate, before setContentView, and in onResume, the saved
        // locale is applied before inflation and again on each return.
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
            ColorCardFragment colorCardFragment = new ColorCardFragment();

            // Arguments
            Bundle args = new Bundle();
            args.putBoolean(IntentKeys.DEBUG, debug);
            args.putInt(IntentKeys.COLOR_POSITION, activeColor);

            // Passing values as arguments rather than through a constructor lets the framework
            // recreate the fragment with them.
            colorCardFragment.setArguments(args);

            // now initiate the fragment with arguments
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, colorCardFragment, "ColorCardFragment").commit();

            // Applies the replace immediately instead of on a later pass, so the fragment is
            // attached by the time onCreate returns.
            getSupportFragmentManager().executePendingTransactions();
        }
        catch (IllegalStateException ise)
        {
            // commit throws IllegalStateException when called after the activity state has been
            // saved; the replacement is then skipped and only logged when debug is set.
            if (debug)
            {
                Log.d(this.getClass().toString(), "IllegalStateException - recreation of fragment aborted");
            }
        }
    }

    private AdView adView;

    /**
     * Only updates the field; the toolbar tint is not reapplied. The new index is written out in
     * onSaveInstanceState, so a recreated activity uses it.
     */
    public final void setActiveColor(int position)
    {
        activeColor = position;
    }

    @SuppressLint("NewApi")
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Content transitions exist only from API 21, hence the NewApi suppression; the feature
        // must be requested before super.onCreate and setContentView add content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setExitTransition(new Explode());
        }
        super.onCreate(savedInstanceState);

        debug = getResources().getBoolean(R.bool.debug);

        // Loaded before any tint is applied, because the toolbar and extender index into it.
        palette = getResources().getIntArray(R.array.palette_hex);

        loadPreferences();

        // A saved state wins over the intent, so an index set through setActiveColor survives
        // rotation; a missing intent extra falls back to index 0.
        if (savedInstanceState != null)
        {
            activeColor = savedInstanceState.getInt(IntentKeys.COLOR_POSITION);
        }
        else
        {
            activeColor = getIntent().getIntExtra(IntentKeys.COLOR_POSITION, 0);
        }

        // setContentView first
        if (!adRemoved)
        {
            // The adView lookup below is null-checked, so a layout without fragment_ad is handled.
            setContentView(R.layout.layout_colorcard);
        }
        else
        {
            setContentView(R.layout.layout_colorcard_noad);
        }

        toolbar = (Toolbar) findViewById(R.id.fragment_toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);

            // bg
            toolbar.setBackgroundColor(palette[activeColor]);
        }

        toolbarExtender = (ImageView) findViewById(R.id.fragment_toolbarextender);
        // Not null-checked, unlike the toolbar, so both layouts must contain
        // fragment_toolbarextender.
        toolbarExtender.setBackgroundColor(palette[activeColor]);

        // getSupportActionBar is not null-checked and relies on the toolbar having been set as the
        // action bar above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        adView = (AdView) findViewById(R.id.fragment_ad);

        if (adView != null & !adRemoved)
        {
            final AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }

        // Runs after setContentView so the R.id.fragment container exists.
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

        // Re-read so a removal made while this activity was paused hides the banner; the layout
        // chosen in onCreate is not swapped.
        loadPreferences();

        super.onResume();

        if (adView != null & !adRemoved)
        {
            adView.resume();
        }
        else
        {
            if (adView != null & adRemoved)
            {
                adView.setVisibility(View.GONE);
            }
        }

        // Clears the title, leaving only the colored toolbar and the up arrow.
        getSupportActionBar().setTitle("");
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Written before super so the value is in the same Bundle later handed to onCreate and
        // onRestoreInstanceState.
        savedInstanceState.putInt(IntentKeys.COLOR_POSITION, activeColor);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Always call the superclass so it can restore the view hierarchy state
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate, which already read the same key; the toolbar color is not reapplied
        // here.
        activeColor = savedInstanceState.getInt(IntentKeys.COLOR_POSITION);
    }

    @Override
    public final void onPause()
    {
        try
        {
            // adView is null when the layout has no fragment_ad; ad SDK exceptions are printed so
            // super.onPause is still reached.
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
                // Errors from destroy are printed instead of thrown, so super.onDestroy always
                // runs.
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
            // The up arrow enabled in onCreate closes the activity through finish and its
            // slide-out animation.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
