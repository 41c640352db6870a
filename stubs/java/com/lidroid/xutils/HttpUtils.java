/* Stand-in for xUtils' HttpUtils (the library is not served by any registry): send() puts the
 * parameters in the query string, makes the request on a background thread and calls back on the
 * main thread. */
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.BackgroundRequest;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Both cache-expiry setters do nothing, and getHttpClient builds a new client on each call. send
 * URL-encodes each parameter as UTF-8 and appends it after ? or &; a null value is sent as the
 * text null. POST writes an empty body, and the response text is cast to T.
 */
public class HttpUtils {

    public HttpUtils() {
    }

    public void configCurrentHttpCacheExpiry(long expiry) {
    }

    public void configDefaultHttpCacheExpiry(long expiry) {
    }

    /** Only read for its (empty) cookie store. */
    public HttpClient getHttpClient() {
        return new DefaultHttpClient();
    }

    @SuppressWarnings("unchecked")
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params,
            final RequestCallBack<T> callBack) {
        StringBuilder query = new StringBuilder();
        for (NameValuePair pair : params.getQueryStringParams()) {
            query.append(query.length() == 0 ? "" : "&")
                    .append(URLEncoder.encode(pair.getName(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(pair.getValue()), StandardCharsets.UTF_8));
        }
        if (query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        BackgroundRequest.Body emptyBody = connection -> {
            connection.setDoOutput(true);
            connection.getOutputStream().close();
        };
        BackgroundRequest.start(method.name(), url,
                method == HttpRequest.HttpMethod.GET ? null : emptyBody,
                (status, body, error) -> {
                    if (error == null) {
                        callBack.onSuccess(new ResponseInfo<T>((T) body));
                    } else {
                        callBack.onFailure(new HttpException(error.getMessage(), error),
                                error.getMessage());
                    }
                });
    }
}
