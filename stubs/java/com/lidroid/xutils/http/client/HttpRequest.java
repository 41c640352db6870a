/* Stand-in for xUtils' HttpRequest (the library is not served by any registry): only holds the
 * HttpMethod enum. */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
