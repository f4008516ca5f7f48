/*
 * Tests the manual update check, the daily background check and the once-per-version release notes
 * against a local HTTP server the test starts itself. The App subclass redirects the update_url
 * string to that server. serve starts the server before each test and writes its address into
 * App.updateUrl, and stop shuts it down afterwards. The server answers every request with the
 * current body and logs the query, so tests swap body mid-test to move from failure to success and
 * count queries to see how often the app checked. Results arrive after network work off the main
 * thread, so assertions first poll with await, which idles the main looper between tries.
 */
package com.milanor.material;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.cyrilin.device.DeviceInfo;
import com.cyrilin.library.unifiedpref.PrefStore;
import com.milanor.material.activities.MainActivity;
import com.milanor.material.activities.RelNoteActivity;
import com.milanor.material.activities.UpdaterActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Serves the manifest itself on a free port (the stub server may hold 8765); the update address points at it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UpdateTest.App.class)
public class UpdateTest {
    public static class App extends Foundations {
        /**
         * Static and volatile: serve writes it on the test thread, and it may be read on whatever
         * thread asks for update_url.
         */
        static volatile String updateUrl;
        /**
         * Created on the first call and reused, so every caller gets the same wrapper.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            final Resources real = super.getResources();
            if (resources == null) {
                resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Only getString(int) is redirected, and only for update_url; every other
                        // id falls through to the real Resources.
                        return id == R.string.update_url ? updateUrl : real.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    private static final String SERVED = "stubs/www/update.json";
    private final Context context = RuntimeEnvironment.getApplication();
    private final PrefStore prefs = new PrefStore(context, context.getString(R.string.tag));
    /**
     * Thread-safe because the server's handler thread appends while the test thread reads the size
     * and the last element.
     */
    private final List<String> queries = new CopyOnWriteArrayList<String>();
    /**
     * Volatile so a swap made on the test thread is seen by the server thread on its next request.
     */
    private volatile String body;
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        body = new String(Files.readAllBytes(Paths.get(SERVED)), "UTF-8");
        // Port 0 lets the system pick a free port, the loopback address keeps the server local,
        // and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.json", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            byte[] bytes = body.getBytes("UTF-8");
            // The length argument fixes Content-Length to the UTF-8 byte count, which is why the
            // body is encoded before the headers go out.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Set in @Before, so the address is in place before any activity of the test asks for
        // update_url.
        App.updateUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.json";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Idles the main looper until done, for at most five seconds. */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 25 ms is about five seconds; the final check is returned so the caller's
        // assertTrue turns a timeout into a failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return done.getAsBoolean();
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ActivityController<MainActivity> main() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.milanor.material", MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    private static Intent startedFrom(MainActivity main, Class<?> screen) {
        Intent started;
        // Drains started activities until one targets screen, discarding others on the way, and
        // returns null once the queue is empty.
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (started != null && !screen.getName().equals(started.getComponent().getClassName()));
        return started;
    }

