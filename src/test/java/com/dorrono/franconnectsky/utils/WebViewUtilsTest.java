/*
 * Exercises WebViewUtils' helpers against a local stub server over plain HTTP on a free port,
 * without the proxy and trust set-up of TestSupport.startStub. Asynchronous helpers report through
 * listeners that append "status msg" strings to results. awaitResult pumps the main looper until
 * one arrives, so several calls in one test are checked strictly in turn. Written files land under
 * the Robolectric app's files folder.
 */
package com.dorrono.franconnectsky.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.CookieManager;

import org.robolectric.RuntimeEnvironment;

import com.dorrono.franconnectsky.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.StubServer;

/**
 * Covers URL encoding, cookies, stored keys, form files, upload, the download overloads and unzip,
 * including a zip entry that tries to leave its folder.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared by every listener in a test. Entries are removed as they are read, so the next
     * awaitResult sees the next answer.
     */
    private final List<Object> results = new ArrayList<>();
    private Path uploads;
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        uploads = Files.createTempDirectory("uploads");
        // A new stub for each test, serving stubs/data and writing received uploads into the
        // temporary folder checked after an upload.
        stub = new StubServer(0, Paths.get("stubs/data"), uploads);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    // Waits for the listener's answer and returns it as "status msg".
    private String awaitResult() {
        TestSupport.await(() -> !results.isEmpty());
        return (String) results.remove(0);
    }

    @Test
    public void encodeAndDecodeUrlRoundTrip() {
        String encoded = WebViewUtils.encodeUrl("a b&c=é");
        // Form encoding turns a space into +, & into %26, = into %3D and é into its two UTF-8
        // bytes. Decoding restores the input exactly.
        assertEquals("a+b%26c%3D%C3%A9", encoded);
        assertEquals("a b&c=é", WebViewUtils.decodeUrl(encoded));
    }

    @Test
    public void clearCookiesLeavesNone() {
        CookieManager.getInstance().setCookie("https://example.com", "session=1");
        WebViewUtils.clearCookies(context);
        assertNull(CookieManager.getInstance().getCookie("https://example.com"));
    }

    @Test
    public void keysAreKeptUntilCleared() {
        WebViewUtils utils = new WebViewUtils();
        utils.saveKey("token", "abc", context);
        assertEquals("abc", utils.getKey("token", context));
        utils.clearAllKeys(context);
        // Cleared keys read back as an empty string, not null.
        assertEquals("", utils.getKey("token", context));
    }

    @Test
    public void saveFormDataWritesTheFormJson() throws Exception {
        WebViewUtils.saveFormData("form7", "{\"name\":\"Ann\"}", context);
        // The JSON is written verbatim to files/<name>.json with no reformatting.
        assertEquals("{\"name\":\"Ann\"}", Files.readString(new File(context.getFilesDir(), "form7.json").toPath()));
    }

    @Test
    public void uploadFileReportsWhetherTheServerTookIt() throws Exception {
        File file = new File(context.getFilesDir(), "note.txt");
        // The content ends in CRLF, the same sequence the multipart body uses between parts, and
        // it must still arrive byte for byte.
        Files.write(file.toPath(), "upload me\r\n".getBytes(StandardCharsets.UTF_8));
        WebViewUtils.FileUploadListener listener = (status, msg) -> results.add(status + " " + msg);

        WebViewUtils.uploadFile(stub.baseUrl() + "upload", file.getPath(), listener);
        assertEquals("true success", awaitResult());
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(uploads.resolve("note.txt")));

        WebViewUtils.uploadFile(stub.baseUrl() + "files/none", file.getPath(), listener);
        // Posting to files/none, which is not the upload path, must yield false and fail.
        assertEquals("false fail", awaitResult());
    }

    @Test
    public void downloadFileSavesUnderFilesFolder() throws Exception {
        WebViewUtils.DownloadListener listener = (status, msg) -> results.add(status + " " + msg);
        byte[] served = Files.readAllBytes(Paths.get("stubs/data/files/terms.txt"));

        WebViewUtils.downloadFile(stub.baseUrl() + "files/terms.txt", context, listener);
        assertEquals("true success", awaitResult());
        assertArrayEquals(served, Files.readAllBytes(new File(context.getFilesDir(), "terms.txt").toPath()));

        // With a folder and a name, the file goes to files/docs/copy.txt, with the extension still
        // taken from the URL.
        WebViewUtils.downloadFile(stub.baseUrl() + "files/terms.txt", "docs", "copy", context, listener);
        assertEquals("true success", awaitResult());
        assertArrayEquals(served, Files.readAllBytes(new File(context.getFilesDir(), "docs/copy.txt").toPath()));

        // A URL without an extension is saved under its bare name.
        WebViewUtils.downloadFile(stub.baseUrl() + "files/notes", context, listener);
        assertEquals("true success", awaitResult());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/notes")),
                Files.readAllBytes(new File(context.getFilesDir(), "notes").toPath()));

        WebViewUtils.downloadFile(stub.baseUrl() + "files/none.txt", "docs", context, listener);
        // A missing file on the server is reported as Unable to connect.
        assertEquals("false Unable to connect", awaitResult());
    }

    @Test
    public void downloadFileAndUnzipExtractsIntoFolderNamedAfterZip() throws Exception {
        WebViewUtils.downloadFileAndUnzip(stub.baseUrl() + "MobileApp.zip", context,
                (status, destDir, msg) -> results.add(status + " " + destDir + " " + msg));
        File folder = new File(context.getFilesDir(), "MobileApp");
        // The zip is extracted into a folder named after it without .zip, and destDir in the
        // answer is that folder's path.
        assertEquals("true " + folder.getPath() + " success", awaitResult());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/bundle/index.html")),
                Files.readAllBytes(new File(folder, "index.html").toPath()));
    }

    @Test
    public void unzipRefusesEntryLeavingItsFolder() throws Exception {
        File zip = new File(context.getFilesDir(), "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // An entry named ../escaped.txt would resolve outside the target folder.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write(1);
        }
        File folder = new File(context.getFilesDir(), "evil");
        // unzip returns 0, writes nothing beside the folder, and leaves the zip in place.
        assertEquals(0, WebViewUtils.unzip(zip.getPath(), folder.getPath() + "/"));
        assertFalse(new File(context.getFilesDir(), "escaped.txt").exists());
        assertTrue(zip.exists());
    }
}
