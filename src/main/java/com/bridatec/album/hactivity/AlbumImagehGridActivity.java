/*
 * Lists the device's images or videos in a grid, newest modified first, either as a picker that
 * returns one file path or as a multi-select upload screen. onCreate reads the mode and media type
 * from the intent and fills the shared images list from the media store. It then builds the views
 * and listeners, and a media broadcast receiver registered in onResume reloads that list. In
 * upload mode, taps toggle selection and keep selectedCount in step, and the target folder is
 * saved per media type in preferences. uploadSelected then turns the selected items into waiting
 * database records and starts the upload service.
 */
package com.bridatec.album.hactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hjq.toast.ToastUtils;
import com.bridatec.album.R;
import com.bridatec.album.adapter.ImageGridAdapter;
import com.bridatec.album.hdata.LoadInfohForDB;
import com.bridatec.album.hdata.PichInfo;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hservice.UploadService;
import com.bridatec.album.hutil.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.litepal.LitePal;

@SuppressLint({"ShowToast", "NewApi"})
public class AlbumImagehGridActivity extends BasehActivityForPrivacy {

	// Target folder for uploads, reloaded from preferences by updateFolderText and set from the
	// folder chooser result; 0 means none chosen and makes the upload button stop with a toast.
	private int folderId;
	/** 文件夹名称 **/
	private String folderName;
	// Holds the folder text and upload button; shown only in upload mode.
	private LinearLayout bottomLayout;
	/** 已选择数 **/
	private int selectedCount;
	/** 选择文件夹 **/
	private TextView folderText;
	/** 上传 **/
	private TextView uploadButton;
	// Wraps images; its items are what the click handlers and uploadSelected read.
	private ImageGridAdapter adapter;
	/** IsUpload：是否为上传模式 **/
	private boolean isUpload;
	/** 图片集合 **/
	private ArrayList<PichInfo> images = new ArrayList<PichInfo>();
	/** 网格视图 **/
	private GridView gridView;
	/** 广播接受者 **/
	private BroadcastReceiver mediaReceiver = null;
	/**
	 * 图片类型 0 图片 1 视频
	 */
	private int type = 0;

	/**
	 * 初始化视图
	 */
	private void initViews() {
		gridView = findViewById(R.id.album_gridview);
		// The adapter is built over the list that onCreate has already filled, so initViews must
		// run after loading.
		adapter = new ImageGridAdapter(AlbumImagehGridActivity.this, images, type);
		gridView.setAdapter(adapter);

		toolbar_iv_left.setVisibility(View.VISIBLE);

		bottomLayout = findViewById(R.id.ly_bottom_bar);
		folderText = findViewById(R.id.tv_folder);
		uploadButton = findViewById(R.id.btn_upload);

		// In picker mode type is never read from the intent and stays 0, so only the local-image
		// title applies there.
		if (isUpload) {
			bottomLayout.setVisibility(View.VISIBLE);
			if (type == 0) {
				toolbar_title.setText(R.string.text_title_uploadpic);
			} else if (type == 1) {
				toolbar_title.setText(R.string.text_title_uploadvideo);
			}
		} else {
			bottomLayout.setVisibility(View.GONE);
			toolbar_title.setText(R.string.text_title_localimage);
		}

		// Both calls use folderText and uploadButton, so they must follow the lookups above; with
		// selectedCount at 0 the button starts disabled.
		updateFolderText();
		updateUploadButton();
	}

	/**
	 * 更新文件夹显示
	 */
	private void updateFolderText() {
		// Picture and video uploads keep separate saved folders; a type other than 0 or 1 leaves
		// folderId and folderName as they were.
		if (type == 0) {
			folderId = mPreferences.getInt("pic_folderid", 0);
			folderName = mPreferences.getString("pic_foldername", "");
		} else if (type == 1) {
			folderId = mPreferences.getInt("video_folderid", 0);
			folderName = mPreferences.getString("video_foldername", "");
		}

		// An empty name, the default when nothing is stored, shows the choose-folder prompt
		// instead of a folder name.
		if (!TextUtils.isEmpty(folderName)) {
			folderText.setText(getResources().getString(R.string.text_upload_folder, folderName));
		} else {
			folderText.setText(R.string.text_choose_folder);
		}
	}

