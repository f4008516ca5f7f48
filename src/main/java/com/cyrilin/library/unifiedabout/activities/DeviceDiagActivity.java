/*
 * Hosts the device-diagnostics fragment and shares its report text through the toolbar's share
 * action. Settings come from launch extras, or from saved state when there are none. They are
 * forwarded to the fragment as arguments and saved and restored across recreation. The
 * problem-report button and the share intent both go through the fragment field set in onCreate.
 */
package com.cyrilin.library.unifiedabout.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.milanor.library.share.ShareUtils;
import com.cyrilin.library.unifiedabout.AppResources;
import com.cyrilin.library.unifiedabout.fragment.DeviceDiagFragment;
import com.cyrilin.library.unifiedpref.PrefStore;

public class DeviceDiagActivity extends AppCompatActivity {

    private PrefStore prefs;
    private ShareActionProvider shareActionProvider;
    private DeviceDiagFragment fragment;
    private String prefTag;
    private String parentPackageName;
    private String parentVersion;
    private String appFullName;
    private String[] extraLibVersions;
    /**
     * showAdMob and showTimeDiag are only carried through to the fragment and saved state, and
     * this class does not otherwise act on them.
     */
    private boolean showAdMob, debug, showTimeDiag;
    private int buttonBg;

    private void initPrefs() {
        prefs = new PrefStore(getApplicationContext(), prefTag);
        prefs.applySavedLocale(getApplicationContext());
    }

    /**
     * Create Intent
     *
     * @return a share intent
     */
    public final Intent createShareIntent() {
        // The share text is the fragment's diagnostics text, called with false, under the
        // devicediag string as title. It needs the fragment field set.
        return ShareUtils.createTextShareIntent(getString(AppResources.Strings.devicediag), fragment.getDiagnosticsText(false));
    }

    /**
     * Handle the on click event
     *
     * @param view the clicked view
     */
    public void onClickListener(View view) {
        int buttonID = view.getId();

        // Only the problem-report button is handled, and the fragment does the work.
        if (buttonID == AppResources.Ids.diagfrag_problemreport) {
            //send problem report
            fragment.sendProblemReport();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get parameters
        Bundle extras = getIntent().getExtras();
        // Launch extras win over saved state. When neither is present, fields keep their defaults.
        if (extras != null) {
            debug = extras.getBoolean("debug", false);
            prefTag = extras.getString("prefTag");
            showAdMob = extras.getBoolean("showadmob", false);
            showTimeDiag = extras.getBoolean("showtimediag", false);
            parentPackageName = extras.getString("parentapppackagename");
            parentVersion = extras.getString("parentappversion");
            appFullName = extras.getString("appfullname");
            // extraLibVersions is null when the key is absent and is passed on unchanged.
            extraLibVersions = extras.getStringArray("extralibver");
            buttonBg = extras.getInt("buttonbg");
        } else if (savedInstanceState != null) {
            debug = savedInstanceState.getBoolean("debug", false);
            prefTag = savedInstanceState.getString("prefTag");
            showAdMob = savedInstanceState.getBoolean("showadmob", false);
            showTimeDiag = savedInstanceState.getBoolean("showtimediag", false);
            parentPackageName = savedInstanceState.getString("parentapppackagename");
            parentVersion = savedInstanceState.getString("parentappversion");
            appFullName = savedInstanceState.getString("appfullname");
            extraLibVersions = savedInstanceState.getStringArray("extralibver");
            buttonBg = savedInstanceState.getInt("buttonbg");
        }

        //init preference
        initPrefs();

        //set content view
        setContentView(AppResources.Layouts.singlefragment);

        //check toolbar
        Toolbar toolbar = (Toolbar) findViewById(AppResources.Ids.fragment_toolbar);
        // The toolbar is optional in the layout. The action bar calls below expect one from this
        // toolbar or from the theme.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        //get action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(appFullName);

        //check state
        if (savedInstanceState == null) {
            //init fragment
            fragment = new DeviceDiagFragment();

            //set arguments
            Bundle args = new Bundle();
            // The fragment is created only on first creation and gets every setting as an
            // argument. After recreation the framework restores it and it is found by the "main"
            // tag.
            args.putString("prefTag", prefTag);
            args.putBoolean("debug", debug);
            args.putBoolean("showtimediag", showTimeDiag);
            args.putBoolean("showadmob", showAdMob);
            args.putString("parentapppackagename", parentPackageName);
            args.putString("parentappversion", parentVersion);
            args.putString("appfullname", appFullName);
            args.putStringArray("extralibver", extraLibVersions);
            args.putInt("buttonbg", buttonBg);
            fragment.setArguments(args);

            //add fragment
            getSupportFragmentManager().beginTransaction().add(AppResources.Ids.common_fragment, fragment, "main").commitAllowingStateLoss();
            // Forces the add to run now, so the fragment is attached before the options menu asks
            // it for text.
            getSupportFragmentManager().executePendingTransactions();
        } else {
            //get fragment
            fragment = (DeviceDiagFragment) getSupportFragmentManager().findFragmentByTag("main");
        }
    }

    /**
     * The menu must contain action_share backed by a ShareActionProvider. The share intent is set
     * once here, so it carries the diagnostics text as it stood when the menu was created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate menu
        getMenuInflater().inflate(AppResources.Menus.fragment_menu, menu);

        //get ShareActionProvider
        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(AppResources.Ids.action_share));

        //set share intent
        shareActionProvider.setShareIntent(createShareIntent());

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (debug)
            Log.d(getClass().toString(), String.format("onOptionsItemSelected - ItemID = %d", item.getItemId()));

        // After finish, the item is still passed to super and super's result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so these saved values overwrite what onCreate read.
        super.onRestoreInstanceState(savedInstanceState);

        //restore saved instance states
        debug = savedInstanceState.getBoolean("debug");
        prefTag = savedInstanceState.getString("prefTag");
        showAdMob = savedInstanceState.getBoolean("showadmob");
        showTimeDiag = savedInstanceState.getBoolean("showtimediag");
        parentPackageName = savedInstanceState.getString("parentapppackagename");
        parentVersion = savedInstanceState.getString("parentappversion");
        appFullName = savedInstanceState.getString("appfullname");
        extraLibVersions = savedInstanceState.getStringArray("extralibver");
        buttonBg = savedInstanceState.getInt("buttonbg");
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        // The keys match those read in onCreate and onRestoreInstanceState, and must stay in sync
        // with them.
        super.onSaveInstanceState(savedInstanceState);

        //save instance states
        savedInstanceState.putBoolean("debug", debug);
        savedInstanceState.putString("prefTag", prefTag);
        savedInstanceState.putBoolean("showadmob", showAdMob);
        savedInstanceState.putBoolean("showtimediag", showTimeDiag);
        savedInstanceState.putString("parentapppackagename", parentPackageName);
        savedInstanceState.putString("parentappversion", parentVersion);
        savedInstanceState.putString("appfullname", appFullName);
        savedInstanceState.putStringArray("extralibver", extraLibVersions);
        savedInstanceState.putInt("buttonbg", buttonBg);
    }

}
