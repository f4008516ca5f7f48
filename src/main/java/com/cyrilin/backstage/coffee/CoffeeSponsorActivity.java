/*
 * Presents a donation screen where the user buys one of three coffee SKUs through the in-app
 * billing service, or flips to a sponsor wall that lists donations. onCreate reads launch settings
 * from the intent extras or saved state, builds the views, binds the billing service and, when an
 * ad unit ID is given, preloads an interstitial. Once the service connects, a background thread
 * scans the existing purchases and, on finding a matching coffee item, opens
 * CoffeeSponsoredActivity. A finished purchase that returns through onActivityResult opens the
 * same screen. Purchase clicks reach launchPurchase, which relies on mBillingService having been
 * set by the connection callback.
 */
package com.cyrilin.backstage.coffee;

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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cyrilin.library.unifiedabout.AboutInfo;
import com.cyrilin.library.unifiedabout.AppResources;
import com.cyrilin.library.unifiedpref.PrefStore;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CoffeeSponsorActivity extends AppCompatActivity {

    /**
     * All six palette colours start at -1. mDarkMutedColor and mVibrantColor are first overwritten
     * from the launch extras or saved state, and then all six are replaced when the palette
     * listener fires.
     */
    private int mVibrantColor = -1;
    private int mDarkVibrantColor = -1;
    private int mLightVibrantColor = -1;
    private int mMutedColor = -1;
    private int mDarkMutedColor = -1;
    private int mLightMutedColor = -1;
    private String mAppPackageName;
    private boolean mDebugMode;
    private Animation mFadeInAnimation;
    private String mPrefTag;
    private PrefStore mPrefHelper;
    private String mAppFullName;
    /**
     * Drawable resource applied as the background of the three purchase buttons in onCreate.
     */
    private int mWhiteButtonBG;
    /**
     * Read from the "buttonbg" extra but forwarded to CoffeeSponsoredActivity under the
     * "whitebuttonbg" key.
     */
    private int mRoundButtonBG;
    /**
     * When null, no InterstitialAd is created, so showInterstitial tests this field before it
     * touches mInterstitialAd.
     */
    private String mInterAdID;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. Both the purchase scan and
     * launchPurchase dereference it without a null check.
     */
    private IInAppBillingService mBillingService;
    private InterstitialAd mInterstitialAd;
    private DonationAdapter mDonationAdapter;
    private TextView mBackstageTitle;
    private TextView mBackstageCoffeeText1;
    private TextView mBackstageCoffeeText2;
    private TextView mBackstageHowText;
    private TextView mBackstageHowText2;
    private TextView mBackstageDisclaimerText;
    private TextView mBackstagePleasePickText;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private ImageView mHeroImageView;
    private RecyclerView mRecyclerView;
    /**
     * Taken only from the "paiduser" launch extra; when true, onStop never shows the interstitial.
     */
    private boolean mInterAdSuppressed = false;
    private Button mSponsorWallButton;
    private View mDonationLayout;
    /**
     * Runs after Palette.generate finishes asynchronously. Each getter falls back to its given
     * attribute value when the bitmap yields no swatch of that kind.
     */
    private final Palette.PaletteAsyncListener mPaletteAsyncListener = new Palette.PaletteAsyncListener() {
        @Override
        public void onGenerated(Palette palette) {
            // Vibrant colors
            mVibrantColor = palette.getVibrantColor(AppResources.Attrs.colorAccent);
            mLightVibrantColor = palette.getLightVibrantColor(AppResources.Attrs.colorAccent);
            mDarkVibrantColor = palette.getDarkVibrantColor(AppResources.Attrs.colorAccent);

            // Muted color
            mMutedColor = palette.getMutedColor(AppResources.Attrs.colorPrimary);
            mLightMutedColor = palette.getLightMutedColor(AppResources.Attrs.colorPrimary);
            mDarkMutedColor = palette.getDarkMutedColor(AppResources.Attrs.colorPrimary);

            // Only the collapsing layout's scrim takes the palette colour; the toolbar keeps the
            // mDarkMutedColor it was given in onCreate.
            mCollapsingToolbarLayout.setContentScrimColor(mDarkMutedColor);

            findViewById(AppResources.Ids.text_backstage_coffee).setBackgroundColor(mDarkVibrantColor);
        }
    };
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder so the rest of the activity can call the billing methods on it.
            mBillingService = IInAppBillingService.Stub.asInterface(service);

            // getPurchases is a blocking binder call, so the scan runs on its own thread rather
            // than on the main thread.
            Thread thread = new Thread() {
                @Override
                public final void run() {
                    try {
                        // The owned items
                        Bundle ownedItems = mBillingService.getPurchases(3, mAppPackageName, "inapp", null);
                        int response = ownedItems.getInt("RESPONSE_CODE");
                        // Any response code other than 0 ends the scan without starting anything.
                        if (response == 0) {
                            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                            if (ownedSkus != null) {
                                for (String ownedSku : ownedSkus) {
                                    // Each list entry is a JSON string. One entry that fails to
                                    // parse throws JSONException, which ends the whole loop rather
                                    // than just skipping that entry.
                                    JSONObject purchaseData = new JSONObject(ownedSku);
                                    if (mDebugMode) {
                                        Log.d("onServiceConnected", purchaseData.toString());
                                        Log.d("!!!!!!!!", "purchaseData=" + purchaseData.toString());
                                    }

                                    int purchaseState = purchaseData.getInt("purchaseState");
                                    String productId = purchaseData.getString("productId");
                                    // An entry qualifies only with purchaseState 0 and a productId
                                    // beginning with "coffee": for example, "coffee2" in state 0
                                    // qualifies, but the same item in any other state does not.
                                    // The break after the first match means at most one
                                    // CoffeeSponsoredActivity is started per scan.
                                    if (purchaseState == 0 && productId.startsWith("coffee")) {
                                        Intent i = new Intent(getApplicationContext(), CoffeeSponsoredActivity.class);
                                        i.putExtra("debug", mDebugMode);
                                        i.putExtra("prefTag", mPrefTag);
                                        i.putExtra("appfullname", mAppFullName);
                                        // The "whitebuttonbg" key carries mRoundButtonBG, not
                                        // mWhiteButtonBG.
                                        i.putExtra("whitebuttonbg", mRoundButtonBG);
                                        i.putExtra("apppackagename", mAppPackageName);
                                        try {
                                            startActivity(i);
                                        } catch (ActivityNotFoundException e) {
                                            e.printStackTrace();
                                        }

                                        break;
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
            };
            thread.start();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Clearing the reference means later calls see null instead of a disconnected binder.
            mBillingService = null;
        }
    };

    /**
     * The && short-circuits, so mInterstitialAd, which exists only when an ad ID was supplied, is
     * never read while mInterAdID is null.
     */
    public void showInterstitial() {
        if (mInterAdID != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("ContentSponsorActivity", "Interstitial is not loaded");
        }
    }

    private void launchPurchase(String sku) {
        try {
            // The last argument is a developer payload built from the package name and build tag,
            // for example "CoffeeSponsor/com.example.app (tag)".
            Bundle buyIntentBundle = mBillingService.getBuyIntent(
                    3, mAppPackageName, sku, "inapp",
                    String.format("CoffeeSponsor/%s (%s)", mAppPackageName, AboutInfo.getBuildTag()));
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // If the response bundle holds no BUY_INTENT, nothing is launched and the method
            // returns quietly.
            if (pendingIntent != null) {
                // The result comes back through onActivityResult, which checks only the result
                // code and ignores the 1001 request code.
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1001,
                        new Intent(), 0, 0, 0);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    private void loadHeroImage() {
        // The bitmap is decoded separately from the ImageView only so that the palette can be
        // computed. The colours arrive later through mPaletteAsyncListener, after the image is
        // already visible.
        Bitmap artworkBitmap = BitmapFactory.decodeResource(getResources(), AppResources.Drawables.hero_coffee);
        Palette.from(artworkBitmap).generate(mPaletteAsyncListener);

        // Refresh artwork
        mHeroImageView.setVisibility(View.INVISIBLE);
        mHeroImageView.setImageResource(AppResources.Drawables.hero_coffee);
        mHeroImageView.setVisibility(View.VISIBLE);
        mHeroImageView.startAnimation(mFadeInAnimation);
    }

    private void initPreferences() {
        // Uses mPrefTag, so this must run after the extras or saved state have been read.
        mPrefHelper = new PrefStore(this, mPrefTag);
        mPrefHelper.applySavedLocale(this);
    }

    /**
     * Maps each purchase button to its SKU string, for example backstage_c2units to
     * backstage_csku2. Clicks from any other view id do nothing.
     */
    public final void onClickListener(View view) {
        if (view.getId() == AppResources.Ids.backstage_c1unit) {
            launchPurchase(getString(AppResources.Strings.backstage_csku1));
        } else if (view.getId() == AppResources.Ids.backstage_c2units) {
            launchPurchase(getString(AppResources.Strings.backstage_csku2));
        } else if (view.getId() == AppResources.Ids.backstage_c4units) {
            launchPurchase(getString(AppResources.Strings.backstage_csku4));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Launch extras take precedence, and saved state is consulted only when the intent carries
        // no extras at all.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mDebugMode = extras.getBoolean("debug", false);
            mPrefTag = extras.getString("prefTag");
            mAppPackageName = extras.getString("apppackagename");
            mAppFullName = extras.getString("appfullname");
            mWhiteButtonBG = extras.getInt("whitebuttonbg");
            mRoundButtonBG = extras.getInt("buttonbg");
            mDarkMutedColor = extras.getInt("mDarkMutedColor");
            mVibrantColor = extras.getInt("mVibrantColor");
            mInterAdID = extras.getString("interadid");
            // The paid-user flag exists only in this branch, so a launch without extras leaves ads
            // unsuppressed.
            mInterAdSuppressed = extras.getBoolean("paiduser", false);
        } else if (savedInstanceState != null) {
            // This fallback reads "apppackagename", "buttonbg" and "mInterAdID", the same names
            // the extras use; onSaveInstanceState writes some of these under other keys.
            mDebugMode = savedInstanceState.getBoolean("debug", false);
            mPrefTag = savedInstanceState.getString("prefTag");
            mAppPackageName = savedInstanceState.getString("apppackagename");
            mAppFullName = savedInstanceState.getString("appfullname");
            mWhiteButtonBG = savedInstanceState.getInt("whitebuttonbg");
            mRoundButtonBG = savedInstanceState.getInt("buttonbg");
            mDarkMutedColor = savedInstanceState.getInt("mDarkMutedColor");
            mVibrantColor = savedInstanceState.getInt("mVibrantColor");
            mInterAdID = savedInstanceState.getString("mInterAdID");
        }

        // Runs before setContentView so that whatever PrefStore applies to the activity is already
        // in place when the layout inflates.
        initPreferences();
        setContentView(AppResources.Layouts.backstage_coffeesponsor);

        final Toolbar toolbar = (Toolbar) findViewById(AppResources.Ids.fragment_toolbar);
        // Uses the colour passed in by the launcher; the palette result later changes only the
        // scrim.
        toolbar.setBackgroundColor(mDarkMutedColor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mFadeInAnimation = AnimationUtils.loadAnimation(this, AppResources.Anims.abc_grow_fade_in_from_bottom);

        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(AppResources.Ids.collapsing_toolbar);
        mHeroImageView = (ImageView) findViewById(AppResources.Ids.header);

        mBackstageCoffeeText1 = (TextView) findViewById(AppResources.Ids.text_backstage_coffee1);
        mBackstageCoffeeText2 = (TextView) findViewById(AppResources.Ids.text_backstage_coffee2);
        mBackstageHowText = (TextView) findViewById(AppResources.Ids.text_backstage_how);
        mBackstageHowText2 = (TextView) findViewById(AppResources.Ids.text_backstage_how2);
        mBackstageDisclaimerText = (TextView) findViewById(AppResources.Ids.text_backstage_disclaimer);
        mBackstagePleasePickText = (TextView) findViewById(AppResources.Ids.text_backstage_pleasepick);

        View btn_c1 = findViewById(AppResources.Ids.backstage_c1unit);
        // All three purchase buttons share the one background resource from the extras.
        btn_c1.setBackgroundResource(mWhiteButtonBG);
        View btn_c2 = findViewById(AppResources.Ids.backstage_c2units);
        btn_c2.setBackgroundResource(mWhiteButtonBG);
        View btn_c4 = findViewById(AppResources.Ids.backstage_c4units);
        btn_c4.setBackgroundResource(mWhiteButtonBG);
        mBackstageTitle = (TextView) findViewById(AppResources.Ids.backstage_title);

        loadHeroImage();

        // The bind intent is restricted to the com.android.vending package, so the service
        // connection can come only from that app's billing service.
        Intent intentPlayStore = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intentPlayStore.setPackage("com.android.vending");
        // Binding is asynchronous: until onServiceConnected runs, mBillingService stays null and a
        // purchase click would fail.
        bindService(intentPlayStore, mServiceConnection, 1);

        mRecyclerView = (RecyclerView) findViewById(AppResources.Ids.backstage_recyclerview);

        // Three vertical staggered columns, so the first three donation cards sit side by side and
        // later cards fill the shortest column.
        int spanCount = 3;
        StaggeredGridLayoutManager sglm
                = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(sglm);
        mDonationAdapter = new DonationAdapter(this);
        final SpacingDecoration spacingDecoration = new SpacingDecoration(16);
        mRecyclerView.addItemDecoration(spacingDecoration);
        mRecyclerView.setAdapter(mDonationAdapter);

        mDonationLayout = findViewById(AppResources.Ids.backstage_scrollview);
        mSponsorWallButton = (Button) findViewById(AppResources.Ids.backstage_sponsorwall);

        // Toggles between the wall and the purchase panel. From the panel, a tap shows the
        // RecyclerView, relabels the button "sponsor now" and reloads the donations; a second tap
        // reverses this.
        mSponsorWallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecyclerView.getVisibility() == View.VISIBLE) {
                    mSponsorWallButton.setText(AppResources.Strings.backstage_sponsorwall);
                    mRecyclerView.setVisibility(View.GONE);
                    mDonationLayout.setVisibility(View.VISIBLE);
                } else {
                    mSponsorWallButton.setText(AppResources.Strings.backstage_sponsornow);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mDonationLayout.setVisibility(View.GONE);
                    // Donations are reloaded every time the wall is opened, not cached from the
                    // previous opening.
                    mDonationAdapter.loadDonations();
                }
            }
        });

        if (mInterAdID != null) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(mInterAdID);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    AdRequest adRequest1 = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest1);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed purchase returns here with nothing shown.
        if (resultCode != RESULT_OK) {
            return;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // The purchase JSON is parsed only to log it in debug mode. A parse failure
                    // skips the navigation, so that screen opens only for well-formed data.
                    final JSONObject jo = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
                    if (mDebugMode) {
                        Log.d("!!!!!!!!", "onActivityResult=" + jo.toString());
                    }

                    // Uses the same extras as the purchase scan, so both routes into
                    // CoffeeSponsoredActivity receive identical settings.
                    Intent i = new Intent(getApplicationContext(), CoffeeSponsoredActivity.class);
                    i.putExtra("debug", mDebugMode);
                    i.putExtra("prefTag", mPrefTag);
                    i.putExtra("appfullname", mAppFullName);
                    i.putExtra("whitebuttonbg", mRoundButtonBG);
                    i.putExtra("apppackagename", mAppPackageName);
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    @Override
    public final void onBackPressed() {
        // Back first closes the sponsor wall and returns to the purchase panel; it leaves the
        // activity only when the wall is already hidden.
        if (mRecyclerView.getVisibility() == View.VISIBLE) {
            mSponsorWallButton.setText(AppResources.Strings.backstage_sponsorwall);
            mRecyclerView.setVisibility(View.GONE);
            mDonationLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated menu creation from stacking duplicate refresh items.
        menu.clear();
        getMenuInflater().inflate(AppResources.Menus.backstage_refresh, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        if (mServiceConnection != null) {
            // The connection field is final and initialised, so this unbind always runs and pairs
            // with the bindService call in onCreate.
            unbindService(mServiceConnection);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDebugMode) {
            Log.d(getClass().toString(),
                    String.format("onOptionsItemSelected - ItemID = %d", item.getItemId()));
        }

        // Refresh returns true directly. Home finishes the activity but still falls through to the
        // superclass, since handled stays false.
        boolean handled = false;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == AppResources.Ids.action_refresh) {
            // Refresh reloads only while the wall is showing; otherwise it is consumed without any
            // effect.
            if (mDonationAdapter != null && mRecyclerView.getVisibility() == View.VISIBLE) {
                mDonationAdapter.loadDonations();
            }
            return true;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);

        // Restore state members from saved instance
        mDebugMode = savedInstanceState.getBoolean("debug");
        mPrefTag = savedInstanceState.getString("prefTag");
        mAppFullName = savedInstanceState.getString("appfullname");
        mWhiteButtonBG = savedInstanceState.getInt("whitebuttonbg");
        mDarkMutedColor = savedInstanceState.getInt("mDarkMutedColor");
        mVibrantColor = savedInstanceState.getInt("mVibrantColor");
        mAppPackageName = savedInstanceState.getString("mAppPackageName");
        mRoundButtonBG = savedInstanceState.getInt("mRoundButtonBG");
        mInterAdID = savedInstanceState.getString("mInterAdID");
    }

    @Override
    public final void onResume() {
        // Preferences are read again on every resume, so changes made on other screens take effect
        // when the user returns.
        initPreferences();
        super.onResume();

        // Every resume resets the labels and forces the purchase panel back into view, so an open
        // sponsor wall is closed after the activity returns to the foreground.
        getSupportActionBar().setTitle(AppResources.Strings.menu_donate);
        mBackstageTitle.setText(AppResources.Strings.menu_donate);
        mCollapsingToolbarLayout.setTitle(getString(AppResources.Strings.menu_donate));
        mBackstageCoffeeText1.setText(AppResources.Strings.backstage_coffee1);
        mBackstageCoffeeText2.setText(AppResources.Strings.backstage_workhour2);
        mBackstageDisclaimerText.setText(AppResources.Strings.backstage_disclaimer);
        mBackstagePleasePickText.setText(AppResources.Strings.backstage_pleasepick);
        mSponsorWallButton.setText(AppResources.Strings.backstage_sponsorwall);
        mRecyclerView.setVisibility(View.GONE);
        mDonationLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the launch settings so that onRestoreInstanceState can rebuild them after
        // recreation. The paid-user flag is not among them.
        savedInstanceState.putBoolean("debug", mDebugMode);
        savedInstanceState.putString("prefTag", mPrefTag);
        savedInstanceState.putString("appfullname", mAppFullName);
        savedInstanceState.putInt("whitebuttonbg", mWhiteButtonBG);
        savedInstanceState.putInt("mDarkMutedColor", mDarkMutedColor);
        savedInstanceState.putInt("mVibrantColor", mVibrantColor);
        savedInstanceState.putString("mAppPackageName", mAppPackageName);
        savedInstanceState.putInt("mRoundButtonBG", mRoundButtonBG);
        savedInstanceState.putString("mInterAdID", mInterAdID);
    }

    @Override
    public final void onStop() {
        // Display an interstitial ad when the activity stops
        if (!mInterAdSuppressed) {
            showInterstitial();
        }

        super.onStop();
    }
}
