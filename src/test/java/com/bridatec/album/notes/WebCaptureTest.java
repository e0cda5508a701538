/*
 * Drives the in-app web screen, the help screen and the capture-record list through Robolectric
 * shadows, and checks what each one does. The web tests launch a screen with a URL extra built by
 * url(). They then feed events straight into the WebView's shadowed chrome client, view client,
 * download listener and script bridge. Results are read from views, from the WebView's user agent
 * and from the next started activity, which started() pops. The capture test writes three JPEG
 * files with matching LitePal rows, then checks the list, the image pager, single delete and
 * clear-all against both the files and the table.
 */
package com.bridatec.album.notes;

import static com.bridatec.album.notes.NotesTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridatec.album.R;
import com.bridatec.album.TestHost;
import com.bridatec.album.hactivity.AdvicehActivity;
import com.bridatec.album.hactivity.CapturehRecordActivity;
import com.bridatec.album.hactivity.GesturehImagePagerActivity;
import com.bridatec.album.hactivity.HelphAndFeedbackActivity;
import com.bridatec.album.hactivity.MsgBoardhActivity;
import com.bridatec.album.hactivity.MyFeedBackhActivity;
import com.bridatec.album.hactivity.VIPCenterhFragmentActivty;
import com.bridatec.album.hactivity.WebViewhActivity;
import com.bridatec.album.hdata.CapturehInfoDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

/** The in-app web page with its bridge, the help page, and the capture records. */
@RunWith(RobolectricTestRunner.class)
public class WebCaptureTest {

    static Intent url(String url) {
        return new Intent().putExtra("intent_url", url);
    }

    /**
     * Pops the next activity that a started, so each call consumes exactly one start; if nothing
     * was started, getNextStartedActivity returns null and this throws a NullPointerException.
     */
    static String started(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Calls a bridge method as the page's script does. */
    public static void call(Object bridge, String name, String... args) throws Exception {
        // Only methods declared on the bridge's own class are searched, so inherited methods are
        // never found. Every method with the matching name is invoked, and the strings are passed
        // in order. An overload whose parameter count differs from args would throw
        // IllegalArgumentException.
        for (java.lang.reflect.Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(bridge, (Object[]) args);
            }
        }
    }

