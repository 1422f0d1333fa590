/*
 * Stand-in for Fast Android Networking's request (see AndroidNetworking): POSTs its JSON body on a
 * background thread and answers the listener on the main thread; an HTTP error status, a network
 * failure or a reply that is not a JSON object reaches onError.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ANRequest {

    private final String url;
    private final JSONObject body;

    private ANRequest(String url, JSONObject body) {
        this.url = url;
        this.body = body;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        // Each call starts its own new thread in this stub, rather than running on a shared pool
        // of worker threads as the library does.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject reply = new JSONObject(post());
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(reply);
                        }
                    });
                } catch (final Exception e) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e instanceof ANError ? (ANError) e : new ANError(e));
                        }
                    });
                }
            }
        }).start();
    }

    private String post() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            int status = connection.getResponseCode();
            if (status >= 400)
                throw new ANError("HTTP " + status + " from " + url);
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1)
                    reply.write(buffer, 0, read);
            }
            return reply.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public static class PostRequestBuilder {

        private final String url;
        private JSONObject body = new JSONObject();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject body) {
            this.body = body;
            return this;
        }

        /**
         * The priority argument is ignored in this stub, so requests are not ordered by it, unlike
         * Fast Android Networking, which uses priority to order its queued requests.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, body);
        }
    }
}
