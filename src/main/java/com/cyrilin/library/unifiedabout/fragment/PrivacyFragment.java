/*
 * Shows the host activity's privacy text as HTML in the first of two cards, plus a button whose
 * background comes from the arguments. On resume the first card animates in, and the end of its
 * animation reveals and animates the second, so the cards always appear in that order. On pause
 * both cards are hidden.
 */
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
public class PrivacyFragment extends Fragment {

  private String privacyText;
  private View privacyCard1;
  private View privacyCard2;
  private int buttonbg;

  public PrivacyFragment() {
    // No-args constructor required
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // getArguments() must be non-null. A missing key reads as 0, which setBackgroundResource
    // treats as removing the background.
    buttonbg = getArguments().getInt("buttonbg");

    // The cast requires the host to be a DisclaimerActivity, or it throws ClassCastException.
    privacyText = ((DisclaimerActivity) getActivity()).getPrivacyText();

    View rootView = inflater.inflate(AppResources.Layouts.fragment_privacy, container, false);

    TextView textViewPrivacy = (TextView) rootView.findViewById(AppResources.Ids.textview_privacy);
    textViewPrivacy.setText(Html.fromHtml(privacyText));

    // Buttons
    {
      // Only the background is set here; this class attaches no click listener to the button.
      rootView.findViewById(AppResources.Ids.button_privacy_google).setBackgroundResource(buttonbg);
    }

    privacyCard1 = rootView.findViewById(AppResources.Ids.privacy_card1);
    privacyCard2 = rootView.findViewById(AppResources.Ids.privacy_card2);

    return rootView;
  }

  // Visibility of card switched to visible ONLY IN onResume()

  @Override
  public final void onPause() {
    super.onPause();
    // Both cards are hidden so the next resume restarts the two-step sequence from the beginning.
    privacyCard1.setVisibility(View.GONE);
    privacyCard2.setVisibility(View.GONE);
  }

  @Override
  public final void onResume() {
    super.onResume();

    privacyCard1.setVisibility(View.VISIBLE);
    final Animation rotateScale = AnimationUtils.loadAnimation(getActivity(), AppResources.Anims.karn_pushupin);
    // Card two gets its own Animation object with no start offset, so it begins as soon as card
    // one's animation ends.
    final Animation rotateScale2 = AnimationUtils.loadAnimation(getActivity(), AppResources.Anims.karn_pushupin);
    rotateScale.setStartOffset(400);

    rotateScale.setAnimationListener(new Animation.AnimationListener() {

      // Fires when card one's animation finishes; only then does card two become visible.
      @Override public void onAnimationEnd(Animation animation) {
        privacyCard2.setVisibility(View.VISIBLE);
        privacyCard2.startAnimation(rotateScale2);
      }

      @Override public void onAnimationRepeat(Animation animation) {
        // Do nothing
      }

      @Override public void onAnimationStart(Animation animation) {
        // Do nothing
      }
    });

    privacyCard1.startAnimation(rotateScale);
  }
}
