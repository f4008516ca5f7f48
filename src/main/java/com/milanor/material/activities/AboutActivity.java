package com.milanor.material.activities;

import com.milanor.material.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AboutActivity extends com.cyrilin.backstage.MainActivity
{

    /**
     * Always true for this app
     */
    @Override
    public boolean isFullVersion()
    {
        return true;
    }

    /**
     * Return the preference tag from string resource
     */
    @Override
    protected String getPrefTag()
    {
        return getString(R.string.tag);
    }

    /**
     * Return the debug value from boolean resource
     */
    @Override
    protected boolean isLoggingEnabled()
    {
        return getResources().getBoolean(R.bool.debug);
    }

    /**
     * Return id integer to string resource which is the version name
     */
    @Override
    public int getVersionNameRes()
    {
        return R.string.version_name;
    }

    /**
     * Return id integer to drawable resource
     */
    @Override
    public int getBannerRes()
    {
        return R.drawable.unifiedabouthd_img_appbanner;
    }

    /**
     * Return id integer to string resource which is App full name
     */
    @Override
    public int getAppNameRes()
    {
        return R.string.appFullName;
    }

    /**
     * Return id integer to string resource which is the copyright paragraph
     */
    @Override
    public int getCopyrightRes()
    {
        return R.string.unifiedabouthd_copyrightPara;
    }

    /**
     * Return id integer to drawable resource
     */
    @Override
    public int getRoundButtonRes()
    {
        return R.drawable.roundbutton_green;
    }

    /**
     * Return id integer to drawable resource
     */
    @Override
    public int getFlatButtonRes()
    {
        return R.drawable.flatbutton_green;
    }

    /**
     * Return unit id String of Google Ad
     */
    @Override
    public String getAdUnitId()
    {
        return getString(R.string.ad_unit_id);
    }

    /**
     * Always false for this app
     */
    @Override
    protected boolean isDebugMode()
    {
        return false;
    }

    /**
     * Return package name String
     */
    @Override
    protected String getAppPackageName()
    {
        return "com.milanor.material";
    }

    /**
     * Return interstitial unit id String
     */
    @Override
    public String getInterstitialAdUnitId()
    {
        return getString(R.string.interad_unit_id);
    }

    /**
     * Return the content of the asset file named by the sec_asset string resource
     */
    @Override
    public String getSecAssetText()
    {
        // Joins lines with no separator, so line breaks are dropped: an asset holding the lines
        // "ab" and "cd" gives "abcd".
        StringBuilder text = new StringBuilder();
        BufferedReader reader;
        try
        {
            reader = new BufferedReader(new InputStreamReader(this.getAssets().open(getString(R.string.sec_asset))));
            String line;

            while ((line = reader.readLine()) != null)
            {
                text.append(line);
            }

            reader.close();
        }
        catch (IOException e)
        {
            if (isLoggingEnabled())
            {
                e.printStackTrace();
            }
        }

        return text.toString();
    }

    /**
     * Return an empty string array
     */
    @Override
    public String[] getOtherAppPackages()
    {
        // An empty array rather than null, so callers can iterate without a null check.
        return new String[]{};
    }

    @Override
    public final void finish()
    {
        super.finish();
        // Must follow finish(). 0 means the screen shown next gets no enter animation, while this
        // one slides out right.
        overridePendingTransition(0, R.anim.slide_right_out);
    }
}
