/*
 * Tests the VIP purchase screen against the test server and payment SDK classes whose next result
 * a test can set. The catalogue loads into the first fragment's list, the footer's buy button
 * opens a popup choosing Alipay or WeChat, and each purchase creates a server order. A payment
 * stays unpaid unless the test sets the SDK result first, so each pay test buys twice: once unpaid
 * and once paid. A paid purchase finishes the screen; a WeChat answer carrying an unissued prepay
 * id, or a missing phone, completes nothing.
 */
package com.bridatec.album.account;

import static com.bridatec.album.TestHost.idle;
import static com.bridatec.album.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.bridatec.album.R;
import com.bridatec.album.TestHost;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hactivity.PhoneNumhActivity;
import com.bridatec.album.hactivity.VIPCenterhFragmentActivty;
import com.bridatec.album.hdata.UserInfo;
import com.bridatec.album.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import appserver.ProfileApi;

public class VipTest extends AccountTestBase {

    /**
     * The bound phone and the expiry flag 1 are stored before launch; the method then waits for
     * the list count of 2 + 2 that marks the loaded catalogue.
     */
    private VIPCenterhFragmentActivty open() throws Exception {
        prefs.edit().putString("phone_num", "13812345678").putInt(AppConfig.vipExpireKey, 1).commit();
        VIPCenterhFragmentActivty act = TestHost.launch(VIPCenterhFragmentActivty.class, new Intent().putExtra("intent_buy_type", 1));
        waitFor(() -> items(act).getCount() == 2 + 2);
        return act;
    }

    private static ListAdapter items(VIPCenterhFragmentActivty act) {
        // Returns null while the first fragment has no view yet.
        View page = act.fragments.get(0).getView();
        return page == null ? null : ((ListView) page.findViewById(R.id.list_view)).getAdapter();
    }

    /** Buy (the footer's button), then the pay type. */
    private static void buy(VIPCenterhFragmentActivty act, int payType) {
        ListAdapter list = items(act);
        // The footer is the last row; its view is built through the adapter and its buy button
        // clicked directly.
        list.getView(list.getCount() - 1, null, null).findViewById(R.id.buy_textview).performClick();
        idle();
        // payType is the id of the Alipay or WeChat row inside the latest popup the app showed.
        shadowOf(TestHost.app()).getLatestPopupWindow().getContentView().findViewById(payType).performClick();
        idle();
    }

    private ProfileApi.Order order(int count) throws Exception {
        // Order ids are "VO" plus 1000 + count, so the first order is VO1001 and the second
        // VO1002.
        waitFor(() -> server.profile.orders.size() == count);
        return server.profile.orders.get("VO" + (1000 + count));
    }

    @Test
    public void loadsTheCatalogue() throws Exception {
        VIPCenterhFragmentActivty act = open();
        assertEquals(View.VISIBLE, act.findViewById(R.id.act_vip_fragment_main_tabs).getVisibility());
        assertEquals("VIP月卡", ((com.bridatec.album.hdata.VipBuyInfo) items(act).getItem(1)).getVipTitle());
    }

    @Test
    public void anAlipayPurchaseStaysUnpaidUntilTheTestPaysIt() throws Exception {
        // This free space lets the refresh after payment be seen in the local UserInfo row.
        account.available = 5000;
        VIPCenterhFragmentActivty act = open();
        buy(act, R.id.ali_pay_layout);
        // The first order carries the price string 12.00.
        assertEquals("12.00", order(1).price);
        // With no result set, the payment stays unpaid; after a short sleep and a looper pass the
        // screen must still be open.
        Thread.sleep(300);
        idle();
        assertFalse(act.isFinishing());

        // The next Alipay call returns status 9000, after which the second purchase must finish
        // the screen.
        PayTask.setNextResultStatus("9000");
        buy(act, R.id.ali_pay_layout);
        order(2);
        waitFor(act::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // The expiry flag set to 1 in open is cleared to 0 by the completed payment.
        assertEquals(0, prefs.getInt(AppConfig.vipExpireKey, 1));
        // the completed payment refreshes the VIP state from the server
        waitFor(() -> LitePal.findFirst(UserInfo.class).getAvailable() == 5000);
    }

    @Test
    public void aWechatPurchaseStaysUnpaidUntilTheTestPaysIt() throws Exception {
        VIPCenterhFragmentActivty act = open();
        buy(act, R.id.wechat_pay_layout);
        ProfileApi.Order order = order(1);
        // The server's prepay id must exist before the app starts the WeChat entry screen with its
        // answer.
        waitFor(() -> order.prepayId != null);
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent answer = shadowOf(act).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // For an unpaid answer the entry screen finishes at once, and the buy screen stays open
        // after the looper runs.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
        idle();
        assertFalse(act.isFinishing());

        // Setting the next WeChat result to 0 makes the second answer count as paid.
        WXAPIFactory.setNextPayResult(0);
        buy(act, R.id.wechat_pay_layout);
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        // The entry screen must actually be built, because the recorded start alone delivers
        // nothing to the buy screen.
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(act).getNextStartedActivity()).setup();
        idle();
        assertTrue(act.isFinishing());
        assertEquals("微信支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWechatAnswerTheStandInDidNotSendCompletesNothing() throws Exception {
        VIPCenterhFragmentActivty act = open();
        buy(act, R.id.wechat_pay_layout);
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        // The copy keeps the real answer's extras but swaps in a prepay id the server never
        // issued, with error code 0; the buy screen must stay open and the expiry flag stay 1.
        Intent forged = new Intent(shadowOf(act).getNextStartedActivity())
                .putExtra("wxapi_stub_prepay_id", "wx-not-sent").putExtra("wxapi_stub_err_code", 0);
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, forged).setup().get().isFinishing());
        idle();
        assertFalse(act.isFinishing());
        assertEquals(1, prefs.getInt(AppConfig.vipExpireKey, 0));
    }

    @Test
    public void withoutABoundPhoneTheBuyLeadsToBinding() throws Exception {
        VIPCenterhFragmentActivty act = open();
        // The phone is cleared only after open, so the catalogue still loads but the buy click
        // finds no bound phone.
        prefs.edit().putString("phone_num", "").commit();
        ListAdapter list = items(act);
        list.getView(list.getCount() - 1, null, null).findViewById(R.id.buy_textview).performClick();
        answer(android.content.DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PhoneNumhActivity.class.getName(), next.getComponent().getClassName());
        // No order reaches the server when the buy is diverted to phone binding.
        assertTrue(server.profile.orders.isEmpty());
    }
}
