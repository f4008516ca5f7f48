/*
 * Supplies the four pages and tab titles for TACSActivity's pager, creating a fresh fragment
 * whenever the pager asks for one. Positions 2 and 3 receive the button background as a "buttonbg"
 * argument, which their fragments read in onCreateView; the other pages get no arguments. getItem
 * and getPageTitle use the same position order so each tab title matches its page.
 */
package com.cyrilin.backstage.tacs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyrilin.library.unifiedabout.R;

public class TacsPagerAdapter extends FragmentStatePagerAdapter {
    private final Context context;
    private final int buttonBg;

    public TacsPagerAdapter(final Context context, final FragmentManager fm, final int buttonBg) {
        super(fm);
        this.context = context;
        this.buttonBg = buttonBg;
    }

    @Override
    public int getCount() {
        // Fixed at four; positions 0 to 3 map to disclaimer, security, privacy and Google privacy.
        return 4;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        Bundle args;
        switch (position) {
            case 1:
                fragment = new SecurityFragment();
                break;
            case 2:
                fragment = new PrivacyFragment();
                args = new Bundle();
                args.putInt("buttonbg", buttonBg);
                fragment.setArguments(args);
                break;
            case 3:
                fragment = new GooglePrivacyFragment();
                args = new Bundle();
                args.putInt("buttonbg", buttonBg);
                fragment.setArguments(args);
                break;
            // Position 0 and any out-of-range position both yield the disclaimer page.
            default:
                fragment = new DisclaimerFragment();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String pageTitle;
        switch (position) {
            case 1:
                pageTitle = context.getString(R.string.disclaimer_security);
                break;
            case 2:
                pageTitle = context.getString(R.string.disclaimer_privacy);
                break;
            case 3:
                pageTitle = context.getString(R.string.fragment_privacy_google);
                break;
            default:
                pageTitle = context.getString(R.string.unifiedabouthd_copyrightHead);
                break;
        }

        return pageTitle;
    }
}
