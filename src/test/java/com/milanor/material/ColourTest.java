/*
 * Walks the colour screens under Robolectric: the palette grid in MainActivity's
 * ColourMenuFragment, ColorCardActivity with its shade tiles, the long-press menu for copy and
 * share, and the palette switcher. A card is either reached from the grid or built directly with
 * an activecolor extra holding the palette index: 0 is Red, 5 Blue and 16 Brown. Premium status is
 * the secure removead preference; unpaid users get a premium dialog whose OK opens VASActivity.
 * Clicks and dialogs post work, so each step idles the main looper before reading the screen.
 */
package com.milanor.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.cyrilin.library.unifiedpref.PrefStore;
import com.milanor.material.activities.ColorCardActivity;
import com.milanor.material.activities.MainActivity;
import com.milanor.material.activities.VASActivity;
import com.milanor.material.fragments.ColourMenuFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;

/**
 * The colour screens: the palette grid, the shade card, copy and share, the palette switcher.
 */
@RunWith(RobolectricTestRunner.class)
public class ColourTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetExecutor() {
        // One test sets an inline AsyncTask executor, and resetting here keeps it out of the other
        // tests.
        ShadowPausedAsyncTask.reset();
    }

    /** Starts the app as the launcher does, then picks the palettes from the drawer. */
    private Activity startGrid() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(context, MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // The app opens on the colour menu fragment, which holds the palette grid.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof ColourMenuFragment);

        NavigationView drawer = (NavigationView) activity.findViewById(R.id.main_navigationview);
        drawer.getMenu().performIdentifierAction(R.id.drawerTagPalette, 0);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private ColorCardActivity startCard(int palette) {
        // activecolor is the palette index the card shows.
        Intent intent = new Intent(context, ColorCardActivity.class).putExtra("activecolor", palette);
        ColorCardActivity activity = Robolectric.buildActivity(ColorCardActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int background(Activity activity, int id) {
        // Throws ClassCastException if the background is not a plain ColorDrawable.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    /** Long-presses a tile and picks an entry of its menu: 0 hex, 1 rgb, 2 share. */
    private static void chooseTileAction(Activity activity, int tile, int item) {
        activity.findViewById(tile).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // No row view is passed; position and id are both the menu index.
        menu.getListView().performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
    }

    private static String clipboardText(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static boolean shows(View view, String text) {
        // Only TextViews that are shown count, so hidden text does not match. ViewGroups are
        // searched depth first.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && view.isShown()) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void setPremium(Context context) {
        new PrefStore(context, context.getString(R.string.tag)).putSecureString(context, "removead", "valid");
    }

    /** Taps OK on the premium dialog and returns the screen it opens. */
    private static Intent acceptPremiumDialog(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), activity.getString(R.string.menuPremiumUserDesc)));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The tile the grid shows for a position (bound by its adapter, whatever room the layout gives). */
    private static View gridTile(Activity activity, int position) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.colourmenu_gridview);
        // Binding a position directly skips layout, so the test does not depend on how many tiles
        // fit on screen. View type 0 is used for every position.
        RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void gridShowsEveryPaletteAndOpensItsCard() {
        Activity activity = startGrid();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.colourmenu_gridview);
        // 19 palettes, the same count the switcher shows.
        assertEquals(19, grid.getAdapter().getItemCount());
        assertTrue(grid.getLayoutManager() instanceof GridLayoutManager);

        View blue = gridTile(activity, 5);
        assertEquals("Blue", ((TextView) blue.findViewById(R.id.grid_item_label)).getText());
        // Blue's 500 shade is 0xFF2196F3, shown as the tile's background.
        assertEquals(0xFF2196F3, ((ColorDrawable) blue.findViewById(R.id.grid_item_image).getBackground()).getColor());

        blue.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColorCardActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(5, started.getIntExtra("activecolor", -1));
    }

    @Test
    public void cardShowsTheShadesAndATapRecoloursTheToolbars() {
        Activity grid = startGrid();
        gridTile(grid, 5).performClick();
        // Built from the exact intent the grid started, so the card gets the grid's extras.
        ColorCardActivity activity = Robolectric.buildActivity(ColorCardActivity.class,
                shadowOf(grid).getNextStartedActivity()).setup().visible().get();
        assertEquals("Blue", text(activity, R.id.colorcard_colortext));
        assertEquals("500", text(activity, R.id.colorcard_500_left));
        assertEquals("2196F3", text(activity, R.id.colorcard_500_right));
        // The text colour contrasts with each shade: white on the dark 500 tile, black on the
        // light 50 tile.
        assertEquals(0xFFFFFFFF, ((TextView) activity.findViewById(R.id.colorcard_500_right)).getCurrentTextColor());
        assertEquals(0xFF000000, ((TextView) activity.findViewById(R.id.colorcard_50_right)).getCurrentTextColor());
        // The 500 shade is selected first: white text, so the dark toolbar.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_toolbar).getVisibility());
        assertEquals(0xFF2196F3, background(activity, R.id.fragment_toolbar));

        // Tapping a light shade hides the dark toolbar and shows the light toolbar and its
        // extender in that shade. The selected label shows the hex without alpha.
        activity.findViewById(R.id.colorcard_50).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_toolbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_toolbar1).getVisibility());
        assertEquals(0xFFE3F2FD, background(activity, R.id.fragment_toolbar1));
        assertEquals(0xFFE3F2FD, background(activity, R.id.fragment_toolbarextender1));
        assertEquals("E3F2FD", text(activity, R.id.colorcard_selected_right));
    }

    @Test
    public void paletteWithoutAccentsHidesTheAccentTiles() {
        ColorCardActivity brown = startCard(16);
        assertEquals("Brown", text(brown, R.id.colorcard_colortext));
        // Brown has no accent shades, so both the A100 and A700 tiles are GONE.
        assertEquals(View.GONE, brown.findViewById(R.id.colorcard_a100).getVisibility());
        assertEquals(View.GONE, brown.findViewById(R.id.colorcard_a700).getVisibility());
    }

    @Test
    public void longPressCopiesHexAndRgb() {
        ColorCardActivity activity = startCard(5);
        chooseTileAction(activity, R.id.colorcard_500, 0);
        // Hex is copied as six upper-case digits with no alpha and no leading #.
        assertEquals("2196F3", clipboardText(activity));
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.text_copied)));

        chooseTileAction(activity, R.id.colorcard_a400, 1);
        // RGB is copied as decimals joined by comma and space: Blue A400 is 2979FF, so 0x29, 0x79
        // and 0xFF give 41, 121, 255.
        assertEquals("41, 121, 255", clipboardText(activity));
    }

    @Test
    public void shareIsOfferedToUnpaidUsersAsThePremiumDialog() {
        ColorCardActivity activity = startCard(0);
        // For an unpaid user, share opens the premium dialog instead of sharing.
        chooseTileAction(activity, R.id.colorcard_500, 2);
        Intent vas = acceptPremiumDialog(activity);
        assertEquals(VASActivity.class.getName(), vas.getComponent().getClassName());
    }

    @Test
    public void premiumShareSendsTheTileAsAnImage() {
        setPremium(context);
        // The image-saving task runs inline, so the file is written and the chooser started before
        // the asserts.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // The media store's first insert: the tile's JPEG is written there.
        Uri image = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Captures the bytes written to that URI; a non-empty stream shows the tile image was
        // written.
        shadowOf(context.getContentResolver()).registerOutputStream(image, written);
        ColorCardActivity activity = startCard(0);
        chooseTileAction(activity, R.id.colorcard_700, 2);
        assertTrue(written.size() > 0);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Action and type are joined so one assert checks both.
        assertEquals(Intent.ACTION_SEND + " image/*", send.getAction() + " " + send.getType());
        // The subject is the tile's hex, here Red 700.
        assertEquals("D32F2F", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The stream is the URI the media store returned for the insert.
        assertEquals(image, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // A media store that takes no new image: nothing is shared, and the screen stays.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            // insert returns null, so there is no URI to share and no chooser is started.
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        chooseTileAction(activity, R.id.colorcard_700, 2);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void paletteSwitcherSwitchesForPremiumOnly() {
        ColorCardActivity unpaid = startCard(5);
        // For an unpaid user, tapping a switcher palette keeps Blue and shows the premium dialog.
        openPaletteSwitcher(unpaid).performClick();
        assertEquals("Blue", text(unpaid, R.id.colorcard_colortext));
        Intent vas = acceptPremiumDialog(unpaid);
        assertEquals(VASActivity.class.getName(), vas.getComponent().getClassName());

        setPremium(context);
        ColorCardActivity premium = startCard(5);
        openPaletteSwitcher(premium).performClick();
        // For a premium user the card switches to Red, the selection resets to its 500 shade, the
        // toolbar is recoloured and the switcher closes.
        assertEquals("Red", text(premium, R.id.colorcard_colortext));
        assertEquals("F44336", text(premium, R.id.colorcard_selected_right));
        assertEquals(0xFFF44336, background(premium, R.id.fragment_toolbar));
        assertEquals(View.GONE, premium.findViewById(R.id.fragment_changepalette).getVisibility());
    }

    /** Opens the switcher and returns the view its grid shows for the first palette, red. */
    private static View openPaletteSwitcher(Activity activity) {
        // clickMenuItem fires the options menu item as if the user tapped it.
        shadowOf(activity).clickMenuItem(R.id.action_palette);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_changepalette).getVisibility());
        // Idling lets the switcher's grid get its adapter before it is read.
        ShadowLooper.idleMainLooper();
        GridView palettes = (GridView) activity.findViewById(R.id.changepalette_gridview);
        assertEquals(19, palettes.getAdapter().getCount());
        // The adapter builds a fresh view for position 0, so clicking it relies on the listener
        // the adapter sets on each view, not on the grid's item click.
        return palettes.getAdapter().getView(0, null, palettes);
    }
}
