/*
 * Lets the user pick five theme colors on a mock screen preview, and lists each color's name and
 * hex code in a summary. Tapping a preview part or a summary row opens a slide-in picker for that
 * attribute (codes 1 to 5). The picker offers a palette grid or, behind the HEX toggle, a free
 * color picker. A palette tap or the picker's apply button goes through applyColor, which stores
 * the color, repaints the preview and refreshes the summary from the color-name database. The five
 * color fields are the shared state, and colorAdapter holds the code being edited, so
 * showColorPicker must run before either apply path; the free picker and export need adsRemoved,
 * otherwise a premium dialog opens.
 */
package com.milanor.material.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rarepebble.colorpicker.ColorPickerView;
import com.milanor.material.HelperUtils;
import com.milanor.material.R;
import com.milanor.material.adapters.PaletteAdapter;
import com.milanor.material.database.MaterialDatabase;
import com.milanor.material.helpers.ViewShareTask;
import com.cyrilin.library.unifiedpref.PrefStore;

public class ThemeBuilderFragment extends Fragment {

    /**
     * Static, so all instances of this fragment share the last store that loadPreferences created.
     */
    private static PrefStore prefs;
    // debug and ads
    private boolean debugMode = false;
    private boolean adsRemoved = false;
    /**
     * Opaque black, white and grey as full ARGB ints, which describeColor checks before the
     * database. Adding 0xffffff to 0xff000000 gives 0xffffffff, which is -1 as an int, and e5e5e5
     * gives 0xffe5e5e5.
     */
    private final int blackColor = 0xff000000;
    private final int whiteColor = 0xff000000 + Integer.parseInt("ffffff", 16);
    private final int greyColor = 0xff000000 + Integer.parseInt("e5e5e5", 16);
    /**
     * Recreated and opened on each refreshColorSummary call; describeColor relies on it being
     * open.
     */
    private MaterialDatabase colorNameDatabase;
    private RecyclerView paletteList;
    /**
     * Built anew by each showColorPicker call. Its selection mode holds the target code (1 to 5)
     * that both apply paths read.
     */
    private PaletteAdapter colorAdapter;
    // UI layout
    private View rootView;
    private RelativeLayout fullColorPickerContainer;
    private CardView fullColorPickerCard;
    private TextView targetLabel;
    private TextView fullColorPickerCancel;
    private TextView hexToggleLabel;
    private LinearLayout colorPrimaryRow;
    private LinearLayout textColorPrimaryRow;
    private LinearLayout colorPrimaryDarkRow;
    private LinearLayout windowBackgroundRow;
    private LinearLayout navigationBarColorRow;
    private TextView colorPrimaryLabel;
    private TextView textColorPrimaryLabel;
    private TextView colorPrimaryDarkLabel;
    private TextView windowBackgroundLabel;
    private TextView navigationBarColorLabel;
    private View colorPrimaryTile;
    private View textColorPrimaryTile;
    private View colorPrimaryDarkTile;
    private View windowBackgroundTile;
    private View navigationBarColorTile;
    /**
     * onCreateView assigns the same view as paletteList. Its visibility tells the HEX toggle which
     * mode is showing.
     */
    private View colorListContainer;
    // theme colors
    private int primaryColor = 0xff000000 + Integer.parseInt("2196F3", 16);
    /**
     * These fields and primaryColor above hold the current theme as opaque ARGB, built by adding
     * the hex RGB to 0xff000000, e.g. 0x2196F3 gives 0xff2196F3. applyColor writes them and
     * refreshColorSummary reads them.
     */
    private int textPrimaryColor = 0xff000000 + Integer.parseInt("FFFFFF", 16);
    private int primaryDarkColor = 0xff000000 + Integer.parseInt("1565C0", 16);
    private int windowBackgroundColor = 0xff000000 + Integer.parseInt("37474F", 16);
    private int navigationBarColor = 0xff000000 + Integer.parseInt("000000", 16);
    // button with single clicks
    private LinearLayout primaryButton;  // colorPrimary
    private TextView textColorPrimaryButton;
    private LinearLayout primaryDarkButton;  // colorPrimaryDark
    private ImageView vibrationIcon;
    private ImageView wifiIcon;
    private ImageView cellIcon;
    private ImageView batteryIcon;
    private TextView clockText;
    private ImageView moreVertIcon;
    private TextView windowBackgroundButton;
    private LinearLayout navigationBarColorButton;
    private ImageView navIcon1;
    private ImageView navIcon2;
    private ImageView navIcon3;
    // tablayout
    private TabLayout tabLayout;
    private LinearLayout exportArea;
    /**
     * The HEX toggle attaches this to the free picker's apply control. It closes the overlay
     * first, then applies the picker's color to the attribute in colorAdapter's selection mode,
     * but only when adsRemoved is set.
     */
    public final View.OnClickListener applyListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            hideFullColorPicker();
            if (adsRemoved) {
                final ColorPickerView colorPicker = (ColorPickerView) rootView.findViewById(R.id.colorPicker);
                final int selectedColor = colorPicker.getColor();
                // Opaque colors are negative ints, so for them this holds when the red byte is at
                // most 0x7F. For example, 0xff2196F3 has red 0x21 and gives true, which applyColor
                // turns into white icons and text, while 0xffE5E5E5 gives false.
                final boolean isLight = (selectedColor <= 0xff7fffff);
                applyColor(colorAdapter.getSelectionMode(), selectedColor, selectedColor, isLight);
            } else {
                HelperUtils.showPremiumDialog(getActivity());
            }
        }
    };
    /**
     * Each of these listeners opens the picker with its attribute's code and current color.
     * bindViews attaches each one to both a preview part and a summary row.
     */
    private final View.OnClickListener primaryColorListener =
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showColorPicker(1, primaryColor);
                }
            };
    private final View.OnClickListener textPrimaryColorListener =
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showColorPicker(2, textPrimaryColor);
                }
            };
    private final View.OnClickListener primaryDarkColorListener =
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showColorPicker(3, primaryDarkColor);
                }
            };
    private final View.OnClickListener windowBackgroundListener =
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showColorPicker(4, windowBackgroundColor);
                }
            };
    private final View.OnClickListener navigationBarColorListener =
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showColorPicker(5, navigationBarColor);
                }
            };

    /**
     * <ol>
     * <li>colorPrimary - 1</li>
     * <li>textColorPrimary - 2</li>
     * <li>colorPrimaryDark - 3</li>
     * <li>windowBackground - 4</li>
     * <li>navigationBarColor - 5</li>
     * </ol>
     *
     * @param target        the theme attribute being edited
     * @param _initialColor the current color of that attribute
     */
    private final void showColorPicker(int target, final int _initialColor) {
        // If the full color picker is called, show it on top of
        // everything else.
        final ColorPickerView colorPicker = (ColorPickerView) rootView
                .findViewById(R.id.colorPicker);
        // Every opening starts in palette mode, whatever mode the last opening ended in.
        colorPicker.setVisibility(View.GONE);
        colorListContainer.setVisibility(View.VISIBLE);
        hexToggleLabel.setText(R.string.tagHEX);
        // Color list
        colorAdapter = new PaletteAdapter(getActivity(), this);
        colorAdapter.setSelection(target, _initialColor);
        paletteList.setAdapter(colorAdapter);
        paletteList.scrollToPosition(colorAdapter.getSelectedIndex());
        // A code outside 1 to 5 leaves the label as the previous opening set it.
        switch (target) {
            case 1:
                targetLabel.setText(R.string.tagColorPrimary);
                break;
            case 2:
                targetLabel.setText(R.string.tagTextColorPrimary);
                break;
            case 3:
                targetLabel.setText(R.string.tagColorPrimaryDark);
                break;
            case 4:
                targetLabel.setText(R.string.tagWindowBackground);
                break;
            case 5:
                targetLabel.setText(R.string.tagNavigationBarColor);
                break;
            default:
                break;
        }
        // Replaced on every opening, so the toggle captures this call's colorPicker and
        // _initialColor. Switching to HEX therefore starts from the attribute's stored color.
        hexToggleLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colorListContainer.getVisibility() == View.VISIBLE) {
                    colorListContainer.setVisibility(View.GONE);
                    hexToggleLabel.setText(R.string.tagPalette);
                    colorPicker.setColor(_initialColor);
                    colorPicker
                            .setupOnClickListener(applyListener);
                    colorPicker.showAlpha(false);
                    colorPicker.showHex(true);
                    colorPicker.setVisibility(View.VISIBLE);
                } else {
                    // close keyboard
                    InputMethodManager imm =
                            (InputMethodManager) getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    // Before the palette returns, this hides any soft keyboard open on this
                    // window.
                    imm.hideSoftInputFromWindow(rootView
                            .getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    colorPicker.setVisibility(View.GONE);
                    colorListContainer
                            .setVisibility(View.VISIBLE);
                    hexToggleLabel.setText(R.string.tagHEX);
                }
            }
        });
        // The card is hidden while the container is made visible, then shown again with the
        // slide-in animation, so the card appears inside an already visible container.
        fullColorPickerCard.setVisibility(View.GONE);
        fullColorPickerContainer.setVisibility(View.VISIBLE);
        Animation bottom_to_top_in = AnimationUtils.loadAnimation(
                getActivity(), R.anim.abc_slide_in_bottom);
        fullColorPickerCard.setVisibility(View.VISIBLE);
        fullColorPickerCard.startAnimation(bottom_to_top_in);
    }

    /**
     * _color is stored in the field, and _previewColor is drawn on the preview. Both callers pass
     * the same value. Codes outside 1 to 5 change nothing, but the summary is still refreshed.
     */
    private final void applyColor(int target, final int _color, final int _previewColor, boolean _isLight) {
        switch (target) {
            case 1:
                primaryColor = _color;
                primaryButton.setBackgroundColor(_previewColor);
                // The flag selects the white or the black overflow icon on the app bar.
                setMoreVertTheme(_isLight);
                break;
            case 2:
                textPrimaryColor = _color;
                textColorPrimaryButton.setTextColor(_previewColor);
                break;
            case 3:
                primaryDarkColor = _color;
                primaryDarkButton.setBackgroundColor(_previewColor);
                applyIconTint(_isLight);
                break;
            case 4:
                windowBackgroundColor = _color;
                windowBackgroundButton.setBackgroundColor(_previewColor);
                // True gives white label text, false gives black.
                if (_isLight) {
                    windowBackgroundButton.setTextColor(getResources().getColor(android.R.color.white));
                } else {
                    windowBackgroundButton.setTextColor(getResources().getColor(android.R.color.black));
                }
                break;
            case 5:
                navigationBarColor = _color;
                navigationBarColorButton.setBackgroundColor(_previewColor);
                setNavIconsTheme(_isLight);
                break;
            default:
                break;
        }
        refreshColorSummary();
    }

    /**
     * Apply a color to the status bar icons.
     *
     * @param isLight True to draw the status bar icons and clock in white.
     */
    private final void applyIconTint(boolean isLight) {
        if (isLight) {
            vibrationIcon.setImageResource(R.drawable.ic_vibration_white_18dp);
            wifiIcon.setImageResource(R.drawable.ic_network_wifi_white_18dp);
            cellIcon.setImageResource(R.drawable.ic_network_cell_white_18dp);
            batteryIcon.setImageResource(R.drawable.ic_battery_charging_full_white_18dp);
            clockText.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            vibrationIcon.setImageResource(R.drawable.ic_vibration_black_18dp);
            wifiIcon.setImageResource(R.drawable.ic_network_wifi_black_18dp);
            cellIcon.setImageResource(R.drawable.ic_network_cell_black_18dp);
            batteryIcon.setImageResource(R.drawable.ic_battery_charging_full_black_18dp);
            clockText.setTextColor(getResources().getColor(android.R.color.black));
        }
    }

    /**
     * Names a color. The three constants must match the full ARGB value including alpha, so
     * 0x00FFFFFF is not named white. Any other color is looked up by its RGB as six uppercase hex
     * digits, e.g. 0xff2196F3 becomes "2196F3". colorNameDatabase must already be open, which
     * refreshColorSummary ensures.
     */
    private final String describeColor(int color) {
        String matchedColor;
        int maskedColor = color & 0xFFFFFF;
        if (color == blackColor) {
            matchedColor = getString(R.string.tagBlack);
        } else if (color == whiteColor) {
            matchedColor = getString(R.string.tagWhite);
        } else if (color == greyColor) {
            matchedColor = getString(R.string.tagGGrey);
        } else {
            matchedColor = colorNameDatabase.lookupColorByHex(String.format("%06X", maskedColor));
        }
        return matchedColor;
    }

    /**
     * Resolves the views from rootView and attaches the five target listeners to both the preview
     * parts and the summary rows, so either one opens the same picker. rootView must already be
     * inflated, as onCreateView ensures by calling this after inflation.
     */
    private final void bindViews() {
        primaryDarkButton = (LinearLayout) rootView
                .findViewById(R.id.screenstyle_colorPrimaryDark);
        primaryDarkButton.setOnClickListener(primaryDarkColorListener);
        vibrationIcon = (ImageView) rootView
                .findViewById(R.id.screenstyle_vibration);
        wifiIcon = (ImageView) rootView
                .findViewById(R.id.screenstyle_wifi);
        cellIcon = (ImageView) rootView
                .findViewById(R.id.screenstyle_cell);
        batteryIcon = (ImageView) rootView
                .findViewById(R.id.screenstyle_battery);
        clockText = (TextView) rootView
                .findViewById(R.id.screenstyle_clock);
        primaryButton = (LinearLayout) rootView
                .findViewById(R.id.screenstyle_colorPrimary);
        primaryButton.setOnClickListener(primaryColorListener);
        textColorPrimaryButton = (TextView) rootView
                .findViewById(R.id.screenstyle_textColorPrimary);
        textColorPrimaryButton.setOnClickListener(textPrimaryColorListener);
        moreVertIcon = (ImageView) rootView
                .findViewById(R.id.screenstyle_more_vert);
        windowBackgroundButton = (TextView) rootView
                .findViewById(R.id.screenstyle_windowBackground);
        windowBackgroundButton.setOnClickListener(windowBackgroundListener);
        navigationBarColorButton = (LinearLayout) rootView
                .findViewById(R.id.screenstyle_navigationBarColor);
        navigationBarColorButton.setOnClickListener(navigationBarColorListener);
        navIcon1 = (ImageView) rootView
                .findViewById(R.id.screenstyle_nav_a);
        navIcon2 = (ImageView) rootView
                .findViewById(R.id.screenstyle_nav_b);
        navIcon3 = (ImageView) rootView
                .findViewById(R.id.screenstyle_nav_c);
        // colorpicker stuff
        fullColorPickerContainer = (RelativeLayout) rootView
                .findViewById(R.id.theme_colorpicker);
        // The overlay starts hidden until showColorPicker reveals it.
        fullColorPickerContainer.setVisibility(View.GONE);
        fullColorPickerCard = (CardView) rootView
                .findViewById(R.id.fullcolorpicker_card);
        targetLabel = (TextView) rootView
                .findViewById(R.id.fullcolorpicker_target);
        fullColorPickerCancel = (TextView) rootView
                .findViewById(R.id.fullcolorpicker_cancel);
        // Cancel only hides the overlay and applies no color.
        fullColorPickerCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                hideFullColorPicker();
            }
        });
        hexToggleLabel = (TextView) rootView
                .findViewById(R.id.fullcolorpicker_hex);
        colorPrimaryRow = (LinearLayout) rootView
                .findViewById(R.id.screenstyle_list_colorprimary);
        colorPrimaryRow.setOnClickListener(primaryColorListener);
        textColorPrimaryRow = (LinearLayout) rootView
                .findViewById(R.id.screenstyle_list_textcolorprimary);
        textColorPrimaryRow.setOnClickListener(textPrimaryColorListener);
        colorPrimaryDarkRow = (LinearLayout) rootView
                .findViewById(R.id.screenstyle_list_colorprimarydark);
        colorPrimaryDarkRow.setOnClickListener(primaryDarkColorListener);
        windowBackgroundRow = (LinearLayout) rootView
                .findViewById(R.id.screenstyle_list_windowbackground);
        windowBackgroundRow.setOnClickListener(windowBackgroundListener);
        navigationBarColorRow = (LinearLayout) rootView
                .findViewById(R.id.screenstyle_list_navigationbarcolor);
        navigationBarColorRow.setOnClickListener(navigationBarColorListener);
        colorPrimaryLabel = (TextView) rootView
                .findViewById(R.id.screenstyle_list_colorprimary_name);
        textColorPrimaryLabel = (TextView) rootView
                .findViewById(R.id.screenstyle_list_textcolorprimary_name);
        colorPrimaryDarkLabel = (TextView) rootView
                .findViewById(R.id.screenstyle_list_colorprimarydark_name);
        windowBackgroundLabel = (TextView) rootView
                .findViewById(R.id.screenstyle_list_windowbackground_name);
        navigationBarColorLabel = (TextView) rootView
                .findViewById(R.id.screenstyle_list_navigationbarcolor_name);
        colorPrimaryTile = rootView
                .findViewById(R.id.screenstyle_list_colorprimary_tile);
        textColorPrimaryTile = rootView
                .findViewById(R.id.screenstyle_list_textcolorprimary_tile);
        colorPrimaryDarkTile = rootView
                .findViewById(R.id.screenstyle_list_colorprimarydark_tile);
        windowBackgroundTile = rootView
                .findViewById(R.id.screenstyle_list_windowbackground_tile);
        navigationBarColorTile = rootView
                .findViewById(R.id.screenstyle_list_navigationbarcolor_tile);
        // export
        exportArea = (LinearLayout) rootView
                .findViewById(R.id.theme_exportarea);
    }

    /**
     * Apply a color to the app bar overflow icon.
     *
     * @param isLight True to draw the overflow icon in white.
     */
    private final void setMoreVertTheme(final boolean isLight) {
        if (isLight) {
            moreVertIcon.setImageResource(R.drawable.ic_more_vert_white_24dp);
        } else {
            moreVertIcon.setImageResource(R.drawable.ic_more_vert_black_24dp);
        }
    }

    /**
     * Hides the container and the card, then closes any soft keyboard on the window. Cancel,
     * apply, palette taps, dismissColorPicker and onResume all use it, and it needs the fragment
     * attached for getContext.
     */
    private final void hideFullColorPicker() {
        Animation fadeOut = AnimationUtils
                .loadAnimation(getActivity(), R.anim.abc_fade_out);
        fullColorPickerContainer.setVisibility(View.GONE);
        fullColorPickerContainer.startAnimation(fadeOut);
        fullColorPickerCard.setVisibility(View.GONE);
        // close keyboard
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView
                .getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Set nav icons color.
     * @param isLight True to draw the navigation icons in white.
     */
    private final void setNavIconsTheme(final boolean isLight) {
        if (isLight) {
            navIcon1.setImageResource(R.drawable.ic_lollipop1_w);
            navIcon2.setImageResource(R.drawable.ic_lollipop2_w);
            navIcon3.setImageResource(R.drawable.ic_lollipop3_w);
        } else {
            navIcon1.setImageResource(R.drawable.ic_lollipop1_b);
            navIcon2.setImageResource(R.drawable.ic_lollipop2_b);
            navIcon3.setImageResource(R.drawable.ic_lollipop3_b);
        }
    }

    /**
     * Opens a fresh database, names all five colors, closes it, then writes each row as name plus
     * hex and paints each tile with the full color. For example, primaryColor 0xff2196F3 shows its
     * name followed by " #2196F3". Names start empty, so if a lookup throws, the rows from that
     * one on show only the hex.
     */
    private final void refreshColorSummary() {
        String primaryName = "";
        String textPrimaryName = "";
        String primaryDarkName = "";
        String windowBackgroundName = "";
        String navigationBarName = "";
        colorNameDatabase = new MaterialDatabase(getActivity());
        if (colorNameDatabase != null) {
            try {
                colorNameDatabase.openDatabase();
                primaryName = describeColor(primaryColor);
                textPrimaryName = describeColor(textPrimaryColor);
                primaryDarkName = describeColor(primaryDarkColor);
                windowBackgroundName = describeColor(windowBackgroundColor);
                navigationBarName = describeColor(navigationBarColor);
                // close database
                colorNameDatabase.close();
            } catch (Exception e) {
                e.printStackTrace();
                // The database is closed on failure as well, and the labels below are written
                // either way.
                colorNameDatabase.close();
            }
            // Masking with 0xFFFFFF drops the alpha byte, so %06X prints exactly six digits
            // instead of eight.
            colorPrimaryLabel.setText(primaryName
                    + String.format(" #%06X", (0xFFFFFF & primaryColor)));
            textColorPrimaryLabel.setText(textPrimaryName
                    + String.format(" #%06X", (0xFFFFFF & textPrimaryColor)));
            colorPrimaryDarkLabel.setText(primaryDarkName
                    + String.format(" #%06X", (0xFFFFFF & primaryDarkColor)));
            windowBackgroundLabel.setText(windowBackgroundName
                    + String.format(" #%06X", (0xFFFFFF & windowBackgroundColor)));
            navigationBarColorLabel.setText(navigationBarName
                    + String.format(" #%06X", (0xFFFFFF & navigationBarColor)));
            colorPrimaryTile.setBackgroundColor(primaryColor);
            textColorPrimaryTile.setBackgroundColor(textPrimaryColor);
            colorPrimaryDarkTile.setBackgroundColor(primaryDarkColor);
            windowBackgroundTile.setBackgroundColor(windowBackgroundColor);
            navigationBarColorTile.setBackgroundColor(navigationBarColor);
        }
    }

    /**
     * Applies the saved locale and sets adsRemoved only when the stored "removead" string equals
     * "valid", ignoring case. debugMode comes from a boolean resource. getSecureString must return
     * non-null, since equalsIgnoreCase is called on its result.
     */
    private final void loadPreferences() {
        prefs = new PrefStore(getActivity(), getString(R.string.tag));
        prefs.applySavedLocale(getActivity());
        if (prefs.getSecureString(getActivity(), "removead").equalsIgnoreCase("valid")) {
            adsRemoved = true;
        } else {
            adsRemoved = false;
        }
        debugMode = getResources().getBoolean(R.bool.debug);
    }

    /**
     * Applies the palette entry at _index to the attribute in the adapter's selection mode, then
     * closes the overlay. The adapter's dark flag is passed as applyColor's light flag, so a dark
     * entry gets white icons and text.
     */
    public final void onPaletteItemClicked(final int _index) {
        applyColor(colorAdapter.getSelectionMode(), colorAdapter.getColorAt(_index), colorAdapter.getColorAt(_index), colorAdapter.isDarkColor(_index));
        hideFullColorPicker();
    }

    /**
     * Closes the color picker if it is showing.
     *
     * @return true if the color picker was closed.
     */
    public final boolean dismissColorPicker() {
        boolean dismiss;
        if (fullColorPickerCard.getVisibility() == View.VISIBLE) {
            hideFullColorPicker();
            dismiss = true;
        } else {
            dismiss = false;
        }
        return dismiss;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu,
                                    final MenuInflater inflater) {
        // Removes any items already in the menu before inflating this screen's menu.
        menu.clear();
        // Inflate the main menu.
        inflater.inflate(R.menu.fragment_menu_themebuilder, menu);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container, final Bundle savedInstanceState) {
        // Preferences are loaded before inflation, so adsRemoved and debugMode are set before any
        // click can arrive.
        loadPreferences();
        rootView = inflater.inflate(R.layout.fragment_themebuilder, container, false);
        paletteList = (RecyclerView) rootView.findViewById(R.id.fullcolorpicker_listview);
        // The palette grid has five columns.
        paletteList.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        paletteList.setHasFixedSize(true);
        paletteList.setItemAnimator(new DefaultItemAnimator());
        paletteList.setNestedScrollingEnabled(false);
        // The TabLayout belongs to the activity, and onResume hides it while this fragment is
        // showing.
        tabLayout = (TabLayout) getActivity().findViewById(R.id.fragment_tablayout);
        // Uses the same id as paletteList, so the palette list itself is what the HEX toggle hides
        // and shows.
        colorListContainer = rootView.findViewById(R.id.fullcolorpicker_listview);
        bindViews();
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean processed = true;
        if (debugMode) {
            Log.d(getClass().getName(), String.format("onOptionsItemSelected. item = %s", item.getTitle()));
        }
        switch (item.getItemId()) {

            // Export needs adsRemoved. It passes two areas of the preview and the app name to
            // ViewShareTask and starts the task.
            case R.id.action_export:
                if (adsRemoved) {
                    View previewArea = rootView
                            .findViewById(R.id.theme_exportarea1);
                    ViewShareTask exportTask = new ViewShareTask(previewArea, rootView
                            .findViewById(R.id.theme_exportarea2), getString(R.string.appFullName), getActivity());
                    exportTask.execute();
                } else {
                    HelperUtils.showPremiumDialog(getActivity());
                }
                break;
            default:
                // Any item other than export gets the superclass result.
                processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    /**
     * Runs on every return to this screen: hides the shared tabs, closes any open picker and
     * rebuilds the summary from the current colors. Preferences are reloaded only in onCreateView,
     * so adsRemoved keeps the value it had when the view was created.
     */
    @Override
    public final void onResume() {
        super.onResume();
        tabLayout.setVisibility(View.GONE);
        // refresh color picker
        hideFullColorPicker();
        refreshColorSummary();
    }

}
