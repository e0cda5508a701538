/*
 * Application subclass that publishes itself as a static instance and sets up process-wide
 * services in onCreate: crash handling, toasts, analytics pre-init, the OkGo HTTP client and
 * AppManager. Other classes, including the static fields of AppConfig, reach it through
 * getInstance, which returns null until onCreate has run.
 */
package com.bridatec.album.happlication;

import android.content.Context;
import android.content.SharedPreferences;

import com.hjq.permissions.XXPermissions;

import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;
import com.bridatec.album.hutil.AppManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import okhttp3.OkHttpClient;

import org.litepal.LitePalApplication;

public class HMyApplication extends LitePalApplication {
    private static HMyApplication instance;

    public static HMyApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Returns an empty string when no id is stored; CrashHandler reads the same entry.
     */
    public String getAccountUserId() {
        SharedPreferences sp = getSharedPreferences("pre_calc", Context.MODE_PRIVATE);
        return sp.getString(AppConfig.userId, "");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that the setup steps below, and AppConfig, can use getInstance.
        instance = this;
        XXPermissions.setScopedStorage(true);
        //异常处理
        CrashHandler crashHandler = CrashHandler.getInstance();
        // Installed early so failures in the setup steps that follow are also caught.
        crashHandler.init(getApplicationContext());

        ToastUtils.init(this);

        UMConfigure.preInit(this, null, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpHeaders headers = new HttpHeaders();
        headers.put("User-Agent", "android_cxr");
        // Every OkGo request carries the same User-Agent that CrashHandler sends, and failed
        // requests are retried up to three times.
        OkGo.getInstance().init(this).setOkHttpClient(builder.build()).setRetryCount(3).addCommonHeaders(headers);

        AppManager.getInstance().init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AppManager.getInstance().release();

    }

}
