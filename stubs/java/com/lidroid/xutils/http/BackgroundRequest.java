/* Helper shared by the stand-ins for xUtils' HttpUtils and afinal's FinalHttp (neither library is
 * served by any registry): runs one HttpURLConnection request on a background thread and reports
 * the outcome on the main thread. */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class BackgroundRequest {

    /** Writes the request body (and its headers); null means no body. */
    public interface Body {
        void write(HttpURLConnection connection) throws IOException;
    }

    /** Called on the main thread; error is null exactly when the status was 2xx. */
    public interface Listener {
        void done(int status, String body, IOException error);
    }

    private BackgroundRequest() {
    }

    public static void start(final String method, final String url, final Body body,
            final Listener listener) {
        new Thread(() -> {
            int status = 0;
            String text = null;
            IOException error = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                if (body != null) {
                    body.write(connection);
                }
                status = connection.getResponseCode();
                if (status / 100 == 2) {
                    try (InputStream in = connection.getInputStream()) {
                        text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                } else {
                    error = new IOException("HTTP " + status);
                }
            } catch (IOException e) {
                status = 0;
                error = e;
            }
            final int s = status;
            final String t = text;
            final IOException e = error;
            new Handler(Looper.getMainLooper()).post(() -> listener.done(s, t, e));
        }).start();
    }
}
