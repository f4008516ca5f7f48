/*
 * Supplies the three disclaimer pages to a ViewPager: index 0 disclaimer, 1 security, 2 privacy.
 * getItem and getPageTitle switch on the same indices, so each tab title matches its page. The
 * state pager adapter creates page fragments on demand and may destroy and recreate them as the
 * user swipes.
 */
package com.cyrilin.library.unifiedabout.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyrilin.library.unifiedabout.AppResources;
import com.cyrilin.library.unifiedabout.fragment.DisclaimerFragment;
import com.cyrilin.library.unifiedabout.fragment.PrivacyFragment;
import com.cyrilin.library.unifiedabout.fragment.SecurityFragment;

public class DisclaimerPagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private final int buttonBg;

    public DisclaimerPagerAdapter(Context context, FragmentManager fm,
                                  int buttonbg) {
        super(fm);
        this.context = context;
        buttonBg = buttonbg;
    }

    @Override
    public int getCount() {
        // Must equal the number of pages the two switches cover.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        //variables
        Fragment fragment;
        Bundle args;

        // The default branch covers index 0 and any unexpected index.
        switch (position) {
            case 1:
                fragment = new SecurityFragment();
                break;

            case 2:
                fragment = new PrivacyFragment();
                args = new Bundle();
                // Only the privacy page receives the button background as an argument.
                args.putInt("buttonbg", buttonBg);
                fragment.setArguments(args);
                break;

            default:
                fragment = new DisclaimerFragment();
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        switch (position) {
            case 1:
                title = context.getString(AppResources.Strings.disclaimer_security);
                break;

            case 2:
                title = context.getString(AppResources.Strings.disclaimer_privacy);
                break;

            default:
                title = context.getString(AppResources.Strings.disclaimer_disclaimer);
                break;
        }

        return title;
    }

}
