package com.milanor.material.fragments;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.milanor.material.Foundations;
import com.milanor.material.R;
import com.milanor.material.activities.IconDetailActivity;
import com.milanor.material.database.MaterialDatabase;
import com.cyrilin.library.unifiedpref.PrefStore;
import com.cyrilin.network.VolleySingleton;

import java.io.File;
import java.util.ArrayList;

/**
 * A Fragment class to show the details of the specific icon.
 */
public class IconDetailFragment extends Fragment {

    /**
     * Layout inflater
     */
    private LayoutInflater inflater;

    /**
     * Simple on-disk preference manager.
     */
    private static PrefStore preferences;

    /**
     * The latest size selected, use 1/2/4/8 to represent 18/24/36/48dp.
     */
    private int sizeFilter = 8;

    /**
     * The current color theme filter, 1 - WHITE, 2 - GREY, otherwise BLACK.
     */
    private int colorTheme = 4;

    /**
     * Show debug log when necessary.
     */
    private boolean debug = false;

    /**
     * Icon unique ID.
     */
    private int iconId = 0;

    /**
     * Specified icon category.
     */
    private int category;

    /**
     * Specified icon name.
     */
    private String iconName;

    /**
     * Specified icon title.
     */
    private String iconTitle;

    /**
     * NetworkImageView card for 18dp drawable.
     */
    private CardView card18dp;

    /**
     * NetworkImageView card for 24dp drawable.
     */
    private CardView card24dp;

    /**
     * NetworkImageView card for 36dp drawable.
     */
    private CardView card36dp;

    /**
     * NetworkImageView card for 48dp drawable.
     */
    private CardView card48dp;

    /**
     * NetworkImageView with 18dp drawable.
     */
    private NetworkImageView image18dp;

    /**
     * NetworkImageView with 24dp drawable.
     */
    private NetworkImageView image24dp;

    /**
     * NetworkImageView with 36dp drawable.
     */
    private NetworkImageView image36dp;

    /**
     * NetworkImageView with 48dp drawable.
     */
    private NetworkImageView image48dp;

    /**
     * Flag for ad removed.
     */
    private boolean adRemoved = false;

    /**
     * Spinner to select the color theme.
     */
    private Spinner spinner;

    /**
     * The base url path for the icons.
     */
    private String iconBaseUrl;

    /**
     * The base url path for the sub-directory of source for volleyres.
     */
    private String svgBaseUrl;

    /**
     * The folder name to use for downloading.
     */
    private String downloadFolder;

    /**
     * Volley image loader.
     */
    private ImageLoader imageLoader;

    /**
     * Reference to the activity's TabLayout.
     */
    private TabLayout tabLayout;

    /**
     * Reference to the LinearLayout in the download card.
     */
    private LinearLayout downloadLayout;

    /**
     * Reference to the TextView showing the download destination.
     */
    private TextView destText;

    /**
     * The MaterialDatabase instance.
     */
    private MaterialDatabase database;

    /**
     * Download button to download all.
     */
    private Button downloadAllButton;

    /**
     * InterstitialAd to use for ads.
     */
    private InterstitialAd interstitialAd;

    /**
     * Button to download all Android versions only.
     */
    private Button androidButton;

    /**
     * Root view.
     */
    private View rootView;

    /**
     * List of Android urls for batch downloads.
     */
    private ArrayList<String> androidUrls = null;

    /**
     * List of urls for batch downloads.
     */
    private ArrayList<String> allUrls = null;

