/* Stand-in for afinal's AjaxParams (the library is not served by any registry): string and file
 * parameters, written by FinalHttp as a form body (multipart when a file was put). */
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

    private static final String BOUNDARY = "AjaxParamsBoundary7f3a9c";

    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, File> files = new LinkedHashMap<String, File>();

    public AjaxParams() {
    }

    public void put(String key, String value) {
        // A null value is kept here and sent as the text null (a null key makes toString throw),
        // whereas afinal's AjaxParams drops any pair whose key or value is null.
        params.put(key, value);
    }

    public void put(String key, File file) throws FileNotFoundException {
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        files.put(key, file);
    }

    /** The string parameters as k=v&..., URL-encoded as UTF-8. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&")
                    .append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    /** Writes the parameters as the request body (used by FinalHttp.post). */
    public void writeTo(HttpURLConnection connection) throws IOException {
        connection.setDoOutput(true);
        if (files.isEmpty()) {
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(toString().getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        try (OutputStream out = connection.getOutputStream()) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                        + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n")
                        .getBytes(StandardCharsets.UTF_8));
            }
            for (Map.Entry<String, File> e : files.entrySet()) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                        + e.getKey() + "\"; filename=\"" + e.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                Files.copy(e.getValue().toPath(), out);
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }
}
