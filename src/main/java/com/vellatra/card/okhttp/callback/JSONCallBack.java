package com.vellatra.card.okhttp.callback;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 请求回调, 都在主线程执行: onBefore, 然后 onResponse 或 onError, 最后 onAfter
 */
public abstract class JSONCallBack {

    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(JSONObject response);
}
