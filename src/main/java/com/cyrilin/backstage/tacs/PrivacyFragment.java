/*
 * Shows the activity's privacy text, rendered from HTML, beneath a privacy title. The view is
 * inflated in onCreateView and both texts are set in onResume, reading the text through a cast to
 * TACSActivity, so the fragment works only inside that activity.
 */
package com.cyrilin.backstage.tacs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrilin.library.unifiedabout.R;

public class PrivacyFragment extends Fragment {

    private String privacyText;
    private View view;
    private TextView privacyTitle;
    private int buttonBg;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {

        // getArguments() must be non-null here; TacsPagerAdapter sets it for position 2.
        buttonBg = this.getArguments().getInt("buttonbg");

        view = inflater.inflate(R.layout.backstage_privacy, parent, false);
        privacyTitle = (TextView) view.findViewById(R.id.title_privacy);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        privacyText = ((TACSActivity) getActivity()).getPrivacyText();
        privacyTitle.setText(R.string.fragment_privacy_title);
        ((TextView) view.findViewById(R.id.textview_privacy)).setText(Html.fromHtml(privacyText));
    }

}
