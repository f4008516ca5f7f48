/*
 * Renders the security HTML supplied by TACSActivity in a WebView set up for local, uncached
 * display. All work happens once in onCreateView, including reading the text through a cast to
 * TACSActivity, so the page is not refreshed on resume.
 */
package com.cyrilin.backstage.tacs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cyrilin.library.unifiedabout.R;

public class SecurityFragment extends Fragment {

    private View view;
    private View security_card;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.backstage_security, parent, false);
        WebView webView = (WebView) view.findViewById(R.id.textview_security);
        WebSettings settings = webView.getSettings();
        // Font size 13, no cache or app cache, no geolocation, no saved form data and no initial
        // focus for the embedded page.
        settings.setDefaultFontSize(13);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);
        settings.setBlockNetworkImage(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setGeolocationEnabled(false);
        settings.setNeedInitialFocus(false);
        settings.setSaveFormData(false);
        // Empty base and history URLs; the content is passed as a string and decoded as UTF-8
        // HTML.
        webView.loadDataWithBaseURL("", ((TACSActivity) getActivity()).getSecurityText(), "text/html", "UTF-8", "");
        security_card = view.findViewById(R.id.security_card1);

        return view;
    }

}