    @Test
    public void webPageLoadsShowsProgressTitleAndGoesBackThroughHistory() throws Exception {
        // The URL carries no scheme; the assertion below expects it to be loaded as http.
        WebViewhActivity a = launch(WebViewhActivity.class, url("docs.example/rule_ys.html"));
        WebView web = a.findViewById(R.id.act_webview_main);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://docs.example/rule_ys.html", shadow.getLastLoadedUrl());
        // The user agent carries this marker while the page is on its own host. It is checked
        // again after a link to another host and after going back.
        assertTrue(web.getSettings().getUserAgentString().contains("/ddtdyy/"));

        ProgressBar progress = a.findViewById(R.id.webview_progressbar);
        // Progress below 100 is passed to the bar, and at 100 the bar is hidden.
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, progress.getProgress());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
        shadow.getWebChromeClient().onReceivedTitle(web, "Rules");
        assertEquals("Rules", ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
        // A non-web scheme is taken over by the client, which returns true. Web links to any host
        // return false and are left to the WebView.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "weixin://pay"));
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://docs.example/b.html"));
        // the user's id and token go only to the page's own host
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/"));
        // Following the other-host link strips the marker from the user agent.
        assertFalse(web.getSettings().getUserAgentString().contains("/ddtdyy/"));

        // With two history entries the WebView can go back. So onPageFinished shows the close
        // button, and the left toolbar button goes back in the WebView instead of finishing the
        // screen.
        shadow.pushEntryToHistory("http://docs.example/a.html");
        shadow.pushEntryToHistory("http://docs.example/b.html");
        shadow.getWebViewClient().onPageFinished(web, "http://docs.example/b.html");
        assertEquals(View.VISIBLE, a.findViewById(R.id.top_title_tv_close).getVisibility());
        a.findViewById(R.id.toolbar_tv_left).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        // Going back puts the marker into the user agent again and the screen stays open; only the
        // close button finishes it.
        assertTrue(web.getSettings().getUserAgentString().contains("/ddtdyy/"));
        assertFalse(a.isFinishing());
        a.findViewById(R.id.top_title_tv_close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void webBridgeAndDialogsAndDownloads() throws Exception {
        // The bridge is the object the screen registered under the name the page's script uses,
        // and call() invokes its methods by name.
        WebViewhActivity a = launch(WebViewhActivity.class, url("https://help.example/safe.html"));
        WebView web = a.findViewById(R.id.act_webview_main);
        Object bridge = shadowOf(web).getJavascriptInterface("TDYYWebView");
        // Each navigation method on the bridge starts one screen, and started() pops that start so
        // the next check sees the following one.
        call(bridge, "MsBoard");
        assertEquals(MsgBoardhActivity.class.getName(), started(a));
        call(bridge, "MsSend");
        assertEquals(AdvicehActivity.class.getName(), started(a));
        call(bridge, "MsVip");
        assertEquals(VIPCenterhFragmentActivty.class.getName(), started(a));
        // Share takes a title and a link. The chooser wraps a text intent whose text is the title
        // and the link joined by two spaces.
        call(bridge, "MsShare", "Album", "http://x.example");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Album  http://x.example",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // A one-element array lets the lambda record the answer, because the receiver passed to
        // JsResult is told the result when confirm or cancel is called.
        final boolean[] confirmed = {false};
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        // The page's confirm() reaches the chrome client; after the positive answer the result
        // must report true.
        shadowOf(web).getWebChromeClient().onJsConfirm(web, "", "sure?", result);
        NotesTest.answer(null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirmed[0]);

        // A download is handed to another app as a VIEW intent on the same URL.
        shadowOf(web).getDownloadListener().onDownloadStart("http://x.example/a.apk", "", "", "", 1);
        Intent download = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://x.example/a.apk", download.getDataString());
        // With activity checking on, a start that no activity resolves throws. The test passes
        // only if the screen handles that and keeps the page open.
        shadowOf(TestHost.app()).checkActivities(true); // no app takes the link: the page stays
        shadowOf(web).getDownloadListener().onDownloadStart("http://x.example/b.apk", "", "", "", 1);
        assertFalse(a.isFinishing());
    }

    @Test
    public void helpPageOpensMyFeedbackAndAdvice() {
        // The help screen loads the intent's URL unchanged. Its right toolbar button opens the
        // user's feedback list, and its add row opens the advice form.
        HelphAndFeedbackActivity a = launch(HelphAndFeedbackActivity.class, url("http://help.example/safe.html"));
        assertEquals("http://help.example/safe.html", shadowOf((WebView) a.findViewById(R.id.act_webview_main)).getLastLoadedUrl());
        a.findViewById(R.id.toolbar_tv_right).performClick();
        assertEquals(MyFeedBackhActivity.class.getName(), started(a));
        a.findViewById(R.id.ll_add_feedback).performClick();
        assertEquals(AdvicehActivity.class.getName(), started(a));
    }

    @Test
    public void captureRecordsListOpenDeleteAndClear() throws Exception {
        // The records point at real files in the app's capture folder, so that deletion and the
        // pager's image load can be checked on disk.
        File dir = new File(TestHost.app().getFilesDir(), "capture");
        dir.mkdirs();
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            files[i] = new File(dir, i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                // An 8x6 JPEG is enough for the pager to decode a drawable from it.
                Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            CapturehInfoDB record = new CapturehInfoDB();
            // Times of 0, 1000 and 2000 give a fixed order. The list shows the newest first, so
            // row 0 is file 2 and row 1 is file 1.
            record.setName("12" + i);
            record.setPath(files[i].getPath());
            record.setTime(1000L * i);
            record.save();
        }
        CapturehRecordActivity a = launch(CapturehRecordActivity.class, new Intent());
        ListView list = a.findViewById(R.id.capture_list);
        TextView title = a.findViewById(R.id.toolbar_title);
        // The title shows the record count through a format string, here 3.
        assertEquals(a.getString(R.string.capture_title_count, 3), title.getText().toString());
        // Idling the main looper lets work the screen posted while starting finish before any item
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        // Clicking row 1, which is file 1, opens the pager with only that file's path at position
        // 0, not the whole list.
        list.performItemClick(null, 1, 0);
        Intent pager = shadowOf(a).getNextStartedActivity();
        assertEquals(GesturehImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(files[1].getPath(), pager.getStringArrayExtra("intent_images")[0]);
        assertEquals(0, pager.getIntExtra("intent_position", -1));
        // The pager is built from that exact intent. The test waits until its image view holds a
        // drawable, and the error view must stay hidden.
        GesturehImagePagerActivity shown = Robolectric.buildActivity(GesturehImagePagerActivity.class, pager).setup().get();
        TestHost.waitFor(() -> ((ImageView) shown.findViewById(R.id.show_large_image)).getDrawable() != null);
        assertEquals(View.GONE, shown.findViewById(R.id.image_error).getVisibility());

        list.getChildAt(0).findViewById(R.id.iv_delete).performClick(); // newest first: file 2
        NotesTest.answer(null, DialogInterface.BUTTON_POSITIVE);
        // After the positive answer, the record's file is gone from disk and its row from the
        // table, and the title count drops to 2.
        assertFalse(files[2].exists());
        assertEquals(2, LitePal.order("id desc").find(CapturehInfoDB.class).size());
        assertEquals(a.getString(R.string.capture_title_count, 2), title.getText().toString());

        // Clear-all, once confirmed, removes every remaining file and row, switches the title to
        // the empty text and hides the clear button.
        a.findViewById(R.id.toolbar_tv_right).performClick();
        NotesTest.answer(null, DialogInterface.BUTTON_POSITIVE);
        assertFalse(files[0].exists() || files[1].exists());
        assertEquals(0, LitePal.order("id desc").find(CapturehInfoDB.class).size());
        assertEquals(a.getString(R.string.capture_title_empty), title.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.toolbar_tv_right).getVisibility());
    }
}
