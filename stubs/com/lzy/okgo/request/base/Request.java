// Stand-in for OkGo 3's Request (com.lzy.okgo.request.base), written for this project: collects
// url, params and headers, and runs the call through the OkHttp client set on OkGo, delivering
// the callbacks on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final HttpParams params = new HttpParams();
    protected final HttpHeaders headers = new HttpHeaders();

    protected Request(String url) {
        this.url = url;
        headers.putAll(OkGo.getInstance().getCommonHeaders());
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public HttpParams getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    /** The OkHttp request for this url, params and headers. */
    public abstract okhttp3.Request generateRequest();

    protected okhttp3.Request.Builder headersTo(okhttp3.Request.Builder builder) {
        for (Map.Entry<String, String> e : headers.toMap().entrySet()) builder.header(e.getKey(), e.getValue());
        return builder;
    }

    /** Runs the request on OkHttp's threads; IO failures are retried OkGo.getRetryCount() times. */
    public void execute(final Callback<T> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onStart(this));
        final int retries = OkGo.getInstance().getRetryCount();
        OkGo.getInstance().getOkHttpClient().newCall(generateRequest()).enqueue(new okhttp3.Callback() {
            private int attempt;

            @Override
            public void onFailure(Call call, IOException e) {
                // Every IOException is retried here, while OkGo 3 retries a failed call only for a
                // SocketTimeoutException.
                if (attempt++ < retries && !call.isCanceled()) {
                    call.clone().enqueue(this);
                } else {
                    deliver(callback, Response.error(-1, e));
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                int code = raw.code();
                try {
                    // Any status outside 200 to 299 becomes an error here; OkGo 3 fails only 404
                    // and codes from 500 up, and passes other answers to convertResponse.
                    if (!raw.isSuccessful()) throw new IOException("HTTP " + code + " " + raw.message());
                    deliver(callback, Response.success(callback.convertResponse(raw), code));
                } catch (Throwable t) {
                    deliver(callback, Response.error(code, t));
                } finally {
                    raw.close();
                }
            }
        });
    }

    private void deliver(Callback<T> callback, Response<T> response) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (response.isSuccessful()) callback.onSuccess(response);
            else callback.onError(response);
            callback.onFinish();
        });
    }
}
