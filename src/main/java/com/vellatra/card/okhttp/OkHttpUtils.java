/*
 * Sends form POSTs and delivers parsed JSON on the main thread. PostFormBuilder collects URL, tag
 * and fields, build turns them into a Request, and RequestCall hands that Request to the single
 * shared instance. The shared instance enqueues the call on one OkHttpClient and posts the outcome
 * through a main-looper Handler. The callback order is onBefore synchronously on the calling
 * thread, then onResponse or onError, then onAfter. A call cancelled before its result is posted
 * gets neither result callback nor onAfter. When the card.server system property is set, every URL
 * keeps its path and query but takes that server's scheme, host and port.
 */
package com.vellatra.card.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.vellatra.card.okhttp.callback.JSONCallBack;

import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求: OkHttpUtils.post().url(..).tag(..).params(..).build().execute(callback)
 * 系统属性 card.server (如 http://127.0.0.1:8086) 设置时, 所有请求都发往该服务器
 */
public class OkHttpUtils {

    /**
     * Created lazily under the synchronized getInstance, so every request shares one client,
     * connection pool and handler.
     */
    private static OkHttpUtils instance;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper so callbacks can touch views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /**
     * Covers both waiting and in-flight calls. The tag is compared with equals, so it must be the
     * same object (or an equal one) passed to PostFormBuilder.tag, and it must not be null.
     */
    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    /**
     * For example, with card.server set to a server on port 8086, a URL with path /api/X.aspx
     * keeps that path and query but goes to that server's host and port. A malformed URL or
     * property makes HttpUrl.get throw while the request is built.
     */
    static HttpUrl toServer(String url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        String server = System.getProperty("card.server");
        if (server == null) {
            return httpUrl;
        }
        HttpUrl base = HttpUrl.get(server);
        return httpUrl.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    private void execute(Request request, final JSONCallBack callBack) {
        // Runs on the caller's thread before the call is queued.
        callBack.onBefore(request);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, null, e, callBack);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A body that is not a JSON object throws JSONException, which is routed to
                    // onError like a network failure. The finally block closes the response on
                    // every path.
                    deliver(call, new JSONObject(response.body().string()), null, callBack);
                } catch (Exception e) {
                    deliver(call, null, e, callBack);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliver(final Call call, final JSONObject json, final Exception e, final JSONCallBack callBack) {
        // Checked on the network thread before posting, so a cancelled call delivers nothing at
        // all, not even onAfter.
        if (call.isCanceled()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A non-null json marks success. onAfter follows in both branches.
                if (json != null) {
                    callBack.onResponse(json);
                } else {
                    callBack.onError(call, e);
                }
                callBack.onAfter();
            }
        });
    }

    public static class PostFormBuilder {
        private String url;
        private Object tag;
        /**
         * LinkedHashMap sends fields in the order they were added. A repeated key keeps its first
         * position but takes the last value.
         */
        private final Map<String, String> params = new LinkedHashMap<>();

        public PostFormBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostFormBuilder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public PostFormBuilder params(Map<String, String> params) {
            this.params.putAll(params);
            return this;
        }

        public PostFormBuilder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public RequestCall build() {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
            // The tag set here is what cancelTag later matches against. The URL is rewritten by
            // toServer when the request is built, not when it executes.
            return new RequestCall(new Request.Builder().url(toServer(url)).tag(tag).post(body.build()).build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        public void execute(JSONCallBack callBack) {
            // Every RequestCall runs through the shared singleton, so all requests use the same
            // client and dispatcher.
            getInstance().execute(request, callBack);
        }
    }
}
