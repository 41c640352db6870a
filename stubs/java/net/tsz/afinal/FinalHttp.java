/* Stand-in for afinal's FinalHttp (the library is not served by any registry): makes the request
 * on a background thread; onStart, then onSuccess (body text, 2xx) or onFailure (errorNo = HTTP
 * status, 0 for an I/O error) run on the main thread. */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.http.BackgroundRequest;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {

    public FinalHttp() {
    }

    public void get(String url, AjaxCallBack<Object> callBack) {
        run("GET", url, null, callBack);
    }

    public void get(String url, AjaxParams params, AjaxCallBack<Object> callBack) {
        String query = params.toString();
        if (!query.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        run("GET", url, null, callBack);
    }

    public void post(String url, AjaxParams params, AjaxCallBack<Object> callBack) {
        run("POST", url, params::writeTo, callBack);
    }

    private static void run(String method, String url, BackgroundRequest.Body body,
            final AjaxCallBack<Object> callBack) {
        new Handler(Looper.getMainLooper()).post(callBack::onStart);
        BackgroundRequest.start(method, url, body, (status, text, error) -> {
            if (error == null) {
                callBack.onSuccess(text);
            } else {
                callBack.onFailure(error, status, error.getMessage());
            }
        });
    }
}
