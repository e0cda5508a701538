/*
 * Robolectric tests of the folder's file grid (PrivacyhPicDetailActivity) against the server that
 * VaultTestBase starts. Each test seeds a server folder with folder(), launches the grid with
 * open(), then drives it by clicks and checks the adapter, the server's vault and LitePal rows.
 * Activities that the grid starts do not run on their own: a test takes the intent from the
 * shadow, launches it with TestHost, and hands any result back through callOnActivityResult.
 */
package com.bridatec.album.vault;

import static com.bridatec.album.TestHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bridatec.album.R;
import com.bridatec.album.TestHost;
import com.bridatec.album.adapter.FileAdapter;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hactivity.ChoosehFolderActivity;
import com.bridatec.album.hactivity.GesturehImagePagerActivity;
import com.bridatec.album.hactivity.PrivacyhPicDetailActivity;
import com.bridatec.album.hdata.FilehInfo;
import com.bridatec.album.hdata.LoadInfohForDB;
import com.bridatec.album.hdata.UserInfo;
import com.bridatec.album.hservice.DownloadService;
import com.bridatec.album.hview.jcvideoplayer.JCVideoPlayer;
import com.bridatec.album.hview.viewpagerindicator.HackyViewPager;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

import appserver.Vault;

public class FileTest extends VaultTestBase {
    private PrivacyhPicDetailActivity files;
    private GridView grid;
    private FileAdapter adapter;

    /**
     * Creates a folder of the given type on the server and adds count items named
     * "DD.f<folderId>_<i>", with .jpg for type 0 and .mp4 otherwise. For example, folder 7 of type
     * 1 gets "DD.f7_0.mp4" first; the 65 in the call later shows as "1:05" in the grid.
     */
    private Vault.Folder folder(int type, String name, int count) {
        Vault.Folder f = server.vault.addFolder(account.userId, type, name, 0);
        for (int i = 0; i < count; i++) {
            server.vault.addItem(f, type, "DD.f" + f.folderId + "_" + i + (type == 0 ? ".jpg" : ".mp4"), "", "f" + i, 10, 65);
        }
        return f;
    }

    /**
     * The grid loads from the server asynchronously, so this waits for the expected count. That
     * count can be smaller than the number of items seeded: nextPageAtTheEndOfTheGrid seeds 25
     * items and waits for a first page of 20.
     */
    private void open(Vault.Folder f, int count) throws Exception {
        Intent intent = new Intent().putExtra("intent_title", f.name).putExtra("intent_folderid", f.folderId)
                .putExtra("intent_type", f.picType);
        files = TestHost.launch(PrivacyhPicDetailActivity.class, intent);
        grid = files.findViewById(R.id.grid_view);
        adapter = (FileAdapter) grid.getAdapter();
        waitFor(() -> adapter.getCount() == count);
    }

