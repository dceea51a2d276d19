package com.dorrono.franconnectsky;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** Starts the stub server for a test and waits for the app's background work. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The stub on a free port, also standing for host-lookup.example through the HTTP proxy setting. */
    public static StubServer startStub() throws IOException {
        StubServer stub = new StubServer(0, Paths.get("stubs/data"), Files.createTempDirectory("uploads"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.port()));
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
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    public static Intent awaitNextStarted(Activity activity) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
