/*
 * Shows a support screen with four coffee buttons, a button that shows an interstitial ad, and an
 * image that opens an ad feed activity after repeated long presses. The InterstitialAd created in
 * onCreateView is preloaded on every resume and reloaded after each close. showInterstitialAd
 * either shows an ad that is ready or starts a load. When the fragment stops, a user who isn't
 * paid and hasn't yet been shown an interstitial from this instance gets a show attempt. Two cards
 * are hidden on pause and animated in one after the other on resume.
 */
package com.cyrilin.library.unifiedabout.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.cyrilin.library.unifiedabout.AppResources;
import com.cyrilin.library.unifiedabout.activities.ScrollingAdmobActivity;
import com.cyrilin.library.unifiedpref.PrefStore;

public class SupportUsFragment extends Fragment {

  /**
   * Created in onCreateView; showInterstitialAd, onResume and onStop all use it and rely on that
   * having happened.
   */
  private com.google.android.gms.ads.InterstitialAd interstitialAd;
  /**
   * Set to true once any ad is shown and never reset, so onStop only tries to show an ad until the
   * first successful show.
   */
  private boolean interstitialShown = false;
  private String interAdId;
  private String bannerAdId;
  private boolean debugMode;
  private String prefTag;
  private PrefStore prefs;

  private View card1;
  private View card2;

  private Button googleButton;
  private Button coffee1Button, coffee2Button, coffee3Button, coffee4Button;
  private ImageView admobFeedImage;
  private int whiteButtonBg;
  /**
   * Counts long presses on the feed image; onResume decides whether the count is reset.
   */
  private int clickCount = 0;

  private boolean paidUser = false;

  /**
   * If an ad is loaded, it is shown and interstitialShown is set. Otherwise this call only starts
   * a load and shows nothing, so a later call is needed to display the ad.
   */
  public void showInterstitialAd() {
    if (interstitialAd.isLoaded()) {
      interstitialAd.show();
      interstitialShown = true;
    } else {
      // Load the ad if it is not loaded yet
      com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
      interstitialAd.loadAd(adRequest);
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    prefTag = getArguments().getString("prefTag");
    debugMode = getArguments().getBoolean("debug", false);
    whiteButtonBg = getArguments().getInt("whitebuttonbg");
    interAdId = getArguments().getString("interadid");
    bannerAdId = getArguments().getString("banneradid");
    // A missing "paiduser" key gives false, which makes onStop attempt an ad.
    paidUser = getArguments().getBoolean("paiduser");

    prefs = new PrefStore(getActivity().getApplicationContext(), prefTag);

    View rootView = inflater.inflate(AppResources.Layouts.fragment_supportus, container, false);

    googleButton = (Button) rootView.findViewById(AppResources.Ids.go_admob);
    card1 = rootView.findViewById(AppResources.Ids.card1);
    card2 = rootView.findViewById(AppResources.Ids.card2);
    coffee1Button = (Button) rootView.findViewById(AppResources.Ids.inapp_coffee1);
    coffee2Button = (Button) rootView.findViewById(AppResources.Ids.inapp_coffee2);
    coffee3Button = (Button) rootView.findViewById(AppResources.Ids.inapp_coffee3);
    coffee4Button = (Button) rootView.findViewById(AppResources.Ids.inapp_coffee4);

    googleButton.setBackgroundResource(whiteButtonBg);
    googleButton.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        showInterstitialAd();
      }
    });

    admobFeedImage = (ImageView) rootView.findViewById(AppResources.Ids.go_admobfeed);
    admobFeedImage.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View view) {
        // Every long press adds one to the count. From the sixth press onward (clickCount > 5),
        // each long press launches ScrollingAdmobActivity, passing the ad unit IDs, the debug flag
        // and prefTag.
        clickCount++;
        if (clickCount > 5) {
          Intent showAdmobFeed = new Intent(getActivity(), ScrollingAdmobActivity.class);
          showAdmobFeed.putExtra("interadid", interAdId);
          showAdmobFeed.putExtra("banneradid", bannerAdId);
          showAdmobFeed.putExtra("debug", debugMode);
          showAdmobFeed.putExtra("prefTag", prefTag);
          try {
            startActivity(showAdmobFeed);
          } catch (ActivityNotFoundException e) {
            // Ignored
          }
        }
        // Returning false leaves the long press unconsumed.
        return false;
      }
    });

    coffee1Button.setBackgroundResource(whiteButtonBg);
    coffee2Button.setBackgroundResource(whiteButtonBg);
    coffee3Button.setBackgroundResource(whiteButtonBg);
    coffee4Button.setBackgroundResource(whiteButtonBg);

    interstitialAd = new com.google.android.gms.ads.InterstitialAd(getActivity());
    // Uses the ad unit ID from the "interadid" argument; the same ID is passed on to the feed
    // activity.
    interstitialAd.setAdUnitId(interAdId);
    interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

      @Override
      public void onAdClosed() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        // Starts a new request after the ad is closed, so a later show call can find an ad already
        // loaded.
        interstitialAd.loadAd(adRequest);
      }
    });

    return rootView;
  }

  // Visibility of card switched to visible ONLY IN onResume()

  @Override
  public final void onPause() {
    super.onPause();
    card1.setVisibility(View.GONE);
    card2.setVisibility(View.GONE);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Counts of five or less are reset, so the six presses must all happen within one resume. Once
    // the count is past five it is kept: at 6, a single long press after returning makes it 7 and
    // opens the feed straight away.
    if (clickCount <= 5) {
      clickCount = 0;
    }

    // Interstitial ad preload
    com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
    // Preloads on every resume, so the button or onStop usually find an ad ready.
    interstitialAd.loadAd(adRequest);

    card1.setVisibility(View.VISIBLE);
    final Animation rotateScale = AnimationUtils.loadAnimation(getActivity(), AppResources.Anims.karn_pushupin);
    rotateScale.setStartOffset(400);

    // Card two's animation has no start offset, so it begins as soon as card one's animation ends.
    final Animation rotateScale2 = AnimationUtils.loadAnimation(getActivity(), AppResources.Anims.karn_pushupin);
    rotateScale.setAnimationListener(new Animation.AnimationListener() {

      @Override public void onAnimationEnd(Animation animation) {
        card2.setVisibility(View.VISIBLE);
        card2.startAnimation(rotateScale2);
      }

      @Override public void onAnimationRepeat(Animation animation) {
        // Do nothing
      }

      @Override public void onAnimationStart(Animation animation) {
        // Do nothing
      }
    });

    card1.startAnimation(rotateScale);
  }

  @Override
  public final void onStop() {
    // Runs before super.onStop(). If no ad is loaded yet, this call only starts a load and nothing
    // is shown.
    if (!paidUser && !interstitialShown) {
      showInterstitialAd();
    }

    super.onStop();
  }
}
