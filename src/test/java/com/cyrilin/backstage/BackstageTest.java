/*
 * Robolectric tests of the sponsor, support and terms screens, run through real activities with a
 * billing service whose purchase list the tests fill and a Firebase database they seed and switch
 * offline. Helpers start a screen with the extras it reads, idle the main looper until background
 * work lands, lay out the sponsor wall so every tile is bound, and take a thank-you form from
 * purchase to submit. The purchase list, the database's online flag and the interstitial counter
 * are shared static state, so reset and the tests that use them put them back first.
 */
package com.cyrilin.backstage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.text.Html;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.cyrilin.backstage.coffee.CoffeeSponsorActivity;
import com.cyrilin.backstage.coffee.CoffeeSponsoredActivity;
import com.cyrilin.backstage.contentsponsor.ContentSponsorActivity;
import com.cyrilin.backstage.custserv.CustServActivity;
import com.cyrilin.backstage.tacs.TACSActivity;
import com.cyrilin.backstage.workhoursponsor.WorkhourSponsorActivity;
import com.cyrilin.backstage.workhoursponsor.WorkhourSponsoredActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.cyrilin.library.unifiedpref.PrefStore;
import com.google.firebase.database.Transaction;
import com.milanor.material.R;
import com.milanor.material.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Backstage screens (issue 11): the coffee page from the app's drawer, the others started with the extras they read.
 */
@RunWith(RobolectricTestRunner.class)
public class BackstageTest {
    private static final String PKG = "com.milanor.material";

    @Before
    public void reset() {
        // Each test starts with no purchases and the database online, because one test switches it
        // offline and purchases would otherwise carry over.
        IInAppBillingService.Stub.clearPurchases();
        FirebaseDatabase.getInstance().goOnline();
    }

    private static Intent extras(Class<?> screen) {
        // The screens below read these extras: preference tag, app name and package, button
        // background, interstitial unit id and an unpaid-user flag.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("prefTag", "com.milanor.material.prefs").putExtra("appfullname", "Material")
                .putExtra("apppackagename", PKG).putExtra("whitebuttonbg", R.drawable.flatbutton_green)
                .putExtra("interadid", "ca-app-pub-0/1").putExtra("paiduser", false);
    }

    /** Idles the main looper until done holds (billing checks and Palette run on other threads). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of a looper idle plus a 10 ms sleep, about three seconds, and then
        // the assert fails if the condition still does not hold.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void seed(String wall, String orderId, final String productId, final String name, final long createdAt) {
        // The record sits under wall/orderId; its message is "msg " plus the order id, which the
        // dialog check relies on, and a null productId leaves that child unset.
        FirebaseDatabase.getInstance().getReference(wall).child(orderId).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData data) {
                data.child("productId").setValue(productId);
                data.child("name").setValue(name);
                data.child("message").setValue("msg " + orderId);
                data.child("createdAt").setValue(createdAt);
                return Transaction.success(data);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) { }
        });
    }

    /** Opens the wall and lays it out; returns its tiles' name texts in order. */
    private static List<String> openWall(Activity page) {
        page.findViewById(R.id.backstage_sponsorwall).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView wall = (RecyclerView) page.findViewById(R.id.backstage_recyclerview);
        // An exact 1080 by 20000 pixel layout pass makes the RecyclerView bind every tile, so a
        // holder exists for each position.
        wall.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        wall.layout(0, 0, 1080, 20000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < wall.getAdapter().getItemCount(); i++) {
            names.add(((TextView) tile(page, i).findViewById(R.id.masonry_name)).getText().toString());
        }
        return names;
    }

