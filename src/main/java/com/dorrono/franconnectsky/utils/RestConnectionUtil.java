/*
 * Each call builds a fresh AsyncTask that opens the connection and maps the status code to either
 * the UTF-8 body or a fixed message. It then hands the pair to the listener from onPostExecute on
 * the main thread. The response string is therefore either content or user-facing text, and only
 * the Boolean tells the two apart. The Context given to the constructor is not kept.
 */
package com.dorrono.franconnectsky.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.dorrono.franconnectsky.contants.AppConstants;
import com.dorrono.franconnectsky.contants.MsgConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Sends GET and POST requests off the main thread and answers on the main thread: the body and
 * true for HTTP 200, otherwise the user-facing MsgConstants text and false.
 */
public class RestConnectionUtil {

    public interface ResponseListener {
        void onResponse(String response, Boolean isSuccess);
    }

    public RestConnectionUtil(Context context) {
    }

    public void getRequest(String url, ResponseListener listener) {
        request("GET", url, listener);
    }

    public void postRequest(String url, ResponseListener listener) {
        request("POST", url, listener);
    }

    private void request(final String method, final String url, final ResponseListener listener) {
        new AsyncTask<Void, Void, String>() {
            // Set in doInBackground and read in onPostExecute. AsyncTask runs the second only
            // after the first finishes, so the main thread sees the value the worker wrote. It
            // stays false on every path except HTTP 200.
            boolean isSuccess;

            @Override
            protected String doInBackground(Void... params) {
                // The timeout catch must stay ahead of the IOException catch, because
                // SocketTimeoutException is a subclass and would otherwise be unreachable.
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(AppConstants.TIMEOUT_ALL_REQUESTS);
                    connection.setReadTimeout(AppConstants.TIMEOUT_ALL_REQUESTS);
                    // Status codes 404, 500 and 503 get their own messages. Any other code, such
                    // as 400 or 401, falls to ERROR_MSG_OTHER with isSuccess left false.
                    switch (connection.getResponseCode()) {
                        case HttpURLConnection.HTTP_OK:
                            isSuccess = true;
                            return readBody(connection.getInputStream());
                        case HttpURLConnection.HTTP_NOT_FOUND:
                            return MsgConstants.ERROR_MSG_404;
                        case HttpURLConnection.HTTP_INTERNAL_ERROR:
                            return MsgConstants.ERROR_MSG_500;
                        case HttpURLConnection.HTTP_UNAVAILABLE:
                            return MsgConstants.ERROR_MSG_503;
                        default:
                            return MsgConstants.ERROR_MSG_OTHER;
                    }
                } catch (SocketTimeoutException e) {
                    return MsgConstants.ERROR_CONNECION_TIMEOUT;
                } catch (IOException e) {
                    return MsgConstants.ERROR_MSG_OTHER;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                listener.onResponse(result, isSuccess);
            }
        }.execute();
    }

    private static String readBody(InputStream stream) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        try {
            while ((length = stream.read(buffer)) != -1) {
                body.write(buffer, 0, length);
            }
        } finally {
            stream.close();
        }
        // The body is decoded as UTF-8 whatever charset the server declares.
        return body.toString("UTF-8");
    }
}
