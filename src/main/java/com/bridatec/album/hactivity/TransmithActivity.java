/*
 * Shows the upload and download queue stored by LitePal as two lists: rows whose status is not "6"
 * (undone) and rows whose status is "6" (done). findhById loads both lists from the database. A
 * local broadcast receiver then keeps them current, and the broadcast's refresh type decides how
 * much is reloaded. User actions (pause or start all, pause or start one item, delete, clear)
 * write the new status to the database first. They then send an intent to UploadService or
 * DownloadService, with an intent_load_pause extra of 1 for one task, 2 for all, or no extra to
 * start. mSelectPosition carries the chosen row from a click handler to the dialog or method that
 * acts on it.
 */
package com.bridatec.album.hactivity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatec.album.R;
import com.bridatec.album.adapter.DownloadListAdapter;
import com.bridatec.album.adapter.base.BaseListAdapter;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hdata.LoadInfohForDB;
import com.bridatec.album.hservice.DownloadService;
import com.bridatec.album.hservice.UploadService;
import com.bridatec.album.hutil.AppUtils;
import com.bridatec.album.hview.popup.ItemActionPopup;
import com.bridatec.album.hview.jcvideoplayer.JCVideoPlayer;

import java.io.File;
import java.util.List;

import org.litepal.LitePal;

/**
 * 上传下载管理页面
 */
public class TransmithActivity extends BasehActivityForPrivacy {

	/**
	 * Clicking it asks for confirmation, then deletes every done record.
	 */
	private TextView mClear;
	/**
	 * Its label always matches noneRunning: the start-all text when nothing is in progress, the
	 * pause-all text otherwise.
	 */
	private TextView mToggle;
	private TextView mDoneNum;
	private TextView mUndoneNum;

	/**
	 * The done and undone sections are hidden (GONE) whenever their list is empty, and shown with
	 * a count otherwise.
	 */
	private LinearLayout mDone;
	private LinearLayout mUndone;
	private ScrollView mScrollView;

	private ListView mUndoneListView;
	private ListView mDoneListView;

	private DownloadListAdapter mUndoneListAdapter;
	private DownloadListAdapter mDoneListAdapter;

	/**
	 * Refresh type 1 writes into this list by index and then redraws that row of
	 * mUndoneListAdapter, so its order has to match what the adapter shows. Types 0 and 2 replace
	 * it with a fresh query.
	 */
	private List<LoadInfohForDB> mUndoneList;
	/**
	 * Filled from queryDoneList in findhById, onResume and refresh type 2. Deletions made through
	 * the dialogs change the adapter, not this field.
	 */
	private List<LoadInfohForDB> mDoneList;

	/**
	 * noneRunning is true when no undone item has status 1 or 2, so the toggle shows its start
	 * label. A click while it is false pauses everything, and a click while it is true starts
	 * everything.
	 */
	private boolean noneRunning;

	/**
	 * Rebuilt on every long click of an undone row, so it only ever refers to the most recent
	 * popup.
	 */
	private ItemActionPopup mItemPopup;
	/**
	 * Shown whenever mExpandMemberSpace is hidden, and hidden when it is shown.
	 */
	private View mEmptyView;
	private TextView mExpandMemberSpace;

	/**
	 * Shared by both lists' long-click handlers and by the load_action handler. confirmDeleteItem,
	 * the popup actions and startItem read it when they run, which can be after a dialog closes.
	 */
	private int mSelectPosition;

	/**
	 * Set from preferences in onResume (-1 when unset) and overwritten by a refresh-type-1
	 * broadcast. The value 1 makes undone uploads that are not loading open the expand-space
	 * dialog instead of the file.
	 */
	private int mSpaceType; // 用户空间类型
	/**
	 * Kept in a field because the dialog's own button listeners are created before the dialog
	 * exists and need it to dismiss it.
	 */
	private AlertDialog mExpandSpaceDialog;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only updates views while the
	 * activity exists.
	 */
	private BroadcastReceiver mLoadBroadcastReceiver;

	// 查询数据库---所有下载完成的
	private List<LoadInfohForDB> queryDoneList() {
		// Ordering by id descending puts the newest finished transfers first.
		return LitePal.order("id desc").where("status = ?", "6").find(LoadInfohForDB.class);
	}

