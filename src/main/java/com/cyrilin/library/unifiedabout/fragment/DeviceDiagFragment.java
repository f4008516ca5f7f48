/*
 * Collects device, display, time and package details into two flat label/value string lists, and
 * renders each pair as a row with a divider under it in one of two LinearLayouts. onCreateView
 * reads its settings from the arguments Bundle and finds the containers and shared layout params.
 * Each onResume then rebuilds both lists and their rows through populateHardwareInfo and
 * populatePackageInfo. getDiagnosticsText flattens the same lists into "[label] value" lines, and
 * sendProblemReport mails that text through a chooser. Three cards are hidden on pause; on resume
 * the first one animates in, and the end of its animation starts the other two.
 */
package com.cyrilin.library.unifiedabout.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milanor.library.VersionInfo;
import com.milanor.library.holidays.HolidayCalendar;
import com.cyrilin.library.unifiedabout.AppResources;
import com.cyrilin.library.unifiedabout.DeviceUtils;
import com.cyrilin.library.unifiedpref.PrefStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings({"UnusedDeclaration", "TryFinallyCanBeTryWithResources"})
public class DeviceDiagFragment extends Fragment {

  // Holds the hardware rows. It stays null until onCreateView finds it, and while it is null
  // populateHardwareInfo only logs.
  private LinearLayout mLinearLayoutHardware;
  private LinearLayout mLinearLayoutPackage;

  // Set from the "debug" argument. It adds a Debug row and turns on logging of null containers and
  // of swallowed exceptions.
  private boolean debugMode;

  // Applied to all four sides of every row that addInfoRow builds.
  private int padding;
  // These three params objects are created once in onCreateView and shared by every row.
  // wrapContent is wrap width by match height, matchParent is match width by wrap height, and
  // fillParent matches both.
  private ViewGroup.LayoutParams wrapContent;
  private ViewGroup.LayoutParams matchParent;
  private ViewGroup.LayoutParams fillParent;

  private PrefStore prefs;
  private String prefTag;
  // Entries alternate between label and value: each even index is a label and the next odd index
  // is its value. The size must stay even, because the two-step loops read get(i + 1).
  private ArrayList<String> mHardwareInfo;
  private ArrayList<String> mPackageInfo;
  private boolean showTimeDiag;
  private boolean showAdMob;
  private String parentAppVersion;
  private String parentPackageName;
  private String appFullName;
  // Comes from the "extralibver" argument as label, version pairs that are appended to the package
  // list. An unpaired last entry is ignored.
  private String[] extraLibVersions;
  private int buttonbg;

  private View card1;
  private View card2;
  private View card3;

  // Field initialisers run when the fragment object is constructed, so both calendars hold that
  // moment.
  private Calendar hkCalendar = new GregorianCalendar(TimeZone.getTimeZone("Hongkong"));
  private Calendar deviceCalendar = new GregorianCalendar(TimeZone.getDefault());
  // Time of day packed as an HHMM integer. For example, 14:05 gives 14 * 100 + 5 = 1405, and 09:05
  // gives 905 with no leading zero. The value is fixed at construction, so later resumes show the
  // same number.
  private int hk_time = (hkCalendar.get(Calendar.HOUR_OF_DAY) * 100) + hkCalendar.get(Calendar.MINUTE);
  private int device_time = (deviceCalendar.get(Calendar.HOUR_OF_DAY) * 100) + deviceCalendar.get(Calendar.MINUTE);

  public DeviceDiagFragment() {
    // No-args constructor required
  }

