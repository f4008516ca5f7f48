/*
 * Shows the release-notes fragment in a toolbar screen with an up button. On every resume it
 * rebuilds the fragment and then stores the installed versionCode under "versionRelNote", which
 * MainActivity compares with the installed code to decide whether to open this screen.
 */
package com.milanor.material.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.milanor.material.R;
import com.milanor.material.fragments.ReleaseNoteFragment;
import com.cyrilin.library.unifiedpref.PrefStore;

public class RelNoteActivity extends AppCompatActivity {
    private static PrefStore prefs;
    private boolean isDebug = false;

    private void loadPrefs() {
        prefs = new PrefStore(getApplicationContext(), getString(R.string.tag));
        prefs.applySavedLocale(getApplicationContext());
    }

    /**
     * Uses a plain commit, which throws IllegalStateException if state has already been saved;
     * that case is caught, only logged in debug builds, and the fragment is left unchanged.
     */
    private void showRelNoteFragment() {
        try {
            ReleaseNoteFragment f = new ReleaseNoteFragment();
            Bundle b = new Bundle();
            b.putBoolean("debug", isDebug);
            f.setArguments(b);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, f, "RelNoteFragment").commit();
            getSupportFragmentManager().executePendingTransactions();
        } catch (IllegalStateException e) {
            if (isDebug) {
                Log.d(RelNoteActivity.this.getClass().toString(), "IllegalStateException - recreation of fragment aborted");
            }
        }
    }

    /**
     * Swaps in a slide-out exit animation with no enter animation every time the screen finishes,
     * including from the up button.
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

        setContentView(R.layout.layout_simplefragment_trans_noad);
        Toolbar toolbar = (Toolbar) findViewById(R.id.fragment_toolbar);
        if (null != toolbar) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        onNewIntent(getIntent());

        if (savedInstanceState == null) {
            getSupportActionBar().setTitle(R.string.appFullName);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The up button acts like the back key.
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
        getSupportActionBar().setTitle(R.string.appFullName);
        // Because the fragment is replaced on every resume, it is rebuilt each time the screen
        // returns to the foreground.
        showRelNoteFragment();

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionNo = packageInfo.versionCode;
            // Storing the code here marks the notes for this version as seen once the screen has
            // resumed, even if the user leaves at once.
            prefs.putInt("versionRelNote", versionNo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
