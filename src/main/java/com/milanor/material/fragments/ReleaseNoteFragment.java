package com.milanor.material.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.milanor.material.R;

/**
 * A simple Release Notes fragment. Contains only the Release Notes changes.
 */
public class ReleaseNoteFragment extends Fragment {

    /**
     * The CardView for Release Notes.
     */
    private CardView card;

    /**
     * The TextView container for Release Notes.
     */
    private TextView text;

    /**
     * Show debug log when necessary.
     */
    private boolean debug = false;

    /**
     * Root fragment to be inflated with.
     */
    private View rootView;

    /**
     * Animates the view to be shown, from top to normal position.
     */
    private final void animateCard() {

        // Sets the cardview to be visible
        card.setVisibility(View.VISIBLE);

        // Pushes the card up into place after a short delay
        Animation cardAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.karn_pushupin);
        // The offset is in milliseconds, so the push-in starts 0.4 s after the card is made
        // visible.
        cardAnim.setStartOffset(400);
        card.startAnimation(cardAnim);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        // Show debug log when necessary.
        debug = getArguments().getBoolean("debug");

        // getArguments() above must return a bundle, so this fragment has to be created with
        // arguments.
        rootView = inflater.inflate(R.layout.fragment_relnote, container, false);
        // If relnote_card is missing, card.findViewById throws and the host activity is finished
        // instead of showing an empty screen.
        try {

            // Assigns the CardViews to the containers
            card = (CardView) rootView.findViewById(R.id.relnote_card);
            text = (TextView) card.findViewById(R.id.relnote_text);

        } catch (Exception e) {
            e.printStackTrace();

            // Close the activity.
            getActivity().finish();
        }

        return rootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onPause() {

        // Hides the cardview
        card.setVisibility(View.GONE);

        // Hiding the card here means every onResume animates it in from a hidden state.
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onResume() {
        // The notes are parsed again on every resume, so the text follows the current locale's
        // string.
        super.onResume();

        // Loads the Release Notes
        @SuppressWarnings("deprecation")
        Spanned releaseNotes = Html.fromHtml(getString(R.string.relNote));

        // Load the text to the widget
        text.setText(releaseNotes);

        // Animate
        animateCard();
    }

}
