package com.cyrilin.library.unifiedabout.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.cyrilin.library.unifiedabout.AppResources;
import com.cyrilin.library.unifiedabout.activities.UnifiedAboutActivity;
import com.cyrilin.library.unifiedabout.adapters.MenuAdapter;
import com.cyrilin.library.unifiedpref.PrefStore;

import java.util.Locale;

/**
 * Main about screen. Contains a title image, app name, app version, copyright label, and a menu for donation,
 * problem report, contact, market and disclaimer.
 */

public class AboutFragment extends Fragment {
    /**
     * These four are set only in onCreateView, so prefs is null before it runs and applyLocale
     * must not be called earlier.
     */
    private String prefTag;
    private boolean debug;
    private PrefStore prefs;
    private ListView menuList;

    // menu icons
    private final int[] menuIcons = {
            AppResources.Drawables.ic_coffee_grey600_18dp,
            AppResources.Drawables.ic_bug_report_grey600_36dp,
            AppResources.Drawables.ic_forum_grey600_36dp,
            AppResources.Drawables.ic_thumb_up_grey600_36dp,
            AppResources.Drawables.ic_security_grey600_36dp
    };

    // menu titles
    private final int[] menuTitles = {
            AppResources.Strings.menu_donate,
            AppResources.Strings.unifiedabouthd_menu_problemreport,
            AppResources.Strings.unifiedabouthd_menu_contactus,
            AppResources.Strings.unifiedabouthd_menu_market,
            AppResources.Strings.unifiedabouthd_menu_disclaimer
    };

    // list background
    private int listBackground;

    /* EXTRAS passed to the Fragment */
    /* adUnitId Banner Ad ID */
    private String adUnitId;
    private AdView adView;
    private LinearLayout adContainer;

    /* Remove ad */
    private boolean adRemoved = false;

    /**
     * Makes the saved locale both the JVM default and the locale of the context's resources; when
     * no locale is saved, nothing changes.
     */
    public final void applyLocale(Context context) {
        // Change Language/Locale if Preference is not null
        Locale destLocale = prefs.getSavedLocale();
        if (debug && destLocale != null) {
            Log.d("changeLangauge", "Destination Locale=" + destLocale.getDisplayLanguage());
        }
        if (destLocale != null) {
            Locale currLocale;
            // currLocale is read only to log the default before and after the switch, and only in
            // debug mode.
            if (debug) {
                currLocale = Locale.getDefault();
                Log.d("changeLangauge", "Before Locale=" + currLocale);
            }
            Locale.setDefault(destLocale);
            if (debug) {
                currLocale = Locale.getDefault();
                Log.d("changeLangauge", "After Locale=" + currLocale);
            }
            // A new Configuration carrying just the chosen locale is applied together with the
            // context's current display metrics.
            Configuration config = new Configuration();
            config.locale = destLocale;
            context.getResources()
                    .updateConfiguration(config, context.getResources()
                    .getDisplayMetrics());
        }
    }

