/*
 * Maps an app's own details onto the shared about screen. Subclasses supply resource ids, ad unit
 * ids and the package name. The three get...ResId overrides feed the header. Each open... method
 * takes createIntent's shared extras, adds what its screen needs and starts the screen through
 * open. Theme colors are resolved when a screen opens, so they follow the current theme.
 */
package com.cyrilin.backstage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;

import com.cyrilin.backstage.coffee.CoffeeSponsorActivity;
import com.cyrilin.backstage.custserv.CustServActivity;
import com.cyrilin.backstage.tacs.TACSActivity;
import com.cyrilin.library.unifiedabout.AppResources;
import com.cyrilin.library.unifiedabout.activities.ContactUsActivity;
import com.cyrilin.library.unifiedabout.activities.UnifiedAboutActivity;

/**
 * The about screen of an app: the app gives its details through the hooks below, and each menu
 * item opens its screen with the extras that screen reads.
 */
public abstract class MainActivity extends UnifiedAboutActivity {

    /**
     * @return true when the user has the paid version, which shows no interstitials
     */
    public abstract boolean isFullVersion();

    /**
     * String id: openDeviceDiag and openContactUs send its text as parentappversion, and the
     * header gets the id itself.
     */
    public abstract int getVersionNameRes();

    public abstract int getBannerRes();

    /**
     * String id used as the header title and, once resolved with getString, as appfullname on
     * every screen.
     */
    public abstract int getAppNameRes();

    public abstract int getCopyrightRes();

    public abstract int getRoundButtonRes();

    /**
     * Sent as whitebuttonbg by openSupportUs only; every screen gets getRoundButtonRes as
     * buttonbg.
     */
    public abstract int getFlatButtonRes();

    public abstract String getInterstitialAdUnitId();

    /**
     * @return the security text (HTML) shown by the disclaimer screen
     */
    public abstract String getSecAssetText();

    public abstract String[] getOtherAppPackages();

    /**
     * @return true to show the time diagnostics of the problem report
     */
    protected abstract boolean isDebugMode();

    protected abstract String getAppPackageName();

    @Override
    public int getBannerResId() {
        return getBannerRes();
    }

    @Override
    public int getAppFullNameResId() {
        return getAppNameRes();
    }

    @Override
    public int getParentAppVersionResId() {
        return getVersionNameRes();
    }

    /**
     * With resolveRefs true, a reference to a color resource is followed, so data holds the color
     * itself and not a resource id.
     */
    private int getThemeColor(int attr) {
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    // The extras every screen opened from here reads.
    private Intent createIntent(Class<?> screen) {
        // A fresh intent per call, so extras added for one screen never reach another.
        Intent intent = new Intent(this, screen);
        // Carries isLoggingEnabled; isDebugMode is sent separately, as showtimediag.
        intent.putExtra("debug", isLoggingEnabled());
        intent.putExtra("prefTag", getPrefTag());
        intent.putExtra("appfullname", getString(getAppNameRes()));
        intent.putExtra("buttonbg", getRoundButtonRes());
        intent.putExtra("interadid", getInterstitialAdUnitId());
        intent.putExtra("paiduser", isFullVersion());
        return intent;
    }

    /**
     * Swallows ActivityNotFoundException, so a screen with no matching activity leaves the user
     * here instead of crashing; the stack trace prints only when logging is on.
     */
    private void open(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (isLoggingEnabled()) e.printStackTrace();
        }
    }

    @Override
    public void openSupportUs() {
        Intent intent = createIntent(CoffeeSponsorActivity.class);
        intent.putExtra("apppackagename", getAppPackageName());
        intent.putExtra("whitebuttonbg", getFlatButtonRes());
        intent.putExtra("mDarkMutedColor", getThemeColor(AppResources.Attrs.colorPrimaryDark));
        intent.putExtra("mVibrantColor", getThemeColor(AppResources.Attrs.colorAccent));
        open(intent);
    }

    @Override
    public void openDeviceDiag() {
        Intent intent = createIntent(CustServActivity.class);
        // False exactly when getAdUnitId is null, and then banneradid below is null too.
        intent.putExtra("showadmob", getAdUnitId() != null);
        intent.putExtra("showtimediag", isDebugMode());
        intent.putExtra("parentapppackagename", getAppPackageName());
        intent.putExtra("parentappversion", getString(getVersionNameRes()));
        intent.putExtra("banneradid", getAdUnitId());
        open(intent);
    }

    @Override
    public void openContactUs() {
        Intent intent = createIntent(ContactUsActivity.class);
        intent.putExtra("parentapppackagename", getAppPackageName());
        intent.putExtra("parentappversion", getString(getVersionNameRes()));
        open(intent);
    }

    @Override
    public void openMarket() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getAppPackageName())));
        } catch (ActivityNotFoundException e) {
            open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getAppPackageName())));
        }
    }

    @Override
    public void openDisclaimer() {
        Intent intent = createIntent(TACSActivity.class);
        intent.putExtra("copyright", getString(getCopyrightRes()));
        intent.putExtra("securitytext", getSecAssetText());
        intent.putExtra("banneradid", getAdUnitId());
        intent.putExtra("mDarkMutedColor", getThemeColor(AppResources.Attrs.colorPrimaryDark));
        intent.putExtra("mVibrantColor", getThemeColor(AppResources.Attrs.colorAccent));
        open(intent);
    }
}
