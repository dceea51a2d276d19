/*
 * Builds a WebView as the whole content view, with JavaScript, file access and DOM storage
 * enabled. It then extracts the saved zip if that zip is still present, and loads index.html from
 * the extracted folder.
 */
package com.dorrono.franconnectsky.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrono.franconnectsky.utils.AppUtils;
import com.dorrono.franconnectsky.utils.WebViewUtils;

import java.io.File;
import java.io.IOException;

/**
 * Main screen: shows the bundle that DownloadActivity saved under zipPath. The zip is extracted
 * into files/data, where unzip deletes it, so a later start with the same version loads the
 * folder already there. A notification's data reaches the page as the URL's query.
 */
public class MainActivity extends Activity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());

        File bundleDir = new File(getFilesDir(), "data");
        String zipPath = AppUtils.getKey(this, "zipPath");
        // When the zip is already gone, the folder from an earlier start is loaded as it is. A
        // failed unzip is only logged, and the page still loads from whatever is in data.
        if (new File(zipPath).exists()) {
            try {
                WebViewUtils.unzip(zipPath, bundleDir.getPath() + "/");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String url = "file://" + bundleDir.getPath() + "/index.html";
        String notificationData = getIntent().getStringExtra("notification_data");
        if (notificationData != null && notificationData.length() > 0) {
            // The extra is appended verbatim, so notification data of "&message=Hi&id=7" gives
            // index.html?&message=Hi&id=7.
            url = url + "?" + notificationData;
        }
        webView.loadUrl(url);
    }
}
