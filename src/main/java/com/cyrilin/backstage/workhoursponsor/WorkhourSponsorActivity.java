/*
 * Shows a sponsorship screen where the user can buy one of three in-app products through the
 * store's in-app billing service, and lists other sponsors in a tile grid. onCreate reads setup
 * values from the launching intent or saved state, builds the views, starts palette extraction
 * from the hero image and binds the billing service. Once bound, a background thread checks
 * existing purchases and forwards to WorkhourSponsoredActivity if one qualifies. A new purchase
 * goes out through launchPurchase and returns through onActivityResult, which opens the same
 * screen. A single button switches between the text page and the sponsor wall, and the back key
 * does the same.
 */
package com.cyrilin.backstage.workhoursponsor;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.cyrilin.library.unifiedabout.AboutInfo;
import com.cyrilin.library.unifiedabout.AppResources;
import com.cyrilin.library.unifiedpref.PrefStore;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works as both the purchase page and the sponsor wall; only one of scrollView and sponsorList is
 * visible at a time.
 */
public class WorkhourSponsorActivity extends AppCompatActivity {
    /**
     * Set in onServiceConnected and reset to null in onServiceDisconnected; launchPurchase calls
     * it directly.
     */
    private IInAppBillingService billingService;
    private String appFullName;
    private String appPackageName;
    private CollapsingToolbarLayout collapsingToolbar;
    private boolean debugMode;
    private TextView disclaimerText;
    private Animation fadeInAnimation;
    private ImageView headerImage;
    private TextView howText;
    private TextView howText2;
    private TextView alternateText;
    private TextView alternateText2;
    /**
     * The six palette colours are filled by paletteListener once palette generation finishes;
     * darkMutedColor and vibrantColor may first come from intent extras or saved state and are
     * then replaced.
     */
    private int mutedColor = -1;
    private int darkMutedColor = -1;
    private int lightMutedColor = -1;
    private int vibrantColor = -1;
    private int darkVibrantColor = -1;
    private int lightVibrantColor = -1;
    private PrefStore prefHelper;
    private String prefTag;
    /**
     * Drawable resource id applied as the background of the three purchase buttons in onCreate.
     */
    private int whiteButtonBg;
    /**
     * Read from the "buttonbg" extra and forwarded to WorkhourSponsoredActivity under the
     * "whitebuttonbg" key.
     */
    private int roundButtonBg;
    private TextView workhourText1;
    private TextView workhourText2;
    private TextView titleText;
    private TextView pleasePickText;
    private RecyclerView sponsorList;
    private WorkhourTileAdapter sponsorAdapter;
    private View scrollView;
    private Button sponsorWallButton;