    /**
     * Expects arguments under "prefTag", "debug" (false if absent), "listviewbg" and "banneradid";
     * a missing "listviewbg" gives 0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retrieve fragment arguments
        prefTag = this.getArguments().getString("prefTag");
        debug = this.getArguments().getBoolean("debug", false);
        listBackground = this.getArguments().getInt("listviewbg");
        adUnitId = this.getArguments().getString("banneradid");

        prefs = new PrefStore(getActivity().getApplicationContext(), prefTag, Context.MODE_PRIVATE);
        // The locale is applied before any getString call below, so every label is read in the
        // saved language.
        applyLocale(getActivity());

        // Mark adRemoved = TRUE, if the "removead" was valid
        if (prefs.getSecureString(getActivity(), "removead").equalsIgnoreCase("valid")) {
            // The match ignores case, so "VALID" also removes ads; any other value keeps them.
            adRemoved = true;
        } else adRemoved = false;

        // Inflate layout
        View rootView = inflater.inflate(AppResources.Layouts.fragment_unifiedaboutmain, container, false);
        // Configure image banner
        ImageView headerImageView = (ImageView) rootView.findViewById(AppResources.Ids.about_appbanner);
        headerImageView.setBackgroundResource(((UnifiedAboutActivity) getActivity()).getBannerResId());
        headerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // App name and app version
        TextView appNameText = (TextView) rootView.findViewById(AppResources.Ids.about_appname);
        TextView appVerText = (TextView) rootView.findViewById(AppResources.Ids.about_appversion);
        appNameText.setText(((UnifiedAboutActivity) getActivity()).getAppFullNameResId());
        // Joins the version label and the host's version string with one space, e.g. "Version" and
        // "1.2" give "Version 1.2".
        appVerText.setText(String.format("%s %s", getString(AppResources.Strings.unifiedabouthd_version), getString(((UnifiedAboutActivity) getActivity()).getParentAppVersionResId())));

        // Copyright label
        TextView copyrightText = (TextView) rootView.findViewById(AppResources.Ids.about_rwcopyright);
        copyrightText.setText(getString(AppResources.Strings.unifiedabouthd_rwlab));

        // menu.
        menuList = (ListView) rootView.findViewById(AppResources.Ids.about_menulist);
        // Row i shows menuIcons[i] with menuTitles[i], so the two arrays must keep the same length
        // and order.
        MenuAdapter aboutListAdapter = new MenuAdapter(getActivity(), AppResources.Layouts.listitem_unifiedaboutmain, menuIcons, menuTitles);
        menuList.setAdapter(aboutListAdapter);
        menuList.setSelector(listBackground);
        menuList.setOnItemClickListener(new MenuClickListener());

        // Show Ad
        adContainer = (LinearLayout) rootView.findViewById(AppResources.Ids.about_adview);
        // Clears whatever the layout put in the container, so it holds only the ad view added
        // below.
        adContainer.removeAllViews();

        // Ads modification ...
		/*
         * If adRemoved is false, Ads will be displayed. If adRemoved is true,
		 * Ads will be removed ;)
		 */

        if (!adRemoved) {
            // The ad view is created only when ads are not removed. Otherwise adView stays null,
            // and the lifecycle callbacks check for that. A view from an earlier onCreateView is
            // destroyed before it is replaced.
            if (adView != null) {
                adView.destroy();
            }
            adView = new AdView(getActivity());
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(adUnitId);
            adContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        } else {
            // Hide ad layout
            adContainer.setVisibility(View.GONE);
        }

        // Return the root view for the fragment
        return rootView;
    }

    /**
     * Frees the ad view before the fragment is torn down.
     */
    @Override
    public final void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * The ad view is resumed before the superclass call, mirroring onPause, which pauses it first.
     */
    @Override
    public final void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    // menu click (itemOnClickListener)
    private class MenuClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Branches on the title id, not the position, so reordering menuTitles keeps each
            // action with its label: position 0 gives menu_donate and opens support-us, position 1
            // gives problem report and opens device diagnostics.
            int menuTitle = menuTitles[position];
            if (menuTitle == AppResources.Strings.unifiedabouthd_menu_problemreport) {
                ((UnifiedAboutActivity) getActivity()).openDeviceDiag();
            } else if (menuTitle == AppResources.Strings.unifiedabouthd_menu_disclaimer) {
                ((UnifiedAboutActivity) getActivity()).openDisclaimer();
            } else if (menuTitle == AppResources.Strings.unifiedabouthd_menu_market) {
                ((UnifiedAboutActivity) getActivity()).openMarket();
            } else if (menuTitle == AppResources.Strings.unifiedabouthd_menu_contactus) {
                ((UnifiedAboutActivity) getActivity()).openContactUs();
            } else if (menuTitle == AppResources.Strings.unifiedabouthd_menu_supportus) {
                ((UnifiedAboutActivity) getActivity()).openSupportUs();
            } else if (menuTitle == AppResources.Strings.menu_donate) {
                ((UnifiedAboutActivity) getActivity()).openSupportUs();
            }
        }
    }
}
