/*
 * Supplies three typography tabs to a ViewPager, each a new TypographyFragment told which layout
 * to inflate through its "layoutid" argument. The page count comes from the length of titles,
 * while getPageTitle looks up the same three strings in the same order by position.
 */
package com.milanor.material.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.milanor.material.R;
import com.milanor.material.fragments.TypographyFragment;

public class TypographyPagerAdapter extends FragmentStatePagerAdapter{

    private int[] titles;


    private final Context context;



    /**
     * Constructor that passes over the fragmentManager and context to the adapter
     * @param fm the {@link android.support.v4.app.FragmentManager}
     * @param context a Context
     */
    public TypographyPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        //get context
        this.context = context;
        //get titles
        loadTitles();
    }

    /**
     * Loads the tab titles
     */
    public final void loadTitles(){
        // Only its length is read, so it fixes the tab count at 3.
        titles = new int[]{R.string.typo_embedded, R.string.typo_xml, R.string.typo_default};
    }

    @Override
    public final int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        //create fragment with the layout of this tab
        TypographyFragment typographyFragment = new TypographyFragment();
        // A new fragment is built on every call, and FragmentStatePagerAdapter restores any saved
        // state onto it.
        Bundle args = new Bundle();
        switch(position){
            case 0:
                args.putInt("layoutid", R.layout.typography_embedded);
                break;
            case 1:
                args.putInt("layoutid", R.layout.typography_xml);
                break;
            case 2:
                args.putInt("layoutid", R.layout.typography_default);
                break;
            // Positions outside 0 to 2 fall back to the default layout, matching the title
            // fallback in getPageTitle.
            default:
                args.putInt("layoutid", R.layout.typography_default);
                break;
        }
        typographyFragment.setArguments(args);

        return typographyFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged, so
        // all pages are rebuilt through getItem.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        //return tab titles
        String tabTitle;
        switch(position){
            case 0:
                tabTitle = context.getString(R.string.typo_embedded);
                break;
            case 1:
                tabTitle = context.getString(R.string.typo_xml);
                break;
            case 2:
                tabTitle = context.getString(R.string.typo_default);
                break;
            default:
                tabTitle = context.getString(R.string.typo_default);
                break;
        }
        return tabTitle;
    }
}
