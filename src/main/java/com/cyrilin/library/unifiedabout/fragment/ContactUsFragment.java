/*
 * Shows a contact card whose text has its links made tappable, hides the card when the fragment
 * pauses, and brings it back with a delayed push-in animation on each resume.
 */
package com.cyrilin.library.unifiedabout.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.cyrilin.library.unifiedabout.AppResources;

@SuppressWarnings({"UnusedDeclaration"})
public class ContactUsFragment extends Fragment {

  private View mCardView;
  private int buttonbg;

  public ContactUsFragment() {
    // No-args constructor required
  }

  @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Needs an arguments Bundle, or getArguments() is null and this line throws; a missing
    // "buttonbg" key reads as 0.
    buttonbg = getArguments().getInt("buttonbg");

    View rootView = inflater.inflate(AppResources.Layouts.fragment_contactus, container, false);

    TextView textViewContactUs = (TextView) rootView.findViewById(AppResources.Ids.textview_contactus);
    // Linkify.ALL scans the text already in the view for web addresses, email addresses, phone
    // numbers and map addresses, and turns each match into a tappable link.
    Linkify.addLinks(textViewContactUs, Linkify.ALL);

    mCardView = rootView.findViewById(AppResources.Ids.contactus_card1);

    return rootView;
  }

  // Visibility of card switched to visible ONLY IN onResume()

  @Override
  public final void onPause() {
    super.onPause();
    // Hiding the card here means every resume starts from a hidden card, so the entry animation
    // plays again each time.
    mCardView.setVisibility(View.GONE);
  }

  @Override
  public final void onResume() {
    super.onResume();

    mCardView.setVisibility(View.VISIBLE);
    Animation rotateScale = AnimationUtils.loadAnimation(getActivity(), AppResources.Anims.karn_pushupin);
    // The animation starts 400 ms after startAnimation is called.
    rotateScale.setStartOffset(400);
    mCardView.startAnimation(rotateScale);
  }
}
