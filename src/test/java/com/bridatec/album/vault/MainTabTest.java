/*
 * Tests of MainTabhActivity: the badge that counts transfers, switching between tabs, the "+"
 * upload menu, and results from the camera and the picker that become upload rows. Rows are
 * written with LitePal before launch or read back after a result, and results are delivered
 * through the activity shadow.
 */
package com.bridatec.album.vault;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bridatec.album.R;
import com.bridatec.album.TestHost;
import com.bridatec.album.hactivity.AccounthActivity;
import com.bridatec.album.hactivity.AlbumImagehGridActivity;
import com.bridatec.album.hactivity.MainTabhActivity;
import com.bridatec.album.hactivity.PrivacyhFolderActivity;
import com.bridatec.album.hactivity.TransmithActivity;
import com.bridatec.album.hdata.LoadInfohForDB;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainTabTest extends VaultTestBase {

    /**
     * Saves an upload-type row (loadType 1) with the given status, ahead of the badge count.
     */
    private static void transfer(int status) {
        LoadInfohForDB load = new LoadInfohForDB();
        load.setLoadType(1);
        load.setStatus(status);
        load.save();
    }

    @Test
    public void tabsBadgeAndAddMenu() throws Exception {
        // Of three rows with statuses 1, 4 and 6, the badge counts 2.
        transfer(1);
        transfer(4);
        transfer(6);
        MainTabhActivity main = TestHost.launch(MainTabhActivity.class);
        TextView badge = main.findViewById(R.id.badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        assertNotNull(findText(main.findViewById(R.id.account_tab), "我的"));

        // photos first, then each tab shows its screen
        assertTrue(main.getCurrentActivity() instanceof PrivacyhFolderActivity);
        click(main.getWindow().getDecorView(), R.id.video_tab);
        // The video tab reuses the folder screen with intent_type 1.
        assertEquals(1, main.getCurrentActivity().getIntent().getIntExtra("intent_type", 0));
        assertTrue(main.findViewById(R.id.video_tab).isSelected());
        click(main.getWindow().getDecorView(), R.id.upload_tab);
        assertTrue(main.getCurrentActivity() instanceof TransmithActivity);
        click(main.getWindow().getDecorView(), R.id.account_tab);
        assertTrue(main.getCurrentActivity() instanceof AccounthActivity);

        // "+": videos, with the storage permission, open the album picker in upload mode
        click(main.getWindow().getDecorView(), R.id.add_layout);
        click(latestPopup().getContentView(), R.id.video_upload);
        assertFalse(latestPopup().isShowing());
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AlbumImagehGridActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertTrue(picker.intent.getBooleanExtra("intent_is_upload", false));
        assertEquals(1, picker.intent.getIntExtra("intent_type", 0));
        // a queued upload switches to the transfer tab
        shadowOf(main).callOnActivityResult(103, Activity.RESULT_OK, null);
        assertEquals(2, main.getTabHost().getCurrentTab());
        assertTrue(main.findViewById(R.id.upload_tab).isSelected());
    }

    @Test
    public void aPhotoAndAVideoResultAreQueuedForUpload() throws Exception {
        MainTabhActivity main = TestHost.launch(MainTabhActivity.class);
        File photo = jpeg("shot.jpg", 8, 6);
        // Request code 111 with a path queues a photo row (pictype 0) holding that path and the
        // file's size.
        shadowOf(main).callOnActivityResult(111, Activity.RESULT_OK, new Intent().putExtra("intent_path", photo.getPath()));
        LoadInfohForDB load = LitePal.where("pictype = ?", "0").findFirst(LoadInfohForDB.class);
        assertEquals(photo.getPath(), load.getFilePath());
        assertEquals(photo.length(), load.getSize());

        // The file holds JPEG data; only its path and the duration registered for it matter.
        File video = jpeg("clip.mp4", 8, 6);
        // ShadowMediaPlayer will report 65000 ms for this path, and the create listener records
        // each player the app makes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Request code 112 queues a video row (pictype 1) with the duration read through
        // MediaPlayer.
        shadowOf(main).callOnActivityResult(112, Activity.RESULT_OK, new Intent().putExtra("intent_path", video.getPath()));
        assertEquals(65000, LitePal.where("pictype = ?", "1").findFirst(LoadInfohForDB.class).getDuration());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState()); // the player that read it is released
    }
}