  // Appends one row to the given layout (label on the left, value aligned right), then a one-pixel
  // divider. It returns the same layout it was given, and the callers assign that back to their
  // field.
  private LinearLayout addInfoRow(LinearLayout linearLayout, String name, String value) {
    LinearLayout rowLayout = new LinearLayout(getActivity());
    {
      rowLayout.setLayoutParams(matchParent);
    }
    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
    rowLayout.setPadding(padding, padding, padding, padding);
    rowLayout.setBackgroundColor(Color.TRANSPARENT);

    TextView labelView = new TextView(getActivity());
    {
      labelView.setLayoutParams(wrapContent);
      labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
    }
    labelView.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
    labelView.setText(name);

    TextView valueView = new TextView(getActivity());
    {
      valueView.setLayoutParams(fillParent);
    }
    valueView.setGravity(Gravity.RIGHT);
    valueView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
    valueView.setText(value);

    ImageView dividerView = new ImageView(getActivity());
    {
      dividerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }
    dividerView.setBackgroundColor(getResources().getColor(AppResources.Colors.material_black_dividers)); // line to separate each row

    rowLayout.addView(labelView);
    rowLayout.addView(valueView);

    linearLayout.addView(rowLayout);
    linearLayout.addView(dividerView);

    return linearLayout;
  }

  // Packed codes are split by decimal position and the last three digits are dropped. Below
  // 1000000 the number is printed as is, so 123 gives "123". For 8487000: major = 8, minor =
  // 487000 / 100000 = 4, patch = 87000 / 1000 = 87, giving "8.4.87".
  private String formatVersionCode(int versionCode) {
    String formattedVersion;
    if (versionCode < 1000000) {
      formattedVersion = Integer.toString(versionCode);
    } else {
      int major = versionCode/1000000;
      // The remainder is below 1000000, so minor is always a single digit from 0 to 9.
      int minor = (versionCode - (major * 1000000))/100000;
      int patch = (versionCode - (major * 1000000) - (minor * 100000))/1000;
      formattedVersion = String.format("%d.%d.%d", major, minor, patch);
    }
    return formattedVersion;
  }

  // Clears the old rows first, so repeated resumes don't stack duplicate rows. It then rebuilds
  // the list so the values are current, and adds one row per label/value pair.
  private void populateHardwareInfo() {
    if (mLinearLayoutHardware != null) {
      mLinearLayoutHardware.removeAllViews();
      buildHardwareInfo();
      if (mHardwareInfo != null) {
        int hardwareCount = mHardwareInfo.size();
        // Steps by two: i is the label and i + 1 is its value.
        for (int i = 0; i < hardwareCount; i += 2) {
          mLinearLayoutHardware = addInfoRow(mLinearLayoutHardware, mHardwareInfo.get(i), mHardwareInfo.get(i + 1));
        }
      }
      // Replays the container's layout animation over the rows just added.
      mLinearLayoutHardware.startLayoutAnimation();
    } else {
      if (debugMode) {
        Log.e(getClass().toString(), "mLinearLayoutHardware is null");
      }
    }
  }

  // Always starts a fresh list. Ten fixed pairs come first, then six time pairs when showTimeDiag
  // is set, then the Debug pair when debugMode is set, so the size is always even.
  private void buildHardwareInfo() {
    mHardwareInfo = new ArrayList<>();

    mHardwareInfo.add("Device name");
    mHardwareInfo.add(DeviceUtils.getDeviceName());

    mHardwareInfo.add("Android version");
    mHardwareInfo.add(String.format("%s (API %s)", DeviceUtils.getAndroidVersion(), DeviceUtils.getSdkVersion()));

    mHardwareInfo.add("OpenGL ES version");
    mHardwareInfo.add(DeviceUtils.getGlEsVersion(getActivity()));

    mHardwareInfo.add("SIM card");
    mHardwareInfo.add(DeviceUtils.hasSimCard(getActivity()) ? "Available" : "Unavailable");

    mHardwareInfo.add("GPS");
    mHardwareInfo.add(DeviceUtils.hasGpsFeature(getActivity()) ? "Available" : "Unavailable");

    mHardwareInfo.add("External storage state");
    mHardwareInfo.add(DeviceUtils.getExternalStorageState());

    mHardwareInfo.add("Preferred locale");
    mHardwareInfo.add(DeviceUtils.getLocale());

    mHardwareInfo.add("Screen size");
    // Combines size and density names, for example "Normal (XHDPI)".
    mHardwareInfo.add(String.format("%s (%s)", getScreenSizeName(), getScreenDensityName()));

    mHardwareInfo.add("Screen scale factor");
    mHardwareInfo.add(Float.toString(DeviceUtils.getScreenDensity(getActivity())));

    mHardwareInfo.add("Screen orientation");
    mHardwareInfo.add(getScreenOrientationName());

    if (showTimeDiag) {
      HolidayCalendar holidayCalendar = new HolidayCalendar(); // HK calendar

      mHardwareInfo.add("Device Time zone");
      mHardwareInfo.add(TimeZone.getDefault().getDisplayName(Locale.ENGLISH));

      mHardwareInfo.add("Device time");
      // Both times come from the fields computed at construction, not from the moment this list is
      // built.
      mHardwareInfo.add(Integer.toString(device_time));

      mHardwareInfo.add("GMT+8 time");
      mHardwareInfo.add(Integer.toString(hk_time));

      mHardwareInfo.add("isSaturday");
      mHardwareInfo.add(holidayCalendar.isSaturday() ? "Yes" : "No");

      mHardwareInfo.add("isSunday");
      mHardwareInfo.add(holidayCalendar.isSunday() ? "Yes" : "No");

      mHardwareInfo.add("isHKPublicHoliday");
      mHardwareInfo.add(holidayCalendar.isHolidayToday() ? "Yes" : "No");
    }

    if (debugMode) {
      mHardwareInfo.add("Debug");
      mHardwareInfo.add("True");
    }
  }

