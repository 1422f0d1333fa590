/*
 * Streams a multipart/form-data body straight into an HttpURLConnection as parts are added. The
 * constructor opens the connection and its output stream. addFormField and addFilePart then each
 * write one boundary-delimited part through write. Last, finish writes the closing boundary,
 * checks the status and reads the reply. Calls must keep that order, and an instance serves a
 * single request, since finish closes the stream. The charset passed in encodes everything written
 * and decodes the reply.
 */
package com.ixvator.network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a multipart/form-data POST: form fields and files, then finish() returns the reply body.
 */
public class MultipartUtility {

    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // The boundary is the current millisecond count between "===" markers. Each part starts
        // with "--===<millis>===" and the body ends with "--===<millis>===--".
        boundary = "===" + System.currentTimeMillis() + "===";
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // getOutputStream connects, and HttpURLConnection rejects request properties set after
        // connecting, so every setting must stay above this line.
        outputStream = httpConn.getOutputStream();
    }

    public void addFormField(String name, String value) throws IOException {
        // Layout of a part: the boundary line, a disposition naming the field, a text content
        // type, a blank line, the value, then CRLF.
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED
                + "Content-Type: text/plain; charset=" + charset + LINE_FEED + LINE_FEED
                + value + LINE_FEED);
    }

    public void addFilePart(String fieldName, String path) throws IOException {
        File uploadFile = new File(path);
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + uploadFile.getName() + "\"" + LINE_FEED
                + "Content-Type: application/octet-stream" + LINE_FEED + LINE_FEED);
        // The header is already written by now. A path that can't be opened throws here and leaves
        // a half-written part in the body. The file is copied 4096 bytes at a time.
        try (InputStream inputStream = new FileInputStream(uploadFile)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1)
                outputStream.write(buffer, 0, bytesRead);
        }
        // This CRLF ends the raw file bytes so that the next boundary starts on its own line.
        write(LINE_FEED);
    }

    /**
     * Closes the request and returns the reply body; a reply other than HTTP 200 throws.
     */
    public String finish() throws IOException {
        write("--" + boundary + "--" + LINE_FEED);
        outputStream.close();
        // getResponseCode blocks until the server answers the body just closed.
        int status = httpConn.getResponseCode();
        // Only 200 passes. Any other status, even another 2xx, throws before the reply is read.
        if (status != HttpURLConnection.HTTP_OK)
            throw new IOException("Server returned status: " + status);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream inputStream = httpConn.getInputStream()) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1)
                reply.write(buffer, 0, bytesRead);
        } finally {
            // Disconnecting in finally releases the connection even when reading the reply throws.
            httpConn.disconnect();
        }
        return reply.toString(charset);
    }

    private void write(String text) throws IOException {
        outputStream.write(text.getBytes(charset));
    }
}
