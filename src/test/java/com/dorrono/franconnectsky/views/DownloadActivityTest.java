/*
 * Exercises the bundle download screen against two local servers: StubServer, which serves the
 * version answer and the bundle zip, and a small HttpServer for the failure cases. setUp saves a
 * company and a code value. launch then saves company_url, builds the activity and advances the
 * main looper by two seconds. The checks cover the next started activity, the latest toast and
 * which saved keys are kept, updated or cleared. Preferences and the files folder persist across
 * launches within a test, so a second launch sees what the first one saved.
 */
package com.dorrono.franconnectsky.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import org.robolectric.RuntimeEnvironment;

import com.dorrono.franconnectsky.R;
import com.dorrono.franconnectsky.TestSupport;
import com.dorrono.franconnectsky.contants.MsgConstants;
import com.dorrono.franconnectsky.utils.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    /**
     * The application context shares its preferences and files folder with the activity, so keys
     * saved here are the ones it reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer stub;
    // Answers what the stub has no case for: 503 under down/, no version under bad/, a version but
    // no bundle elsewhere.
    private HttpServer other;
    /**
     * Ends with a slash like StubServer.baseUrl, so a prefix such as bad/ can be appended and the
     * app's own request paths follow it.
     */
    private String otherServer;

    @Before
    public void setUp() throws Exception {
        stub = TestSupport.startStub();
        // Port 0 takes any free port on the loopback address, and otherServer reads back the port
        // that was chosen.
        other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // A body of {} has no zip_version, which is what bad/ exercises, while every other
            // path gets version v2. The body is built for every request but sent only for
            // getZipVersion.
            byte[] version = (path.startsWith("/bad/") ? "{}" : "{\"zip_version\":\"v2\"}").getBytes(StandardCharsets.UTF_8);
            if (path.startsWith("/down/")) {
                // A length of -1 sends no body, and down/ answers 503 to every request, including
                // the version request.
                exchange.sendResponseHeaders(503, -1);
            } else if (path.endsWith("/getZipVersion")) {
                exchange.sendResponseHeaders(200, version.length);
                exchange.getResponseBody().write(version);
            } else {
                // Anything else, the bundle zip included, gets a 404, so under nozip/ the version
                // is found but the download fails.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        other.start();
        otherServer = "http://127.0.0.1:" + other.getAddress().getPort() + "/";
        // Saved up front so the failure tests can check that these keys are cleared, and the
        // maintenance test that company is kept.
        AppUtils.saveKey(context, "company", "acme");
        AppUtils.saveKey(context, "company_code_value", "1");
    }

    @After
    public void tearDown() {
        stub.stop();
        other.stop(0);
    }

    private DownloadActivity launch(String companyUrl) {
        AppUtils.saveKey(context, "company_url", companyUrl);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // Advances the paused main looper clock, so main-thread work posted with a delay of up to
        // two seconds runs before anything is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private static String startedClass(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void newVersionDownloadsBundleAndSameVersionSkipsIt() throws Exception {
        // zipVersion starts unset, so the first launch must download the bundle and then open
        // MainActivity.
        DownloadActivity activity = launch(stub.baseUrl());
        assertEquals(MainActivity.class.getName(), startedClass(TestSupport.awaitNextStarted(activity)));

        File zip = new File(context.getFilesDir(), "data.zip");
        // StubServer sets every zip entry's time to 0, so bundleZip gives the same bytes on each
        // call and the saved data.zip can be compared byte for byte.
        assertArrayEquals(stub.bundleZip(), Files.readAllBytes(zip.toPath()));
        assertEquals(zip.getPath(), AppUtils.getKey(context, "zipPath"));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        // These values come from the stub's settings.json, which its getZipVersion answer carries
        // along with zip_version, and the activity is expected to save them as keys.
        assertEquals("Touch the fingerprint sensor to sign in", AppUtils.getKey(context, "touchIdMessageAndroid"));
        assertEquals("Device doesn't support Touch ID", AppUtils.getKey(context, "FP_DOES_NOT_SUPPORT"));
        String version = AppUtils.getKey(context, "zipVersion");
        // The stub's version is a SHA-1 hex digest of the bundle folder, which stays the same as
        // long as the bundle files do.
        assertFalse(version.isEmpty());

        // With data.zip removed and the saved version equal to the server's, the second launch
        // must skip the download: no new file appears and the version is unchanged.
        zip.delete();
        activity = launch(stub.baseUrl());
        assertEquals(MainActivity.class.getName(), startedClass(TestSupport.awaitNextStarted(activity)));
        assertFalse(zip.exists());
        assertEquals(version, AppUtils.getKey(context, "zipVersion"));
    }

    @Test
    public void versionIsSavedOnlyOnceTheBundleIsDownloaded() {
        // Holds AsyncTask background work until runAll, so the test can inspect the state between
        // the version request and the bundle download.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        AppUtils.saveKey(context, "zipVersion", "old");
        DownloadActivity activity = launch(stub.baseUrl());
        // Runs the version request, and idling then delivers its result on the main thread, which
        // queues the download for the next runAll.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // The download has started: a launch now, after the app was stopped, must download again.
        assertEquals("old", AppUtils.getKey(context, "zipVersion"));

        // Runs the download. Only after its result reaches the main thread must MainActivity start
        // and the new version be saved.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), startedClass(shadowOf(activity).getNextStartedActivity()));
        assertFalse(AppUtils.getKey(context, "zipVersion").equals("old"));
    }

    @Test
    public void answerWithoutVersionOffersRetry() {
        DownloadActivity activity = launch(otherServer + "bad/");
        View retry = activity.findViewById(R.id.retry_btn);
        TestSupport.await(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorMsg).getVisibility());

        // A click hides the retry button at once, and the repeated request, failing the same way,
        // must show it again.
        retry.performClick();
        assertEquals(View.INVISIBLE, retry.getVisibility());
        TestSupport.await(() -> retry.getVisibility() == View.VISIBLE);
    }

    @Test
    public void maintenanceAnswerOpensMainActivityWhileLoggedIn() {
        // While logged in, with is_app_logout set to false, a 503 must still lead to MainActivity
        // with ERROR_MSG_503 and keep the saved company.
        AppUtils.saveKey(context, "is_app_logout", "false");
        DownloadActivity activity = launch(otherServer + "down/");
        assertEquals(MainActivity.class.getName(), startedClass(TestSupport.awaitNextStarted(activity)));
        assertEquals(MsgConstants.ERROR_MSG_503, ShadowToast.getTextOfLatestToast());
        assertEquals("acme", AppUtils.getKey(context, "company"));
    }

    @Test
    public void failedBundleDownloadClearsCompanyAndOpensCompanyScreen() {
        // The version v2 is new but MobileApp.zip gets a 404. That must show
        // FAILED_TO_DOWNLOAD_BUNDLE, clear company and return to CompanyScreen.
        DownloadActivity activity = launch(otherServer + "nozip/");
        assertEquals(CompanyScreen.class.getName(), startedClass(TestSupport.awaitNextStarted(activity)));
        assertEquals(MsgConstants.FAILED_TO_DOWNLOAD_BUNDLE, ShadowToast.getTextOfLatestToast());
        assertEquals("", AppUtils.getKey(context, "company"));
    }

    @Test
    public void otherFailureClearsCompanyAndOpensCompanyScreen() {
        AppUtils.saveKey(context, "zipVersion", "old");
        // StubServer has no context under /missing/, so HttpServer itself answers the version
        // request with 404. The old zipVersion saved beforehand shows that this failure clears the
        // version along with company and code value.
        DownloadActivity activity = launch(stub.baseUrl() + "missing/");
        assertEquals(CompanyScreen.class.getName(), startedClass(TestSupport.awaitNextStarted(activity)));

        assertEquals(MsgConstants.ERROR_MSG_404, ShadowToast.getTextOfLatestToast());
        assertEquals("", AppUtils.getKey(context, "company"));
        assertEquals("", AppUtils.getKey(context, "company_code_value"));
        assertEquals("", AppUtils.getKey(context, "zipVersion"));
    }
}
