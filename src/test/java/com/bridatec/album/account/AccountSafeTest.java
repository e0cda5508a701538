/*
 * Drives the account-and-safety screen, launched with extras saying whether a decoy account exists
 * and which phone is bound. It checks which screen and mode each row starts and which preferences
 * its switches write. The next helper pops the most recently queued started intent, so each click
 * must be checked before the next one.
 */
package com.bridatec.album.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.bridatec.album.R;
import com.bridatec.album.TestHost;
import com.bridatec.album.hactivity.AccounthAndSafeActivity;
import com.bridatec.album.hactivity.CapturehRecordActivity;
import com.bridatec.album.hactivity.CipherhDiskActivity;
import com.bridatec.album.hactivity.PhoneNumhActivity;

import org.junit.Test;

public class AccountSafeTest extends AccountTestBase {

    /**
     * Both extras are always set; hasFake false with an empty phone models an account that has no
     * decoy and no bound phone.
     */
    private AccounthAndSafeActivity launch(boolean hasFake, String phone) {
        return TestHost.launch(AccounthAndSafeActivity.class, new Intent()
                .putExtra("intent_has_fake_account", hasFake).putExtra("intent_phonenum", phone));
    }

    /**
     * Pops the next started intent and asserts its target class; with nothing started,
     * getNextStartedActivity gives null and the component lookup throws.
     */
    private static Intent next(AccounthAndSafeActivity act, Class<?> cls) {
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void rowsOpenThePasswordModesAndThePhoneBinding() {
        AccounthAndSafeActivity act = launch(true, "13812345678");
        assertEquals("13812345678", ((TextView) act.findViewById(R.id.safe_phone_num)).getText().toString());
        click(act, R.id.safe_change_pwd);
        // One password screen serves several modes, told apart by intent_type: 3 for changing the
        // password and 4 for the decoy password when a decoy exists.
        assertEquals(3, next(act, CipherhDiskActivity.class).getIntExtra("intent_type", -1));
        click(act, R.id.safe_fake_pwd);
        assertEquals(4, next(act, CipherhDiskActivity.class).getIntExtra("intent_type", -1));
        click(act, R.id.safe_phone);
        Intent phone = next(act, PhoneNumhActivity.class);
        assertEquals(0, phone.getIntExtra("intent_type", -1));
        assertEquals("13812345678", phone.getStringExtra("intent_phonenum"));
        click(act, R.id.safe_capture_record);
        next(act, CapturehRecordActivity.class);
    }

    @Test
    public void withoutADecoyItIsSetFirst() {
        AccounthAndSafeActivity act = launch(false, "");
        // With hasFake false, the row shows the label for setting a decoy password, and the same
        // row opens mode 2 instead of 4.
        assertEquals("设置伪装密码", ((TextView) act.findViewById(R.id.safe_fake_pwd_text)).getText().toString());
        click(act, R.id.safe_fake_pwd);
        assertEquals(2, next(act, CipherhDiskActivity.class).getIntExtra("intent_type", -1));
    }

    @Test
    public void switchesKeepIntruderPhotosAndShakeToLock() {
        // Camera permission is granted before launch, so the intruder-photo switch is exercised
        // with the camera allowed.
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.CAMERA);
        AccounthAndSafeActivity act = launch(true, "");
        click(act, R.id.safe_capture);
        assertTrue(prefs.getBoolean("intent_is_capture", false));
        // A second click on the same switch turns the preference back off, so the switch toggles
        // rather than only setting.
        click(act, R.id.safe_capture);
        assertFalse(prefs.getBoolean("intent_is_capture", true));
        click(act, R.id.safe_shake);
        assertTrue(prefs.getBoolean("shake_to_calc", false));
    }
}
