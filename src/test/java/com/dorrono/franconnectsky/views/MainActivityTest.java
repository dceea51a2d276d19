/*
 * Checks that the main screen unpacks the bundle zip saved under zipPath into the files folder,
 * loads its index.html in the WebView and appends notification data to that page's URL. loadedUrl
 * builds the activity with the given intent and reads the last URL loaded by the first child of
 * the content view, which is taken here to be the WebView.
 */
package com.dorrono.franconnectsky.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.dorrono.franconnectsky.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private String loadedUrl(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void showsSavedBundleAndHandsOnNotificationData() throws Exception {
        File zip = new File(context.getFilesDir(), "data.zip");
        // A one-entry zip is enough, since the screen needs index.html at the zip's root, which is
        // where StubServer's bundle zip also puts it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<p>bundle</p>".getBytes(StandardCharsets.UTF_8));
        }
        AppUtils.saveKey(context, "zipPath", zip.getPath());
        File index = new File(context.getFilesDir(), "data/index.html");

        // The zip must be extracted to data/ under the files folder and then deleted.
        assertEquals("file://" + index.getPath(), loadedUrl(new Intent(context, MainActivity.class)));
        assertTrue(index.isFile());
        assertFalse(zip.exists());

        // The second launch finds no zip and must load the page already extracted. The extra is
        // appended after a question mark exactly as given, which yields index.html?&message=Hi.
        Intent notification = new Intent(context, MainActivity.class).putExtra("notification_data", "&message=Hi");
        assertEquals("file://" + index.getPath() + "?&message=Hi", loadedUrl(notification));
    }
}
