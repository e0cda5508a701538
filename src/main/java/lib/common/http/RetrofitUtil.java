package lib.common.http;

import com.lzy.okgo.OkGo;

import java.io.IOException;

import okhttp3.Cache;

/**
 * Helpers for the HTTP client the app's requests go through.
 */
public class RetrofitUtil {
    private static final RetrofitUtil instance = new RetrofitUtil();

    public static RetrofitUtil getInstance() {
        return instance;
    }

    /** Empties the client's response cache, if it keeps one. */
    public void clearCache() {
        Cache cache = OkGo.getInstance().getOkHttpClient().cache();
        if (cache != null) {
            try {
                cache.evictAll();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
