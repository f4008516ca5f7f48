/*
 * Shows a heading, an intro line and a button for Google's privacy policy, with the button
 * background taken from the fragment arguments. Views are looked up once in onCreateView and their
 * texts set on each onResume; the click is handled by TACSActivity.onClickListener, which matches
 * this button's id.
 */
package com.cyrilin.backstage.tacs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyrilin.library.unifiedabout.R;

public class GooglePrivacyFragment extends Fragment {
    private Button buttonPrivacy;
    private View view;
    private int buttonBg;
    private TextView privacyTitle;
    private TextView privacyIntro;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {

        // Requires non-null arguments, which TacsPagerAdapter supplies for position 3; a missing
        // "buttonbg" key yields 0.
        buttonBg = this.getArguments().getInt("buttonbg");

        view = inflater.inflate(R.layout.backstage_google, parent, false);
        view.findViewById(R.id.button_privacy_google).setBackgroundResource(buttonBg);
        privacyTitle = (TextView) view.findViewById(R.id.title_privacy_google);
        privacyIntro = (TextView) view.findViewById(R.id.text_privacy_google);
        buttonPrivacy = (Button) view.findViewById(R.id.button_privacy_google);

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        privacyTitle.setText(R.string.fragment_privacy_google);
        privacyIntro.setText(R.string.privacy_google_intro);
        buttonPrivacy.setText(R.string.privacy_google);

    }

}
