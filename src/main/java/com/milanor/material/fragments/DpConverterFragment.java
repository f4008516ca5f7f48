/*
 * Converts a whole-number size between dp and px for five screen densities and shows the results
 * in a card. The input, unit buttons and results are enabled only when the saved "removead"
 * preference equals "valid". onCreateView finds the views and wires the listeners, and every text
 * edit or unit-button press runs updateResults, which rewrites the five result labels from the
 * current input and the dpSelected flag. onResume reloads settings and shows either the converter
 * or an upgrade card that opens VASActivity. The share menu item builds its text from the labels
 * already on screen.
 */
package com.milanor.material.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milanor.material.Foundations;
import com.milanor.material.HelperUtils;
import com.milanor.material.R;
import com.milanor.material.activities.VASActivity;
import com.cyrilin.library.unifiedpref.PrefStore;

public class DpConverterFragment extends Fragment {

    /**
     * Read from a boolean resource in loadSettings; only gates the debug log in
     * onOptionsItemSelected.
     */
    private boolean debug = false;
    /**
     * Recomputed on every loadSettings call, and decides in onResume whether the converter or the
     * upgrade card is shown.
     */
    private boolean adRemoved = false;
    /**
     * True means the input is in dp and the labels show px; false reverses both. It starts true,
     * so the first display converts dp to px.
     */
    private boolean dpSelected = true;

    /**
     * Static, so all instances of this fragment share one store, replaced on each loadSettings
     * call.
     */
    private static PrefStore prefs;

    private View rootView;
    private CardView cardView, proCardView;
    private EditText inputEdit;
    private Button dpUnitButton, pxUnitButton;
    private TextView mdpiResult, hdpiResult, xhdpiResult, xxhdpiResult, xxxhdpiResult;
    private RelativeLayout resultsLayout;
    private TextView headingText;
    private TextView proVersionText;
    private Button upgradeButton;
    private TabLayout tabLayout;

    /**
     * Called from both onCreateView and onResume, so adRemoved picks up a value saved while the
     * user was in another screen such as VASActivity.
     */
    private void loadSettings() {
        prefs = new PrefStore(getActivity(), getString(R.string.tag));
        prefs.applySavedLocale(getActivity());

        // A case-insensitive match on "valid" is the only way to set the flag; any other stored
        // string leaves it false.
        adRemoved = prefs.getSecureString(getActivity(), "removead").equalsIgnoreCase("valid") ? true : false;
        debug = this.getResources().getBoolean(R.bool.debug);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        // Nothing to hide when no view holds the focus
        if (focused == null)
            return;
        // Flag 0 asks for the keyboard to be hidden with no extra conditions.
        imm.hideSoftInputFromWindow(focused
                .getWindowToken(), 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already added by the activity or other fragments, so only
        // this fragment's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.fragment_menu_dpconverter, menu);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        loadSettings();

        rootView = inflater.inflate(R.layout.fragment_dpconverter, container, false);

        cardView = (CardView) rootView.findViewById(R.id.dpconverter_card);
        cardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean handled = false;

                // Only a finger lift hides the keyboard and fires the card's click; for every
                // other action handled stays false.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        hideKeyboard(getActivity());
                        handled = view.performClick();
                    }
                }

