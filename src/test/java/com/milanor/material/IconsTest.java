/*
 * Drives the icon browser through Robolectric, from the grid reached by the main drawer to the
 * detail screen of one icon and its download list. Grid tests start from grid() and read results
 * through the grid's adapter. header() tells whether a single category is in view, and bind()
 * renders one row into a fresh holder so its label, category text and image URL can be checked.
 * Detail tests build IconDetailActivity from an "iconid" extra with detail(). They read the
 * visible download rows with rows() and the download manager's recorded requests with enqueued().
 * Those requests pile up across clicks within a test, so later indexes depend on how many requests
 * came before.
 */
package com.milanor.material;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.milanor.material.activities.IconDetailActivity;
import com.milanor.material.activities.MainActivity;
import com.milanor.material.adapters.IconAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IconsTest {

    /**
     * Prefix that every expected thumbnail, preview and download address starts with; assertions
     * append the category folder, the density or format folder and the file name.
     */
    private static final String BASE = "http://localhost:8765/icons/";

    /** Starts the app as the launcher does and opens the icons from the drawer. */
    private static MainActivity grid() {
        // The intent carries the launcher action and category plus the app's package, so
        // MainActivity receives the same kind of intent as a start from the home screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.milanor.material", MainActivity.class.getName());
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launcher).setup().visible().get();
        // The first idle runs work posted during creation before the drawer is used; the idle
        // after the drawer action lets the icons screen attach and fill its grid before tests
        // query it.
        ShadowLooper.idleMainLooper();
        ((NavigationView) a.findViewById(R.id.main_navigationview)).getMenu()
                .performIdentifierAction(R.id.drawerTagMaterialIcons, 0);
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static IconAdapter adapter(AppCompatActivity a) {
        // The cast fails if the grid holds an adapter of another type, so every caller must
        // already be on the icons screen.
        return (IconAdapter) ((RecyclerView) a.findViewById(R.id.iconset_gridview)).getAdapter();
    }

    private static IconAdapter.IconHolder bind(AppCompatActivity a, int position) {
        IconAdapter adapter = adapter(a);
        // The holder is created against the grid with view type 0 but never attached to it, so
        // binding exercises onBindViewHolder for any position without scrolling.
        IconAdapter.IconHolder holder = adapter.onCreateViewHolder((RecyclerView) a.findViewById(R.id.iconset_gridview), 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private static String header(AppCompatActivity a) {
        TextView header = a.findViewById(R.id.iconset_catname);
        // Null means the category header is hidden, which is how the search results tell
        // themselves apart here: the header is visible only while one category is listed.
        return header.getVisibility() == View.VISIBLE ? header.getText().toString() : null;
    }

    @Test
    public void gridShowsCategoryWithPicturesAndOpensDetail() {
        MainActivity a = grid();
        assertEquals("Action", header(a));
        assertEquals(215, adapter(a).getItemCount());

        IconAdapter.IconHolder holder = bind(a, 0);
        assertEquals("3d rotation", holder.label.getText().toString());
        assertEquals(View.GONE, holder.category.getVisibility());
        // mUrl is read by reflection from the image view. The thumbnail path is category folder,
        // drawable-xhdpi, then ic_ plus the name with spaces as underscores plus _black_48dp.png,
        // so "3d rotation" becomes ic_3d_rotation_black_48dp.png.
        assertEquals(BASE + "action/drawable-xhdpi/ic_3d_rotation_black_48dp.png",
                ReflectionHelpers.getField(holder.image, "mUrl"));

        holder.root.performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(IconDetailActivity.class.getName(), started.getComponent().getClassName());
        // Position 0 carries icon id 1, so the detail screen is keyed by the icon's id rather than
        // its list position; the default of 0 would show a missing extra.
        assertEquals(1, started.getIntExtra("iconid", 0));
    }

    @Test
    public void categoryDialogShowsChosenCategory() {
        MainActivity a = grid();
        shadowOf(a).clickMenuItem(R.id.action_iconset_cat);
        // The latest dialog is the category chooser just opened from the toolbar menu.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(16, dialog.getListView().getAdapter().getCount());
        // Clicking the last of the 16 entries (index 15) switches the grid to that category; the
        // header, count and first label below check that the list itself was reloaded.
        dialog.getListView().performItemClick(null, 15, 15);

        assertEquals("Toggle", header(a));
        assertEquals(8, adapter(a).getItemCount());
        assertEquals("check box", bind(a, 0).label.getText().toString());
    }

    @Test
    public void searchListsIconsAcrossCategoriesUntilCollapsed() {
        MainActivity a = grid();
        MenuItem search = ((Toolbar) a.findViewById(R.id.fragment_toolbar)).getMenu().findItem(R.id.search);
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();

        // One character is no search: the category stays
        searchView.setQuery("r", true);
        assertEquals("Action", header(a));
        assertEquals(215, adapter(a).getItemCount());

        // Five letters replace the category with matches across all categories. The header hides,
        // each row shows its own category, and here the Action rows come first and the Image rows
        // last.
        searchView.setQuery("rotat", true);
        assertEquals(null, header(a));
        assertEquals(7, adapter(a).getItemCount());
        assertEquals("Action", bind(a, 0).category.getText().toString());
        IconAdapter.IconHolder last = bind(a, 6);
        assertEquals("Image", last.category.getText().toString());
        assertEquals("rotate right", last.label.getText().toString());
        // A search row's URL uses that row's own category folder, image, not the folder of the
        // category shown before the search.
        assertEquals(BASE + "image/drawable-xhdpi/ic_rotate_right_black_48dp.png",
                ReflectionHelpers.getField(last.image, "mUrl"));

        // Collapsing the search view brings back the category shown before the search with its
        // full count.
        search.collapseActionView();
        assertEquals("Action", header(a));
        assertEquals(215, adapter(a).getItemCount());
    }

    @Test
    public void githubOpensTheIconsRepository() {
        MainActivity a = grid();
        shadowOf(a).clickMenuItem(R.id.action_iconset_github);
        Intent started = shadowOf(a).getNextStartedActivity();
        // The menu item starts a plain VIEW intent with the repository page as its data, not an
        // in-app screen.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://github.com/google/material-design-icons", started.getDataString());
    }

    /**
     * Only the "iconid" extra is set, the same one the grid sends; idling lets the previews and
     * download rows fill in before any assertion.
     */
    private static IconDetailActivity detail(int iconId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IconDetailActivity.class)
                .putExtra("iconid", iconId);
        IconDetailActivity d = Robolectric.buildActivity(IconDetailActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return d;
    }

    /**
     * Row labels are returned in on-screen order with their trailing markers, so comparing
     * toString() checks both order and markers.
     */
    private static List<String> rows(IconDetailActivity d) {
        LinearLayout list = d.findViewById(R.id.card_download_linear);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.item_download_desc)).getText().toString());
        }
        return rows;
    }

    /** The addresses enqueued so far and their destinations, in order. */
    private static List<String> enqueued(IconDetailActivity d) {
        // Requests are read by index from 0 up to the count, in the order they were enqueued, each
        // as its URI and destination path joined by " -> " for string matching.
        ShadowDownloadManager manager = shadowOf((DownloadManager) d.getSystemService(Context.DOWNLOAD_SERVICE));
        List<String> urls = new ArrayList<>();
        for (int id = 0; id < manager.getRequestCount(); id++) {
            DownloadManager.Request r = manager.getRequest(id);
            urls.add(shadowOf(r).getUri() + " -> " + shadowOf(r).getDestination().getPath());
        }
        return urls;
    }

    @Test
    public void detailShowsPreviewsAndEnqueuesDownloads() {
        IconDetailActivity d = detail(1);
        assertEquals("3d rotation", ((Toolbar) d.findViewById(R.id.fragment_toolbar)).getTitle().toString());
        // Preview card a is the 18dp size and shows the xhdpi 18dp PNG; card d starts selected
        // and, as the last test shows, is the 48dp card.
        View card18 = d.findViewById(R.id.icondetail_preview_icon_a);
        assertEquals("18dp", ((TextView) card18.findViewById(R.id.icon_item_label)).getText().toString());
        assertEquals(BASE + "action/drawable-xhdpi/ic_3d_rotation_black_18dp.png",
                ReflectionHelpers.getField(card18.findViewById(R.id.icon_item_image), "mUrl"));
        assertTrue(d.findViewById(R.id.icondetail_preview_icon_d).isSelected());
        // The destination folder is the icon name with spaces turned into hyphens, "3d rotation"
        // to 3d-rotation, under Download/MaterialIcons.
        assertTrue(((TextView) d.findViewById(R.id.card_download_dest)).getText().toString()
                .endsWith("/Download/MaterialIcons/3d-rotation"));

        // Black at the default 48dp gives twelve rows: five Android densities, then SVG, two web
        // sizes and four iOS entries.
        assertEquals("[Android MDPI, Android HDPI, Android XHDPI, Android XXHDPI, Android XXXHDPI, SVG*, "
                + "Web 1x*, Web 2x*, iOS 1x*, iOS 2x*, iOS 3x*, iOS Contents.json*]", rows(d).toString());

        ((LinearLayout) d.findViewById(R.id.card_download_linear)).getChildAt(2).performClick();
        // Row 2 is Android XHDPI; its download keeps the density folder and file name under the
        // icon's folder. Dots in BASE are escaped so matches() reads them literally.
        assertTrue(enqueued(d).get(0), enqueued(d).get(0).matches(BASE.replace(".", "\\.")
                + "action/drawable-xhdpi/ic_3d_rotation_black_48dp\\.png -> "
                + ".*/Download/MaterialIcons/3d-rotation/drawable-xhdpi/ic_3d_rotation_black_48dp\\.png"));

        d.findViewById(R.id.card_download_all).performClick();
        // Download all adds one request per row, twelve here, so they sit at indexes 1 to 12 after
        // the single click above. Within them 5 is the SVG from svg/production at 48px and 11 the
        // iOS Contents.json in the 48pt imageset.
        List<String> all = enqueued(d).subList(1, 13);
        assertTrue(all.get(5), all.get(5).startsWith(BASE + "action/svg/production/ic_3d_rotation_48px.svg -> "));
        assertTrue(all.get(11), all.get(11).startsWith(BASE + "action/ios/ic_3d_rotation_48pt.imageset/Contents.json -> "));
        assertTrue(all.get(11), all.get(11).endsWith("/3d-rotation/ic_3d_rotation_48pt.imageset/Contents.json"));

        // The Android button adds only the five density PNGs, taking the total from 13 to 18 with
        // XXXHDPI last.
        d.findViewById(R.id.card_download_android).performClick();
        assertEquals(18, enqueued(d).size());
        assertTrue(enqueued(d).get(17).startsWith(BASE + "action/drawable-xxxhdpi/"));

        // An id with no icon row makes the detail screen finish itself at start.
        assertTrue("an icon without a row closes its screen", detail(99999).isFinishing());
    }

    @Test
    public void sizeCardsAndColourRebuildTheDownloadList() {
        IconDetailActivity d = detail(1);

        // 24dp black adds the vector XML (Android only too) and the production SVG
        d.findViewById(R.id.icondetail_preview_icon_b).performClick();
        // Selecting a size card moves the selection off card d, the default.
        assertTrue(d.findViewById(R.id.icondetail_preview_icon_b).isSelected());
        assertFalse(d.findViewById(R.id.icondetail_preview_icon_d).isSelected());
        // Thirteen rows: the default twelve plus the AnyDPI XML at index 5, right after the five
        // PNG densities.
        assertEquals(13, rows(d).size());
        assertEquals("Android AnyDPI XML (V21)", rows(d).get(5));
        d.findViewById(R.id.card_download_android).performClick();
        // With no earlier requests in this test, six means the Android button now sends the XML as
        // its sixth request, after the five densities.
        assertEquals(6, enqueued(d).size());
        assertTrue(enqueued(d).get(5).startsWith(BASE + "action/drawable-anydpi-v21/ic_3d_rotation_black_24dp.xml -> "));

        // 36dp has no iOS set
        d.findViewById(R.id.icondetail_preview_icon_c).performClick();
        // At 36dp seven rows remain: five densities and two web sizes, with neither SVG nor iOS.
        assertEquals("[Android MDPI, Android HDPI, Android XHDPI, Android XXHDPI, Android XXXHDPI, "
                + "Web 1x*, Web 2x*]", rows(d).toString());

        // White at 18dp: white files, no SVG, the white iOS set
        d.findViewById(R.id.icondetail_preview_icon_a).performClick();
        ((Spinner) d.findViewById(R.id.icondetail_spinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        // Eleven rows are the default twelve without SVG: five Android, two web, four iOS.
        assertEquals(11, rows(d).size());
        d.findViewById(R.id.card_download_all).performClick();
        // Requests 0 to 5 came from the Android button above, so the eleven new ones sit at 6 to
        // 16. Within them, 7 is the first iOS file because no SVG row precedes the iOS set.
        List<String> all = enqueued(d).subList(6, 17);
        assertTrue(all.get(0), all.get(0).startsWith(BASE + "action/drawable-mdpi/ic_3d_rotation_white_18dp.png -> "));
        assertTrue(all.get(7), all.get(7).startsWith(
                BASE + "action/ios/ic_3d_rotation_white_18pt.imageset/ic_3d_rotation_white_18pt.png -> "));
        // Changing colour also reloads the previews: card d, the 48dp one, now points at the white
        // xhdpi PNG.
        assertEquals(BASE + "action/drawable-xhdpi/ic_3d_rotation_white_48dp.png",
                ReflectionHelpers.getField(d.findViewById(R.id.icondetail_preview_icon_d).findViewById(R.id.icon_item_image), "mUrl"));
    }
}
