/*
 * Shows one Material palette as up to fourteen color tiles read from the app's database, and
 * recolors the host activity's toolbars to match the selected tile. Four parallel arrays, indexed
 * by tile position, hold the tile views, their label and hex texts, and the hex codes. loadColors
 * fills these arrays for the palette in activeIndex. updateToolbar then reads the selected tile's
 * hex and text color to choose a light or a dark toolbar, so the two must run in that order.
 * Tapping a tile selects it, and a long press offers copy and share actions. Interstitial ads are
 * created, loaded and shown only while the premium flag is off.
 */
package com.milanor.material.fragments;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.milanor.material.Foundations;
import com.milanor.material.HelperUtils;
import com.milanor.material.R;
import com.milanor.material.adapters.PaletteGridAdapter;
import com.milanor.material.activities.ColorCardActivity;
import com.milanor.material.database.MaterialDatabase;
import com.milanor.material.helpers.ColorShareTask;
import com.cyrilin.library.unifiedpref.PrefStore;

public class ColorCardFragment extends Fragment
{
   /*
    * Fields
	*/
   private boolean debug = false;

   private boolean removeAds;

   /**
    * Zero-based index into paletteNames. The database query adds one to it.
    */
   private int activeIndex;

   private MaterialDatabase colorDatabase;
   private InterstitialAd interstitialAd;

   private String[] paletteNames;

   /**
    * Tile position from 0 to 13. Position 5 is the sixth tile, bound to the "500" layout, and it
    * is restored whenever a palette is chosen.
    */
   private int selectedIndex;

   /**
    * Four parallel arrays, one slot per tile, in the order bound in onCreateView: 50 through 900,
    * then A100 to A700.
    */
   private LinearLayout[] colorLayouts = new LinearLayout[14];
   private TextView[] leftTexts = new TextView[14];
   private TextView[] rightTexts = new TextView[14];
   /**
    * Replaced in onCreateView by a resource array of defaults, then overwritten row by row in
    * loadColors.
    */
   private String[] hexCodes = new String[14];

   /**
    * Set by updateToolbar when the dark toolbar is used. onCreateOptionsMenu reads it to pick the
    * white or the black palette icon.
    */
   private boolean darkTheme;

   /*
    * Views
	*/
   private View rootView;
   private ImageView toolbarExtender;
   private ImageView toolbarExtender2;
   private View paletteView;
   private GridView paletteGrid;
   private TextView colorText;
   private LinearLayout selectedLayout;
   private TextView selectedLeftText;
   private TextView selectedRightText;

   /**
    * Static, so every instance shares the store most recently created in loadSettings.
    */
   private static PrefStore pref;

   //==========================================================================

   public ColorCardFragment()
   {
      debug = false;

      removeAds = false;

      selectedIndex = 5;

      darkTheme = false;
   }

