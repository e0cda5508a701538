package com.bridatec.album.hutil;

import android.content.Context;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.Map;

public class HttpUtils {

    /**
     * context is not used. name is appended to the fixed base URL.
     */
    public static void post(final Context context, String name, Map<String, String> parameters, final ResponseCallback callback) {
        doPost(host("https://api.example/") + name, parameters, callback);
    }

    /**
     * The setting "album.server" (a system property such as "http://127.0.0.1:8080") replaces the
     * scheme and host of an address the code names; without it the address is used as it is.
     */
    public static String host(String url) {
        String server = System.getProperty("album.server");
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("//") + 2);
        return server + (pathStart < 0 ? "/" : url.substring(pathStart));
    }
    private static void doPost(String url, Map<String, String> map, final ResponseCallback callback) {


        Request requests = OkGo.post(url);
        // map must not be null. Entries with null or empty values are not sent.
        for (String key : map.keySet()) {
            if (!TextUtils.isEmpty(map.get(key))) {
                requests.params(key, map.get(key));
            }
        }
        LogUtils.logWithTag("url",url);
        LogUtils.logWithTag("请求参数",requests.getParams().toString());
        requests.execute(new StringCallback() {

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onError(Response<String> response) {
                // This logs response.code() with an error label and hands the callback "". Callers
                // cannot tell that from an empty body.
                super.onError(response);
                LogUtils.logWithTag("返回码","error--"+response.code());
                if (callback != null) {
                    callback.onResponse("");
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                // The body from response.body() is passed to the callback as is.
                LogUtils.logWithTag("返回码",response.code()+"");
                LogUtils.logWithTag("postRequest_result", response.body());
                    if (callback != null)
                        callback.onResponse(response.body());
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                // callback may be null in every override here.
                if (callback != null) {
                    callback.onStart(request);
                }
            }
        });

    }
}
