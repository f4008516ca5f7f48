/*
 * Abstract host screen for the language picker. Subclasses supply the preference file name, a
 * debug flag, the locale list and a row background, and this activity passes them to a
 * ChangeLanguageFragment as arguments. In both onCreate and every onResume it reapplies the saved
 * locale before building the UI, so resources resolve in the chosen language. Each resume replaces
 * the fragment with a new instance that carries the current subclass values.
 */
package com.cyrilin.library.unifiedpref.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.cyrilin.library.unifiedabout.AppResources;
import com.cyrilin.library.unifiedpref.PrefStore;
import com.cyrilin.library.unifiedpref.fragment.ChangeLanguageFragment;

import java.util.Locale;

public abstract class UnifiedLangPrefActivity extends AppCompatActivity {

    private ChangeLanguageFragment fragment;
    private Toolbar toolbar;
    private PrefStore prefStore;

    /**
     * Applies the saved locale through the application context, which also changes the
     * process-wide default Locale.
     */
    private final void initLocalePrefs() {

        this.prefStore = new PrefStore(getApplicationContext(), getPrefTag());
        this.prefStore.applySavedLocale(getApplicationContext());

    }

    protected abstract String getPrefTag();

    protected abstract boolean isDebug();

    protected abstract Locale[] getLocales();

    protected abstract int getSelectorBackground();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initLocalePrefs();

        setContentView(AppResources.Layouts.activity_changelanguage);

        this.toolbar = (Toolbar) findViewById(AppResources.Ids.fragment_toolbar);

        if (toolbar != null) {
            setSupportActionBar(this.toolbar);
        } else {
            Log.e(getClass().getName(), "Failed creating toolbar, app exiting");
            onBackPressed();
        }

        // Enables the up arrow, whose android.R.id.home event onOptionsItemSelected handles by
        // finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {

        if (isDebug()) Log.d(getClass().toString(), String.format("onOptionsItemSelected - ItemID = %d", item.getItemId()));

        switch (item.getItemId()) {

            // Finishes on up or home, and the call still goes to super afterwards.
            case android.R.id.home:
                this.finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onResume() {

        // Runs before super.onResume and before the fragment is rebuilt, so the new fragment
        // inflates with the saved locale.
        initLocalePrefs();

        super.onResume();

        getSupportActionBar().setTitle(AppResources.Strings.actionbar_languagepref);

        this.fragment  = new ChangeLanguageFragment();

        Bundle bundle = new Bundle();
        bundle.putString        ("prefTag",         getPrefTag());
        bundle.putBoolean       ("debug",           isDebug());
        // Locale is Serializable, so the array fits in the bundle, and the fragment casts it back
        // to Locale[].
        bundle.putSerializable  ("localeList",      getLocales());
        bundle.putInt           ("selectorbg",      getSelectorBackground());

        this.fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(AppResources.Ids.frame_changelanguage, this.fragment).commit();

    }
}
