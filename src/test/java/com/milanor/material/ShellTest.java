/*
 * Exercises MainActivity as the app's shell: its launch state, the drawer, back handling, drawer
 * navigation to activities and fragments, and the language switch that restarts the main screen.
 * launch() builds, shows and idles the activity from a launcher intent, and select() fires a
 * drawer item the way a tap does. settle() advances time and draws a frame so the drawer's closing
 * slide is finished before its state is read. Some tests change shared preferences or the default
 * locale and then read them directly in their assertions.
 */
package com.milanor.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrilin.backstage.coffee.CoffeeSponsorActivity;
import com.cyrilin.library.unifiedpref.PrefStore;
import com.milanor.material.activities.AboutActivity;
import com.milanor.material.activities.KeylineActivity;
import com.milanor.material.activities.LanguageActivity;
import com.milanor.material.activities.MainActivity;
import com.milanor.material.activities.UpdaterActivity;
import com.milanor.material.activities.VASActivity;
import com.milanor.material.fragments.ColourMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * Application context used to write and read the app's preferences under the R.string.tag
     * name.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the controller rather than the activity so a caller could drive later lifecycle
     * steps; the tests here only call get().
     */
    static ActivityController<MainActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.milanor.material", MainActivity.class.getName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup().visible();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static boolean select(MainActivity activity, int itemId) {
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.main_navigationview);
        // The boolean is whether any listener handled the item; tests assert it is true.
        return navigation.getMenu().performIdentifierAction(itemId, 0);
    }

    /** Lets the drawer's slide run to its end: time passes, then a frame is drawn. */
    static void settle(android.app.Activity activity) {
        // A second of looper time lets the animation clock run. Drawing the decor view into an
        // off-screen bitmap gives the drawer a frame to apply its final position, and the last
        // idle runs callbacks posted during that draw. The bitmap takes the decor view's size, so
        // the activity must already be visible and laid out, or createBitmap rejects a zero width.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startShowsTheDrawerAppWithTheColourScreen() {
        MainActivity activity = launch().get();

        assertEquals(activity.getString(R.string.appFullName),
                ((Toolbar) activity.findViewById(R.id.fragment_toolbar)).getTitle().toString());
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.main_navigationview);
        assertEquals("Version 1.0",
                ((TextView) navigation.getHeaderView(0).findViewById(R.id.drawerhead_version)).getText().toString());
        // The colour menu fragment is the content on a fresh start.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof ColourMenuFragment);
        // Ads are on: the banner slot is there.
        assertNotNull(activity.findViewById(R.id.fragment_ad));
    }

    @Test
    public void removedAdsStartTheNoAdLayout() {
        // The ad-removal flag is stored as a secure string under "removead" before launch, which
        // is what selects the layout without the ad slot.
        new PrefStore(context, context.getString(R.string.tag)).putSecureString(context, "removead", "valid");
        MainActivity activity = launch().get();
        assertNull(activity.findViewById(R.id.fragment_ad));
    }

    @Test
    public void backClosesTheDrawerFirstThenLeaves() {
        MainActivity activity = launch().get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.main_drawerlayout);
        // Opened without animation so the first back press sees an open drawer at once.
        drawer.openDrawer(GravityCompat.START, false);

        // The first back press only closes the drawer, and settle() lets that finish before the
        // check; the activity keeps running.
        activity.onBackPressed();
        settle(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        // With the drawer closed, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        MainActivity activity = launch().get();
        // The new-version alert and the header update entry both lead to UpdaterActivity, so the
        // two arrays pair item with screen by index.
        int[] activityItems = {R.id.drawerAlertNewVersion, R.id.updateHeader, R.id.drawerTagAbout,
                R.id.tagAdRemoval, R.id.menu_donate, R.id.drawerTagKeyline};
        Class<?>[] screens = {UpdaterActivity.class, UpdaterActivity.class, AboutActivity.class,
                VASActivity.class, CoffeeSponsorActivity.class, KeylineActivity.class};
        for (int i = 0; i < activityItems.length; i++) {
            assertTrue(select(activity, activityItems[i]));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The sponsor screen gets the preference tag and a paid-user flag of false; the
            // default of true would expose a missing extra.
            if (screens[i] == CoffeeSponsorActivity.class) {
                assertEquals(activity.getString(R.string.tag), started.getStringExtra("prefTag"));
                assertFalse(started.getBooleanExtra("paiduser", true));
            }
        }

        int[] fragmentItems = {R.id.drawerTagTypography, R.id.actionThemeBuilder, R.id.actionCardBuilder,
                R.id.drawerTagDPPXConverter, R.id.drawerTagMaterialIcons, R.id.drawerTagPalette};
        String[] tags = {"TypographyFragment", "ThemeBuilderFragment", "CardBuilderFragment",
                "DPConverterFragment", "IconsetFragment", "ColorFragment"};
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.main_drawerlayout);
        for (int i = 0; i < fragmentItems.length; i++) {
            // The drawer is reopened each time so the check that a fragment item closes it means
            // something on every pass.
            drawer.openDrawer(GravityCompat.START, false);
            assertTrue(select(activity, fragmentItems[i]));
            settle(activity);
            assertNotNull(tags[i], activity.getSupportFragmentManager().findFragmentByTag(tags[i]));
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }

        // The private listener is read by reflection; an id that is no drawer item, here the
        // fragment container's id, is reported as not handled.
        Field field = MainActivity.class.getDeclaredField("navigationListener");
        field.setAccessible(true);
        assertFalse(((NavigationView.OnNavigationItemSelectedListener) field.get(activity))
                .onNavigationItemSelected(new RoboMenuItem(R.id.fragment)));
    }

    @Test
    public void sponsorShowsNoFillWithTheAdsStandIn() {
        MainActivity activity = launch().get();
        assertTrue(select(activity, R.id.drawerTagSponsor));
        // The sponsor item shows the no-fill toast text.
        assertEquals(activity.getString(R.string.tagAdNoFill), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageIsChosenSavedAndAppliedOnReturn() {
        MainActivity main = launch().get();
        assertTrue(select(main, R.id.drawerTagLanguage));
        // Choosing the language item finishes the main screen so it can be rebuilt on return.
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), intent.getComponent().getClassName());

        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) language.findViewById(R.id.listview_changelanguage);
        assertEquals(6, list.getAdapter().getCount());
        TextView english = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.listitem_changelanguage);
        assertEquals("English", english.getText().toString());
        // Row 1 saves "de" under customlang in the tag-named preferences, finishes the list and
        // starts MainActivity again.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(language.isFinishing());
        assertEquals("de", context.getSharedPreferences(context.getString(R.string.tag), 0).getString("customlang", ""));
        Intent back = shadowOf(language).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

        // Creating the returned MainActivity applies the saved code to the JVM's default locale,
        // which the assertion reads.
        Robolectric.buildActivity(MainActivity.class, back).setup();
        assertEquals(Locale.GERMAN, Locale.getDefault());

        // The chosen one now shows bold with the check mark, in its own language.
        language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        list = (ListView) language.findViewById(R.id.listview_changelanguage);
        View row = list.getAdapter().getView(1, null, list);
        TextView german = (TextView) row.findViewById(R.id.listitem_changelanguage);
        assertEquals("Deutsch", german.getText().toString());
        // Only the saved language shows the check mark; English at row 0 keeps its mark INVISIBLE,
        // so the row keeps its layout space.
        assertEquals(View.VISIBLE, row.findViewById(R.id.listitem_checked).getVisibility());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.listitem_checked).getVisibility());
    }
}
