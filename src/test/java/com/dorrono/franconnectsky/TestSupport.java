/*
 * Shared by the Robolectric tests. startStub points the process's HTTPS traffic at a freshly
 * started stub, and await pumps the main looper while background threads finish. The settings
 * startStub makes are JVM-wide defaults, so they stay in force for later tests in the same run.
 */
package com.dorrono.franconnectsky;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import stubs.StubServer;

/** Starts the stub server for a test and waits for the app's background work. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * The stub on a free port, also standing for host-lookup.example through the HTTPS proxy
     * setting, with its certificate trusted as the one certificate authority.
     */
    public static StubServer startStub() throws Exception {
        // Port 0 lets the stub pick a free port. The stub serves stubs/data and stores uploads in
        // a new temporary folder.
        StubServer stub = new StubServer(0, Paths.get("stubs/data"), Files.createTempDirectory("uploads"));
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty store, so the stub's certificate becomes its only
        // entry.
        trusted.load(null, null);
        trusted.setCertificateEntry("lookup", stub.certificate());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // Replaces the default socket factory for every HttpsURLConnection opened afterwards, not
        // only for this test's connections.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(stub.proxyPort()));
        return stub;
    }

    /** Runs the main looper until done holds, for at most 20 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // Sleeping between checks gives the app's background threads time to run. An
                // interrupt is re-flagged rather than swallowed.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    public static Intent awaitNextStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the Intent it returns, so the result is stored in a
        // one-element array, the only way the lambda can hand it back.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
