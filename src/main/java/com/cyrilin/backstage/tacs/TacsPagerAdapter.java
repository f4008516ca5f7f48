package com.cyrilin.backstage.tacs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyrilin.library.unifiedabout.R;

/**
 * Four fixed pages: disclaimer, security, privacy and Google privacy. getItem and getPageTitle
 * must keep the same position order.
 */
public class TacsPagerAdapter extends FragmentStatePagerAdapter {
    private final Context context;
    private final int buttonBg;

    public TacsPagerAdapter(final Context c, final FragmentManager fm, final int bg) {
        super(fm);
        context = c;
        buttonBg = bg;
    }

    @Override
    public int getCount() {
        // Must match the switch cases below, which cover positions 0 to 3.
        return 4;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f;
        Bundle a;
        // The button background goes in the fragment arguments because FragmentStatePagerAdapter
        // may recreate a fragment from saved state, and arguments survive that. The privacy and
        // Google privacy pages read it without a null check, so they must always get a Bundle.
        switch (position) {
            case 1:
                f = new SecurityFragment();
                break;
            case 2:
                f = new PrivacyFragment();
                a = new Bundle();
                a.putInt("buttonbg", buttonBg);
                f.setArguments(a);
                break;
            case 3:
                f = new GooglePrivacyFragment();
                a = new Bundle();
                a.putInt("buttonbg", buttonBg);
                f.setArguments(a);
                break;
            // Position 0, and any position not listed above, shows the disclaimer.
            default:
                f = new DisclaimerFragment();
                break;
        }
        return f;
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
