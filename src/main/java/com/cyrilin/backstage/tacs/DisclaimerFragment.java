package com.cyrilin.backstage.tacs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrilin.library.unifiedabout.R;

public class DisclaimerFragment extends Fragment {
    private String disclaimerText;
    private View view;
    private TextView disclaimerTitle;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.backstage_disclaimer, parent, false);
        disclaimerTitle = (TextView) view.findViewById(R.id.title_disclaimer);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        disclaimerText = ((TACSActivity) getActivity()).getCopyright();
        ((TextView) view.findViewById(R.id.textview_disclaimer)).setText(Html.fromHtml(disclaimerText));
        disclaimerTitle.setText(R.string.unifiedabouthd_copyrightHead);
    }

}
