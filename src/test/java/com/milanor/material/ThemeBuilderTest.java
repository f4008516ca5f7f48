/*
 * Drives the theme builder screen, opened from MainActivity's navigation drawer, under Robolectric
 * and checks what the mock screen shows as colours are picked. Every test calls start first. It
 * builds a fresh MainActivity, writes the "removead" pref when asked, opens the builder from the
 * drawer menu and idles the main looper. The helpers then read views off the activity that start
 * stored. Swatch taps and the picker's apply button are always followed by idle, so the UI updates
 * they post run before the assertions. Paid and unpaid runs differ in whether the hex picker's
 * apply and the export menu take effect or show a dialog.
 */
package com.milanor.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrilin.library.unifiedpref.PrefStore;
import com.milanor.material.activities.MainActivity;
import com.rarepebble.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Theme builder (issue 6), opened from MainActivity's drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeBuilderTest {

    /**
     * Replaced by every start call, so the helpers always read the activity built most recently;
     * in exportSharesImageForPremiumOnly the second start leaves the first activity behind.
     */
    private MainActivity activity;

    private void start(boolean premium) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.milanor.material", MainActivity.class.getName());
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().visible().get();
        // Draining this intent here means later getNextStartedActivity calls see only what the
        // test itself triggered.
        Shadows.shadowOf(activity).getNextStartedActivity(); // the release notes, shown once per version
        // after MainActivity's purchase check (unpaid), before the fragment reads the pref
        if (premium) {
            new PrefStore(activity, activity.getString(R.string.tag)).putSecureString(activity, "removead", "valid");
        }
        ((NavigationView) activity.findViewById(R.id.main_navigationview)).getMenu()
                .performIdentifierAction(R.id.actionThemeBuilder, 0);
        idle();
    }

    private static void idle() {
        // Advances the paused main looper's clock by one second and runs everything due by then,
        // so tasks posted with a short delay run too, not just those already queued.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // Compares by the drawable resource id the shadow recorded when the drawable was created,
        // so assertions pass an R.drawable constant rather than inspecting pixels.
        return Shadows.shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private boolean pickerOpen() {
        // The picker counts as open only when fully VISIBLE; INVISIBLE and GONE both count as
        // closed.
        return activity.findViewById(R.id.theme_colorpicker).getVisibility() == View.VISIBLE;
    }

    private ColorPickerView openHexPicker() {
        // Opens the picker on the colorPrimary target, then switches it from the swatch grid to
        // the hex ColorPickerView.
        click(R.id.screenstyle_colorPrimary);
        click(R.id.fullcolorpicker_hex);
        return (ColorPickerView) activity.findViewById(R.id.colorPicker);
    }

    private static Button applyButton(ViewGroup picker) {
        // Returns the first direct child that is a Button, or null when there is none, in which
        // case the caller's performClick throws a NullPointerException.
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (picker.getChildAt(i) instanceof Button) return (Button) picker.getChildAt(i);
        }
        return null;
    }

    @Test
    public void mockScreenNamesTheFiveTargets() {
        start(false);
        assertEquals("Blue 500 #2196F3", text(R.id.screenstyle_list_colorprimary_name));
        assertEquals("White #FFFFFF", text(R.id.screenstyle_list_textcolorprimary_name));
        assertEquals("Blue 800 #1565C0", text(R.id.screenstyle_list_colorprimarydark_name));
        assertEquals("Blue Grey 800 #37474F", text(R.id.screenstyle_list_windowbackground_name));
        assertEquals("Black #000000", text(R.id.screenstyle_list_navigationbarcolor_name));
        assertFalse(pickerOpen());
    }

    @Test
    public void paletteSwatchAppliesToTargetAndSwitchesIcons() {
        start(false);
        // Both this name row and the view screenstyle_navigationBarColor, used later in this test,
        // open the picker for the navigation bar target.
        click(R.id.screenstyle_list_navigationbarcolor);
        assertTrue(pickerOpen());
        assertEquals("navigationBarColor", text(R.id.fullcolorpicker_target));
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.fullcolorpicker_listview);
        // black, white, grey and every shade of palette.csv
        assertEquals(3 + 254, grid.getAdapter().getItemCount());
        // the current colour (black) is checked
        TextView mark = (TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.allpalette_selected);
        assertEquals("\u2713", mark.getText().toString());

        // A swatch tap applies the colour and closes the picker in one step, hence the pickerOpen
        // check right after idle.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick(); // white
        idle();
        assertFalse(pickerOpen());
        assertEquals("White #FFFFFF", text(R.id.screenstyle_list_navigationbarcolor_name));
        // White for the navigation bar switches the nav icon from ic_lollipop1_w to
        // ic_lollipop1_b, and black switches it back, so the icon follows the bar colour.
        assertEquals(R.drawable.ic_lollipop1_b, icon(R.id.screenstyle_nav_a));

        click(R.id.screenstyle_navigationBarColor);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick(); // black again
        idle();
        assertEquals("Black #000000", text(R.id.screenstyle_list_navigationbarcolor_name));
        assertEquals(R.drawable.ic_lollipop1_w, icon(R.id.screenstyle_nav_a));
    }

    @Test
    public void hexPickerAppliesForPremium() {
        start(true);
        ColorPickerView picker = openHexPicker();
        assertEquals(View.VISIBLE, picker.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fullcolorpicker_listview).getVisibility());
        assertEquals("Palette", text(R.id.fullcolorpicker_hex));
        // The hex picker starts on the target's current colour: 0xff2196F3 is the opaque form of
        // the Blue 500 #2196F3 shown for colorPrimary at launch.
        assertEquals(0xff2196F3, picker.getColor());

        picker.setColor(0xffFFEB3B);
        applyButton(picker).performClick();
        idle();
        assertFalse(pickerOpen());
        // The applied colour is named from the palette, with its alpha byte dropped, so 0xffFFEB3B
        // is shown as Yellow 500 #FFEB3B, and the overflow icon switches to
        // ic_more_vert_black_24dp.
        assertEquals("Yellow 500 #FFEB3B", text(R.id.screenstyle_list_colorprimary_name));
        assertEquals(R.drawable.ic_more_vert_black_24dp, icon(R.id.screenstyle_more_vert));
        // No dialog at all means the paid path applied the colour directly.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void hexPickerShowsPremiumDialogForOthers() {
        start(false);
        ColorPickerView picker = openHexPicker();
        picker.setColor(0xffFFEB3B);
        applyButton(picker).performClick();
        idle();
        // Unpaid, apply opens a dialog and the primary colour name keeps its launch value, so
        // nothing was applied.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Blue 500 #2196F3", text(R.id.screenstyle_list_colorprimary_name));
    }

    @Test
    public void exportSharesImageForPremiumOnly() throws InterruptedException {
        start(false);
        // Unpaid export shows a dialog and starts no activity, so no share chooser is queued.
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_export);
        idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        // A second start builds a new MainActivity with the pref written and replaces activity for
        // the rest of the test.
        start(true);
        // MediaStore.insertImage writes the picture into the stream of the row it inserts
        Shadows.shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), ByteArrayOutputStream::new);
        // the first tap, with the capture on AsyncTask's own background thread as in the app
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_export);
        Intent chooser = null;
        // Polls for up to 200 rounds of 25 ms, about five seconds, idling each time, because the
        // capture runs on a real background thread and its completion reaches the main thread only
        // through the looper.
        for (int i = 0; i < 200 && chooser == null; i++) {
            Thread.sleep(25);
            idle();
            chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backClosesOpenPickerFirst() {
        start(false);
        click(R.id.screenstyle_list_windowbackground);
        // The first back press only closes the open picker and leaves the activity running; only
        // the second press finishes it.
        activity.onBackPressed();
        assertFalse(pickerOpen());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
