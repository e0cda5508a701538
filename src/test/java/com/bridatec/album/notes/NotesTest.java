package com.bridatec.album.notes;

import static com.bridatec.album.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.album.R;
import com.bridatec.album.TestHost;
import com.bridatec.album.adapter.base.BaseListAdapter;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hdata.NotehInfo;
import com.bridatec.album.hactivity.AdvicehActivity;
import com.bridatec.album.hactivity.MsgBoardhActivity;
import com.bridatec.album.hactivity.MyFeedBackhActivity;
import com.bridatec.album.hactivity.NotepadhActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import appserver.AppServer;
import appserver.NoteApi;

/** Notepad, message board and feedback through the real screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    AppServer server;
    int userId;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        userId = server.accounts.create(true).userId;
        TestHost.app().getSharedPreferences("pre_calc", Context.MODE_PRIVATE).edit().putString(AppConfig.userId, "" + userId).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Started like a launcher; the lock screen the privacy base class asks for is left unopened. */
    static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T a = TestHost.launch(cls, intent);
        while (shadowOf(a).getNextStartedActivity() != null) ;
        return a;
    }

    static BaseListAdapter<?> data(ListView list) {
        return (BaseListAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The dialog on screen now: types text (when given) and presses a button. */
    static void answer(String text, int button) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        if (text != null) find(d.getWindow().getDecorView(), EditText.class).setText(text);
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
    }

    @Test
    public void notepadAddEditDeleteShowsTheServersNotes() throws Exception {
        NotepadhActivity a = launch(NotepadhActivity.class, new Intent());
        ListView list = a.findViewById(R.id.note_list);
        String[] texts = {"shopping list\nmilk", "second note"};
        for (int i = 0; i < 2; i++) {
            a.findViewById(R.id.toolbar_iv_right).performClick();
            answer(texts[i], DialogInterface.BUTTON_POSITIVE);
            int count = i + 1;
            waitFor(() -> data(list).getCount() == count);
        }
        assertEquals("second note", ((TextView) list.getChildAt(1).findViewById(R.id.txt_note_title)).getText().toString());

        list.performItemClick(null, 2, 0); // the older note: rows start at 1, newest first
        answer("shopping list\nbread", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> server.notes.notes.get(0).content.equals("shopping list\nbread"));
        longPress(list, 1);
        answer(null, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> server.notes.notes.size() == 1 && data(list).getCount() == 1);

        assertEquals("shopping list", ((NotehInfo) data(list).getItem(0)).getTitle());
        list.performItemClick(null, 1, 0);
        answer(null, DialogInterface.BUTTON_NEUTRAL); // delete from the edit dialog
        waitFor(() -> server.notes.notes.isEmpty() && data(list).getCount() == 0);
    }

    @Test
    public void notepadLoadsMorePagesAtTheBottomUntilTheServerHasNoMore() throws Exception {
        for (int i = 0; i < 25; i++) {
            NoteApi.Note n = new NoteApi.Note();
            n.recId = i + 1;
            n.userId = userId;
            n.title = n.content = "note " + i;
            server.notes.notes.add(n);
        }
        NotepadhActivity a = launch(NotepadhActivity.class, new Intent());
        ListView list = a.findViewById(R.id.note_list);
        waitFor(() -> data(list).getCount() == 20);
        assertFalse(list.getAdapter().isEnabled(0)); // the refresh header is no item
        list.setSelection(20); // the last row: the footer shows
        waitFor(() -> data(list).getCount() == 25);
        View footer = a.findViewById(R.id.xlistview_footer_content);
        assertEquals(View.VISIBLE, footer.getVisibility());
        list.setSelection(25);
        waitFor(() -> footer.getVisibility() == View.GONE); // page 2 is empty: load-more turns off
        assertEquals(25, data(list).getCount());

        NoteApi.Note fresh = new NoteApi.Note();
        fresh.recId = 100;
        fresh.userId = userId;
        fresh.title = "fresh";
        server.notes.notes.add(fresh);
        waitFor(() -> {
            list.scrollListBy(-1000); // back to the top
            return list.getFirstVisiblePosition() == 0;
        });
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0)); // pull the header down
        }
        waitFor(() -> data(list).getCount() == 20 && ((NotehInfo) data(list).getItem(0)).getTitle().equals("fresh"));
    }

    @Test
    public void messageBoardPostsListsAndDeletesOnlyForAdmins() throws Exception {
        MsgBoardhActivity a = launch(MsgBoardhActivity.class, new Intent());
        ListView list = a.findViewById(R.id.xlistview);
        a.findViewById(R.id.toolbar_iv_right).performClick();
        answer("  ", DialogInterface.BUTTON_POSITIVE); // empty text is refused
        assertEquals(a.getString(R.string.text_empty_hint), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.toolbar_iv_right).performClick();
        answer("hello board", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> data(list).getCount() == 1);
        assertEquals("hello board", server.notes.messages.get(0).content);

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        longPress(list, 1);
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog()); // not an admin: no delete

        server.notes.admins.add(userId);
        server.notes.messages.get(0).replyContent = "welcome";
        MsgBoardhActivity admin = launch(MsgBoardhActivity.class, new Intent());
        ListView adminList = admin.findViewById(R.id.xlistview);
        waitFor(() -> data(adminList).getCount() == 1);
        TextView reply = adminList.getChildAt(1).findViewById(R.id.txt_reply_content);
        assertEquals("welcome", reply.getText().toString());
        longPress(adminList, 1);
        answer(null, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> server.notes.messages.isEmpty() && data(adminList).getCount() == 0);
    }

    @Test
    public void adviceSubmittedShowsInMyFeedback() throws Exception {
        MyFeedBackhActivity feedback = launch(MyFeedBackhActivity.class, new Intent());
        ListView list = feedback.findViewById(R.id.listView);
        feedback.findViewById(R.id.toolbar_iv_right).performClick();
        ShadowActivity.IntentForResult started = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(114, started.requestCode);
        Intent next = started.intent;
        AdvicehActivity advice = launch(AdvicehActivity.class, next);
        advice.findViewById(R.id.btn_advice_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(advice.getString(R.string.text_empty_hint), ShadowToast.getTextOfLatestToast());
        ((EditText) advice.findViewById(R.id.edit_advice)).setText("please add folders");
        advice.findViewById(R.id.btn_advice_submit).performClick();
        waitFor(advice::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(advice).getResultCode());

        shadowOf(feedback).receiveResult(next, Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("please add folders", server.notes.advice.get(0).content);
    }
}