   //==========================================================================
   private final void setClickListeners()
   {
      for (int i = 0, n = colorLayouts.length; i < n; i++)
      {
         // Copied to a final local so that each listener captures its own tile position rather
         // than the loop variable.
         final int index = i;

         colorLayouts[i].setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               selectedIndex = index;
               updateToolbar();
            }
         });

         colorLayouts[i].setOnLongClickListener(new View.OnLongClickListener()
         {
            @Override
            public boolean onLongClick(View v)
            {
               showColorOptions(index);
               // Returning true consumes the long press, so no ordinary click follows it.
               return true;
            }
         });
      }
   }

   private final void showColorOptions(final int index)
   {
      Intent intent = new Intent(Intent.ACTION_EDIT);
      intent.setType("vnd.android.cursor.item/event");
      getActivity().getPackageManager().queryIntentActivities(intent, 0);

      // The order matters: onClick below maps position 0 to hex copy, 1 to RGB copy and 2 to tile
      // share.
      CharSequence[] items = new CharSequence[3];
      items[0] = getString(R.string.menuCopyHexCode);
      items[1] = getString(R.string.menuCopyRGBCode);
      items[2] = getString(R.string.menuShareColorTile);

      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle(getString(R.string.chooseActivity));
      builder.setItems(items, new DialogInterface.OnClickListener()
      {
         @SuppressWarnings("deprecation")
         @SuppressLint("NewApi")
         @Override
         public void onClick(DialogInterface dialog, int item)
         {
            if (item == 0)
            {
               Foundations.sendScreenView("Share color hex");

               // The hex text is copied exactly as loadColors stored it.
               String hexCode = hexCodes[index];
               Snackbar snackbar = Snackbar.make(rootView, getString(R.string.text_copied), Snackbar.LENGTH_SHORT);
               snackbar.show();
               // Before Honeycomb only the older text ClipboardManager exists. From Honeycomb on,
               // the content ClipboardManager takes a ClipData labelled with the app name.
               if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
               {
                  ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                  clipboard.setText(hexCode);
               } else
               {
                  android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                  ClipData clip = ClipData.newPlainText(getString(R.string.appFullName), hexCode);
                  clipboard.setPrimaryClip(clip);
               }

               // Each copy is followed by an interstitial attempt, which does nothing for premium
               // users.
               showInterstitialAd();
            } else if (item == 1)
            {
               Foundations.sendScreenView("Share color rgb");

               // The RGB text comes from HelperUtils.hexToRgb, and its format is decided there.
               String rgb = HelperUtils.hexToRgb(hexCodes[index]);
               Snackbar snackbar = Snackbar.make(rootView, getString(R.string.text_copied), Snackbar.LENGTH_SHORT);
               snackbar.show();
               if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
               {
                  ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                  clipboard.setText(rgb);
               } else
               {
                  android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                  ClipData clip = ClipData.newPlainText(getString(R.string.appFullName), rgb);
                  clipboard.setPrimaryClip(clip);
               }

               showInterstitialAd();
            } else if (item == 2)
            {
               // Sharing does its own premium check and never triggers the interstitial.
               shareColorTile(index);
            }

            dialog.dismiss();
         }
      });

      builder.show();
   }

   //==========================================================================
   private final void loadColors()
   {
      // Without a database nothing is loaded and the tiles keep their current state. The field is
      // set in onCreateView, before the first onResume.
      if (colorDatabase != null)
         try
         {
            // The database is opened and closed around every load.
            colorDatabase.openDatabase();
            // Palette ids in the database are one-based, so palette 0 asks for id 1.
            Cursor cursor = colorDatabase.queryPaletteByColorId(activeIndex + 1);
            int index = 0;
            if (cursor.moveToFirst())
            {
               do
               {
                  // Column 3 is the hex code, column 2 the label and column 4 a text-color flag.
                  // Rows fill the tiles in cursor order, starting at tile 0.
                  hexCodes[index] = cursor.getString(3);

                  colorLayouts[index].setVisibility(View.VISIBLE);
                  // Six hex digits parse to a value below 0x1000000, so adding 0xFF000000 only
                  // sets a full alpha byte. For example, "0000FF" becomes 0xFF0000FF, which is
                  // opaque blue.
                  colorLayouts[index].setBackgroundColor(Integer.parseInt(hexCodes[index], 16) + 0xFF000000);

                  // A "W" flag in either case means white text, and anything else gets black.
                  // updateToolbar later reads this color back to choose a toolbar.
                  if (cursor.getString(4).equalsIgnoreCase("W"))
                  {
                     leftTexts[index].setTextColor(Color.WHITE);
                     rightTexts[index].setTextColor(Color.WHITE);
                  } else
                  {
                     leftTexts[index].setTextColor(Color.BLACK);
                     rightTexts[index].setTextColor(Color.BLACK);
                  }

                  leftTexts[index].setText(cursor.getString(2));
                  rightTexts[index].setText(cursor.getString(3));

                  index++;
               } while (cursor.moveToNext());
            }

            cursor.close();
            colorDatabase.close();

            int tileCount = colorLayouts.length;
            // Palettes with fewer than fourteen rows hide the remaining tiles; ten rows, for
            // example, leave tiles 10 to 13 gone. Filled tiles are set visible again above, so
            // switching to a longer palette restores them.
            if (index < tileCount)
            {
               for (int i = index; i < tileCount; i++)
                  colorLayouts[i].setVisibility(View.GONE);
            }
         } catch (Exception e)
         {
            // Any failure, including a hex parse error, is only logged. Tiles filled before the
            // failure keep their new values.
            e.printStackTrace();
            colorDatabase.close();
         }
   }

   private final void shareColorTile(int index)
   {
      Foundations.sendScreenView("Share color tile");

      if (removeAds)
      {
         // Passes the palette name, the tile's label text and its hex code to the share task.
         new ColorShareTask(getActivity(), paletteNames[activeIndex], leftTexts[index].getText().toString(), hexCodes[index]).execute();
      } else
      {
         HelperUtils.showPremiumDialog(getActivity());
      }
   }

   @SuppressWarnings("deprecation")
   private final void updateToolbar()
   {
      try
      {
         // Choosing a tile or a palette closes an open palette picker with the same slide-out the
         // menu toggle uses.
         if (paletteView.getVisibility() == View.VISIBLE)
         {
            Animation slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_out_top);
            paletteView.setVisibility(View.GONE);
            paletteView.startAnimation(slideOutAnimation);
         }

         // Set the palette name
         colorText.setText(paletteNames[activeIndex]);

         // Hex code of the selected color
         final String hexCode = hexCodes[selectedIndex];

         // Hex string to opaque color
         final int bgColor = Integer.parseInt(hexCode, 16);
         final int realColor = bgColor + 0xFF000000;

         // Both toolbars live in the host activity. Only one is visible at a time, and that one
         // becomes the support action bar.
         Toolbar materialToolbar = (Toolbar) getActivity().findViewById(R.id.fragment_toolbar);
         Toolbar lightToolbar = (Toolbar) getActivity().findViewById(R.id.fragment_toolbar1);

         // Get the view's text color, white for dark color tiles and black for
         // light color tiles
         int textColor = rightTexts[selectedIndex].getTextColors().getDefaultColor();

         // Find out which toolbar to use, and set the active toolbar
         if (textColor == Color.BLACK)
         {
            // Black = use light toolbar
            lightToolbar.setVisibility(View.VISIBLE);
            materialToolbar.setVisibility(View.GONE);
            ((ColorCardActivity) getActivity()).setSupportActionBar(lightToolbar);
            lightToolbar.setBackgroundColor(realColor);

            darkTheme = false;
         } else
         {
            // Any text color other than black, which means the white set for "W" rows, selects the
            // dark toolbar and sets darkTheme.
            materialToolbar.setVisibility(View.VISIBLE);
            lightToolbar.setVisibility(View.GONE);
            ((ColorCardActivity) getActivity()).setSupportActionBar(materialToolbar);
            materialToolbar.setBackgroundColor(realColor);

            darkTheme = true;
         }

         // The action bar is fetched again after setSupportActionBar so these settings apply to
         // whichever toolbar is now active. The title is blanked, and colorText carries the
         // palette name instead.
         ActionBar actionBar = ((ColorCardActivity) getActivity()).getSupportActionBar();
         actionBar.setTitle("");
         actionBar.setDisplayHomeAsUpEnabled(true);
         actionBar.setHomeButtonEnabled(true);

         // The extenders, the name strip and the selected-tile panel all take the same opaque
         // color. Their text takes the tile's own text color.
         toolbarExtender.setBackgroundColor(realColor);
         toolbarExtender2.setBackgroundColor(realColor);

         colorText.setBackgroundColor(realColor);
         selectedLayout.setBackgroundColor(realColor);

         colorText.setTextColor(textColor);
         selectedLeftText.setTextColor(textColor);
         selectedRightText.setTextColor(textColor);

         selectedLeftText.setText(leftTexts[selectedIndex].getText());
         selectedRightText.setText(hexCode);
         
         // Rebuilds the options menu so onCreateOptionsMenu picks the icon that matches the new
         // darkTheme value.
         getActivity().supportInvalidateOptionsMenu();
      } catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   //=============================================================================================
   private final void loadSettings()
   {
      // Applies the saved locale and sets removeAds to true only for a stored "removead" value of
      // "valid", in any case.
      pref = new PrefStore(getActivity(), getString(R.string.tag));
      pref.applySavedLocale(getActivity());

      {
         String ver = pref.getSecureString(getActivity(), "removead");
         if (ver.equalsIgnoreCase("valid"))
         {
            removeAds = true;
         } else
         {
            removeAds = false;
         }
      }

      // Controls only the debug logging in onOptionsItemSelected.
      debug = getResources().getBoolean(R.bool.debug);
   }

   /*
	* The interstitial ad
	*/
   public void showInterstitialAd()
   {
      // Premium users never see ads, and onResume creates interstitialAd only when this flag is
      // false.
      if (!removeAds)
      {
         // If no ad is ready, this call only starts a load, so a later copy action may show one.
         if (interstitialAd.isLoaded())
         {
            interstitialAd.show();
         } else
         {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
         }
      }
   }

   //==========================================================================
   public final void selectPalette(int paletteIndex)
   {
      // For example, palette 3 sends "pushPalette code=3".
      String action = "pushPalette" + " code=" + paletteIndex;

      Foundations.sendScreenView(action);

      activeIndex = paletteIndex;
      // Each new palette starts on tile 5. loadColors runs before updateToolbar because the
      // toolbar reads the freshly set hex codes and text colors. Afterwards the host, which must
      // be a ColorCardActivity, is given the index.
      selectedIndex = 5;
      
      loadColors();
      updateToolbar();
      
      ((ColorCardActivity)getActivity()).setActiveColor(paletteIndex);
   }

   //==========================================================================
   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
   {
      // Clearing first replaces any items already in the menu with this fragment's own menu.
      menu.clear();
      inflater.inflate(R.menu.fragment_menu_colorcard, menu);
      
      // The palette icon follows darkTheme, so it matches the toolbar chosen by the most recent
      // updateToolbar.
      MenuItem action_palette = menu.findItem(R.id.action_palette);

      if (darkTheme)
         action_palette.setIcon(R.drawable.ic_color_lens_white_24dp);
      else
         action_palette.setIcon(R.drawable.ic_color_lens_black_24dp);
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // The arguments must carry an "activecolor" int, which picks the palette shown first.
      Bundle bundle = this.getArguments();

      loadSettings();

      paletteNames = getResources().getStringArray(R.array.palette);
      hexCodes = getResources().getStringArray(R.array.colorcard_index); // Default

      activeIndex = bundle.getInt("activecolor");

      rootView = inflater.inflate(R.layout.fragment_colorcard, container, false);

      // These views belong to the host activity's layout, not to rootView, so they are found
      // through the activity.
      toolbarExtender = (ImageView) getActivity().findViewById(R.id.fragment_toolbarextender);
      toolbarExtender2 = (ImageView) getActivity().findViewById(R.id.fragment_toolbarextender1);

      paletteView = getActivity().findViewById(R.id.fragment_changepalette);
      paletteGrid = (GridView) getActivity().findViewById(R.id.changepalette_gridview);
      // The grid adapter receives the premium flag and this fragment.
      paletteGrid.setAdapter(new PaletteGridAdapter(getActivity() ,removeAds , this));

      colorText = (TextView) rootView.findViewById(R.id.colorcard_colortext);
      selectedLayout = (LinearLayout) rootView.findViewById(R.id.colorcard_selected);
      selectedLeftText = (TextView) rootView.findViewById(R.id.colorcard_selected_left);
      selectedRightText = (TextView) rootView.findViewById(R.id.colorcard_selected_right);

      // Slot order here defines the tile positions used by every array and by the database rows.
      colorLayouts[0] = (LinearLayout) rootView.findViewById(R.id.colorcard_50);
      colorLayouts[1] = (LinearLayout) rootView.findViewById(R.id.colorcard_100);
      colorLayouts[2] = (LinearLayout) rootView.findViewById(R.id.colorcard_200);
      colorLayouts[3] = (LinearLayout) rootView.findViewById(R.id.colorcard_300);
      colorLayouts[4] = (LinearLayout) rootView.findViewById(R.id.colorcard_400);
      colorLayouts[5] = (LinearLayout) rootView.findViewById(R.id.colorcard_500);
      colorLayouts[6] = (LinearLayout) rootView.findViewById(R.id.colorcard_600);
      colorLayouts[7] = (LinearLayout) rootView.findViewById(R.id.colorcard_700);
      colorLayouts[8] = (LinearLayout) rootView.findViewById(R.id.colorcard_800);
      colorLayouts[9] = (LinearLayout) rootView.findViewById(R.id.colorcard_900);
      colorLayouts[10] = (LinearLayout) rootView.findViewById(R.id.colorcard_a100);
      colorLayouts[11] = (LinearLayout) rootView.findViewById(R.id.colorcard_a200);
      colorLayouts[12] = (LinearLayout) rootView.findViewById(R.id.colorcard_a400);
      colorLayouts[13] = (LinearLayout) rootView.findViewById(R.id.colorcard_a700);

      leftTexts[0] = (TextView) rootView.findViewById(R.id.colorcard_50_left);
      leftTexts[1] = (TextView) rootView.findViewById(R.id.colorcard_100_left);
      leftTexts[2] = (TextView) rootView.findViewById(R.id.colorcard_200_left);
      leftTexts[3] = (TextView) rootView.findViewById(R.id.colorcard_300_left);
      leftTexts[4] = (TextView) rootView.findViewById(R.id.colorcard_400_left);
      leftTexts[5] = (TextView) rootView.findViewById(R.id.colorcard_500_left);
      leftTexts[6] = (TextView) rootView.findViewById(R.id.colorcard_600_left);
      leftTexts[7] = (TextView) rootView.findViewById(R.id.colorcard_700_left);
      leftTexts[8] = (TextView) rootView.findViewById(R.id.colorcard_800_left);
      leftTexts[9] = (TextView) rootView.findViewById(R.id.colorcard_900_left);
      leftTexts[10] = (TextView) rootView.findViewById(R.id.colorcard_a100_left);
      leftTexts[11] = (TextView) rootView.findViewById(R.id.colorcard_a200_left);
      leftTexts[12] = (TextView) rootView.findViewById(R.id.colorcard_a400_left);
      leftTexts[13] = (TextView) rootView.findViewById(R.id.colorcard_a700_left);

      rightTexts[0] = (TextView) rootView.findViewById(R.id.colorcard_50_right);
      rightTexts[1] = (TextView) rootView.findViewById(R.id.colorcard_100_right);
      rightTexts[2] = (TextView) rootView.findViewById(R.id.colorcard_200_right);
      rightTexts[3] = (TextView) rootView.findViewById(R.id.colorcard_300_right);
      rightTexts[4] = (TextView) rootView.findViewById(R.id.colorcard_400_right);
      rightTexts[5] = (TextView) rootView.findViewById(R.id.colorcard_500_right);
      rightTexts[6] = (TextView) rootView.findViewById(R.id.colorcard_600_right);
      rightTexts[7] = (TextView) rootView.findViewById(R.id.colorcard_700_right);
      rightTexts[8] = (TextView) rootView.findViewById(R.id.colorcard_800_right);
      rightTexts[9] = (TextView) rootView.findViewById(R.id.colorcard_900_right);
      rightTexts[10] = (TextView) rootView.findViewById(R.id.colorcard_a100_right);
      rightTexts[11] = (TextView) rootView.findViewById(R.id.colorcard_a200_right);
      rightTexts[12] = (TextView) rootView.findViewById(R.id.colorcard_a400_right);
      rightTexts[13] = (TextView) rootView.findViewById(R.id.colorcard_a700_right);

      setClickListeners();

      // Created after the tiles are bound. The first color load happens in onResume.
      colorDatabase = new MaterialDatabase(getActivity());

      selectedIndex = 5;

      // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not called.
      setHasOptionsMenu(true);

      return rootView;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      if (debug)
      {
         Log.d(getClass().getName(), String.format("onOptionsItemSelected. item = %s", item.getTitle()));
      }

      boolean selected = false;
      if (item.getItemId() == R.id.action_palette)
      {
         // The palette item toggles the picker, sliding it out when visible and in when hidden.
         if (paletteView.getVisibility() == View.VISIBLE)
         {
            Animation slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_out_top);
            paletteView.setVisibility(View.GONE);
            paletteView.startAnimation(slideOutAnimation);
         } else
         {
            Animation slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_top);
            paletteView.setVisibility(View.VISIBLE);
            paletteView.startAnimation(slideInAnimation);
         }
         selected = true;
      } else
      {
         selected = super.onOptionsItemSelected(item);
      }

      return selected;
   }

   //=====================================================================

   @Override
   public final void onPause()
   {
      // Foundations.dispatch runs before the fragment's own pause handling.
      Foundations.dispatch();

      super.onPause();
   }

   @Override
   public final void onResume()
   {
      super.onResume();

      // Settings are read again on every resume, so a premium flag stored while the fragment was
      // away takes effect before ads are set up.
      loadSettings();

      // Each resume starts with the picker closed, and with the tiles and toolbar rebuilt from the
      // database.
      paletteView.setVisibility(View.GONE);
      loadColors();
      updateToolbar();

      if (!removeAds)
      {
         // A fresh ad object is built on every resume. showInterstitialAd relies on it existing
         // whenever removeAds is false.
         interstitialAd = new InterstitialAd(getActivity());
         interstitialAd.setAdUnitId(getString(R.string.interad_unit_id));

         interstitialAd.setAdListener(new AdListener()
         {
            @Override
            public void onAdClosed()
            {
               // Loads the next ad as soon as one closes, so one is usually ready for the next
               // copy action.
               AdRequest adRequest = new AdRequest.Builder().build();
               interstitialAd.loadAd(adRequest);
            }
         });

         AdRequest adRequest = new AdRequest.Builder().build();
         // Starts the first load right away so an ad can be ready by the first copy action.
         interstitialAd.loadAd(adRequest);
      }
   }
}
