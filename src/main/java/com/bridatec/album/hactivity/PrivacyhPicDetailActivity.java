/*
 * Shows one private-album folder of images or videos as a grid and lets the user view, select,
 * download, move or delete its items. The grid is filled first from the local LitePal table and
 * then from the server, one page at a time. In normal mode a tap opens an image pager or a video
 * player. In edit mode a tap toggles a select flag kept on the FilehInfo item itself, and
 * selectedCount, allSelected, the toolbar title and the bottom buttons are all recomputed from
 * those flags. Downloads become LoadInfohForDB rows handed to DownloadService; delete and move
 * post the selected file ids, then update the local table, clear the selection and reload page 0.
 */
package com.bridatec.album.hactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.hjq.toast.ToastUtils;
import com.bridatec.album.R;
import com.bridatec.album.adapter.FileAdapter;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hdata.FilehInfo;
import com.bridatec.album.hdata.LoadInfohForDB;
import com.bridatec.album.hdata.UserInfo;
import com.bridatec.album.hservice.DownloadService;
import com.bridatec.album.hutil.AppUtils;
import com.bridatec.album.hutil.HttpUtils;
import com.bridatec.album.hutil.PermissionConstants;
import com.bridatec.album.hutil.PermissionUtils;
import com.bridatec.album.hutil.ResponseCallback;
import com.bridatec.album.hutil.SignUtils;
import com.bridatec.album.hview.popup.ActionPopup;
import com.bridatec.album.hview.popup.BottomMenuPopup;
import com.bridatec.album.hview.jcvideoplayer.JCVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * 私密相册 - 文件（图片/视频）详情页
 */
public class PrivacyhPicDetailActivity extends BasehActivityForPrivacy {
    /**
     * Zero-based server page. The scroll listener increments it, and delete and move reset it to
     * 0, so the fetch that follows replaces the grid instead of appending to it.
     */
    private int pageNum = 0;

    private String title;
    /**
     * Most recent list, loaded from the database or parsed from a server page; the adapter is
     * refilled from it.
     */
    private List<FilehInfo> fileList;
    private int folderId;
    private int fileType;//0:图片 1:视频
    private FileAdapter adapter;
    /**
     * True while the grid is in selection mode. The toolbar buttons set it before calling
     * toggleEditMode, which branches on it.
     */
    private boolean editMode;
    private TextView selectAllView;
    private TextView downloadButton;
    private TextView moveButton;
    private TextView deleteButton;
    /**
     * Number of items whose select flag is set. Item taps and selectAllItems keep it in step with
     * the flags, and it drives the toolbar title and whether the bottom buttons are enabled.
     */
    private int selectedCount = 0;
    /**
     * True when every loaded item is selected. It sets the select-all label and icon, and it is
     * the value selectAllItems writes into each item.
     */
    private boolean allSelected;
    private LinearLayout bottomBar;
    private GridView gridView;

    private BottomMenuPopup downloadPopup; // 底部下载选项Popup
    private ActionPopup deletePopup; // 删除确认
    private boolean onlyAppCache; // 仅APP缓存
    private boolean finishAfterEnqueue; // 退出页面
    /**
     * Last tapped item. The download dialogs and enqueueDownload read it to clear its select flag
     * when the download is cancelled or not needed.
     */
    private FilehInfo selectedFile;

