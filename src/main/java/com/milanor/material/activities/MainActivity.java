/*
 * Runs the app's main screen: a navigation drawer whose entries either swap a tool fragment into
 * the R.id.fragment container or start another activity, plus banner and interstitial ads that are
 * set up only while the stored ad-removal flag is not "valid". loadPrefs fills the static prefs
 * and adRemoved, and it must run before setContentView because adRemoved picks the layout.
 * onResume repeats loadPrefs and setupDrawer, starts a billing check, runs an update check at most
 * once per Hong Kong calendar day, and opens the colour screen on the first resume only.
 * onUpdateResult stores the update check's result, and the drawer's new-version entry is shown
 * whenever the stored latest version is above the installed versionCode.
 */
package com.milanor.material.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Explode;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.milanor.material.Foundations;
import com.milanor.material.R;
import com.milanor.material.fragments.CardBuilderFragment;
import com.milanor.material.fragments.ColourMenuFragment;
import com.milanor.material.fragments.DpConverterFragment;
import com.milanor.material.fragments.IconSetFragment;
import com.milanor.material.fragments.StatePagerFragment;
import com.milanor.material.fragments.ThemeBuilderFragment;
import com.milanor.material.helpers.BillingConnection;
import com.milanor.material.helpers.PurchaseCheckHandler;
import com.milanor.material.update.MainUpdateHandler;
import com.milanor.material.update.UpdateChecker;
import com.cyrilin.backstage.coffee.CoffeeSponsorActivity;
import com.cyrilin.device.DeviceInfo;
import com.cyrilin.library.uikit.google.PlayServicesHelper;
import com.cyrilin.library.uikit.google.ToastAdListener;
import com.cyrilin.library.unifiedpref.PrefStore;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity {
    /**
     * Static and rebuilt by every loadPrefs call, so the last activity instance to load it decides
     * which PrefStore is in use.
     */
    private static PrefStore prefs;
    private boolean isDebug = false;
    private UpdateChecker versionChecker;
    /**
     * Today's date packed as yyyymmdd by updateVersionDate; it stays 0 if the calendar lookup
     * throws.
     */
    private int versionDate;
    /**
     * Saved and restored through instance state, so a recreated activity keeps the fragment it
     * restored instead of being reset to the colour screen.
     */
    private boolean initFragmentLoaded = false;
    /**
     * True only when the secure "removead" string equals "valid" (case ignored); it chooses the
     * layout and decides whether banner and interstitial ads are loaded, paused, resumed or
     * destroyed.
     */
    private boolean adRemoved = false;

    /**
     * Created and started in onResume, then disconnected and cleared in onPause, so at most one
     * connection exists per resume.
     */
    private BillingConnection backgroundTask = null;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    private AdView adView;
    private FrameLayout fragmentContainer;
    private InterstitialAd interstitialAd;

    /**
     * Closes the drawer before acting. Activity launches are wrapped in try blocks, so a failed
     * start only prints a stack trace. The listener returns true for every id it matches and false
     * for any other id.
     */
    private final NavigationView.OnNavigationItemSelectedListener navigationListener = new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            MainActivity.this.closeDrawer();
            int itemId = menuItem.getItemId();
            if (itemId == R.id.drawerAlertNewVersion || itemId == R.id.updateHeader) {
                Foundations.sendScreenView("Update Check");
                try {
                    MainActivity.this.startActivity(new Intent(MainActivity.this, UpdaterActivity.class));
                    MainActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (itemId == R.id.drawerTagLanguage) {
                // Language
                Foundations.sendScreenView("Change Language");
                try {
                    MainActivity.this.startActivity(new Intent(MainActivity.this, LanguageActivity.class));
                    MainActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    // Unlike the other entries, this one finishes the main activity after starting
                    // the language screen, so it is not left on the back stack.
                    MainActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (itemId == R.id.drawerTagAbout) {
                // About
                Foundations.sendScreenView("showUnifiedAboutHD");
                try {
                    MainActivity.this.startActivity(new Intent(MainActivity.this, AboutActivity.class));
                    MainActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (itemId == R.id.drawerTagTypography) {
                // Opens Typography tab
                MainActivity.this.showTypographyFragment();
                MainActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            } else if (itemId == R.id.drawerTagPalette) {
                // Opens Color tab
                MainActivity.this.showColorFragment();
                MainActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            } else if (itemId == R.id.actionThemeBuilder) {
                // Opens Theme Builder
                MainActivity.this.showThemeBuilderFragment();
                MainActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            } else if (itemId == R.id.actionCardBuilder) {
                // Opens Card Builder
                MainActivity.this.showCardBuilderFragment();
                MainActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            } else if (itemId == R.id.drawerTagDPPXConverter) {
                // Opens DP to PX converter
                MainActivity.this.showDPConverterFragment();
                MainActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            } else if (itemId == R.id.drawerTagMaterialIcons) {
                // Opens Material Icons reference
                MainActivity.this.showIconsetFragment();
                MainActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            } else if (itemId == R.id.tagAdRemoval) {
                // Opens VAS activity
                Foundations.sendScreenView("showVAS");
                MainActivity.this.openVasActivity();
            } else if (itemId == R.id.drawerTagSponsor) {
                // Shows the interstitial ad even when ads are removed
                Foundations.sendScreenView("showSponsor");
                // Passing true bypasses the adRemoved check, so paid users can still choose to see
                // the interstitial.
                MainActivity.this.showInterstitialAd(true);
            } else if (itemId == R.id.menu_donate) {
                // Show coffee sponsor activity
                Foundations.sendScreenView("showCoffee");
                Intent intent = new Intent(MainActivity.this.getApplicationContext(), CoffeeSponsorActivity.class);
                intent.putExtra("debug", MainActivity.this.isDebug);
                intent.putExtra("prefTag", MainActivity.this.getString(R.string.tag));
                intent.putExtra("appfullname", MainActivity.this.getString(R.string.appFullName));
                intent.putExtra("whitebuttonbg", R.drawable.flatbutton_green);
                intent.putExtra("apppackagename", "com.milanor.material");
                intent.putExtra("appversionname", R.string.version_name);
                intent.putExtra("interadid", MainActivity.this.getString(R.string.interad_unit_id));
                intent.putExtra("banneradid", MainActivity.this.getString(R.string.ad_unit_id));
                intent.putExtra("paiduser", MainActivity.this.adRemoved);
                try {
                    // If the sponsor activity cannot be resolved, nothing is shown, but the item
                    // still counts as handled.
                    MainActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            } else if (itemId == R.id.drawerTagKeyline) {
                Foundations.sendScreenView("showKeyline");
                // Open keyline activity
                try {
                    MainActivity.this.startActivity(new Intent(MainActivity.this, KeylineActivity.class));
                    MainActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Unknown ids are reported as not handled.
                return false;
            }
            return true;
        }
    };

    /**
     * Compares the stored "versionLatest" with the installed versionCode. The stored value
     * defaults to the current version, so nothing stored means no update; e.g. installed 42 with
     * stored 43 gives true. If the package lookup fails, currentVersion stays 0, so any stored
     * value above 0 counts as newer.
     */
    private boolean isNewVersionAvailable() {
        PackageInfo packageInfo;
        int currentVersion = 0;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int latestVersion = prefs.getInt("versionLatest", currentVersion);
        return (latestVersion > currentVersion);
    }

    /**
     * Packs the current date in the Hong Kong time zone as one int that checkForUpdate compares
     * with the stored "versionDate".
     */
    private void updateVersionDate() {
        try {
            TimeZone timeZone = TimeZone.getTimeZone("Hongkong");
            Calendar calendar = new GregorianCalendar(timeZone);

            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 1 is added to get 1 to 12.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // A month is at most 12 and a day at most 31, so month*100 + day stays below 10000 and
            // the fields never overlap; comparing the packed ints orders dates the same way.
            versionDate = (year * 10000)+ (month * 100)+ day;
        } catch (Exception ex) {
            if (isDebug) {
                Log.d("UpdateAppTime", ex.getMessage());
            }
        }
    }

    /**
     * Called from onCreate and again from every onResume, so each step has to be safe to repeat.
     */
    private void setupDrawer() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.fragment_toolbar);
        if (null != toolbar) {
            toolbar.setTitle(R.string.appFullName);
            setSupportActionBar(toolbar);
            drawerLayout = (DrawerLayout) findViewById(R.id.main_drawerlayout);

            // Sets up navigation view
            navigationView = (NavigationView) findViewById(R.id.main_navigationview);
            navigationView.invalidate();

            // Sets up App and navigation drawer, replacing the toggle of an earlier call
            drawerLayout.removeDrawerListener(drawerToggle);
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.tagDrawerOpened, R.string.tagDrawerClosed);
            drawerLayout.addDrawerListener(drawerToggle);
            navigationView.setNavigationItemSelectedListener(navigationListener);

            // Drawer header version details
            TextView textView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.drawerhead_version);
            textView.setText(String.format("%s %s", getString(R.string.unifiedabouthd_version), getString(R.string.version_name)));

            // This only ever turns the alert item on; nothing here hides it again.
            if (isNewVersionAvailable()) {
                navigationView.getMenu().findItem(R.id.drawerAlertNewVersion).setVisible(true);
            }
        } else {
            Log.e(getClass().getName(), "Failed creating toolbar, app exiting");
            onBackPressed();
        }
    }

    private void openDefaultFragment() {
        // Opens the colour fragment as the default screen
        showColorFragment();
    }

    /**
     * Runs on create and on every resume, so a change to the stored "removead" flag made while
     * another screen was open takes effect on return. It also reapplies the saved locale each
     * time.
     */
    private void loadPrefs() {
        prefs = new PrefStore(getApplicationContext(), getString(R.string.tag));
        prefs.applySavedLocale(this);
        String paidCheck = prefs.getSecureString(this, "removead");
        if (paidCheck.equalsIgnoreCase("valid")) {
            adRemoved = true;
        } else {
            adRemoved = false;
        }
    }

    /**
     * Contacts the update service only when the stored date differs from today's packed date. The
     * date is written only in onUpdateResult, so if no result arrives, the check runs again on the
     * next resume.
     */
    private void checkForUpdate() {
        if (prefs.getInt("versionDate", 0) != versionDate) {
            MainUpdateHandler updateHandler = new MainUpdateHandler(this);
            versionChecker = new UpdateChecker(this.isDebug, DeviceInfo.getInstance(getApplicationContext()).getDeviceProfile(), updateHandler, prefs.getSavedLocale().toString());
            versionChecker.checkForUpdate(getApplicationContext());
        }
    }

    private void openVasActivity() {
        try {
            MainActivity.this.startActivity(new Intent(MainActivity.this, VASActivity.class));
            MainActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every show*Fragment helper follows this pattern: a new fragment gets a "debug" argument and
     * replaces the contents of R.id.fragment under a fixed tag. commitAllowingStateLoss lets the
     * swap run even after state has been saved, and executePendingTransactions applies it at once,
     * so a lookup by tag finds it straight away.
     */
    private void showTypographyFragment() {
        StatePagerFragment f = new StatePagerFragment();
        Bundle b = new Bundle();
        b.putBoolean("debug", isDebug);
        f.setArguments(b);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out).replace(R.id.fragment, f, "TypographyFragment").commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    private void showThemeBuilderFragment() {
        ThemeBuilderFragment f = new ThemeBuilderFragment();
        Bundle b = new Bundle();
        b.putBoolean("debug", isDebug);
        f.setArguments(b);
        // onBackPressed finds this fragment through the "ThemeBuilderFragment" tag, so the two
        // strings must stay the same.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out).replace(R.id.fragment, f, "ThemeBuilderFragment").commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    private void showCardBuilderFragment() {
        CardBuilderFragment f = new CardBuilderFragment();
        Bundle b = new Bundle();
        b.putBoolean("debug", isDebug);
        f.setArguments(b);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out).replace(R.id.fragment, f, "CardBuilderFragment").commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    private void showDPConverterFragment() {
        DpConverterFragment f = new DpConverterFragment();
        Bundle b = new Bundle();
        b.putBoolean("debug", isDebug);
        f.setArguments(b);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out).replace(R.id.fragment, f, "DPConverterFragment").commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    private void showColorFragment() {
        ColourMenuFragment f = new ColourMenuFragment();
        Bundle b = new Bundle();
        b.putBoolean("debug", isDebug);
        f.setArguments(b);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out).replace(R.id.fragment, f, "ColorFragment").commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    private void showIconsetFragment() {
        IconSetFragment f = new IconSetFragment();
        Bundle b = new Bundle();
        b.putBoolean("debug", isDebug);
        f.setArguments(b);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out).replace(R.id.fragment, f, "IconsetFragment").commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Calls closeDrawers only when the start drawer is open.
     */
    public final void closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Stores today's date first, so no further check runs today, then the returned latest version.
     * navigationView is set only by setupDrawer, hence the null check. The second argument is not
     * read.
     */
    public final void onUpdateResult(int returnedVersion, String message) {
        prefs.putInt("versionDate", versionDate);
        prefs.putInt("versionLatest", returnedVersion);
        if ((null != navigationView) && (isNewVersionAvailable())) {
            navigationView.getMenu().findItem(R.id.drawerAlertNewVersion).setVisible(true);
            navigationView.invalidate();
        }
    }

    /**
     * If no interstitial is loaded yet, it shows a no-fill toast and starts a load, so a later
     * call can show the ad. onCreate requests an interstitial only when ads are not removed, so
     * for paid users the first sponsor tap only starts loading.
     */
    public void showInterstitialAd(boolean alwaysShow) {
        if (!adRemoved || alwaysShow) {
            try {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.tagAdNoFill), Toast.LENGTH_LONG).show();
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Google Play Services error dialog
            case 1001:
                // Cancelling the Play Services dialog closes this screen; any other result code
                // for that request is ignored.
                if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(this, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    /**
     * The back key first closes an open drawer. Next, an attached theme builder gets a chance to
     * consume it: a true result from dismissColorPicker means the colour picker was closed and
     * nothing else happens.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            boolean dismiss = true;
            if (getSupportFragmentManager().findFragmentByTag("ThemeBuilderFragment") != null) {
                dismiss = !((ThemeBuilderFragment) getSupportFragmentManager().findFragmentByTag("ThemeBuilderFragment")).dismissColorPicker();
            }

            if (dismiss) {
                super.onBackPressed();
                android.os.Process.killProcess(android.os.Process.myPid());
                this.finish();
                this.onStop();
            }
        }
    }

    /**
     * The content-transition feature has to be requested before content is added, which is why
     * these window calls come before super.onCreate and setContentView.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setExitTransition(new Explode());
        }

        super.onCreate(savedInstanceState);
        isDebug = this.getResources().getBoolean(R.bool.debug);

        // Load preferences and ad removal status
        loadPrefs();
        // adRemoved must already be set by loadPrefs here, because it picks the layout with or
        // without the ad view.
        if (!adRemoved) {
            setContentView(R.layout.layout_materialdrawer);
        } else {
            setContentView(R.layout.layout_materialdrawer_noad);
        }
        setupDrawer();
        onNewIntent(getIntent());

        // Setup Ads stuff
        adView = (AdView) findViewById(R.id.fragment_ad);

        // Get layout references
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment);

        // Sets up interstitial ad, reloaded after it is closed
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interad_unit_id));
        // After the interstitial is closed, the listener requests a new one, so the next
        // showInterstitialAd call can find it loaded.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        });
        // The non-short-circuit & evaluates both operands; banner and interstitial loads start
        // only when the ad view exists and ads are not removed.
        if ((adView != null) & !(adRemoved)) {
            // Enable banner and interstitial ads, with a toast ad listener in debug builds
            if (isDebug) {
                adView.setAdListener(new ToastAdListener(MainActivity.this));
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            final AdRequest interadRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(interadRequest);
        }

        // Sets the title only on a fresh start, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            try {
                getSupportActionBar().setTitle(R.string.appFullName);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }

        // Release notes, once for each installed version (RelNoteActivity records "versionRelNote")
        try {
            // For example, a first install reads the default 0, which is below any installed
            // versionCode, so the notes open. Once RelNoteActivity has stored the current code,
            // the notes stay closed until a higher versionCode is installed.
            if (prefs.getInt("versionRelNote", 0) < getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                startActivity(new Intent(this, RelNoteActivity.class));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Destroys the banner only when it was set up, which matches the condition used when it was
     * loaded.
     */
    @Override
    public final void onDestroy() {
        try {
            if ((adView != null) & !(adRemoved)) {
                adView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public final void onPause() {
        try {
            if ((adView != null) & !(adRemoved)) {
                adView.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Drops the billing connection that onResume created, so each resume starts from a fresh
        // connection.
        if (backgroundTask != null) {
            backgroundTask.disconnect();
            backgroundTask = null;
        }

        Foundations.dispatch();
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer's open or closed state once the restored state has
        // been applied.
        drawerToggle.syncState();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // If the saved bundle has no key, the default of false makes onResume open the colour
        // screen.
        initFragmentLoaded = savedInstanceState.getBoolean("mInitFragmentLoaded", false);
    }

    /**
     * Order matters here: the billing check starts, then prefs and adRemoved are reloaded before
     * the drawer and ad views are touched. The update check comes after updateVersionDate so it
     * compares against today's date.
     */
    @Override
    protected final void onResume() {
        if (isDebug) {
            Log.d(getClass().getName(), "onResume");
        }

        PurchaseCheckHandler billingHandler = new PurchaseCheckHandler(this);
        backgroundTask = new BillingConnection(this, this, isDebug, billingHandler, false);
        backgroundTask.execute();

        loadPrefs();

        super.onResume();
        setupDrawer();

        // if GooglePlayServices is unavailable, ads are not loaded
        boolean gms = PlayServicesHelper.checkPlayServices(this);

        if (gms) {
            //load ads only if google play service is available
            if ((adView != null) & !(adRemoved)) {
                adView.resume();
            } else if ((adView != null) & adRemoved) {
                // For paid users, a layout that still contains an ad view has it hidden.
                adView.setVisibility(View.GONE);
            }
        } else {
            if (isDebug) {
                Log.d(getClass().getName(), "Failed GMSCheck, app exiting");
            }
        }

        // Do once a day update
        updateVersionDate();
        checkForUpdate();

        // Setup drawer toggle, replacing the one setupDrawer registered
        drawerLayout.removeDrawerListener(drawerToggle);
        // Unlike the toggle built in setupDrawer, this one is not bound to the toolbar, and it is
        // the toggle that stays registered after resume.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.tagDrawerOpened, R.string.tagDrawerClosed);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // Runs only on the first resume of a fresh start; a recreated activity restores true and
        // keeps its restored fragment.
        if (!initFragmentLoaded) {
            // If we weren't doing any work, navigate to the default start screen
            openDefaultFragment();
            initFragmentLoaded = true;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("mInitFragmentLoaded", initFragmentLoaded);
        super.onSaveInstanceState(outState);
    }
}
