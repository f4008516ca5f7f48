package com.cyrilin.backstage.tacs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cyrilin.library.unifiedabout.R;

/**
 * Page 1. It shows the security text given to TACSActivity as HTML in a WebView, so it must be
 * hosted by that activity.
 */
public class SecurityFragment extends Fragment {

    private View view;
    private View security_card;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.backstage_security, parent, false);
        WebView wwv = (WebView) view.findViewById(R.id.textview_security);
        WebSettings ws = wwv.getSettings();
        ws.setDefaultFontSize(13);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // No cache, no saved form data and no geolocation. Network images are blocked, while
        // images embedded in the HTML still load.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setAppCacheEnabled(false);
        ws.setBlockNetworkImage(true);
        ws.setLoadsImagesAutomatically(true);
        ws.setGeolocationEnabled(false);
        ws.setNeedInitialFocus(false);
        ws.setSaveFormData(false);
        // The text is loaded once per view creation, not on each resume.
        wwv.loadDataWithBaseURL("", ((TACSActivity) getActivity()).getSecurityText(), "text/html", "UTF-8", "");
        security_card = view.findViewById(R.id.security_card1);

        return view;
    }

}
