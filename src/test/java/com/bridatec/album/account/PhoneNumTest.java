package com.bridatec.album.account;

import static com.bridatec.album.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.bridatec.album.R;
import com.bridatec.album.TestHost;
import com.bridatec.album.hactivity.CipherhDiskActivity;
import com.bridatec.album.hactivity.PhoneNumhActivity;
import com.bridatec.album.hutil.Md5Utils;
import com.bridatec.album.openudid.OpenUdidHelper;

import org.junit.Test;

public class PhoneNumTest extends AccountTestBase {
    private static final String PHONE = "13812345678";

    private PhoneNumhActivity launch(int type) {
        return TestHost.launch(PhoneNumhActivity.class, new Intent().putExtra("intent_type", type));
    }

    private static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    @Test
    public void logsInWithTheCodeTheServerSent() throws Exception {
        account.phone = PHONE;
        PhoneNumhActivity act = launch(2);
        type(act, R.id.editText_inputNum, PHONE);
        Button send = act.findViewById(R.id.button_sendcode);
        assertTrue(send.isEnabled());
        click(act, R.id.button_sendcode);
        waitFor(() -> server.profile.codes.containsKey(PHONE));
        // the resend waits for the countdown
        waitFor(() -> send.getText().toString().startsWith("重新发送"));
        assertFalse(send.isEnabled());

        type(act, R.id.editText_inputCode, server.profile.codes.get(PHONE));
        click(act, R.id.button_submit);
        waitFor(act::isFinishing);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(CipherhDiskActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("intent_type", -1));
        // the phone's account now belongs to this device
        assertEquals(Md5Utils.md5(OpenUdidHelper.getOpenUdid()), account.imei);
    }

    @Test
    public void withoutTheFixedPhoneSettingEveryNumberLogsInByItsCode() throws Exception {
        account.phone = "13000000000";
        account.word1 = Md5Utils.md5(Md5Utils.md5("2468")); // its own password, which the code login does not need
        server.profile.codes.put(account.phone, "246810");
        PhoneNumhActivity act = launch(2);
        type(act, R.id.editText_inputNum, account.phone);
        type(act, R.id.editText_inputCode, "246810");
        click(act, R.id.button_submit);
        waitFor(act::isFinishing);
    }

    @Test
    public void bindsThePhoneToTheAccount() throws Exception {
        PhoneNumhActivity act = launch(0);
        server.profile.codes.put(PHONE, "246810");
        type(act, R.id.editText_inputNum, PHONE);
        type(act, R.id.editText_inputCode, "246810");
        click(act, R.id.button_submit);
        waitFor(act::isFinishing);
        assertEquals(PHONE, account.phone);
        assertEquals(PHONE, prefs.getString("phone_num", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals(PHONE, shadowOf(act).getResultIntent().getStringExtra("intent_phonenum"));
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        PhoneNumhActivity act = launch(0);
        server.profile.codes.put(PHONE, "246810");
        type(act, R.id.editText_inputNum, PHONE);
        type(act, R.id.editText_inputCode, "111111");
        click(act, R.id.button_submit);
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertFalse(act.isFinishing());
        assertEquals("", account.phone);
    }

    @Test
    public void anUnboundPhoneGetsNoLoginCode() throws Exception {
        PhoneNumhActivity act = launch(2);
        type(act, R.id.editText_inputNum, "13900000000");
        click(act, R.id.button_sendcode);
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertFalse(server.profile.codes.containsKey("13900000000"));
    }
}
