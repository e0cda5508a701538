package com.bridatec.album.vault;

import static com.bridatec.album.TestHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.bridatec.album.R;
import com.bridatec.album.TestHost;
import com.bridatec.album.adapter.FolderAdapter;
import com.bridatec.album.hactivity.AlbumImagehGridActivity;
import com.bridatec.album.hactivity.ImageFilterhCropActivity;
import com.bridatec.album.hactivity.MainTabhActivity;
import com.bridatec.album.hactivity.PrivacyhFolderActivity;
import com.bridatec.album.hactivity.PrivacyhPicDetailActivity;
import com.bridatec.album.hactivity.VIPCenterhFragmentActivty;
import com.bridatec.album.hutil.CryptoUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import appserver.Vault;

public class FolderTest extends VaultTestBase {
    private PrivacyhFolderActivity folders;
    private ListView list;
    private FolderAdapter adapter;

    private void open() throws Exception {
        MainTabhActivity main = TestHost.launch(MainTabhActivity.class);
        folders = (PrivacyhFolderActivity) main.getCurrentActivity();
        list = folders.findViewById(R.id.listView);
        adapter = (FolderAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> adapter.getCount() > 0 && list.getChildCount() > adapter.getCount());
    }

    private Vault.Folder serverFolder(int i) {
        return server.vault.folders(account.userId, 0).get(i);
    }

    /** Opens the menu of the row and clicks one of its items. */
    private void menu(int row, int item) {
        click(list.getChildAt(row + 1), R.id.rl_folder_content);
        click(latestPopup().getContentView(), item);
    }

    /** Types name into the open folder-name dialog and confirms. */
    private static void name(String name) {
        View dialog = latestDialog().findViewById(R.id.edt_folder_name).getRootView();
        ((EditText) dialog.findViewById(R.id.edt_folder_name)).setText(name);
        click(dialog, R.id.txt_sure);
    }

    private void search(String text) throws Exception {
        ((EditText) folders.findViewById(R.id.edit_search)).setText(text);
        waitFor(() -> adapter.getItems().stream().allMatch(f -> f.getFolderName().contains(text)));
    }

    @Test
    public void listCreateSearchRenameDelete() throws Exception {
        open();
        assertEquals("默认文件夹", adapter.getItems().get(0).getFolderName());
        assertEquals(serverFolder(0).folderId, folders.getSharedPreferences("pre_calc", Context.MODE_PRIVATE).getInt("pic_folderid", 0));
        search("默认");
        search("");

        click(folders.getWindow().getDecorView(), R.id.toolbar_tv_right);
        name("旅行");
        waitFor(() -> adapter.getCount() == 2);
        assertEquals("旅行", serverFolder(1).name);
        // the search covers the list as the server last gave it
        search("旅");
        assertEquals(1, adapter.getCount());
        search("");
        waitFor(() -> adapter.getCount() == 2 && list.getChildCount() == 3);

        // the default folder offers no delete
        click(list.getChildAt(1), R.id.rl_folder_content);
        assertEquals(View.GONE, latestPopup().getContentView().findViewById(R.id.tv_delete_folder).getVisibility());
        latestPopup().dismiss();

        menu(1, R.id.tv_edit_folder_name);
        name("旅行2019");
        waitFor(() -> "旅行2019".equals(adapter.getItems().get(1).getFolderName()));
        assertEquals("旅行2019", serverFolder(1).name);

        // a folder with files is refused with the server's reason
        server.vault.addItem(serverFolder(1), 0, "DD.a.jpg", "", "a.jpg", 1, 0);
        menu(1, R.id.tv_delete_folder);
        waitFor(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(R.id.edt_folder_name) == null);
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "文件夹不为空，请先删除或移出其中的文件"));
        latestDialog().dismiss();
        server.vault.items.clear();
        menu(1, R.id.tv_delete_folder);
        waitFor(() -> adapter.getCount() == 1);
        assertEquals(1, server.vault.folders(account.userId, 0).size());

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent files = shadowOf(folders).getNextStartedActivity();
        assertEquals(PrivacyhPicDetailActivity.class.getName(), files.getComponent().getClassName());
        assertEquals(serverFolder(0).folderId, files.getIntExtra("intent_folderid", 0));
    }

    @Test
    public void expiredVipLocksFolders() throws Exception {
        account.userVip = 1;
        account.vipEnd = System.currentTimeMillis() - 1000;
        open();
        // the server's prompt comes up once with the list
        Dialog prompt = latestDialog();
        assertTrue(prompt.isShowing());
        assertNotNull(findText(prompt.getWindow().getDecorView(), "会员已过期"));
        click(prompt.getWindow().getDecorView(), R.id.img_close);
        assertFalse(prompt.isShowing());

        list.performItemClick(list.getChildAt(1), 1, 1);
        assertNull(shadowOf(folders).getNextStartedActivity());
        prompt = latestDialog();
        assertTrue(prompt.isShowing());
        click(prompt.getWindow().getDecorView(), R.id.btn_foreground);
        Intent vip = shadowOf(folders).getNextStartedActivity();
        assertEquals(VIPCenterhFragmentActivty.class.getName(), vip.getComponent().getClassName());
        assertEquals(2, vip.getIntExtra("intent_buy_type", 0));
    }

    @Test
    public void coverIsCroppedEncryptedAndStored() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();
        waitFor(() -> !folders.getSharedPreferences("pre_calc", Context.MODE_PRIVATE).getString("key_uptokenpic", "").isEmpty());
        menu(0, R.id.tv_edit_folder_icon);
        ShadowActivity.IntentForResult picker = shadowOf(folders).getNextStartedActivityForResult();
        assertEquals(AlbumImagehGridActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(103, picker.requestCode);

        File photo = jpeg("photo.jpg", 800, 600);
        shadowOf(folders).callOnActivityResult(103, Activity.RESULT_OK, new Intent().putExtra("intent_image", photo.getPath()));
        ShadowActivity.IntentForResult crop = shadowOf(folders).getNextStartedActivityForResult();
        assertEquals(ImageFilterhCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        ImageFilterhCropActivity cropper = TestHost.launch(ImageFilterhCropActivity.class, crop.intent);
        waitFor(() -> cropper.findViewById(R.id.cropimage).getWidth() > 0);
        click(cropper.getWindow().getDecorView(), R.id.toolbar_tv_right);
        waitFor(cropper::isFinishing);
        Intent cropped = shadowOf(cropper).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());

        shadowOf(folders).callOnActivityResult(107, Activity.RESULT_OK, cropped);
        waitFor(() -> !serverFolder(0).cover.isEmpty() && adapter.getItems().get(0).getPicNew().endsWith(serverFolder(0).cover));
        byte[] stored = server.vault.storage.get(serverFolder(0).cover);
        Bitmap cover = BitmapFactory.decodeByteArray(CryptoUtils.decryptBytes(stored), 0, stored.length - 16);
        assertEquals(320, cover.getWidth());
        assertEquals(320, cover.getHeight());
        assertFalse(new File(cropped.getStringExtra("intent_path")).exists());
    }
}