    private static boolean alertShown(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.main_navigationview)).getMenu()
                .findItem(R.id.drawerAlertNewVersion).isVisible();
    }

    @Test
    public void drawerOpensUpdaterShowingServedVersionNotesAndSources() throws Exception {
        MainActivity main = main().get();
        ((NavigationView) main.findViewById(R.id.main_navigationview)).getMenu()
                .performIdentifierAction(R.id.updateHeader, 0);
        UpdaterActivity updater = Robolectric.buildActivity(UpdaterActivity.class,
                startedFrom(main, UpdaterActivity.class)).setup().get();
        View root = updater.getWindow().getDecorView();

        JSONObject manifest = new JSONObject(body);
        // The available state appears only after the background request returns and its result is
        // posted, hence await.
        assertTrue(await(() -> shown(root, R.id.updater_progressavailable)));
        assertEquals(updater.getString(R.string.updateAvailable), text(root, R.id.updater_progress));
        assertEquals("Current version: 1.0", text(root, R.id.updater_currentversion));
        assertEquals("Latest version: " + manifest.getString("versionName"), text(root, R.id.updater_newversion));
        assertEquals(Html.fromHtml(manifest.getString("releaseNotes")).toString(), text(root, R.id.updater_relnote));
        assertEquals(manifest.getJSONArray("sources").getJSONObject(1).getString("description"),
                text(root, R.id.updater_source2name));
        // Source 2's button is visible and source 3's is not, following the sources in the served
        // manifest.
        assertTrue(shown(root, R.id.update_download_card) && shown(root, R.id.updater_source2button));
        assertFalse(shown(root, R.id.updater_source3button));
        assertEquals(manifest.getInt("versionCode"), prefs.getInt("versionLatest", 0));

        // The last logged raw query is parsed as a relative Uri so its profile and locale
        // parameters can be read.
        Uri asked = Uri.parse("?" + queries.get(queries.size() - 1));
        assertEquals(DeviceInfo.getInstance(context).getDeviceProfile(), asked.getQueryParameter("profile"));
        assertEquals(prefs.getSavedLocale().toString(), asked.getQueryParameter("locale"));

        // Source 1's button opens that source's url with ACTION_VIEW.
        root.findViewById(R.id.updater_source1button).performClick();
        Intent open = shadowOf(updater).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(manifest.getJSONArray("sources").getJSONObject(0).getString("url"), open.getDataString());
    }

    @Test
    public void nonsenseOrNoServerShowsErrorAndRetryChecksAgain() throws Exception {
        // An HTML page is not a manifest, so the first check ends in the failed state with a retry
        // button.
        body = "<html>not a manifest</html>";
        UpdaterActivity updater = Robolectric.buildActivity(UpdaterActivity.class).setup().get();
        View root = updater.getWindow().getDecorView();
        assertTrue(await(() -> shown(root, R.id.updater_progressfailed)));
        assertEquals(updater.getString(R.string.updateError), text(root, R.id.updater_progress));
        assertTrue(shown(root, R.id.updater_retry));

        // A manifest with versionCode 1 gives the no-update state, hides retry and the download
        // card, and stores 1 as versionLatest.
        body = "{\"versionCode\": 1, \"versionName\": \"1.0\"}";
        root.findViewById(R.id.updater_retry).performClick();
        assertTrue(await(() -> shown(root, R.id.updater_progressok)));
        assertEquals(updater.getString(R.string.updateUnavailable), text(root, R.id.updater_progress));
        assertFalse(shown(root, R.id.updater_retry) || shown(root, R.id.update_download_card));
        assertEquals(1, prefs.getInt("versionLatest", 0));

        // With the server stopped the request itself fails, which also ends in the failed state
        // and hides the ok icon.
        server.stop(0);
        root.findViewById(R.id.updater_retry).performClick();
        assertTrue(await(() -> shown(root, R.id.updater_progressfailed)));
        assertFalse(shown(root, R.id.updater_progressok));
    }

    @Test
    public void dailyCheckRetriesAfterFailureThenStoresResultOncePerDayAndShowsAlert() throws Exception {
        // today is a yyyymmdd number in Hong Kong time (year times 10000, plus month times 100,
        // plus day), the form versionDate is compared in below.
        Calendar hongkong = new GregorianCalendar(TimeZone.getTimeZone("Hongkong"));
        int today = hongkong.get(Calendar.YEAR) * 10000 + (hongkong.get(Calendar.MONTH) + 1) * 100
                + hongkong.get(Calendar.DAY_OF_MONTH);
        body = "nonsense";
        ActivityController<MainActivity> controller = main();
        // Launching MainActivity makes one check; the extra sleep and idle let its failure settle
        // before asserting that no date and no alert were stored.
        assertTrue(await(() -> queries.size() == 1));
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(0, prefs.getInt("versionDate", 0));
        assertFalse(alertShown(controller.get()));

        body = new String(Files.readAllBytes(Paths.get(SERVED)), "UTF-8");
        // Resuming checks again because no date was stored; this time it stores today, the served
        // versionCode and shows the drawer alert.
        controller.pause().resume();
        assertTrue(await(() -> prefs.getInt("versionDate", 0) == today));
        assertEquals(new JSONObject(body).getInt("versionCode"), prefs.getInt("versionLatest", 0));
        assertTrue(alertShown(controller.get()));

        // A third resume on the same day sends no request, so the count stays at two.
        controller.pause().resume();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(2, queries.size());
    }

    @Test
    public void releaseNotesShowOncePerInstalledVersion() throws Exception {
        // The first launch starts RelNoteActivity and records the installed versionCode as
        // versionRelNote.
        Intent started = startedFrom(main().get(), RelNoteActivity.class);
        assertNotNull(started);
        RelNoteActivity notes = Robolectric.buildActivity(RelNoteActivity.class, started).setup().get();
        View root = notes.getWindow().getDecorView();
        assertTrue(shown(root, R.id.relnote_card));
        assertEquals(Html.fromHtml(notes.getString(R.string.relNote)).toString(), text(root, R.id.relnote_text));
        assertEquals(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode,
                prefs.getInt("versionRelNote", 0));

        // A second launch finds that version recorded and starts no release notes.
        assertNull(startedFrom(main().get(), RelNoteActivity.class));
    }
}