                return handled;
            }
        });

        proCardView = (CardView) rootView.findViewById(R.id.dpconverter_procard);
        inputEdit = (EditText) rootView.findViewById(R.id.dpconverter_edittext);
        dpUnitButton = (Button) rootView.findViewById(R.id.dpconverter_unitdp);
        pxUnitButton = (Button) rootView.findViewById(R.id.dpconverter_unitpx);
        // The tab layout belongs to the activity's layout, not rootView, so it is looked up
        // through the activity.
        tabLayout = (TabLayout) getActivity().findViewById(R.id.fragment_tablayout);

        dpUnitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each unit button sets the flag, then recolours both buttons and recomputes the
                // labels, so the display never lags the selected unit.
                dpSelected = true;
                updateUnitButtons();
                updateResults();
            }
        });

        pxUnitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dpSelected = false;
                updateUnitButtons();
                updateResults();
            }
        });

        mdpiResult = (TextView) rootView.findViewById(R.id.dpconverter_result_mdpi);
        hdpiResult = (TextView) rootView.findViewById(R.id.dpconverter_result_hdpi);
        xhdpiResult = (TextView) rootView.findViewById(R.id.dpconverter_result_xhdpi);
        xxhdpiResult = (TextView) rootView.findViewById(R.id.dpconverter_result_xxhdpi);
        xxxhdpiResult = (TextView) rootView.findViewById(R.id.dpconverter_result_xxxhdpi);

        resultsLayout = (RelativeLayout) rootView.findViewById(R.id.dpconverter_results);

        proVersionText = (TextView) rootView.findViewById(R.id.dpconverter_proversion);
        upgradeButton = (Button) rootView.findViewById(R.id.dpconverter_upgradenow);

        headingText = (TextView) rootView.findViewById(R.id.dpconverter_heading);

        // Recalculates after every change to the text, including the programmatic default set in
        // onResume.
        inputEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                updateResults();
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // Without this call onCreateOptionsMenu and onOptionsItemSelected are not invoked for this
        // fragment.
        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Attached to the upgrade button only in the locked state of onResume; any exception is
     * printed and swallowed, leaving the user on this screen.
     */
    private final View.OnClickListener vasClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                Foundations.sendScreenView("showVAS");
                final Intent intent = new Intent(getActivity(), VASActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (debug)
            Log.d(this.getClass().getName(), String.format("onOptionsItemSelected. item = %s", item.getTitle()));

        // Both branches return true, so the share item is consumed whether it shares the results
        // or opens the premium dialog.
        if (item.getItemId() == R.id.action_share) {
            if (adRemoved) {
                Foundations.sendScreenView("Share Converter Results");
                String text = buildShareText();
                com.milanor.library.share.ShareUtils.shareText(getActivity(), getString(R.string.drawerTagDPPXConverter), text);
                return true;
            }

            HelperUtils.showPremiumDialog(getActivity());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        // Foundations.dispatch runs before super.onPause.
        Foundations.dispatch();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        loadSettings();

        // Hidden on each resume because the activity-wide tab bar does not apply to this screen.
        tabLayout.setVisibility(View.GONE);
        headingText.setText(R.string.drawerTagDPPXConverter);

        // Locked state: the controls are disabled and the results hidden, and the upgrade card
        // takes their place.
        if (!adRemoved) {
            inputEdit.setEnabled(false);
            dpUnitButton.setEnabled(false);
            pxUnitButton.setEnabled(false);
            resultsLayout.setVisibility(View.GONE);

            proCardView.setVisibility(View.VISIBLE);
            proVersionText.setVisibility(View.VISIBLE);
            proVersionText.setText(R.string.menuPremiumUserDesc);

            upgradeButton.setVisibility(View.VISIBLE);
            upgradeButton.setOnClickListener(vasClickListener);
            upgradeButton.setText(R.string.menuPremiumUserTitle);

        } else {
            inputEdit.setEnabled(true);
            dpUnitButton.setEnabled(true);
            pxUnitButton.setEnabled(true);
            resultsLayout.setVisibility(View.VISIBLE);

            proCardView.setVisibility(View.GONE);
            proVersionText.setVisibility(View.GONE);
            upgradeButton.setVisibility(View.GONE);

            // An empty field gets 48 so results appear at once; setText fires the TextWatcher, and
            // updateResults below runs once more afterwards.
            if (inputEdit.length() == 0)
                inputEdit.setText("48");

            updateUnitButtons();
            updateResults();
        }
    }

    private final void updateUnitButtons() {
        if (dpSelected) {
            dpUnitButton.setBackgroundResource(R.drawable.roundbutton_blue);
            pxUnitButton.setBackgroundResource(R.drawable.roundbutton_bluegrey);
        } else {
            dpUnitButton.setBackgroundResource(R.drawable.roundbutton_bluegrey);
            pxUnitButton.setBackgroundResource(R.drawable.roundbutton_blue);
        }
    }

    /**
     * Parses the input as an int and writes one label per density; the multipliers match those
     * named in buildShareText.
     */
    private final void updateResults() {
        String input = inputEdit.getText().toString();

        int size = 0;
        // Empty input, or text that fails to parse such as a number beyond int range, leaves size
        // at 0, so every label shows 0.
        if (input.length() > 0)
            try {
                size = Integer.parseInt(input);
            } catch (Exception e) {
                e.printStackTrace();
            }

        // dp to px multiplies by the density factor: 48 dp gives 48, 72, 96, 144 and 192 px. The
        // products are int arithmetic, so values past Integer.MAX_VALUE wrap. Math.round yields a
        // long, which %d accepts.
        if (dpSelected) {
            mdpiResult.setText(String.format("%d %s", size, "px"));
            hdpiResult.setText(String.format("%d %s", Math.round(size*1.5), "px"));
            xhdpiResult.setText(String.format("%d %s", size * 2, "px"));
            xxhdpiResult.setText(String.format("%d %s", size * 3, "px"));
            xxxhdpiResult.setText(String.format("%d %s", size * 4, "px"));
        } else {
            mdpiResult.setText(String.format("%d %s", size, "dp"));
            hdpiResult.setText(String.format("%d %s", Math.round(size/1.5), "dp"));
            xhdpiResult.setText(String.format("%d %s", Math.round(size/2.0), "dp"));
            xxhdpiResult.setText(String.format("%d %s", Math.round(size/3.0), "dp"));
            xxxhdpiResult.setText(String.format("%d %s", Math.round(size/4.0), "dp"));
        }
    }

    /**
     * Reads the texts of the labels instead of recomputing, so the shared values are those of the
     * last updateResults call. The input is echoed raw even when it parsed as 0. For 48 in dp
     * mode, the text starts "48 dp" followed by lines like "@ HDPI (1.5x) = 72 px".
     */
    private final String buildShareText() {
        String input = inputEdit.getText().toString();

        String share = String.format("\n%s %s\n\n", input, dpSelected ? "dp" : "px");
        share += String.format("@ MDPI (1.0x) = %s\n", mdpiResult.getText());
        share += String.format("@ HDPI (1.5x) = %s\n", hdpiResult.getText());
        share += String.format("@ XHDPI (2.0x) = %s\n", xhdpiResult.getText());
        share += String.format("@ XXHDPI (3.0x) = %s\n", xxhdpiResult.getText());
        share += String.format("@ XXXHDPI (4.0x) = %s\n", xxxhdpiResult.getText());

        return share;
    }
}
