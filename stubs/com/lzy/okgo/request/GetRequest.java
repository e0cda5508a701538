// Stand-in for OkGo 3's GetRequest (com.lzy.okgo.request), written for this project: a GET with
// the params appended to the query string.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.util.Map;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    public okhttp3.Request generateRequest() {
        HttpUrl.Builder target = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.toMap().entrySet()) target.addQueryParameter(e.getKey(), e.getValue());
        return headersTo(new okhttp3.Request.Builder().url(target.build())).get().build();
    }
}