    /**
     * Idles the main looper after the click so that work posted by the dialog's handler runs
     * before the test asserts.
     */
    private static void positive() {
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The toolbar's left text shows the folder name, or the selection count while in edit mode.
     */
    private String title() {
        return ((TextView) files.findViewById(R.id.toolbar_tv_left)).getText().toString();
    }

    @Test
    public void selectMoveAndDelete() throws Exception {
        Vault.Folder trip = folder(0, "旅行", 3);
        open(trip, 3);
        assertEquals("旅行", title());
        // The toolbar's right icon switches the grid into selection mode, which the title change
        // on the next line confirms.
        click(files.getWindow().getDecorView(), R.id.toolbar_iv_right);
        grid.performItemClick(null, 0, 0);
        assertEquals("已选择1张照片", title());
        assertTrue(files.findViewById(R.id.tv_images_move).isEnabled());

        // move the newest to a folder made in the chooser
        int moved = adapter.getItems().get(0).getFileID();
        // The move is not carried out until the chooser returns, so the chooser is launched by
        // hand from the recorded for-result intent.
        click(files.getWindow().getDecorView(), R.id.tv_images_move);
        ShadowActivity.IntentForResult choose = shadowOf(files).getNextStartedActivityForResult();
        ChoosehFolderActivity chooser = TestHost.launch(ChoosehFolderActivity.class, choose.intent);
        android.widget.ListView folders = chooser.findViewById(R.id.folder_list);
        // The chooser lists only the trip folder at first; its toolbar button then opens a dialog
        // for naming a new folder.
        waitFor(() -> folders.getAdapter().getCount() == 1);
        click(chooser.getWindow().getDecorView(), R.id.toolbar_tv_right);
        // The dialog's views are reached through the root of its edit field.
        View dialog = latestDialog().findViewById(R.id.edit_text).getRootView();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("家庭");
        click(dialog, R.id.right);
        waitFor(() -> folders.getAdapter().getCount() == 2);
        // Position 1 is the folder just created, and picking it finishes the chooser.
        folders.performItemClick(null, 1, 1);
        assertTrue(chooser.isFinishing());
        Vault.Folder family = server.vault.folders(account.userId, 0).get(1);
        assertEquals("家庭", family.name);
        // Delivers the chooser's result under request code 104. The grid then drops the moved item
        // (3 → 2) and the server shows the item in the new folder.
        shadowOf(files).callOnActivityResult(104, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        waitFor(() -> adapter.getCount() == 2);
        assertEquals(family.folderId, server.vault.items.stream().filter(i -> i.fileId == moved).findFirst().get().folderId);
        assertEquals(Activity.RESULT_OK, shadowOf(files).getResultCode());

        // select all and delete: the space comes back, signed, into the local account row
        new UserInfo().save();
        long before = account.available;
        click(files.getWindow().getDecorView(), R.id.tv_images_select_all);
        assertEquals("已选择2张照片", title());
        // Delete opens a confirmation popup; nothing is removed until its confirm entry is
        // clicked.
        click(files.getWindow().getDecorView(), R.id.tv_images_delete);
        click(latestPopup().getContentView(), R.id.tv_action_confirm);
        waitFor(() -> adapter.getCount() == 0);
        assertTrue(server.vault.items(account.userId, trip.folderId).isEmpty());
        assertEquals(before + 20, account.available);
        // The local row updates after the server reply, so the test polls instead of asserting at
        // once.
        waitFor(() -> LitePal.findFirst(UserInfo.class).getAvailable() == account.available);
    }

    @Test
    public void downloadQueuesSelectedFiles() throws Exception {
        open(folder(0, "旅行", 3), 3);
        click(files.getWindow().getDecorView(), R.id.toolbar_iv_right);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        click(files.getWindow().getDecorView(), R.id.tv_images_upload);
        click(latestPopup().getContentView(), R.id.tv_bottom_menu_content0);
        // not on Wi-Fi: downloading needs a yes once per run
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "当前不是WiFi网络，继续下载将消耗流量，是否继续？"));
        positive();
        // The base class resets syncInProgress to false, so true here shows that the download
        // started.
        assertTrue(AppConfig.syncInProgress);
        List<LoadInfohForDB> loads = LitePal.where("loadtype = ?", "2").find(LoadInfohForDB.class);
        assertEquals(2, loads.size());
        for (LoadInfohForDB load : loads) {
            assertEquals(1, load.getStatus());
            assertFalse(load.isOnlyAppCache());
            assertTrue(load.getFilePath().startsWith(server.url() + "/file/DD."));
        }
        Intent service = shadowOf(TestHost.app()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // queued files leave edit mode
        assertEquals(View.GONE, files.findViewById(R.id.ll_images_edit_bottom_bar).getVisibility());
    }

    @Test
    public void photoOpensInPagerAndTapCloses() throws Exception {
        open(folder(0, "旅行", 3), 3);
        // Outside edit mode, a tap opens the pager over every image of the grid and starts it at
        // the tapped position.
        grid.performItemClick(null, 1, 1);
        Intent intent = shadowOf(files).getNextStartedActivity();
        String[] images = intent.getStringArrayExtra("intent_images");
        assertEquals(3, images.length);
        assertTrue(images[1].endsWith(adapter.getItems().get(1).getFileNameNew().replaceFirst(".*/", "")));
        GesturehImagePagerActivity pager = TestHost.launch(GesturehImagePagerActivity.class, intent);
        HackyViewPager view = pager.findViewById(R.id.pager);
        assertEquals(3, view.getAdapter().getCount());
        assertEquals(1, view.getCurrentItem());
        // Idling lets the pager lay out its pages before a child is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View photo = view.getChildAt(0).findViewById(R.id.show_large_image);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap. The one-second idle that
        // follows lets delayed tap handling run, which finishes the pager.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(pager.isFinishing());
    }

    @Test
    public void videoPlaysWhenLocalElseOffersDownload() throws Exception {
        // The local file is empty; only its path matters. The FilehInfo row links the server's
        // first video to it, and newest-first order puts that video at grid position 1.
        Vault.Folder videos = folder(1, "视频", 2);
        File local = new File(TestHost.app().getCacheDir(), "f0.mp4");
        local.createNewFile();
        FilehInfo row = new FilehInfo();
        row.setFolderID(videos.folderId);
        row.setFileID(server.vault.items(account.userId, videos.folderId).get(0).fileId);
        row.setDownloadPath(local.getPath());
        row.save();
        open(videos, 2);
        assertEquals("1:05", adapter.getItems().get(0).getFileSec());

        grid.performItemClick(null, 1, 1);
        Intent play = shadowOf(files).getNextStartedActivity();
        assertEquals(JCVideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("file://" + local.getPath(), play.getStringExtra("url"));
        assertNotNull(TestHost.launch(JCVideoPlayer.class, play));

        // not on the device: stored encrypted, so it is downloaded first, to the app only
        grid.performItemClick(null, 0, 0);
        assertNull(shadowOf(files).getNextStartedActivity());
        positive();
        positive();
        LoadInfohForDB load = LitePal.where("loadtype = ?", "2").findFirst(LoadInfohForDB.class);
        assertTrue(load.isOnlyAppCache());
        assertEquals(adapter.getItems().get(0).getFileID(), load.getFileID());
        // tapped again: already queued, so nothing more, and the video is not left selected
        grid.performItemClick(null, 0, 0);
        positive();
        assertFalse(adapter.getItems().get(0).isSelect());
    }

    @Test
    public void nextPageAtTheEndOfTheGrid() throws Exception {
        // 25 items give a first page of 20, whose last visible position is 19.
        open(folder(0, "旅行", 25), 20);
        waitFor(() -> grid.getLastVisiblePosition() == 19);
        // GridView keeps its scroll listener in a private field, read here by reflection.
        // Reporting SCROLL_STATE_IDLE at the end of the grid loads the remaining 5 items.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
        scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> adapter.getCount() == 25);
    }
}
