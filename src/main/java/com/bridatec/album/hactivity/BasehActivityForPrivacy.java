/*
 * Adds a lock-screen jump and shake detection to the base activity. Unless the static
 * mIsPausePrivate flag is set, forPrivacy opens one of two lock activities, chosen by the
 * lockTypeKey preference, whenever a user id is stored. The accelerometer listener is registered
 * in onResume only while the shake_to_calc preference is on. A shake whose computed speed reaches
 * SPEED_SHRESHOLD calls forPrivacy directly.
 */
package com.bridatec.album.hactivity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.bridatec.album.happlication.AppConfig;

/**
 * 支持隐私锁屏跳转和摇一摇检测的基类Activity
 */
public class BasehActivityForPrivacy extends BasehActivity implements SensorEventListener {

    // 摇晃检测---检测的时间间隔
    private static final int UPTATE_INTERVAL_TIME = 100;
    // 摇晃检测---手机上一个位置时重力感应坐标
    private float lastX;
    /**
     * Together with lastX, the last accepted reading; all start at 0, so the first sample's delta
     * is the whole reading.
     */
    private float lastY;
    private float lastZ;
    // 摇晃检测---上次检测的时间
    private long lastUpdateTime;
    /**
     * Minimum speed that counts as a shake; it is static, so raising it for one brand in onCreate
     * affects every later instance.
     */
    private static int SPEED_SHRESHOLD = 1000;
    /**
     * Null if the service is unavailable, in which case sensor stays null and onResume registers
     * no listener.
     */
    private SensorManager sensorManager;
    private Sensor sensor;

    @Override
    public void forPrivacy() {
        super.forPrivacy();

        if (mIsPausePrivate) {
            return;
        }

        if (!TextUtils.isEmpty(mUserId)) {
            Intent intent = new Intent();
            // A lockTypeKey of 0, the default, opens CipherhDiskActivity; any other value opens
            // CalchActivity.
            if (mPreferences.getInt(AppConfig.lockTypeKey, 0) == 0) {
                intent.setClass(mContext,CipherhDiskActivity.class);
            } else {
                intent.setClass(mContext,CalchActivity.class);
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // special fix for oppo
        if (Build.BRAND.toLowerCase().contains("oppo")) {
            // The brand check ignores case because the brand is lowercased first.
            SPEED_SHRESHOLD = 2000;
        }

        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on each resume, so turning the preference on or off takes effect when the
        // activity returns.
        if (mPreferences.getBoolean("shake_to_calc", false)) {
            //加速度感应器
            if (sensor != null) {
                sensorManager.registerListener(this, sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        } else {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentUpdateTime = System.currentTimeMillis();
        long timeInterval = currentUpdateTime - lastUpdateTime;
        // Samples less than 100 ms after the last accepted one are dropped without updating lastX,
        // lastY or lastZ.
        if (timeInterval < UPTATE_INTERVAL_TIME)
            return;
        lastUpdateTime = currentUpdateTime;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;

        // Change magnitude divided by elapsed milliseconds, times 10000; a change of 15 over 100
        // ms gives 15 / 100 * 10000 = 1500, a shake at the default 1000 threshold but not at 2000.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                * deltaZ)
                / timeInterval * 10000;
        // 达到速度阈值时触发
        if (speed >= SPEED_SHRESHOLD) {
            // Calls forPrivacy directly, bypassing the once-per-foreground guard in onStart.
            forPrivacy();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
