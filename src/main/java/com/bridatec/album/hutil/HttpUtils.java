package com.bridatec.album.hutil;

import android.content.Context;
import android.text.TextUtils;

import b.d.a.a_2;
import b.d.a.d.c_2;
import b.d.a.j.e_2;
import b.d.a.k.c.d_2;

import java.util.Map;

public class HttpUtils {

    /**
     * context is not used. name is appended to the fixed base URL.
     */
    public static void post(final Context context, String name, Map<String, String> parameters, final ResponseCallback callback) {
        doPost("https://api.example/" + name, parameters, callback);
    }
    private static void doPost(String url, Map<String, String> map, final ResponseCallback callback) {


        d_2 requests = a_2.m(url);
        // map must not be null. Entries with null or empty values are not sent.
        for (String key : map.keySet()) {
            if (!TextUtils.isEmpty(map.get(key))) {
                requests.params(key, map.get(key));
            }
        }
        LogUtils.logWithTag("url",url);
        LogUtils.logWithTag("请求参数",requests.getParams().toString());
        requests.execute(new c_2() {

            @Override
            public void d() {
                super.d();
            }

            @Override
            public void b(e_2<String> response) {
                // This logs response.b() with an error label and hands the callback "". Callers
                // cannot tell that from an empty body.
                super.b(response);
                LogUtils.logWithTag("返回码","error--"+response.b());
                if (callback != null) {
                    callback.onResponse("");
                }
            }

            @Override
            public void c(e_2<String> response) {
                // The body from response.a() is passed to the callback as is.
                LogUtils.logWithTag("返回码",response.b()+"");
                LogUtils.logWithTag("postRequest_result", response.a());
                    if (callback != null)
                        callback.onResponse(response.a());
            }

            @Override
            public void e(d_2<String, ? extends d_2> request) {
                super.e(request);
                // callback may be null in every override here.
                if (callback != null) {
                    callback.onStart(request);
                }
            }
        });

    }
}