  // Follows the same clear, rebuild and add-rows sequence as populateHardwareInfo, using the
  // package list and container.
  private void populatePackageInfo() {
    if (mLinearLayoutPackage != null) {
      mLinearLayoutPackage.removeAllViews();
      buildPackageInfo();
      if (mPackageInfo != null) {
        int packageCount = mPackageInfo.size();

        for (int i = 0; i < packageCount; i += 2) {
          mLinearLayoutPackage = addInfoRow(mLinearLayoutPackage, mPackageInfo.get(i), mPackageInfo.get(i + 1));
        }
      }
      mLinearLayoutPackage.startLayoutAnimation();
    } else {
      if (debugMode) {
        Log.e(getClass().toString(), "mLinearLayoutPackage is null");
      }
    }
  }

  // Order of pairs: parent package name with the parent app version, then the library versions and
  // the build string, then the Play services pairs when showAdMob is set, then the extra library
  // pairs.
  private void buildPackageInfo() {
    mPackageInfo = new ArrayList<>();

    mPackageInfo.add(parentPackageName);
    mPackageInfo.add(parentAppVersion);

    mPackageInfo.add("Common Library");
    mPackageInfo.add(VersionInfo.getVersion());

    mPackageInfo.add("UI Kit");
    mPackageInfo.add(com.cyrilin.library.uikit.VersionInfo.getVersion());

    mPackageInfo.add("UnifiedAboutHD");
    mPackageInfo.add(getString(AppResources.Strings.unifiedabouthd_build));

    // Google Play Service

    if (showAdMob) {
      mPackageInfo.add("Required Google Play Service");
      mPackageInfo.add(formatVersionCode(getResources().getInteger(AppResources.Integers.google_play_services_version)));

      mPackageInfo.add("Google Play Service Installed");
      try {
        // Looks up the installed Play services package with flags 0. If it isn't installed,
        // NameNotFoundException adds "Error" as the value, so the pair stays complete.
        PackageInfo playServicesInfo = getActivity().getPackageManager().getPackageInfo("com.google.android.gms", 0);
        mPackageInfo.add(formatVersionCode(playServicesInfo.versionCode));
      } catch (PackageManager.NameNotFoundException e) {
        mPackageInfo.add("Error");
      }
    }

    if (extraLibVersions != null) {
      // Stops at length - 1 so that count + 1 is always in range. A length-5 array gives pairs
      // from indexes 0-1 and 2-3 and drops index 4; an empty array adds nothing.
      for (int count = 0; count < extraLibVersions.length - 1; count += 2) {
        mPackageInfo.add(extraLibVersions[count]);
        mPackageInfo.add(extraLibVersions[count + 1]);
      }
    }
  }

