/*
 * Shows one typography sample layout, chosen by the "layoutid" argument, with a device-specs
 * section filled in on each resume. The layout id also picks the options menu: the embedded layout
 * gets its own menu and every other layout gets the general one. Export shares the capture area
 * when adsRemoved is set, otherwise a premium dialog appears, and a second item opens a web page
 * about fonts.
 */
package com.milanor.material.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.milanor.material.CustomTextView;
import com.milanor.material.HelperUtils;
import com.milanor.material.R;
import com.milanor.material.helpers.ViewShareTask;
import com.cyrilin.library.unifiedabout.DeviceUtils;
import com.cyrilin.library.unifiedabout.ScreenSize;
import com.cyrilin.library.unifiedpref.PrefStore;

public class TypographyFragment extends Fragment {

    // SharedPreferences stuff
    private static PrefStore prefs;
    // debug and purchase/ads
    private boolean debugMode = false;
    private boolean adsRemoved = false;
    /**
     * Read from the arguments in onCreateView, and used to inflate the view, to choose the menu
     * and in the export description.
     */
    private int layoutId;
    private View rootView;

    /**
     * @return a label for the device's screen size category
     */
    private String getScreenSizeName() {
        String name = "Undefined";
        // Only the four size classes get a name; any other value stays "Undefined".
        switch (DeviceUtils.getScreenLayoutSize(getActivity())) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                name = "Small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                name = "Normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                name = "Large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                name = "XLarge";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * @return a label for the device's screen density bucket
     */
    private String getScreenDensityName() {
        String name = "Undefined";
        // Only these dpi buckets are named. Other values, e.g. 420, stay "Undefined".
        switch (DeviceUtils.getScreenDensityDpi(getActivity())) {
            case DisplayMetrics.DENSITY_LOW:
                name = "LDPI";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                name = "MDPI";
                break;
            case DisplayMetrics.DENSITY_TV:
                name = "TV";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                name = "HDPI";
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
                break;
        }
        return name;
    }

    /**
     * adsRemoved is set only when the stored "removead" value equals "valid", ignoring case, and
     * debugMode comes from the boolean resource. The saved locale is applied first, so the strings
     * read afterwards use it.
     */
    private final void loadPreferences() {
        prefs = new PrefStore(getActivity(), getString(R.string.tag));
        prefs.applySavedLocale(getActivity());
        if (prefs.getSecureString(getActivity(), "removead").equalsIgnoreCase("valid")) {
            adsRemoved = true;
        } else {
            adsRemoved = false;
        }
        debugMode = getResources().getBoolean(R.bool.debug);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu,
                                    final MenuInflater inflater) {
        // Removes any items already in the menu before inflating the one that matches layoutId.
        menu.clear();
        // Inflate the main menu.
        if (layoutId == R.layout.typography_embedded) {
            inflater.inflate(R.menu.fragment_menu_typography_roboto, menu);
        } else {
            inflater.inflate(R.menu.fragment_menu_typography, menu);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container, final Bundle savedInstanceState) {
        // getArguments must be non-null and carry a "layoutid" int. If the key is missing, getInt
        // returns 0, which is not a layout resource.
        Bundle bundle = getArguments();
        loadPreferences();
        layoutId = bundle.getInt("layoutid");
        rootView = inflater.inflate(layoutId, container, false);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean processed = true;
        if (debugMode) {
            Log.d(getClass().getName(), String.format("onOptionsItemSelected. item = %s", item.getTitle()));
        }
        int id = item.getItemId();
        if (id == R.id.action_export) {
            if (adsRemoved) {
                // The description is the model name, a space and the layout id as a decimal
                // number. ViewShareTask gets null for its second view here.
                String description = String.format("%s %d", DeviceUtils.getDeviceModel(), layoutId);
                ViewShareTask exportTask = new ViewShareTask(rootView.findViewById(R.id.typography_capturearea), null, description, getActivity());
                exportTask.execute();
            } else {
                HelperUtils.showPremiumDialog(getActivity());
            }
        } else if (id == R.id.action_fontdownload) {
            // Opens the page in whichever app handles ACTION_VIEW; startActivity throws if no app
            // can.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://d.google.com/design/spec/resources/roboto-noto-fonts.html")));
        } else {
            processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    @Override
    public final void onResume() {
        // Each resume reloads preferences and rewrites the spec labels, so their text follows the
        // locale applied there.
        super.onResume();
        loadPreferences();
        // device specs section
        CustomTextView.class.cast(rootView.findViewById(R.id.typography_screenscalefactor)).setText(String
                .format("%s: %s", getString(R.string.tagScreenScaleFactor),
                        Float.toString(DeviceUtils.getScreenDensity(getActivity()))));
        // Class.cast throws if a view is not a CustomTextView and passes a null lookup through, in
        // which case setText fails.
        CustomTextView.class.cast(rootView.findViewById(R.id.typography_osver)).setText(String
                .format("Android %s (API %s)", DeviceUtils.getAndroidVersion(), DeviceUtils.getSdkVersion()));
        // The resolution is written as width x height from the display size object.
        ScreenSize metrics = DeviceUtils.getDisplaySize(getActivity());
        CustomTextView.class.cast(rootView.findViewById(R.id.typography_res)).setText(String
                .format("%s x %s", metrics.getWidth(), metrics.getHeight()));
        // Produces text such as "<label>: Normal (XHDPI)", and unnamed buckets show "Undefined".
        CustomTextView.class.cast(rootView.findViewById(R.id.typography_screensize)).setText(String
                .format("%s: %s (%s)", getString(R.string.tagScreenSize), getScreenSizeName(),
                        getScreenDensityName()));
        CustomTextView.class.cast(rootView.findViewById(R.id.typography_devicemodel))
                .setText(DeviceUtils.getDeviceModel());
    }

}