	/**
	 * 加载本地手机图片
	 */
	private void loadImages() {
		// Cleared first, so a failed query leaves the list empty rather than stale.
		images.clear();

		Cursor cursor = null;
		try {
			// A null projection returns every column, and rows come sorted by modification date,
			// newest first.
			cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					null, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc ");
			if (cursor == null) {
				ToastUtils.show(R.string.toast_upload_failed3);
				return;
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			ToastUtils.show(R.string.toast_upload_failed3);
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				do {
					// getColumnIndexOrThrow throws if a column is absent; the finally block below
					// still closes the cursor.
					int imgId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
					String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
					String imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
					// Rows whose path no longer exists or names a directory are skipped, so only
					// files on disk reach the grid; images get duration 0.
					if (new File(imgPath).exists() && !new File(imgPath).isDirectory()) {
						images.add(new PichInfo(imgId, imgPath, size,0));
					}
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close(); // also when a row throws
		}
	}

	/**
	 * 加载本地手机视频
	 */
	private void loadVideos() {
		// Same flow as loadImages, but over the video table.
		images.clear();

		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					null, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc ");
			if (cursor == null) {
				ToastUtils.show(R.string.toast_upload_failed3);
				return;
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			ToastUtils.show(R.string.toast_upload_failed3);
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				do {
					int videoId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
					String videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
					int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
					long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
					// Unlike loadImages, video rows are added without checking that the file still
					// exists, and they carry the media store duration.
					images.add(new PichInfo(videoId, videoPath, size, duration));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close(); // also when a row throws
		}
	}

	/**
	 * 设置监听
	 */
	private void setListeners() {
		toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a synthetic back key-down with repeat count 0, so the toolbar icon takes
				// the same onKeyDown path as the hardware key, which finishes the activity in the
				// base class.
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowid)
			{
				PichInfo localImage = adapter.getItems().get(position);

				if (isUpload) {
					// Toggles the item and moves selectedCount by one; selecting three items and
					// then deselecting one leaves 2, which updateUploadButton shows on the button.
					localImage.setSelect(!localImage.isSelect());
					adapter.setItem(position, localImage);
					if (localImage.isSelect()) {
						selectedCount++;
					} else {
						selectedCount--;
					}
					updateUploadButton();
				} else {
					// 返回该图片的路径
					Intent intent = new Intent();
					// Picker mode returns the tapped file's path under intent_image and closes.
					intent.putExtra("intent_image", localImage.getLocalPath());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});

		folderText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ChoosehFolderActivity.class);
				intent.putExtra("intent_type", type);
				// Request code 104 is what onActivityResult matches to take the chosen folder.
				startActivityForResult(intent, 104);
			}
		});

		uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: a folder must be chosen, then storage permission must be
				// granted, with a request made before returning if it is not.
				if (folderId == 0) {
					ToastUtils.show(R.string.toast_choosen_folder);
					return;
				}

				if (!AppUtils.hasStoragePermission(mContext)) {
					AppUtils.requestStoragePermission(mContext);
					return;
				}
				// Non-VIP users see a confirmation dialog unless the global syncInProgress flag is
				// already set; otherwise the upload starts at once.
				if (!AppUtils.isVipActive(mContext) && !AppConfig.syncInProgress) {
					showConfirmDialog();
				} else {
					uploadSelected();
				}
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result for request 104 with data changes the folder; a cancelled chooser
		// keeps the previous choice.
		if (resultCode == Activity.RESULT_OK && requestCode == 104) {
			if (data != null) {
				// A missing folder id falls back to 0, which the upload button treats as no
				// folder.
				folderId = data.getIntExtra("intent_folderid", 0);
				folderName = data.getStringExtra("intent_foldername");
				SharedPreferences.Editor editor = mPreferences.edit();
				if (type == 0) {
					editor.putInt("pic_folderid", folderId);
					editor.putString("pic_foldername", folderName);
				} else if (type == 1) {
					editor.putInt("video_folderid", folderId);
					editor.putString("video_foldername", folderName);
				}

				// commit writes synchronously, so the updateFolderText call below reads the new
				// values back from preferences.
				editor.commit();
				updateFolderText();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.albumui_imageh_activity);
		// Without upload mode, intent_type is ignored and the screen always lists images.
		isUpload = getIntent().getBooleanExtra("intent_is_upload", false);
		if (isUpload) {
			type = getIntent().getIntExtra("intent_type", 0);
		}
		// Media is loaded before initViews so the adapter is created over a filled list.
		if (type == 0) {
			loadImages();
		} else if (type == 1) {
			loadVideos();
		}
		initViews();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (gridView != null && images.size() > 0) {
			images.clear();
			adapter.notifyDataSetChanged();

			gridView = null;
			images = null;
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Each onResume registers a new receiver, so this unregister and reset keep every resume
		// and pause pair balanced.
		if (mediaReceiver != null) {
			unregisterReceiver(mediaReceiver);
			mediaReceiver = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		super.onResume();

		// Mount, unmount, eject and scanner events trigger a reload; the file scheme is needed
		// because an IntentFilter without a data scheme does not match intents that carry a data
		// URI.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addDataScheme("file");

		mediaReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					if (type == 0) {
						loadImages();
					} else if (type == 1) {
						loadVideos();
					}

					// Reloading creates new item objects, so any earlier selection is dropped and
					// the count is reset with it.
					adapter.replaceItems(images);
					// The reloaded items are all unselected.
					selectedCount = 0;
					updateUploadButton();
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.show(R.string.toast_upload_failed3);
				}
			}
		};

		registerReceiver(mediaReceiver, filter);
	}


	// Enabled only when at least one item is selected; with selectedCount 3 the button shows the
	// selected-upload text filled with 3, and 0 or below restores the default text and disables
	// it.
	private void updateUploadButton() {
		if (selectedCount > 0) {
			uploadButton.setText(getResources().getString(R.string.text_upload_selected, selectedCount));
			uploadButton.setEnabled(true);
		} else {
			uploadButton.setText(R.string.text_btn_upload);
			uploadButton.setEnabled(false);
		}
	}


	private void showConfirmDialog() {
		AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);
		builder.setMessage(R.string.tip_confirm_upload).setPositiveButton(R.string.btn_upload,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The flag is global, so while it stays set later uploads skip this
						// dialog.
						AppConfig.syncInProgress = true;
						uploadSelected();
					}
				}).setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}


	// Builds one waiting upload record per selected adapter item, tagged with the current folder,
	// the media type and the upload token strings saved in preferences.
	private void uploadSelected() {
		final ArrayList<LoadInfohForDB> dbList = new ArrayList<>();
		for (PichInfo item : adapter.getItems()) {
			if (item.isSelect()) {
				LoadInfohForDB loadInfo = new LoadInfohForDB();
				loadInfo.setFileName(item.getFileName());
				loadInfo.setFolderID(folderId);
				loadInfo.setFilePath(item.getLocalPath());
				loadInfo.setLoadType(LoadInfohForDB.LOADTYPE_UPLOAD);
				loadInfo.setPicType(type);
				loadInfo.setStatus(LoadInfohForDB.STATUS_WAITTING);

				// A size of 0 from the media store falls back to the file's length on disk;
				// File.length itself gives 0 for a missing file.
				if (item.getSize() == 0) {
					loadInfo.setSize(new File(item.getLocalPath()).length());
				} else {
					loadInfo.setSize(item.getSize());
				}
				loadInfo.setDuration(item.getDuration());
				// Creation time in epoch milliseconds.
				loadInfo.setCreateTime(new Date().getTime());
				loadInfo.setUpTokenPic(mPreferences.getString(AppConfig.upTokenPicKey, ""));
				loadInfo.setUpTokenVideo(mPreferences.getString(AppConfig.upTokenVideoKey, ""));
				loadInfo.setUpTokenID(mPreferences.getString(AppConfig.upTokenIdKey, ""));
				dbList.add(loadInfo);
			}
		}

		// With nothing selected nothing happens and the activity stays open.
		if (dbList.size() > 0) {
			setResult(Activity.RESULT_OK);
			finish();

			// The Handler is bound to this thread's looper, so the runnable still runs after
			// finish: it saves all records in one call, then starts UploadService and sends a
			// local broadcast with intent_broadcast 0.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					LitePal.saveAll(dbList);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(mContext, UploadService.class);
							AppUtils.startService(mContext, intent);
							// 发送一条本地广播，通知有文件要上传
							Intent broadcastIntent = new Intent("com.bridatec.album .load");
							broadcastIntent.putExtra("intent_broadcast", 0);
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
						}
					});
				}
			});
		}
	}

}
