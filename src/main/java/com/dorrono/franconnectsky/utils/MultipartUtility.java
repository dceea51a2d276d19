/*
 * Builds a multipart/form-data POST by hand. The constructor opens the connection and its body
 * stream, each addFilePart appends one file section, and executeRequest writes the closing
 * boundary, sends the request and reads the status. Calls must follow that order. executeRequest
 * can run only once, because it closes the stream and disconnects.
 */
package com.dorrono.franconnectsky.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Posts files to a URL as multipart/form-data.
 */
public class MultipartUtility {

    private static final String LINE_FEED = "\r\n";
    private final String boundary = "===" + System.currentTimeMillis() + "===";
    private final HttpURLConnection connection;
    private final OutputStream outputStream;

    public MultipartUtility(String requestURL) throws IOException {
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // getOutputStream connects, so every request property must be set before this line.
        outputStream = connection.getOutputStream();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        // Guessed from the file name's extension; an unknown extension falls back to
        // application/octet-stream below.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        writeText("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_FEED
                + "Content-Type: " + (contentType == null ? "application/octet-stream" : contentType) + LINE_FEED
                + LINE_FEED);
        try (InputStream inputStream = new FileInputStream(uploadFile)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }
        // Ends the file's bytes with CRLF so the next boundary starts on its own line.
        writeText(LINE_FEED);
    }

    /**
     * Closes the request and returns 1 when the server answers 200, 0 otherwise.
     */
    public int executeRequest() throws IOException {
        writeText("--" + boundary + "--" + LINE_FEED);
        // Closing the body first lets getResponseCode send the request and read the reply.
        // Disconnect then runs even if reading the status throws.
        outputStream.close();
        try {
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK ? 1 : 0;
        } finally {
            connection.disconnect();
        }
    }

    private void writeText(String text) throws IOException {
        outputStream.write(text.getBytes("UTF-8"));
    }
}
