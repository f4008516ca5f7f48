/*
 * Sets up a toolbar with the app's name as title, then adds AboutFragment on first creation only,
 * with arguments built from the subclass's hooks. Subclasses supply the resources, ad unit id,
 * pref tag and logging flag, and implement the five open... actions.
 */
package com.cyrilin.library.unifiedabout.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cyrilin.library.unifiedabout.AppResources;
import com.cyrilin.library.unifiedabout.fragment.AboutFragment;

/**
 * Hosts AboutFragment under tag "main" and declares what the fragment calls on its host: the
 * header resources and the actions of its menu.
 */
public abstract class UnifiedAboutActivity extends AppCompatActivity {

    /**
     * @return drawable resource id of the banner
     */
    public abstract int getBannerResId();

    /**
     * @return string resource id of the app's full name
     */
    public abstract int getAppFullNameResId();

    /**
     * @return string resource id of the app's version name
     */
    public abstract int getParentAppVersionResId();

    public abstract void openDeviceDiag();

    public abstract void openDisclaimer();

    public abstract void openMarket();

    public abstract void openContactUs();

    public abstract void openSupportUs();

    /**
     * @return the name of the preference store
     */
    protected abstract String getPrefTag();

    /**
     * Sent to the fragment under the debug key.
     */
    protected abstract boolean isLoggingEnabled();

    /**
     * @return the banner ad unit id
     */
    public abstract String getAdUnitId();

    /**
     * @return drawable resource id of the menu list's selector
     */
    protected int getListViewBgRes() {
        // Default selector; subclasses override this method to change it.
        return AppResources.Drawables.listviewbg_green;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must hold a Toolbar with id fragment_toolbar and a container with id
        // common_fragment.
        setContentView(AppResources.Layouts.singlefragment);

        Toolbar toolbar = (Toolbar) findViewById(AppResources.Ids.fragment_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getAppFullNameResId());

        // On recreation the fragment manager restores the existing fragment with its arguments, so
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            AboutFragment fragment = new AboutFragment();

            Bundle args = new Bundle();
            args.putString("prefTag", getPrefTag());
            args.putBoolean("debug", isLoggingEnabled());
            args.putInt("listviewbg", getListViewBgRes());
            // Passed as given, so it is null when the subclass has no banner id.
            args.putString("banneradid", getAdUnitId());
            fragment.setArguments(args);

            getSupportFragmentManager().beginTransaction().add(AppResources.Ids.common_fragment, fragment, "main").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this activity instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