    /**
     * Create a download item for the url.
     */
    private final LinearLayout createDownloadItem(String desc, final String url, boolean touchable) {

        // Inflated against downloadLayout for its layout params but not attached, so the caller
        // must add the returned row itself; buildDownloadList does this right after each call.
        final LinearLayout item = (LinearLayout) inflater.inflate(
                R.layout.item_icondownload, downloadLayout, false);

        // Bind the description
        TextView descText = (TextView) item.findViewById(R.id.item_download_desc);
        descText.setText(desc);

        // Downloads the url on click
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The url is captured per row, so a row keeps downloading the URL it was built
                // with, even after buildDownloadList builds a fresh set of rows.
                startDownload(url);
            }
        });

        return item;
    }

    /**
     * Update the spinner.
     */
    private final void updateSpinner() {

        // Maps colorTheme onto spinner positions; any value other than 1 or 2, including the
        // default 4, selects position 0.
        switch (colorTheme) {
            case 1: {
                spinner.setSelection(1);
                break;
            }
            case 2: {
                spinner.setSelection(1);
                break;
            }
            default: {
                // Defaults to black
                spinner.setSelection(0);
                break;
            }
        }
    }

    /**
     * Starts downloading with DownloadManager on the given URL.
     *
     * @param visUrl The URL as shown in TextView.
     */
    private final void startDownload(String visUrl) {

        // Converts to Uri to download
        Uri uri = Uri.parse(visUrl);

        // Allow download in other Network types
        DownloadManager.Request request = new DownloadManager.Request(uri);

        // Ready for DownloadManager
        final String[] path = visUrl.split("/");
        // The second-to-last path segment becomes the local density subfolder. For example,
        // ".../drawable-xhdpi/ic_x_black_48dp.png" gives dpi "drawable-xhdpi" and filename
        // "ic_x_black_48dp.png". A URL with no '/' throws ArrayIndexOutOfBoundsException here.
        final String dpi = path[path.length - 2];
        final String filename = path[path.length - 1];

        // Analytics
        Foundations.sendScreenView("Download Manager: " + dpi);

        // Only supports external storage
        String fulldest = String.format("%s/%s/%s/%s/%s", Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DOWNLOADS,
                downloadFolder, iconTitle.replaceAll(" ", "-"), dpi);

        // Creates the folder first
        File destFolder = new File(fulldest);
        // fulldest and unifiedDest must name the same folder chain, because the directory is made
        // here and the request only points into it. A failed mkdirs is only logged and the enqueue
        // still happens.
        if (!destFolder.exists()) {
            boolean result = destFolder.mkdirs();
            if (debug) {
                Log.d("Create Directory", fulldest + ", result=" + result);
            }
        }

        // Run the destination path from <SD>/Download to the custom folder
        String unifiedDest = String.format("%s/%s/%s/%s", downloadFolder,
                iconTitle.replaceAll(" ", "-"), dpi, filename);

        // Sets the local destination in to external public directory
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, unifiedDest);

        // Allow the file to be interact with app as media item
        request.allowScanningByMediaScanner();

        // Notifies in the notification bar
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // Download it
        DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned download id is dropped, so progress is visible only through the system
        // notification.
        manager.enqueue(request);
    }

    /**
     * Loads the preview for the icon.
     *
     * @param specificVer The specific icon version
     * @param view        The NetworkImageView
     * @param dp          The dp level
     * @param colorTheme  The color theme
     */
    private final void loadPreview(String specificVer, NetworkImageView view, int dp, int colorTheme) {

        // Any colorTheme other than 1 or 2 falls back to black.
        String color = "_black";

        // Color themes
        switch (colorTheme) {
            case 1: {
                color = "_white";
                break;
            }
            case 2: {
                color = "_grey600";
                break;
            }
            default: {
                color = "_black";
                break;
            }
        }

        // The dpi folder name
        String dpSuffix = "_48dp";

        // Decodes the dpi name
        switch (dp) {
            // dp 8, or any unmatched value, keeps "_48dp".
            case 1: {
                dpSuffix = "_18dp";
                break;
            }
            case 2: {
                dpSuffix = "_24dp";
                break;
            }
            case 4: {
                dpSuffix = "_36dp";
                break;
            }
        }

        // Build the url
        String url = String.format("%s%s", iconBaseUrl, iconName).replaceAll("/svg/", svgBaseUrl)
                .replaceAll("_24px.svg", color + dpSuffix + ".png")
                .replaceAll("/design/", "/");

        // Loads the image by URL
        view.setErrorImageResId(R.drawable.ic_report_problem_grey600_48dp);
        // Setting an empty URL first makes NetworkImageView drop its pending request and current
        // image before the new URL loads. The URL comes from iconBaseUrl + iconName, with "/svg/"
        // swapped for svgBaseUrl, "_24px.svg" swapped for e.g. "_white_36dp.png", and "/design/"
        // removed.
        view.setImageUrl("", imageLoader);
        view.setImageUrl(url, imageLoader);

        // White icons get a translucent grey fill so they stay visible. Every other theme resets
        // to transparent, which clears any fill left by an earlier white preview.
        if (colorTheme == 1) {

            // Handles the background for "white" icons
            view.setBackgroundColor(0x9E9E9E9E);
        } else {
            view.setBackgroundResource(android.R.color.transparent);
        }
    }

    /**
     * Updates the size bar according to the latest filter.
     */
    private final void updateSizeCards() {

        // Reset all state
        card18dp.setSelected(false);
        // Clearing all four first leaves at most one card selected; a sizeFilter other than 1, 2,
        // 4 or 8 leaves none selected.
        card24dp.setSelected(false);
        card36dp.setSelected(false);
        card48dp.setSelected(false);

        // Depends on the latest sizeFilter
        if (sizeFilter == 1) {
            card18dp.setSelected(true);
        } else if (sizeFilter == 2) {
            card24dp.setSelected(true);
        } else if (sizeFilter == 4) {
            card36dp.setSelected(true);
        } else if (sizeFilter == 8) {
            card48dp.setSelected(true);
        }
    }

    /**
     * Query the database for icon details. Finishes itself if icon is invalid.
     */
    private final void loadIconDetails() {

        // Checks for valid db
        if (database != null) {
            try {
                // Opens the db
                database.openDatabase();

                // Query with the specific icon id
                Cursor cursor = database.queryIconById(iconId);
                // Columns are read by index (1 category, 2 name, 3 title), so the query's column
                // order must stay fixed. A null or empty result finishes the host activity.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    category = cursor.getInt(1);
                    iconName = cursor.getString(2);
                    iconTitle = cursor.getString(3);

                    // Sets the screen title
                    ((IconDetailActivity) getActivity()).getSupportActionBar().setTitle(iconTitle);

                    // Finally updates the preview
                    loadPreview(iconName, image18dp, 1, colorTheme);
                    loadPreview(iconName, image24dp, 2, colorTheme);
                    loadPreview(iconName, image36dp, 4, colorTheme);
                    loadPreview(iconName, image48dp, 8, colorTheme);

                    // Closes the cursor and the db
                    cursor.close();
                    database.close();
                } else {

                    // Closes the cursor and the db
                    if (cursor != null) {
                        cursor.close();
                    }
                    database.close();

                    // Finishes the activity
                    getActivity().finish();
                }
            } catch (Exception e) {
                // Any exception is only printed; the database is closed here because the try block
                // closes it only on its own paths.
                e.printStackTrace();

                // Closes the db
                database.close();
            }
        }
    }

    /**
     * Loads the user preferences.
     */
    private final void loadPreferences() {

        // Prepares the preferences store
        preferences = new PrefStore(getActivity(), getString(R.string.tag));
        // The store is rebuilt on every call. Since this runs in both onCreateView and onResume,
        // the ad and debug flags follow changes made while paused.
        preferences.applySavedLocale(getActivity());

        // Checks for removead IAP
        if (preferences.getSecureString(getActivity(), "removead").equalsIgnoreCase("valid")) {
            // Only the value "valid", in any letter case, removes ads.
            adRemoved = true;
        } else {
            adRemoved = false;
        }

        // Checks for debug enabled
        debug = getResources().getBoolean(R.bool.debug);
    }

    /**
     * Build the downloadable list depending on the current color theme and dpi
     * level, also allows for production files.
     */
    private final void buildDownloadList() {

        // Clear all previous elements
        downloadLayout.removeAllViews();

        // URLs
        String android = "";
        String androidV21 = "";
        String ios = "";
        String production = "";
        String production2x = "";
        String iosCont = "";
        String iosBase = "";

        // The image file postfix
        String type = "_black";
        // Same color mapping as loadPreview, so the downloaded files match the previewed ones.
        switch (colorTheme) {
            case 1: {
                type = "_white";
                break;
            }
            case 2: {
                type = "_grey600";
                break;
            }
            default: {
                type = "_black";
                break;
            }
        }

        // The dpi folder name
        String dp = "_48dp";
        // sizeFilter 8, or any unmatched value, keeps "_48dp".
        switch (sizeFilter) {
            case 1: {
                dp = "_18dp";
                break;
            }
            case 2: {
                dp = "_24dp";
                break;
            }
            case 4: {
                dp = "_36dp";
                break;
            }
        }

        // Catch errors
        try {

            // URL builder
            androidUrls = new ArrayList<>();
            // Both lists are replaced rather than appended to, so downloadAll and downloadAndroid
            // use only the latest theme and size. If building throws midway, the lists hold only
            // the entries added before the failure.
            allUrls = new ArrayList<>();
            // With grey at 24dp, ".../svg/design/ic_x_24px.svg" becomes
            // ".../drawable-mdpi/ic_x_grey600_24dp.png" below.
            String baseUrl = String.format("%s%s", iconBaseUrl, iconName);

            // Android
            android = baseUrl.replaceAll("/svg/design/", "/drawable-mdpi/")
                    .replaceAll("_24px.svg", type + dp + ".png");
            // Each density keeps the same file name and changes only the folder segment, which
            // startDownload turns into the local subfolder.
            LinearLayout view = createDownloadItem("Android MDPI", android, false);
            downloadLayout.addView(view);

            // Adds to download array
            androidUrls.add(android);
            allUrls.add(android);

            android = baseUrl.replaceAll("/svg/design/", "/drawable-hdpi/")
                    .replaceAll("_24px.svg", type + dp + ".png");
            view = createDownloadItem("Android HDPI", android, false);
            downloadLayout.addView(view);

            // Adds to download array
            androidUrls.add(android);
            allUrls.add(android);

            // Android XHDPI
            android = baseUrl.replaceAll("/svg/design/", "/drawable-xhdpi/")
                    .replaceAll("_24px.svg", type + dp + ".png");
            view = createDownloadItem("Android XHDPI", android, false);
            downloadLayout.addView(view);

            // Adds to download array
            androidUrls.add(android);
            allUrls.add(android);

            // Android XXHDPI
            android = baseUrl.replaceAll("/svg/design/", "/drawable-xxhdpi/")
                    .replaceAll("_24px.svg", type + dp + ".png");
            view = createDownloadItem("Android XXHDPI", android, false);
            downloadLayout.addView(view);

            // Adds to download array
            androidUrls.add(android);
            allUrls.add(android);

            // Android XXXHDPI
            android = baseUrl.replaceAll("/svg/design/", "/drawable-xxxhdpi/")
                    .replaceAll("_24px.svg", type + dp + ".png");
            view = createDownloadItem("Android XXXHDPI", android, false);
            downloadLayout.addView(view);

            // Adds to download array
            androidUrls.add(android);
            allUrls.add(android);

            // Android AnyDPI
            if (colorTheme == 4 && sizeFilter == 2) {

                // Always uses the black color theme
                androidV21 = baseUrl.replaceAll("/svg/design/", "/drawable-anydpi-v21/")
                        .replaceAll("_24px.svg", type + dp + ".xml");
                // Only black at 24dp gets the vector XML entry, and it goes into both lists.
                view = createDownloadItem("Android AnyDPI XML (V21)", androidV21, false);
                downloadLayout.addView(view);

                // Adds to download array
                androidUrls.add(androidV21);
                allUrls.add(androidV21);
            }

            // Production
            if (colorTheme == 4 && sizeFilter == 2) {

                // The SVG from the production folder
                production = baseUrl.replaceAll("/design/", "/production/");
                // Production SVGs go only into allUrls, so the Android-only download skips them.
                view = createDownloadItem("SVG*", production, true);
                downloadLayout.addView(view);

                // Adds to download array
                allUrls.add(production);
            } else if (colorTheme == 4 && sizeFilter == 8) {

                // The 48px SVG from the production folder
                production = baseUrl.replaceAll("/design/", "/production/")
                        .replaceAll("_24px.svg", "_48px.svg");
                // At 48dp the production SVG switches to its "_48px" file name.
                view = createDownloadItem("SVG*",
                        production, true);
                downloadLayout.addView(view);

                // Adds to download array
                allUrls.add(production.replaceAll("_24px.svg", "_48px.svg"));
            }

            // Production 1x
            production = baseUrl.replaceAll("/svg/design/", "/1x_web/")
                    .replaceAll("_24px.svg", type + dp + ".png");
            // Web 1x and 2x rows are built for every theme and size.
            view = createDownloadItem("Web 1x*", production, true);
            downloadLayout.addView(view);

            // Adds to download array
            allUrls.add(production);

            // Production 2x
            production2x = baseUrl.replaceAll("/svg/design/", "/2x_web/")
                    .replaceAll("_24px.svg", type + dp + ".png");
            view = createDownloadItem("Web 2x*", production2x, true);
            downloadLayout.addView(view);

            // Adds to download array
            allUrls.add(production2x);

            // iOS
            if (sizeFilter == 1 || sizeFilter == 2 || sizeFilter == 8) {

                String[] parts = baseUrl.split("/");
                // For "ic_x_24px.svg" this gives "ic_x".
                String icon = parts[parts.length - 1].replaceAll("_24px.svg", "");
                iosCont = parts[4];

                String size = "";
                // 24dp uses no size suffix. This block is entered only for sizeFilter 1, 2 or 8.
                if (sizeFilter == 2) {
                    size = "";
                } else if (sizeFilter == 1) {
                    size = "_18pt";
                } else if (sizeFilter == 4) {
                    size = "_36pt";
                } else if (sizeFilter == 8) {
                    size = "_48pt";
                }

                // Only white gets a color suffix; grey and black share the unsuffixed name.
                String ioscolor = "";
                if (colorTheme == 1) {
                    ioscolor = "_white";
                }

                baseUrl.replaceAll("/svg/design/", "/ios/" + icon + size + "/");

                // The imageset folder, also holding the Contents.json file
                ios = iconBaseUrl + iosCont + "/ios/" + icon + ioscolor + size
                        + ".imageset/";

                // For icon "ic_x" in white at 18dp, the folder is
                // "<iconBaseUrl>cat/ios/ic_x_white_18pt.imageset/". The rows below are
                // ic_x_white_18pt.png, its _2x and _3x variants, and the folder's Contents.json.
                String start = ios + icon + ioscolor + size;

                iosBase = start + ".png";
                view = createDownloadItem("iOS 1x*", iosBase, true);
                downloadLayout.addView(view);

                // Adds to download array
                allUrls.add(iosBase);

                iosBase = start + "_2x.png";
                view = createDownloadItem("iOS 2x*", iosBase, true);
                downloadLayout.addView(view);

                // Adds to download array
                allUrls.add(iosBase);

                iosBase = start + "_3x.png";
                view = createDownloadItem("iOS 3x*", iosBase, true);
                downloadLayout.addView(view);

                // Adds to download array
                allUrls.add(iosBase);

                iosBase = ios + "Contents.json";
                view = createDownloadItem("iOS Contents.json*", iosBase, true);
                downloadLayout.addView(view);

                // Adds to download array
                allUrls.add(iosBase);
            }
        } catch (Exception e) {
            // Failures are silent unless debug is on; rows and list entries added before the
            // failure stay.
            if (debug) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads all files on the downloads list.
     */
    private final void downloadAll() {

        // Null only until buildDownloadList first runs. Each URL becomes its own DownloadManager
        // request.
        if (allUrls != null) {

            // Download all the urls
            for (String url : allUrls) {
                startDownload(url);
            }
        }
    }

    /**
     * Downloads all android version files on the downloads list.
     */
    private final void downloadAndroid() {

        if (androidUrls != null) {

            // Download all the urls except for production files
            for (String url : androidUrls) {
                startDownload(url);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        // Gets the selected id
        if (savedInstanceState != null) {
            // A saved id takes precedence. On first creation the arguments must carry "iconid", or
            // the id stays 0.
            iconId = savedInstanceState.getInt("iconid");
        } else {
            iconId = getArguments().getInt("iconid");
        }

        // Loads saved preferences
        loadPreferences();

        rootView = inflater.inflate(
                R.layout.fragment_icondetail, container, false);

        // The four cards
        card18dp = (CardView) rootView.findViewById(R.id.icondetail_preview_icon_a);
        card24dp = (CardView) rootView.findViewById(R.id.icondetail_preview_icon_b);
        card36dp = (CardView) rootView.findViewById(R.id.icondetail_preview_icon_c);
        card48dp = (CardView) rootView.findViewById(R.id.icondetail_preview_icon_d);

        // So that things become easier later
        image18dp = (NetworkImageView) card18dp.findViewById(R.id.icon_item_image);
        image24dp = (NetworkImageView) card24dp.findViewById(R.id.icon_item_image);
        image36dp = (NetworkImageView) card36dp.findViewById(R.id.icon_item_image);
        image48dp = (NetworkImageView) card48dp.findViewById(R.id.icon_item_image);

        // Innit the tablayout for later use of visibility setting
        tabLayout = (TabLayout) getActivity().findViewById(R.id.fragment_tablayout);

        // Change the state for the cards on touch
        card18dp.setSelected(true);
        // This initial selection is overwritten when onResume calls updateSizeCards with
        // sizeFilter, which starts at 8.
        card18dp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previews already show all four sizes, so a size click only moves the
                // selection and rebuilds the download rows.
                sizeFilter = 1;
                updateSizeCards();
                buildDownloadList();
            }
        });
        card24dp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeFilter = 2;
                updateSizeCards();
                buildDownloadList();
            }
        });
        card36dp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeFilter = 4;
                updateSizeCards();
                buildDownloadList();
            }
        });
        card48dp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeFilter = 8;
                updateSizeCards();
                buildDownloadList();
            }
        });

        // Handles the label
        ((TextView) card18dp.findViewById(R.id.icon_item_label)).setText(
                "18dp");
        ((TextView) card24dp.findViewById(R.id.icon_item_label)).setText(
                "24dp");
        ((TextView) card36dp.findViewById(R.id.icon_item_label)).setText(
                "36dp");
        ((TextView) card48dp.findViewById(R.id.icon_item_label)).setText(
                "48dp");

        // Creates a database
        database = new MaterialDatabase(getActivity());

        // Get the base url for the icons
        iconBaseUrl = getString(R.string.icon_base_url);

        // Gets the base url for the volleyres sub-folder
        svgBaseUrl = getString(R.string.volleyres);

        // The spinner item
        spinner = (Spinner) rootView.findViewById(R.id.icondetail_spinner);
        // Position 1 maps to white and every other position to 4 (black). Grey (2) is never set
        // from here. The spinner also reports its initial selection once laid out, which reloads
        // the previews and the download list.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Handles depending on the position
                switch (position) {
                    case 1: {
                        colorTheme = 1;
                        break;
                    }
                    default:
                        colorTheme = 4;
                        break;
                }

                // Updates the preview
                loadPreview(iconName, image18dp, 1, colorTheme);
                loadPreview(iconName, image24dp, 2, colorTheme);
                loadPreview(iconName, image36dp, 4, colorTheme);
                loadPreview(iconName, image48dp, 8, colorTheme);

                updateSizeCards();
                buildDownloadList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Innit the download layout
        downloadLayout = (LinearLayout) rootView.findViewById(R.id.card_download_linear);

        // Show the destination
        destText = (TextView) rootView.findViewById(R.id.card_download_dest);

        // The download button
        downloadAllButton = (Button) rootView.findViewById(R.id.card_download_all);
        downloadAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAll();
            }
        });

        // The download android button
        androidButton = (Button) rootView.findViewById(R.id.card_download_android);
        androidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAndroid();
            }
        });

        // Layout inflater
        this.inflater = LayoutInflater.from(getActivity());

        // Download folder name
        downloadFolder = getString(R.string.download_folder_name);

        // Disable action menu
        setHasOptionsMenu(false);

        // Return layout
        return rootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onPause() {

        // Sends out a dispatch
        Foundations.dispatch();

        // Dispatch is sent before the fragment's own pause handling.
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onResume() {
        // The order below matters. imageLoader must be set before loadIconDetails draws the
        // previews, and loadIconDetails must set iconName and iconTitle before destText and
        // buildDownloadList use them.
        super.onResume();

        // Loads saved preferences
        loadPreferences();

        // Hides the tabs for this fragment
        tabLayout.setVisibility(View.GONE);

        // Prepares the interstitial ad, reloading it from the listener
        if (!adRemoved) {
            // A new ad object is made on every resume. With ads removed nothing is created, so the
            // field keeps whatever an earlier resume left in it.
            interstitialAd = new InterstitialAd(getActivity());
            interstitialAd.setAdUnitId(getString(R.string.interad_unit_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    AdRequest request = new AdRequest.Builder().build();
                    interstitialAd.loadAd(request);
                }
            });
            AdRequest request = new AdRequest.Builder().build();
            interstitialAd.loadAd(request);
        }

        // Loads the volley Imageloader
        imageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();

        // Updates the spinner
        updateSpinner();

        // Loads the icon details
        loadIconDetails();
        // Without a row, or when the query fails, there is no title to build the rest from.
        if (iconTitle == null) {
            return;
        }

        // Updates the download destination
        destText.setText(String.format("%s/%s/%s/%s", Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DOWNLOADS, downloadFolder, iconTitle.replaceAll(" ", "-")));

        // Finally build the download list
        updateSizeCards();
        buildDownloadList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Saves the icon id
        outState.putInt("iconid", iconId);

        // The key must match the "iconid" read in onCreateView.
        super.onSaveInstanceState(outState);
    }
}
