/*
 * Catches uncaught exceptions for the whole process, shows a toast, posts a text crash report to a
 * remote endpoint and then ends the process. init must run first: it stores the Context used for
 * package info and preferences, and installs this singleton as the default handler while keeping
 * the previous one. On a crash, uncaughtException calls handleException. That method gathers
 * device fields into deviceInfo, and collectCrashInfo joins them with the stack traces and hands
 * the text to sendCrashReport for a background upload.
 */
package com.bridatec.album.happlication;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.hjq.toast.ToastUtils;
import com.bridatec.album.hutil.HttpUtils;
import com.bridatec.album.hutil.LogUtils;
import com.bridatec.album.hutil.SignUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler instance = new CrashHandler();
    private Context context;
    private Map<String, String> deviceInfo = new HashMap<>();
    /**
     * Formats writeTime in a Chinese year-month-day-hour-minute-second pattern, using the default
     * locale.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");

    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        return instance;
    }

    private boolean handleException(final Throwable throwable) {
        if (throwable == null) {
            return false;
        }
        new Thread() {
            @Override
            public void run() {
                // A toast needs a Looper on its thread, so this helper thread prepares one and
                // keeps looping until the process exits.
                Looper.prepare();
                ToastUtils.show("很抱歉,程序出现异常,我们将尽快处理.");
                Looper.loop();
            }

        }.start();
        collectDeviceInfo(context);
        collectCrashInfo(throwable);

        // Runs on the crashing thread; control then returns to uncaughtException, which waits and
        // exits.
        HMyApplication.getInstance().onTerminate();
        return true;
    }

    private String collectCrashInfo(Throwable throwable) {
        StringWriter stringWriter;
        PrintWriter printWriter;
        Throwable cause;
        // Report layout: one key=value line per deviceInfo entry in HashMap iteration order,
        // followed by the printed stack traces.
        StringBuffer stringBuffer = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            stringBuffer.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        stringWriter = new StringWriter();
        printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        for (cause = throwable.getCause(); cause != null; cause = cause.getCause()) {
            cause.printStackTrace(printWriter);
        }
        printWriter.close();
        stringBuffer.append(stringWriter.toString());

        sendCrashReport(stringBuffer.toString());
        // The report is already sent from here, so the return value carries nothing and the caller
        // ignores it.
        return null;
    }

    private void sendCrashReport(String error) {
        final long currentTime = new Date().getTime();
        final Map<String, String> params = new HashMap<>();
        // Reads the user id from the pre_calc preferences under the hashed key. When it is absent,
        // it stays an empty string and the token is signed with that.
        SharedPreferences sp = context.getSharedPreferences("pre_calc", Context.MODE_PRIVATE);
        String userId = sp.getString(AppConfig.userId, "");
        params.put("userid", "" + userId);
        params.put("timestamp", "" + currentTime);
        params.put("token", SignUtils.sign("" + currentTime, userId));
        params.put("error", error);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpPost httpPost = new HttpPost(HttpUtils.host("http://crash-report.example/ErrorLog.ashx"));
                    httpPost.addHeader("User-Agent", "android_cxr");
                    List<NameValuePair> formparams = new ArrayList<>();
                    for (String key : params.keySet()) {
                        // Empty values are dropped, so with no stored user the userid field is
                        // left out of the form entirely.
                        if (!TextUtils.isEmpty(params.get(key))) {
                            formparams.add(new BasicNameValuePair(key, params.get(key)));
                        }
                    }
                    LogUtils.logWithTag("url", "http://crash-report.example/ErrorLog.ashx");
                    // 只记录参数名，不把签名写进日志
                    LogUtils.logWithTag("请求参数", params.keySet().toString());
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "utf-8");
                    httpPost.setEntity(entity);
                    HttpParams httpParams = new BasicHttpParams();
                    // Only the connect timeout is set, at 10 s. The process still exits about 3 s
                    // after the crash, whether or not this request has finished.
                    HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                    HttpResponse response = new DefaultHttpClient(httpParams).execute(httpPost);
                    LogUtils.logWithTag("返回码", "" + response.getStatusLine().getStatusCode());
                } catch (Exception e) {
                    // Failures are only printed; nothing retries or rethrows.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as the literal text null.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                String writeTime = dateFormat.format(new Date());
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
                deviceInfo.put("writeTime", writeTime);
                deviceInfo.put("sdkint", "" + Build.VERSION.SDK_INT);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("HCrashHandler", "an error occured when collect package info", e);
        }
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // Reads each static field of Build by reflection. A field whose value is null
                // throws on toString, and the per-field catch lets the loop go on to the next one.
                // Keys from earlier calls stay in the map and are overwritten by name.
                deviceInfo.put(field.getName(), field.get(null).toString());
                Log.d("HCrashHandler", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e("HCrashHandler", "an error occured when collect crash info", e);
            }
        }
    }

    public void init(Context context) {
        this.context = context;
        // Keeps the previous handler so that a null throwable can still be passed on to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // handleException returns false only for a null throwable. Every other case, and a null
        // throwable with no previous handler, falls to the else branch.
        if (!handleException(e) && defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            try {
                // The 3 s pause gives the toast and upload threads time to run before the process
                // is ended.
                Thread.sleep(3000);
            } catch (InterruptedException ex) {
                Log.e("HCrashHandler", "error : ", ex);
            }
            System.exit(1);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
