package com.milanor.material.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.milanor.material.Foundations;
import com.milanor.material.R;
import com.milanor.material.adapters.IconAdapter;
import com.cyrilin.library.uikit.autofitrecyclerview.AutofitRecyclerView;
import com.cyrilin.library.unifiedpref.PrefStore;

/**
 * A IconSet fragment containing a Recyclerview that showing the icons by categories.
 */
public class IconSetFragment extends Fragment {

    /**
     * Root view.
     */
    private View rootView;

    /**
     * RecyclerView to be bind the adapter.
     */
    private AutofitRecyclerView recyclerView;

    /**
     * Simple on-disk preference manager.
     */
    private static PrefStore preferences;

    /**
     * The IconSet Adapter.
     */
    private IconAdapter adapter;

    /**
     * The search keyword, if any.
     */
    private String keyword = "";

    /**
     * The current category.
     */
    private int category = 1;

    /**
     * Show debug log when necessary.
     */
    private boolean debug = false;

    /**
     * Flag for ad removed.
     */
    private boolean adRemoved = false;

    /**
     * InterstitialAd to use for ads.
     */
    private InterstitialAd interstitialAd;

    /**
     * Reference to the activity's TabLayout.
     */
    private TabLayout tabLayout;

    /**
     * Loads the user preferences.
     */
    private final void loadPreferences() {

        // Prepares the preferences store
        preferences = new PrefStore(getActivity(), getString(R.string.tag));
        // Rebuilt on every resume so the ad and debug flags follow changes made while paused.
        preferences.applySavedLocale(getActivity());

        // Checks for removead IAP
        if (preferences.getSecureString(getActivity(), "removead").equalsIgnoreCase("valid")) {
            adRemoved = true;
        } else {
            adRemoved = false;
        }

        // Checks for debug enabled
        debug = getResources().getBoolean(R.bool.debug);
    }

    /**
     * Show an ad if appropriate.
     */
    public void showInterstitial() {
        if (!adRemoved) {

            // adRemoved guards this call because interstitialAd is only created when ads are on.
            // If no ad is loaded yet, a new request is made instead and nothing is shown this
            // time.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {

                // Ad is still loading, load it again
                AdRequest request = new AdRequest.Builder().build();
                interstitialAd.loadAd(request);
            }
        }
    }

    /**
     * Inflate the search icon.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clear up the previous menu
        menu.clear();

        // The menu is cleared first so items left by another fragment don't stack with this one.
        inflater.inflate(R.menu.fragment_menu_iconset, menu);

        // Hook up on QueryChangeListener
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String searchKeyword) {

                // Sets the latest search keyword it cache
                keyword = searchKeyword;

                // Passes the search keyword to the adapter
                adapter.setSearch(searchKeyword);
                // Returning false leaves SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Intentionally do nothing, we do not like to perform real-time search
                return false;
            }
        });

        // Hook on Action Collapse/Expand
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                // Does nothing for now
                return true;
            }

            // Collapse stores null rather than "", so every later read of keyword must check for
            // null.
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                // Clears the cached variable
                keyword = null;

                // Clears the keyword too
                adapter.setSearch(null);
                return true;
            }
        });

        // Automagically expand for user, looks nicer, maybe.
        if (keyword != null && keyword.length() > 0) {
            // A surviving keyword, e.g. from saved state, reopens the search view.
            // onMenuItemActionExpand returns true so the expansion goes ahead.
            MenuItemCompat.expandActionView(searchItem);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_iconset, container, false);

        // Assigns the Recycler View to the variable
        recyclerView = (AutofitRecyclerView) rootView.findViewById(R.id.iconset_gridview);

        // Innit the tablayout for later use of visibility setting
        tabLayout = (TabLayout) getActivity().findViewById(R.id.fragment_tablayout);

        // Enables options menu
        setHasOptionsMenu(true);

        // Check for saved variables
        if (savedInstanceState != null) {

            // Reloads the value
            keyword = savedInstanceState.getString("keyword");
            // The keys must match onSaveInstanceState. keyword may come back null, because
            // collapse and category changes store null.
            category = savedInstanceState.getInt("cat");
        } else {
            keyword = "";
            category = 1;
        }

        // Sets the options for RecyclerView
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        return rootView;
    }

    /**
     * Handles the action button pressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_iconset_github: {

                // Google Analytics
                Foundations.sendScreenView("Github");

                // Links to github
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://github.com/google/material-design-icons"));
                startActivity(browserIntent);

                // Triggers an ad
                showInterstitial();
                return true;
            }
            case R.id.action_iconset_cat: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                // The title and items
                builder.setTitle(R.string.tagActionCategory)
                        .setItems(R.array.icon_index, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Dismisses the dialog
                                dialog.dismiss();

                                // Updates the relevant category
                                category = which + 1;

                                // Clear existing keyword
                                keyword = null;

                                // List position 0 maps to category 1, so R.array.icon_index must
                                // stay in category order.
                                adapter.setGroup(category);
                            }
                        });

                // Builds the shindig
                builder.create();
                builder.show();

                return super.onOptionsItemSelected(item);
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onPause() {

        // Sends out a dispatch
        Foundations.dispatch();

        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onResume() {

        // Load the preferences
        loadPreferences();
        super.onResume();

        // Hides the tabs for this fragment
        tabLayout.setVisibility(View.GONE);

        // Handles the adapter for this recyclerview
        adapter = new IconAdapter(getActivity(), category, (TextView) rootView.findViewById(R.id.iconset_catname));
        // A fresh adapter is built on every resume from the current category, then the saved
        // search is applied to it.
        recyclerView.setAdapter(adapter);

        // Check for existing search keyword
        if (keyword != null && keyword.length() > 1) {
            // Only keywords of two or more characters are reapplied to the new adapter.
            adapter.setSearch(keyword);
        }

        // Prepares the interstitial ad, reloading it from the listener
        if (!adRemoved) {
            interstitialAd = new InterstitialAd(getActivity());
            interstitialAd.setAdUnitId(getString(R.string.interad_unit_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    AdRequest request = new AdRequest.Builder().build();
                    interstitialAd.loadAd(request);
                }
            });
            AdRequest request = new AdRequest.Builder().build();
            interstitialAd.loadAd(request);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Caches the last actively used search key
        outState.putString("keyword", keyword);
        // Saving null for keyword is allowed and is read back as null.
        outState.putInt("cat", category);

        super.onSaveInstanceState(outState);
    }

}
