/*
 * Runs an update check screen: each resume shows the update card and starts an UpdateChecker,
 * which is rebuilt for every check and cancelled on the next check or on stop. While the check
 * runs, a progress bar and "checking" text are shown. The outcome then comes in through the public
 * methods, which switch the card to one of three end states: failed with a retry button, up to
 * date, or update available with release notes and up to three download source buttons. The view
 * fields are looked up once in onCreateView and used by all these methods, so onCreateView must
 * run before any of them.
 */
package com.milanor.material.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.milanor.material.R;
import com.milanor.material.update.UpdateChecker;
import com.milanor.material.update.UpdateHandler;
import com.cyrilin.library.unifiedpref.PrefStore;

public class UpdateFragment extends Fragment {

    private View updateCard;
    private TextView currentVersionText;
    private TextView newVersionText;
    /**
     * These four views are alternatives: each state method shows exactly one of them and hides the
     * other three.
     */
    private View progressBar,
            progressOkView,
            progressAvailableView,
            progressFailedView;
    private TextView progressText;
    private Button retryButton;
    private View downloadCard;
    /**
     * Up to three download buttons, filled from the checker's URL array at indexes 0, 1 and 2 and
     * paired with the name labels below.
     */
    private View source1Button,
            source2Button,
            source3Button;
    private TextView source1Name,
            source2Name,
            source3Name;
    private TextView releaseNotesText;
    private View rootView;

    /**
     * Static, so every instance shares the store most recently built in onCreateView;
     * checkForUpdate reads the saved locale from it.
     */
    private static PrefStore preferences;

    /**
     * Debug
     */
    private boolean debugMode = false;

    /**
     * Update Checker
     */
    private UpdateChecker updateChecker;

    private boolean updateStarted = false;

