/*
 * Lets the user tune two CardView previews live. Three seek bars and a checkable text set corner
 * radius, elevation, card elevation and compat padding. The values are held in fields, and four
 * update methods push them to both cards. onCreateView loads settings, binds views and wires the
 * listeners. onResume then applies every current value, so the cards match the fields each time
 * the fragment returns. The export menu action runs only when the premium flag read from
 * preferences is set; otherwise it shows a premium dialog.
 */
package com.milanor.material.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.milanor.material.HelperUtils;
import com.milanor.material.R;
import com.milanor.material.helpers.ViewShareTask;
import com.cyrilin.library.unifiedabout.DeviceUtils;
import com.cyrilin.library.unifiedpref.PrefStore;

public class CardBuilderFragment extends Fragment
{
   /*
    * Fields
	*/
   private boolean debug = false;

   /**
    * Values in dp. Each starts at 4 in the constructor and is then replaced by the matching seek
    * bar's progress.
    */
   private int roundCorner;
   private int elevation;
   private int maxElevation;
   /**
    * Starts true and is flipped by the check item's click listener.
    */
   private boolean useCompatPadding;

   /**
    * True only when the stored "removead" secure string equals "valid", ignoring case. It gates
    * the export action.
    */
   private boolean removeAds;

   /*
    * Views
	*/
   private View rootView;
   private CardView cardView;
   private CardView cardView2;
   private SeekBar roundCornerSeekBar;
   private SeekBar elevationSeekBar;
   private SeekBar maxElevationSeekBar;
   private TextView roundCornerText;
   private TextView elevationText;
   private TextView maxElevationText;
   private CheckedTextView useCompatPaddingCheck;
   private TextView deviceInfoText;
   private TabLayout tabLayout;

   /**
    * Static, so every instance shares the store most recently created in loadSettings.
    */
   private static PrefStore pref;

   //=============================================================================================
   public CardBuilderFragment()
   {
      debug = false;

      roundCorner = 4;
      elevation = 4;
      maxElevation = 4;
      useCompatPadding = true;

      removeAds = false;
   }

   //=============================================================================================
   private final int dpToPx(int dp)
   {
      // Scales by the density bucket over the 160 dpi baseline and rounds. At 320 dpi, 4 dp
      // becomes 8 px; at 240 dpi, 3 dp gives 4.5, which rounds to 5 px. Needs an attached activity.
      DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
      return Math.round(dp * (displayMetrics.densityDpi / 160.0F));
   }

   //=============================================================================================
   private final void setUpListeners()
   {
      roundCornerSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
      {
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
         {
            // This fires for programmatic progress changes as well, because fromUser is not
            // checked. The raw progress is stored as dp and converted to pixels only when it is
            // applied.
            roundCorner = progress;

            updateRoundCorner();
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar)
         {}

         @Override
         public void onStopTrackingTouch(SeekBar seekBar)
         {}
      });
      
      elevationSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
      {
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
         {
            elevation = progress;

            updateElevation();
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar)
         {}

         @Override
         public void onStopTrackingTouch(SeekBar seekBar)
         {}
      });
      
      maxElevationSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
      {
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
         {
            // Feeds setCardElevation, which is separate from the platform elevation set by the
            // middle seek bar.
            maxElevation = progress;

            updateMaxElevation();
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar)
         {}

         @Override
         public void onStopTrackingTouch(SeekBar seekBar)
         {}
      });
      
      useCompatPaddingCheck.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            // CheckedTextView does not toggle itself on click, so the new value is the inverse of
            // the current checked state. updateCompatPadding then writes it back to the check
            // mark.
            CheckedTextView checkedText = (CheckedTextView) v;
            if (checkedText.isChecked())
            {
               useCompatPadding = false;
            } else
            {
               useCompatPadding = true;
            }

            updateCompatPadding();
         }
      });
   }

   //=============================================================================================
   private final void updateRoundCorner()
   {
      // Both cards always get the same radius. For example, progress 8 at 320 dpi sets 16 px.
      roundCornerText.setText(Integer.toString(roundCorner) + " dp");

      cardView.setRadius(dpToPx(roundCorner));
      cardView2.setRadius(dpToPx(roundCorner));
   }

   /**
    * The annotation only silences the lint API warning. The runtime SDK check below is what keeps
    * the call off older devices.
    */
   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   private final void updateElevation()
   {
      elevationText.setText(Integer.toString(elevation));

      // View.setElevation exists only from Lollipop on. On older devices only the label changes.
      if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP)
      {
         cardView.setElevation(dpToPx(elevation));
         cardView2.setElevation(dpToPx(elevation));
      }
   }

   private final void updateMaxElevation()
   {
      maxElevationText.setText(Integer.toString(maxElevation));

      cardView.setCardElevation(dpToPx(maxElevation));
      cardView2.setCardElevation(dpToPx(maxElevation));
   }

   private final void updateCompatPadding()
   {
      cardView.setUseCompatPadding(useCompatPadding);
      cardView2.setUseCompatPadding(useCompatPadding);

      // Keeps the check mark in step with the field, since the click listener only computes the
      // value.
      useCompatPaddingCheck.setChecked(useCompatPadding);
   }

   //=============================================================================================
   private final void loadSettings()
   {
      // The store is rebuilt from the activity and the app's tag string on every call, then used
      // to apply the saved locale.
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

   //=============================================================================================
   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
   {
      // Clearing first replaces any items already in the menu with this fragment's own menu.
      menu.clear();
      inflater.inflate(R.menu.fragment_menu_themebuilder, menu);
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // Runs first so that removeAds and debug are set before any menu action can read them.
      loadSettings();

      rootView = inflater.inflate(R.layout.fragment_cardbuilder, container, false);

      cardView = (CardView) rootView.findViewById(R.id.cardbuilder_card);
      cardView2 = (CardView) rootView.findViewById(R.id.cardbuilder_card2);

      roundCornerSeekBar = (SeekBar) rootView.findViewById(R.id.card_roundcorner);
      elevationSeekBar = (SeekBar) rootView.findViewById(R.id.card_elevation);
      maxElevationSeekBar = (SeekBar) rootView.findViewById(R.id.card_maxelevation);

      useCompatPaddingCheck = (CheckedTextView) rootView.findViewById(R.id.card_usecompatpadding);

      roundCornerText = (TextView) rootView.findViewById(R.id.card_roundcornertext);
      elevationText = (TextView) rootView.findViewById(R.id.card_elevationtext);
      maxElevationText = (TextView) rootView.findViewById(R.id.card_maxelevationtext);

      deviceInfoText = (TextView) rootView.findViewById(R.id.card_deviceinfo);
      // The tab layout belongs to the host activity, not to this fragment's layout, so it is
      // looked up there. onResume relies on it being found.
      tabLayout = (TabLayout) getActivity().findViewById(R.id.fragment_tablayout);

      setUpListeners();

      // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not called.
      setHasOptionsMenu(true);

      return rootView;
   }

   //=============================================================================================
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      if (debug)
      {
         Log.d(getClass().getName(), String.format("onOptionsItemSelected. item = %s", item.getTitle()));
      }

      boolean selected = false;
      if (item.getItemId() == R.id.action_export)
      {
         // Only premium users reach the share task over the export area. Everyone else gets the
         // premium dialog, and the item counts as handled either way.
         if (removeAds)
         {
            new ViewShareTask(rootView.findViewById(R.id.card_exportarea), null, getString(R.string.appFullName), getActivity()).execute();
         } else
         {
            HelperUtils.showPremiumDialog(getActivity());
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
   public final void onResume()
   {
      super.onResume();

      // Hides the host's tabs while this screen is shown.
      tabLayout.setVisibility(View.GONE);

      // Reapplies every stored value to both cards, because the listeners only update the cards
      // when progress changes.
      updateCompatPadding();
      updateRoundCorner();
      updateElevation();
      updateMaxElevation();

      // Produces two lines, for example the device name, then "Android" followed by the version.
      deviceInfoText.setText(String.format("%s\nAndroid %s", DeviceUtils.getDeviceName(), DeviceUtils.getAndroidVersion()));
   }
}