    /**
     * File ids gathered from the selected items just before a move or delete. The request builders
     * and their success callbacks read this list later.
     */
    private List<Integer> selectedIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_pic_detail);
        // Intent extras give the folder title, folder id and type; both numbers default to 0, and
        // type 0 means images.
        title = getIntent().getStringExtra("intent_title");
        folderId = getIntent().getIntExtra("intent_folderid", 0);
        fileType = getIntent().getIntExtra("intent_type", 0);
        // Views must exist before updateToolbarState touches the buttons, and onClickListener
        // builds downloadPopup. Cached rows are shown before the server request starts, so the
        // grid is not empty while it runs.
        findViews();
        updateToolbarState();
        onClickListener();
        loadFromDatabase();
        fetchFileList();
    }

    // 初始化视图控件
    private void findViews() {
        toolbar_tv_left.setVisibility(View.VISIBLE);
        toolbar_tv_right.setText(R.string.dialog_button_cancel);
        toolbar_tv_right.getPaint().setFakeBoldText(true);
        toolbar_iv_right.setImageResource(R.drawable.selector_hamburger);
        toolbar_iv_right1.setImageResource(R.drawable.ic_add);
        toolbar_iv_right1.setVisibility(View.VISIBLE);
        bottomBar = findViewById(R.id.ll_images_edit_bottom_bar);
        selectAllView = findViewById(R.id.tv_images_select_all);
        downloadButton = findViewById(R.id.tv_images_upload);
        moveButton = findViewById(R.id.tv_images_move);
        deleteButton = findViewById(R.id.tv_images_delete);
        gridView = findViewById(R.id.grid_view);
        // The adapter is built with fileList as it stands before any load; loadFromDatabase and
        // fetchFileList later swap its contents through replaceItems and addItems.
        adapter = new FileAdapter(mContext, fileList, fileType);
        gridView.setAdapter(adapter);
    }

    // 设置事件监听
    private void onClickListener() {
        toolbar_tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar_iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set first because toggleEditMode decides what to show from it.
                editMode = true;
                toggleEditMode();
            }
        });

        toolbar_tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMode = false;
                toggleEditMode();
            }
        });

        // 右上角添加文件按钮
        toolbar_iv_right1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album picker opens only through the permission listener, after storage
                // permission has been requested.
                PermissionUtils.requestPermissions(PrivacyhPicDetailActivity.this, PermissionConstants.STORAGE_PERMISSIONS,
                        new PrivacyPicDetailListener(PrivacyhPicDetailActivity.this::openAlbumPicker));
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter's own list, so the position matches what the grid shows.
                selectedFile = adapter.getItems().get(position);
                if (editMode) {// 选择
                    // Toggles the item's flag and moves the count by one. For example, with 3
                    // items, tapping all three gives selectedCount 3, which equals getCount and
                    // makes allSelected true; tapping one again gives 2 and false.
                    selectedFile.setSelect(!selectedFile.isSelect());
                    adapter.setItem(position, selectedFile);
                    if (selectedFile.isSelect()) {
                        selectedCount++;
                    } else {
                        selectedCount--;
                    }
                    updateToolbarState();
                    allSelected = (selectedCount == adapter.getCount());
                    updateSelectAllButton();
                } else {
                    // Outside edit mode the tapped item is first merged with its stored row. The
                    // default save path is replaced by the stored save path, and the download path
                    // is copied, only when those files still exist, and the stored row is then
                    // updated under its ID.
                    FilehInfo oldData = LitePal.where("folderid = ? and fileid= ?",
                            folderId + "", selectedFile.getFileID() + "").findFirst(FilehInfo.class);
                    selectedFile.setSaveLocalName(AppUtils.getSavePath(selectedFile.getFileNameNew())); // 下载保存路径
                    if (oldData != null) {
                        if (oldData.getSaveLocalName() != null && new File(oldData.getSaveLocalName()).exists())
                            selectedFile.setSaveLocalName(oldData.getSaveLocalName());
                        if (new File(oldData.getDownloadPath()).exists())
                            selectedFile.setDownloadPath(oldData.getDownloadPath());
                        selectedFile.setID(oldData.getID());
                        selectedFile.update(oldData.getID());
                    }
                    // 查看
                    if (fileType == 0) {
                        Intent intent = new Intent(mContext, GesturehImagePagerActivity.class);
                        Bundle bundle = new Bundle();
                        // Passes every item's save path in grid order, plus the tapped position,
                        // so the pager opens on that image and can move through the rest.
                        String[] images = new String[adapter.getItems().size()];
                        for (int i = 0; i < images.length; i++) {
                            images[i] = adapter.getItems().get(i).getSaveLocalName();
                        }
                        bundle.putStringArray("intent_images", images);
                        bundle.putInt("intent_position", position);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (fileType == 1) {
                        String downloadPath = selectedFile.getDownloadPath();
                        if (downloadPath != null && new File(downloadPath).exists()) { // 本地视频 下载路径存在
                            downloadPath = "file://" + downloadPath;
                            JCVideoPlayer.startFullscreen(mContext, downloadPath,
                                    selectedFile.getPicNew(), selectedFile.getLocalName());
                        } else {
                            String saveLocalName = selectedFile.getSaveLocalName();
                            // With no save path there is nothing to play or download, so the tap
                            // does nothing.
                            if (saveLocalName == null)
                                return;
                            if (new File(saveLocalName).exists()) { // 本地视频 默认路径存在
                                saveLocalName = "file://" + saveLocalName;
                                JCVideoPlayer.startFullscreen(mContext, saveLocalName,
                                        selectedFile.getPicNew(), selectedFile.getLocalName());
                            } else { // 网络视频
                                // Only a missing file whose save path contains "DD." leads to the
                                // download prompt. Any other missing path is handed to the player
                                // as it stands, after a network check.
                                if (saveLocalName.contains("DD.")) {
                                    // The tapped file is marked selected because enqueueDownload
                                    // only queues selected items. Cancelling either dialog unmarks
                                    // it. finishAfterEnqueue makes a successful enqueue switch to
                                    // the upload tab and close this page.
                                    selectedFile.setSelect(true);
                                    finishAfterEnqueue = true;
                                    showDownloadConfirm(); // 选择下载提示
                                } else {
                                    // 在线视频播放
                                    if (!AppUtils.isNetworkAvailable(mContext)) {
                                        AppUtils.showNetworkError(mContext);
                                        return;
                                    }
                                    JCVideoPlayer.startFullscreen(mContext, saveLocalName,
                                            selectedFile.getPicNew(), selectedFile.getLocalName());
                                }
                            }
                        }
                    }
                }
            }
        });

        // The server answers one page per request: reaching the end of the grid fetches the next.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops with the last item visible, and each such stop
                // requests the next page. For example, an idle stop at the end after page 0 sets
                // pageNum to 1, and that page is appended.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == adapter.getCount() - 1) {
                    pageNum++;
                    fetchFileList();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first; then the label, the item flags and count, and finally
                // the toolbar, which reads the new count.
                allSelected = !allSelected;
                updateSelectAllButton();
                selectAllItems();
                updateToolbarState();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // downloadPopup is built at the end of onClickListener, so it already exists by the
                // time this button can be clicked.
                downloadPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt from the current flags on each tap, so ids from an earlier action never
                // carry over.
                selectedIds.clear();
                for (FilehInfo item : adapter.getItems()) {
                    if (item.isSelect()) {
                        selectedIds.add(item.getFileID());
                    }
                }
                // The folder chooser answers through onActivityResult with request code 104, which
                // calls moveFilesTo with the ids gathered here.
                if (selectedIds.size() > 0) {
                    // 选择文件夹页
                    Intent chooseIntent = new Intent(mContext, ChoosehFolderActivity.class);
                    chooseIntent.putExtra("intent_type", fileType);
                    startActivityForResult(chooseIntent, 104);
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new confirmation popup is built on each tap. Only the confirm button leads to
                // deleteFiles; any other click just dismisses it.
                deletePopup = new ActionPopup(mContext, new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        if (deletePopup != null) {
                            deletePopup.dismiss();
                        }
                        if (clicked.getId() == R.id.tv_action_confirm) {
                            // Ids are gathered when the user confirms, not when the popup opens.
                            selectedIds.clear();
                            for (FilehInfo item : adapter.getItems()) {
                                if (item.isSelect()) {
                                    selectedIds.add(item.getFileID());
                                }
                            }
                            // deleteFiles needs at least one id, because it trims the last comma
                            // from the joined list.
                            if (selectedIds.size() > 0) {
                                // 删除
                                deleteFiles();
                            }
                        }
                    }
                });
                deletePopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        // The two menu entries differ only in onlyAppCache. Both reset finishAfterEnqueue, so the
        // page stays open after the download is queued.
        downloadPopup = new BottomMenuPopup(mContext, new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (downloadPopup != null) {
                    downloadPopup.dismiss();
                }
                switch (clicked.getId()) {
                    case R.id.tv_bottom_menu_content0:
                        // 保存到本地
                        onlyAppCache = false;
                        finishAfterEnqueue = false;
                        // With no network, an error is shown and nothing is queued; the current
                        // selection is left as it is.
                        if (!AppUtils.isNetworkAvailable(mContext)) {
                            AppUtils.showNetworkError(mContext);
                            break;
                        }
                        // On a non-Wi-Fi connection the warning dialog comes first, unless the
                        // global syncInProgress flag is already set. The warning's continue button
                        // sets that flag, so later requests go straight to enqueueDownload.
                        if (!AppUtils.isWifiConnected(mContext) && !AppConfig.syncInProgress) { // wifi | 非wifi网络
                            showNetworkWarning(); // 网络切换提示
                        } else {
                            enqueueDownload(); // 加入下载任务
                        }
                        break;
                    case R.id.tv_bottom_menu_content1:
                        // 仅APP缓存
                        onlyAppCache = true;
                        finishAfterEnqueue = false;
                        if (!AppUtils.isNetworkAvailable(mContext)) {
                            AppUtils.showNetworkError(mContext);
                            break;
                        }
                        if (!AppUtils.isWifiConnected(mContext) && !AppConfig.syncInProgress) { // wifi | 非wifi网络
                            showNetworkWarning(); // 网络切换提示
                        } else {
                            enqueueDownload(); // 加入下载任务
                        }
                        break;
                }
            }
        });
    }

    // 打开相册选取器
    private void openAlbumPicker(List<String> grantedList, boolean isAll) {
        //保存选择相册文件信息
        SharedPreferences.Editor edit = mPreferences.edit();
        // Folder id and title are stored under image or video keys for the picker side to read;
        // any other type stores nothing, though the picker still opens.
        if (fileType == 0) {
            edit.putInt("pic_folderid", folderId);
            edit.putString("pic_foldername", title);
        } else if (fileType == 1) {
            edit.putInt("video_folderid", folderId);
            edit.putString("video_foldername", title);
        }
        // commit writes synchronously, so the values are stored before the picker starts.
        edit.commit();

        // Request code 103: an OK result closes this page and switches the main screen to its
        // transfer tab.
        Intent intent = new Intent(mContext, AlbumImagehGridActivity.class);
        intent.putExtra("intent_is_upload", true);
        intent.putExtra("intent_type", fileType);
        startActivityForResult(intent, 103);
    }

    // 更新工具栏状态
    private void updateToolbarState() {
        // In edit mode the title shows the selection count through a format string for the type;
        // otherwise it shows the folder title. For a type other than 0 or 1 the edit-mode title is
        // left unchanged.
        if (editMode) {
            if (fileType == 0) {
                toolbar_tv_left.setText(getResources().getString(R.string.images_title_with_count, selectedCount));
            } else if (fileType == 1) {
                toolbar_tv_left.setText(getResources().getString(R.string.videos_title_with_count, selectedCount));
            }
        } else {
            toolbar_tv_left.setText(title);
        }
        // Download, move and delete are enabled only while at least one item is selected. Otherwise
        // they are dimmed to half alpha.
        if (selectedCount > 0) {
            downloadButton.setEnabled(true);
            moveButton.setEnabled(true);
            deleteButton.setEnabled(true);
            downloadButton.setTextColor(getResources().getColor(R.color.colorToolTitle));
            moveButton.setTextColor(getResources().getColor(R.color.colorToolTitle));
            deleteButton.setTextColor(getResources().getColor(R.color.colorToolTitle));
            downloadButton.setAlpha(1.0f);
            moveButton.setAlpha(1.0f);
            deleteButton.setAlpha(1.0f);
        } else {
            downloadButton.setEnabled(false);
            moveButton.setEnabled(false);
            deleteButton.setEnabled(false);
            downloadButton.setTextColor(getResources().getColor(R.color.colorToolTitleDisable));
            moveButton.setTextColor(getResources().getColor(R.color.colorToolTitleDisable));
            deleteButton.setTextColor(getResources().getColor(R.color.colorToolTitleDisable));
            downloadButton.setAlpha(0.5f);
            moveButton.setAlpha(0.5f);
            deleteButton.setAlpha(0.5f);
        }
    }

    // 切换编辑模式
    private void toggleEditMode() {
        // Entering edit mode swaps the menu and add icons for the cancel text and shows the bottom
        // action bar.
        if (editMode) {
            toolbar_tv_right.setVisibility(View.VISIBLE);
            toolbar_iv_right.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            toolbar_iv_right1.setVisibility(View.GONE);
        } else {
            toolbar_tv_right.setVisibility(View.GONE);
            toolbar_iv_right.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            toolbar_iv_right1.setVisibility(View.VISIBLE);
            // Leaving edit mode clears allSelected and then every item flag, so the next edit
            // session starts with nothing selected and a count of 0.
            allSelected = false;
            updateSelectAllButton();
            selectAllItems();
        }
        // The adapter gets the new mode, then the toolbar is redrawn from the updated count.
        adapter.setSelectMode(editMode);
        updateToolbarState();
    }

    // 全选/取消全选
    private void selectAllItems() {
        // Writes allSelected into every loaded item and recounts from zero. For example, 12 items
        // with allSelected true give selectedCount 12; with false they give 0.
        List<FilehInfo> items = adapter.getItems();
        selectedCount = 0;
        for (FilehInfo item : items) {
            item.setSelect(allSelected);
            if (allSelected) {
                selectedCount++;
            }
        }
        // The changed items are passed back to the adapter so the grid refreshes.
        adapter.replaceItems(items);
    }

    // 更新全选按钮
    private void updateSelectAllButton() {
        Drawable drawableSelectAll;
        if (allSelected) {
            selectAllView.setText(R.string.images_select_cancel_all);
            drawableSelectAll = mContext.getResources().getDrawable(R.drawable.ic_select_all);
            // setCompoundDrawables draws a drawable within its own bounds, so those bounds are set
            // to its minimum size first. The icon is placed above the text.
            drawableSelectAll.setBounds(0, 0, drawableSelectAll.getMinimumWidth(), drawableSelectAll.getMinimumHeight());
        } else {
            selectAllView.setText(R.string.images_select_all);
            drawableSelectAll = mContext.getResources().getDrawable(R.drawable.ic_unselect_all);
            drawableSelectAll.setBounds(0, 0, drawableSelectAll.getMinimumWidth(), drawableSelectAll.getMinimumHeight());
        }
        selectAllView.setCompoundDrawables(null, drawableSelectAll, null, null);
    }

    // 本地加载数据
    private void loadFromDatabase() {
        // 本地数据获取
        fileList = LitePal.order("fileid desc").where("folderid = ?", folderId + "").find(FilehInfo.class);
        // The cached rows for this folder come newest file id first.
        adapter.replaceItems(fileList);
        // With an empty list both edit-mode controls are hidden, so selection mode cannot be
        // entered. Otherwise the control that matches editMode is shown.
        if (adapter.getCount() > 0) {
            if (editMode) {
                toolbar_iv_right.setVisibility(View.GONE);
                toolbar_tv_right.setVisibility(View.VISIBLE);
            } else {
                toolbar_iv_right.setVisibility(View.VISIBLE);
                toolbar_tv_right.setVisibility(View.GONE);
            }
        } else {
            toolbar_iv_right.setVisibility(View.GONE);
            toolbar_tv_right.setVisibility(View.GONE);
        }
    }

    // 获取文件列表
    private void fetchFileList() {
        // The request is signed from the current time in milliseconds and mUserId, and the same
        // timestamp string is sent in the body.
        long time = new Date().getTime();
        String timeStr = time + "";
        Map<String, String> parames = new HashMap<>();
        parames.put("timestamp", timeStr);
        parames.put("userid", mUserId);
        parames.put("pagenum", pageNum + "");
        // ispage "1" with pagenum asks for a single page of this folder.
        parames.put("ispage", "1");
        parames.put("folderid", folderId + "");
        parames.put("token", SignUtils.sign(timeStr, mUserId));
        // Images and videos use different list endpoints; any type other than 1 uses the image
        // endpoint.
        String url = "DDAXMGetPicList.ashx";
        if (fileType == 1) {
            url = "DDAXMGetVideoList.ashx";
        }
        HttpUtils.post(mContext, url, parames, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject;
                    // code stays -999 when the body is not JSON, and a body without "code" reads
                    // as 1. Only a positive code takes the success path; anything else falls back
                    // to the cached rows.
                    int code = -999;
                    try {
                        jsonObject = new JSONObject(response);
                        code = jsonObject.optInt("code", 1);
                        String result = jsonObject.optString("result");
                        // The "result" field is parsed with fastjson into FilehInfo objects,
                        // replacing fileList.
                        fileList = JSON.parseArray(result, FilehInfo.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code > 0) {
                        // Merging with stored rows runs on its own thread; the adapter is
                        // refreshed right away below without waiting for it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // For each item the default save path is set, and paths from
                                    // an existing row are kept when their files exist, then that
                                    // row is updated under its ID. Items with no stored row get
                                    // this folder id and are saved as new rows.
                                    for (FilehInfo picInfo : fileList) {
                                        FilehInfo oldData = LitePal.where("folderid = ? and fileid= ?",
                                                folderId + "", picInfo.getFileID() + "").findFirst(FilehInfo.class);
                                        picInfo.setSaveLocalName(AppUtils.getSavePath(picInfo.getFileNameNew()));
                                        if (oldData != null) {
                                            if (oldData.getSaveLocalName() != null && new File(oldData.getSaveLocalName()).exists())
                                                picInfo.setSaveLocalName(oldData.getSaveLocalName());
                                            if (new File(oldData.getDownloadPath()).exists())
                                                picInfo.setDownloadPath(oldData.getDownloadPath());
                                            picInfo.setID(oldData.getID());
                                            picInfo.update(oldData.getID());
                                        } else {
                                            picInfo.setFolderID(folderId);
                                            picInfo.save();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        // Page 0 replaces the grid and later pages append to it.
                        if (pageNum == 0) {
                            adapter.replaceItems(fileList);
                        } else {
                            adapter.addItems(fileList);
                        }
                        // Recomputed because the item count changes. For example, with 20 of 20
                        // selected, appending 20 more items makes it false.
                        allSelected = selectedCount == adapter.getCount();
                        updateSelectAllButton();
                        if (adapter.getCount() > 0) {
                            if (editMode) {
                                toolbar_iv_right.setVisibility(View.GONE);
                                toolbar_tv_right.setVisibility(View.VISIBLE);
                            } else {
                                // Same visibility rule as loadFromDatabase, applied to the updated
                                // count.
                                toolbar_iv_right.setVisibility(View.VISIBLE);
                                toolbar_tv_right.setVisibility(View.GONE);
                            }
                        } else {
                            toolbar_iv_right.setVisibility(View.GONE);
                            toolbar_tv_right.setVisibility(View.GONE);
                        }
                    } else {
                        // 本地数据加载
                        loadFromDatabase();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 删除文件
    private void deleteFiles() {
        long time = new Date().getTime();
        String timeStr = time + "";
        Map<String, String> parames = new HashMap<>();
        StringBuffer buffer = new StringBuffer();
        for (Integer id : selectedIds) {
            buffer.append(id + ",");
        }
        // Ids are joined with commas and the trailing comma is cut off. For example, ids 5 and 9
        // give "5,9," and then "5,9".
        String ids = buffer.substring(0, buffer.length() - 1);
        parames.put("timestamp", timeStr);
        parames.put("userid", mUserId);
        // Type and folder id are sent along with the ids to delete.
        parames.put("type", fileType + "");
        parames.put("folderid", folderId + "");
        parames.put("id", ids);
        parames.put("token", SignUtils.sign(timeStr, mUserId));
        HttpUtils.post(mContext, "XMDelFile.ashx", parames, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = null;
                    int code = -999;
                    String msg = "";
                    // Available space and its token keep 0 and an empty string unless the response
                    // carries a result object.
                    long space = 0;
                    String space_token = "";
                    try {
                        jsonObject = new JSONObject(response);
                        code = jsonObject.optInt("code", 1);
                        msg = jsonObject.optString("des");
                        JSONObject result = jsonObject.optJSONObject("result");
                        if (result != null) {
                            space = result.optLong("Available");
                            space_token = result.optString("AvailableToken");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code > 0) {
                        //删除本地
                        for (Integer id : selectedIds) {
                            // Local rows are removed one id at a time, limited to this folder.
                            LitePal.deleteAll(FilehInfo.class, "folderid = ? and fileid = ?", folderId + "", id + "");
                        }
                        // Setting the flag true and then clicking select-all flips it to false.
                        // That clears every item flag, resets the count and disables the bottom
                        // buttons.
                        allSelected = true;
                        selectAllView.performClick();
                        // Reloads from page 0 so the grid replaces its contents.
                        pageNum = 0;
                        fetchFileList();
                        //同步空间大小
                        String remoteToken = SignUtils.sign(mUserId, space + "");
                        // The stored available space is updated only when the token computed from
                        // mUserId and the returned space matches the server's token.
                        if (remoteToken.equals(space_token)) {
                            UserInfo userInfo = LitePal.findFirst(UserInfo.class);
                            userInfo.setAvailable(space);
                            userInfo.update(userInfo.getID());
                        }
                        // Marks this page's result as OK for the activity that started it.
                        setResult(Activity.RESULT_OK);
                    } else if (code == -999) {
                        // -999 is left only when the response could not be parsed, so a generic
                        // error is shown.
                        ToastUtils.show(R.string.errcode_update);
                    }
                    // The server's "des" message is shown whenever it is not empty, after success
                    // as well as failure.
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.show(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 更换文件夹
    private void moveFilesTo(int targetFolderId) {
        long time = new Date().getTime();
        String timeStr = time + "";
        Map<String, String> parames = new HashMap<>();
        StringBuffer buffer = new StringBuffer();
        for (Integer id : selectedIds) {
            buffer.append(id + ",");
        }
        // Ids are joined the same way as in deleteFiles; the list is never empty here because the
        // move button checks its size.
        String ids = buffer.substring(0, buffer.length() - 1);
        parames.put("timestamp", timeStr);
        parames.put("userid", mUserId);
        parames.put("type", fileType + "");
        // Both the current folder and the chosen target are sent.
        parames.put("idfrom", folderId + "");
        parames.put("idto", targetFolderId + "");
        parames.put("id", ids);
        parames.put("token", SignUtils.sign(timeStr, mUserId));
        HttpUtils.post(mContext, "XMMoveFile.ashx", parames, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject;
                    int code = -999;
                    String msg = "";
                    try {
                        jsonObject = new JSONObject(response);
                        code = jsonObject.optInt("code", 1);
                        msg = jsonObject.optString("des");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code > 0) {
                        //替换本地文件夹
                        for (Integer id : selectedIds) {
                            // A blank FilehInfo carrying only the target folder id serves as the
                            // update template for every local row with that file id.
                            FilehInfo info = new FilehInfo();
                            info.setFolderID(targetFolderId);
                            info.updateAll("fileid = ?", id + "");
                        }
                        // Same clean-up as after a delete: clear the selection, reload page 0 and
                        // mark the result OK.
                        allSelected = true;
                        selectAllView.performClick();
                        pageNum = 0;
                        fetchFileList();
                        setResult(Activity.RESULT_OK);
                    } else if (code == -999) {
                        ToastUtils.show(R.string.errcode_update);
                    }
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.show(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 下载任务加入队列
    private void enqueueDownload() {
        List<LoadInfohForDB> loadings = new ArrayList<>();
        for (FilehInfo item : adapter.getItems()) {
            if (item.isSelect()) {
                // 查询本地数据库文件是否加载
                LoadInfohForDB loadInfo = LitePal.where("folderid = ? and fileid= ? and status <> ?",
                        folderId + "", item.getFileID() + "", "6")
                        .findFirst(LoadInfohForDB.class);
                if (loadInfo == null) { // 未下载 加入下载队列
                    loadInfo = new LoadInfohForDB();
                    loadInfo.setOnlyAppCache(onlyAppCache);
                    loadInfo.setFolderID(folderId);
                    loadInfo.setFileID(item.getFileID());
                    loadInfo.setFileName(item.getLocalName());
                    // Reuses the item's save path when that file exists; otherwise the target path
                    // is built from the new file name.
                    if (item.getSaveLocalName() != null && new File(item.getSaveLocalName()).exists()) {
                        loadInfo.setFilePath(item.getSaveLocalName());
                    } else {
                        loadInfo.setFilePath(AppUtils.getSavePath(item.getFileNameNew()));
                    }
                    loadInfo.setLoadType(LoadInfohForDB.LOADTYPE_DOWN);
                    // An item of type 1 is stored with pic type 2; any other item takes the page's
                    // type.
                    if (item.getType() == 1) {
                        loadInfo.setPicType(2);
                    } else {
                        loadInfo.setPicType(fileType);
                    }
                    loadInfo.setStatus(LoadInfohForDB.STATUS_WAITTING);
                    loadInfo.setDurationStr(item.getFileSec());
                    loadInfo.setVideoPicPath(item.getPicNew());
                    // Multiplied in long arithmetic, so large values do not overflow int. For
                    // example, a file size of 2048 gives 2,097,152.
                    loadInfo.setSize(1024L * item.getFileSize());
                    loadInfo.setCreateTime(new Date().getTime());
                    loadings.add(loadInfo);
                }
            }
        }
        // If nothing new was queued, no service is started, no toast is shown and the page stays
        // as it is, with a tapped video unmarked.
        if (loadings.size() > 0) {
            // 保存到数据库
            LitePal.saveAll(loadings);
            // 启动下载服务
            Intent intent = new Intent(mContext, DownloadService.class);
            // Rows are saved before the service starts, so the service can find them.
            AppUtils.startService(mContext, intent);
            // Clicking cancel leaves edit mode and clears every selection and the count.
            toolbar_tv_right.performClick();
            ToastUtils.show(R.string.images_upload_warn);
            // 发送加载广播
            Intent intentNotice = new Intent("com.bridatec.album .load");
            // A local broadcast carrying extra 0 announces the new work.
            intentNotice.putExtra("intent_broadcast", 0);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentNotice);
            // finishAfterEnqueue is true only on the single-video tap path. Menu downloads leave
            // the page open.
            if (finishAfterEnqueue && MainTabhActivity.getInstance() != null) {
                // When no main tab instance exists, this page stays open even on the tap path.
                MainTabhActivity.getInstance().showTransferTab();
                finish();
            }
        } else if (finishAfterEnqueue) {
            // The tapped video was already queued: the mark made on the tap is undone.
            selectedFile.setSelect(false);
        }
    }

    /**
     * Used only on the video tap path, where the tapped item is already marked and
     * finishAfterEnqueue is already true.
     */
    private void showDownloadConfirm() {
        AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);
        builder.setMessage(R.string.images_download_remind)
                .setPositiveButton(R.string.images_download_local, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The dialog's positive choice always queues the download as app cache
                        // only.
                        onlyAppCache = true;
                        if (!AppUtils.isNetworkAvailable(mContext)) {
                            AppUtils.showNetworkError(mContext);
                            // With no network, the tapped item is unmarked and nothing is queued.
                            selectedFile.setSelect(false);
                            return;
                        }
                        if (!AppUtils.isWifiConnected(mContext) && !AppConfig.syncInProgress) { // wifi | 非wifi网络
                            showNetworkWarning(); // 网络切换提示
                        } else {
                            enqueueDownload(); // 加入下载任务
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        selectedFile.setSelect(false);
                    }
                });
        builder.create().show();
    }

    // 网络变化提示框
    private void showNetworkWarning() {
        // Shown before queuing whenever the device is not on Wi-Fi and syncInProgress is still
        // false.
        AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);
        builder.setMessage(R.string.warn_network_change)
                .setPositiveButton(R.string.dialog_manage_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Setting the global flag makes later download requests that check it skip
                        // this warning.
                        AppConfig.syncInProgress = true;
                        enqueueDownload(); // 加入下载任务
                    }
                })
                .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Cancel unmarks only the tapped video; a selection made from the menu
                        // stays as it was.
                        if (finishAfterEnqueue) {
                            selectedFile.setSelect(false);
                        }
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled; a cancelled picker or folder chooser changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 103:
                    finish();
                    if (MainTabhActivity.getInstance() != null) {
                        MainTabhActivity.getInstance().showTransferTab();
                    }
                    break;
                case 104:
                    if (data != null) {
                        // The chosen folder id defaults to 0, and choosing the current folder
                        // sends no request.
                        int targetFolderId = data.getIntExtra("intent_folderid", 0);
                        if (targetFolderId != folderId) {
                            moveFilesTo(targetFolderId);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is handled, not repeats. In edit mode back acts like
        // cancel instead of leaving the page, and returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (editMode) {
                toolbar_tv_right.performClick();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
