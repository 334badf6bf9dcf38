/*
 * Sends form POSTs to the backend. An instance is used as new HttpUtil().req(path).res(params,
 * callback). res encodes the map as UTF-8 form fields and enqueues the call on one shared OkHttp
 * client. A main-looper Handler then delivers the outcome: onSuccess(body) for HTTP 200, and
 * onError for anything else or for a transport failure.
 */
package com.drarilia.wallpaper.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Backend requests: req(path) names the API path (which may carry its own query string), res posts
 * the params form-encoded off the main thread and hands the body or the failure back on the main
 * thread.
 */
public class HttpUtil {
    //后台地址, 指向本机的后台替身; 测试可改
    public static String baseUrl = "http://127.0.0.1:8080/";
    /**
     * One client for every instance, so all requests share its connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * Bound to the main looper, so both callback methods always run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by req, which returns this so res can be chained. res reads it when it builds the URL.
     */
    private String path;

    public HttpUtil req(String path) {
        this.path = path;
        return this;
    }

    public void res(Map params, final CallBackImpl callBack) {
        StringBuilder form = new StringBuilder();
        try {
            // Each key and value is URL-encoded and joined with "&". For example, phone "138" and
            // password "a b" give "phone=138&password=a+b". HashMap gives no fixed pair order.
            for (Object key : params.keySet()) {
                Object value = params.get(key);
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(key.toString(), "UTF-8"))
                        .append("=").append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform, so in practice this can't be
            // reached.
            throw new RuntimeException(e);
        }
        Request request = new Request.Builder().url(baseUrl + path).post(RequestBody.create(FORM, form.toString())).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // String.valueOf turns a null exception message into the text "null"
                        // rather than passing null on.
                        callBack.onError(String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final int code = response.code();
                // The body is read here on OkHttp's thread, because string() performs I/O and can
                // be read only once.
                final String body = response.body().string();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only HTTP 200 counts as success. For example, a 404 reaches onError as
                        // "404 " followed by the body. Callers still check the JSON code
                        // themselves.
                        if (code == 200) {
                            callBack.onSuccess(body);
                        } else {
                            callBack.onError(code + " " + body);
                        }
                    }
                });
            }
        });
    }

    public abstract static class CallBackImpl {
        public abstract void onSuccess(String body);

        /**
         * The default just logs, so a callback that doesn't override it shows the user nothing.
         */
        public void onError(String error) {
            Log.e("HttpUtil", error);
        }
    }
}
