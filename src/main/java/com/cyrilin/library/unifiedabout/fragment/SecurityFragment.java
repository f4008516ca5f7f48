/*
 * Renders the host activity's security HTML in a WebView inside one card. Caching, form-data
 * saving, geolocation and fetching images over the network are all turned off. The card is hidden
 * on pause and brought back on each resume with a push-in animation that starts after 400 ms.
 */
package com.cyrilin.library.unifiedabout.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cyrilin.library.unifiedabout.AppResources;
import com.cyrilin.library.unifiedabout.activities.DisclaimerActivity;

/**
 * The host activity must be a DisclaimerActivity; the HTML comes from its getSecurityText().
 */
@SuppressWarnings({"UnusedDeclaration"})
public class SecurityFragment extends Fragment {

  private View securityCard;
  // Keeps the inflated root, which onCreateView also returns.
  private View securityView;

  public SecurityFragment() {
    // No-args constructor required
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    securityView = inflater.inflate(AppResources.Layouts.fragment_security, container, false);

    WebView webView = (WebView) securityView.findViewById(AppResources.Ids.textview_security);
    WebSettings settings = webView.getSettings();
    // 13 is the default font size the WebView applies to text that doesn't set its own size.
    settings.setDefaultFontSize(13);
    settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

    // LOAD_NO_CACHE stops cached copies being used for resources the HTML references, and the
    // application cache is disabled as well.
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    settings.setAppCacheEnabled(false);

    // Images fetched over the network are blocked, while images from other sources still load
    // automatically.
    settings.setBlockNetworkImage(true);
    settings.setLoadsImagesAutomatically(true);

    settings.setGeolocationEnabled(false);
    settings.setNeedInitialFocus(false);
    settings.setSaveFormData(false);

    // Loads the HTML string as UTF-8 text/html with an empty base URL and an empty history URL.
    webView.loadDataWithBaseURL("", ((DisclaimerActivity) getActivity()).getSecurityText(), "text/html", "UTF-8", "");

    securityCard = securityView.findViewById(AppResources.Ids.security_card1);

    return securityView;
  }

  // Visibility of card switched to visible ONLY IN onResume()

  @Override
  public final void onPause() {
    super.onPause();
    // Hiding the card here means the next resume shows it again with the entry animation.
    securityCard.setVisibility(View.GONE);
  }

  @Override
  public final void onResume() {
    super.onResume();

    securityCard.setVisibility(View.VISIBLE);
    Animation rotateScale = AnimationUtils.loadAnimation(getActivity(), AppResources.Anims.karn_pushupin);
    rotateScale.setStartOffset(400);
    securityCard.startAnimation(rotateScale);
  }
}
