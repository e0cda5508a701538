// Stand-in for OkGo 3's PostRequest (com.lzy.okgo.request), written for this project: a form
// POST with the params url-encoded in the body.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.util.Map;

import okhttp3.FormBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    public PostRequest(String url) {
        super(url);
    }

    @Override
    public okhttp3.Request generateRequest() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.toMap().entrySet()) form.add(e.getKey(), e.getValue());
        return headersTo(new okhttp3.Request.Builder().url(url)).post(form.build()).build();
    }
}
