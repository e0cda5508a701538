package com.bridatec.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridatec.album.hactivity.StartForhDiskActivity;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.happlication.CrashHandler;
import com.bridatec.album.happlication.HMyApplication;
import com.bridatec.album.hdata.CapturehInfoDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsWithItsCollaboratorsAndLitePalKeepsRows() {
        assertSame(TestHost.app(), HMyApplication.getInstance());
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        CapturehInfoDB row = new CapturehInfoDB();
        row.setName("1234");
        row.setPath("/capture/1.jpg");
        row.setTime(42L);
        assertTrue(row.save());
        CapturehInfoDB found = LitePal.where("name = ?", "1234").findFirst(CapturehInfoDB.class);
        assertNotNull(found);
        assertEquals("/capture/1.jpg", found.getPath());
        assertEquals(row.getID(), found.getID());
    }

    @Test
    public void aLaunchRefusedByTheSignatureGateStartsNothing() throws Exception {
        TestHost.installDebugSignature();
        SharedPreferences prefs = TestHost.app().getSharedPreferences("pre_calc", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("key_is_agreement", true).putString(AppConfig.localPwd, "pwd").commit();
        StartForhDiskActivity start = TestHost.launch(StartForhDiskActivity.class);

        assertTrue("the debug-signed install is refused", start.isFinishing());
        assertNull(shadowOf(TestHost.app()).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(-1, prefs.getInt(AppConfig.lockTypeKey, -1));
    }
}
