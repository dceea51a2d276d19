/*
 * Runs one HTTP GET on a background thread, streams the body into a file in 16 KB chunks, and
 * reports percent progress and the outcome on the main thread. doInBackground returns null for
 * success or a message, and onPostExecute turns that into the callback's two-argument form.
 * Failures are sorted three ways: connection or read problems, file write problems, and a body
 * shorter than announced.
 */
package com.dorrono.franconnectsky.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.dorrono.franconnectsky.contants.AppConstants;
import com.dorrono.franconnectsky.contants.MsgConstants;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the company's bundle into dstPath, replacing any earlier file, and moves the progress
 * bar as a percent of the announced length. The callback gets (true, dstPath), or false and the
 * MsgConstants text of the failure.
 */
public class DownloadZipFileUtil extends AsyncTask<Void, Integer, String> {

    private final String url;
    private final String dstPath;
    private final ProgressBar progressBar;
    private final DownloadCallback callback;

    public DownloadZipFileUtil(Context context, String url, String dstPath, ProgressBar progressBar, DownloadCallback callback) {
        this.url = url;
        this.dstPath = dstPath;
        this.progressBar = progressBar;
        this.callback = callback;
    }

    // Returns null on success, else the message for the callback.
    @Override
    protected String doInBackground(Void... params) {
        InputStream input;
        long length;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(AppConstants.TIMEOUT_DOWNLOAD_REQUESTS);
            connection.setReadTimeout(AppConstants.TIMEOUT_DOWNLOAD_REQUESTS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return MsgConstants.FAILED_TO_DOWNLOAD_BUNDLE;
            }
            // getContentLengthLong gives -1 when the server sends no length, and both the progress
            // and the completeness checks below depend on that value.
            length = connection.getContentLengthLong();
            input = connection.getInputStream();
        } catch (IOException e) {
            return MsgConstants.FAILED_TO_DOWNLOAD_BUNDLE;
        }

        long total = 0;
        // FileOutputStream truncates any existing file at dstPath. Try-with-resources closes both
        // streams on every exit, including the early returns from the catches.
        try (InputStream in = input; FileOutputStream output = new FileOutputStream(dstPath)) {
            byte[] buffer = new byte[16 * 1024];
            int count;
            // readChunk wraps read failures in ReadException. Because that type subclasses
            // IOException, it has to be caught first, so a broken connection is reported as a
            // failed download and only write errors fall through to FILE_WRITE_ERROR.
            while ((count = readChunk(in, buffer)) != -1) {
                output.write(buffer, 0, count);
                total += count;
                if (length > 0) {
                    // Skipped when the length is unknown (-1) or zero, which avoids a division by
                    // zero. For 8192 of 32768 bytes this posts 25.
                    publishProgress((int) (total * 100 / length));
                }
            }
        } catch (ReadException e) {
            return MsgConstants.FAILED_TO_DOWNLOAD_BUNDLE;
        } catch (IOException e) {
            return MsgConstants.FILE_WRITE_ERROR;
        }
        // With a length of 1000 and 400 bytes read, the result is INCOMPLETE_BUNDLE. With an
        // unknown length of -1, any total passes.
        return total < length ? MsgConstants.INCOMPLETE_BUNDLE : null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressBar.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String message) {
        if (message == null) {
            callback.onDownloadZipCompleted(true, dstPath);
        } else {
            callback.onDownloadZipCompleted(false, message);
        }
    }

    // Tells a failed read from the connection apart from a failed write to the file.
    private static int readChunk(InputStream in, byte[] buffer) throws ReadException {
        try {
            return in.read(buffer);
        } catch (IOException e) {
            throw new ReadException();
        }
    }

    private static class ReadException extends IOException {
    }
}
