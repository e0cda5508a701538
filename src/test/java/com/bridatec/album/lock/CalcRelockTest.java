package com.bridatec.album.lock;

import static com.bridatec.album.lock.LockTest.enter;
import static com.bridatec.album.lock.LockTest.hash;
import static com.bridatec.album.TestHost.idle;
import static com.bridatec.album.lock.LockTest.key;
import static com.bridatec.album.lock.LockTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.album.R;
import com.bridatec.album.TestHost;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hactivity.CalchActivity;
import com.bridatec.album.hactivity.CipherhDiskActivity;
import com.bridatec.album.hactivity.MainTabhActivity;
import com.bridatec.album.hactivity.WebViewhActivity;
import com.bridatec.album.hdata.CapturehInfoDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CalcRelockTest.JpegCamera.class)
public class CalcRelockTest {

    /** The host's front camera: takes a small real JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = TestHost.app().getSharedPreferences("pre_calc", Context.MODE_PRIVATE);
        prefs.edit().putString(AppConfig.localPwd, hash("1234")).putString(AppConfig.userIdTrue, "7")
                .putString(AppConfig.userId, "7").putBoolean(AppConfig.calcFirstKey, true).commit();
        AppConfig.privacyChecked = true;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void calculatorCalculatesAndOpensWithThePassword() {
        Activity calc = TestHost.launch(CalchActivity.class);
        key(calc, "calc_1");
        key(calc, "calc_2");
        key(calc, "calc_add");
        key(calc, "calc_3");
        key(calc, "calc_mul");
        key(calc, "calc_2");
        key(calc, "calc_ok");
        assertEquals("30", text(calc, R.id.textView));
        assertEquals("12+3×2=30", text(calc, R.id.pwd_view));
        key(calc, "calc_div");
        key(calc, "calc_0");
        key(calc, "calc_ok");
        assertEquals(calc.getString(R.string.calc_error), text(calc, R.id.textView));
        ListView history = calc.findViewById(R.id.calc_history);
        assertEquals(2, history.getAdapter().getCount());
        enter(calc, "1234");
        assertTrue(calc.isFinishing());
        assertEquals(MainTabhActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void calculatorKeepsTheGateAndItsFirstTip() {
        prefs.edit().putBoolean(AppConfig.calcFirstKey, false).commit();
        Activity calc = TestHost.launch(CalchActivity.class);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertTrue(prefs.getBoolean(AppConfig.calcFirstKey, false));
        enter(calc, "9999");
        assertEquals(1, prefs.getInt(AppConfig.wrongCountKey, 0));
    }

    @Test
    public void returnToForegroundOpensTheLockOfTheLockType() throws Exception {
        prefs.edit().putInt(AppConfig.lockTypeKey, 1).commit();
        ActivityController<WebViewhActivity> c = Robolectric.buildActivity(WebViewhActivity.class).setup();
        started();
        c.pause().stop();
        c.start();
        assertEquals(CalchActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void backOnTheMainScreenOpensTheLock() throws Exception {
        ActivityController<MainTabhActivity> c = Robolectric.buildActivity(MainTabhActivity.class).setup();
        started();
        c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(CipherhDiskActivity.class.getName(), started().getComponent().getClassName());
        assertFalse(c.get().isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void shakeOpensTheLock() throws Exception {
        prefs.edit().putBoolean("shake_to_calc", true).commit();
        SensorManager sm = (SensorManager) TestHost.app().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(sensor);
        Robolectric.buildActivity(WebViewhActivity.class).setup();
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{0, 0, 0}).build());
        Thread.sleep(150);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{30, 30, 30}).build());
        assertEquals(CipherhDiskActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordTakesAnIntruderPhoto() throws Exception {
        prefs.edit().putBoolean("intent_is_capture", true).commit();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Activity lock = TestHost.launch(CipherhDiskActivity.class);
        enter(lock, "9090");
        List<CapturehInfoDB> rows = null;
        for (int i = 0; i < 250; i++) {
            Thread.sleep(20);
            idle();
            rows = LitePal.where().find(CapturehInfoDB.class);
            if (!rows.isEmpty()) break;
        }
        assertEquals(1, rows.size());
        assertEquals("9090", rows.get(0).getName());
        assertTrue(new File(rows.get(0).getPath()).getParent().equals(new File(AppConfig.captureDir).getPath()));
        assertTrue(new File(rows.get(0).getPath()).length() > 0);
    }
}