    /**
     * Opens the URL in whatever activity handles ACTION_VIEW, started as its own task because of
     * FLAG_ACTIVITY_NEW_TASK. Any failure, such as no app able to handle the link, is only
     * printed, and the screen stays as it is.
     */
    private void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show update Card
     */
    private void showUpdateCard() {
        downloadCard.setVisibility(View.GONE);
        updateCard.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.karn_pushupin);
        animation.setStartOffset(400); // Delay animation by 400ms
        updateCard.startAnimation(animation);
    }

    /**
     * Check for update
     */
    private void checkForUpdate() {
        downloadCard.setVisibility(View.GONE);
        currentVersionText.setVisibility(View.GONE);
        newVersionText.setVisibility(View.GONE);
        progressOkView.setVisibility(View.GONE);
        progressAvailableView.setVisibility(View.GONE);
        progressFailedView.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_1s);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.startAnimation(animation);

        progressText.setText(getString(R.string.tagChecking));
        progressText.setVisibility(View.VISIBLE);
        progressText.startAnimation(animation);

        // A new checker is built on every resume and every retry, after the previous one is
        // cancelled. The handler is given this fragment, and onStop cancels the current checker.
        if (updateChecker != null) {
            updateChecker.cancel();
        }
        // The checker gets the debug flag, the device profile, a handler built with this fragment
        // and the saved locale as a string; the check itself runs with the application context.
        updateChecker = new UpdateChecker(debugMode,
                com.cyrilin.device.DeviceInfo.getInstance(getActivity().getApplicationContext()).getDeviceProfile(),
                new UpdateHandler(UpdateFragment.this),
                preferences.getSavedLocale().toString());
        updateChecker.checkForUpdate(getActivity().getApplicationContext());
    }

    /**
     * Retry reruns the whole check, which also cancels any checker still in progress.
     */
    private final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkForUpdate();
        }
    };

    /**
     * Show error message
     */
    public final void showError() {
        downloadCard.setVisibility(View.GONE);
        currentVersionText.setVisibility(View.GONE);
        newVersionText.setVisibility(View.GONE);

        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_1s);
        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_1s);

        progressOkView.setVisibility(View.GONE);
        progressAvailableView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressBar.startAnimation(fadeOut);

        progressFailedView.setVisibility(View.VISIBLE);
        progressFailedView.startAnimation(fadeIn);

        progressText.setVisibility(View.INVISIBLE);
        progressText.setText(R.string.updateError);
        progressText.setVisibility(View.VISIBLE);
        progressText.startAnimation(fadeIn);

        currentVersionText.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Handle Version Result
     */
    public final void handleVersionResult(int newVersion, String newVersionString, String releasenotes) {
        new PrefStore(getActivity(), getString(R.string.tag)).putInt("versionLatest", newVersion);

        int installedVersion = 0;
        try {
            installedVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Compare version and perform show accordingly
        if (installedVersion >= newVersion) {
            showUpToDate();
        } else {
            showUpdateAvailable(newVersionString, releasenotes);
        }

    }

    /**
     * Show update available Card
     */
    public final void showUpdateAvailable(String newVersion, String releasenotes) {
        progressBar.setVisibility(View.GONE);
        progressOkView.setVisibility(View.GONE);

        progressFailedView.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_1s);
        progressAvailableView.setVisibility(View.VISIBLE);
        progressAvailableView.startAnimation(animation);

        progressText.setVisibility(View.INVISIBLE);
        progressText.setText(getString(R.string.updateAvailable));
        progressText.setVisibility(View.VISIBLE);
        progressText.startAnimation(animation);

        currentVersionText.setText(String.format("%s: %s", getString(R.string.updateCurrentVersion), getString(R.string.version_name)));
        currentVersionText.setVisibility(View.VISIBLE);
        newVersionText.setText(String.format("%s: %s", getString(R.string.updateLatestVersion), newVersion));
        newVersionText.setVisibility(View.VISIBLE);

        // The release notes are parsed as HTML and sit inside the download card, so they are seen
        // only when at least one download URL exists.
        releaseNotesText.setText(Html.fromHtml(releasenotes));

        final String[] downloadDescs = updateChecker.getDownloadDescriptions();
        final String[] downloadUrls = updateChecker.getDownloadUrls();
        // A null URL array counts as zero sources, which leaves the download card hidden.
        final int downloadUrlsLength = (downloadUrls == null ? 0 : downloadUrls.length);

        // All buttons are hidden first, so buttons from an earlier result do not stay visible when
        // the new result has fewer sources.
        downloadCard.setVisibility(View.GONE);
        source1Button.setVisibility(View.GONE);
        source2Button.setVisibility(View.GONE);
        source3Button.setVisibility(View.GONE);

        // The cases have no break, so a count of 3 also runs cases 2 and 1, and a count of 2 also
        // runs case 1. With two URLs, buttons 1 and 2 are shown and button 3 stays hidden. Each
        // description is read at the same index as its URL.
        switch (downloadUrlsLength) {
            case 3:
                source3Name.setText(downloadDescs[2]);
                source3Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures this result's final array, so a click opens the
                        // URL from this result even after a later check replaces the checker.
                        openUrl(downloadUrls[2]);
                    }
                });
                source3Button.setVisibility(View.VISIBLE);
            case 2:
                source2Name.setText(downloadDescs[1]);
                source2Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrl(downloadUrls[1]);
                    }
                });
                source2Button.setVisibility(View.VISIBLE);
            case 1:
                source1Name.setText(downloadDescs[0]);
                source1Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrl(downloadUrls[0]);
                    }
                });
                source1Button.setVisibility(View.VISIBLE);
        }

        // The card appears only when at least one source exists, and it slides in from the bottom.
        if (downloadUrlsLength > 0) {
            Animation slideup = AnimationUtils.loadAnimation(this.getActivity(), R.anim.abc_slide_in_bottom);

            downloadCard.setVisibility(View.VISIBLE);
            downloadCard.startAnimation(slideup);
        }
    }

    /**
     * Show updated up-to-date Card
     */
    public final void showUpToDate() {
        downloadCard.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);
        progressAvailableView.setVisibility(View.GONE);
        progressFailedView.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_1s);
        progressOkView.setVisibility(View.VISIBLE);
        progressOkView.startAnimation(animation);

        progressText.setVisibility(View.INVISIBLE);
        progressText.setText(getString(R.string.updateUnavailable));
        progressText.setVisibility(View.VISIBLE);
        progressText.startAnimation(animation);

        currentVersionText.setText(String.format("%s: %s", getString(R.string.updateCurrentVersion), getString(R.string.version_name)));
        currentVersionText.setVisibility(View.VISIBLE);
    }


    /**
     * Initialise function
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = new PrefStore(getActivity(), getString(R.string.tag));
        debugMode = getArguments().getBoolean("debug");

        rootView = inflater.inflate(R.layout.fragment_update, container, false);

        // Any failure while finding or casting views prints the error and finishes the host
        // activity, but the inflated view is still returned.
        try {
            updateCard = rootView.findViewById(R.id.update_card);
            currentVersionText = (TextView)rootView.findViewById(R.id.updater_currentversion);
            newVersionText = (TextView)rootView.findViewById(R.id.updater_newversion);
            progressBar = rootView.findViewById(R.id.updater_progressbar);
            progressOkView = rootView.findViewById(R.id.updater_progressok);
            progressAvailableView = rootView.findViewById(R.id.updater_progressavailable);
            progressFailedView = rootView.findViewById(R.id.updater_progressfailed);
            progressText = (TextView)rootView.findViewById(R.id.updater_progress);
            retryButton = (Button)rootView.findViewById(R.id.updater_retry);

            // The retry button and the download card start hidden and appear only for a failed or
            // update-available result.
            retryButton.setVisibility(View.GONE);
            retryButton.setOnClickListener(retryClickListener);

            downloadCard = rootView.findViewById(R.id.update_download_card);
            downloadCard.setVisibility(View.GONE);
            source1Button = downloadCard.findViewById(R.id.updater_source1button);
            source2Button = downloadCard.findViewById(R.id.updater_source2button);
            source3Button = downloadCard.findViewById(R.id.updater_source3button);
            source1Name = (TextView)downloadCard.findViewById(R.id.updater_source1name);
            source2Name = (TextView)downloadCard.findViewById(R.id.updater_source2name);
            source3Name = (TextView)downloadCard.findViewById(R.id.updater_source3name);
            releaseNotesText = (TextView)downloadCard.findViewById(R.id.updater_relnote);
        }
        catch(Exception ev) {
            ev.printStackTrace();
            getActivity().finish();
        }

        return rootView;
    }

    @Override
    public final void onPause() {
        updateCard.setVisibility(View.GONE);
        downloadCard.setVisibility(View.GONE);
        super.onPause();
    }

    /** Resume listener */
    @Override
    public final void onResume() {
        super.onResume();

        showUpdateCard();
        checkForUpdate();
    }

    /**
     * Stop task
     */
    @Override
    public final void onStop() {
        if (updateChecker != null) {
            updateChecker.cancel();
        }
        super.onStop();
    }

}
