/*
 * Exercises four drawer screens of MainActivity under Robolectric on a fixed 360x640 dp xhdpi
 * screen: typography, card builder, dp/px converter and keylines. setUp empties the in-process
 * billing store and makes AsyncTasks run on the calling thread. As a result each test starts
 * unpaid, and exports finish before the next statement. Tests that need the paid path call premium
 * and then open again, because open builds a fresh MainActivity whose purchase check reads the
 * store and the pref. Results are read from the fragment's views, from the next started activity
 * (share choosers, the upgrade screen, keylines) and from the latest dialog.
 */
package com.milanor.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.cyrilin.library.unifiedpref.PrefStore;
import com.milanor.material.activities.KeylineActivity;
import com.milanor.material.activities.MainActivity;
import com.milanor.material.activities.VASActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;

/** Typography, card builder, dp/px converter and keylines, each opened from MainActivity's drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-normal-xhdpi")
public class TypographyTest {
    /**
     * Set by every open call; mediaStore and sharedIntent read whichever MainActivity was built
     * last, so they must come after open.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // The store behind Stub is a single static object, so without this a purchase added by
        // premium in an earlier test could still be owned here.
        IInAppBillingService.Stub.clearPurchases();
        // The purchase check and the export run their AsyncTasks on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Owns the paid app, so MainActivity's purchase check keeps "removead" valid. */
    private static void premium() {
        // Purchase state 0 means bought. Call this before open, because the check happens while
        // the activity is built; a test that opened unpaid first must open again afterwards.
        IInAppBillingService.Stub.addPurchase("com.milanor.material", "paidapp", 0);
        Context ctx = RuntimeEnvironment.getApplication();
        new PrefStore(ctx, ctx.getString(R.string.tag)).putSecureString(ctx, "removead", "valid");
    }

    private Fragment open(int drawerItem) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.milanor.material", MainActivity.class.getName());
        // setup runs create, start and resume, so the purchase check and the first layout both
        // happen here.
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Shadows.shadowOf(main).getNextStartedActivity(); // the release notes, shown once per version
        ((NavigationView) main.findViewById(R.id.main_navigationview)).getMenu().performIdentifierAction(drawerItem, 0);
        // Runs the fragment transaction the drawer action committed, so findFragmentById sees the
        // newly opened screen.
        ShadowLooper.idleMainLooper();
        // For typography this is the tab pager fragment; its tabs are child fragments, which the
        // tests reach through getChildFragmentManager.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** Robolectric's media store keeps no files: the first inserted image is written here. */
    private ByteArrayOutputStream mediaStore() {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // Must follow open, since it registers on the current main's content resolver; the buffer
        // stays empty unless an export writes its image, which the tests check with size greater
        // than zero.
        Shadows.shadowOf(main.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), image);
        return image;
    }

    private Intent sharedIntent() {
        // Throws a NullPointerException if nothing was started, so a missing share fails right
        // here; the wrapped share intent is returned for the subject and stream checks.
        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void assertPremiumDialog() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails with a NullPointerException when no dialog has been shown; the message view is
        // looked up by android.R.id.message in the dialog's window.
        assertTrue(dialog.isShowing());
        assertEquals(dialog.getContext().getString(R.string.menuPremiumUserDesc), text(dialog.getWindow().getDecorView(), android.R.id.message));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void typographyShowsThreeTabsWithThisDevicesFigures() {
        open(R.id.drawerTagTypography);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.fragment_tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(main.getString(R.string.typo_xml), tabs.getTabAt(1).getText().toString());

        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        View page = pager.getChildAt(0);
        assertEquals("Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")", text(page, R.id.typography_osver));
        // The xhdpi qualifier gives a density of 2.0, so the 360x640 dp screen reports 720 x 1280
        // pixels and the normal XHDPI size class.
        assertEquals("Screen scale factor: 2.0", text(page, R.id.typography_screenscalefactor));
        assertEquals("Screen size: Normal (XHDPI)", text(page, R.id.typography_screensize));
        assertEquals("720 x 1280", text(page, R.id.typography_res));
        assertEquals(Build.MODEL, text(page, R.id.typography_devicemodel));
        // The embedded tab loads its fonts from assets/fonts through the CustomTextView styleable.
        Typeface typeface = ((TextView) page.findViewById(R.id.typography_osver)).getTypeface();
        // The shadow keeps the asset path the Typeface was created from as its family name, so the
        // assertion checks the path under assets itself.
        assertEquals("fonts/Roboto-Light.ttf", Shadows.shadowOf(typeface).getFontDescription().getFamilyName());
    }

    @Test
    public void typographyMenuExportsOnlyForPremiumAndOpensTheFontsPage() {
        Fragment pager = open(R.id.drawerTagTypography);
        // get(0) is the first tab's fragment; its options are driven directly with a RoboMenuItem
        // rather than through an inflated menu.
        Fragment page = pager.getChildFragmentManager().getFragments().get(0);
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_export));
        assertPremiumDialog();
        // Unpaid export stops at the dialog and starts nothing, which also leaves the queue empty
        // for the font download check that follows.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());

        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_fontdownload));
        assertEquals("http://d.google.com/design/spec/resources/roboto-noto-fonts.html",
                Shadows.shadowOf(main).getNextStartedActivity().getDataString());

        premium();
        // After premium a fresh activity and a fresh tab fragment are needed; the old page still
        // belongs to the unpaid activity.
        page = open(R.id.drawerTagTypography).getChildFragmentManager().getFragments().get(0);
        ByteArrayOutputStream image = mediaStore();
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_export));
        // Runs whatever the export posted to the main thread before the chooser is read.
        ShadowLooper.idleMainLooper();
        Intent share = sharedIntent();
        assertEquals("image/*", share.getType());
        // The subject is the device model followed by the integer value of
        // R.layout.typography_embedded, not a readable name.
        assertEquals(Build.MODEL + " " + R.layout.typography_embedded, share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The stream Uri is row 1 of the external images table, the same Uri mediaStore
        // registered, and the non-empty buffer shows the picture was written there.
        assertEquals("content://media/external/images/media/1", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(image.size() > 0);
    }

    @Test
    public void cardBuilderCardsFollowTheControls() {
        View root = open(R.id.actionCardBuilder).getView();
        CardView card = (CardView) root.findViewById(R.id.cardbuilder_card);
        CardView card2 = (CardView) root.findViewById(R.id.cardbuilder_card2);
        android.util.DisplayMetrics metrics = main.getResources().getDisplayMetrics();
        // Makes a conversion based on physical dpi disagree with one based on densityDpi. Here
        // densityDpi is 320, so pxPerDp is 2.0 and 10 dp must give 20 px, while a conversion using
        // xdpi (480) would give 30.
        metrics.xdpi = metrics.densityDpi * 1.5f; // a screen whose physical dpi is off its bucket
        float pxPerDp = metrics.densityDpi / 160f;

        ((SeekBar) root.findViewById(R.id.card_roundcorner)).setProgress(10);
        assertEquals("10 dp", text(root, R.id.card_roundcornertext));
        // 10 dp times 2.0 gives 20 px, applied as card2's corner radius; this label keeps the dp
        // unit, while the elevation labels below show the bare number.
        assertEquals(Math.round(10 * pxPerDp), card2.getRadius(), 0f);
        ((SeekBar) root.findViewById(R.id.card_elevation)).setProgress(6);
        assertEquals("6", text(root, R.id.card_elevationtext));
        // Elevation 6 dp becomes 12 px on card.
        assertEquals(Math.round(6 * pxPerDp), card.getElevation(), 0f);
        ((SeekBar) root.findViewById(R.id.card_maxelevation)).setProgress(8);
        assertEquals("8", text(root, R.id.card_maxelevationtext));
        // The max elevation bar sets card2's card elevation, 8 dp giving 16 px, rather than a
        // maximum on card.
        assertEquals(Math.round(8 * pxPerDp), card2.getCardElevation(), 0f);

        android.widget.CheckedTextView compat = (android.widget.CheckedTextView) root.findViewById(R.id.card_usecompatpadding);
        // Compat padding starts on for card and its checkbox; one click turns both off, and card2
        // has it off throughout.
        assertTrue(card.getUseCompatPadding() && compat.isChecked());
        compat.performClick();
        assertFalse(card.getUseCompatPadding() || compat.isChecked());
        assertFalse(card2.getUseCompatPadding());
        assertEquals(Build.MODEL + "\nAndroid " + Build.VERSION.RELEASE, text(root, R.id.card_deviceinfo));
        // The card builder hides MainActivity's tab strip, which the typography screen shows with
        // three tabs.
        assertEquals(View.GONE, main.findViewById(R.id.fragment_tablayout).getVisibility());
    }

    @Test
    public void cardBuilderExportNeedsPremium() {
        Fragment fragment = open(R.id.actionCardBuilder);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_export));
        assertPremiumDialog();

        premium();
        fragment = open(R.id.actionCardBuilder);
        ByteArrayOutputStream image = mediaStore();
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_export));
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.appFullName), sharedIntent().getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(image.size() > 0);
    }

    @Test
    public void dpConverterGivesEveryDensityAndSharesTheResult() {
        // premium comes before open so the converter starts unlocked.
        premium();
        Fragment fragment = open(R.id.drawerTagDPPXConverter);
        View root = fragment.getView();
        int[] results = {R.id.dpconverter_result_mdpi, R.id.dpconverter_result_hdpi, R.id.dpconverter_result_xhdpi,
                R.id.dpconverter_result_xxhdpi, R.id.dpconverter_result_xxxhdpi};
        // dp48 is 48 dp times 1.0, 1.5, 2.0, 3.0 and 4.0, from mdpi to xxxhdpi; px48 divides 48 px
        // by the same factors, such as 48 / 1.5 = 32 for hdpi.
        String[] dp48 = {"48 px", "72 px", "96 px", "144 px", "192 px"}, px48 = {"48 dp", "32 dp", "24 dp", "16 dp", "12 dp"};
        // The input starts at 48 in dp mode, so the first pass needs no typing.
        assertEquals("48", text(root, R.id.dpconverter_edittext));
        for (int i = 0; i < 5; i++) assertEquals(dp48[i], text(root, results[i]));
        root.findViewById(R.id.dpconverter_unitpx).performClick();
        for (int i = 0; i < 5; i++) assertEquals(px48[i], text(root, results[i]));

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent share = sharedIntent();
        assertEquals(main.getString(R.string.drawerTagDPPXConverter), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // After the switch to px the shared text restates the input and lists each density, for
        // example 48 px at HDPI (1.5x) giving 32 dp.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("\n48 px\n\n@ MDPI (1.0x) = 48 dp\n@ HDPI (1.5x) = 32 dp\n"));
    }

    @Test
    public void dpConverterRoundsHalvesUpAndReadsBadInputAsZero() {
        premium();
        View root = open(R.id.drawerTagDPPXConverter).getView();
        EditText input = (EditText) root.findViewById(R.id.dpconverter_edittext);
        input.setText("5");
        // 5 dp times 1.5 is 7.5, which rounds up to 8 px.
        assertEquals("8 px", text(root, R.id.dpconverter_result_hdpi));
        root.findViewById(R.id.dpconverter_unitpx).performClick();
        // In px mode 5 / 1.5 is 3.33 and gives 3 dp, 5 / 2.0 is exactly 2.5 and rounds up to 3 dp,
        // and 5 / 4.0 is 1.25 and gives 1 dp.
        assertEquals("3 dp", text(root, R.id.dpconverter_result_hdpi));
        assertEquals("3 dp", text(root, R.id.dpconverter_result_xhdpi));
        assertEquals("1 dp", text(root, R.id.dpconverter_result_xxxhdpi));
        input.setText("99999999999");
        // 99999999999 is beyond the int range, and the converter reads it as 0, so every result
        // shows 0 dp.
        assertEquals("0 dp", text(root, R.id.dpconverter_result_xxxhdpi));
    }

    @Test
    public void dpConverterIsLockedWithoutPremiumAndOffersTheUpgrade() {
        Fragment fragment = open(R.id.drawerTagDPPXConverter);
        View root = fragment.getView();
        // Without premium the inputs are disabled, the results block is GONE and the upgrade card
        // shows instead.
        assertFalse(root.findViewById(R.id.dpconverter_edittext).isEnabled());
        assertFalse(root.findViewById(R.id.dpconverter_unitpx).isEnabled());
        assertEquals(View.GONE, root.findViewById(R.id.dpconverter_results).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.dpconverter_procard).getVisibility());

        // The upgrade button starts VASActivity; share then shows the premium dialog and starts
        // nothing more.
        root.findViewById(R.id.dpconverter_upgradenow).performClick();
        assertEquals(VASActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        assertPremiumDialog();
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void keylinesShowTheImageInOneFrameForPremiumOnly() {
        open(R.id.drawerTagKeyline);
        // The keyline drawer item starts KeylineActivity instead of swapping a fragment, so the
        // test builds that activity itself from the started intent.
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(KeylineActivity.class.getName(), started.getComponent().getClassName());
        KeylineActivity keylines = Robolectric.buildActivity(KeylineActivity.class, started).setup().get();
        keylines.findViewById(R.id.tv_169).performClick();
        assertPremiumDialog();
        // An unpaid tap shows the dialog and leaves keyline169 without an image.
        assertNull(((ImageView) keylines.findViewById(R.id.keyline169)).getDrawable());

        premium();
        // Rebuilt from the same intent after premium. Tapping tv_32 and then tv_11 must leave only
        // keyline11 with a drawable, so each tap clears the frame shown before.
        keylines = Robolectric.buildActivity(KeylineActivity.class, started).setup().get();
        keylines.findViewById(R.id.tv_32).performClick();
        keylines.findViewById(R.id.tv_11).performClick();
        int[] frames = {R.id.keyline169, R.id.keyline32, R.id.keyline43, R.id.keyline11, R.id.keyline34, R.id.keyline23};
        for (int id : frames) {
            // Checks every frame, expecting a drawable only for keyline11, so a leftover keyline32
            // image fails too.
            assertEquals(id == R.id.keyline11, ((ImageView) keylines.findViewById(id)).getDrawable() != null);
        }
    }
}
