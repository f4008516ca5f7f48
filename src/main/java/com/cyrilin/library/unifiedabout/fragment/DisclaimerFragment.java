package com.cyrilin.library.unifiedabout.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.cyrilin.library.unifiedabout.AppResources;
import com.cyrilin.library.unifiedabout.activities.DisclaimerActivity;

@SuppressWarnings({"UnusedDeclaration"})
public class DisclaimerFragment extends Fragment {

  private String disclaimerText;
  private View disclaimerCard;

  public DisclaimerFragment() {
    // No-args constructor required
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The cast requires the host to be a DisclaimerActivity; any other host throws
    // ClassCastException here. The text is read again each time the view is created.
    disclaimerText = ((DisclaimerActivity) getActivity()).getCopyright();

    View rootView = inflater.inflate(AppResources.Layouts.fragment_disclaimer, container, false);

    TextView textViewDisclaimer = (TextView) rootView.findViewById(AppResources.Ids.textview_disclaimer);
    // Html.fromHtml turns the markup into styled text before it is set on the view.
    textViewDisclaimer.setText(Html.fromHtml(disclaimerText));

    disclaimerCard = rootView.findViewById(AppResources.Ids.disclaimer_card1);

    return rootView;
  }

  // Visibility of card switched to visible ONLY IN onResume()

  @Override
  public final void onPause() {
    super.onPause();
    // Hiding the card here makes every resume replay the entry animation from a hidden card.
    disclaimerCard.setVisibility(View.GONE);
  }

  @Override
  public final void onResume() {
    super.onResume();

    disclaimerCard.setVisibility(View.VISIBLE);
    Animation rotateScale = AnimationUtils.loadAnimation(getActivity(), AppResources.Anims.karn_pushupin);
    // The push-in starts 400 ms after startAnimation is called.
    rotateScale.setStartOffset(400);
    disclaimerCard.startAnimation(rotateScale);
  }
}