    /**
     * Runs once Palette.generate finishes its asynchronous work. Each getter returns the theme
     * colour given as its argument when the image has no matching swatch, so vibrant variants fall
     * back to colorAccent and muted variants to colorPrimary.
     */
    private final Palette.PaletteAsyncListener paletteListener = new Palette.PaletteAsyncListener() {
        @Override
        public void onGenerated(Palette palette) {
            vibrantColor = palette.getVibrantColor(AppResources.Attrs.colorAccent);
            lightVibrantColor = palette.getLightVibrantColor(AppResources.Attrs.colorAccent);
            darkVibrantColor = palette.getDarkVibrantColor(AppResources.Attrs.colorAccent);
            mutedColor = palette.getMutedColor(AppResources.Attrs.colorPrimary);
            lightMutedColor = palette.getLightMutedColor(AppResources.Attrs.colorPrimary);
            darkMutedColor = palette.getDarkMutedColor(AppResources.Attrs.colorPrimary);
            // The scrim is the colour the collapsing toolbar fades to as the header collapses.
            collapsingToolbar.setContentScrimColor(darkMutedColor);

            findViewById(AppResources.Ids.text_backstage_workhour).
                    setBackgroundColor(darkVibrantColor);
        }
    };
    /**
     * Receives the billing binder after bindService in onCreate; once it arrives, this checks
     * existing purchases.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            WorkhourSponsorActivity.this.billingService = IInAppBillingService.Stub.asInterface(service);
            // getPurchases is a blocking cross-process call, so it runs on a worker thread rather
            // than the main thread.
            new Thread() {
                @Override
                public final void run() {
                    try {
                        // Billing API version 3, in-app product type, and a null continuation
                        // token, so only the first page of owned purchases is read.
                        Bundle bundle = WorkhourSponsorActivity.this.billingService.getPurchases(3, WorkhourSponsorActivity.this.appPackageName, "inapp", null);
                        // A response code of 0 is the billing API's success code; any other code
                        // leaves the user on this screen without a message.
                        if (bundle.getInt("RESPONSE_CODE") == 0) {
                            ArrayList<String> list = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                            if (list != null) {
                                Iterator<String> it = list.iterator();
                                // Opens the sponsored screen for the first active workhour purchase only
                                while (it.hasNext()) {
                                    String purchaseJson = it.next();
                                    JSONObject purchase = new JSONObject(purchaseJson);
                                    if (WorkhourSponsorActivity.this.debugMode) {
                                        Log.d("onServiceConnected", purchase.toString());
                                        Log.d("!!!!!!!!", "purchaseData=" + purchase.toString());
                                    }
                                    // A purchase qualifies only when its state is 0 (purchased)
                                    // and its product id starts with "workhour"; other owned
                                    // products are skipped.
                                    if (purchase.getInt("purchaseState") == 0 && purchase.getString("productId").startsWith("workhour")) {
                                        Intent intent = new Intent(WorkhourSponsorActivity.this.getApplicationContext(), WorkhourSponsoredActivity.class);
                                        intent.putExtra("debug", WorkhourSponsorActivity.this.debugMode);
                                        intent.putExtra("prefTag", WorkhourSponsorActivity.this.prefTag);
                                        intent.putExtra("appfullname", WorkhourSponsorActivity.this.appFullName);
                                        // The round button background travels under the
                                        // "whitebuttonbg" key, which is the key the sponsored
                                        // screen receives.
                                        intent.putExtra("whitebuttonbg", roundButtonBg);
                                        intent.putExtra("apppackagename", WorkhourSponsorActivity.this.appPackageName);
                                        try {
                                            WorkhourSponsorActivity.this.startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        // Returning here ends the loop, so at most one sponsored
                                        // screen is started even when several purchases qualify.
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            WorkhourSponsorActivity.this.billingService = null;
        }
    };

    /**
     * Loads the header drawable twice: once as a Bitmap for colour extraction and once as the
     * ImageView content. It depends on fadeInAnimation, headerImage and collapsingToolbar already
     * being assigned.
     */
    private final void loadHeroImage() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), AppResources.Drawables.hero_workhour);
        // Returns at once; paletteListener later recolours the toolbar scrim and the workhour
        // banner.
        Palette.from(bitmap).generate(this.paletteListener);

        // Hiding, setting the image and then showing it again makes the fade-in animation start
        // from an invisible view.
        headerImage.setVisibility(View.INVISIBLE);
        headerImage.setImageResource(AppResources.Drawables.hero_workhour);
        headerImage.setVisibility(View.VISIBLE);
        headerImage.startAnimation(this.fadeInAnimation);
    }

    /**
     * Asks the billing service for a buy intent for the given SKU and starts the store's purchase
     * flow. The developer payload takes the form "WorkhourSponsor/<package> (<build tag>)".
     */
    private final void launchPurchase(String sku) {
        try {
            Bundle buyIntentBundle = this.billingService.getBuyIntent(3, this.appPackageName, sku, "inapp", String.format("WorkhourSponsor/%s (%s)", new Object[]{this.appPackageName, AboutInfo.getBuildTag()}));
            PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
            // A missing BUY_INTENT, for example when the service refuses the SKU, is skipped
            // without any message.
            if (pendingIntent != null) {
                // Request code 1001 and an empty fill-in intent with zero flags; the outcome comes
                // back in onActivityResult.
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Creates a fresh PrefStore for prefTag and applies its saved locale to this activity. Callers
     * run it before views are inflated or texts are set, so they pick up that locale.
     */
    private final void initPrefs() {
        this.prefHelper = new PrefStore(this, this.prefTag);
        this.prefHelper.applySavedLocale(this);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The purchase JSON is parsed only to confirm it is valid and to log it;
                        // its fields are not checked, and invalid JSON skips the launch.
                        JSONObject purchase = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
                        if (WorkhourSponsorActivity.this.debugMode) {
                            Log.d("!!!!!!!!", "onActivityResult=" + purchase.toString());
                        }
                        Intent intent = new Intent(WorkhourSponsorActivity.this.getApplicationContext(), WorkhourSponsoredActivity.class);
                        intent.putExtra("debug", WorkhourSponsorActivity.this.debugMode);
                        intent.putExtra("prefTag", WorkhourSponsorActivity.this.prefTag);
                        intent.putExtra("appfullname", WorkhourSponsorActivity.this.appFullName);
                        intent.putExtra("whitebuttonbg", roundButtonBg);
                        intent.putExtra("apppackagename", WorkhourSponsorActivity.this.appPackageName);
                        try {
                            WorkhourSponsorActivity.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * When the sponsor wall is open, back closes it and restores the text page and button label
     * instead of leaving the activity.
     */
    @Override
    public final void onBackPressed() {
        if (this.sponsorList.getVisibility() == View.VISIBLE) {
            this.sponsorWallButton.setText(AppResources.Strings.backstage_sponsorwall);
            this.sponsorList.setVisibility(View.GONE);
            this.scrollView.setVisibility(View.VISIBLE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Maps the three purchase button ids to their SKU strings; any other view id does nothing.
     */
    public final void onClickListener(View v) {
        int id = v.getId();
        if (id == AppResources.Ids.backstage_1unit) {
            this.launchPurchase(this.getString(AppResources.Strings.backstage_sku1));
        } else if (id == AppResources.Ids.backstage_5units) {
            this.launchPurchase(this.getString(AppResources.Strings.backstage_sku5));
        } else if (id == AppResources.Ids.backstage_10units) {
            this.launchPurchase(this.getString(AppResources.Strings.backstage_sku10));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent extras take priority; saved state is read only when the intent has no extras.
        // Missing keys give false, null or 0.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.debugMode = bundle.getBoolean("debug", false);
            this.prefTag = bundle.getString("prefTag");
            this.appPackageName = bundle.getString("apppackagename");
            this.appFullName = bundle.getString("appfullname");
            this.whiteButtonBg = bundle.getInt("whitebuttonbg");
            this.roundButtonBg = bundle.getInt("buttonbg");
            // Caller-supplied colours tint the toolbar right away, before the palette result
            // replaces them.
            this.darkMutedColor = bundle.getInt("mDarkMutedColor");
            this.vibrantColor = bundle.getInt("mVibrantColor");
        } else if (savedInstanceState != null) {
            this.debugMode = savedInstanceState.getBoolean("debug", false);
            this.prefTag = savedInstanceState.getString("prefTag");
            this.appPackageName = savedInstanceState.getString("apppackagename");
            this.appFullName = savedInstanceState.getString("appfullname");
            this.whiteButtonBg = savedInstanceState.getInt("whitebuttonbg");
            this.roundButtonBg = savedInstanceState.getInt("buttonbg");
            this.darkMutedColor = savedInstanceState.getInt("mDarkMutedColor");
            this.vibrantColor = savedInstanceState.getInt("mVibrantColor");
        }
        // The locale has to be applied before setContentView so the inflated layout uses the saved
        // language.
        this.initPrefs();
        this.setContentView(AppResources.Layouts.backstage_workhoursponsor);
        Toolbar toolbar = (Toolbar) findViewById(AppResources.Ids.fragment_toolbar);
        toolbar.setBackgroundColor(this.darkMutedColor);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        // Loaded before loadHeroImage, which starts this animation.
        this.fadeInAnimation = AnimationUtils.loadAnimation(this, AppResources.Anims.abc_grow_fade_in_from_bottom);
        this.collapsingToolbar = (CollapsingToolbarLayout) findViewById(AppResources.Ids.collapsing_toolbar);
        this.headerImage = (ImageView) findViewById(AppResources.Ids.header);
        this.workhourText1 = (TextView) findViewById(AppResources.Ids.text_backstage_workhour1);
        this.workhourText2 = (TextView) findViewById(AppResources.Ids.text_backstage_workhour2);
        this.howText = (TextView) findViewById(AppResources.Ids.text_backstage_how);
        this.howText2 = (TextView) findViewById(AppResources.Ids.text_backstage_how2);
        this.alternateText = (TextView) findViewById(AppResources.Ids.text_backstage_alternate);
        this.alternateText2 = (TextView) findViewById(AppResources.Ids.text_backstage_alternate2);
        this.disclaimerText = (TextView) findViewById(AppResources.Ids.text_backstage_disclaimer);
        this.pleasePickText = (TextView) findViewById(AppResources.Ids.text_backstage_pleasepick);
        this.findViewById(AppResources.Ids.backstage_1unit).setBackgroundResource(this.whiteButtonBg);
        this.findViewById(AppResources.Ids.backstage_5units).setBackgroundResource(this.whiteButtonBg);
        this.findViewById(AppResources.Ids.backstage_10units).setBackgroundResource(this.whiteButtonBg);
        this.titleText = (TextView) findViewById(AppResources.Ids.backstage_title);
        // Must come after collapsingToolbar and headerImage are found, because both the method and
        // its palette listener use them.
        this.loadHeroImage();
        // Binds with flag 1 (BIND_AUTO_CREATE), and the intent is limited to the store package so
        // no other app can answer this action.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        this.bindService(intent, this.serviceConnection, 1);
        this.sponsorList = (RecyclerView) findViewById(AppResources.Ids.backstage_recyclerview);
        // The sponsor wall is a vertical staggered grid with three columns.
        this.sponsorList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        this.sponsorAdapter = new WorkhourTileAdapter(this);
        SpacingDecoration decoration = new SpacingDecoration(16);
        this.sponsorList.addItemDecoration(decoration);
        this.sponsorList.setAdapter(this.sponsorAdapter);
        this.scrollView = findViewById(AppResources.Ids.backstage_scrollview);
        this.sponsorWallButton = (Button) findViewById(AppResources.Ids.backstage_sponsorwall);
        // Toggles between the text page and the sponsor wall and changes the button label to
        // match. Tiles are reloaded each time the wall is opened, not only the first time.
        this.sponsorWallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sponsorList.getVisibility() == View.VISIBLE) {
                    WorkhourSponsorActivity.this.sponsorWallButton.setText(AppResources.Strings.backstage_sponsorwall);
                    WorkhourSponsorActivity.this.sponsorList.setVisibility(View.GONE);
                    WorkhourSponsorActivity.this.scrollView.setVisibility(View.VISIBLE);
                } else {
                    WorkhourSponsorActivity.this.sponsorWallButton.setText(AppResources.Strings.backstage_sponsornow);
                    WorkhourSponsorActivity.this.sponsorList.setVisibility(View.VISIBLE);
                    WorkhourSponsorActivity.this.scrollView.setVisibility(View.GONE);
                    WorkhourSponsorActivity.this.sponsorAdapter.loadTiles();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first stops items from being added twice if the menu is rebuilt.
        menu.clear();
        getMenuInflater().inflate(AppResources.Menus.backstage_refresh, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        // serviceConnection is a final field set at construction, so this check always passes and
        // unbindService is always called.
        if (this.serviceConnection != null) {
            this.unbindService(this.serviceConnection);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        if (debugMode) {
            Log.d(getClass().toString(), String.format("onOptionsItemSelected - ItemID = %d", item.getItemId()));
        }
        int id = item.getItemId();
        // Up navigation simply closes this activity.
        if (id == android.R.id.home) {
            finish();
            result = super.onOptionsItemSelected(item);
        } else if (id == AppResources.Ids.action_refresh) {
            // Refresh reloads tiles only while the wall is showing, but the event always counts as
            // handled.
            if (sponsorAdapter != null) {
                if (sponsorList.getVisibility() == View.VISIBLE) {
                    sponsorAdapter.loadTiles();
                }
            }
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Runs after onCreate, so values read here replace the ones onCreate took from extras or saved
     * state. Its keys match the ones written in onSaveInstanceState.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.debugMode = savedInstanceState.getBoolean("debug");
        this.prefTag = savedInstanceState.getString("prefTag");
        this.appFullName = savedInstanceState.getString("appfullname");
        this.whiteButtonBg = savedInstanceState.getInt("whitebuttonbg");
        this.darkMutedColor = savedInstanceState.getInt("mDarkMutedColor");
        this.vibrantColor = savedInstanceState.getInt("mVibrantColor");
        this.appPackageName = savedInstanceState.getString("mAppPackageName");
        this.roundButtonBg = savedInstanceState.getInt("mRoundButtonBG");
    }

    @Override
    public final void onResume() {
        // The locale is reapplied on every resume, and all texts are set again from resources so
        // they follow any language change.
        this.initPrefs();
        super.onResume();
        getSupportActionBar().setTitle(AppResources.Strings.backstage_workhours);
        titleText.setText(AppResources.Strings.backstage_workhours);
        this.collapsingToolbar.setTitle(this.getString(AppResources.Strings.backstage_workhours));

        this.workhourText1.setText(AppResources.Strings.backstage_workhour1);
        this.workhourText2.setText(AppResources.Strings.backstage_workhour2);
        this.howText.setText(AppResources.Strings.backstage_how);
        this.howText2.setText(AppResources.Strings.backstage_how2);
        this.alternateText.setText(AppResources.Strings.backstage_alternate);
        this.alternateText2.setText(AppResources.Strings.backstage_alternate2);
        // Linkify turns matching text in the current content into links, so it has to run after
        // setText; setting the text again would drop the links.
        Linkify.addLinks(this.alternateText2, Linkify.ALL);
        this.disclaimerText.setText(AppResources.Strings.backstage_disclaimer);
        this.pleasePickText.setText(AppResources.Strings.backstage_pleasepick);

        // Each resume returns the screen to the text page with the wall hidden, whatever was
        // showing before.
        this.sponsorWallButton.setText(AppResources.Strings.backstage_sponsorwall);
        sponsorList.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Stores setup values and the two caller colours so onRestoreInstanceState can rebuild
        // them after the activity is recreated.
        super.onSaveInstanceState(outState);
        outState.putBoolean("debug", this.debugMode);
        outState.putString("prefTag", this.prefTag);
        outState.putString("appfullname", this.appFullName);
        outState.putInt("whitebuttonbg", this.whiteButtonBg);
        outState.putInt("mDarkMutedColor", this.darkMutedColor);
        outState.putInt("mVibrantColor", this.vibrantColor);
        outState.putString("mAppPackageName", this.appPackageName);
        outState.putInt("mRoundButtonBG", this.roundButtonBg);
    }
}