  // Any rotation value other than the four Surface constants gives "Unknown".
  private String getScreenOrientationName() {
    String name;
    switch (DeviceUtils.getDisplayRotation(getActivity())) {
      case Surface.ROTATION_0:
        name = "No rotation";
        break;
      case Surface.ROTATION_90:
        name = "90 degrees";
        break;
      case Surface.ROTATION_180:
        name = "180 degrees";
        break;
      case Surface.ROTATION_270:
        name = "270 degrees";
        break;
      default:
        name = "Unknown";
    }
    return name;
  }

  // Only exact matches of the listed density constants get a name. Any other dpi value, such as
  // 420, gives "Undefined".
  private String getScreenDensityName() {
    String name;
    switch (DeviceUtils.getScreenDensityDpi(getActivity())) {
      case DisplayMetrics.DENSITY_HIGH:
        name = "HDPI";
        break;
      case DisplayMetrics.DENSITY_LOW:
        name = "LDPI";
        break;
      case DisplayMetrics.DENSITY_MEDIUM:
        name = "MDPI";
        break;
      case DisplayMetrics.DENSITY_TV:
        name = "TV";
        break;
      case DisplayMetrics.DENSITY_XHIGH:
        name = "XHDPI";
        break;
      case DisplayMetrics.DENSITY_XXHIGH:
        name = "XXHDPI";
        break;
      case DisplayMetrics.DENSITY_XXXHIGH:
        name = "XXXHDPI";
        break;
      default:
        name = "Undefined";
    }
    return name;
  }

  // Any value other than the four size constants, such as SCREENLAYOUT_SIZE_UNDEFINED, falls
  // through to "Undefined".
  private String getScreenSizeName() {
    String name;
    switch (DeviceUtils.getScreenLayoutSize(getActivity())) {
      case Configuration.SCREENLAYOUT_SIZE_LARGE:
        name = "Large";
        break;
      case Configuration.SCREENLAYOUT_SIZE_NORMAL:
        name = "Normal";
        break;
      case Configuration.SCREENLAYOUT_SIZE_SMALL:
        name = "Small";
        break;
      case Configuration.SCREENLAYOUT_SIZE_XLARGE:
        name = "XLarge";
        break;
      default:
        name = "Undefined";
    }
    return name;
  }

  // Builds a plain-text ACTION_SEND intent with one fixed recipient, a subject made of appFullName
  // and parentAppVersion followed by "problem report", and the diagnostics text with its report
  // prefix as the body, then shows it through a chooser. Any exception here is swallowed, and its
  // stack trace is printed only in debug mode.
  public final void sendProblemReport() {
    try {
      Intent emailIntent = new Intent(Intent.ACTION_SEND);
      emailIntent.setType("text/plain");
      emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
      emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s %s problem report", appFullName, parentAppVersion));
      emailIntent.putExtra(Intent.EXTRA_TEXT, getDiagnosticsText(true));
      startActivity(Intent.createChooser(emailIntent, getString(AppResources.Strings.unifiedabouthd_tagSendMail)));
    } catch (Exception e) {
      if (debugMode) {
        e.printStackTrace();
      }
    }
  }

