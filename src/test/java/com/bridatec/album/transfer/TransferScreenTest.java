/*
 * Checks the transfer screen's lists of unfinished and finished uploads against the LitePal rows
 * behind them. Each test queues upload rows through the fixture and opens the screen beside the
 * main screen. It drains the service starts this causes, so the upload service never runs. Rows
 * are then driven by clicks on the list row, the long-press menu and the clear button, and the
 * resulting status is read back from the table. Local broadcasts about a row id are sent by hand
 * to show that reports on rows the list does not hold leave it unchanged.
 */
package com.bridatec.album.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatec.album.R;
import com.bridatec.album.TestHost;
import com.bridatec.album.hactivity.MainTabhActivity;
import com.bridatec.album.hactivity.TransmithActivity;
import com.bridatec.album.hdata.LoadInfohForDB;
import com.bridatec.album.hservice.UploadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransferScreenTest {
    private TransferFixture f;
    private TransmithActivity screen;

    @After
    public void stop() {
        f.server.stop();
    }

    /** The transfer screen, started as the main screen's transfer tab starts it (beside the main screen). */
    private void openTransferTab() {
        // The main screen is launched first, so the transfer screen sits beside it as it does when
        // opened from the tab.
        TestHost.launch(MainTabhActivity.class);
        screen = TestHost.launch(TransmithActivity.class);
        // Drains every queued service start, so that later getNextStartedService calls see only
        // the starts the test itself causes.
        while (shadowOf(f.app).getNextStartedService() != null) {
            // the main screen starts the upload service on resume: not run here
        }
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * An unattached ListView creates no child rows until it is measured and laid out, and 1000 by
     * 2000 is enough room for the first row. It is called again after each click so that the row
     * reflects the adapter's latest state.
     */
    private View undoneRow() {
        ListView list = screen.findViewById(R.id.act_download_undone_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(0);
    }

    @Test
    public void oneUploadIsPausedAndResumedFromItsRow() throws Exception {
        f = new TransferFixture(1024);
        LoadInfohForDB load = f.queuedUpload(f.photo("a.jpg", Color.RED), 1);
        openTransferTab();
        // One row with status 1 counts as in progress, and the toggle then offers to pause all.
        assertEquals("进行中(1)", text(R.id.act_download_undone_num));
        assertEquals("全部暂停", text(R.id.act_download_toggle));

        // The row's action button pauses only this upload. The row becomes status 3, its path text
        // shows the paused label, and the toggle switches to start all.
        undoneRow().findViewById(R.id.load_action).performClick();
        assertEquals(3, f.row(load.getId()).getStatus());
        assertEquals("↑已暂停", ((TextView) undoneRow().findViewById(R.id.path)).getText().toString());
        assertEquals("全部开始", text(R.id.act_download_toggle));

        // A second click resumes the upload. After the dialog is confirmed, the row goes back to
        // status 1 and the upload service is started with a pause flag of 0.
        undoneRow().findViewById(R.id.load_action).performClick();
        TransferFixture.confirmDialog(); // not on wifi: allow mobile data
        assertEquals(1, f.row(load.getId()).getStatus());
        Intent started = shadowOf(f.app).getNextStartedService();
        assertEquals(UploadService.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("intent_load_pause", 0));
        assertEquals("全部暂停", text(R.id.act_download_toggle));

        // a report on a task that the list does not hold leaves its rows as they are
        LoadInfohForDB other = f.queuedUpload(f.photo("b.jpg", Color.BLUE), 1);
        // The report names the second row's id with type 1. The list's first item must still be
        // the original row afterwards.
        LocalBroadcastManager.getInstance(f.app).sendBroadcast(new Intent("com.bridatec.album .load")
                .putExtra("intent_broadcast", 1).putExtra("intent_typeid", other.getId()));
        shadowOf(Looper.getMainLooper()).idle();
        ListView undone = screen.findViewById(R.id.act_download_undone_list);
        assertEquals(load.getId(), ((LoadInfohForDB) undone.getAdapter().getItem(0)).getId());
    }

    @Test
    public void aWaitingUploadIsDeletedFromItsMenuAndFinishedOnesAreCleared() throws Exception {
        f = new TransferFixture(1024);
        LoadInfohForDB waiting = f.queuedUpload(f.photo("a.jpg", Color.RED), 1);
        // Status 6 counts as finished, so the done header shows one.
        f.queuedUpload(f.photo("b.jpg", Color.BLUE), 6);
        openTransferTab();
        assertEquals("已完成(1)", text(R.id.act_download_done_num));

        ListView undone = screen.findViewById(R.id.act_download_undone_list);
        // The long-click listener is called directly with the laid-out row. The popup it shows is
        // read from the shadow, and its delete item removes the row from the table, hiding the
        // empty unfinished section.
        undone.getOnItemLongClickListener().onItemLongClick(undone, undoneRow(), 0, 0);
        PopupWindow menu = shadowOf(f.app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.pop_delete_single_item).performClick();
        assertNull(f.row(waiting.getId()));
        assertEquals(View.GONE, screen.findViewById(R.id.act_download_undone).getVisibility());
        // a service reporting once more on the deleted row changes nothing
        LocalBroadcastManager.getInstance(f.app).sendBroadcast(new Intent("com.bridatec.album .load")
                .putExtra("intent_broadcast", 1).putExtra("intent_typeid", waiting.getId()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, undone.getAdapter().getCount());

        // Clear, once confirmed, removes every row with status 6 and hides the finished section.
        screen.findViewById(R.id.act_download_clear).performClick();
        TransferFixture.confirmDialog();
        assertEquals(View.GONE, screen.findViewById(R.id.act_download_done).getVisibility());
        assertTrue(LitePal.where("status = ?", "6").find(LoadInfohForDB.class).isEmpty());
    }
}
