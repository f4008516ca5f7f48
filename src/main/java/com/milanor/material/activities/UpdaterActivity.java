/*
 * Shows the update fragment in a toolbar screen with an up button, rebuilding the fragment on
 * every resume and then setting the update title. Prefs and the saved locale are reapplied on each
 * resume, and closing the screen uses a slide-out exit animation.
 */
package com.milanor.material.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.milanor.material.R;
import com.milanor.material.fragments.UpdateFragment;
import com.cyrilin.library.unifiedpref.PrefStore;

public class UpdaterActivity extends AppCompatActivity {
    private static PrefStore prefs;
    private boolean isDebug = false;

    private void loadPrefs() {
        prefs = new PrefStore(getApplicationContext(), getString(R.string.tag));
        prefs.applySavedLocale(getApplicationContext());
    }

    /**
     * A plain commit throws IllegalStateException once state is saved; that case is caught and
     * only logged in debug builds, so the existing fragment stays.
     */
    private void showUpdaterFragment() {
        try {
            UpdateFragment f = new UpdateFragment();
            Bundle b = new Bundle();
            b.putBoolean("debug", isDebug);
            f.setArguments(b);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, f, "UpdaterFragment").commit();
            getSupportFragmentManager().executePendingTransactions();
        } catch (IllegalStateException e) {
            if (isDebug) {
                Log.d(UpdaterActivity.this.getClass().toString(), "IllegalStateException - recreation of fragment aborted");
            }
        }
    }

    /**
     * Every finish, including the one from the up button, gets a slide-out exit with no enter
     * animation.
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
            // The up button is routed to the back key.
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

        // The fragment is replaced on every resume, so it starts fresh each time the screen
        // returns, before the title is set.
        showUpdaterFragment();

        getSupportActionBar().setTitle(R.string.updateHeader);


    }
}
