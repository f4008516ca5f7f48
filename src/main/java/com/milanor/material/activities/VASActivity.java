/*
 * Shows the ad-removal fragment in a toolbar screen with an up button, rebuilding it on every
 * resume and titling it with the ad-removal string. Like MainActivity, it reloads prefs and the
 * saved locale on each resume.
 */
package com.milanor.material.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.milanor.material.R;
import com.milanor.material.fragments.VasFragment;
import com.cyrilin.library.unifiedpref.PrefStore;

public class VASActivity extends AppCompatActivity {
    private static PrefStore prefs;
    private boolean isDebug = false;

    private void loadPrefs() {
        prefs = new PrefStore(getApplicationContext(), getString(R.string.tag));
        prefs.applySavedLocale(getApplicationContext());
    }

    /**
     * A plain commit throws IllegalStateException if called after state is saved; that exception
     * is caught and only logged in debug builds, so the fragment is not recreated.
     */
    private void showVasFragment() {
        try {
            VasFragment f = new VasFragment();
            Bundle b = new Bundle();
            b.putBoolean("debug", isDebug);
            f.setArguments(b);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, f, "VASFragment").commit();
            getSupportFragmentManager().executePendingTransactions();
        } catch (IllegalStateException e) {
            if (isDebug) {
                Log.d(VASActivity.this.getClass().toString(), "IllegalStateException - recreation of fragment aborted");
            }
        }
    }

    /**
     * Applies a slide-out exit with no enter animation whenever this screen finishes.
     */
    @Override
    public final void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDebug = getResources().getBoolean(R.bool.debug);

        loadPrefs();

        setContentView(R.layout.layout_simplefragment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.fragment_toolbar);
        if (null != toolbar) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        onNewIntent(getIntent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The up button behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected final void onResume() {
        if (isDebug) {
            Log.d(getClass().getName(), "onResume");
        }

        loadPrefs();

        super.onResume();
        // The fragment is replaced on each resume, and the title is set only afterwards.
        showVasFragment();
        getSupportActionBar().setTitle(R.string.tagAdRemoval);
    }
}
