/*
 * Hosts the main screen as a TabActivity with four child activities, labelled photo, video,
 * transmit and account, plus a custom bottom bar whose selected state is kept in step with the
 * TabHost by hand through currentTab. The "+" button opens a popup that requests storage
 * permission and then opens the album grid for upload. A RESULT_OK result for request 103 switches
 * to the transfer tab, while results for 111 and 112 turn a returned file path into a waiting
 * upload record saved with LitePal, then switch tabs and send a local broadcast. The back key
 * opens one of two activities chosen from a preference.
 */
package com.bridatec.album.hactivity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gyf.immersionbar.ImmersionBar;
import com.bridatec.album.R;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hdata.LoadInfohForDB;
import com.bridatec.album.hservice.UploadService;
import com.bridatec.album.hutil.AppUtils;
import com.bridatec.album.hutil.PermissionConstants;
import com.bridatec.album.hutil.PermissionUtils;
import com.bridatec.album.hview.dialog.AddTypePopup;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.litepal.LitePal;

/**
 * Keeps a static reference to the live instance so the popup handler can reach the activity
 * through getInstance().
 */
public class MainTabhActivity extends TabActivity implements View.OnClickListener {
    // TabHost相关控件
    private TabHost tabHost;
    /**
     * These bottom bar buttons come from the activity layout and are separate from the indicator
     * views that addTabWithView builds for the TabHost. Only updateTabSelection sets their
     * selected flags.
     */
    private View picTab, videoTab, uploadTab, accountTab;
    private LinearLayout addLayout;
    /**
     * Index of the shown tab, 0 to 3, matching the order of the addTab calls in setupTabs: photos
     * 0, videos 1, transfer 2, account 3. Reordering those calls without changing the numbers in
     * onClick would show the wrong child.
     */
    private int currentTab = 0;
    /**
     * Recreated on every "+" click; the handler dismisses it before acting on a choice.
     */
    private AddTypePopup popupWindow;
    private Context context;
    private ImmersionBar immersionBar;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance() returns null before creation and
     * after destruction.
     */
    private static MainTabhActivity instance;
    /**
     * Paths for request codes 111 and 112 are kept across results rather than reset per result.
     */
    private String pendingPicPath = "";
    private String pendingVideoPath = "";
    /**
     * The "pre_calc" preferences hold the lock type, the upload tokens and the file name counters
     * read in this class.
     */
    protected SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h_activity_maintab);

        // 保存当前Activity实例
        instance = this;

        context = this;
        prefs = getSharedPreferences("pre_calc", Context.MODE_PRIVATE);

        // initViews must run first because it assigns tabHost, which setupTabs and addTabWithView
        // use.
        initViews();  // 初始化视图
        setupTabs();
        setupAddButton();

        // getImmersionBar builds the bar lazily, and init() then applies it.
        getImmersionBar().init(); // 初始化沉浸式状态栏
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only at creation, so AppUtils is asked to start
        // UploadService each time the screen returns to the foreground.
        Intent i = new Intent(context, UploadService.class);
        AppUtils.startService(context, i);
    }

    /**
     * 获取当前实例
     */
    public static MainTabhActivity getInstance() {
        return instance;
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        tabHost = getTabHost();
        // 初始化 Tab 按钮
        picTab = findViewById(R.id.pic_tab);
        videoTab = findViewById(R.id.video_tab);
        uploadTab = findViewById(R.id.upload_tab);
        accountTab = findViewById(R.id.account_tab);
        addLayout = findViewById(R.id.add_layout);

        // 设置图标、文字和点击事件
        ((ImageView)picTab.findViewById(R.id.tab_iv)).setImageResource(R.drawable.h_img);
        ((TextView)picTab.findViewById(R.id.tab_tv)).setText(R.string.photo);
        ((ImageView)videoTab.findViewById(R.id.tab_iv)).setImageResource(R.drawable.h_vid);
        ((TextView)videoTab.findViewById(R.id.tab_tv)).setText(R.string.video);
        ((ImageView)uploadTab.findViewById(R.id.tab_iv)).setImageResource(R.drawable.h_task);
        ((TextView)uploadTab.findViewById(R.id.tab_tv)).setText(R.string.transmit);
        ((ImageView)accountTab.findViewById(R.id.tab_iv)).setImageResource(R.drawable.h_me);
        ((TextView)accountTab.findViewById(R.id.tab_tv)).setText(R.string.account_title);
        // All four buttons share this activity's onClick, which branches on the view id.
        picTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        uploadTab.setOnClickListener(this);
        accountTab.setOnClickListener(this);

        // 设置默认选中状态
        updateTabSelection(currentTab);
        // 传输待办
        updateBadge(LitePal.where("status <> ?", "6").find(LoadInfohForDB.class).size());
    }

    /**
     * 设置 TabHost 内容
     */
    private void setupTabs() {
        // 照片 Tab
        Intent picIntent = new Intent(this, PrivacyhFolderActivity.class);
        // The photo and video tabs host the same folder activity and differ only in intent_type, 0
        // or 1.
        picIntent.putExtra("intent_type", 0);
        addTab("pic", R.string.photo, picIntent, R.drawable.h_img);

        // 视频 Tab
        Intent videoIntent = new Intent(this, PrivacyhFolderActivity.class);
        videoIntent.putExtra("intent_type", 1);
        addTab("video", R.string.video, videoIntent, R.drawable.h_vid);

        // 传输 Tab
        Intent uploadIntent = new Intent(this, TransmithActivity.class);
        addTab("upload", R.string.transmit, uploadIntent, R.drawable.h_task);

        // 账户 Tab
        Intent accountIntent = new Intent(this, AccounthActivity.class);
        addTab("account", R.string.account_title, accountIntent, R.drawable.h_me);

        // currentTab is still 0 here, so the photo tab is shown first.
        tabHost.setCurrentTab(currentTab);
    }

    /**
     * 更新 Tab 按钮的选中状态
     */
    private void updateTabSelection(int index) {
        // Indexes 0 to 3 each mark exactly one button as selected. Any other index leaves all four
        // flags as they were.
        if (index == 0) {
            picTab.setSelected(true);
            videoTab.setSelected(false);
            uploadTab.setSelected(false);
            accountTab.setSelected(false);
        } else if (index == 1) {
            picTab.setSelected(false);
            videoTab.setSelected(true);
            uploadTab.setSelected(false);
            accountTab.setSelected(false);
        } else if (index == 2) {
            picTab.setSelected(false);
            videoTab.setSelected(false);
            uploadTab.setSelected(true);
            accountTab.setSelected(false);
        } else if (index == 3) {
            picTab.setSelected(false);
            videoTab.setSelected(false);
            uploadTab.setSelected(false);
            accountTab.setSelected(true);
        }
    }

    /**
     * 设置"+"按钮点击
     */
    private void setupAddButton() {
        // Each click builds a new popup. Its anonymous MainTabHandler receives the item clicks and
        // also the permission grant callbacks.
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 创建选择类型弹窗
                popupWindow = new AddTypePopup(context,
                        new MainTabHandler() {
                            @Override
                            public void onClick(View v) {
                                // The popup is dismissed before branching, so it closes whatever
                                // was tapped, including ids outside the switch.
                                if(popupWindow != null) {
                                    popupWindow.dismiss();
                                }

                                switch (v.getId()) {
                                    // Photo and video wrap this handler in different listener
                                    // types. The activity passed in comes from the static
                                    // getInstance().
                                    case R.id.pic_upload:
                                        // 上传照片
                                        PermissionUtils.requestPermissions(MainTabhActivity.getInstance(),
                                                PermissionConstants.STORAGE_PERMISSIONS,
                                                new MainTabItemsListener(this));
                                        break;
                                    case R.id.video_upload:
                                        // 上传视频
                                        PermissionUtils.requestPermissions(MainTabhActivity.getInstance(),
                                                PermissionConstants.STORAGE_PERMISSIONS,
                                                new MainTabResultListener(this));
                                        break;
                                }
                            }

                            @Override
                            public void onPicPermissionsGranted(List<String> permissions, boolean isAll) {
                                // The album grid is opened from these grant callbacks, not from
                                // the click itself.
                                openPicAlbum(permissions, isAll);
                            }
                            @Override
                            public void onVideoPermissionsGranted(List<String> permissions, boolean isAll) {
                                openVideoAlbum(permissions, isAll);
                            }

                            // 选择照片回调
                            private void openPicAlbum(List<String> perms, boolean everyGranted) {
                                // Both pickers use request code 103, and onActivityResult switches
                                // to the transfer tab when that request returns RESULT_OK.
                                Intent i = new Intent(context, AlbumImagehGridActivity.class);
                                i.putExtra("intent_is_upload", true);
                                i.putExtra("intent_type", 0);
                                startActivityForResult(i, 103);
                            }

                            // 选择视频回调
                            private void openVideoAlbum(List<String> perms, boolean everyGranted) {
                                Intent i = new Intent(context, AlbumImagehGridActivity.class);
                                i.putExtra("intent_is_upload", true);
                                i.putExtra("intent_type", 1);
                                startActivityForResult(i, 103);
                            }
                        }
                );
                // Anchored to the tapped "+" view and shown at the bottom centre of the window.
                popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    /**
     * 添加 Tab
     */
    private void addTab(String tag, int labelId, Intent intent, int iconId) {
        // The string resource is resolved to text here because addTabWithView takes a String
        // label.
        addTabWithView(tag, getResources().getString(labelId), intent, iconId);
    }

    /**
     * 添加带自定义View的Tab
     */
    private void addTabWithView(String tag, String label, Intent intent, int iconId) {
        // A fresh indicator view is inflated for each tab with no parent; tabHost.addTab attaches
        // it.
        View tabView = LayoutInflater.from(this).inflate(R.layout.h_maintab, null);

        ImageView ivIcon = tabView.findViewById(R.id.tab_iv);
        ivIcon.setImageResource(iconId);

        TextView tvLabel = tabView.findViewById(R.id.tab_tv);
        tvLabel.setText(label);

        // setContent(intent) makes the TabActivity host that activity as the tab's content. The
        // tag is the string passed in.
        TabHost.TabSpec spec = tabHost.newTabSpec(tag)
                .setIndicator(tabView)
                .setContent(intent);
        tabHost.addTab(spec);
    }

    /**
     * 创建沉浸式状态栏
     */
    protected ImmersionBar createImmersionBar() {
        // Light status bar text, dark navigation icons on the f_tab_back colour, and keyboard
        // handling off.
        return ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .navigationBarDarkIcon(true)
                .navigationBarColor(R.color.f_tab_back)
                .keyboardEnable(false);
    }

    /**
     * 获取ImmersionBar
     */
    public ImmersionBar getImmersionBar() {
        // Built once and cached, so repeated calls return the same configured bar.
        if (immersionBar == null) {
            immersionBar = createImmersionBar();
        }
        return immersionBar;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the Back key-down is consumed, by returning true, so super never sees it and this
        // activity is not finished. Back key-up and all other keys go on to super.
        if(event.getKeyCode()== KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_DOWN){
            Intent intent = new Intent();
            // A lock type of 0, which is also the default when the key is unset, opens
            // CipherhDiskActivity; any other value opens CalchActivity.
            if(prefs.getInt(AppConfig.lockTypeKey, 0) == 0) {
                intent.setClass(context, CipherhDiskActivity.class);
            }else {
                intent.setClass(context, CalchActivity.class);
            }
            startActivity(intent);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pic_tab:
                // Tapping the tab already shown returns early, so the TabHost is not reset and the
                // selection stays as it is.
                if(currentTab == 0){
                    return;
                }
                currentTab = 0;
                tabHost.setCurrentTab(currentTab);
                updateTabSelection(currentTab);
                break;
            case R.id.video_tab:
                if(currentTab == 1){
                    return;
                }
                currentTab = 1;
                tabHost.setCurrentTab(currentTab);
                updateTabSelection(currentTab);
                break;
            case R.id.upload_tab:
                if(currentTab == 2){
                    return;
                }
                currentTab = 2;
                tabHost.setCurrentTab(currentTab);
                updateTabSelection(currentTab);
                break;
            case R.id.account_tab:
                if(currentTab == 3){
                    return;
                }
                currentTab = 3;
                tabHost.setCurrentTab(currentTab);
                updateTabSelection(currentTab);
                break;
        }
    }

    // 切换到传输Tab
    public void showTransferTab() {
        // Unlike onClick, this skips the same-tab check and always reapplies index 2.
        currentTab = 2;
        tabHost.setCurrentTab(currentTab);
        updateTabSelection(currentTab);
    }

    // 触发"+"按钮点击
    public void triggerAddClick() {
        // performClick runs the listener set in setupAddButton, so outside callers get the same
        // popup as a tap.
        addLayout.performClick();
    }

    // 待处理传输数量显示
    public void updateBadge(final int count) {
        // The badge is looked up inside the upload button; if it has none, the method does
        // nothing.
        final TextView badge = uploadTab.findViewById(R.id.badge);
        if (badge == null) return;

        // runOnUiThread lets background callers update the view. For example, a count of 3 shows
        // "3", while 0 or a negative count clears and hides the badge.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (count > 0) {
                    badge.setText(String.valueOf(count));
                    badge.setVisibility(View.VISIBLE);
                } else {
                    badge.setText("");
                    badge.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 103:
                if (resultCode == RESULT_OK) {
                    // 切换至传输
                    showTransferTab();
                }
                break;
            case 111:
                // For 111, the reset of BasehActivity.mIsPausePrivate is scheduled 500 ms later
                // whatever the result code, before the result is checked.
                new Handler().postDelayed(new Runnable() {
                    // 解除Pause锁
                    public void run() {
                        BasehActivity.mIsPausePrivate = false;
                    }
                }, 500);

                // 处理结果数据
                if (resultCode == RESULT_OK) {
                    // Without result data, the previous pendingPicPath is kept and used.
                    if (data != null)
                        pendingPicPath = data.getStringExtra("intent_path");

                    LoadInfohForDB info = new LoadInfohForDB();

                    // The counter is read, increased and written with commit(), a synchronous
                    // write, before the record is saved. A stored value of 4 gives the name
                    // "5.jpg" and stores 5.
                    int num = prefs.getInt("pic_name_num", 0);
                    num += 1;
                    info.setFileName(num + ".jpg");
                    prefs.edit().putInt("pic_name_num", num).commit();

                    // Folder 0, upload type, picture type 0 and waiting status. The record's
                    // must-delete-local flag is set.
                    info.setFolderID(0);
                    info.setFilePath(pendingPicPath);
                    info.setLoadType(LoadInfohForDB.LOADTYPE_UPLOAD);
                    info.setPicType(0);
                    info.setStatus(LoadInfohForDB.STATUS_WAITTING);
                    // File.length() gives the size in bytes, or 0 when the path names no existing
                    // file.
                    info.setSize(new File(pendingPicPath).length());
                    info.setCreateTime(new Date().getTime());
                    info.setIsMustDelLocalPath(true);
                    // The tokens held at queue time are copied into the record; a missing key
                    // yields an empty string.
                    info.setUpTokenPic(prefs.getString(AppConfig.upTokenPicKey, ""));
                    info.setUpTokenVideo(prefs.getString(AppConfig.upTokenVideoKey, ""));
                    info.setUpTokenID(prefs.getString(AppConfig.upTokenIdKey, ""));
                    // The row is stored before the tab switch and the broadcast, so it already
                    // exists when they run.
                    info.save();

                    showTransferTab();

                    // LocalBroadcastManager delivers only within this process, to receivers
                    // registered for this exact action string, with intent_broadcast set to 0.
                    Intent intent = new Intent("com.bridatec.album .load");
                    intent.putExtra("intent_broadcast", 0);
                    LocalBroadcastManager.getInstance(MainTabhActivity.this).sendBroadcast(intent);
                }
                break;
            case 112:
                // 处理结果数据
                if (resultCode == RESULT_OK) {
                    if (data != null)
                        pendingVideoPath = data.getStringExtra("intent_path");

                    LoadInfohForDB info = new LoadInfohForDB();

                    // Same counter scheme as photos but with its own key and the .mp4 extension,
                    // so photo and video numbers advance independently.
                    int num = prefs.getInt("video_name_num", 0);
                    num += 1;
                    info.setFileName(num + ".mp4");
                    prefs.edit().putInt("video_name_num", num).commit();

                    info.setFolderID(0);
                    info.setFilePath(pendingVideoPath);
                    info.setLoadType(LoadInfohForDB.LOADTYPE_UPLOAD);
                    // Picture type 1 is set here; apart from that and the duration below, the
                    // record matches the photo case.
                    info.setPicType(1);
                    info.setStatus(LoadInfohForDB.STATUS_WAITTING);
                    info.setSize(new File(pendingVideoPath).length());
                    info.setCreateTime(new Date().getTime());
                    info.setIsMustDelLocalPath(true);
                    info.setUpTokenPic(prefs.getString(AppConfig.upTokenPicKey, ""));
                    info.setUpTokenVideo(prefs.getString(AppConfig.upTokenVideoKey, ""));
                    info.setUpTokenID(prefs.getString(AppConfig.upTokenIdKey, ""));
                    // Duration is read in milliseconds by preparing a MediaPlayer on the file. On
                    // IOException the duration stays unset, but the record is still saved and
                    // announced. The player is released either way.
                    MediaPlayer player = new MediaPlayer();
                    try {
                        // duration
                        player.setDataSource(pendingVideoPath);
                        player.prepare();
                        info.setDuration(player.getDuration());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        player.release();
                    }
                    info.save();

                    showTransferTab();

                    Intent intent = new Intent("com.bridatec.album .load");
                    intent.putExtra("intent_broadcast", 0);
                    LocalBroadcastManager.getInstance(MainTabhActivity.this).sendBroadcast(intent);
                }
                break;
        }
    }

}
