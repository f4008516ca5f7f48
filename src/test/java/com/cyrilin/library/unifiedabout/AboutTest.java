/*
 * Drives the About screen and the library screens it opens under Robolectric, checking each screen
 * against the intent extras it is started with. aboutFromDrawer launches MainActivity with a
 * launcher intent, fires the drawer's About action and replays the started intents until
 * AboutActivity appears. clickMenu and chooserTarget then read back what a screen started. Tests
 * switch a screen into the ad-free state by writing preferences through PrefStore under TAG, so
 * those writes must come before the activity is built. The SupportUs test swaps the fragment's
 * interstitial by reflection after commitNow, and the RSS test runs a real Volley queue on its own
 * threads while polling the main looper.
 */
package com.cyrilin.library.unifiedabout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.cyrilin.library.unifiedabout.activities.ContactUsActivity;
import com.cyrilin.library.unifiedabout.activities.DeviceDiagActivity;
import com.cyrilin.library.unifiedabout.activities.DisclaimerActivity;
import com.cyrilin.library.unifiedabout.activities.ScrollingAdmobActivity;
import com.cyrilin.library.unifiedabout.fragment.SupportUsFragment;
import com.cyrilin.library.unifiedabout.reader.RssFeed;
import com.cyrilin.library.unifiedabout.reader.RssLoader;
import com.cyrilin.library.unifiedabout.reader.RssParser;
import com.cyrilin.library.unifiedpref.PrefStore;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.milanor.material.R;
import com.milanor.material.activities.AboutActivity;
import com.milanor.material.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * About screen (issue 10): About opened from the app's drawer, and the library screens started with
 * the extras they read.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * Preference file name shared with the app: About passes it on as prefTag, and the removead
     * write below only reaches the screen if it uses this same name.
     */
    private static final String TAG = "com.milanor.material.prefs";
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Throws ClassCastException if the view is not a TextView and NullPointerException if the id
     * is absent from the layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent clickMenu(Activity a, int position) {
        ListView list = a.findViewById(R.id.about_menulist);
        // performItemClick needs a row view, so one is built from the adapter. The listener also
        // gets the row's item id, which for these rows is a string resource id (see the disclaimer
        // check).
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        // getNextStartedActivity takes the oldest queued intent, so each click must be read before
        // the next one or every later result shifts by one.
        return shadowOf(a).getNextStartedActivity();
    }

    private static Intent chooserTarget(Activity a) {
        // Mail and share buttons wrap their real intent in an ACTION_CHOOSER intent. The inner
        // intent travels in EXTRA_INTENT and is returned here.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void assertExtras(Intent i, String screen, Object... keyValues) {
        assertEquals(screen, i.getComponent().getClassName());
        // keyValues alternates key and value, so an odd count throws
        // ArrayIndexOutOfBoundsException. Values are boxed and compared with equals, so an int
        // extra must be given as an int literal (0xFF303F9F stays an Integer), never as a long.
        for (int k = 0; k < keyValues.length; k += 2) assertEquals(keyValues[k + 1], i.getExtras().get((String) keyValues[k]));
    }

    /** Starts the app as Android would and picks About in its drawer. */
    private static AboutActivity aboutFromDrawer() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.milanor.material", MainActivity.class.getName());
        // setup() runs create, start and resume, so the drawer is ready to be clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ((NavigationView) main.findViewById(R.id.main_navigationview)).getMenu().performIdentifierAction(R.id.drawerTagAbout, 0);
        Intent started;
        // The drawer may start other activities before About, so queued intents are skipped until
        // About's appears. If About never starts, started becomes null and the loop throws
        // NullPointerException.
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (!AboutActivity.class.getName().equals(started.getComponent().getClassName()));
        // The started intent is reused so About receives exactly the extras MainActivity put on
        // it.
        return Robolectric.buildActivity(AboutActivity.class, started).setup().get();
    }

    @Test
    public void aboutShowsHeaderAndMenuAndOpensEachScreenWithItsExtras() {
        AboutActivity a = aboutFromDrawer();
        assertEquals("Material Design Reference", text(a, R.id.about_appname));
        assertEquals("Version 1.0", text(a, R.id.about_appversion));
        assertEquals(a.getString(R.string.unifiedabouthd_rwlab), text(a, R.id.about_rwcopyright));
        ListView list = a.findViewById(R.id.about_menulist);
        // The five rows match clicks 0 to 4 below, and the last row's id is the disclaimer string
        // id.
        assertEquals(5, list.getCount());
        assertEquals(R.string.unifiedabouthd_menu_disclaimer, list.getItemIdAtPosition(4));
        LinearLayout ads = a.findViewById(R.id.about_adview);
        // With no removead preference written, the banner container is visible and its first child
        // is an AdView.
        assertTrue(ads.getVisibility() == View.VISIBLE && ads.getChildAt(0) instanceof AdView);

        String full = "Material Design Reference", pkg = "com.milanor.material";
        int round = R.drawable.roundbutton_green;
        String inter = a.getString(R.string.interad_unit_id), banner = a.getString(R.string.ad_unit_id);
        // Row 0 carries the most extras, among them paiduser true, the flat whitebuttonbg drawable
        // and the round buttonbg drawable.
        assertExtras(clickMenu(a, 0), "com.cyrilin.backstage.coffee.CoffeeSponsorActivity", "prefTag", TAG,
                "appfullname", full, "apppackagename", pkg, "whitebuttonbg", R.drawable.flatbutton_green,
                "buttonbg", round, "interadid", inter, "paiduser", true, "mDarkMutedColor", 0xFF303F9F);
        assertExtras(clickMenu(a, 1), "com.cyrilin.backstage.custserv.CustServActivity", "parentappversion", "1.0",
                "parentapppackagename", pkg, "banneradid", banner, "showadmob", true, "showtimediag", false);
        assertExtras(clickMenu(a, 2), ContactUsActivity.class.getName(), "appfullname", full,
                "parentappversion", "1.0", "interadid", inter, "buttonbg", round);
        // Row 3 opens a market URI built from the package name rather than a component, so only
        // its data string is checked.
        assertEquals("market://details?id=" + pkg, clickMenu(a, 3).getDataString());
        Intent tacs = clickMenu(a, 4);
        assertExtras(tacs, "com.cyrilin.backstage.tacs.TACSActivity", "banneradid", banner,
                "copyright", a.getString(R.string.unifiedabouthd_copyrightPara));
        // The security extra is a whole HTML document built by About, so only its opening and one
        // phrase are checked.
        assertTrue(tacs.getStringExtra("securitytext").startsWith("<html><body><h3>Security</h3>"));
        assertTrue(tacs.getStringExtra("securitytext").contains("ads and updates, billing for in-app purchases"));

        a.finish();
        // finish() is expected to set the slide-right exit animation.
        assertEquals(R.anim.slide_right_out, shadowOf(a).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void aboutHidesTheBannerWhenAdsAreRemoved() {
        // Written before the activity is built, so onCreate already reads the ad-free state.
        new PrefStore(app, TAG).putSecureString(app, "removead", "valid");
        // started directly: launching the app reruns the purchase check, which the billing stand-in answers unpaid
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // GONE rather than INVISIBLE, so the hidden banner takes no space in the layout.
        assertEquals(View.GONE, a.findViewById(R.id.about_adview).getVisibility());
    }

    @Test
    public void contactUsLinksTheTextAndOpensMailWebAndSocial() {
        // The stored order id is expected at the end of the feedback mail subject.
        new PrefStore(app, TAG).putSecureString(app, "orderid", "GPA.42");
        Intent i = new Intent(app, ContactUsActivity.class).putExtra("prefTag", TAG)
                .putExtra("appfullname", "Material").putExtra("parentappversion", "1.0").putExtra("paiduser", true);
        ContactUsActivity a = Robolectric.buildActivity(ContactUsActivity.class, i).setup().get();
        // The contact text must turn at least two spans into links.
        assertTrue(((TextView) a.findViewById(R.id.textview_contactus)).getUrls().length >= 2);

        // onClickListener is called directly with each button, as the layout's click handler would
        // call it. Each call starts one activity, which is read before the next call.
        a.onClickListener(a.findViewById(R.id.button_contactus));
        // The subject joins appfullname, parentappversion, the word feedback and the stored order
        // id with spaces: Material, 1.0 and GPA.42 give the expected string.
        assertEquals("Material 1.0 feedback GPA.42", chooserTarget(a).getStringExtra(Intent.EXTRA_SUBJECT));
        a.onClickListener(a.findViewById(R.id.button_web));
        assertEquals(a.getString(R.string.rwmmsurl), shadowOf(a).getNextStartedActivity().getDataString());
        a.onClickListener(a.findViewById(R.id.button_gp));
        assertEquals("https://plus.example/+ExampleApps/posts", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void deviceDiagShowsRowsSharesAndMailsTheReport() {
        Intent i = new Intent(app, DeviceDiagActivity.class).putExtra("prefTag", TAG).putExtra("showtimediag", true)
                .putExtra("appfullname", "Material").putExtra("parentappversion", "1.0")
                .putExtra("parentapppackagename", "com.milanor.material").putExtra("buttonbg", R.drawable.roundbutton_green);
        // visible() attaches the window so the rows are laid out before they are counted.
        DeviceDiagActivity a = Robolectric.buildActivity(DeviceDiagActivity.class, i).setup().visible().get();
        // one row and one divider per pair: 10 hardware pairs + 6 time pairs; 4 package pairs
        assertEquals(32, ((ViewGroup) a.findViewById(R.id.linearlayout_hardware)).getChildCount());
        // Four package pairs, each a row plus a divider, give 8 children.
        assertEquals(8, ((ViewGroup) a.findViewById(R.id.linearlayout_package)).getChildCount());

        // createShareIntent is public and is called directly instead of going through the share
        // menu.
        String share = a.createShareIntent().getStringExtra(Intent.EXTRA_TEXT);
        // The share text labels each line in brackets: the time line appears because showtimediag
        // is true, and the package line puts parentappversion after the package name.
        assertTrue(share.contains("[GMT+8 time] ") && share.contains("[com.milanor.material] 1.0\n"));

        a.onClickListener(a.findViewById(R.id.diagfrag_problemreport));
        Intent mail = chooserTarget(a);
        assertEquals("Material 1.0 problem report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body starts with the describe prompt, so the user writes above the report.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(a.getString(R.string.devicediag_describe)));
    }

    @Test
    public void disclaimerShowsThreeTabsWithTheirTexts() {
        Intent i = new Intent(app, DisclaimerActivity.class).putExtra("prefTag", TAG).putExtra("paiduser", true)
                .putExtra("copyright", "<b>Copyright text</b>").putExtra("securitytext", "<p>Secure</p>")
                .putExtra("buttonbg", R.drawable.roundbutton_green);
        DisclaimerActivity a = Robolectric.buildActivity(DisclaimerActivity.class, i).setup().visible().get();
        // The tab titles come from the screen's resources, and tab 1 is Security.
        assertEquals("Security", ((TabLayout) a.findViewById(R.id.slidingtabs)).getTabAt(1).getText().toString());
        assertEquals("Copyright text", text(a, R.id.textview_disclaimer));
        // The security HTML is loaded unchanged into a WebView, so the shadow's last
        // loadDataWithBaseURL data equals the extra exactly.
        assertEquals("<p>Secure</p>", shadowOf((WebView) a.findViewById(R.id.textview_security)).getLastLoadDataWithBaseURL().data);

        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
        // Idling lets the pager build the third page, so the privacy views exist before
        // findViewById looks for them.
        ShadowLooper.idleMainLooper();
        assertTrue(text(a, R.id.textview_privacy).startsWith("We do not collect"));
        a.onClickListener(a.findViewById(R.id.button_privacy_google));
        assertEquals(a.getString(R.string.privacy_google_url), shadowOf(a).getNextStartedActivity().getDataString());
    }

    /** Counts the ad requests, to tell whether the fragment asked for an interstitial. */
    static class CountingInterstitial extends InterstitialAd {
        /**
         * Number of loadAd calls made after the swap.
         */
        int loads;

        CountingInterstitial(Context c) {
            super(c);
        }

        @Override
        public void loadAd(com.google.android.gms.ads.AdRequest request) {
            // super is not called, so no ad request is ever sent.
            loads++;
        }
    }

    /**
     * The arguments match what About sends to the coffee screen; paiduser decides whether the
     * fragment shows interstitials.
     */
    private static CountingInterstitial hostSupportUs(boolean paid, Activity host) throws Exception {
        Bundle args = new Bundle();
        args.putString("prefTag", TAG);
        args.putInt("whitebuttonbg", R.drawable.flatbutton_green);
        args.putString("interadid", "inter-id");
        args.putString("banneradid", "banner-id");
        args.putBoolean("paiduser", paid);
        SupportUsFragment f = new SupportUsFragment();
        f.setArguments(args);
        ((AppCompatActivity) host).getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // The private interstitialAd is replaced only after the fragment is created, so loads made
        // during creation go to the real object and are not counted.
        Field field = SupportUsFragment.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        CountingInterstitial ad = new CountingInterstitial(host);
        field.set(f, ad);
        return ad;
    }

    private static ActivityController<AppCompatActivity> host() {
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup so inflation of the fragment's widgets uses it.
        c.get().setTheme(R.style.AppTheme);
        return c.setup();
    }

    @Test
    public void supportUsButtonsAndHiddenFeedAndInterstitialOnlyForUnpaidUsers() throws Exception {
        ActivityController<AppCompatActivity> c = host();
        AppCompatActivity host = c.get();
        CountingInterstitial ad = hostSupportUs(false, host);
        // getCreatedFromResId shows that the whitebuttonbg argument was applied to coffee button
        // 3.
        assertEquals(R.drawable.flatbutton_green,
                shadowOf(host.findViewById(R.id.inapp_coffee3).getBackground()).getCreatedFromResId());
        // For an unpaid user, go_admob asks for one interstitial.
        host.findViewById(R.id.go_admob).performClick();
        assertEquals(1, ad.loads);

        View feed = host.findViewById(R.id.go_admobfeed);
        ShadowActivity shadow = shadowOf(host);
        // Five long presses open nothing and the sixth opens the feed, so the fragment counts long
        // presses up to six.
        for (int n = 0; n < 5; n++) feed.performLongClick();
        assertNull(shadow.getNextStartedActivity());
        feed.performLongClick();
        Intent open = shadow.getNextStartedActivity();
        assertEquals(ScrollingAdmobActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("banner-id", open.getStringExtra("banneradid"));
        assertEquals("inter-id", open.getStringExtra("interadid"));
        // The feed screen, built from the intent the fragment started, shows an AdView as the
        // second child of its content.
        Activity scrolling = Robolectric.buildActivity(ScrollingAdmobActivity.class, open).setup().get();
        assertTrue(((ViewGroup) scrolling.findViewById(R.id.scrollingadmob_content)).getChildAt(1) instanceof AdView);

        // Stopping the host runs the fragment's stop path, which loads a second interstitial for
        // an unpaid user.
        c.stop();
        assertEquals("an unpaid user is offered the interstitial on stop", 2, ad.loads);

        AppCompatActivity paidHost = host().get();
        CountingInterstitial paidAd = hostSupportUs(true, paidHost);
        // Removing the fragment runs its stop and destroy paths; for a paid user no load may
        // happen there.
        paidHost.getSupportFragmentManager().beginTransaction()
                .remove(paidHost.getSupportFragmentManager().getFragments().get(0)).commitNow();
        assertEquals("a paid user gets no interstitial", 0, paidAd.loads);
    }

    /**
     * Three items: the first has a pubDate and a description, the second only a description, the
     * third neither, so the third slot of the loader's array is null.
     */
    private static final String RSS = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>News</title>"
            + "<item><title>One</title><pubDate>Tue, 10 Jun 2003 04:00:00 GMT</pubDate><description>First</description></item>"
            + "<item><title>Two</title><description>Second</description></item><item><title>Three</title></item>"
            + "</channel></rss>";

    @Test
    public void rssLoaderFetchesAndSendsTheDescriptions() throws Exception {
        final String[] asked = new String[1];
        // Volley pointed at a network that answers every request with the feed
        RequestQueue queue = new RequestQueue(new NoCache(), request -> {
            asked[0] = request.getUrl();
            return new NetworkResponse(RSS.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        // start() launches Volley's dispatcher threads. The response is delivered on the main
        // looper, which Robolectric only runs when idled.
        queue.start();
        final String[][] got = new String[1][];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The loader sends the descriptions as a string array under the key RSS.
                got[0] = msg.getData().getStringArray("RSS");
            }
        };
        new RssLoader(queue, handler, false).fetchFeed(app, "http://127.0.0.1/feed.xml");
        // Polls for at most 200 × 25 ms = 5 s, idling the main looper each round so Volley's
        // delivery and then the handler's message run. The loop stops as soon as the array
        // arrives.
        for (int n = 0; n < 200 && got[0] == null; n++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Stops the dispatcher threads so they do not outlive the test.
        queue.stop();
        assertEquals("http://127.0.0.1/feed.xml", asked[0]);
        // Descriptions come back in item order, with null for the item that has none.
        assertArrayEquals(new String[]{"First", "Second", null}, got[0]);
        assertEquals(new Date(1055217600000L), RssParser.parse(RSS).getItems().get(0).getPubDate());

        // Checks that a parsed feed survives a Parcel round trip.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        RssParser.parse(RSS).writeToParcel(parcel, 0);
        // setDataPosition(0) rewinds the parcel. Without it, CREATOR would start reading at the
        // end of what was written.
        parcel.setDataPosition(0);
        assertEquals("Second", RssFeed.CREATOR.createFromParcel(parcel).getItems().get(1).getDescription());
    }
}
