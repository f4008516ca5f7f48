/*
 * Shows the color card menu as an auto-fitting recycler grid, and hides the host activity's tab
 * layout while it is visible.
 */
package com.milanor.material.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milanor.material.R;
import com.milanor.material.adapters.ColorCardAdapter;
import com.cyrilin.library.uikit.autofitrecyclerview.AutofitRecyclerView;

public class ColourMenuFragment extends Fragment
{
   /*
    * Views
    */
   private View rootView;
   private AutofitRecyclerView recyclerView;
   private TabLayout tabLayout;

   private ColorCardAdapter colourAdapter;

   //=============================================================================
   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      rootView = inflater.inflate(R.layout.fragment_colourmenu, container, false);

      recyclerView = (AutofitRecyclerView) rootView.findViewById(R.id.colourmenu_gridview);
      recyclerView.setHasFixedSize(true); // size changes do not depend on adapter content.
      recyclerView.setItemAnimator(new DefaultItemAnimator());

      // The tab layout belongs to the host activity, so it is found there.
      tabLayout = (TabLayout) getActivity().findViewById(R.id.fragment_tablayout);

      return rootView;
   }

   //=============================================================================
   @Override
   public final void onResume()
   {
      super.onResume();

      // Relies on the tab layout that onCreateView looked up, so onCreateView must run first.
      tabLayout.setVisibility(View.GONE);

      // A new adapter is set on every resume, so the grid is rebuilt from a fresh ColorCardAdapter
      // each time the fragment returns.
      colourAdapter = new ColorCardAdapter(getActivity());
      recyclerView.setAdapter(colourAdapter);
   }
}
