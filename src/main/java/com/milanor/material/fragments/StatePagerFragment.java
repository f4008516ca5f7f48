/*
 * Hosts a ViewPager of typography pages whose tabs live in a TabLayout owned by the activity, and
 * keeps the chosen page across pause and resume. onCreateView inflates the pager and builds it
 * once. onPause saves the current page, onResume reloads preferences and rebuilds the pager on
 * that page, and onStop empties the shared tabs.
 */
package com.milanor.material.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milanor.material.R;
import com.milanor.material.adapters.TypographyPagerAdapter;
import com.cyrilin.library.unifiedpref.PrefStore;

public class StatePagerFragment extends Fragment {

    // SharedPreferences stuff
    private static PrefStore prefs;
    /**
     * False until the first refreshPager call, which resets currentTab to 0. Later rebuilds keep
     * the page that onPause saved.
     */
    private boolean initialized = false;
    // debug and purchase/ads
    private boolean adsRemoved = false;
    // pager
    private int currentTab = 0;
    private TypographyPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View rootView;
    // debug mode
    private boolean debugMode = false;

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

    public final void refreshPager() {
        // Each call builds a fresh adapter on the child fragment manager. Titles are loaded after
        // it is attached and before setupWithViewPager, which creates one tab per page title.
        pagerAdapter = new TypographyPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.loadTitles();
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setVisibility(View.VISIBLE);
        if (!initialized) {
            currentTab = 0;
            initialized = true;
        }
        if (currentTab >= 0) {
            if (debugMode) Log.d(this.getClass().toString(), "refresh, setting current tab to " + currentTab);
            viewPager.setCurrentItem(currentTab);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container, final Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // getArguments must be non-null here. This flag is replaced by the resource value when
        // onResume calls loadPreferences.
        debugMode = bundle.getBoolean("debug");
        rootView = inflater.inflate(R.layout.layout_statepager, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        // The TabLayout is looked up in the activity, so other screens share it; this fragment
        // makes it visible on every refresh.
        tabLayout = (TabLayout) getActivity().findViewById(R.id.fragment_tablayout);
        refreshPager();
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public final void onPause() {
        // save current tab
        currentTab = viewPager.getCurrentItem();
        super.onPause();
    }

    @Override
    public final void onResume() {
        loadPreferences();
        super.onResume();
        refreshPager();
    }

    @Override
    public final void onStop() {
        // Clears the shared tabs so they don't stay behind when this fragment is stopped; onResume
        // rebuilds them.
        tabLayout.removeAllTabs();
        super.onStop();
    }

}
