/*
 * Builds a diagnostics screen that lists device facts and component versions as key/value rows,
 * and can send the same facts as text through a share menu or a problem-report email. Each collect
 * method fills a flat list in which even indices hold labels and the next index holds the value.
 * The matching fill method clears its layout and turns each pair into a row through addRow, and
 * getDiagnosticText turns both lists into "[label] value" lines. onCreate reads the settings from
 * the intent or the saved state, sets the layout and builds the shared row layout parameters in
 * initViews; onResume rebuilds both lists and layouts. For non-paid users with an ad unit id, an
 * interstitial is loaded at creation and shown when the screen stops.
 */
package com.cyrilin.backstage.custserv;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.milanor.library.VersionInfo;
import com.milanor.library.share.ShareUtils;
import com.milanor.library.holidays.HolidayCalendar;
import com.cyrilin.library.unifiedabout.AppResources;
import com.cyrilin.library.unifiedabout.DeviceUtils;
import com.cyrilin.library.unifiedpref.PrefStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class CustServActivity extends AppCompatActivity {

    private PrefStore prefs;

    private boolean debug;

    private String prefTag;

    private ShareActionProvider shareActionProvider;
    private LinearLayout hardwareLayout;
    private LinearLayout packageLayout;
    /**
     * Flat label/value list: index 0 is a label, index 1 its value, and so on; its length is
     * always even, because every add of a label is followed by its value.
     */
    private ArrayList<String> hardwareInfo;
    private ArrayList<String> packageInfo;
    /**
     * Row padding in pixels, and together with the three layout params below it is set in
     * initViews; addRow reads all four, so rows must not be built before initViews runs.
     */
    private int keylinePadding;
    private ViewGroup.LayoutParams rowLayoutParams;
    private ViewGroup.LayoutParams leftLayoutParams;
    private ViewGroup.LayoutParams rightLayoutParams;
    /**
     * Clock for the "Hongkong" time zone ID, reported under the GMT+8 time label.
     */
    private Calendar hongKongCalendar = new GregorianCalendar(TimeZone.getTimeZone("Hongkong"));
    private Calendar localCalendar = new GregorianCalendar(TimeZone.getDefault());
    /**
     * Computed once, when the activity object is constructed, as hours * 100 + minutes with no
     * leading zero: 14:05 gives 1405 and 09:07 gives 907. It is not refreshed on later resumes.
     */
    private int hongKongTime = hongKongCalendar.get(Calendar.HOUR_OF_DAY) * 100 + hongKongCalendar.get(Calendar.MINUTE);
    private int localTime = localCalendar.get(Calendar.HOUR_OF_DAY) * 100 + localCalendar.get(Calendar.MINUTE);

    private boolean showAdmob;
    private boolean showTimeDiag;
    private String parentAppPackageName;
    private String parentAppVersion;
    private String appFullName;
    private String[] extraLibVer;

    private InterstitialAd interstitialAd;
    private String interAdId;
    /**
     * When true, showInterstitial returns early and onCreate builds no ad object.
     */
    private boolean paidUser = false;
    private String bannerAdId;
    private int buttonBg;

    /**
     * Appends one row and then a 1-pixel divider to the given layout: the label sits on the left
     * at its own width, and the value fills the rest and is right-aligned. It returns the same
     * layout it was given, so the callers' reassignment leaves the field pointing at the same
     * view.
     */
    private LinearLayout addRow(LinearLayout linearLayout, String key, String value) {
        LinearLayout linearLayoutRow = new LinearLayout(this);
        linearLayoutRow.setLayoutParams(this.rowLayoutParams);
        linearLayoutRow.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutRow.setPadding(this.keylinePadding, this.keylinePadding, this.keylinePadding, this.keylinePadding);
        linearLayoutRow.setBackgroundColor(Color.TRANSPARENT);

        TextView columnKey = new TextView(this);
        columnKey.setLayoutParams(this.leftLayoutParams);
        columnKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        columnKey.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        columnKey.setText(key);

        TextView columnValue = new TextView(this);
        columnValue.setLayoutParams(this.rightLayoutParams);
        columnValue.setGravity(Gravity.RIGHT);
        columnValue.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        columnValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        columnValue.setText(value);

        ImageView imageViewSplitter = new ImageView(this);
        // A height of 1 in LayoutParams is in pixels, so the divider is one pixel thick at any
        // density.
        imageViewSplitter.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1));
        imageViewSplitter.setBackgroundColor(getResources()
                .getColor(AppResources.Colors.material_black_dividers));

        linearLayoutRow.addView(columnKey);
        linearLayoutRow.addView(columnValue);
        linearLayout.addView(linearLayoutRow);
        linearLayout.addView(imageViewSplitter);

        return linearLayout;
    }

    /**
     * Codes below 1000000 are shown as plain numbers. Above that, the millions are the first part,
     * the next digit the second, and the next two digits the third, while the last three digits
     * are dropped. Example: 12345678 gives major 12 and remainder 345678; 345678 / 100000 = 3
     * leaves 45678; 45678 / 1000 = 45; the result is "12.3.45".
     */
    private String formatVersion(int versionCode) {
        if (versionCode < 1000000) {
            return Integer.toString(versionCode);
        }

        int versionMajor = versionCode / 1000000;
        int remainder = versionCode - versionMajor * 1000000;
        int versionMidium = remainder / 100000;
        remainder = remainder - versionMidium * 100000;
        int versionMinor = remainder / 1000;

        return String.format("%d.%d.%d", versionMajor, versionMidium, versionMinor);
    }

    /**
     * Must run after setContentView, since it looks up views from the inflated layout. It also
     * sets the problem-report button background to the passed resource id.
     */
    private void initViews() {
        this.hardwareLayout = (LinearLayout) findViewById(AppResources.Ids.linearlayout_hardware);
        this.packageLayout = (LinearLayout) findViewById(AppResources.Ids.linearlayout_package);
        findViewById(AppResources.Ids.diagfrag_problemreport).setBackgroundResource(buttonBg);

        // The dimension in pixels, as setPadding takes it. Example: 16dp at density 2.0 gives a
        // padding of 32px.
        keylinePadding = (int) getResources().getDimension(
                AppResources.Dimens.material_metric_keyline_padding);
        rowLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The label column keeps its natural width, and the value column below takes the remaining
        // row width, which is where its right gravity aligns it.
        leftLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rightLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initPrefs() {
        this.prefs = new PrefStore(CustServActivity.this, this.prefTag);
        this.prefs.applySavedLocale(this);
    }

    private void fillHardwareLayout() {
        if (this.hardwareLayout == null) {
            if (debug) {
                Log.e(this.getClass().toString(), "mLinearLayoutHardware is null");
            }
        } else {
            // Clearing first keeps rows from piling up, since this runs on every onResume.
            this.hardwareLayout.removeAllViews();
            this.collectHardwareInfo();
            if (this.hardwareInfo == null) {
                return;
            }
            // Steps by two and reads i + 1, which relies on the list holding complete pairs.
            for (int i = 0, n = this.hardwareInfo.size(); i < n; i = i + 2) {
                this.hardwareLayout = addRow(this.hardwareLayout, this.hardwareInfo.get(i), this.hardwareInfo.get(i + 1));
            }
        }
    }

    private void collectHardwareInfo() {
        this.hardwareInfo = new ArrayList<>();

        // Each label is added directly before its value, which keeps the even/odd pairing that the
        // render and text loops rely on.
        this.hardwareInfo.add("Device name");
        this.hardwareInfo.add(DeviceUtils.getDeviceName());
        this.hardwareInfo.add("Android version");
        this.hardwareInfo.add(String.format("%s (API %s)",
                DeviceUtils.getAndroidVersion(), DeviceUtils.getSdkVersion()));
        this.hardwareInfo.add("OpenGL ES version");
        this.hardwareInfo.add(DeviceUtils.getGlEsVersion(this));
        this.hardwareInfo.add("SIM card");
        this.hardwareInfo.add(DeviceUtils.hasSimCard(this) ? "Available" : "Unavailable");
        this.hardwareInfo.add("GPS");
        this.hardwareInfo.add(DeviceUtils.hasGpsFeature(this) ? "Available" : "Unavailable");
        this.hardwareInfo.add("External storage state");
        this.hardwareInfo.add(DeviceUtils.getExternalStorageState());
        this.hardwareInfo.add("Preferred locale");
        this.hardwareInfo.add(DeviceUtils.getLocale());
        this.hardwareInfo.add("Screen size");
        // Combines the size class and density bucket, for example "Normal (XHDPI)".
        this.hardwareInfo.add(String.format("%s (%s)", getScreenSizeText(), getDensityText()));
        this.hardwareInfo.add("Screen scale factor");
        this.hardwareInfo.add(Float.toString(DeviceUtils.getScreenDensity(this)));
        this.hardwareInfo.add("Screen orientation");
        this.hardwareInfo.add(getRotationText());

        // Time and holiday rows are added only when the caller asked for them through the
        // showtimediag extra.
        if (showTimeDiag) {
            // Insert holiday info
            HolidayCalendar holidayCalendar = new HolidayCalendar();
            this.hardwareInfo.add("Device Time zone");
            this.hardwareInfo.add(TimeZone.getDefault().getDisplayName(Locale.ENGLISH));
            this.hardwareInfo.add("Device time");
            // These are the HHMM integers fixed at construction, so they show the time the screen
            // was created, not the time of this call.
            this.hardwareInfo.add(Integer.toString(this.localTime));
            this.hardwareInfo.add("GMT+8 time");
            this.hardwareInfo.add(Integer.toString(this.hongKongTime));
            this.hardwareInfo.add("isSaturday");
            this.hardwareInfo.add(holidayCalendar.isSaturday() ? "Yes" : "No");
            this.hardwareInfo.add("isSunday");
            this.hardwareInfo.add(holidayCalendar.isSunday() ? "Yes" : "No");
            this.hardwareInfo.add("isHKPublicHoliday");
            this.hardwareInfo.add(holidayCalendar.isHolidayToday() ? "Yes" : "No");
        }

        if (debug) {
            this.hardwareInfo.add("Debug");
            this.hardwareInfo.add("True");
        }
    }

    private void fillPackageLayout() {
        if (this.packageLayout == null) {
            if (debug) {
                Log.e(this.getClass().toString(), "mLinearLayoutPackage is null");
            }
        } else {
            this.packageLayout.removeAllViews();
            this.collectPackageInfo();
            if (this.packageInfo == null) {
                return;
            }
            for (int i = 0, n = this.packageInfo.size(); i < n; i = i + 2) {
                this.packageLayout = addRow(this.packageLayout, this.packageInfo.get(i), this.packageInfo.get(i + 1));
            }
        }
    }

    private void collectPackageInfo() {
        this.packageInfo = new ArrayList<>();

        // The first pair uses the parent app's package name as its label and the parent app's
        // version as its value, both taken from the intent extras.
        this.packageInfo.add(parentAppPackageName);
        this.packageInfo.add(parentAppVersion);
        this.packageInfo.add("Common Library");
        this.packageInfo.add(VersionInfo.getVersion());
        this.packageInfo.add("UI Kit");
        this.packageInfo.add(com.cyrilin.library.uikit.VersionInfo.getVersion());
        this.packageInfo.add("UnifiedAboutHD");
        this.packageInfo.add(CustServActivity.this.getString(AppResources.Strings.unifiedabouthd_build));

        if (showAdmob) {
            this.packageInfo.add("Required Google Play Service");
            // Both Play services rows pass through formatVersion, so the required and installed
            // versions are shown in the same dotted form.
            this.packageInfo.add(formatVersion(getResources().getInteger(AppResources.Integers.google_play_services_version)));
            this.packageInfo.add("Google Play Service Installed");
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo("com.google.android.gms", 0);
                this.packageInfo.add(formatVersion(pInfo.versionCode));
            } catch (PackageManager.NameNotFoundException e) {
                this.packageInfo.add("Error");
            }
        }

        if (extraLibVer != null) {
            // Reads the extra array as label/value pairs; the bound n - 1 keeps i + 1 in range, so
            // an odd trailing element is skipped. Example: length 5 yields pairs (0,1) and (2,3),
            // and element 4 is ignored.
            for (int i = 0, n = extraLibVer.length; i < n - 1; i = i + 2) {
                this.packageInfo.add(extraLibVer[i]);
                this.packageInfo.add(extraLibVer[i + 1]);
            }
        }
    }

    private String getRotationText() {
        String orientationText = "Unknown";
        // Maps the display rotation constant to text, and any value other than the four Surface
        // constants reads "Unknown".
        switch (DeviceUtils.getDisplayRotation(CustServActivity.this)) {
            case Surface.ROTATION_0:
                orientationText = "No rotation";
                break;
            case Surface.ROTATION_90:
                orientationText = "90 degrees";
                break;
            case Surface.ROTATION_180:
                orientationText = "180 degrees";
                break;
            case Surface.ROTATION_270:
                orientationText = "270 degrees";
                break;
            default:
                orientationText = "Unknown";
        }
        return orientationText;
    }

    private String getDensityText() {
        String densityText = "Undefined";
        // Only exact matches of these bucket constants get a name, and any other dpi value reads
        // "Undefined".
        switch (DeviceUtils.getScreenDensityDpi(this)) {
            case DisplayMetrics.DENSITY_HIGH:
                densityText = "HDPI";
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                densityText = "XHDPI";
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                densityText = "MDPI";
                break;

            case DisplayMetrics.DENSITY_LOW:
                densityText = "LDPI";
                break;

            case DisplayMetrics.DENSITY_XXHIGH:
                densityText = "XXHDPI";
                break;

            case DisplayMetrics.DENSITY_TV:
                densityText = "TV";
                break;

            case DisplayMetrics.DENSITY_XXXHIGH:
                densityText = "XXXHDPI";
                break;

            default:
                densityText = "Undefined";
                break;
        }
        return densityText;
    }

    private String getScreenSizeText() {
        String sizeText = "Undefined";
        // Maps the screen layout size class to text, and a class outside these four reads
        // "Undefined".
        switch (DeviceUtils.getScreenLayoutSize(this)) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                sizeText = "Large";
                break;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                sizeText = "Normal";
                break;

            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                sizeText = "Small";
                break;

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                sizeText = "XLarge";
                break;

            default:
                sizeText = "Undefined";
                break;
        }
        return sizeText;
    }

    /**
     * The share text carries no question header. It is built at the moment of the call, so a share
     * intent set earlier keeps the text from that time.
     */
    public final Intent createShareIntent() {
        return ShareUtils.createTextShareIntent(
                getString(AppResources.Strings.devicediag), getDiagnosticText(false));
    }

    /**
     * When either list is still null, it is collected and the method calls itself, and the result
     * of that call replaces the text built so far. The header therefore appears once. Example with
     * both lists null and a header requested: the outer call collects hardware and recurses, that
     * call collects packages and recurses again, and the innermost call returns the header
     * followed by every "[label] value" line. The depth is at most three.
     */
    public final String getDiagnosticText(boolean addQuestionHeader) {
        String diagnosticText = "";
        if (addQuestionHeader) {
            diagnosticText = diagnosticText + getString(AppResources.Strings.devicediag_describe);
            diagnosticText = diagnosticText + "\n\n\n\n\n\n==========================================\n";
        }

        if (hardwareInfo == null) {
            collectHardwareInfo();
            diagnosticText = getDiagnosticText(addQuestionHeader);
        } else if (this.packageInfo == null) {
            collectPackageInfo();
            diagnosticText = getDiagnosticText(addQuestionHeader);
        } else {
            for (int i = 0, n = this.hardwareInfo.size(); i < n; i = i + 2) {
                diagnosticText = diagnosticText + String.format("[%s] %s\n", this.hardwareInfo.get(i), this.hardwareInfo.get(i + 1));
            }
            for (int i = 0, n = this.packageInfo.size(); i < n; i = i + 2) {
                diagnosticText = diagnosticText + String.format("[%s] %s\n", this.packageInfo.get(i), this.packageInfo.get(i + 1));
            }
        }
        return diagnosticText;
    }

    /**
     * interstitialAd is created only when an id exists and the user has not paid, so these two
     * early returns keep it from being used when it was never built. An ad that has not finished
     * loading is not shown.
     */
    public void showInterstitial() {
        if (interAdId == null) {
            return;
        }
        if (paidUser) {
            return;
        }
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Opens a chooser for a plain-text send. The subject is the app name and version followed by
     * "problem report", and the body is the diagnostic text with the question header. Any
     * exception, such as a failure to start the chooser, is caught; its stack trace is printed
     * only in debug mode.
     */
    public final void sendProblemReport() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s %s problem report", this.appFullName, this.parentAppVersion));
            intent.putExtra(Intent.EXTRA_TEXT, this.getDiagnosticText(true));
            startActivity(Intent.createChooser(intent, getString(AppResources.Strings.unifiedabouthd_tagSendMail)));

        } catch (Exception exception) {
            if (debug) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Default layout click listener.
     */
    public void onClickListener(View view) {
        // The method is public, returns void and takes one View, the form Android needs for a
        // handler named by android:onClick.
        if (view.getId() == AppResources.Ids.diagfrag_problemreport) {
            sendProblemReport();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // A recreated activity keeps its launching intent, so when extras exist they win over the
        // saved bundle, which is read only when the intent had none.
        if (extras != null) {
            debug = extras.getBoolean("debug", false);
            prefTag = extras.getString("prefTag");
            showAdmob = extras.getBoolean("showadmob", false);
            showTimeDiag = extras.getBoolean("showtimediag", false);
            parentAppPackageName = extras.getString("parentapppackagename");
            parentAppVersion = extras.getString("parentappversion");
            appFullName = extras.getString("appfullname");
            extraLibVer = extras.getStringArray("extralibver");
            interAdId = extras.getString("interadid");
            paidUser = extras.getBoolean("paiduser", false);
            bannerAdId = extras.getString("banneradid");
            buttonBg = extras.getInt("buttonbg");
        } else if (savedInstanceState != null) {
            debug = savedInstanceState.getBoolean("debug", false);
            prefTag = savedInstanceState.getString("prefTag");
            showAdmob = savedInstanceState.getBoolean("showadmob", false);
            showTimeDiag = savedInstanceState.getBoolean("showtimediag", false);
            parentAppPackageName = savedInstanceState.getString("parentapppackagename");
            parentAppVersion = savedInstanceState.getString("parentappversion");
            interAdId = savedInstanceState.getString("interadid");
            bannerAdId = savedInstanceState.getString("banneradid");
            paidUser = savedInstanceState.getBoolean("paiduser", false);
            appFullName = savedInstanceState.getString("appfullname");
            extraLibVer = savedInstanceState.getStringArray("extralibver");
            buttonBg = savedInstanceState.getInt("buttonbg");
        }

        // Runs after prefTag is read, so the PrefStore opens the caller's preference set.
        this.initPrefs();
        this.setContentView(AppResources.Layouts.backstage_custserv);
        this.setSupportActionBar((Toolbar) findViewById(AppResources.Ids.fragment_toolbar));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);

        // The first ad request is issued here at creation; the listener's onAdClosed callback asks again.
        if (interAdId != null && !paidUser) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(interAdId);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        // Runs last, after setContentView, so that its view lookups find the inflated layout.
        this.initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResources.Menus.fragment_menu, menu);

        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(AppResources.Ids.action_share));
        // The share intent is built once, when the menu is created; if the lists are not yet
        // filled, getDiagnosticText collects them first.
        shareActionProvider.setShareIntent(this.createShareIntent());

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (debug) {
            Log.d(this.getClass().toString(), String.format("onOptionsItemSelected - ItemID = %d", item.getItemId()));
        }

        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onStart with the bundle from onSaveInstanceState; getBoolean without a
        // default gives false for any missing key.
        debug = savedInstanceState.getBoolean("debug");
        prefTag = savedInstanceState.getString("prefTag");
        showAdmob = savedInstanceState.getBoolean("showadmob");
        showTimeDiag = savedInstanceState.getBoolean("showtimediag");
        parentAppPackageName = savedInstanceState.getString("parentapppackagename");
        parentAppVersion = savedInstanceState.getString("parentappversion");
        appFullName = savedInstanceState.getString("appfullname");
        extraLibVer = savedInstanceState.getStringArray("extralibver");

        buttonBg = savedInstanceState.getInt("buttonbg");
        interAdId = savedInstanceState.getString("interadid");
        bannerAdId = savedInstanceState.getString("banneradid");
        paidUser = savedInstanceState.getBoolean("paiduser", false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.getSupportActionBar().setTitle(AppResources.Strings.backstage_contactsupport);

        // Both lists are collected again on each resume, so values such as orientation or storage
        // state reflect the moment the screen returns.
        this.fillHardwareLayout();
        this.fillPackageLayout();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every key written here is also read back in onCreate and onRestoreInstanceState, so a
        // rename has to change all three places.
        outState.putBoolean("debug", this.debug);
        outState.putString("prefTag", this.prefTag);
        outState.putBoolean("showadmob", this.showAdmob);
        outState.putBoolean("showtimediag", this.showTimeDiag);
        outState.putString("parentapppackagename", this.parentAppPackageName);
        outState.putString("parentappversion", this.parentAppVersion);
        outState.putString("appfullname", this.appFullName);
        outState.putStringArray("extralibver", this.extraLibVer);

        outState.putInt("buttonbg", buttonBg);
        outState.putString("interadid", interAdId);
        outState.putString("banneradid", bannerAdId);
        outState.putBoolean("paiduser", paidUser);
    }

    @Override
    public final void onStop() {
        // The ad is tried before the superclass stop runs; showInterstitial itself skips paid
        // users and screens without an ad id.
        this.showInterstitial();
        super.onStop();
    }

}
