/*
 * Exercises the in-app purchase check and the ad-removal screen against IInAppBillingService.Stub,
 * whose static purchase list each test fills through addPurchase and which is cleared before and
 * after every test. The result shows in the secure removead preference, which the check sets to
 * valid or invalid, and in which layout MainActivity picks on its next launch. setUp makes
 * AsyncTask work run at once, and every launch idles the main looper so the service connection and
 * the handler's result run before the asserts.
 */
package com.milanor.material;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.cyrilin.library.unifiedpref.PrefStore;
import com.milanor.material.activities.MainActivity;
import com.milanor.material.activities.VASActivity;
import com.milanor.material.helpers.BillingConnection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String PKG = "com.milanor.material";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The purchase list is static, so it is emptied here to keep one test's purchases out of
        // the next.
        IInAppBillingService.Stub.clearPurchases();
        // BillingConnection's AsyncTask runs on the calling thread; the service connection and the
        // handler's message then wait on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void forgetPurchases() {
        IInAppBillingService.Stub.clearPurchases();
    }

    private String removead() {
        // The preference file name comes from R.string.tag, the same name the app uses.
        return new PrefStore(context, context.getString(R.string.tag)).getSecureString(context, "removead");
    }

    private static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(PKG, MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Idling lets the service connect and the purchase result arrive. Without it, removead
        // would still hold its value from before the launch.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static VASActivity vas(Intent intent) {
        VASActivity vas = Robolectric.buildActivity(VASActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return vas;
    }

    @Test
    public void purchaseCheckOnResumeValidatesOwnedPaidAppAndNextStartHasNoAds() {
        // The last argument is the purchase state; the test names read 0 as owned and 2 as
        // refunded.
        IInAppBillingService.Stub.addPurchase(PKG, "paidapp", 0);

        MainActivity first = launch();
        assertEquals("valid", removead());
        // This start chose its layout before the check answered; the next one has no banner.
        assertNotNull(first.findViewById(R.id.fragment_ad));
        assertNull(launch().findViewById(R.id.fragment_ad));
    }

    @Test
    public void purchaseCheckRevokesWhenNothingOwnedOrPaidAppRefunded() {
        PrefStore prefs = new PrefStore(context, context.getString(R.string.tag));
        prefs.putSecureString(context, "removead", "valid");
        // removead is valid but nothing is owned, so the check lowers it to invalid.
        launch();
        assertEquals("invalid", removead());

        prefs.putSecureString(context, "removead", "valid");
        // A refunded paidapp together with an owned coffee still revokes, so coffee alone does not
        // remove ads.
        IInAppBillingService.Stub.addPurchase(PKG, "paidapp", 2);
        IInAppBillingService.Stub.addPurchase(PKG, "coffee", 0);
        launch();
        assertEquals("invalid", removead());
    }

    @Test
    public void drawerOpensRemoveAdsListingTheProductAndRefusedBuyShowsError() {
        MainActivity main = launch();
        ((NavigationView) main.findViewById(R.id.main_navigationview)).getMenu()
                .performIdentifierAction(R.id.tagAdRemoval, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        // Other activities started by the drawer are skipped. If VASActivity never starts, started
        // becomes null and this throws NullPointerException.
        while (!VASActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(main).getNextStartedActivity();
        }
        VASActivity vas = vas(started);

        assertEquals(View.VISIBLE, vas.findViewById(R.id.vas_transactions_card).getVisibility());
        LinearLayout list = vas.findViewById(R.id.vas_skulist);
        // Only the paidapp product is listed.
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("paidapp", ((TextView) row.findViewById(R.id.vasitem_title)).getText().toString());

        // The buy is refused with response 3. The expected message is taken from
        // describeResponse(3), so the test does not depend on its wording.
        row.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, vas.findViewById(R.id.vas_transactions_card).getVisibility());
        assertEquals(View.VISIBLE, vas.findViewById(R.id.vas_error_card).getVisibility());
        assertEquals(BillingConnection.describeResponse(3),
                ((TextView) vas.findViewById(R.id.vas_errormsg)).getText().toString());
        assertEquals("invalid", removead());
    }

    @Test
    public void ownedPaidAppShowsPurchasedCardWithOrderDateCopyAndMail() throws Exception {
        IInAppBillingService.Stub.addPurchase(PKG, "paidapp", 0);
        // The stored purchase is read back to get its generated order id and purchase time; a null
        // continuation token asks for the first page.
        Bundle owned = IInAppBillingService.Stub.asInterface(null).getPurchases(3, PKG, "inapp", null);
        JSONObject purchase = new JSONObject(owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0));
        String orderId = purchase.getString("orderId");

        // Opened directly, without MainActivity, so the screen runs its own purchase check.
        VASActivity vas = vas(new Intent(context, VASActivity.class));
        assertEquals(View.VISIBLE, vas.findViewById(R.id.vas_purchased_card).getVisibility());
        assertEquals(View.GONE, vas.findViewById(R.id.vas_transactions_card).getVisibility());
        assertEquals(View.GONE, vas.findViewById(R.id.vas_purchase_card).getVisibility());
        assertEquals(orderId, ((TextView) vas.findViewById(R.id.vas_purchased_orderid)).getText().toString());
        // The expected date uses the app's own tagDateFormat pattern, so it matches the screen's
        // formatting exactly.
        assertEquals(new SimpleDateFormat(vas.getString(R.string.tagDateFormat)).format(new Date(purchase.getLong("purchaseTime"))),
                ((TextView) vas.findViewById(R.id.vas_purchased_date)).getText().toString());
        assertEquals("valid", removead());

        vas.findViewById(R.id.vas_purchased_copyid).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(orderId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        vas.findViewById(R.id.vas_purchased_contactus).performClick();
        // The started intent is a chooser; the mail itself is its EXTRA_INTENT.
        Intent mail = shadowOf(vas).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" - " + orderId));
    }
}
