/*
 * Drives the real start-up sequence against the stub server, building each activity from the
 * Intent the previous one started. Robolectric runs the main looper only when told, so each step
 * idles it or polls through TestSupport until the next Intent appears. The final check compares
 * the extracted index.html with the stub's copy of the bundle. This shows the zip went from the
 * server through download and unzip to the WebView.
 */
package com.dorrono.franconnectsky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.dorrono.franconnectsky.views.CompanyScreen;
import com.dorrono.franconnectsky.views.DownloadActivity;
import com.dorrono.franconnectsky.views.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import stubs.StubServer;

/** The app's start here: the launcher, the company code, the bundle download and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherLeadsFromCompanyCodeThroughDownloadToBundle() throws Exception {
        StubServer stub = TestSupport.startStub();
        try {
            DownloadActivity launcher = Robolectric.buildActivity(DownloadActivity.class).setup().get();
            // Advances the main looper's clock by two seconds and runs every task due by then, so
            // the launcher's timed work finishes before its started Intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(launcher).getNextStartedActivity();
            assertEquals(CompanyScreen.class.getName(), next.getComponent().getClassName());
            System.out.println("CompanyScreen, code: acme");

            // Grants the storage and audio permissions up front, so the screen runs as it would
            // after the user allowed them.
            shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
            CompanyScreen companyScreen = Robolectric.buildActivity(CompanyScreen.class, next).setup().get();
            ((EditText) companyScreen.findViewById(R.id.companyNameField)).setText("acme");
            companyScreen.findViewById(R.id.submitBtn).performClick();
            // Submitting may finish on a background thread, so the test polls for up to 20 s until
            // DownloadActivity's Intent appears.
            next = TestSupport.awaitNextStarted(companyScreen);
            assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
            System.out.println("DownloadActivity, company_url: " + stub.baseUrl());

            DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            next = TestSupport.awaitNextStarted(download);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // MainActivity sets the WebView itself as its content view, so the WebView is the
            // first child of android.R.id.content.
            WebView webView = (WebView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
            String url = shadowOf(webView).getLastLoadedUrl();
            System.out.println("MainActivity shows " + url);
            assertTrue(url.startsWith("file://") && url.endsWith("/index.html"));
            assertEquals(Files.readString(Paths.get("stubs/data/bundle/index.html")),
                    Files.readString(new File(url.substring("file://".length())).toPath()));
        } finally {
            stub.stop();
        }
    }
}