    private static View tile(Activity page, int position) {
        // Valid only after openWall has laid the list out; before that the holder lookup returns
        // null.
        return ((RecyclerView) page.findViewById(R.id.backstage_recyclerview)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertTileHeight(int dimen, Activity page, int position) {
        // Tile size is checked through the text area's height, which must equal the given
        // dimension in pixels.
        assertEquals(page.getResources().getDimensionPixelSize(dimen), tile(page, position).findViewById(R.id.masonry_text).getHeight());
    }

    /** Opens the thank-you form the page starts for an owned purchase, fills it and submits it. */
    private static Activity submitForm(Activity page, Class<? extends Activity> form, String name, String units) throws Exception {
        // The page starts the form only after its background purchase check finds the owned
        // product.
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(form.getName(), started.getComponent().getClassName());
        // The form is built from the very intent the page started, so it gets the purchase extras
        // the page put in.
        Activity a = Robolectric.buildActivity(form, started).setup().get();
        await(() -> a.findViewById(R.id.form_card).getVisibility() == View.VISIBLE);
        // The unit count shown comes from the purchase: "2" for coffee2 and "10" for workhour10u
        // in the tests below.
        assertEquals("GPA.0000-0", ((TextView) a.findViewById(R.id.form_oid_value)).getText().toString());
        assertEquals(units, ((TextView) a.findViewById(R.id.form_unit_value)).getText().toString());
        ((EditText) a.findViewById(R.id.form_name)).setText(name);
        ((EditText) a.findViewById(R.id.form_message)).setText("Thanks");
        a.findViewById(R.id.form_submit).performClick();
        // The toast appears right at submit, before the database write finishes.
        assertEquals(a.getString(R.string.backstage_pleasewait), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        return a;
    }

    @Test
    public void coffeePageShowsPaletteRefusesBuyAndShowsWallNewestFirst() throws Exception {
        // Two records: a named one created at 20 and a nameless coffee4 one created at 10, so
        // newest-first order puts the named one ahead.
        seed("coffee", "w1", "coffee", "Ann", 20L);
        seed("coffee", "w2", "coffee4", "", 10L);
        Context app = RuntimeEnvironment.getApplication();
        // An ad-removal preference plus a paidapp purchase is the setup under which
        // mInterAdSuppressed is expected to be true.
        new PrefStore(app, app.getString(R.string.tag)).putSecureString(app, "removead", "valid");
        IInAppBillingService.Stub.addPurchase(PKG, "paidapp", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClassName(PKG, MainActivity.class.getName())).setup().get();
        // MainActivity first starts the release notes screen; taking it off the queue makes the
        // next started activity the donate page.
        Shadows.shadowOf(main).getNextStartedActivity(); // the release notes, shown once per version
        ((NavigationView) main.findViewById(R.id.main_navigationview)).getMenu().performIdentifierAction(R.id.menu_donate, 0);
        Intent donate = shadowOf(main).getNextStartedActivity();
        assertEquals(CoffeeSponsorActivity.class.getName(), donate.getComponent().getClassName());
        CoffeeSponsorActivity page = Robolectric.buildActivity(CoffeeSponsorActivity.class, donate).setup().get();
        // The title background becomes a ColorDrawable once Palette has run off the main thread,
        // so this waits for the page to finish setting up.
        await(() -> page.findViewById(R.id.text_backstage_coffee).getBackground() instanceof ColorDrawable);
        assertEquals("Buy us a coffee", ((TextView) page.findViewById(R.id.backstage_title)).getText().toString());
        // Reflection is used because the field is private.
        java.lang.reflect.Field suppressed = CoffeeSponsorActivity.class.getDeclaredField("mInterAdSuppressed");
        suppressed.setAccessible(true);
        assertTrue(suppressed.getBoolean(page));

        // The unit button starts no purchase flow here, so no activity is queued.
        page.findViewById(R.id.backstage_c4units).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());

        List<String> names = openWall(page);
        int ann = names.indexOf("Ann");
        // lastIndexOf picks the nameless record, which is shown as Anonymous.
        int anonymous = names.lastIndexOf("Anonymous");
        assertTrue(ann >= 0 && ann < anonymous);
        // The coffee record gets the 2x tile and the coffee4 record gets the 4x one.
        assertTileHeight(R.dimen.material_metric_increment_2x, page, ann);
        assertTileHeight(R.dimen.material_metric_increment_4x, page, anonymous);
        tile(page, anonymous).findViewById(R.id.masonry_card).performClick();
        assertEquals("msg w2", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Created at 30, this record is the newest; after the refresh menu item reloads the wall,
        // it must have one more item.
        seed("coffee", "w3", "coffee2", "Cy", 30L);
        shadowOf(page).clickMenuItem(R.id.action_refresh);
        ShadowLooper.idleMainLooper();
        assertEquals(names.size() + 1, ((RecyclerView) page.findViewById(R.id.backstage_recyclerview)).getAdapter().getItemCount());

        page.onBackPressed();
        // Back from the wall hides the list instead of leaving the page.
        assertEquals(View.GONE, page.findViewById(R.id.backstage_recyclerview).getVisibility());
    }

    @Test
    public void coffeeFormWritesRecordConsumesPurchaseAndShowsNetworkErrorWhenWriteFails() throws Exception {
        IInAppBillingService.Stub.addPurchase(PKG, "coffee2", 0);
        CoffeeSponsorActivity page = Robolectric.buildActivity(CoffeeSponsorActivity.class, extras(CoffeeSponsorActivity.class)).setup().get();
        // Going offline before the submit makes the first write fail.
        FirebaseDatabase.getInstance().goOffline();
        Activity form = submitForm(page, CoffeeSponsoredActivity.class, "Zed", "2");
        // A failed write leaves the form open with submit enabled, so the user can retry.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(form.getString(R.string.backstage_networkerror)));
        assertTrue(form.findViewById(R.id.form_submit).isEnabled());
        assertFalse(form.isFinishing());

        FirebaseDatabase.getInstance().goOnline();
        form.findViewById(R.id.form_submit).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(form.isFinishing());
        // An empty purchase list from billing API version 3 shows that the successful submit
        // consumed the purchase.
        assertTrue(IInAppBillingService.Stub.asInterface(null).getPurchases(3, PKG, "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
        // The new record is the newest, so it heads the wall.
        assertEquals("Zed", openWall(page).get(0));
    }

    @Test
    public void workhourFormRecordShowsOnWallAsAnonymousTile() throws Exception {
        IInAppBillingService.Stub.addPurchase(PKG, "workhour10u", 0);
        WorkhourSponsorActivity page = Robolectric.buildActivity(WorkhourSponsorActivity.class, extras(WorkhourSponsorActivity.class)).setup().get();
        // An empty name is submitted, which the wall shows as Anonymous.
        Activity form = submitForm(page, WorkhourSponsoredActivity.class, "", "10");
        assertTrue(form.isFinishing());
        // Seeded with createdAt 5 and no productId, so it sorts after the submitted record and
        // gets the 2x tile.
        seed("workhour", "w0", null, "Bo", 5L);

        List<String> names = openWall(page);
        assertEquals("Anonymous", names.get(0));
        assertTileHeight(R.dimen.material_metric_increment_4x, page, 0);
        assertTileHeight(R.dimen.material_metric_increment_2x, page, names.indexOf("Bo"));
        page.onBackPressed();
        // Leaving the wall brings back the page's scroll view.
        assertEquals(View.VISIBLE, page.findViewById(R.id.backstage_scrollview).getVisibility());
    }

    @Test
    public void contentSponsorShowsTitleAndLinkifiedDescription() {
        ContentSponsorActivity a = Robolectric.buildActivity(ContentSponsorActivity.class, extras(ContentSponsorActivity.class)).setup().stop().get();
        assertEquals("Sponsor content", a.getSupportActionBar().getTitle().toString());
        // Two URL spans mean the description text was linkified into two links.
        assertEquals(2, ((TextView) a.findViewById(R.id.text_contentsponsor_1)).getUrls().length);
    }

    private static String texts(View view) {
        // A TextView contributes its text and a newline, a ViewGroup contributes its children's
        // texts depth-first, and any other view contributes nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Counts the interstitial requests a screen makes. */
    @Implements(InterstitialAd.class)
    public static class ShadowCountingInterstitial {
        /**
         * Static and shared across tests, so the test that reads it resets it first.
         */
        static int loads;

        @Implementation
        protected void loadAd(AdRequest request) {
            // Replaces the real load, so no ad request goes out and only the count changes.
            loads++;
        }
    }

    @Test
    @Config(shadows = ShadowCountingInterstitial.class, instrumentedPackages = "com.google.android.gms.ads")
    public void custServShowsPlayServiceAndTimeRowsSharesAndMailsDiagnostics() {
        ShadowCountingInterstitial.loads = 0;
        // showtimediag adds the time rows checked below, and extralibver is a name-and-version
        // pair listed among the packages.
        CustServActivity a = Robolectric.buildActivity(CustServActivity.class, extras(CustServActivity.class)
                .putExtra("showadmob", true).putExtra("showtimediag", true).putExtra("parentapppackagename", PKG)
                .putExtra("parentappversion", "1.0").putExtra("extralibver", new String[]{"Volley", "1.2.1"})).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("an unpaid user's interstitial is requested at creation", 1, ShadowCountingInterstitial.loads);
        assertTrue(texts(a.findViewById(R.id.linearlayout_hardware)).contains("isHKPublicHoliday"));
        String packages = texts(a.findViewById(R.id.linearlayout_package));
        // The library name and version come out as consecutive lines because texts joins each
        // TextView with a newline.
        assertTrue(packages.contains("Required Google Play Service\n") && packages.contains("Volley\n1.2.1"));
        assertTrue(((Toolbar) a.findViewById(R.id.fragment_toolbar)).getMenu().findItem(R.id.action_share) != null);
        // The share text reports the Play services check as an error in this test environment.
        assertTrue(a.createShareIntent().getStringExtra(Intent.EXTRA_TEXT).contains("[Google Play Service Installed] Error"));

        a.findViewById(R.id.diagfrag_problemreport).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The chooser carries the mail intent in its EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The subject is built from the appfullname and parentappversion extras.
        assertEquals("Material 1.0 problem report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(a.getString(R.string.devicediag_describe)));
    }

    @Test
    public void termsShowFourTabsWithHtmlAndOpenGooglePrivacy() {
        TACSActivity a = Robolectric.buildActivity(TACSActivity.class, extras(TACSActivity.class)
                .putExtra("copyright", "<b>Copy</b>right 2024").putExtra("securitytext", "<p>Secure</p>")).setup().get();
        ShadowLooper.idleMainLooper();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.slidingtabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Google privacy", tabs.getTabAt(3).getText().toString());
        assertEquals("Copyright 2024", ((TextView) a.findViewById(R.id.textview_disclaimer)).getText().toString());
        // The security tab loads the extra into a WebView unchanged.
        assertEquals("<p>Secure</p>", shadowOf((WebView) a.findViewById(R.id.textview_security)).getLastLoadDataWithBaseURL().data);

        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(3, false);
        // The pager creates pages only within its offscreen limit of the current one, so it moves
        // to page 3 and the looper runs before the privacy views are read.
        ShadowLooper.idleMainLooper();
        assertEquals(Html.fromHtml(a.getString(R.string.privacytext)).toString(), ((TextView) a.findViewById(R.id.textview_privacy)).getText().toString());
        a.findViewById(R.id.button_privacy_google).performClick();
        // The Google button opens the URL from privacy_google_url.
        assertEquals(a.getString(R.string.privacy_google_url), shadowOf(a).getNextStartedActivity().getDataString());
    }
}