	// 通过ID查询数据库
	private LoadInfohForDB queryLoadInfoById(int id) {
		// The id is passed as a string argument. The result is null when no row has that id.
		return LitePal.where("id = ? ", id + "").findFirst(LoadInfohForDB.class);
	}

	// 获取下载列表的位置
	private int rankNumOfLoadList(LoadInfohForDB loadDBInfo) {
		// Returns the first index whose id matches, or -1 when none does.
		int rankNum = -1;// 位置标记
		// Example: with undone ids [9, 7, 4], looking up id 7 stops at i = 1 and returns 1.
		// Looking up id 5 returns -1.
		for (int i = 0; i < mUndoneList.size(); i++) {
			if (loadDBInfo.getId() == mUndoneList.get(i).getId()) {
				rankNum = i;
				break;
			}
		}
		return rankNum;
	}

	// 查询数据库---未完成的
	private List<LoadInfohForDB> queryUndoneList() {
		// No order clause, so rows come back in the database's default order. Uploads and
		// downloads are mixed.
		return LitePal.where("status <> ?", "6").find(LoadInfohForDB.class);
	}

	// 查询数据库---未完成的上传任务列表
	private List<LoadInfohForDB> queryUndoneUploads() {
		// Only used by onResume to decide whether the expand-space banner is shown.
		return LitePal.where("loadtype = ? and status <> ?", "1", "6").find(LoadInfohForDB.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transmit);
		mLoadBroadcastReceiver = new LoadReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// This exact action string must match the check in LoadReceiver and the one senders use. A
		// different spelling would silently drop every update.
		intentFilter.addAction("com.bridatec.album .load");
		// LocalBroadcastManager only delivers broadcasts sent inside this app's process.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mLoadBroadcastReceiver, intentFilter);
		// findhById must run before onClickListener, because the listeners attach to the views and
		// adapters it creates.
		findhById();
		onClickListener();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播接收者
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mLoadBroadcastReceiver);
	}

	private class LoadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.bridatec.album .load")) {
				// 下载状态信息广播
				int refreshType = intent.getIntExtra("intent_broadcast", 1);
				// 0刷新列表
				// 1刷新单个文件
				// 2刷新两个列表
				if (refreshType == 0) {// 刷新列表
					// Posting defers the scroll to a later main-thread message, after the current
					// work has been processed.
					mScrollView.post(new Runnable() {
						@Override
						public void run() {
							// ScrollView切换到头部
							mScrollView.fullScroll(ScrollView.FOCUS_UP);
						}
					});
					// Type 0 reloads only the undone list. The done list and its count are left as
					// they were.
					mUndoneList = queryUndoneList();
					mUndoneListAdapter.replaceItems(mUndoneList);
					if (mUndoneList.size() > 0) {
						mUndone.setVisibility(View.VISIBLE);
						mUndoneNum.setText(getResources().getString(R.string.transmit_undone_count, mUndoneList.size()));
						// Recomputes the toggle label from the reloaded adapter items.
						changeToggle();
					} else {
						mUndone.setVisibility(View.GONE);
					}

					// The main tab's badge shows the number of undone tasks. It is skipped when
					// that activity has no instance.
					if(MainTabhActivity.getInstance() != null){
						MainTabhActivity.getInstance().updateBadge(mUndoneList.size());
					}

				} else if (refreshType == 1) {// 刷新单个文件
					// Type 1 does not requery; the count shown is the size of the list already
					// held.
					if (mUndoneList.size() > 0) {
						mUndone.setVisibility(View.VISIBLE);
						mUndoneNum.setText(getResources().getString(R.string.transmit_undone_count, mUndoneList.size()));
						changeToggle();
					} else {
						mUndone.setVisibility(View.GONE);
					}

					// -1 means the sender supplied no space type. Values other than 0 and 1 leave
					// both views as they are.
					if (intent.getIntExtra("intent_space_type", -1) != -1) {
						mSpaceType = intent.getIntExtra("intent_space_type", -1);
						if (mSpaceType == 0) {
							mExpandMemberSpace.setVisibility(View.GONE);
							mEmptyView.setVisibility(View.VISIBLE);
						} else if (mSpaceType == 1) {
							mExpandMemberSpace.setVisibility(View.VISIBLE);
							mEmptyView.setVisibility(View.GONE);
						}
					}

					// A missing id defaults to 0.
					int itemId = intent.getIntExtra("intent_typeid", 0);
					LoadInfohForDB loadInfo = queryLoadInfoById(itemId);
					// A row deleted meanwhile (its service reports once more) has nothing to show.
					if (loadInfo == null)
						return;
					// Only the matched row is replaced and redrawn, avoiding a full list reload
					// for each progress update.
					int rankNum = rankNumOfLoadList(loadInfo);
					// A task the held list does not show (-1) is left to the next full refresh.
					if (rankNum >= 0) {
						mUndoneList.set(rankNum, loadInfo);
						mUndoneListAdapter.refreshItem(mUndoneListView, rankNum);
					}

				} else if (refreshType == 2) {// 刷新两个列表，更新消息badge
					// Type 2 reloads both lists, for example when a task moves from undone to
					// done, and updates both counts and the badge.
					mUndoneList = queryUndoneList();
					mUndoneListAdapter.replaceItems(mUndoneList);
					mDoneList = queryDoneList();
					mDoneListAdapter.replaceItems(mDoneList);

					if (mUndoneList.size() > 0) {
						mUndone.setVisibility(View.VISIBLE);
						mUndoneNum.setText(getResources().getString(R.string.transmit_undone_count, mUndoneList.size()));
						changeToggle();
					} else {
						mUndone.setVisibility(View.GONE);
					}
					if (mDoneList.size() > 0) {
						mDone.setVisibility(View.VISIBLE);
						mDoneNum.setText(getResources().getString(R.string.transmit_done_count, mDoneList.size()));
					} else {
						mDone.setVisibility(View.GONE);
					}
					if(MainTabhActivity.getInstance() != null){
						MainTabhActivity.getInstance().updateBadge(mUndoneList.size());
					}

				}

			}
		}

	}

	/**
	 * Besides finding the views, builds both adapters from fresh queries and sets each section's
	 * visibility and count. It is the only place the adapters are created.
	 */
	private void findhById() {
		toolbar_title.setText(R.string.transmit_title);

		mScrollView = findViewById(R.id.act_download_scroll);
		mUndone = findViewById(R.id.act_download_undone);
		mDone = findViewById(R.id.act_download_done);

		mDoneNum = findViewById(R.id.act_download_done_num);
		mUndoneNum = findViewById(R.id.act_download_undone_num);
		mToggle = findViewById(R.id.act_download_toggle);
		mClear = findViewById(R.id.act_download_clear);
		mExpandMemberSpace = findViewById(R.id.act_txt_expand_member_space);
		mEmptyView = findViewById(R.id.lin_empty_load_exp);
		mUndoneListView = findViewById(R.id.act_download_undone_list);
		mDoneListView = findViewById(R.id.act_download_done_list);
		mUndoneList = queryUndoneList();
		mDoneList = queryDoneList();
		mUndoneListAdapter = new DownloadListAdapter(mContext, mUndoneList);
		mDoneListAdapter = new DownloadListAdapter(mContext, mDoneList);

		mUndoneListView.setAdapter(mUndoneListAdapter);
		mDoneListView.setAdapter(mDoneListAdapter);

		if (mUndoneList.size() > 0) {
			mUndone.setVisibility(View.VISIBLE);
			mUndoneNum.setText(getResources().getString(R.string.transmit_undone_count, mUndoneList.size()));
			changeToggle();
		} else {
			mUndone.setVisibility(View.GONE);
		}

		if (mDoneList.size() > 0) {
			mDone.setVisibility(View.VISIBLE);
			mDoneNum.setText(getResources().getString(R.string.transmit_done_count, mDoneList.size()));
		} else {
			mDone.setVisibility(View.GONE);
		}

	}

	/**
	 * Wires every click path: clear, delete, the per-row popup, opening files, the toggle, the
	 * per-row start or pause button, and the space purchase link.
	 */
	private void onClickListener() {

		// 清除所有已完成记录
		mClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				confirmClearAll();
			}
		});
		// 长按单个删除已完成记录
		mDoneListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Saves the row for confirmDeleteItem, which reads mSelectPosition when the
				// confirm button is pressed.
				mSelectPosition = position;
				confirmDeleteItem();
				return true;
			}
		});

		mUndoneListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectPosition = position;
				// The popup is created with the main tab activity instance as its context.
				mItemPopup = new ItemActionPopup(MainTabhActivity.getInstance(), new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (mItemPopup != null) {
							mItemPopup.dismiss();
						}

						switch (view.getId()) {
							// Stops and discards all undone tasks. Both services get the pause-all
							// extra 2 before any rows or files are deleted.
							case R.id.pop_install_all_load_stop:
								Intent stopIntent = new Intent(mContext, UploadService.class);
								stopIntent.putExtra("intent_load_pause", 2);
								AppUtils.startService(mContext, stopIntent);
								Intent stopIntent_load = new Intent(mContext, DownloadService.class);
								stopIntent_load.putExtra("intent_load_pause", 2);
								AppUtils.startService(mContext, stopIntent_load);

								// For each task this deletes the row, the encrypted file if it
								// exists, and the local file only when isMustDelLocalPath is set.
								for (LoadInfohForDB loadInfo : mUndoneListAdapter.getItems()) {
									LitePal.delete(LoadInfohForDB.class, loadInfo.getId());
									if (new File(loadInfo.getFileEncryptPath()).exists())
										new File(loadInfo.getFileEncryptPath()).delete();
									if (loadInfo.isMustDelLocalPath()) {
										new File(loadInfo.getFilePath()).delete();
									}
								}

								mUndoneListAdapter.replaceItems(null);
								// Points mUndoneList at whatever the adapter now holds, so later
								// type-1 broadcasts index the same list the adapter shows.
								mUndoneList = mUndoneListAdapter.getItems();
								if (mUndoneListAdapter.getCount() > 0) {
									mUndone.setVisibility(View.VISIBLE);
									mUndoneNum.setText(getResources().getString(R.string.transmit_undone_count, mUndoneListAdapter.getCount()));
								} else {
									mUndone.setVisibility(View.GONE);
									// With no undone tasks left, the expand-space banner is hidden
									// and the empty view shown.
									mExpandMemberSpace.setVisibility(View.GONE);
									mEmptyView.setVisibility(View.VISIBLE);
								}
								if(MainTabhActivity.getInstance() != null){
									MainTabhActivity.getInstance().updateBadge(mUndoneListAdapter.getCount());
								}
								break;
							case R.id.pop_delete_single_item:
								// 删除下载任务，先停止，再删
								LoadInfohForDB loadInfo = mUndoneListAdapter.getItems().get(mSelectPosition);
								// Only a LOADING task is sent the single-task pause (extra 1)
								// before deletion. Waiting, paused and failed tasks are only
								// removed from the database and disk.
								if (loadInfo.getStatus() == LoadInfohForDB.STATUS_LOADING) {
									if (loadInfo.getLoadType() == LoadInfohForDB.LOADTYPE_UPLOAD) {
										Intent stopUploadIntent = new Intent(mContext, UploadService.class);
										stopUploadIntent.putExtra("intent_load_pause", 1);
										AppUtils.startService(mContext, stopUploadIntent);
									} else if (loadInfo.getLoadType() == LoadInfohForDB.LOADTYPE_DOWN) {
										Intent stopDownloadIntent = new Intent(mContext, DownloadService.class);
										stopDownloadIntent.putExtra("intent_load_pause", 1);
										AppUtils.startService(mContext, stopDownloadIntent);
									}
								}
								// The row is deleted right after the pause intent is sent, without
								// waiting for the service to act on it.
								LitePal.delete(LoadInfohForDB.class, loadInfo.getId());
								if (new File(loadInfo.getFileEncryptPath()).exists())
									new File(loadInfo.getFileEncryptPath()).delete();
								if (loadInfo.isMustDelLocalPath()) {
									new File(loadInfo.getFilePath()).delete();
								}

								// 删除当前选择的条目，刷新列表
								mUndoneListAdapter.removeItem(mSelectPosition);
								// The count and the badge come from the adapter after removeItem,
								// not from mUndoneList.
								if (mUndoneListAdapter.getCount() > 0) {
									mUndone.setVisibility(View.VISIBLE);
									mUndoneNum.setText(getResources().getString(R.string.transmit_undone_count, mUndoneListAdapter.getCount()));
								} else {
									// 隐藏标题，显示空view
									mUndone.setVisibility(View.GONE);
									mExpandMemberSpace.setVisibility(View.GONE);
									mEmptyView.setVisibility(View.VISIBLE);
								}
								if(MainTabhActivity.getInstance() != null){
									MainTabhActivity.getInstance().updateBadge(mUndoneListAdapter.getCount());
								}
								break;

							default:
								break;
						}

					}
				});
				// Returning true consumes the long click, so the row's normal click does not also
				// fire.
				mItemPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				return true;

			}

		});

		// 列表点击事件，打开文件
		mUndoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LoadInfohForDB loadDBInfo = mUndoneListAdapter.getItems().get(position);
				// Only when the space type is 1: an upload that is not currently loading opens the
				// expand-space dialog instead of the file.
				if (mSpaceType == 1 && loadDBInfo.getLoadType() == LoadInfohForDB.LOADTYPE_UPLOAD
						&& loadDBInfo.getStatus() != LoadInfohForDB.STATUS_LOADING) {
					// 空间不足时提示
					showExpandSpaceDialog();
					return;
				}
				String filePath = loadDBInfo.getFilePath();
				// Rows whose local file no longer exists do nothing when tapped.
				if (!new File(filePath).exists()) {
					return;
				}
				// picType 0 opens the image pager with this one path, its folder id and its file
				// id. 1 or 2 plays it as video. Any other value does nothing.
				if (loadDBInfo.getPicType() == 0) {
					Intent intent = new Intent(mContext, GesturehImagePagerActivity.class);
					Bundle bundle = new Bundle();
					String[] imgs = {filePath};
					bundle.putStringArray("intent_images", imgs);
					bundle.putInt("intent_folderid", loadDBInfo.getFolderID());
					int[] fileId = {loadDBInfo.getFileID()};
					bundle.putIntArray("intent_fileids", fileId);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (loadDBInfo.getPicType() == 1 || loadDBInfo.getPicType() == 2) {
					// 视频
					if (filePath == null)
						return;
					if (new File(filePath).exists()) {
						String fileUrl = "file://" + filePath;
						JCVideoPlayer.startFullscreen(mContext, fileUrl, fileUrl, loadDBInfo.getFileName());
					} else if (filePath.contains("DD.")) {
						return;
					} else {
						if (!AppUtils.isNetworkAvailable(mContext)) {
							AppUtils.showNetworkError(mContext);
						} else {
							JCVideoPlayer.startFullscreen(mContext, filePath, filePath, loadDBInfo.getFileName());
						}
					}
				}
			}
		});
		// 已完成列表点击，打开文件
		mDoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// While the vipLimited preference is 1, done files cannot be opened and the
				// expand-space dialog is shown instead.
				if (mPreferences.getInt(AppConfig.vipLimited, 0) == 1) {
					showExpandSpaceDialog();
					return;
				}
				LoadInfohForDB loadDBInfo = mDoneListAdapter.getItems().get(position);
				if (!new File(loadDBInfo.getFilePath()).exists()) {
					return;
				}
				if (loadDBInfo.getPicType() == 0) {
					// Unlike the undone list, only the image path is passed; no folder or file
					// ids.
					Intent intent = new Intent(mContext, GesturehImagePagerActivity.class);
					Bundle bundle = new Bundle();
					String[] imgs = {loadDBInfo.getFilePath()};
					bundle.putStringArray("intent_images", imgs);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (loadDBInfo.getPicType() == 1 || loadDBInfo.getPicType() == 2) {
					JCVideoPlayer.startFullscreen(mContext, "file://" + loadDBInfo.getFilePath(),
							"file://" + loadDBInfo.getFilePath(), loadDBInfo.getFileName());
				}
			}
		});
		// 顶部的开始与暂停按钮
		mToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// noneRunning false means something is in progress, so this click pauses
				// everything. The flag and label are flipped before the services are told.
				if (!noneRunning) {
					noneRunning = true;
					Intent intentStopUpload = new Intent(mContext, UploadService.class);
					Intent intentStopDownload = new Intent(mContext, DownloadService.class);
					// 控制sevice状态
					mToggle.setText(R.string.transmit_start_all);
					intentStopUpload.putExtra("intent_load_pause", 2);
					intentStopDownload.putExtra("intent_load_pause", 2);
					// Only LOADING or WAITTING rows become PAUSE. Their speed text is cleared and
					// each is saved by id, so the database matches the list before the services
					// get the pause-all intent.
					for (LoadInfohForDB loadDBInfo : mUndoneListAdapter.getItems()) {
						if (loadDBInfo.getStatus() == LoadInfohForDB.STATUS_LOADING
								|| loadDBInfo.getStatus() == LoadInfohForDB.STATUS_WAITTING) {
							loadDBInfo.setStatus(LoadInfohForDB.STATUS_PAUSE);
							loadDBInfo.setUploadSpeed("");
							loadDBInfo.update(loadDBInfo.getId());
						}
					}
					AppUtils.startService(mContext, intentStopUpload);
					AppUtils.startService(mContext, intentStopDownload);

					// The items were changed in place, so a notify is enough to redraw them.
					mUndoneListAdapter.notifyDataSetChanged();

				} else {
					// Starting needs a network. On mobile data the user must confirm, unless
					// AppConfig.syncInProgress already records an earlier confirmation.
					if (!AppUtils.isNetworkAvailable(mContext)) {
						AppUtils.showNetworkError(mContext);
						return;
					}
					if (!AppUtils.isWifiConnected(mContext)) {
						// 如果现在没有开启同步开关，并且现在为非wifi状态
						if (!AppConfig.syncInProgress) {
							confirmStartAll();
						} else {
							startAll();
						}
					} else {
						startAll();
					}
				}

			}
		});

		mUndoneListAdapter.setItemClickListener(R.id.load_action, new BaseListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View parentView, View clickView, final Integer position, Object item) {
				// Guards against a stale position when the list shrank after the row view was
				// bound.
				if (mUndoneListAdapter.getItems().size() <= position)
					return;
				mSelectPosition = position;
				LoadInfohForDB loadInfo = mUndoneListAdapter.getItems().get(mSelectPosition);
				// WAITTING or LOADING rows are paused. PAUSE or FAILED rows are started. Any other
				// status is ignored.
				if (loadInfo.getStatus() == LoadInfohForDB.STATUS_WAITTING || loadInfo.getStatus() == LoadInfohForDB.STATUS_LOADING) {
					int status = loadInfo.getStatus();
					// The class is set only for the upload and download types. For any other type
					// the intent has no target class.
					Intent stopIntent = new Intent();
					if (loadInfo.getLoadType() == LoadInfohForDB.LOADTYPE_UPLOAD) {
						// 上传
						stopIntent.setClass(mContext, UploadService.class);
					} else if (loadInfo.getLoadType() == LoadInfohForDB.LOADTYPE_DOWN) {
						// 下载
						stopIntent.setClass(mContext, DownloadService.class);
					}
					loadInfo.setStatus(LoadInfohForDB.STATUS_PAUSE);
					loadInfo.setUploadSpeed("");
					// 本次是暂停请求
					stopIntent.putExtra("intent_load_pause", 1);
					// update returns the number of rows written. With 0, the in-memory status is
					// already PAUSE but no intent is sent and the list is not redrawn.
					int row = loadInfo.update(loadInfo.getId());
					if (row > 0) {
						// Only status 2 sends the pause intent to a service. A status 1 item is
						// paused by the database update alone. status holds the value from before
						// setStatus(LoadInfohForDB.STATUS_PAUSE) replaced it.
						if (status == LoadInfohForDB.STATUS_LOADING) {
							AppUtils.startService(mContext, stopIntent);
						}
						mUndoneListAdapter.notifyDataSetChanged();
						changeToggle();
					}
				} else if (loadInfo.getStatus() == LoadInfohForDB.STATUS_PAUSE
						|| loadInfo.getStatus() == LoadInfohForDB.STATUS_FAILED) {
					// 判断网络状态
					if (!AppUtils.isNetworkAvailable(mContext)) {
						AppUtils.showNetworkError(mContext);
						return;
					}
					// Uses the same Wi-Fi and mobile-data rule as the toggle, but calls startItem,
					// which reads mSelectPosition set above.
					if (!AppUtils.isWifiConnected(mContext)) {
						// 如果现在没有开启同步开关，并且现在为非wifi状态
						if (!AppConfig.syncInProgress) {
							confirmStartItem();
						} else {
							startItem();
						}
					} else {
						startItem();
					}

				}

			}
		});

		mExpandMemberSpace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入购买空间页
				Intent intent = new Intent(mContext, VIPCenterhFragmentActivty.class);
				// Opens the VIP centre with intent_buy_type 1, unlike the dialog's confirm button,
				// which passes no extra.
				intent.putExtra("intent_buy_type", 1);
				startActivity(intent);
			}
		});

	}

	/**
	 * 显示会员中心提示对话框
	 *
	 */
	private void showExpandSpaceDialog() {
		// Builds a non-cancelable dialog, so it closes only through its confirm or cancel buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.ExpandSpaceDialog);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View dialogView = inflater.inflate(R.layout.dialog_expand_space, null);
		builder.setView(dialogView);
		builder.setCancelable(false);
		TextView title = dialogView.findViewById(R.id.txt_expand_space_title);
		TextView content = dialogView.findViewById(R.id.txt_expand_space_content);
		TextView confirm_btn = dialogView.findViewById(R.id.txt_expand_space_con);
		ImageView btn_cancel = dialogView.findViewById(R.id.txt_expand_space_can);
		LinearLayout lin_dialog = dialogView.findViewById(R.id.lin_dialog);
		android.view.ViewGroup.LayoutParams layoutParams = lin_dialog.getLayoutParams();
		// Multiplication comes before integer division. Example: a screen 1920 high and 1080 wide
		// gives 1920*2/3 = 1280 and 1080*3/4 = 810.
		layoutParams.height = AppUtils.getScreenHeight(mContext) * 2 / 3;
		layoutParams.width = AppUtils.getScreenWidth(mContext) * 3 / 4;

		title.setText(R.string.expand_space_title);
		content.setText(R.string.expand_space_content);
		confirm_btn.setText(R.string.expand_space_confirm);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入会员中心
				mExpandSpaceDialog.dismiss();
				Intent intent = new Intent(mContext, VIPCenterhFragmentActivty.class);
				startActivity(intent);
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mExpandSpaceDialog.dismiss();
			}
		});

		mExpandSpaceDialog = builder.create();
		mExpandSpaceDialog.show();
	}

	private void confirmClearAll() {
		AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);

		builder.setMessage(R.string.transmit_clear_confirm).setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Removes every status-6 row from the database. The done list is emptied on screen
				// and its section hidden. No files are touched.
				LitePal.deleteAll(LoadInfohForDB.class, " status = ?", "6");
				mDoneListAdapter.replaceItems(null);
				mDone.setVisibility(View.GONE);
			}
		}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void confirmDeleteItem() {
		AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);

		builder.setMessage(R.string.delete_record_confirm).setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Takes the row saved by the long click. Only the database record is removed; the
				// file stays.
				LoadInfohForDB dbInfo = mDoneListAdapter.getItems().get(mSelectPosition);
				LitePal.delete(LoadInfohForDB.class, dbInfo.getId());
				mDoneListAdapter.removeItem(mSelectPosition);
				// The done count is taken from the adapter after removeItem, because mDoneList is
				// not updated here.
				if (mDoneListAdapter.getCount() > 0) {
					mDone.setVisibility(View.VISIBLE);
					mDoneNum.setText(getResources().getString(R.string.transmit_done_count, mDoneListAdapter.getCount()));
				} else {
					mDone.setVisibility(View.GONE);
				}
			}
		}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void confirmStartAll() {
		AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);

		builder.setMessage(R.string.transmit_mobile_data_confirm).setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Records the mobile-data consent in a static flag, so later starts in this
				// process skip this dialog.
				AppConfig.syncInProgress = true;
				startAll();
			}
		}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void confirmStartItem() {
		AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);

		builder.setMessage(R.string.transmit_mobile_data_confirm).setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Sets the same global consent flag as confirmStartAll, so confirming one item
				// also allows later start-all clicks on mobile data.
				AppConfig.syncInProgress = true;

				startItem();
			}
		}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Sets noneRunning false and the pause-all label before the services are started, so the next
	 * toggle click pauses.
	 */
	private void startAll() {
		noneRunning = false;
		Intent intentUpload = new Intent(mContext, UploadService.class);
		Intent intentDownload = new Intent(mContext, DownloadService.class);

		// 控制Serve状态
		mToggle.setText(R.string.transmit_pause_all);

		// Only PAUSE and FAILED rows become WAITTING and are saved. LOADING and WAITTING rows are
		// left alone.
		for (LoadInfohForDB loadDBInfo : mUndoneListAdapter.getItems()) {
			if (loadDBInfo.getStatus() == LoadInfohForDB.STATUS_PAUSE
					|| loadDBInfo.getStatus() == LoadInfohForDB.STATUS_FAILED) {
				loadDBInfo.setStatus(LoadInfohForDB.STATUS_WAITTING);
				loadDBInfo.update(loadDBInfo.getId());
			}
		}

		// Both intents carry no pause extra. The database rows were updated to WAITTING before the
		// services are started.
		AppUtils.startService(mContext, intentUpload);
		AppUtils.startService(mContext, intentDownload);
		mUndoneListAdapter.notifyDataSetChanged();
	}

	private void startItem() {
		// Uses mSelectPosition set by the load_action handler. On the confirm path it is read when
		// the dialog's continue button is pressed.
		LoadInfohForDB loadDBInfo = mUndoneListAdapter.getItems().get(mSelectPosition);
		Intent startIntent = new Intent();
		if (loadDBInfo.getLoadType() == LoadInfohForDB.LOADTYPE_UPLOAD) {
			// 上传
			startIntent.setClass(mContext, UploadService.class);
		} else if (loadDBInfo.getLoadType() == LoadInfohForDB.LOADTYPE_DOWN) {
			// 下载
			startIntent.setClass(mContext, DownloadService.class);
		}
		// Only the status is changed here; the speed text left from the last run is not cleared.
		loadDBInfo.setStatus(LoadInfohForDB.STATUS_WAITTING);
		int row = loadDBInfo.update(loadDBInfo.getId());
		// Nothing is sent or redrawn unless the update wrote a row.
		if (row > 0) {
			AppUtils.startService(mContext, startIntent);
			mUndoneListAdapter.notifyDataSetChanged();
			changeToggle();
		}
	}

	/**
	 * Recomputes noneRunning from the adapter's items, not the database. Status 1 or 2 counts as in
	 * progress, and any other status leaves noneRunning true.
	 */
	private void changeToggle() {
		// Starts as true and is cleared by the first LOADING or WAITTING item. An empty adapter
		// leaves it true.
		noneRunning = true;
		// 遍历状态
		for (LoadInfohForDB loadDBInfo : mUndoneListAdapter.getItems()) {
			if (loadDBInfo.getStatus() == LoadInfohForDB.STATUS_LOADING
					|| loadDBInfo.getStatus() == LoadInfohForDB.STATUS_WAITTING) {
				// 只要有一个这样的状态就跳出
				noneRunning = false;
				break;

			}
		}

		if (noneRunning) {
			mToggle.setText(R.string.transmit_start_all);

		} else {
			mToggle.setText(R.string.transmit_pause_all);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// needsReload is a static flag. When it is true, the done list is reloaded from the
		// database here, and the flag is cleared so later resumes skip the query.
		if (needsReload) {
			mDoneList = queryDoneList();
			mDoneListAdapter.replaceItems(mDoneList);
			if (mDoneList.size() > 0) {
				mDone.setVisibility(View.VISIBLE);
				mDoneNum.setText(getResources().getString(R.string.transmit_done_count, mDoneList.size()));
			} else {
				mDone.setVisibility(View.GONE);
			}
			needsReload = false;
		}
		// Re-read on every resume. This overwrites any space type set by a refresh-type-1
		// broadcast while the activity was paused.
		mSpaceType = mPreferences.getInt(AppConfig.spaceType, -1);
		// The banner needs both space type 1 and at least one undone upload. Otherwise the empty
		// view is shown.
		if (mSpaceType == 1 && queryUndoneUploads().size() > 0) {
			mExpandMemberSpace.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		} else {
			mExpandMemberSpace.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Static, so it can be set without a reference to this activity. It is reset to false after
	 * each reload in onResume.
	 */
	public static boolean needsReload = false;
}