  public final String getDiagnosticsText(boolean prefixReportIssues) {
    String finalText = "";

    if (prefixReportIssues) {
      finalText += getString(AppResources.Strings.devicediag_describe);
      finalText += "\n\n\n\n\n\n==========================================\n";
    }

    // If a list is still null, it is built and the method calls itself. The result replaces
    // finalText instead of being appended, so the prefix added above is dropped and appears only
    // once. At most two nested calls happen, one per list.
    if (mHardwareInfo == null) {
      buildHardwareInfo();
      finalText = getDiagnosticsText(prefixReportIssues);
    } else {
      if (mPackageInfo == null) {
        buildPackageInfo();
        finalText = getDiagnosticsText(prefixReportIssues);
      } else {
        // Each pair becomes one line, for example "[GPS] Available".
        int hardwareCount = mHardwareInfo.size();
        for (int i = 0; i < hardwareCount; i += 2) {
          finalText += String.format("[%s] %s\n", mHardwareInfo.get(i), mHardwareInfo.get(i + 1));
        }
        int packageCount = mPackageInfo.size();
        for (int i = 0; i < packageCount; i += 2) {
          finalText += String.format("[%s] %s\n", mPackageInfo.get(i), mPackageInfo.get(i + 1));
        }
      }
    }

    return finalText;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // getArguments() must be non-null here. Missing boolean keys default to false, and missing
    // string or array keys come back null.
    prefTag = getArguments().getString("prefTag");
    debugMode = getArguments().getBoolean("debug", false);

    showTimeDiag = getArguments().getBoolean("showtimediag", false);
    showAdMob = getArguments().getBoolean("showadmob", false);
    parentPackageName = getArguments().getString("parentapppackagename");
    parentAppVersion = getArguments().getString("parentappversion");
    appFullName = getArguments().getString("appfullname");
    extraLibVersions = getArguments().getStringArray("extralibver");
    buttonbg = getArguments().getInt("buttonbg");

    prefs = new PrefStore(getActivity().getApplicationContext(), prefTag, Context.MODE_PRIVATE);

    View rootView = inflater.inflate(AppResources.Layouts.fragment_devicediag, container, false);

    mLinearLayoutHardware = (LinearLayout) rootView.findViewById(AppResources.Ids.linearlayout_hardware);
    mLinearLayoutPackage = (LinearLayout) rootView.findViewById(AppResources.Ids.linearlayout_package);
    // A missing "buttonbg" key reads as 0.
    rootView.findViewById(AppResources.Ids.diagfrag_problemreport).setBackgroundResource(buttonbg);
    // The keyline padding in pixels, as setPadding takes it: a 16dp dimension on a density-2.0
    // screen gives 32; any fraction is truncated.
    padding = (int) getResources().getDimension(AppResources.Dimens.material_metric_keyline_padding);

    // These are shared by every row addInfoRow builds, so they must exist before onResume first
    // populates the containers.
    wrapContent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    matchParent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    fillParent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    card1 = rootView.findViewById(AppResources.Ids.devicediag_card1);
    card2 = rootView.findViewById(AppResources.Ids.devicediag_card2);
    card3 = rootView.findViewById(AppResources.Ids.devicediag_card3);

    return rootView;
  }

  // Visibility of card switched to visible ONLY IN onResume()

  @Override
  public final void onPause() {
    super.onPause();
    // All three cards are hidden so the resume sequence starts each of them from hidden.
    card1.setVisibility(View.GONE);
    card2.setVisibility(View.GONE);
    card3.setVisibility(View.GONE);
  }

  @Override
  public final void onResume() {
    super.onResume();
    // The rows are rebuilt before any card is shown, so the displayed values reflect this resume.
    populateHardwareInfo();
    populatePackageInfo();
    card1.setVisibility(View.VISIBLE);
    final Animation rotateScale = AnimationUtils.loadAnimation(getActivity(), AppResources.Anims.karn_pushupin);
    rotateScale.setStartOffset(400);

    // This one Animation object, with no start offset, is started on both card2 and card3, so the
    // two cards animate together.
    final Animation rotateScale2 = AnimationUtils.loadAnimation(getActivity(), AppResources.Anims.karn_pushupin);
    rotateScale.setAnimationListener(new Animation.AnimationListener() {

      // Runs when card1's animation ends, so cards two and three appear only after the first has
      // finished.
      @Override public void onAnimationEnd(Animation animation) {
        card2.setVisibility(View.VISIBLE);
        card2.startAnimation(rotateScale2);
        card3.setVisibility(View.VISIBLE);
        card3.startAnimation(rotateScale2);
      }

      @Override public void onAnimationRepeat(Animation animation) {
       // Do nothing
      }

      @Override public void onAnimationStart(Animation animation) {
        // Do nothing
      }
    });

    card1.startAnimation(rotateScale);
  }
}
